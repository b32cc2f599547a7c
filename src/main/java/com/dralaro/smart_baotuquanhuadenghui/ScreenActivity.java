/*
 * A splash screen that prepares the app and routes to the first real screen. onCreate shows the
 * screen drawable in a full-size ImageView, refreshes the online config and copies resource
 * strings into Values. It also registers the location-update receiver and starts LoctionService.
 * When hasGPS is called, a worker thread waits 1.5 seconds and posts to the handler. Without a
 * network the handler shows NoNetDialog; otherwise it calls openMain. openMain sends a first
 * launch to HelpActivity and later launches to MainActivity or MainJQActivity, depending on the
 * app type.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralaro.cai_lib.tolls.CCM_SharePreference;
import com.dralaro.cai_lib.tolls.NetworkDetector;
import com.dralaro.dialog.NoNetDialog;
import com.dralaro.services.LoctionService;
import com.dralaro.services.LoctionUpdateReceiver;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.values.Values;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class ScreenActivity extends StyleAnimActivity {

    Context context;
    private Handler handler;
    private LoctionUpdateReceiver loctionUpdateReceiver;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView splash = new ImageView(this);
        splash.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splash.setBackgroundResource(R.drawable.screen);
        setContentView(splash);

        context = this;
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);

        values();
        register();
        Intent serviceIntent = new Intent(this, LoctionService.class);
        startService(serviceIntent);
        // Created on the main thread, so handleMessage runs there and can show a dialog or start
        // an activity; it does not read the message's what. hasGPS relies on this handler already
        // existing.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!NetworkDetector.detect(ScreenActivity.this)) {
                    new NoNetDialog(context);
                } else {
                    openMain();
                }
            }
        };
    }

    private void openMain() {
        CCM_SharePreference sp = new CCM_SharePreference(this, "sp_name");

        // On a first launch the flag is missing and reads as the default true. It is saved as
        // false at once, so every later launch goes straight to a main screen.
        if (sp.readBoolean("sp_no_frist", true)) {
            sp.saveBoolean("sp_no_frist", false);
            Intent i = new Intent(getApplicationContext(), HelpActivity.class);
            i.putExtra("type", type);
            startActivity(i);
        } else {
            // type comes from values(): 1 opens the city main screen, and any other value opens
            // the jingqu one.
            if (type == 1) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.putExtra("appName", Values.APPNAME);
                i.putExtra("isCity", true);
                i.putExtra("isMain", true);
                startActivity(i);
                this.finish();
            } else {
                Intent i = new Intent(this, MainJQActivity.class);
                i.putExtra("appName", Values.APPNAME);
                i.putExtra("isMain", true);
                startActivity(i);
                finish();
            }
        }
    }

    /** 赋值 **/
    private void values() {
        // appType must be a plain integer string, or parseInt throws and onCreate fails.
        type = Integer.parseInt(getResources().getString(R.string.appType));
        String dsValue = getResources().getString(R.string.appKey);
        String appName = getResources().getString(R.string.appName);
        String dsId = getResources().getString(R.string.appId);

        Values.APPTYPE = type;
        Values.APPKEY = dsValue;
        Values.APPNAME = appName;
        Values.APPID = dsId;

        // DS and JD_PATH both take the appKey string, and DS_ID takes the appId string.
        Values.DS = dsValue;
        Values.DS_ID = dsId;
        Values.JD_PATH = dsValue;
        // The app's own databases folder, where openOrCreateDatabase opens data.db, e.g.
        // "/data/data/com.dralaro.smart_baotuquanhuadenghui/databases" on a device.
        Values.dbPath = getApplicationInfo().dataDir + "/databases";
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        unRegister();
        super.onDestroy();
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_screen;
    }

    @Override
    public void init() {
    }

    @Override
    public void findView() {
    }

    @Override
    public void hasGPS() {
        super.hasGPS();

        new Thread() {

            @Override
            public void run() {
                try {
                    // Sleeping on a worker thread keeps the splash on screen for 1.5 seconds
                    // without blocking the UI; sendEmptyMessage hands control back to the main
                    // thread.
                    sleep(1500);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /** 注冊廣播 接收定位信息 **/
    private void register() {

        loctionUpdateReceiver = new LoctionUpdateReceiver(ScreenActivity.this);
        IntentFilter locUpdateFilter = new IntentFilter(Values.IF_LOC_UPDATE);
        registerReceiver(loctionUpdateReceiver, locUpdateFilter);

    }

    /** 解绑廣播 **/
    private void unRegister() {

        // Null only if register never ran.
        if (loctionUpdateReceiver != null) {
            unregisterReceiver(loctionUpdateReceiver);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving the splash with Back also stops the location service that onCreate started.
        Intent serviceIntent = new Intent(this, LoctionService.class);
        // 关闭定位服务
        stopService(serviceIntent);
    }

}
