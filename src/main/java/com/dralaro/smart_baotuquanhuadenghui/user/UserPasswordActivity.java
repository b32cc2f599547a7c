/*
 * Collects the current, new and confirmation passwords and sends a change request through
 * UserUpdatePasswordAPI. save checks the fields in a fixed order and stops at the first failure
 * with a toast: each must be non-empty, the current and new passwords must be 5 to 12 characters,
 * and the confirmation must equal the new one. Only after all checks pass does it read the token
 * from the cached UserInfo in the "user" cache and start the request. Only a result code of 0 is
 * acted on, by showing success and closing the screen.
 */
package com.dralaro.smart_baotuquanhuadenghui.user;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.dralaro.apis.UserUpdatePasswordAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;

/*
 * 修改密码
 */
public class UserPasswordActivity extends StyleSlidingBackAnimActivity {

	// ===================================
	private Context context;

	private EditText ed_password;
	private EditText ed_newPassword;
	private EditText ed_aginPassword;

	// ===================================

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_user_updatepassword;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.bn_save).setOnClickListener(this);
		ed_password = (EditText) findViewById(R.id.ed_password);
		ed_newPassword = (EditText) findViewById(R.id.ed_newPassword);
		ed_aginPassword = (EditText) findViewById(R.id.ed_aginPassword);
	}

	@Override
	public void init() {
		// Kept so the anonymous request callback can show toasts against this activity.
		context = this;

	}

	@Override
	public void onClick(View v) {
		int mid = v.getId();
		if (mid == R.id.ib_back) {
			finish();
		} else if (mid == R.id.bn_save) {
			save();
		}

	}

	/*
	 * 连接服务器修改密码
	 */
	private void save() {
		// Unlike the nickname screen, these values are not trimmed, so spaces count toward the
		// length and are sent as typed; "  abc" has length 5 and passes.
		final String str_password = ed_password.getText().toString();
		final String str_newPassword = ed_newPassword.getText().toString();
		String str_aginPassword = ed_aginPassword.getText().toString();
		if(Utils.isEmpty(str_password)){
			Utils.showToast(this, "当前密码不能为空");
		}else if(Utils.isEmpty(str_newPassword)){
			Utils.showToast(context, "新密码不能为空");
		}else if(Utils.isEmpty(str_aginPassword)){
			Utils.showToast(context, "确认新密码不能为空");
		}else if (str_password.length() < 5 || str_password.length() > 12) {
			Utils.showToast(this, "当前密码长度不正确，请输入5~12位密码");
		}else if (str_newPassword.length() < 5 || str_newPassword.length() > 12) {
			Utils.showToast(this, "新密码长度不正确，请输入5~12位密码");
		}else if (!str_aginPassword.equals(str_newPassword)) {
			Utils.showToast(this, "二次密码输入不正确");
		} else {
			// The cache is read only after validation succeeds, just to get the token for the
			// request.
			ACache aCache = ACache.get(context, "user");
			UserInfo userInfo = (UserInfo) aCache.getAsObject("userInfo");
			new UserUpdatePasswordAPI(str_password, str_newPassword, userInfo.getToken(), new UserUpdatePasswordAPI.UserUpdatePasswordIF() {
				
				@Override
				public void isDone(int code) {
					if(code == 0){
						Utils.showToast(context, "密码修改成功");
						finish();
					}
				}
			}).execute();
		}
	}

}
