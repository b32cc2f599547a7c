/*
 * Posts the callback once on the constructing thread's Looper, or on the main Looper when that
 * thread has none; the Handler is not kept anywhere after construction.
 */
package com.dralaro.cai_lib.tolls;

import android.os.Handler;
import android.os.Looper;

/**
 * 延时执行：创建即开始计时，到时在创建它的线程（没有Looper时在主线程）上执行一次operate()。
 */
public class CCM_Delay {

	public CCM_Delay(long delayMillis, final DelayIF delayIF) {
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		new Handler(looper).postDelayed(new Runnable() {
			@Override
			public void run() {
				delayIF.operate();
			}
		}, delayMillis);
	}

	public interface DelayIF {
		void operate();
	}
}
