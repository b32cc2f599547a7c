/*
 * Shows a single content page that is fetched asynchronously. onCreateView binds the views and
 * configures the WebView, then starts FaceInfoAPI. Its callback, apiIF, either fills the views
 * (count text, a one-image pager, the detail web page and a CommentView) or shows a no-data
 * message. The click handlers read the loaded cityFaceInfo and do nothing while it is still null.
 * userInfo is read lazily from the ACache "user" store by isLogin and is replaced or cleared
 * through callBack.
 */
package com.dralaro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.FaceInfoAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.smart_baotuquanhuadenghui.CommentMoreActivity;
import com.dralaro.smart_baotuquanhuadenghui.PicShiJingActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.CityFaceInfo;
import com.dralaro.values.ImageInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.CommentView;
import com.dralaro.view.DetailPicViewPager;

import java.util.ArrayList;
import java.util.List;

public class ZNewLianShuCityFragment extends Fragment implements View.OnClickListener{
	private Context mContext;

	// 标题
	private ImageView iv_title_bg;
	private TextView tv_title;

	// 详情
	private ViewPager vp_pic;
	private ImageView iv_def;
	private LinearLayout ll_point;
	private LinearLayout ll_dianzan;
	private ImageView iv_dianzan;
	private TextView tv_dianzan;
	private LinearLayout ll_c;
	/**
	 * Reset to false for each new view, and set to true once the WebView's load progress first
	 * passes 90, so ll_c is revealed at most once per view.
	 */
	private boolean isShow = false;
	private WebView wv_jieshao;
	private LinearLayout ll_comment;
	private CommentView commentView;

	private View progress;
	private ProgressBar progressBar;
	private TextView tisi;
	
	/**
	 * Stays null until the API callback delivers a non-null result; every click path and dianZan
	 * check it before using it.
	 */
	private CityFaceInfo cityFaceInfo;
	/**
	 * Null means no user has been read from the cache yet, or callBack(false) has cleared it.
	 */
	private UserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lianshu, container, false);
		mContext = getActivity();
		findView(view);
		init();

		return view;
	}

	private void findView(View view) {
		iv_title_bg = (ImageView) view.findViewById(R.id.iv_title_bg);
		// This id comes from the cai_lib_tolls library's R class, not the app's own R.
		tv_title = (TextView) view.findViewById(com.dralaro.cai_lib_tolls.R.id.tv_title);
		vp_pic = (ViewPager) view.findViewById(R.id.vp_pic);
		iv_def = (ImageView) view.findViewById(R.id.iv_def);
		ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
		ll_dianzan = (LinearLayout) view.findViewById(R.id.ll_dianzan);
		ll_dianzan.setOnClickListener(this);
		iv_dianzan = (ImageView) view.findViewById(R.id.iv_dianzan);
		tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
		view.findViewById(R.id.tv_meiriyijing).setOnClickListener(this);
		ll_c = (LinearLayout) view.findViewById(R.id.ll_c);
		// A new view (e.g. back from the back stack) starts with ll_c hidden, to be revealed again.
		isShow = false;
		wv_jieshao = (WebView) view.findViewById(R.id.wv_jieshao);
		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		view.findViewById(R.id.tv_more).setOnClickListener(this);
		view.findViewById(R.id.tv_pinglun).setOnClickListener(this);

		progress = view.findViewById(R.id.progress);
		tisi = (TextView) view.findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		WebSettings webSettings = wv_jieshao.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Every navigation is loaded in this same WebView, and returning true stops the system
		// from passing the URL to another app.
		wv_jieshao.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		wv_jieshao.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Strictly greater than 90: a progress of 91 reveals ll_c, but 90 does not.
				if (!isShow && newProgress > 90) {
					isShow = true;
					ll_c.setVisibility(View.VISIBLE);
				}
			}

		});
	}

	private void init() {
		tv_title.setText("城市脸书");

		// The request runs asynchronously; its result arrives later in apiIF.Data.
		new FaceInfoAPI(Values.DS, apiIF).execute();
	}

	private FaceInfoAPI.FaceInfoApiIF apiIF = new FaceInfoAPI.FaceInfoApiIF() {

		@Override
		public void Data(CityFaceInfo cityFaceInfo) {
			if (cityFaceInfo != null) {
				progress.setVisibility(View.GONE);
				ZNewLianShuCityFragment.this.cityFaceInfo = cityFaceInfo;
				initView(cityFaceInfo);
			} else {
				// On a null result the progress container stays visible, but its spinner is hidden
				// and its text switches to the no-data message.
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
			}

		}
	};

	@SuppressWarnings("deprecation")
	private void initView(CityFaceInfo cityFaceInfo) {

		// saygood arrives as a String, and Integer.parseInt throws NumberFormatException if it is
		// not numeric.
		tv_dianzan.setText(Utils.dianZan(Integer.parseInt(cityFaceInfo.getAppInfo().getSaygood())));
		initPics(cityFaceInfo.getDetail().getTitleImageUrl());
		wv_jieshao.loadUrl(cityFaceInfo.getDetail().getDetailUrl());

		// Called only for its side effect of loading userInfo from the cache before the
		// CommentView is built, so the CommentView may still receive null.
		isLogin();
		commentView = new CommentView(mContext, "app", cityFaceInfo.getAppInfo().getId(), userInfo, true);
		ll_comment.addView(commentView.getView());
	}

	private void initPics(String imageUrl) {
		List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
		// The pager gets at most one image; if the URL is null, no DetailPicViewPager is created
		// and iv_def is left as it is.
		if (imageUrl != null) {
			ImageInfo info = new ImageInfo();
			info.setThumb_url(imageUrl);
			imageInfos.add(info);
			// The instance is not kept, so it is constructed purely for its effect on the views
			// passed in.
			new DetailPicViewPager(mContext, iv_def, ll_point, vp_pic, imageInfos);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_meiriyijing:
			if (cityFaceInfo != null) {
				Intent intent = new Intent(mContext, PicShiJingActivity.class);
				intent.putExtra("id", cityFaceInfo.getAppInfo().getId());
				intent.putExtra("type", "4");
				intent.putExtra("animType", 2);
				startActivity(intent);
			}
			break;
		// tv_more and tv_pinglun open CommentMoreActivity with the same "app" type and rid extras.
		case R.id.tv_more: {
			if (cityFaceInfo == null) {
				break;
			}
			Intent intent = new Intent(mContext, CommentMoreActivity.class);
			intent.putExtra("type", "app");
			intent.putExtra("rid", cityFaceInfo.getAppInfo().getId());
			mContext.startActivity(intent);
			break;
		}
		case R.id.ll_dianzan:
			// isLogin also fills userInfo from the cache, so dianZan receives a non-null user
			// whenever this branch is skipped.
			if (!isLogin()) {
				 startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				dianZan(userInfo);
			}
			break;
		case R.id.tv_pinglun: {
			if (cityFaceInfo == null) {
				break;
			}
			Intent intent = new Intent(mContext, CommentMoreActivity.class);
			intent.putExtra("type", "app");
			intent.putExtra("rid", cityFaceInfo.getAppInfo().getId());
			mContext.startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Public, so it can also be called from outside, but it returns without a request until
	 * cityFaceInfo has loaded.
	 */
	public void dianZan(UserInfo userInfo) {
		// nothing to like before the data has loaded
		if (cityFaceInfo == null) {
			return;
		}
		// The request passes the item id, null, the type "4" and the user's token, which requires
		// a non-null userInfo.
		new DianZanAPI(cityFaceInfo.getAppInfo().getId(), null, "4", userInfo.getToken(), new DianZanAPI.DianzaiIF() {

			@Override
			public void isDone(boolean isDone, String info, String saygoodNum) {
				if (isDone) {
					iv_dianzan.setImageResource(R.drawable.a_icon01bb);
					tv_dianzan.setText(Utils.dianZan(Integer.parseInt(saygoodNum)));
					// After a success the button is made non-clickable, so repeat taps send no
					// further requests for this view.
					ll_dianzan.setClickable(false);
				} else {
					Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}

	/**
	 * Returns true at once if a user is held in memory, without checking the cache again.
	 * Otherwise it reads the cache, and the cached user then stays set until callBack(false)
	 * clears it.
	 */
	public boolean isLogin() {
		if (userInfo == null) {
			Object obj = ACache.get(mContext, "user").getAsObject("userInfo");
			if (obj != null) {
				userInfo = (UserInfo) obj;
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lets outside code update the login state. true reloads the user from the cache and refreshes
	 * the CommentView if one exists; false clears the user, so the next isLogin reads the cache
	 * again.
	 */
	public void callBack(boolean isLogin) {
		if (isLogin) {
			userInfo = (UserInfo) ACache.get(mContext, "user").getAsObject("userInfo");
			if (commentView != null) {
				commentView.onRestart(userInfo);
			}
		} else {
			userInfo = null;
		}
	}
}
