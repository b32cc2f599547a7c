/*
 * Converts dp to pixels with the display density, adding 0.5 before truncation, so 7dp at density
 * 1.5 becomes 10.5 + 0.5 = 11.
 */
package com.dralaro.cai_lib.tolls;

import android.content.Context;

public class CCM_Dip_Px {

	/**
	 * dp转px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
