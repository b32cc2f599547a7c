/*
 * Relays a received broadcast to the activity it was built with, calling that activity's
 * callBack(false).
 */
package com.dralaro.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_baotuquanhuadenghui.ZNewMainActivity;
import com.dralaro.smart_baotuquanhuadenghui.user.MySettingActivity;

public class ExitLoginReceiver extends BroadcastReceiver {
	
	
	/**
	 * There is no no-argument constructor, so instances can only be registered at runtime, not
	 * declared in the manifest.
	 */
	private Activity activity;
	
	public ExitLoginReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Mlog.d("exit");
		
		// A MySettingActivity or a ZNewMainActivity reacts; with any other activity the broadcast is ignored.
		if(activity instanceof MySettingActivity){
			
			MySettingActivity ac =  (MySettingActivity) activity;
			
			ac.callBack(false);
		} else if (activity instanceof ZNewMainActivity) {
			((ZNewMainActivity) activity).callBack(false);
		}

	}

}
