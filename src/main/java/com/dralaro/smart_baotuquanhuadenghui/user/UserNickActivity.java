/*
 * Lets the signed-in user change the nickname stored in the "user" cache and sends the change to
 * the server. init reads the cached UserInfo and fills the text field, so it relies on findView
 * having set ed_nick first. The save button trims the input, rejects empty text, closes with no
 * request when the nickname is unchanged, and otherwise sends it through UserUpdateAPI with the
 * cached token. Only a result code of 0 updates the cached object, broadcasts and closes; any
 * other code keeps the screen open with a failure toast.
 */
package com.dralaro.smart_baotuquanhuadenghui.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dralaro.apis.UserUpdateAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;

/**
 * 修改用户昵称
 * 
 */
public class UserNickActivity extends StyleSlidingBackAnimActivity {

	private EditText ed_nick;

	// =================================

	private Context context;

	/**
	 * The callback changes this same UserInfo object and writes it back under "userInfo", so the
	 * cache entry and the field stay in step.
	 */
	private ACache aCache;
	private UserInfo userInfo;

	// =================================

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_user_nick;
	}

	@Override
	public void findView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		Button bn_save = (Button) findViewById(R.id.bn_save);
		ed_nick = (EditText) findViewById(R.id.ed_nick);

		ib_back.setOnClickListener(this);
		bn_save.setOnClickListener(this);
	}

	@Override
	public void init() {
		context = this;
		aCache = ACache.get(context, "user");
		userInfo = (UserInfo) aCache.getAsObject("userInfo");
		ed_nick.setText(userInfo.getNickname());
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

	// 保存到服务器
	private void save() {
		// Trimming means "  Ann " is compared and sent as "Ann", and input of only spaces becomes
		// empty and is rejected.
		final String strSave = ed_nick.getText().toString().trim();
		if (Utils.isEmpty(strSave)) {
			Utils.showToast(this, "昵称不能为空");
		} else {
			// An unchanged nickname closes the screen without any network request.
			if (userInfo.getNickname().equals(strSave)) {
				finish();
				return;
			}
			new UserUpdateAPI(strSave, 0, userInfo.getToken(),
					new UserUpdateAPI.UserUpdateIF() {
						@Override
						public void isDone(int code) {
							if (code == 0) {
								Utils.showToast(context, "昵称修改成功");
								// The in-memory object is updated first so that the put below
								// stores the new nickname.
								userInfo.setNickname(strSave);
								aCache.put("userInfo", userInfo);
								// This announces the change on the "com.dralaro.success" action
								// after the cache is updated.
								Intent sucIntent = new Intent(
										"com.dralaro.success");
								sendBroadcast(sucIntent);
								finish();
							} else {
								Utils.showToast(context, "昵称修改失败");
							}
						}
					}).execute();
		}
	}

}
