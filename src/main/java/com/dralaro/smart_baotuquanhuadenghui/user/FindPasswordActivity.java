/*
 * Resets a forgotten password by email in two steps, each a chain of async API calls whose next
 * call starts only inside the previous callback. The code button checks the email, confirms with
 * CheckUserNameAPI that it is registered, then asks ResetPasswordAPI to send a verification code.
 * The finish button checks all four fields, then runs CheckUserNameAPI, UserTokenAPI and
 * UserResetAPI in turn. On success the screen returns result code 1 with the email as the "email"
 * extra and closes. The callbacks show their toasts through context, which init sets.
 */
package com.dralaro.smart_baotuquanhuadenghui.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dralaro.apis.CheckUserNameAPI;
import com.dralaro.apis.ResetPasswordAPI;
import com.dralaro.apis.UserResetAPI;
import com.dralaro.apis.UserTokenAPI;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;

public class FindPasswordActivity extends StyleSlidingBackAnimActivity {
	private EditText ed_email, ed_yanzhengma, ed_newPassword, ed_aginPassword;
	private Button bn_yanzhengma, bn_wancen;
	/**
	 * Used by the async callbacks for toasts; it stays null until init runs.
	 */
	private Context context;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_find1;
	}

	@Override
	public void findView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		bn_yanzhengma = (Button) findViewById(R.id.bn_yanzhengma);
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_yanzhengma = (EditText) findViewById(R.id.ed_yanzhengma);
		ed_newPassword = (EditText) findViewById(R.id.ed_newPassword);
		ed_aginPassword = (EditText) findViewById(R.id.ed_aginPassword);
		bn_wancen = (Button) findViewById(R.id.bn_wancen);

		ib_back.setOnClickListener(this);
		bn_yanzhengma.setOnClickListener(this);
		bn_wancen.setOnClickListener(this);
	}

	@Override
	public void init() {
		context = this;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bn_yanzhengma:
			yanZhengMa();
			break;
		case R.id.bn_wancen:
			checkInfo();
			break;

		default:
			break;
		}
	}

	/**
	 * 调用URL重置密码
	 */
	private void yanZhengMa() {
		final String email = ed_email.getText().toString();
		if (Utils.isEmpty(email)) {
			Utils.showToast(FindPasswordActivity.this, "邮箱不能为空");
		} else if (!Utils.isEmail(email)) {
			Utils.showToast(FindPasswordActivity.this, "邮箱格式有误");
		} else {
			new CheckUserNameAPI(email, new CheckUserNameAPI.CheckUserIF() {

				@Override
				public void isDone(int code) {
					// A code of 0 means the email is not registered, and the chain stops here; any
					// other code goes on to request the verification code.
					if (code == 0) {
						Toast.makeText(context, "此邮箱并未被注册", Toast.LENGTH_LONG).show();
					} else {
						new ResetPasswordAPI(email, new ResetPasswordAPI.ResetPasswordIF() {

							@Override
							public void isDone(int code) {
								if (code == 0) {
									Toast.makeText(context, "验证码发送成功", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(context, "密码重置失败", Toast.LENGTH_LONG).show();
								}
							}
						}).execute();
					}
				}
			}).execute();
		}
	}

	/**
	 * 重置密码
	 */
	private void checkInfo() {
		// The checks run in a fixed order and stop at the first failure: the four fields for
		// emptiness in screen order, then email format, password length, and a match between the
		// two passwords.
		final String email = ed_email.getText().toString();// 邮箱
		if (Utils.isEmpty(email)) {
			Utils.showToast(FindPasswordActivity.this, "邮箱不能为空");
		} else {
			final String yanzhengma = ed_yanzhengma.getText().toString();
			if (Utils.isEmpty(yanzhengma)) {
				Utils.showToast(FindPasswordActivity.this, "验证码不能为空");
			} else {
				final String password = ed_newPassword.getText().toString();
				if (Utils.isEmpty(password)) {
					Utils.showToast(FindPasswordActivity.this, "密码不能为空");
				} else {
					String agin_pw = ed_aginPassword.getText().toString();
					if (Utils.isEmpty(agin_pw)) {
						Utils.showToast(FindPasswordActivity.this, "二次密码不能为空");
					} else if (!Utils.isEmail(email)) {
						Utils.showToast(FindPasswordActivity.this, "邮箱格式有误");
					} else if (password.length() < 5 || password.length() > 12) {
						Utils.showToast(FindPasswordActivity.this, "密码长度不正确，请输入5~12位密码");
					} else if (!agin_pw.equals(password)) {
						Utils.showToast(FindPasswordActivity.this, "二次密码输入不正确");
					} else {
						new CheckUserNameAPI(email, new CheckUserNameAPI.CheckUserIF() {

							@Override
							public void isDone(int code) {
								if (code == 0) {
									Toast.makeText(context, "此邮箱并未被注册", Toast.LENGTH_LONG).show();
								} else {
									// Checks the email and code pair before any reset is
									// attempted; only a code of 0 lets UserResetAPI run.
									new UserTokenAPI(email, yanzhengma, new UserTokenAPI.UserTokenIF() {

										@Override
										public void isDone(int code) {
											if (code == 0) {
												new UserResetAPI(email, yanzhengma, password, new UserResetAPI.UserResetIF() {

													@Override
													public void isDone(int code) {
														if (code == 0) {
															// LoginActivity starts this screen with request code
															// 1 and, on result 1, puts this email into its own
															// email field.
															Intent data = new Intent();
															data.putExtra("email", email);
															setResult(1, data);
															finish();
															Toast.makeText(context, "密码重置成功", Toast.LENGTH_LONG)
																	.show();
														} else {
															Toast.makeText(context, "密码重置失败，请检查验证码是否正确", Toast.LENGTH_LONG)
																	.show();
														}
													}
												}).execute();
											} else {
												Toast.makeText(context, "密码重置失败，请检查验证码是否正确", Toast.LENGTH_LONG).show();
											}
										}
									}).execute();
								}
							}
						}).execute();
					}
				}
			}
		}

	}

}
