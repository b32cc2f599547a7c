/*
 * Shows one point's detail screen, keyed by the "tagId" extra: its name and introduction come from
 * the local "viewpoints" table, its pictures from "image" rows, and its audio from a service
 * driven by intents. init uses views looked up in findView, so findView must have run first.
 * Playback state is shared through isPlayer, which PlayerDReceiver updates from service broadcasts
 * and the sound button reads. The logged-in user is read from the "user" ACache into userInfo,
 * which isLogin, callBack and the comment callbacks pass on to CommentView.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.CommentPostAPI;
import com.dralaro.audio.CaiPlayerService;
import com.dralaro.audio.Cai_SeekBarChangeEvent;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib.views.Cai_TextView;
import com.dralaro.daolantianxia.maps.New_DataBaseOperate;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.CommentTool;
import com.dralaro.util.Utils;
import com.dralaro.values.ImageInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.CommentView;
import com.dralaro.view.DetailPicViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JQDetailActivity extends StyleSlidingBackAnimActivity implements View.OnClickListener {

    private String id;
    private String appId;
    private ImageView iv_sound;

    private String JQName;
    /**
     * Defaults to -1 when the extra is absent; the location button opens the map only for other
     * values and sends number + 1.
     */
    private int number;
    /**
     * Starts from the "enterType" extra (default 0); onDestroy stops CaiPlayerService only when
     * this is 2 or 4, and opening the map sets it to 3.
     */
    private int enterType;
    private LinearLayout ll_weizhi;

    private DetailPicViewPager detailPicViewPager;
    /** 当前是否正在播放 **/
    private boolean isPlayer = true;
    private PlayerDReceiver playerDReceiver;
    private SeekBar skbProgress_main;
    private Cai_TextView tv_detail;
    private TextView tv_title;

    private ViewPager vp_pic;
    private ImageView iv_def;
    private LinearLayout ll_point;
    private String routeId;

    private LinearLayout ll_comment;
    private Context mContext;
    /** 景点 9283 按时间段显示特定图片 **/
    private boolean tedingTag = false;
    private UserInfo userInfo;

    private CommentTool commentTool;
    private EditText ed_comment;

    private CommentView commentView;

    private RegistSuccessReceiver mReceiver;

    @Override
    public int layoutResID() {
        return R.layout.daolan_activity_detail_jq;
    }

    @Override
    public void findView() {
        vp_pic = (ViewPager) findViewById(R.id.vp_pic);
        iv_def = (ImageView) findViewById(R.id.iv_def);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        ImageButton ib_detail_back = (ImageButton) this.findViewById(R.id.ib_detail_back);
        this.tv_title = (TextView) this.findViewById(R.id.tv_detail_title);
        LinearLayout ll_sound = (LinearLayout) this.findViewById(R.id.ll_sound);// 主音频播放
        this.iv_sound = (ImageView) this.findViewById(R.id.iv_sound);
        ll_weizhi = (LinearLayout) this.findViewById(R.id.ll_weizhi);
        LinearLayout ll_quanjing = (LinearLayout) this.findViewById(R.id.ll_quanjing);
        LinearLayout ll_shijing = (LinearLayout) this.findViewById(R.id.ll_shijing);
        LinearLayout ll_gonglue = (LinearLayout) this.findViewById(R.id.ll_gonglue);
        tv_detail = (Cai_TextView) this.findViewById(R.id.tv_detail);
        tv_detail.setTextColor(getResources().getColor(R.color.huise_hint));
        this.skbProgress_main = (SeekBar) this.findViewById(R.id.skbProgress_main);

        ib_detail_back.setOnClickListener(this);
        ll_sound.setOnClickListener(this);
        ll_weizhi.setOnClickListener(this);
        ll_quanjing.setOnClickListener(this);
        ll_shijing.setOnClickListener(this);
        ll_gonglue.setOnClickListener(this);
        skbProgress_main.setOnSeekBarChangeListener(new Cai_SeekBarChangeEvent(this));

        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);

        this.findViewById(R.id.bn_faSong).setOnClickListener(this);
        ed_comment = (EditText) findViewById(R.id.ed_comment);
        ed_comment.setOnClickListener(this);
        ed_comment.setOnEditorActionListener(editorActionListener);
    }

    /**
     * Only logs the action id; returning false leaves the editor's default handling of the action
     * in place.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            Mlog.d("actionId = " + actionId);
            return false;
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ib_detail_back:
                finish();
                break;
            case R.id.ib_detail_gengduo:

                break;
            case R.id.ll_sound: {
                // isPlayer is not toggled here; it changes only when a MUSIC_START, MUSIC_STOP or
                // MUSIC_CURRENT broadcast reaches PlayerDReceiver, which also resets the icon.
                if (isPlayer) {
                    iv_sound.setImageResource(R.drawable.sound_02);
                    Intent intent = new Intent();
                    intent.setAction("com.dralaro.audio.MUSIC_SERVICE");
                    // Setting the package makes the action-based service intent explicit, which
                    // Android requires for startService on newer versions.
                    intent.setPackage(getPackageName());
                    intent.putExtra("MSG", 2);
                    startService(intent);
                } else {
                    iv_sound.setImageResource(R.drawable.sound_01);
                    Intent intent = new Intent();
                    intent.setAction("com.dralaro.audio.MUSIC_SERVICE");
                    intent.setPackage(getPackageName());
                    intent.putExtra("MSG", 4);
                    startService(intent);
                }

                break;
            }
            case R.id.ll_weizhi: {
                // Example: a "number" extra of 0 opens the map with 1. This screen finishes
                // whether or not the map was opened.
                if (number != -1) {
                    Intent intent = new Intent(JQDetailActivity.this, MapJQActivity.class);
                    intent.putExtra("enterType", 1);
                    intent.putExtra("title", JQName);
                    intent.putExtra("appId", appId);
                    intent.putExtra("id", id);
                    intent.putExtra("number", number + 1);
                    startActivity(intent);

                    // Setting 3 here means the finish below will not stop the audio service in
                    // onDestroy, even if this screen was entered with 2 or 4.
                    enterType = 3;
                }
                finish();
                break;
            }
            case R.id.ll_quanjing:

                Toast.makeText(this, R.string.str_no_open, Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_shijing: {
                // 图片
                Intent intent = new Intent(this, PicShiJingActivity.class);
                intent.putExtra("type", "4");
                // Passes Values.DS_ID rather than this screen's id, together with type "4".
                intent.putExtra("id", Values.DS_ID);
                startActivity(intent);
                break;
            }
            case R.id.ll_gonglue:
                Toast.makeText(this, R.string.str_no_open, Toast.LENGTH_SHORT).show();
                break;
            case R.id.ed_comment:
                // Tapping the input while no user is cached opens login; after a successful login,
                // callBack can reload userInfo.
                if (!isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.bn_faSong:
                // Sending is delegated to CommentTool with type "point" and this id; its isOK
                // callback restarts commentView with the current userInfo.
                commentTool.faSong(ed_comment, userInfo, "point", id);
                break;

            default:
                break;
        }

    }

    @Override
    public void init() {
        mContext = this;
        // Must come first: it sets id and routeId, which initPic and the service intent below use.
        getIntentInfo();

        register();
        registerReceiver();
        // Runs after getIntentInfo, so CommentView was built while userInfo could still be null;
        // it gets the user later through onRestart.
        isLogin();
        initPic();

        // 开启播放音频的服务
        Intent intent = new Intent();
        intent.setAction("com.dralaro.audio.MUSIC_SERVICE");
        intent.setPackage(getPackageName());
        intent.putExtra("id", id);
        intent.putExtra("routeId", routeId);
        // MSG 1 carries this point's id and routeId; the MSG 2 and 4 intents from the sound button
        // carry neither.
        intent.putExtra("MSG", 1);
        startService(intent);

        commentTool = new CommentTool(mContext, new CommentTool.CommentToolIF() {
            @Override
            public void isOK() {
                if (commentView != null) {
                    commentView.onRestart(userInfo);
                }
            }
        });

    }

    private void getIntentInfo() {

        Intent intent = getIntent();
        id = intent.getStringExtra("tagId");
        // The tagId extra must be present, because id is dereferenced here; tedingTag then selects
        // the time-based picture set in initPic.
        if (id.equals("9283")) {
            tedingTag = true;
        } else {
            tedingTag = false;
        }
        appId = intent.getStringExtra("appId");
        enterType = intent.getIntExtra("enterType", 0);
        routeId = intent.getStringExtra("routeId");
        number = intent.getIntExtra("number", -1);
        JQName = intent.getStringExtra("JQname");

        // Opens or creates the private data.db; the returned map is read by column name, so a
        // missing row yields nulls for the title and text.
        SQLiteDatabase db = this.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
        HashMap<String, String> infos = New_DataBaseOperate.Select_morecoumn(db, "viewpoints",
                new String[] { "name", "introduction" }, "id=?", new String[] { id });

        tv_detail.setText(infos.get("introduction"));
        tv_title.setText(infos.get("name"));

        commentView = new CommentView(mContext, "point", id, userInfo);
        ll_comment.addView(commentView.getView());

    }

    private void initPic() {
        SQLiteDatabase db = this.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);

        List<String> imageNames = New_DataBaseOperate.Select_onecoumn_List(db, "image", "file_name", "view_point_id=?",
                new String[] { id });// 获取的是图片的文件名
        List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
        // Two images always come first; teding() then adds at most one more. Example: a result of
        // 3 adds imageNames.get(3) and skips index 2, and -1 matches no case, leaving only two.
        if (tedingTag) {
            ImageInfo info = new ImageInfo();
            // Here imageNames must hold at least two file names, and up to five depending on teding(), or
            // get() throws.
            String path = Values.SDCARD_FILE(".JqData/" + Values.JD_PATH + "/image") + imageNames.get(0).trim();
            info.setThumb_url(path);
            imageInfos.add(info);

            ImageInfo info1 = new ImageInfo();
            String path2 = Values.SDCARD_FILE(".JqData/" + Values.JD_PATH + "/image") + imageNames.get(1).trim();
            info1.setThumb_url(path2);
            imageInfos.add(info1);

            switch (teding()) {
                case 2:
                    ImageInfo info2 = new ImageInfo();
                    String path3 = Values.SDCARD_FILE(".JqData/" + Values.JD_PATH + "/image") + imageNames.get(2).trim();
                    info2.setThumb_url(path3);
                    imageInfos.add(info2);

                    break;
                case 3:
                    ImageInfo info2_1 = new ImageInfo();
                    String path3_1 = Values.SDCARD_FILE(".JqData/" + Values.JD_PATH + "/image") + imageNames.get(3).trim();
                    info2_1.setThumb_url(path3_1);
                    imageInfos.add(info2_1);

                    break;
                case 4:
                    ImageInfo info2_2 = new ImageInfo();
                    String path3_2 = Values.SDCARD_FILE(".JqData/" + Values.JD_PATH + "/image") + imageNames.get(4).trim();
                    info2_2.setThumb_url(path3_2);
                    imageInfos.add(info2_2);
                    break;
            }
        } else {
            // Otherwise every file name is used in query order, each prefixed with the same image
            // directory and trimmed; an empty result gives an empty list.
            for (int i = 0; i < imageNames.size(); i++) {

                ImageInfo info = new ImageInfo();
                String path = Values.SDCARD_FILE(".JqData/" + Values.JD_PATH + "/image") + imageNames.get(i).trim();
                info.setThumb_url(path);
                imageInfos.add(info);

            }
        }
        detailPicViewPager = new DetailPicViewPager(mContext, true, iv_def, ll_point, vp_pic, imageInfos);
        // The flag set here is cleared again in onDestroy.
        detailPicViewPager.setZidong(true);
    }

    /**
     * Returns 2, 3 or 4 when the current time falls inside the first, second or third window,
     * otherwise -1. Both bounds are exclusive, so the exact start or end instant gives -1. The
     * result picks the index in imageNames of the extra image.
     */
    private int teding() {
        CCM_DateTime ccm_dateTime = new CCM_DateTime();
        // The current time goes through the same StringToLong as the window bounds, so all six
        // values are compared on one scale.
        long currentTime = ccm_dateTime.StringToLong(ccm_dateTime.Datetime2());

        long time1 = ccm_dateTime.StringToLong("2015-12-30 15:00:00");
        long time2 = ccm_dateTime.StringToLong("2015-12-30 17:00:00");

        long time3 = ccm_dateTime.StringToLong("2015-12-31 10:00:00");
        long time4 = ccm_dateTime.StringToLong("2015-12-31 12:00:00");

        long time5 = ccm_dateTime.StringToLong("2016-01-01 10:00:00");
        long time6 = ccm_dateTime.StringToLong("2016-01-01 12:00:00");

        int result = -1;
        if (currentTime > time1 && currentTime < time2) {
            result = 2;
        } else if (currentTime > time3 && currentTime < time4) {
            result = 3;
        } else if (currentTime > time5 && currentTime < time6) {
            result = 4;
        }

        return result;

    }

    /**
     * 注册播放器广播
     */
    private void registerReceiver() {
        // Registered from init and unregistered in onDestroy; the null check there covers the case
        // where this never ran.
        playerDReceiver = new PlayerDReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dralaro.action.MUSIC_CURRENT");
        filter.addAction("com.dralaro.action.MUSIC_START");
        filter.addAction("com.dralaro.action.MUSIC_STOP");
        registerReceiver(playerDReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        Mlog.d("onDestroy");
        // Entering with 0, 1 or 3 leaves the service running after this screen closes.
        if (enterType == 2 || enterType == 4) {
            Intent intent = new Intent(this, CaiPlayerService.class);
            this.stopService(intent);
        }
        if (playerDReceiver != null) {
            this.unregisterReceiver(playerDReceiver);
        }
        unRegister();
        if (detailPicViewPager != null) {
            if (detailPicViewPager.isZidong()) {
                detailPicViewPager.setZidong(false);
            }
        }
        super.onDestroy();
    }


    /**
     * Once userInfo is set it is kept and the cache is not read again; only callBack re-reads it.
     */
    public boolean isLogin() {
        if (userInfo == null) {
            ACache mACache = ACache.get(this, "user");
            Object obj = mACache.getAsObject("userInfo");
            if (obj != null) {
                userInfo = (UserInfo) obj;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Inner class, so it writes this activity's isPlayer, seek bar and icon directly.
     */
    public class PlayerDReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 获取到MUSIC_CURRENT这个广播的时候
            if (action.equals("com.dralaro.action.MUSIC_CURRENT")) {
                isPlayer = true;
                if (skbProgress_main != null) {
                    // currentTime defaults to 0 and is used as the progress as is, so it must be
                    // on the same scale as the seek bar's maximum.
                    int current = intent.getIntExtra("currentTime", 0);
                    skbProgress_main.setProgress(current);
                }

            } else if (action.equals("com.dralaro.action.MUSIC_START")) {
                isPlayer = true;
                if (iv_sound != null) {
                    iv_sound.setImageResource(R.drawable.sound_01);
                }
            } else if (action.equals("com.dralaro.action.MUSIC_STOP")) {
                isPlayer = false;
                if (iv_sound != null) {
                    iv_sound.setImageResource(R.drawable.sound_02);
                }

            }

        }
    }

    /**
     * Listens for "com.dralaro.success"; paired with unRegister in onDestroy.
     */
    private void register() {
        mReceiver = new RegistSuccessReceiver(this);
        // Listens for "com.dralaro.success"; RegistSuccessReceiver is given this activity.
        IntentFilter filter = new IntentFilter("com.dralaro.success");
        registerReceiver(mReceiver, filter);
    }

    private void unRegister() {
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    /**
     * Reloads the user from cache every time, possibly null, and hands it to commentView so the
     * comment list reflects the new login state.
     */
    public void callBack() {
        ACache mACache = ACache.get(this, "user");
        userInfo = (UserInfo) mACache.getAsObject("userInfo");
        if (commentView != null) {
            commentView.onRestart(userInfo);
        }
    }

    /**
     * Trims the input and stops with a toast if it is empty; userInfo must already be set, because
     * its token is read before posting.
     */
    private void faSong() {
        String str_comment = ed_comment.getText().toString().trim();
        if (Utils.isEmpty(str_comment)) {
            Utils.showToast(mContext, "评论内容不能为空");
            return;
        }
        CommentPostAPI commentPostAPI = new CommentPostAPI(userInfo.getToken(), "point", id, str_comment,
                new CommentPostAPI.CommentPostIF() {
                    @Override
                    public void isDone(int code) {
                        // Code 0 is success: the input is cleared and the comment list reloaded;
                        // any other code only shows a failure toast.
                        if (code == 0) {
                            Utils.showToast(mContext, "评论发表成功");
                            ed_comment.setText("");
                            if (commentView != null) {
                                commentView.onRestart(userInfo);
                            }
                        } else {
                            Utils.showToast(mContext, "评论发表失败");
                        }
                    }
                });
        commentPostAPI.execute();

        // Runs right after execute, so the keyboard hides without waiting for isDone.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed_comment.getWindowToken(), 0); //强制隐藏键盘
    }
}
