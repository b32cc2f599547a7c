/*
 * Both public methods call change, which sets a new background on the given ImageView and fades it
 * in with the platform fade_in animation; A passes a color resource, B a drawable.
 */
package com.dralaro.tolls;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dralaro.smart_baotuquanhuadenghui.R;

/**
 * 标题栏背景：A 列表滑动后 (纯色)，B 列表在顶部 (图片)
 */
public class Cai_TitleBgTool {

	public Cai_TitleBgTool() {
	}

	public void changeBg_A(Context context, ImageView iv) {
		change(context, iv, R.color.titleBg);
	}

	public void changeBg_B(Context context, ImageView iv) {
		change(context, iv, R.drawable.title_bg);
	}

	private void change(Context context, ImageView iv, int resId) {
		iv.setBackgroundResource(resId);
		iv.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
	}
}
