/*
 * Edits the cached user's gender. init loads "userInfo" from the "user" ACache and shows the
 * current choice. Tapping a row sets gender 1 or 2 on that in-memory object and swaps the check
 * marks. save() sends the value through UserUpdateAPI; only when the reply code is 0 does it write
 * the object back to the cache, broadcast "com.dralaro.success" and close the screen.
 */
package com.dralaro.smart_baotuquanhuadenghui.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dralaro.apis.UserUpdateAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;

public class UserGenderActivity extends StyleSlidingBackAnimActivity {
	
	private Context context;
	private ACache	aCache;
	
	private UserInfo	userInfo;
	private ImageView 	iv_nan;
	private ImageView 	iv_nv;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_user_gender;
	}

	@Override
	public void findView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		Button		bn_save = (Button) findViewById(R.id.bn_save);
		RelativeLayout rl_nan = (RelativeLayout) findViewById(R.id.rl_nan);
		RelativeLayout rl_nv = (RelativeLayout) findViewById(R.id.rl_nv);
		
		iv_nan = (ImageView) findViewById(R.id.iv_nan);
		iv_nv  = (ImageView) findViewById(R.id.iv_nv);
		
		ib_back.setOnClickListener(this);
		bn_save.setOnClickListener(this);
		rl_nan.setOnClickListener(this);
		rl_nv.setOnClickListener(this);
	}

	@Override
	public void init() {
		context = this;	
		aCache = ACache.get(context,"user");
		// A cached user must exist here; its gender is dereferenced on the next line.
		userInfo = (UserInfo) aCache.getAsObject("userInfo");	
				
		// Gender 0 or any other code leaves both marks at their layout default.
		switch (userInfo.getGender()) {
		case 1:
			iv_nan.setVisibility(View.VISIBLE);
			break;
		case 2:
			iv_nv.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int mid = v.getId();
		if ( mid == R.id.ib_back ) {
			finish();
		} else if ( mid == R.id.bn_save ) {
			save();
			
		} else if ( mid == R.id.rl_nan ) { 
			iv_nan.setVisibility(View.VISIBLE);
			iv_nv.setVisibility(View.GONE);
			// Only the in-memory object changes; the cache is written in save() and only after the
			// server accepts the change.
			userInfo.setGender(1);
			
		} else if ( mid == R.id.rl_nv ) {
			iv_nan.setVisibility(View.GONE);
			iv_nv.setVisibility(View.VISIBLE);
			userInfo.setGender(2);
			
		}
	}
	
	private void save() {
		new UserUpdateAPI(null, userInfo.getGender(), userInfo.getToken(), new UserUpdateAPI.UserUpdateIF() {
			
			@Override
			public void isDone(int code) {
				// Any code other than 0 gives no toast and no cache write, and the screen stays
				// open.
				if ( code == 0 ) {
					Utils.showToast(context,"性别修改成功");
					aCache.put("userInfo",userInfo);
					Intent sucIntent = new Intent("com.dralaro.success");
					sendBroadcast(sucIntent);
					finish();
				}
			}
		}).execute();
	}
}
