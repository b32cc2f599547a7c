/*
 * Calls hasGPS on the given CaiActivity for the first broadcast only; later broadcasts do nothing.
 */
package com.dralaro.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralaro.cai_lib.activity.CaiActivity;

public class LoctionUpdateReceiver extends BroadcastReceiver {

	private Activity activity;
	
	/**
	 * Per instance, so each newly registered receiver reacts once more.
	 */
	private boolean isFirst  = true;

	/**
	 * Leaves activity null; only the one-argument form gives onReceive an activity to call.
	 */
	public LoctionUpdateReceiver() {
		
	}

	public LoctionUpdateReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if(isFirst){
			isFirst = false;
		
		CaiActivity ac = (CaiActivity) activity;
		
			ac.hasGPS();
			
		}
		
		
	}

}
