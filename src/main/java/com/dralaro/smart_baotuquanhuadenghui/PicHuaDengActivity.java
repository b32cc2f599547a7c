/*
 * Shows a paged two-column gallery of pictures fetched by PicDownload2API, with a rule image as
 * the first row and a vote button on every picture. init reads the type and title from the
 * launching intent and picks the rule image URL from online config. It then builds the adapter,
 * attaches the pull-to-refresh and load-more listeners, and asks for page 1. loadCallback either
 * replaces or appends to mInfos, advances page, redraws the list and stops the pull indicators. A
 * refresh, a return from the photo dialog and callBack all reset page to 1 and set mRefreshFlag,
 * so the next result replaces the list instead of extending it.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.PicDownload2API;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.dialog.PhotoDialogActivity;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.Utils;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图库界面
 */
public class PicHuaDengActivity extends StyleSlidingBackAnimActivity {
	/**
	 * Set to this in init before the adapter is built, because the adapter's initializer inflates
	 * views with it.
	 */
	private Context mContext;
	/**
	 * grid线主界面
	 */
	private XListView xListView;
	private TextView tv_title;
	/**
	 * Comes from the "typeId" intent extra, or -1 if that extra is absent; the value 10001 hides
	 * the camera button and selects the other rule-image config key.
	 */
	private int typeId;
	/**
	 * Flat list of every loaded picture; the adapter shows two of them per row, at indexes 2(n-1)
	 * and 2(n-1)+1 for row n.
	 */
	private List<AssetsPicInfo> mInfos;

	private ImageAdapter adapter;
	/**
	 * grid线选择图片按钮
	 */
	private ImageButton ib_zhaoxiang;
	/**
	 * 注册用户类
	 */

	private RegistSuccessReceiver mReceiver;
	/**
	 * Stays null until isLogin finds a cached user object; once set, nothing in this class clears
	 * it.
	 */
	private UserInfo userInfo;
	// 用户信息并所判断用户信息的标识
	private String token2;

	/**
	 * Read by ImageAdapter's instance initializer, so it must be assigned before new
	 * ImageAdapter() runs, which init does.
	 */
	private String pic_guize;
	/**
	 * Hidden as soon as a non-empty page arrives and never shown again here.
	 */
	private View mProgress;

	// 头像
	private DisplayImageOptions options2;
	// 图片属性获取
	private DisplayImageOptions options;
	/**
	 * 提示语加载
	 */
	private ProgressBar progressBar;
	private TextView tisi;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_pic_huadeng;
	}

	/**
	 * init uses tv_title, ib_zhaoxiang and xListView, which are assigned here, so this must run
	 * before init.
	 */
	@Override
	public void findView() {

		findViewById(R.id.ib_back).setOnClickListener(this);
		ib_zhaoxiang = (ImageButton) findViewById(R.id.ib_zhaoxiang);
		ib_zhaoxiang.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);

		xListView = (XListView) findViewById(R.id.xl_pic);
		mProgress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
	}

	/**
	 * When true, the next non-empty result replaces mInfos; when false it is appended.
	 */
	private boolean mRefreshFlag;
	/**
	 * 1-based page for the next request; only the callback advances it, and only while more items
	 * remain.
	 */
	private int page = 1;
	/**
	 * Page size sent with every request.
	 */
	private int count = 20;

	/**
	 * Example with total = 45 and count = 20: the first page leaves 20 items and page 2, the
	 * second leaves 40 and page 3, and the third brings 5, so 45 == total turns load-more off and
	 * page stays 3. Only exact equality turns load-more off.
	 */
	private PicDownload2API.PicDownLoadIF loadCallback = new PicDownload2API.PicDownLoadIF() {

		@Override
		public void getInfo(int total, List<AssetsPicInfo> infos) {

			if (infos != null) {
				if (infos.size() != 0) {
					mProgress.setVisibility(View.GONE);

					// The flag is cleared here, so every later page in the same session is
					// appended to the list that was just stored.
					if (mRefreshFlag) {
						mRefreshFlag = false;
						mInfos = infos;
					} else {
						mInfos.addAll(infos);
					}
					if (total == mInfos.size()) {
						xListView.setPullLoadEnable(false);

					} else {
						page++;
					}
					// 刷新数据
					adapter.notifyDataSetChanged();
				} else {
					// An empty page leaves mInfos and page unchanged and only shows the no-data
					// text and toast.
					progressBar.setVisibility(View.GONE);
					tisi.setText(R.string.str_noData);
					Toast.makeText(mContext, R.string.str_noData,
							Toast.LENGTH_SHORT).show();

				}
			} else {
				// A null result is handled the same way as an empty page.
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData,
						Toast.LENGTH_SHORT).show();

			}
			// Runs on every path so the refresh and load-more indicators always stop.
			onLoad();

		}
	};

	@Override
	public void init() {
		mContext = this;
		register();
		typeId = getIntent().getIntExtra("typeId", -1);
		tv_title.setText(getIntent().getStringExtra("title"));
		// Type 10001 hides the photo-sharing button and loads the other rule image.
		if (typeId == 10001) {
			ib_zhaoxiang.setVisibility(View.GONE);
			pic_guize = OnlineConfigAgent.getInstance().getConfigParams(
					mContext, "GuiZeHuaDengImageUrl");
		} else
			pic_guize = OnlineConfigAgent.getInstance().getConfigParams(
					mContext, "GuiZePhotoImageUrl");
		/**
		 * 图片加载的属性
		 */
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_319)
				.showImageForEmptyUri(R.drawable.def_pic_319)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Same caching as options, but every state shows the avatar placeholder and the image is
		// drawn with rounded corners.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.touxiang)
				.showImageForEmptyUri(R.drawable.touxiang)
				.showImageOnFail(R.drawable.touxiang)
				.displayer(new RoundedBitmapDisplayer(100)).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mInfos = new ArrayList<AssetsPicInfo>();
		// Must come after pic_guize is set, because the adapter's initializer loads that URL into
		// the header view.
		adapter = new ImageAdapter();
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Load-more is turned back on because reaching the total turned it off.
				xListView.setPullLoadEnable(true);
				mRefreshFlag = true;
				page = 1;
				new PicDownload2API(typeId, count, page, token2, loadCallback)
						.request();
			}

			@Override
			public void onLoadMore() {
				// Requests the page the callback already advanced to, so the same page is not
				// fetched twice.
				mRefreshFlag = false;
				new PicDownload2API(typeId, count, page, token2, loadCallback)
						.request();
			}
		});
		// When no user is cached, token2 stays null and the first request is still made with it.
		if (isLogin()) {
			token2 = userInfo.getToken2();
		}
		new PicDownload2API(typeId, count, page, token2, loadCallback)
				.request();
	}

	/**
	 * Called from loadCallback after every response, whether or not it had data.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(new CCM_DateTime().Datetime());
	}

	/**
	 * 数据适配器
	 * 
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private View view;
		private ImageView iv_guize;
		{
			// Inflated once per adapter and returned for row 0 every time; it has no tag, so
			// getView never reuses it as a picture row.
			inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.daolan_item_huadeng_pic, null);
			iv_guize = (ImageView) view.findViewById(R.id.iv_guize);
			ImageLoader.getInstance().displayImage(pic_guize, iv_guize,
					new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.def_pic_405)
							.showImageForEmptyUri(R.drawable.def_pic_405)
							.showImageOnFail(R.drawable.def_pic_405)
							.cacheInMemory(true).cacheOnDisk(true)
							.considerExifParams(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build());
		}

		@Override
		public int getCount() {
			// One row per two pictures, plus one for the rule header, and one more for an odd
			// count. For 5 pictures: 5/2+2 = 4 rows (header, 2, 2, 1); for 4: 4/2+1 = 3; for 0:
			// only the header.
			return mInfos.size() % 2 == 0 ? mInfos.size() / 2 + 1 : mInfos
					.size() / 2 + 2;// +1是加入了规则提示项

		}

		@Override
		public Object getItem(int position) {
			// Always null; click handlers read mInfos directly instead of going through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A recycled header view has no tag, so this branch also builds a fresh picture row
			// when the header comes back as convertView.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.daolan_item_grid_huadeng, parent, false);
				holder = new ViewHolder();
				assert convertView != null;
				holder.rl_left = (RelativeLayout) convertView
						.findViewById(R.id.rl_left);
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.iv_touxiang = (ImageView) convertView
						.findViewById(R.id.iv_touxiang);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_piao = (TextView) convertView
						.findViewById(R.id.tv_piao);
				holder.bn_toupiao = (Button) convertView
						.findViewById(R.id.bn_toupiao);
				holder.tv_dianzan = (TextView) convertView
						.findViewById(R.id.tv_dianzan);
				// 右边的视图
				holder.rl_right = (RelativeLayout) convertView
						.findViewById(R.id.rl_right);
				holder.iv_pic_right = (ImageView) convertView
						.findViewById(R.id.iv_pic_right);
				holder.iv_touxiang_right = (ImageView) convertView
						.findViewById(R.id.iv_touxiang_right);
				holder.tv_title_right = (TextView) convertView
						.findViewById(R.id.tv_title_right);
				holder.tv_piao_right = (TextView) convertView
						.findViewById(R.id.tv_piao_right);
				holder.bn_toupiao_right = (Button) convertView
						.findViewById(R.id.bn_toupiao_right);
				holder.tv_dianzan_right = (TextView) convertView
						.findViewById(R.id.tv_dianzan_right);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The holder is prepared before this check, but row 0 always returns the shared header
			// view instead.
			if (position == 0) {
				return view;
			}
			// Row 3, for example, shows mInfos indexes 4 on the left and 5 on the right.
			int p = (position - 1) * 2;
			// 左边的图片划灯加载
			final AssetsPicInfo assetsPicInfoL = mInfos.get(p);
			holder.tv_title.setText(Cai_Null.setText(assetsPicInfoL
					.getTitle()));
			holder.tv_piao.setText(Utils.dianZan(assetsPicInfoL
					.getSaygood()));
			holder.tv_dianzan.setText(Utils.dianZan(assetsPicInfoL
					.getSaygood()));
			ImageLoader.getInstance().displayImage(
					PicDictToll.getUrl(assetsPicInfoL.getUrl(), 210),
					holder.iv_pic, options);
			ImageLoader.getInstance().displayImage(
					assetsPicInfoL.getUser().getAvatar(),
					holder.iv_touxiang, options2);
			holder.bn_toupiao.setOnClickListener(new View.OnClickListener() {
				// Captures this row's holder so the vote callback updates the counters shown in
				// the row it was clicked from.
				final ViewHolder holder1 = holder;

				@Override
				public void onClick(View v) {
					// If no user is cached, the login screen opens and no vote is sent.
					if (!isLogin()) {
						// 未登录查看是否已经登录,如果没有登录就打开登录界面登录
						startActivity(new Intent(mContext,
								LoginActivity.class));
						return;
					}
					// 已经登录了则进入此处,查看是否点过该赞
					if (assetsPicInfoL.getLiked() != 1) {

						// Sends the vote with userInfo's token, not the token2 used for list
						// requests. On success the count rises by one locally, no reload is made,
						// and liked is set to 1 so repeat taps only show a toast.
						new DianZanAPI(assetsPicInfoL.getId(), null, "3",
								userInfo.getToken(), new DianZanAPI.DianzaiIF() {
									@Override
									public void isDone(boolean done,
											String error,
											String saygoodNum) {
										if (done) {
											assetsPicInfoL
													.setSaygood(assetsPicInfoL
															.getSaygood() + 1);
											assetsPicInfoL.setLiked(1);
											holder1.tv_piao
													.setText(Utils
															.dianZan(assetsPicInfoL
																	.getSaygood()));
											holder1.tv_dianzan
													.setText(Utils
															.dianZan(assetsPicInfoL
																	.getSaygood()));
											Utils.showToast(mContext,
													"赞~！眼光不错哦！");
										} else {
											Toast.makeText(mContext,
													"等等~！再点一次！",
													Toast.LENGTH_SHORT)
													.show();
										}
									}
								}).execute();
					} else {
						Utils.showToast(mContext, "赞过了，看看其他的吧！");
					}

				}
			});
			holder.rl_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							PicDetailActivity.class);
					intent.putExtra("index", (position - 1) * 2);
					// Passes the whole list and the index of the tapped picture, so the detail
					// screen receives every loaded picture.
					intent.putExtra("infos", (Serializable) mInfos);
					startActivity(intent);
				}
			});
			// The right cell exists only when the picture count reaches this index; with an odd
			// count the last row has only a left picture.
			p = (position - 1) * 2 + 1;// 第二个图片加载,如果不存在则设置为不可见
			if (p < mInfos.size()) {
				holder.rl_right.setVisibility(View.VISIBLE);
				final AssetsPicInfo assetsPicInfoR = mInfos.get(p);
				holder.tv_title_right.setText(Cai_Null
						.setText(assetsPicInfoR.getTitle()));
				holder.tv_piao_right.setText(Utils
						.dianZan(assetsPicInfoR.getSaygood()));
				holder.tv_dianzan_right.setText(Utils
						.dianZan(assetsPicInfoR.getSaygood()));
				ImageLoader.getInstance().displayImage(
						PicDictToll.getUrl(assetsPicInfoR.getUrl(), 210),
						holder.iv_pic_right, options);
				ImageLoader.getInstance().displayImage(
						assetsPicInfoR.getUser().getAvatar(),
						holder.iv_touxiang_right, options2);
				// Mirrors the left vote handler for the right picture.
				holder.bn_toupiao_right
						.setOnClickListener(new View.OnClickListener() {
							final ViewHolder holder1 = holder;

							@Override
							public void onClick(View v) {
								if (!isLogin()) {
									// 未登录查看是否已经登录,如果没有登录就打开登录界面登录
									startActivity(new Intent(mContext,
											LoginActivity.class));
									return;
								}
								// 已经登录了则进入此处,查看是否点过该赞
								if (assetsPicInfoR.getLiked() != 1) {

									new DianZanAPI(assetsPicInfoR.getId(),
											null, "3", userInfo.getToken(),
											new DianZanAPI.DianzaiIF() {
												@Override
												public void isDone(
														boolean done,
														String error,
														String saygoodNum) {
													if (done) {
														assetsPicInfoR
																.setSaygood(assetsPicInfoR
																		.getSaygood() + 1);
														assetsPicInfoR
																.setLiked(1);
														holder1.tv_piao_right
																.setText(Utils
																		.dianZan(assetsPicInfoR
																				.getSaygood()));
														holder1.tv_dianzan_right
																.setText(Utils
																		.dianZan(assetsPicInfoR
																				.getSaygood()));
														Utils.showToast(
																mContext,
																"赞~！眼光不错哦！");
													} else {
														Toast.makeText(
																mContext,
																"等等~！再点一次！",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}).execute();
								} else {
									Utils.showToast(mContext, "赞过了，看看其他的吧！");
								}

							}
						});
				holder.rl_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								PicDetailActivity.class);
						intent.putExtra("index", (position - 1) * 2 + 1);
						intent.putExtra("infos", (Serializable) mInfos);
						startActivity(intent);
					}
				});
			} else {
				// INVISIBLE hides the cell but keeps its space in the row layout.
				holder.rl_right.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * 布局文件中的元素查找
	 */
	static class ViewHolder {
		/**
		 * Caches the view lookups of one two-picture row; fields ending in _right mirror the
		 * left-hand ones.
		 */
		RelativeLayout rl_left;
		ImageView iv_pic;
		ImageView iv_touxiang;
		TextView tv_title;// 作品标题
		TextView tv_piao;// 票
		Button bn_toupiao;// 投票按钮
		TextView tv_dianzan;// 点赞
		// 右边
		RelativeLayout rl_right;
		ImageView iv_pic_right;
		ImageView iv_touxiang_right;
		TextView tv_title_right;// 作品标题
		TextView tv_piao_right;// 票
		Button bn_toupiao_right;// 投票按钮
		TextView tv_dianzan_right;// 点赞
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		xListView.setPullLoadEnable(true);
		mRefreshFlag = true;
		page = 1;
		new PicDownload2API(typeId, count, page, token2, loadCallback).request();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_zhaoxiang:// 拍照分享

			Intent intent = new Intent(mContext, PhotoDialogActivity.class);
			// Opens the photo dialog with type "4" and Values.DS_ID, using request code 1; its
			// result is handled by onActivityResult.
			intent.putExtra("type", "4");
			intent.putExtra("id", Values.DS_ID);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 验证是否登录
	 * 
	 */
	public boolean isLogin() {
		// Loads the cached "userInfo" object from the "user" cache only while userInfo is null;
		// after that it returns true without checking the cache again.
		if (userInfo == null) {
			// 缓存存储信息
			Object obj = ACache.get(this, "user").getAsObject(
					"userInfo");

			if (obj != null) {
				userInfo = (UserInfo) obj;
				return true;
			} else {
				// 还未登录
				return false;
			}

		} else {
			return true;
		}
	}

	private void register() {
		// Registered in init and unregistered in onDestroy, so the receiver lives as long as this
		// activity.
		mReceiver = new RegistSuccessReceiver(this);
		// Listens for the "com.dralaro.success" broadcast. The receiver is given this activity.
		IntentFilter filter = new IntentFilter("com.dralaro.success");
		registerReceiver(mReceiver, filter);
	}

	private void unRegister() {
		// Does nothing if register never ran.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);

	}

	public void callBack() {
		// Re-reads the cached user unconditionally, replacing any previous userInfo, then reloads
		// page 1 so requests carry the new token2.
		userInfo = (UserInfo) ACache.get(this, "user").getAsObject(
				"userInfo");
		token2 = userInfo.getToken2();

		xListView.setPullLoadEnable(true);
		mRefreshFlag = true;
		page = 1;
		new PicDownload2API(typeId, count, page, token2, loadCallback).request();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that was registered in init.
		super.onDestroy();
		unRegister();
	}
}
