/*
 * Logs the user in with an email and password, or through WeChat or QQ via UMShareAPI. Both paths
 * report to the shared loginIF callback. A code of 0 passes the result to TokenAPI with that same
 * callback; code 11 caches the user info and sends the "com.dralaro.success" broadcast, which the
 * RegistSuccessReceiver registered in init picks up. The registration and password-recovery
 * screens return an email through onActivityResult, which fills the field and checks the email
 * again. The lpd dialog is shown before each request and cancelled when a final outcome arrives.
 */
package com.dralaro.smart_baotuquanhuadenghui.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.CheckUserNameAPI;
import com.dralaro.apis.TokenAPI;
import com.dralaro.apis.UserLoginAPI;
import com.dralaro.apis.UserSnsLoginAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class LoginActivity extends StyleSlidingBackAnimActivity {
	private EditText ed_email, ed_password;
	private Context context;
	private ACache aCache;
	/**
	 * Holds the last code from CheckUserNameAPI, set when the email field loses focus or another
	 * screen fills it in. Login goes ahead only when it is 1, so it stays blocked until a check has
	 * returned 1.
	 */
	private int emailTag = 0;
	private LoadingProgressDialog lpd;
	private RegistSuccessReceiver mReceiver;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_login;
	}

	@Override
	public void findView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_password = (EditText) findViewById(R.id.ed_password);
		TextView tv_fPassword = (TextView) findViewById(R.id.tv_fPassword);
		Button bn_login = (Button) findViewById(R.id.bn_login);
		Button bn_zhuce = (Button) findViewById(R.id.bn_zhuce);

		LinearLayout ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		LinearLayout ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
		LinearLayout ll_weibo = (LinearLayout) findViewById(R.id.ll_weibo);
		// The WeChat entry shows only when the weixian bool resource is true; the Weibo entry is
		// always hidden, but its click listener is still set below.
		if (!getResources().getBoolean(R.bool.weixian)) {
			ll_weixin.setVisibility(View.GONE);
		}
		ll_weibo.setVisibility(View.GONE);

		ib_back.setOnClickListener(this);
		tv_fPassword.setOnClickListener(this);
		bn_login.setOnClickListener(this);
		bn_zhuce.setOnClickListener(this);

		ll_weixin.setOnClickListener(this);
		ll_qq.setOnClickListener(this);
		ll_weibo.setOnClickListener(this);

		// The email is checked only when the field loses focus and is not empty, so emailTag keeps
		// its last code until another check returns.
		ed_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				Mlog.d("check_email");
				if (!hasFocus) {
					String strEmail = ed_email.getText().toString();
					if (!strEmail.equals(""))
						new CheckUserNameAPI(strEmail, checkUserIF).execute();
				}
			}
		});

	}

	@Override
	public void init() {
		context = this;
		aCache = ACache.get(context, "user");
		register();
		setLpd();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_fPassword:
			Intent intent = new Intent(context, FindPasswordActivity.class);
			// Both this screen and registration use request code 1, so onActivityResult handles
			// their returned emails the same way.
			startActivityForResult(intent, 1);
			break;
		case R.id.bn_login:
			checkInfo();
			break;
		case R.id.bn_zhuce:
			Intent intent2 = new Intent(context, ZhuCeActivity.class);
			startActivityForResult(intent2, 1);
			break;
		case R.id.ll_weixin:
			// The type code is passed to UserSnsLoginAPI and picks which info keys onComplete
			// reads.
			login(SHARE_MEDIA.WEIXIN, 20001);
			break;
		case R.id.ll_qq:
			login(SHARE_MEDIA.QQ, 20003);
			break;
		case R.id.ll_weibo:
			login(SHARE_MEDIA.SINA, 20002);
			break;
		default:
			break;
		}
	}

	private void checkInfo() {
		String email = ed_email.getText().toString();
		if (Utils.isEmpty(email)) {
			Utils.showToast(LoginActivity.this, "邮箱不能为空");
		} else {
			String password = ed_password.getText().toString();
			if (Utils.isEmpty(password)) {
				Utils.showToast(LoginActivity.this, "密码不能为空");
			} else if (!Utils.isEmail(email)) {
				Utils.showToast(LoginActivity.this, "邮箱格式有误");
			} else if (emailTag != 1) {
				Utils.showToast(context, "此邮箱不存在");
			} else if (password.length() < 5 || password.length() > 12) {
				Utils.showToast(LoginActivity.this, "密码长度不正确，请输入5~12位密码");
			} else {
				lpd.show();
				new UserLoginAPI(context, email, password, loginIF).execute();
			}
		}

	}

	/**
	 * Shared by email login, social login and TokenAPI; TokenAPI gets this same listener, so its
	 * result comes back into isDone. For example, login returns 0, TokenAPI is called, and a later
	 * 11 caches the info.
	 */
	private UserLoginAPI.LoginIF loginIF = new UserLoginAPI.LoginIF() {

		@Override
		public void isDone(int code, UserInfo userInfo) {
			if (code == 0) {// 再调用TokenAPI获取userToken
				Mlog.d("code = 0");
				new TokenAPI(userInfo, this).request();

			} else if (code == 11) {//登录成功
				lpd.cancel();
				Utils.showToast(context, "登录成功");
				// Stored in the "user" ACache opened in init, under the key "userInfo".
				aCache.put("userInfo", userInfo);

				Intent sucIntent = new Intent(
						"com.dralaro.success");
				// This matches the filter registered in register, so this activity's own
				// RegistSuccessReceiver receives it.
				sendBroadcast(sucIntent);
			} else {//登录失败
				lpd.cancel();
				Utils.showToast(context, "登录失败,请重新登录");
				ed_password.setText("");
			}
		}
	};

	/**
	 * Called from init; the receiver is built with this activity and is unregistered in onDestroy.
	 */
	private void register() {
		mReceiver = new RegistSuccessReceiver(LoginActivity.this);
		IntentFilter filter = new IntentFilter("com.dralaro.success");
		registerReceiver(mReceiver, filter);
	}

	private void unRegister() {
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegister();
	}

	public void callBack() {

		finish();
	}
//更改邮箱框显示
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
				ed_email.setText(data.getStringExtra("email"));
				new CheckUserNameAPI(ed_email.getText().toString(), checkUserIF).execute();
			}
			break;

		default:
			break;
		}
		// Every result is also forwarded to UMShareAPI so that third-party authorization can reach
		// the UMAuthListener passed in login.
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
	}

	private void login(SHARE_MEDIA platform, final int type) {
		lpd.show();
		UMShareAPI.get ( context ).getPlatformInfo ( LoginActivity.this , platform , new UMAuthListener () {
			@Override
			public void onComplete ( SHARE_MEDIA platform , int status , Map<String , String> info ) {
				Toast.makeText ( context, "成功了", Toast.LENGTH_LONG ).show ( );
				Mlog.d ( "三方登录  info  ："+info.keySet ( ) );
				switch ( type ){
					case 20001 :
						new UserSnsLoginAPI(

								info.get("unionid").toString(),
								info.get("access_token").toString(),
								info.get("profile_image_url").toString(),
								type,
								info.get("screen_name").toString(),
								info.get("gender").toString(),
								loginIF).execute();
						break;
					case 20003 :
						// QQ's gender text is mapped to "1" for "男" and "2" otherwise, while
						// WeChat passes its gender value as is; QQ also sends "uid" where WeChat
						// sends "unionid".
						String gender;
						if(info.get ( "gender" ).equals ( "男" )){
							gender = "1";
						}else{
							gender = "2";
						}
						new UserSnsLoginAPI(

								info.get("uid").toString(),
								info.get("access_token").toString(),
								info.get("profile_image_url").toString(),
								type,
								info.get("screen_name").toString(),
								gender,
								loginIF).execute();
						break;
				}
			}

			@Override
			public void onError ( SHARE_MEDIA platform , int action , Throwable t ) {
				// On an authorization error or cancel, the dialog shown at the start of login is
				// closed because no login request follows.
				lpd.cancel ( );
				Toast.makeText ( context, "授权失败...", Toast.LENGTH_SHORT ).show ( );
			}

			@Override
			public void onCancel ( SHARE_MEDIA platform , int action ) {
				lpd.cancel ( );
				Toast.makeText ( context, "取消了", Toast.LENGTH_LONG ).show ( );
			}
		} );
	}

	/**
	 * Stores the raw code, so any later check overwrites the earlier one, whether it passed or
	 * failed.
	 */
	CheckUserNameAPI.CheckUserIF checkUserIF = new CheckUserNameAPI.CheckUserIF() {

		@Override
		public void isDone(int code) {
			emailTag = code;
		}
	};
	/**
	 * Runs once from init, so lpd exists before any click can call show.
	 */
	private void setLpd(){
		lpd = new LoadingProgressDialog();
		lpd.setMessage("正在登录中，请稍等...");
		lpd.create(context, 0);
	}
}
