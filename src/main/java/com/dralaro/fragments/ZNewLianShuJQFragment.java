/*
 * Shows the detail page for one unit. onCreateView reads the unit id from the arguments, binds the
 * views and starts a detail request. Its callback fills the text fields and the image pager, sets
 * the share text, requests four related units and attaches a comment view. onClick handles like,
 * map, call, save and share taps. Liking needs a user, which isLogin loads lazily from the "user"
 * cache and callBack refreshes.
 */
package com.dralaro.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.DetailInfoAPI;
import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.RecommendListTask;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.permission.PermissionTool;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.views.Cai_TextView;
import com.dralaro.smart_baotuquanhuadenghui.MapDActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.ZNewUnitDetailActivity;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.tolls.Cai_CallTellDialog;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.Utils;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.CommentView;
import com.dralaro.view.DetailPicViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

public class ZNewLianShuJQFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Set to the hosting activity in onCreateView. The async callbacks and click handlers use it,
	 * so they depend on that method having run first.
	 */
	private Context mContext;
	/**
	 * Overlay covering the page until a non-null detail result arrives. On a null result it stays
	 * up: only progressBar is hidden, and tisi shows the no-data text.
	 */
	private View progress;
	private TextView tisi;
	private ProgressBar progressBar;

	private ViewPager vp_pic;
	private ImageView iv_def;
	private LinearLayout ll_point;

	private TextView tv_detail_dianzan;
	private ImageView iv_detail_dianzan;
	private LinearLayout ll_detail_dianzan;
	private TextView tv_dizhi;
	private TextView tv_tell;
	private TextView tv_opentime;
	private TextView tv_price;
	private TextView tv_more;
	private TextView tv_pinglun;
	private Cai_TextView tv_content;
	private LinearLayout ll_comment;

	private LinearLayout ll_xiangguan;
	/**
	 * Four recommendation slots, indexed in parallel with tv_names and with the recommendation
	 * result list.
	 */
	private ImageView[] iv_tuijians;
	private TextView[] tv_names;

	private UnitDetailInfo detailInfo;
	private DisplayImageOptions options;

	private DetailPicViewPager detailPicViewPager;

	/**
	 * A null list is the failure case. An empty list hides the overlay but leaves every field
	 * blank, and it starts no recommendation or comment request.
	 */
	private DetailInfoAPI.DetailApiIF detailApiIF = new DetailInfoAPI.DetailApiIF() {

		@Override
		public void data(boolean isOk, List<UnitDetailInfo> result) {
			if (result != null) {
				progress.setVisibility(View.GONE);
				if (result.size() != 0) {
					// detailInfo is set only here, and only from the first element. The click
					// handlers that need it ignore taps while it is null.
					detailInfo = result.get(0);
					setShareContent();
					// saygood must be an integer string, because parseInt throws
					// NumberFormatException on anything else, including null.
					tv_detail_dianzan.setText(Utils.dianZan(Integer
							.parseInt(detailInfo.getSaygood())));
					tv_dizhi.setText(Cai_Null.setText(detailInfo.getAddress()));
					tv_tell.setText(Cai_Null.setText(detailInfo
							.getContact_info()));
					tv_opentime.setText(Cai_Null.setText(detailInfo
							.getOpen_time()));
					tv_price.setText(Cai_Null.setText(detailInfo
							.getPrice_average()));
					tv_content.setText(Cai_Null.setText(detailInfo
							.getIntroduction()));

					detailPicViewPager = new DetailPicViewPager(mContext,
							iv_def, ll_point, vp_pic, detailInfo.getImages());
					detailPicViewPager.setZidong(true);

					// The 4 matches the four slots that recommendListIF fills; the callback
					// ignores any result whose size is not exactly 4.
					new RecommendListTask(detailInfo.getUnit_id(), 4, 1,
							recommendListIF).execute();

					// Receives whatever userInfo holds at this moment, which is null unless
					// isLogin or callBack has already loaded it. callBack later passes the current
					// user through onRestart.
					commentView = new CommentView(mContext, "unit",
							detailInfo.getUnit_id(), userInfo, true);
					ll_comment.addView(commentView.getView());

				}
			} else {
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	public static final String ID = "id";
	public static final String TITLE = "title";
	private String unitId;
	private CommentView commentView;
	private UserInfo userInfo;
	/**
	 * One share service instance: setShareContent configures it when the detail arrives, and the
	 * share button opens it.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Needed when the system re-creates the fragment; onCreateView then relies on the arguments it
	 * restores.
	 */
	public ZNewLianShuJQFragment() {
	}

	/**
	 * The unit id is kept in the arguments too, for the copy that the system restores.
	 */
	public ZNewLianShuJQFragment(String unitId ) {
		this.unitId = unitId;
		Bundle args = new Bundle();
		args.putString(ID, unitId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reading the id from the arguments rather than the field keeps restored instances
		// working. Arguments must have been set, because getArguments() returns null otherwise and
		// this call fails.
		unitId = getArguments().getString(ID);
		View view = inflater.inflate(R.layout.fragment_lianshu_jq, container, false);
		mContext = getActivity();
		findView(view);
		init();
		return view;

	}

	private void findView(View view) {
		vp_pic = (ViewPager) view.findViewById(R.id.vp_pic);
		iv_def = (ImageView) view.findViewById(R.id.iv_def);
		ll_point = (LinearLayout) view.findViewById(R.id.ll_point);

		tv_detail_dianzan = (TextView) view.findViewById(R.id.tv_detail_dianzan);
		iv_detail_dianzan = (ImageView) view.findViewById(R.id.iv_detail_dianzan);
		ll_detail_dianzan = (LinearLayout) view.findViewById(R.id.ll_detail_dianzan);

		tv_dizhi = (TextView) view.findViewById(R.id.tv_dizhi);
		tv_tell = (TextView) view.findViewById(R.id.tv_tell);
		tv_opentime = (TextView) view.findViewById(R.id.tv_opentime);
		tv_price = (TextView) view.findViewById(R.id.tv_price);

		tv_content = (Cai_TextView) view.findViewById(R.id.tv_content);
		tv_content.setTextColor(getResources().getColor(R.color.text_huiq));
		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);

		ll_xiangguan = (LinearLayout) view.findViewById(R.id.ll_xiangguan);
		iv_tuijians = new ImageView[4];
		iv_tuijians[0] = (ImageView) view.findViewById(R.id.iv_tuijian1);
		iv_tuijians[1] = (ImageView) view.findViewById(R.id.iv_tuijian2);
		iv_tuijians[2] = (ImageView) view.findViewById(R.id.iv_tuijian3);
		iv_tuijians[3] = (ImageView) view.findViewById(R.id.iv_tuijian4);

		tv_names = new TextView[4];
		tv_names[0] = (TextView) view.findViewById(R.id.tv_name1);
		tv_names[1] = (TextView) view.findViewById(R.id.tv_name2);
		tv_names[2] = (TextView) view.findViewById(R.id.tv_name3);
		tv_names[3] = (TextView) view.findViewById(R.id.tv_name4);

		progress = view.findViewById(R.id.progress);
		tisi = (TextView) view.findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		// Each of these views, plus the like container below, is routed to this fragment's
		// onClick.
		view.findViewById(R.id.ib_detail_shoucang).setOnClickListener(this);
		view.findViewById(R.id.ib_detail_fenxiang).setOnClickListener(this);

		view.findViewById(R.id.tv_ditu).setOnClickListener(this);
		view.findViewById(R.id.tv_call_tell).setOnClickListener(this);
		view.findViewById(R.id.tv_meiriyijing).setOnClickListener(this);
		view.findViewById(R.id.tv_more).setOnClickListener(this);
		view.findViewById(R.id.tv_pinglun).setOnClickListener(this);
		ll_detail_dianzan.setOnClickListener(this);
	}

	/**
	 * One detail request is made per view creation, so recreating the view fetches the detail
	 * again.
	 */
	private void init() {
		new DetailInfoAPI(unitId, detailApiIF).execute();
	}

	// 按钮点击事件: a tap that needs the detail is ignored until one has loaded
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_detail_dianzan:
			// Without a cached user the tap opens the login screen; with one, the tap does nothing
			// until the detail has loaded.
			if (!isLogin()) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else if (detailInfo != null)
				new DianZanAPI(detailInfo.getUnit_id(), null, "1", userInfo
						.getToken(), new DianZanAPI.DianzaiIF() {

					@Override
					public void isDone(boolean done, String info,
							String saygoodNum) {
						if (done) {
							iv_detail_dianzan
									.setImageResource(R.drawable.a_icon01bb);
							tv_detail_dianzan.setText(saygoodNum);
							// After a successful like the container stops taking taps, so a view
							// allows only one like request to succeed.
							ll_detail_dianzan.setClickable(false);
						} else {
							Toast.makeText(mContext, info, Toast.LENGTH_SHORT)
									.show();
						}

					}
				}).execute();
			break;

		case R.id.tv_ditu:
			if (detailInfo == null) {
				break;
			}
			// Both coordinates must be non-null and non-empty; otherwise a long toast is shown in
			// place of the map.
			if (detailInfo.getLatitude() != null
					&& detailInfo.getLongitude() != null
					&& !detailInfo.getLatitude().equals("")
					&& !detailInfo.getLongitude().equals("")) {
				Intent intent = new Intent(mContext, MapDActivity.class);
				// The whole detail object travels as an extra, which works because it is
				// Serializable (queDing writes it with ObjectOutputStream).
				intent.putExtra("info", detailInfo);
				startActivity(intent);
			} else {
				Toast.makeText(mContext, "没有坐标信息", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_call_tell:
			new Cai_CallTellDialog(mContext, new Cai_CallTellDialog.CallTellIF() {

				@Override
				public void isDone(boolean isDone) {
					if (isDone) {
						// The number is read back from the displayed text rather than from
						// detailInfo, so this also works before the detail loads. Empty text
						// places no call.
						String tell = tv_tell.getText().toString();
						if (!tell.equals("")) {
							Intent tellIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + tell));
							// ACTION_CALL dials directly, so the permission is checked first;
							// without it, a toast is shown and no call is placed.
							if (PermissionTool.checkSelfPermission(mContext,
									Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								Utils.showToast(mContext, "请先设置拨打电话权限");
							} else
								ZNewLianShuJQFragment.this.startActivity(tellIntent);
						}
					}
				}
			}).showDialog();
			break;
		case R.id.ib_detail_shoucang:
			if (detailInfo == null) {
				break;
			}
			// The save runs synchronously on the UI thread, so the dialog is shown and cancelled
			// within this same click.
			LoadingProgressDialog lpd = new LoadingProgressDialog();
			lpd.create(mContext, 0);
			lpd.setMessage("数据保存中，请稍候。");
			lpd.show();
			// 将详情实体序列化保存到收藏目录
			if (queDing())
				Toast.makeText(mContext, "收藏成功", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(mContext, "收藏失败", Toast.LENGTH_LONG).show();
			lpd.cancel();
			break;
		case R.id.ib_detail_fenxiang:
			mController.getConfig().setPlatforms(SHARE_MEDIA.SINA);
			mController.openShare(getActivity(), false);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes detailInfo to the file named by base + unit name and returns whether the write
	 * completed. The file is first opened with FileOutputStream, which truncates it, so saving the
	 * same unit again replaces the earlier copy.
	 */
	private boolean queDing() {
		String base = Values.SDCARD_FILE(".shoucang/dd");
		File file = new File(base + detailInfo.getUnit_name());
		ObjectOutputStream oout;
		try {
			// base + "_" names a sibling of the dd-prefixed file, so dir is the folder that should
			// hold the saved file. The save goes ahead only if the unit name keeps the canonical
			// file in that same folder. For example, the name "x" gives "ddx" inside the folder
			// and passes, while "/sub" gives "dd/sub", whose parent is "dd", so the method returns
			// false.
			File dir = new File(base + "_").getCanonicalFile().getParentFile();
			File parent = file.getCanonicalFile().getParentFile();
			if (dir == null || !dir.equals(parent))
				return false;
			oout = new ObjectOutputStream(new FileOutputStream(file));
			oout.writeObject(detailInfo);
			oout.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Keeps at most the first 20 characters of the introduction. A 35-character introduction
	 * becomes its first 20 characters followed by "..." and the link; a 12-character one is kept
	 * whole.
	 */
	private void setShareContent() {
		String introduction = Cai_Null.setText(detailInfo.getIntroduction());
		if (introduction.length() > 20)
			introduction = introduction.substring(0, 20);
		mController.setShareContent(detailInfo.getUnit_name() + ":"
				+ introduction + "..."
				+ "http://www.share-guide.example/?cat=25");
		// 设置分享图片
		 UMImage mUMImgBitmap = new UMImage(mContext,
				 ACache.get(mContext).getAsString(Values.QRCODEURL));
		 mController.setShareMedia(mUMImgBitmap);
	}

	/**
	 * Fills the related-units section only when exactly four results arrive; with any other count
	 * the section is left untouched.
	 */
	RecommendListTask.RecommendListIF recommendListIF = new RecommendListTask.RecommendListIF() {

		@Override
		public void onPostExecute(final List<UnitDetailInfo> result,int count) {
			if (result.size() == 4) {
					
				ll_xiangguan.setVisibility(View.VISIBLE);
				for (int i = 0; i < result.size(); i++) {
					tv_names[i].setText(result.get(i).getUnit_name());
					if (result.get(i).getThumb_url() != null) {
						ImageLoader.getInstance().displayImage(
								PicDictToll.getUrl(
										result.get(i).getThumb_url(), 456),
								iv_tuijians[i], options);
					} else {
						iv_tuijians[i].setImageResource(R.drawable.image_def);
					}
					// A final copy of the loop index is needed so each listener captures its own
					// slot; the listener also captures result, so it opens the matching unit
					// later.
					final int index = i;
					iv_tuijians[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext,
									ZNewUnitDetailActivity.class);
							// The id and name go under this class's ID and TITLE keys, the same
							// key names its arguments use.
							intent.putExtra(ID, result.get(index).getUnit_id());
							intent.putExtra(TITLE, result.get(index)
									.getUnit_name());
							startActivity(intent);
						}
					});
				}
			}
		}
	};

	/**
	 * Lazily loads the cached user on the first call and then keeps returning true while userInfo
	 * is set. It returns false only when nothing is cached, and in that case it leaves userInfo
	 * null.
	 */
	public boolean isLogin() {
		if (userInfo == null) {
			Object object = ACache.get(mContext, "user")
					.getAsObject("userInfo");
			if (object != null) {
				userInfo = (UserInfo) object;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * With true, the user is reloaded from the "user" cache and passed to the comment view, if one
	 * exists. With false, userInfo is cleared, so the next isLogin reads the cache again.
	 */
	public void callBack(boolean tag) {
		if (tag) {
			userInfo = (UserInfo) ACache.get(mContext, "user").getAsObject(
					"userInfo");
			if (commentView != null)
				commentView.onRestart(userInfo);
		} else
			userInfo = null;
	}
}
