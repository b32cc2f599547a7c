/*
 * Forms the base for the app's pages. onCreate first makes sure the shared ImageLoader is
 * initialised, then runs the three abstract steps in a fixed order. Subclasses also act as their
 * own click listener and may override hasGPS to react to location updates.
 */
package com.dralaro.cai_lib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dralaro.cai_lib.tolls.Mlog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 页面基类：onCreate中依次 setContentView(layoutResID()) → findView() → init()。
 * 页面自己处理点击，可直接把this作为点击监听。
 */
public abstract class CaiActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 页面直接调用ImageLoader.getInstance().displayImage，使用前需初始化一次
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// The order matters: findView can only find controls after the layout is set, and init may
		// use the views and listeners findView prepared.
		setContentView(layoutResID());
		findView();
		init();
	}

	/**
	 * 页面布局，在findView之前加载
	 */
	public abstract int layoutResID();

	/**
	 * 查找控件、设置监听
	 */
	public abstract void findView();

	/**
	 * 初始化数据
	 */
	public abstract void init();

	@Override
	public abstract void onClick(View v);

	/**
	 * 收到定位更新广播时调用（LoctionUpdateReceiver），子类在此刷新依赖位置的内容
	 */
	public void hasGPS() {
		// The default only logs the page's class name; pages that show location-based content
		// override it.
		Mlog.d(getClass().getSimpleName() + " hasGPS");
	}
}
