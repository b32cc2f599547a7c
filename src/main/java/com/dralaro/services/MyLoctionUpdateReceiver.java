/*
 * Calls MapJQActivity.loctionUpdate for each broadcast when the receiver was built with such an
 * activity.
 */
package com.dralaro.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dralaro.smart_baotuquanhuadenghui.MapJQActivity;

public class MyLoctionUpdateReceiver extends BroadcastReceiver {

	private Activity activity;
	private Fragment fragment;
	
	public MyLoctionUpdateReceiver() {
		
	}

	public MyLoctionUpdateReceiver(Activity activity) {
		this.activity = activity;
	}
	
	public MyLoctionUpdateReceiver(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// activity is null for the no-argument and Fragment constructors, and instanceof is false
		// for null, so those receivers ignore every broadcast.
		if(activity instanceof MapJQActivity){
			
			MapJQActivity ac =  (MapJQActivity) activity;
			
			ac.loctionUpdate();
		
		}
		
		
	}

}
