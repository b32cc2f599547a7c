/*
 * Lets the user name a picture and upload it. init needs the views from findView. It registers a
 * receiver for the login-success broadcast, fills the author field from the cached user and shows
 * the picture from the picPath extra at reduced size. Confirming checks the login and a non-empty
 * name. UploadPic then copies the picture through CCM_Bitmap in the background and, back on the UI
 * thread, hands the copy to PicUploadAPI with the user's token. A successful upload returns result
 * code 1 and closes the screen.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dralaro.apis.PicUploadAPI;
import com.dralaro.cai_lib.bitmap.CCM_Bitmap;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;

public class PicUpLoadActivity extends StyleSlidingBackAnimActivity {

    private EditText ed_biaoqian, ed_auther;
    private ImageView iv_pic;
    /**
     * picPath first holds the extra's path and is switched to the rewritten copy's path before the
     * upload. picName is the last path segment and is reused as the copy's file name.
     */
    private String type, mId, picPath, picName;
    /**
     * A snapshot of the two text fields taken on confirm, read later when the upload starts.
     */
    String title, auther;
    private UserInfo userInfo;
    private RegistSuccessReceiver mReceiver;
    private LoadingProgressDialog lpd;

    @Override
    public int layoutResID() {
        return R.layout.daolan_activity_picupload;
    }

    @Override
    public void init() {
        register();

        if (isLogin()) {
            ed_auther.setText(userInfo.getNickname());
        }
        lpd = new LoadingProgressDialog();
        lpd.setMessage("数据上传中，请稍等...");
        picPath = getIntent().getStringExtra("picPath");
        // Example: "/sdcard/DCIM/a.jpg" splits into segments whose last one is "a.jpg".
        String[] names = picPath.split("/");
        picName = names[names.length - 1];

        type = getIntent().getStringExtra("type");
        mId = getIntent().getStringExtra("id");

        Mlog.d(" pic = " + picPath);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes every second pixel in each direction, so 4000x3000 becomes 2000x1500, a quarter
        // of the memory, which is enough for the preview.
        opts.inSampleSize = 2;

        Bitmap bm = BitmapFactory.decodeFile(picPath, opts); /** 得到Bitmap **/
        iv_pic.setImageBitmap(bm);
    }

    @Override
    public void findView() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        LinearLayout ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
        LinearLayout ll_cencle = (LinearLayout) findViewById(R.id.ll_cencle);

        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        ed_biaoqian = (EditText) findViewById(R.id.ed_biaoqian);
        ed_auther = (EditText) findViewById(R.id.ed_auther);

        ib_back.setOnClickListener(this);
        ll_ok.setOnClickListener(this);
        ll_cencle.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            finish();
            overridePendingTransition(R.anim.activity_yuandian, R.anim.activity_exit_right);
            break;

        case R.id.ll_ok:
            if (!isLogin()) {
                Utils.showToast(this, "请先登录");
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                title = ed_biaoqian.getText().toString();
                auther = ed_auther.getText().toString();

                if (title.equals("")) {
                    Toast.makeText(getApplicationContext(), "请编辑名称", Toast.LENGTH_LONG).show();
                } else {
                    // The dialog stays up through both the background copy and the upload, and
                    // onPostExecute cancels it in every outcome.
                    lpd.create(this, 0);
                    lpd.show();
                    new UploadPic().execute();
                }
            }
            break;
        case R.id.ll_cencle:
            finish();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_yuandian, R.anim.activity_exit_right);
    }

    /**
     * Loads the user from the "user" cache once and keeps it; after that it returns true without
     * reading the cache again.
     */
    public boolean isLogin() {
        if (userInfo == null) {
            ACache mCache = ACache.get(this, "user");
            Object object = mCache.getAsObject("userInfo");
            if (object != null) {
                userInfo = (UserInfo) object;
            } else {
                return false;
            }
        }
        return true;
    }

    /** 注册广播接收器接收登入成功 **/
    private void register() {
        mReceiver = new RegistSuccessReceiver(this);
        IntentFilter filter = new IntentFilter("com.dralaro.success");
        registerReceiver(mReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
    }

    /**
     * Rereads the cached user, replacing any earlier one, and puts its nickname in the author
     * field.
     */
    public void callBack() {
        ACache mCache = ACache.get(this, "user");
        userInfo = (UserInfo) mCache.getAsObject("userInfo");
        ed_auther.setText(userInfo.getNickname());
    }

    /** 解绑广播接收器 **/
    private void unRegister() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    private class UploadPic extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Runs off the UI thread. Any exception while processing or writing becomes false,
                // so onPostExecute can report the failure.
                CCM_Bitmap.getBitmapToFile(CCM_Bitmap.ratio(picPath, 600, 600), Values.SDCARD_FILE("pic") + "" + picName);
                picPath = Values.SDCARD_FILE("pic") + picName;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Runs on the UI thread after the copy is written, using the userInfo that isLogin
                // loaded before the task started. A failed upload only closes the dialog, leaving
                // the screen open for another try.
                new PicUploadAPI(PicUpLoadActivity.this, type, mId, picName, picPath, title, auther, userInfo.getToken(), new PicUploadAPI.PicUploadIF() {
                    @Override
                    public void isOk(boolean ok) {
                        lpd.cancel();
                        if (ok) {
                            setResult(1);
                            finish();
                        }
                    }
                }).execute();

            } else {
                lpd.cancel();
                Utils.showToast(PicUpLoadActivity.this, "图片压缩失败");

            }
        }

    }

}
