/*
 * Drives the personal settings hub: it shows the app version and then switches the header views
 * between a logged-out mode and a logged-in mode. check() picks the mode from whether the "user"
 * ACache holds "userInfo". When logged in, it fills email, nickname and avatar and asks
 * CommentMyNumAPI how many comments arrived since the time stored under "CommentNum" in the
 * "rdata" cache. Receivers for "com.dralaro.success" and "com.dralaro.exitLogin" are registered in
 * init and removed in onDestroy. callBack(true) reruns check(), and callBack(false) restores the
 * logged-out views.
 */
package com.dralaro.smart_baotuquanhuadenghui.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.apis.CommentMyNumAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.services.ExitLoginReceiver;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.CommentMyActivity;
import com.dralaro.smart_baotuquanhuadenghui.LiXianActivity;
import com.dralaro.smart_baotuquanhuadenghui.QRCodeActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.SettingActivity;
import com.dralaro.smart_baotuquanhuadenghui.ShouCangActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MySettingActivity extends StyleSlidingBackAnimActivity {
	
	private Context 		context;
	private ACache 			aCache;
	
	private ImageView 		iv_touxiang;
	private TextView  		tv_one;
	private TextView  		tv_two;
	private LinearLayout 	ll_four;
	private LinearLayout	ll_six;
	private TextView		tv_commentNum;
	
	private RegistSuccessReceiver	mReceiver;
	private ExitLoginReceiver		exitLoginReceiver;
	
	private TextView		tv_ver;
	
	

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_mysetting;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		
		iv_touxiang = (ImageView) findViewById(R.id.iv_touxiang);
		
		tv_one		= (TextView) findViewById(R.id.tv_one);
		tv_two      = (TextView) findViewById(R.id.tv_two);
		
		findViewById(R.id.ll_one).setOnClickListener(this);
		findViewById(R.id.ll_two).setOnClickListener(this);
		findViewById(R.id.ll_three).setOnClickListener(this);
		findViewById(R.id.ll_five).setOnClickListener(this);
		
		tv_commentNum = (TextView) findViewById(R.id.tv_commentNum);
		ll_four		  = (LinearLayout) findViewById(R.id.ll_four);
		ll_six		= (LinearLayout) findViewById(R.id.ll_six);
		
		tv_ver		  = (TextView) findViewById(R.id.tv_ver);
	}

	@Override
	public void init() {
		context = this;
		// Reads tv_ver, so findView must already have run; it needs no cache access.
		getVer();
		aCache = ACache.get(context, "user");
		register();
		check();
	}
	
	/**
	 * In logged-out mode this listener is placed on iv_touxiang, tv_one, ll_four and ll_six, so
	 * each of them opens the login screen.
	 */
	View.OnClickListener loginCL = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,LoginActivity.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener updataCL = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,MeActivity.class);
			startActivity(intent);
		}
		
	};
	
	/**
	 * Stores the current time as the new "last read" mark, so the next check() counts only newer
	 * comments. The badge is hidden at once rather than waiting for a recount.
	 */
	View.OnClickListener commentCL = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			ACache	aCache = ACache.get(context,"rdata");
			aCache.put("CommentNum", new CCM_DateTime().Datetime2());
			tv_commentNum.setVisibility(View.GONE);
			Intent intent = new Intent(context,CommentMyActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		int mid = v.getId();
		if ( mid == R.id.ib_back ) {
			finish();
		} else if ( mid == R.id.ll_one ) { //离线下载
			startActivity(new Intent(context, LiXianActivity.class));
		} else if ( mid == R.id.ll_two ) { //我的收藏
			startActivity(new Intent(context,ShouCangActivity.class));
		} else if ( mid == R.id.ll_three ) { //我的二维码
			Intent intent = new Intent(context,QRCodeActivity.class);
			startActivity(intent);
		} else if ( mid == R.id.ll_five ) { //更多设置
			startActivity(new Intent(context, SettingActivity.class));
		}
	}
	
	/**
	 * 获取版本号
	 */
	private void getVer() {
		 
        try {
        	// Flag 0 requests no extra package data; only versionName is used.
        	PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = info.versionName;
            tv_ver.setText("当前版本为v"+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}
	
	private void check() {
		
		Object object = aCache.getAsObject("userInfo");
		// A missing cache entry means logged out; the listeners are then swapped to loginCL and
		// the text views keep their current content.
		if ( object == null ) {
			iv_touxiang.setOnClickListener(loginCL);
			tv_one.setOnClickListener(loginCL);
			ll_six.setOnClickListener(loginCL);
			ll_four.setOnClickListener(loginCL);
		} else {
			tv_one.setOnClickListener(updataCL);
			iv_touxiang.setOnClickListener(updataCL);
			ll_four.setOnClickListener(commentCL);
			ll_six.setOnClickListener(updataCL);
			UserInfo userInfo = (UserInfo) object;
			tv_one.setText(userInfo.getEmail());
			tv_two.setText(userInfo.getNickname());

			String picPath = userInfo.getAvatar();
			if ( picPath!= null && !picPath.equals("") ) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.wode_morentouxiang) // 加载中显示
				.showImageForEmptyUri(R.drawable.wode_morentouxiang)
				.showImageOnFail(R.drawable.wode_morentouxiang)
				.cacheInMemory(true).cacheOnDisk(true)		
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
				
				ImageLoader.getInstance().displayImage(picPath, iv_touxiang,options);
			}
			
			// The count is taken from getDate() onward, i.e. since ll_four was last tapped or
			// since the default timestamp.
			new CommentMyNumAPI(userInfo.getToken(), getDate(), new CommentMyNumAPI.CommentMyNumIF() {
				
				@Override
				public void Num(int num, String errorMessage) {
					// Examples: 150 shows "99+", 7 shows "7", 0 hides the badge, and a negative
					// count shows errorMessage instead.
					if ( num > 0 ) {
						if ( num > 99 ) {
							tv_commentNum.setText("99+");
						} else {
							tv_commentNum.setText(num+"");
						}
						tv_commentNum.setVisibility(View.VISIBLE);
					} else if ( num == 0 ) {
						tv_commentNum.setVisibility(View.GONE);
					} else {
						Utils.showToast(context, errorMessage);
					}
					
				}
			}).execute();
		}
	}
	private String getDate() {
		String rdata = ACache.get(context, "rdata").getAsString("CommentNum");
		if ( rdata == null ){
			// Fallback when ll_four has never been tapped, so the count covers every comment since
			// this timestamp.
			rdata = "2015-01-01 00:00:00";
		};
		return rdata;
	}
	
	
	private void register() {
		mReceiver = new RegistSuccessReceiver(this);
		IntentFilter	filter = new IntentFilter("com.dralaro.success");
		registerReceiver(mReceiver, filter);
		exitLoginReceiver = new ExitLoginReceiver(this);
		IntentFilter	exitLoginFilter = new IntentFilter("com.dralaro.exitLogin");
		registerReceiver(exitLoginReceiver,exitLoginFilter);
	}
	
	private void unRegister() {
		if ( mReceiver != null ) {
			unregisterReceiver(mReceiver);
		}
		if ( exitLoginReceiver != null ) {
			unregisterReceiver(exitLoginReceiver);
		}
	}
	/**
	 * true re-reads the cache as in init. false resets the text, listeners and avatar to the
	 * logged-out state without touching the cache.
	 */
	public void callBack(boolean tag) {
		if ( tag ) {
			check();
		} else {
			tv_one.setText("点击登录");
			tv_two.setText("");
			tv_one.setOnClickListener(loginCL);
			iv_touxiang.setOnClickListener(loginCL);
			ll_four.setOnClickListener(loginCL);
			ll_six.setOnClickListener(loginCL);
			// The avatar is reset explicitly because check() may have loaded a remote image into
			// this view.
			iv_touxiang.setImageResource(R.drawable.wode_morentouxiang);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		unRegister();
	}
}
