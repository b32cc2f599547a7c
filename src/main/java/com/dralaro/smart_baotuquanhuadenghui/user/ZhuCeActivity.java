/*
 * Registration screen that checks the entered data with the server before sending a sign-up
 * request. init opens the "user" cache and requests a captcha image and token. When the email or
 * nickname field loses focus, an availability check runs, and its code is stored in emailTag or
 * nickTag and shows or hides a warning label. The register button runs checkInfo, which sends
 * UserRegistAPI only when every local rule passes and both tags are 0. On success the returned
 * UserInfo is cached under "userInfo" and the email is returned to the caller with result code 1.
 */
package com.dralaro.smart_baotuquanhuadenghui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.apis.CaptchaAPI;
import com.dralaro.apis.CheckNickNameAPI;
import com.dralaro.apis.CheckUserNameAPI;
import com.dralaro.apis.UserRegistAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;

/**
 * 注册
 * 
 */
public class ZhuCeActivity extends StyleSlidingBackAnimActivity {

	private EditText ed_email;
	private EditText ed_name;
	private EditText ed_password;
	private EditText ed_agin_pw;
	private EditText ed_yanzhengma;
	/**
	 * Tapping the image requests a new captcha. The image stays hidden until captchaIF shows the
	 * new one.
	 */
	private ImageView iv_yanzhenma;

	private TextView tv_check_email;
	private TextView tv_check_nick;

	// ==========================

	private ACache aCache;
	private Context context;
	/**
	 * Token from the latest captcha response, sent with the typed code so the server can match
	 * them. It stays null until the first captcha callback.
	 */
	private String yzmToken;

	// check tag
	private int emailTag = 1;
	/**
	 * Both tags start at 1, the value the check callbacks treat as taken, so checkInfo refuses to
	 * register until a check for each field has returned 0.
	 */
	private int nickTag = 1;

	// ==========================

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_zhuce;
	}

	@Override
	public void findView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_check_email = (TextView) findViewById(R.id.tv_check_email);
		ed_email = (EditText) findViewById(R.id.ed_email);
		tv_check_nick = (TextView) findViewById(R.id.tv_check_nickName);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_password = (EditText) findViewById(R.id.ed_password);
		ed_agin_pw = (EditText) findViewById(R.id.ed_agin_pw);
		ed_yanzhengma = (EditText) findViewById(R.id.ed_yanzhengma);
		iv_yanzhenma = (ImageView) findViewById(R.id.iv_yanzhenma);
		TextView tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		Button bn_zhuce = (Button) findViewById(R.id.bn_zhuce);
		TextView tv_login = (TextView) findViewById(R.id.tv_login);

		ib_back.setOnClickListener(this);
		iv_yanzhenma.setOnClickListener(this);
		tv_xieyi.setOnClickListener(this);
		bn_zhuce.setOnClickListener(this);
		tv_login.setOnClickListener(this);

		// The check runs only when the field loses focus, not on each keystroke. Clearing the
		// field hides the warning without a request and leaves emailTag at its previous value.
		ed_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Mlog.d("check_email");
				if (!hasFocus) {
					// 失去焦点进行检查
					String strEmail = ed_email.getText().toString();
					if (!strEmail.equals("")) {
						new CheckUserNameAPI(strEmail, checkUserIF).execute();
					} else {
						tv_check_email.setVisibility(View.GONE);
					}
				}
			}
		});

		// Works the same as the email check, but the result goes to nickTag and tv_check_nick.
		ed_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Mlog.d("check_nick");
				if (!hasFocus) {
					// 失去焦点进行检查
					String strNick = ed_name.getText().toString();
					if (!strNick.equals("")) {
						new CheckNickNameAPI(strNick, checkNickIF).execute();
					} else {
						tv_check_nick.setVisibility(View.GONE);
					}
				}
			}
		});

	}

	@Override
	public void init() {
		context = this;
		aCache = ACache.get(getApplicationContext(), "user");
		// The first captcha is requested at start so an image and a yzmToken exist before the user
		// submits.
		new CaptchaAPI(captchaIF).execute();
	}

	@Override
	public void onClick(View v) {
		int mid = v.getId();
		if (mid == R.id.ib_back) {
			finish();
		} else if (mid == R.id.iv_yanzhenma) {
			// 刷新验证码图片
			new CaptchaAPI(captchaIF).execute();
			iv_yanzhenma.setVisibility(View.GONE);
		} else if (mid == R.id.bn_zhuce) {
			checkInfo();
		}
	}

	// 检查信息
	private void checkInfo() {
		String email = ed_email.getText().toString();
		if (Utils.isEmpty(email)) {
			Utils.showToast(this, "邮箱不能为空");
		} else {
			String name = ed_name.getText().toString();
			if (Utils.isEmpty(name)) {
				Utils.showToast(this, "昵称不能为空");
			} else {
				String password = ed_password.getText().toString();
				if (Utils.isEmpty(password)) {
					Utils.showToast(this, "密码不能为空");
				} else {
					String agin_pw = ed_agin_pw.getText().toString();
					if (Utils.isEmpty(agin_pw)) {
						Utils.showToast(this, "二次密码不能为空");
					} else {
						String yanzhengma = ed_yanzhengma.getText().toString();
						if (Utils.isEmpty(yanzhengma)) {
							Utils.showToast(this, "验证码不能为空");
						} else {
							// 验证邮箱格式
							if (!Utils.isEmail(email)) {
								Utils.showToast(this, "邮箱格式有误");
							} else if (emailTag != 0) {
								Utils.showToast(context, "此邮箱已存在，请更换邮箱重新申请");
							} else if (nickTag != 0) {
								Utils.showToast(context, "此昵称已存在，请更换昵称重新申请");
							} else if (password.length() < 5
									|| password.length() > 12) {
								Utils.showToast(this, "密码长度不正确，请输入5~12位密码");
							} else if (!agin_pw.equals(password)) {
								Utils.showToast(this, "二次密码输入不正确");
							} else {
								new UserRegistAPI(context, email, password,
										name, yanzhengma, yzmToken, registIF)
										.execute();
							}
						}
					}
				}
			}
		}
	}

	// ============================================

	// 验证码得到内容
	CaptchaAPI.CaptchaIF captchaIF = new CaptchaAPI.CaptchaIF() {
		@Override
		public void toResult(String token, Bitmap bitmap) {
			iv_yanzhenma.setVisibility(View.VISIBLE);
			iv_yanzhenma.setImageBitmap(bitmap);
			yzmToken = token;
		}
	};

	// 注册返回结果
	UserRegistAPI.RegistIF registIF = new UserRegistAPI.RegistIF() {
		@Override
		public void isDone(UserInfo result) {
			// Code 0 means success and code 3 a wrong captcha. Any other code clears every field
			// except the email.
			int code = result.getCode();
			if (code == 0) {
				// 注册成功
				Utils.showToast(context, "注册成功");
				aCache.put("userInfo", result);
				Intent intent = new Intent();
				intent.putExtra("email", ed_email.getText().toString());
				// Result code 1 with the "email" extra lets the calling activity read the address
				// that was registered.
				setResult(1, intent);
				finish();
			} else if (code == 3) {
				// 验证码错误
				Utils.showToast(context, "验证码错误");
				// Only the typed captcha is cleared. The image and yzmToken are kept, and the user
				// can tap the image to get a new one.
				ed_yanzhengma.setText("");
			} else {
				// 注册失败
				Utils.showToast(context, "注册失败,请重新申请");
				ed_name.setText("");
				ed_password.setText("");
				ed_agin_pw.setText("");
				ed_yanzhengma.setText("");
			}
		}
	};

	// EMAIL 检测
	CheckUserNameAPI.CheckUserIF checkUserIF = new CheckUserNameAPI.CheckUserIF() {
		@Override
		public void isDone(int code) {
			// Any code is stored, so a code other than 0 or 1 also blocks registration and leaves
			// the label as it was.
			emailTag = code;
			if (code == 0) {
				tv_check_email.setVisibility(View.GONE);
			} else if (code == 1) {
				tv_check_email.setVisibility(View.VISIBLE);
			}
		}
	};

	// 昵称检测
	CheckUserNameAPI.CheckUserIF checkNickIF = new CheckUserNameAPI.CheckUserIF() {
		@Override
		public void isDone(int code) {
			// Same handling as the email check: any code other than 0 blocks registration, and
			// only 0 and 1 change the label.
			nickTag = code;
			if (code == 0) {
				tv_check_nick.setVisibility(View.GONE);
			} else if (code == 1) {
				tv_check_nick.setVisibility(View.VISIBLE);
			}
		}
	};

}
