/*
 * Shows a web page in a WebView, with a comment area below it that stays hidden until loading
 * progress passes 90. setView builds the view and finds the comment container, so it must run
 * before getView or setComment.
 */
package com.dralaro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dralaro.smart_baotuquanhuadenghui.R;

/**
 * 联数简介
 */
public class LianShuJianJieCityView {

	private View view;
	private Context context;

	private WebView wv_city_jieshao;
	private LinearLayout ll_comment;
	/**
	 * Once the comment area has been shown, this flag stops the progress callback from showing it
	 * again; setView does not reset it.
	 */
	private boolean isShow = false;// 防止多次显示评论区域

	public LianShuJianJieCityView(Context context) {
		this.context = context;
	}

	public void setView(String url) {
		view = LayoutInflater.from(context).inflate(
				R.layout.daolan_fragment_lianshu_city1, null);
		wv_city_jieshao = (WebView) view.findViewById(R.id.wv_city_jieshao);

		WebSettings webSettings = wv_city_jieshao.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// 在当前WebView中打开链接
		wv_city_jieshao.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps the navigation inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}

		});
		wv_city_jieshao.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 加载进度超过90时显示评论区域
				if (!isShow) {
					// A progress of 95 shows the comment area, while exactly 90 does not.
					if (newProgress > 90) {
						isShow = true;
						ll_comment.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		wv_city_jieshao.loadUrl(url);

		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		// Starts hidden; the progress callback above makes it visible.
		ll_comment.setVisibility(View.GONE);

	}

	public View getView() {
		return view;
	}

	public void setComment(View commentv) {
		// Needs setView to have run first, since ll_comment is only found there.
		ll_comment.addView(commentv);
	}
}
