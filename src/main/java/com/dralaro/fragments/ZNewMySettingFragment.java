/*
 * Shows the personal page: the app version, the user's email, nickname and avatar, and a badge
 * counting comments newer than the last visit to the comment list. check decides from the
 * "userInfo" entry in the "user" ACache whether the header, ll_four and ll_six lead to the login
 * screen or to the profile and comment screens. The rows ll_one, ll_two, ll_three and ll_five open
 * their screens whether or not a user is logged in. Opening the comment list stores the current
 * time under "CommentNum" in the "rdata" cache, and the next count request starts from that time.
 * callBack either re-runs check or resets the page to its logged-out state.
 */
package com.dralaro.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.apis.CommentMyNumAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.services.ExitLoginReceiver;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.CommentMyActivity;
import com.dralaro.smart_baotuquanhuadenghui.LiXianActivity;
import com.dralaro.smart_baotuquanhuadenghui.QRCodeActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.SettingActivity;
import com.dralaro.smart_baotuquanhuadenghui.ShouCangActivity;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.smart_baotuquanhuadenghui.user.MeActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ZNewMySettingFragment extends Fragment implements View.OnClickListener {

	private RegistSuccessReceiver mReceiver;
	private ExitLoginReceiver exitLoginReceiver;

	private ImageView iv_touxiang;
	private TextView tv_one, tv_two;
	private LinearLayout ll_four, ll_six;
	private TextView tv_commentNum, tv_ver;
	private Context context;
	/**
	 * Points at the "user" cache; init sets it before check reads from it.
	 */
	private ACache aCache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.daolan_activity_mysetting, container, false);
		context = getActivity();

		// findView must run before init, because getVer and check write to the views it looks up.
		findView(view);

		init();

		return view;
	}

	public void findView(View view) {
		// 返回键
		View v = view.findViewById(R.id.ib_back);
		v.setVisibility(View.GONE);
		iv_touxiang = (ImageView) view.findViewById(R.id.iv_touxiang);
		tv_one = (TextView) view.findViewById(R.id.tv_one);
		tv_two = (TextView) view.findViewById(R.id.tv_two);

		view.findViewById(R.id.ll_one).setOnClickListener(this);
		view.findViewById(R.id.ll_two).setOnClickListener(this);
		view.findViewById(R.id.ll_three).setOnClickListener(this);

		view.findViewById(R.id.ll_five).setOnClickListener(this);

		tv_commentNum = (TextView) view.findViewById(R.id.tv_commentNum);

		ll_four = (LinearLayout) view.findViewById(R.id.ll_four);
		ll_six = (LinearLayout) view.findViewById(R.id.ll_six);

		tv_ver = (TextView) view.findViewById(R.id.tv_ver);
	}

	public void init() {
		getVer();
		aCache = ACache.get(context, "user");
		check();
	}

	@Override
	public void onClick(View v) {
		// ll_four and ll_six are not handled here. check and callBack give them their own
		// listeners, depending on login.
		int id = v.getId();
		// 离线阅读
		if (id == R.id.ll_one) {
			startActivity(new Intent(context, LiXianActivity.class));
		}
		// 个人收藏
		else if (id == R.id.ll_two) {
			startActivity(new Intent(context, ShouCangActivity.class));
		}
		// 二维码分享
		else if (id == R.id.ll_three) {
			startActivity(new Intent(context, QRCodeActivity.class));
		}
		// 更多设置
		else if (id == R.id.ll_five) {
			startActivity(new Intent(context, SettingActivity.class));
		}

	}

	/**
	 * 获取版本号
	 */
	private void getVer() {
		try {
			// The version name is read from the package manager. If the lookup fails, the stack
			// trace is printed and tv_ver keeps its layout text.
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String versionName = info.versionName;
			tv_ver.setText("当前版本为v" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	View.OnClickListener loginCL = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}
	};

	View.OnClickListener updataCL = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, MeActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Without a cached user, all four targets lead to login. With one, ll_four leads to the
	 * comment list and the other three lead to the profile screen.
	 */
	private void check() {
		Object object = aCache.getAsObject("userInfo");
		if (object == null) {
			iv_touxiang.setOnClickListener(loginCL);
			tv_one.setOnClickListener(loginCL);
			ll_six.setOnClickListener(loginCL);
			ll_four.setOnClickListener(loginCL);
		} else {
			tv_one.setOnClickListener(updataCL);
			iv_touxiang.setOnClickListener(updataCL);
			ll_four.setOnClickListener(commentCL);
			ll_six.setOnClickListener(updataCL);

			UserInfo userInfo = (UserInfo) object;
			tv_one.setText(userInfo.getEmail());
			tv_two.setText(userInfo.getNickname());//昵称
			String picPath = userInfo.getAvatar();
			// A null or empty avatar path skips loading, so the view keeps whatever image it
			// already shows. Otherwise the default avatar covers the loading, empty and failed
			// cases, and the image is cached in memory and on disk and drawn with rounded corners
			// of radius 100.
			if (picPath != null && !picPath.equals("")) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
																		.showImageOnLoading(R.drawable.wode_morentouxiang)
																		.showImageForEmptyUri(R.drawable.wode_morentouxiang)
																		.showImageOnFail(R.drawable.wode_morentouxiang)
																		.cacheInMemory(true)
																		.cacheOnDisk(true)
																		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
																		.displayer(new RoundedBitmapDisplayer(100))
																		.bitmapConfig(Bitmap.Config.RGB_565)
																		.build();
				ImageLoader.getInstance().displayImage(picPath, iv_touxiang, options);
			}
			// 加载评论数量
			CommentMyNumAPI api = new CommentMyNumAPI(userInfo.getToken(), getDate(), new CommentMyNumAPI.CommentMyNumIF() {

				@Override
				public void Num(int num, String errorMessage) {
					// Example: 150 shows "99+" and 7 shows "7". 0 hides the badge. A negative
					// count is treated as an error: the message is shown as a toast and the badge
					// is left as it was.
					if (num > 0) {
						if (num > 99) {
							tv_commentNum.setText("99+");
						} else {
							tv_commentNum.setText(num + "");
						}
						tv_commentNum.setVisibility(View.VISIBLE);
					} else if (num == 0) {
						tv_commentNum.setVisibility(View.GONE);
					} else {
						Utils.showToast(context, errorMessage);
					}
				}
			});
			api.execute();
		}
	}

	private String getDate() {
		// Written by commentCL. Until the first visit, the fixed default date is used, so every
		// comment since then counts.
		String rdata = ACache.get(context, "rdata").getAsString("CommentNum");
		if (rdata == null) {
			rdata = "2015-01-01 00:00:00";
		}
		return rdata;
	}

	View.OnClickListener commentCL = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The time is stored before the list opens, so the next count only includes comments
			// that arrive after this visit. The badge is hidden at once instead of waiting for a
			// new count.
			ACache aCache = ACache.get(context, "rdata");
			aCache.put("CommentNum", new CCM_DateTime().Datetime2());
			tv_commentNum.setVisibility(View.GONE);

			Intent intent = new Intent(context, CommentMyActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * true re-runs check, which re-reads the cache and requests a new count. false switches to the
	 * logged-out page without touching the cache.
	 */
	public void callBack(boolean tag) {
		if (tag) {
			check();
		} else {
			tv_one.setText("点击登录");
			tv_two.setText("");
			tv_one.setOnClickListener(loginCL);
			iv_touxiang.setOnClickListener(loginCL);
			ll_four.setOnClickListener(loginCL);
			ll_six.setOnClickListener(loginCL);
			// The badge counted replies to the user who left.
			tv_commentNum.setVisibility(View.GONE);

			iv_touxiang.setImageResource(R.drawable.wode_morentouxiang);
		}

	}
}
