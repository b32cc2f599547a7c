/*
 * Shows the web page passed as "url" in a WebView and, once loading passes 70 percent, reveals a
 * comment panel built around a CommentView for the post id "rid". The intent's type picks the
 * title, and type 42 turns the panel into riddle-answer input with its own labels and toasts.
 * Login state lives in userInfo, read lazily from the "user" ACache by isLogin; callBack reloads
 * it and restarts the comment view. A receiver registered in init for the success broadcast is
 * unregistered in onDestroy. The share button opens a share panel prepared at the end of init.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.apis.CommentPostAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.UMengShareUtil;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;
import com.dralaro.view.CommentView;

public class NewsDetailActivity extends StyleSlidingBackAnimActivity {
	
	private ImageButton ib_back;
	private TextView tv_title;
	private WebView wv_news;
	
	private LinearLayout ll_comment;
	private RegistSuccessReceiver mReceiver;
	private Context mContext;
	private UserInfo userInfo;
	private String title;
	private String url;
	private String picUrl;
	private String titleStr;
	private int type;
	private String rid;
	private EditText ed_comment;
	private CommentView commentView;
	private Button bn_faSong;
	private UMengShareUtil uMengShareUtil;
	
	private boolean isShow = false;
	
	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_detail_news;
	}
	
	@Override
	public void findView() {
		ib_back = (ImageButton) findViewById(R.id.ib_list_back);
		ib_back.setOnClickListener(this);
		findViewById(R.id.ib_detail_fenxiang).setOnClickListener(this);
		
		tv_title = (TextView) findViewById(R.id.tv_list_title);
		
		wv_news = (WebView) findViewById(R.id.wv_news);
		WebSettings webSettings = wv_news.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setDefaultTextEncodingName("UTF-8"); 
		
		webSettings.setSupportZoom(true);
		// JavaScript is enabled for the page, while saved passwords and form data are turned off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		if (Build.VERSION.SDK_INT >= 21) {
				// On API 21 and later, HTTP resources are allowed inside HTTPS pages.
				webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		
		wv_news.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this WebView rather than handing off to another app.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops the load on any certificate error instead of proceeding.
				handler.cancel();
			}
		});
		
		wv_news.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// isShow makes the reveal happen only once per activity. ll_comment is found
				// below, before init calls loadUrl, so it is already set when progress arrives.
				if (!isShow && newProgress > 70) {
					isShow = true;
					ll_comment.setVisibility(View.VISIBLE);
				}
			}
		});
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_comment.setVisibility(View.GONE);
		bn_faSong = (Button) findViewById(R.id.bn_faSong);
		bn_faSong.setOnClickListener(this);
		ed_comment = (EditText) findViewById(R.id.ed_comment);
		ed_comment.setOnClickListener(this);
		ed_comment.setOnEditorActionListener(editorActionListener);
	}

	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Mlog.d("actionId = " + actionId);
			// Returning false leaves the editor's default action handling in place.
			return false;
		}
	};
	
	@Override
	public void init() {
		mContext = this;
		// init relies on findView having already set ed_comment, bn_faSong, ll_comment and
		// wv_news.
		register();
		
		isLogin();
		
		url = getIntent().getStringExtra("url");
		titleStr = getIntent().getStringExtra("title");
		picUrl = getIntent().getStringExtra("picUrl");
		type = getIntent().getIntExtra("type", 0);
		rid = getIntent().getStringExtra("rid");
		
		if (type == 33) {
			title = "资讯详情";
		} else if (type == 42) {
			title = "猜灯谜";
			ed_comment.setHint("请输入谜底");
			bn_faSong.setText("猜一猜");
		} else if (type == 34) {
			title = "攻略详情";
		} else {
			title = "详情";
		}
		tv_title.setText(title);
		
		wv_news.loadUrl(url);
		
		if (type == 42) {
			// For riddles the comment view gets its own heading and its own more-link text.
			commentView = new CommentView(mContext, "post", rid, userInfo, "猜谜互动", "查看更多谜底");
		} else {
			commentView = new CommentView(mContext, "post", rid, userInfo);
		}
		ll_comment.addView(commentView.getView());
		
		uMengShareUtil = new UMengShareUtil(this);
		// The share text reuses the page title, with the picture and the page URL attached.
		uMengShareUtil.setShareContent(titleStr, titleStr + "...http://www.guide.example/?cat=25", picUrl, url);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_list_back:
			finish();
			break;
		case R.id.ed_comment:
			// Tapping the input while logged out opens LoginActivity.
			if (!isLogin()) {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.bn_faSong:
			faSong();
			break;
		case R.id.ib_detail_fenxiang:
			uMengShareUtil.openShare();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the share library can finish its flow.
		uMengShareUtil.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Once userInfo is loaded it is never cleared here, so later calls return true without reading
	 * the cache. A cache miss returns false and leaves userInfo null.
	 */
	public boolean isLogin() {
		if (userInfo == null) {
			ACache mCache = ACache.get(this, "user");
			Object obj = mCache.getAsObject("userInfo");
			if (obj != null) {
				userInfo = (UserInfo) obj;
			} else {
				return false;
			}
		}
		return true;
	}
	
	private void register() {
		mReceiver = new RegistSuccessReceiver(this);
		IntentFilter filter = new IntentFilter("com.dralaro.success");
		registerReceiver(mReceiver, filter);
	}

	private void unRegister() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
	
	public void callBack() {
		ACache mCache = ACache.get(this, "user");
		// Re-reads the cache every time, so userInfo may become null; the comment view is
		// restarted with whatever was found.
		userInfo = (UserInfo) mCache.getAsObject("userInfo");
		if (commentView != null) {
			commentView.onRestart(userInfo);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegister();
	}
	
	private void faSong() {
		String str_comment = ed_comment.getText().toString().trim();
		// Empty input only shows a toast, and the second check below then skips posting.
		if (Utils.isEmpty(str_comment)) {
			if (type == 42) {
				Utils.showToast(mContext, "谜底不能为空");
			} else {
				Utils.showToast(mContext, "评论内容不能为空");
			}
		}
		if (!Utils.isEmpty(str_comment)) {
			// posting needs a logged-in user's token
			if (!isLogin()) {
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			// The post uses the cached user's token. Code 0 means success, which clears the input
			// and refreshes the comment list; any other code shows a failure toast.
			new CommentPostAPI(userInfo.getToken(), "post", rid, str_comment, new CommentPostAPI.CommentPostIF() {
				@Override
				public void isDone(int code) {
					if (code == 0) {
						if (type == 42) {
							Utils.showToast(mContext, "谜底发表成功");
						} else {
							Utils.showToast(mContext, "评论发表成功");
						}
						ed_comment.setText("");
						if (commentView != null) {
							commentView.onRestart(userInfo);
						}
					} else {
						if (type == 42) {
							Utils.showToast(mContext, "谜底发表失败");
						} else {
							Utils.showToast(mContext, "评论发表失败");
						}
					}
				}
			}).execute();
			
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			// The keyboard is hidden as soon as the request starts, without waiting for its
			// result.
			imm.hideSoftInputFromWindow(ed_comment.getWindowToken(),0);   
		}
	}
	
}
