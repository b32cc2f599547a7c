/*
 * Passes each received intent to MapJQActivity.checkIcon when the receiver was built with such an
 * activity.
 */
package com.dralaro.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dralaro.smart_baotuquanhuadenghui.MapJQActivity;

public class MyCheckIconReceiver extends BroadcastReceiver {
	
	private Activity activity;
	private Fragment fragment;
	
	public MyCheckIconReceiver() {
		
	}
	
	public MyCheckIconReceiver(Activity activity) {
		this.activity = activity;
		
	}
	
	public MyCheckIconReceiver(Fragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// instanceof is false for null, so receivers built with no argument or with a Fragment
		// ignore every broadcast.
		if(activity instanceof MapJQActivity){
			
			MapJQActivity ac = (MapJQActivity) activity;
			// The whole intent is passed, so the activity gets its extras, such as the checkIcon
			// flag MyLoctionService sends.
			ac.checkIcon(intent);
		}
		
	}

}
