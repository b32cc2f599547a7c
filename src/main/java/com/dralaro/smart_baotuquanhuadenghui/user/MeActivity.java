/*
 * Shows the logged-in user's profile from the "user" ACache. Accounts whose user type is 1 can
 * change avatar, nickname, gender and password; any user can clear cached files or log out. An
 * avatar change runs as a chain: PhotoDialogActivity (request 1) returns a file path, and a crop
 * activity (request 3) returns a bitmap. setPicToView then saves that bitmap, and UploadPic
 * rescales it, uploads it and fetches the stored avatar URL. userInfo, aCache and lpd are shared
 * by these steps; userInfo is filled by initView only when the cache holds a user.
 */
package com.dralaro.smart_baotuquanhuadenghui.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.UserIconUploadAPI;
import com.dralaro.apis.UserInfoAPI;
import com.dralaro.cai_lib.bitmap.CCM_Bitmap;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.Cai_DataCleanManager;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.dialog.PhotoDialogActivity;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.AboutActivity;
import com.dralaro.smart_baotuquanhuadenghui.FanKuiActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

public class MeActivity extends StyleSlidingBackAnimActivity {
	
	private Context context;
	private ImageView 		iv_wo_icon;
	private TextView 		tv_nickName;
	private TextView 		tv_gender;
	
	/**
	 * Deserialized from the "userInfo" cache key; the upload callback changes its avatar and
	 * writes it back under the same key.
	 */
	private UserInfo 		userInfo;
	private ACache 			aCache;
	/**
	 * lpd covers saving and uploading the avatar, while pd covers cache clearing and is rebuilt on
	 * every confirmation.
	 */
	private LoadingProgressDialog lpd;
	private ProgressDialog pd;
	
	/**
	 * Listens for "com.dralaro.success" while the screen is alive; unRegister nulls it so a second
	 * call does nothing.
	 */
	private RegistSuccessReceiver	mReceiver;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_me;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.rl_icon).setOnClickListener(this);
		findViewById(R.id.rl_nickName).setOnClickListener(this);
		findViewById(R.id.rl_gender).setOnClickListener(this);
		findViewById(R.id.rl_password).setOnClickListener(this);
		findViewById(R.id.rl_fankui).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
		findViewById(R.id.rl_pingfen).setOnClickListener(this);
		findViewById(R.id.rl_cache).setOnClickListener(this);
		findViewById(R.id.bn_exit).setOnClickListener(this);
		
		iv_wo_icon = (ImageView) findViewById(R.id.iv_wo_icon);
		
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_gender	= (TextView) findViewById(R.id.tv_gender);
	}

	@Override
	public void init() {
		// context must be set before ACache.get below and before any click handler or dialog uses
		// it.
		context = this;
		register();
		
		// Opens the cache named "user", the same one MySettingActivity and UserGenderActivity read
		// and write under the "userInfo" key.
		aCache = ACache.get(context,"user");
		
		initView();
		
		// Only the message is set here; the dialog itself is built later by create(this, 0) in
		// setPicToView.
		lpd = new LoadingProgressDialog();
		lpd.setMessage("数据上传中，请稍等...");	
	}

	@Override
	public void onClick(View v) {
		int mid = v.getId();
		
		if ( mid == R.id.ib_back ) {
			finish();
		} else if ( mid == R.id.rl_icon ) { //更换头像
			// Only user type 1 may edit the profile; every other type gets a toast and no editor
			// screen opens.
			if ( userInfo.getUserType() == 1 ) {
				Intent intent = new Intent(context,PhotoDialogActivity.class);
				// The result comes back to onActivityResult under request code 1.
				intent.putExtra("enterType", 2);
				startActivityForResult(intent, 1);
			} else {
				Utils.showToast(context, "第三方登录不能修改头像");
			}
			
		} else if ( mid == R.id.rl_nickName ) { //修改昵称
			if ( userInfo.getUserType() == 1 ) {
				startActivity(new Intent(context, UserNickActivity.class));
			} else {
				Utils.showToast(context, "第三方登录不能修改昵称");
			}
			
		} else if ( mid == R.id.rl_gender ) { //修改性别
			if ( userInfo.getUserType() == 1 ) {
				startActivity(new Intent(context, UserGenderActivity.class));
			} else {
				Utils.showToast(context,"第三方登录不能修改性别");
			}
			
		} else if ( mid == R.id.rl_password ) { //修改密码
			if ( userInfo.getUserType() == 1 ) {
				startActivity(new Intent(context,UserPasswordActivity.class));
			} else {
				Utils.showToast(context,"第三方登录不能修改性别");
			}
			
		} else if ( mid == R.id.rl_fankui ) { //意见反馈
			startActivity(new Intent(context,FanKuiActivity.class));
		} else if ( mid ==R.id.rl_about ) { //关于我们
			startActivity(new Intent(context, AboutActivity.class));
		} else if ( mid == R.id.rl_pingfen ) {//评分
			
		} else if ( mid == R.id.rl_cache ) {//缓存
			clearData();
		} else if ( mid == R.id.bn_exit) { //退出登录
			exitLogin();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the photo picker and 3 is the crop screen; any other code is ignored.
		switch (requestCode) {
		case 1:
			// Only result code 1 is accepted, and the picker must then supply the chosen file's
			// path under "picPath".
			if (resultCode == 1) {
				String picPath = data.getStringExtra("picPath");
				Uri mUri = Uri.fromFile(new File(picPath));
				startPhotoZoom(mUri);
			}
			break;
		case 3:
			// When the crop screen returns no data, nothing is saved or uploaded and no dialog is
			// shown.
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
	}
	
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 150x150 and returned inline through return-data, so
		// setPicToView can read it from the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Saves the cropped bitmap as wodeIcon.jpg under pic/.wode and starts the upload. The loading
	 * dialog shown here is cancelled when the compression fails or in the upload callback, not in
	 * this method.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			lpd.create(this, 0);
			lpd.show();
			Bitmap photo = extras.getParcelable("data");
			// The cropped image is always written to the same file, so each new avatar overwrites
			// the previous one.
			String picPath = Values.SDCARD_FILE("pic/.wode") + "wodeIcon.jpg";
			CCM_Bitmap.getBitmapToFile(photo, picPath);
			// UploadPic derives its upload name from this path, so the name is always
			// wodeIcon.jpg.
			new UploadPic(picPath).execute();
		}
	}
	
	

	private void initView() {
		// With no cached user, the views keep their layout defaults.
		Object object = aCache.getAsObject("userInfo");
		if ( object != null ) {
			userInfo = (UserInfo) object;
			String picPath = userInfo.getAvatar();
			if ( picPath != null && !picPath.equals("") ) {
				
				// The default avatar is shown while loading, for an empty URI and on failure.
				// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.wode_morentouxiang) // 加载中显示
				.showImageForEmptyUri(R.drawable.wode_morentouxiang)
				.showImageOnFail(R.drawable.wode_morentouxiang)
				.cacheInMemory(true).cacheOnDisk(true)		
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
				
				ImageLoader.getInstance().displayImage(picPath, iv_wo_icon,options);
			}
			tv_nickName.setText(userInfo.getNickname());
			int gender = userInfo.getGender();
			// Gender codes: 0 unknown, 1 male, 2 female; any other value leaves the label as it
			// was.
			switch (gender) {
			case 0:
				tv_gender.setText("未知");
				break;
			case 1:
				tv_gender.setText("男");
				break;
			case 2:
				tv_gender.setText("女");
				break;
			default:
				break;
			}
		}
	}
	
	private void register() {
		mReceiver = new RegistSuccessReceiver(this);
		IntentFilter	filter = new IntentFilter("com.dralaro.success");
		registerReceiver(mReceiver, filter);
	}
	
	private void unRegister() {
		if ( mReceiver != null ) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	/**
	 * Public entry point that re-reads the cached user and refreshes the avatar, nickname and
	 * gender views.
	 */
	public void callBack() {
		initView();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		unRegister();
	}
	
	/**
	 * 清除缓存
	 */
	private void clearData() {
		new AlertDialog.Builder(context).setTitle("温馨提示")
		.setMessage("是否销毁所有浏览和下载数据？").setNegativeButton("取消", null)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog cannot be dismissed, so it stays up until ClearData's onPostExecute
				// cancels it.
				pd = new ProgressDialog(context);
				pd.setTitle("温馨提示");
				pd.setMessage("正在清除缓存请稍后...");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(false);
				pd.show();
				new ClearData().execute();
			}
		}).create().show();
	}
	
	/**
	 * 后台清除缓存
	 * 
	 */
	private class ClearData extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread and deletes the whole directory tree under
			// Values.SDCARD_DIR.
			new Cai_DataCleanManager().RecursionDeleteFile(new File(Values.SDCARD_DIR));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so closing the dialog and showing the toast
			// are allowed here.
			pd.cancel();
			Utils.showToast(context, "清理完成");
		}
		
	}
	
	
	/**
	 * 退出帐号
	 */
	private void exitLogin() {
		// Both branches clear the "user" cache, unregister, broadcast "com.dralaro.exitLogin"
		// and finish. Non-1 user types also get a toast.
		if ( userInfo.getUserType() != 1) {
			exitSnsLogin(userInfo.getUserType());
		} else {
			aCache.clear();
			unRegister();
			Intent exitIntent = new Intent("com.dralaro.exitLogin");
			sendBroadcast(exitIntent);
			finish();
		}
	}
	
	private void exitSnsLogin(int type) {
		Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
		aCache.clear();
		unRegister();
		Intent exitIntent = new Intent("com.dralaro.exitLogin");
		sendBroadcast(exitIntent);
		finish();

	}
	
	/**
	 * 图片上传
	 */
	private class UploadPic extends AsyncTask<Void, Void, Boolean>
	{
		private String 		picPath;
		private String		picName;
		
		public UploadPic(String picPath) {
			this.picPath = picPath;
			// The name is the last path segment; for ".../pic/.wode/wodeIcon.jpg" it is
			// "wodeIcon.jpg".
			String[] names = picPath.split("/");
				picName = names[names.length-1];
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try { 
				
				// Rewrites the image through CCM_Bitmap.ratio with 600x600 bounds into the pic
				// directory under the same name. picPath is then pointed at that copy, so the copy
				// is what gets uploaded. Any exception yields false.
				CCM_Bitmap.getBitmapToFile(CCM_Bitmap.ratio(picPath, 600.0F, 600.0F), Values.SDCARD_FILE("pic")+picName);
				picPath = Values.SDCARD_FILE("pic")+picName;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if ( result ) {
				// After the upload returns, user info is fetched again to get the stored avatar
				// URL. Only a non-null URL is cached and broadcast as "com.dralaro.success",
				// which makes registered screens reload.
				new UserIconUploadAPI(context,"1001",userInfo.getToken(),picName,picPath,new UserIconUploadAPI.PicUploadIF() {
					
					@Override
					public void isOk(boolean tag) {
						// 暂时任务图片上传成功！！！ 需要修改
						lpd.cancel();
						new UserInfoAPI(userInfo.getToken(), new UserInfoAPI.UserInfoIF() {
							
							@Override
							public void isDone(String iconUrl) {
								if ( iconUrl != null ) {
									userInfo.setAvatar(iconUrl);
									aCache.put("userInfo", userInfo);
									Intent successIntent = new Intent("com.dralaro.success");
									sendBroadcast(successIntent);
								}
							}
						}).execute();
					}
				}).execute();
			} else {
				// Compression failed, so no upload is attempted and the dialog shown in
				// setPicToView is closed here.
				lpd.cancel();
				Utils.showToast(context,"图片压缩失败");
			}
		}
		
	}
}
