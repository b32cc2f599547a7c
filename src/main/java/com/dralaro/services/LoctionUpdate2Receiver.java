/*
 * Calls hasGPS on the given activity for every broadcast. The activity must be a CaiActivity or
 * the cast fails.
 */
package com.dralaro.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralaro.cai_lib.activity.CaiActivity;

public class LoctionUpdate2Receiver extends BroadcastReceiver {

	private Activity activity;

	public LoctionUpdate2Receiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		
		// A ClassCastException is thrown here if the activity is not a CaiActivity.
		CaiActivity ac = (CaiActivity) activity;
		
			ac.hasGPS();
			
		
		
	}

}
