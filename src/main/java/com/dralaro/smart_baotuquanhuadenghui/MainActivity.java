/*
 * Shows a scenic area's home screen: a pull-to-refresh list whose first three rows are fixed
 * header views and whose remaining rows show entries two at a time. init reads the launch extras,
 * builds the bottom bar and starts the first load through hasGPS; the mainIf callback stores the
 * result in mainInfo, builds a new MyAdapter from it and updates shared static fields in Values.
 * The title popup either reloads this screen for another city or opens a separate screen for a
 * chosen scenic spot. Pressing back twice within one second stops two services and closes the
 * activity.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.AppNearAPI;
import com.dralaro.apis.MainTaskAPI;
import com.dralaro.apis.UpDateAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.CCM_SharePreference;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.data.JQTool;
import com.dralaro.services.DengHuiService;
import com.dralaro.services.LoctionService;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.tolls.Cai_TitleBgTool;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.AppInfo;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MainInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.Cai_PopupWindow;
import com.dralaro.view.MainBmView;
import com.dralaro.view.MainTagView;
import com.dralaro.view.MainTiTuView;
import com.dralaro.view.MainTuiJianView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen state lives in fields shared by the load callback, the adapter, the scroll listener and
 * the popup listener. mainInfo stays null until the first successful load.
 */
public class MainActivity extends StyleAnimActivity {
	private XListView lv_main;
	private RelativeLayout rl_title;
	private TextView tv_title;
	private ImageView iv_title;
	private ImageButton ib_wode;
	private ImageButton ib_ditu;
	private ImageView iv_title_bg;
	private ImageView iv_tishi;
	private LinearLayout ll_bm;
	private Context mContext;
	/**
	 * True while the list is scrolled down to row 2 or beyond. It picks the title background, both
	 * while scrolling and when the popup closes.
	 */
	private boolean bgTag = false;
	/**
	 * Read from the launch intent. It makes the first successful load cache the QR code and call
	 * AppNearAPI, and is then cleared.
	 */
	private boolean isMain = false;
	private View mProgress;
	private TextView tisi;
	private ProgressBar progressBar;
	private String name;
	/**
	 * Holds the latest successful load result. The adapter, the map button and the bottom-bar
	 * callbacks all read it.
	 */
	private MainInfo mainInfo;
	private MainBmView mainBmView;
	private Cai_PopupWindow cai_PopupWindow;

	private MyAdapter mAdapter;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_main;
	}

	@Override
	public void findView() {
		lv_main = (XListView) findViewById(R.id.lv_main);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_title = (ImageView) findViewById(R.id.iv_title);
		ib_wode = (ImageButton) findViewById(R.id.ib_wode);
		ib_ditu = (ImageButton) findViewById(R.id.ib_ditu);
		iv_title_bg = (ImageView) findViewById(R.id.iv_title_bg);
		ll_bm = (LinearLayout) findViewById(R.id.ll_bm);
		mProgress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		iv_title.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		ib_wode.setOnClickListener(this);
		ib_ditu.setOnClickListener(this);

		// Only pull-to-refresh is used, and it reruns the same load as init.
		lv_main.setPullLoadEnable(false);

		lv_main.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				hasGPS();
			}

			@Override
			public void onLoadMore() {
			}
		});

		iv_tishi = (ImageView) findViewById(R.id.iv_tishi);
		// The first-run hint shows only while the stored flag is absent. The flag is saved as soon
		// as the hint is shown, so the hint appears once even if it is never tapped; tapping it
		// hides it in onClick.
		CCM_SharePreference sp = new CCM_SharePreference(this,
				"sp_name");
		if (sp.readBoolean("sp_no_frist_main", false)) {
			iv_tishi.setVisibility(View.GONE);
		} else {
			iv_tishi.setVisibility(View.VISIBLE);
			iv_tishi.setOnClickListener(this);
			sp.saveBoolean("sp_no_frist_main", true);
		}

		// The online config value is a comma-separated list of image URLs. Each URL is loaded into
		// the image loader's memory and disk caches before any view needs it, and the listener
		// ignores the result. A null value skips preloading.
		String picUrl = OnlineConfigAgent.getInstance().getConfigParams(this,
				"BtqdhImageUrl");

		if (picUrl != null) {
			String[] picUrls = picUrl.split(",");
			for (String pUrl : picUrls) {
				ImageLoader.getInstance().loadImage(
						pUrl,
						new DisplayImageOptions.Builder().cacheOnDisk(true)
								.cacheInMemory(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build(),
						new SimpleImageLoadingListener());
			}
		}
	}

	@Override
	public void init() {
		// init uses the views that findView looked up, so findView must have run first.
		mContext = this;
		
		register();
		closeOther();
		// The update check runs only when the launch intent carries isMain=true.
		isMain = getIntent().getBooleanExtra("isMain", false);
		if (isMain)
			new UpDateAPI(mContext, false).execute();
		name = getIntent().getStringExtra("appName");
		tv_title.setText(name);

		// The right button does nothing until mainInfo is loaded, because it needs the loaded app
		// id. The left button opens XingChengActivity at any time.
		mainBmView = new MainBmView(mContext, null, 0, "4", Values.APPID,
				new MainBmView.MainBmIF() {

					@Override
					public void rightOnclick() {
						if (mainInfo != null) {
							Intent intent = new Intent(mContext,
									PicShiJingActivity.class);
							intent.putExtra("id", mainInfo.getAppInfo().getId());
							intent.putExtra("type", "4");
							intent.putExtra("animType", 2);
							startActivity(intent);
						}
					}

					@Override
					public void leftOnclick() {
						Intent intent = new Intent(mContext,
								XingChengActivity.class);
						intent.putExtra("animType", 2);
						startActivity(intent);
					}
				});
		ll_bm.addView(mainBmView.getView());

		lv_main.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Uses two thresholds so the background flips only once per crossing. Scrolling
				// down switches to background A when row 2 becomes first visible; scrolling back
				// switches to B only when row 1 is first visible again.
				if (bgTag) {
					if (firstVisibleItem == 1) {
						bgTag = false;
						new Cai_TitleBgTool().changeBg_B(mContext, iv_title_bg);
					}
				} else {
					if (firstVisibleItem == 2) {
						bgTag = true;
						new Cai_TitleBgTool().changeBg_A(mContext, iv_title_bg);
					}
				}
			}
		});

		// The first load starts here; the popup is built afterwards and is only opened by a title
		// tap.
		hasGPS();

		popupWindow();
	}

	@Override
	public void hasGPS() {
		// The map button stays unclickable until a load succeeds, because its click reads
		// mainInfo. A refresh or city change disables it again until the new result arrives.
		ib_ditu.setClickable(false);
		new MainTaskAPI(mainIf).execute();
	}

	/**
	 * Called with the load result. A null result counts as failure: the spinner is hidden but the
	 * progress overlay stays up showing the no-data text.
	 */
	MainTaskAPI.MainIF mainIf = new MainTaskAPI.MainIF() {
		@Override
		public void onPostExecute(MainInfo result) {
			if (result != null) {
				mProgress.setVisibility(View.GONE);
				mainInfo = result;
				// Each successful load replaces the adapter, so the top and bottom lists are
				// chosen again from the new result.
				mAdapter = new MyAdapter();
				lv_main.setAdapter(mAdapter);
				// The scenic area's coordinates go into static Values fields, where code outside
				// this class can read them.
				Values.DS_LAT = result.getAppInfo().getLatitude();
				Values.DS_LNG = result.getAppInfo().getLongitude();
				if(isMain){
					// The current location is passed to AppNearAPI as strings, and its callback
					// discards the result.
					ACache.get(mContext).put(Values.QRCODEURL, mainInfo.getAppInfo().getDownloadQRCode());
					new AppNearAPI(mContext, LocationInfo.getInstance().getLat()+"", LocationInfo.getInstance().getLng()+"", new AppNearAPI.AppNearIF() {
						
						@Override
						public void appNearInfo(boolean tag, AppInfo result) {
						}
					}).execute();
					// Cleared so that later refreshes and city changes skip the QR caching and the
					// AppNearAPI call.
					isMain = false;
				}
				// Points the bottom bar at the id that has just loaded.
				mainBmView.setData("4", result.getAppInfo().getId());
				onLoad();
				ib_ditu.setClickable(true);
			} else {
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT)
						.show();
				// A pull that failed ends too; the refresh time stays that of the last good load.
				lv_main.stopRefresh();
			}

		}
	};

	/**
	 * Tapping the title or its icon sets a solid title background before showing the popup for the
	 * current Values.DS. The popup's onListener later restores the background that matches bgTag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title:
		case R.id.tv_title:
			iv_title_bg.setBackgroundResource(R.color.titleBg);
			cai_PopupWindow.showPopuWindow(rl_title, Values.DS);
			break;
		case R.id.ib_wode:
			Intent intent = new Intent(mContext, SearchActivity.class);
			intent.putExtra("animType", 3);
			startActivity(intent);
			break;
		case R.id.ib_ditu:
			Intent intent2 = new Intent(mContext, MapMActivity.class);
			intent2.putExtra("title", tv_title.getText().toString());
			// The button becomes clickable only in the success branch of mainIf, after mainInfo
			// has been assigned.
			intent2.putExtra("id", mainInfo.getAppInfo().getId());
			intent2.putExtra("menu", (Serializable) mainInfo.getTypeList());
			intent2.putExtra("animType", 7);
			startActivity(intent2);
			break;
		case R.id.iv_tishi:
			iv_tishi.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Ends the pull-to-refresh animation and stamps the refresh time. It is called only after a
	 * successful load.
	 */
	private void onLoad() {
		lv_main.stopRefresh();
		lv_main.stopLoadMore();
		lv_main.setRefreshTime(new CCM_DateTime().Datetime());
	}

	/**
	 * Built once per successful load from mainInfo. Row 0 is the header view, row 1 the tag view
	 * and row 2 the recommendation view built on upInfos; each later row shows two entries of
	 * downInfos.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<UnitDetailInfo> upInfos;
		private List<UnitDetailInfo> downInfos;
		private MainTiTuView mainTiTuView;
		private MainTagView mainTagView;
		private MainTuiJianView mainTuiJianView;
		/**
		 * Lets row 0 fill the header view from mainInfo only the first time it is bound for this
		 * adapter.
		 */
		private boolean firstMain = true;
		private DisplayImageOptions options;

		public MyAdapter() {
			inflater = LayoutInflater.from(mContext);

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.def_pic_456)
					.showImageForEmptyUri(R.drawable.def_pic_456)
					.showImageOnFail(R.drawable.def_pic_456)
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			String biao = "";
			String sortby = "";
			// When the first content is "promote", the promote list feeds row 2 and the near list
			// fills the paired rows, with sort key "favor". Otherwise the two lists swap and the
			// sort key is "distance". The row 3 label further down names the other list, which is
			// the one in downInfos.
			if (mainInfo.getFirstContent().equals("promote")) {
				upInfos = mainInfo.getPromoteList();
				downInfos = mainInfo.getNearList();
				biao = "推荐";
				sortby = "favor";
			} else {
				upInfos = mainInfo.getNearList();
				downInfos = mainInfo.getPromoteList();
				biao = "附近";
				sortby = "distance";
			}

			mainTiTuView = new MainTiTuView(mContext, new MainTiTuView.MainJDTiTuOnclick() {

				@Override
				public void shijing() {
					Intent intent = new Intent(mContext,
							PicShiJingActivity.class);
					intent.putExtra("id", mainInfo.getAppInfo().getId());
					intent.putExtra("type", "4");
					intent.putExtra("animType", 2);
					startActivity(intent);
				}

				@Override
				public void menu(int categoryId, int id, String title) {
					switch (categoryId) {
					case 1:
						Intent intent = new Intent(mContext,
								UnitListActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("id", id);
						intent.putExtra("sortby", "distance");
						intent.putExtra("menu", (Serializable) mainInfo
								.getTypeList());
						intent.putExtra("animType", 4);
						startActivity(intent);
						break;
					case 2:
						// keep the previous read time as "<DS>old" before storing the new one
						ACache aCache=ACache.get(mContext,"rdata");
						String rdata=aCache.getAsString(Values.DS);
						if(rdata!=null){
							aCache.put(Values.DS+"old",rdata);
						}
						aCache.put(Values.DS, new CCM_DateTime().Datetime2());
						Intent intent2 = new Intent(mContext,
								NewsListActivity.class);
						intent2.putExtra("title", title);
						intent2.putExtra("id", id);
						intent2.putExtra("animType", 4);
						startActivity(intent2);
						break;

					default:
						break;
					}
				}

				@Override
				public void lianShu() {
					Intent intent = new Intent(mContext,
							LianShuCityActivity.class);
					intent.putExtra("animType", 5);
					startActivity(intent);
				}

				@Override
				public void dianZan() {
					// Liking needs a logged-in user. isLogin loads userInfo from the cache, and a
					// failed check opens the login screen instead.
					if (!isLogin()) {
						Intent intent = new Intent(mContext,
								LoginActivity.class);
						intent.putExtra("animType", 4);
						startActivity(intent);
					} else {
						mainTiTuView.dianZan(userInfo);
					}
				}
			});

			// The local strings are copied into final variables so the anonymous listener can
			// capture them.
			final String tabName = biao;
			final String sortKey = sortby;
			mainTuiJianView = new MainTuiJianView(mContext, true,
					mainInfo.getFirstContent(), inflater, upInfos,
					new MainTuiJianView.MainTuJianOnclick() {

						@Override
						public void onNoData() {

						}

						@Override
						public void onItem(int index) {
						}

						@Override
						public void onBiaoQian() {
							Intent intent = new Intent(mContext,
									UnitListActivity.class);
							intent.putExtra("title", tabName);
							intent.putExtra("id", 0);
							intent.putExtra("sortby", sortKey);
							intent.putExtra("menu", (Serializable) mainInfo
									.getTypeList());
							intent.putExtra("animType", 4);
							startActivity(intent);
						}
					});

			mainTagView = new MainTagView(mContext, mainInfo.getTypeList(),
					inflater);

		}

		class ViewHolder {
			ImageView iv_item_pic;
			ImageView iv_item_biaoqian;
			TextView tv_item_juli;
			TextView tv_item_name;

			ImageView iv_item_pic_right;
			TextView tv_item_juli_right;
			TextView tv_item_name_right;

			ImageView iv_item_dao;
			ImageView iv_item_dao_right;
		}

		@Override
		public int getCount() {
			// Three fixed rows plus one row per pair of entries. For example, 7 entries give 7/2 +
			// 3 = 6 rows, and the seventh entry is never shown.
			return mainInfo == null ? 0 : downInfos.size() / 2 + 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view is reused only if it carries a ViewHolder tag. Otherwise the item
			// layout is inflated again and tagged.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.daolan_item_main, null);
				holder = new ViewHolder();
				holder.iv_item_pic = (ImageView) convertView
						.findViewById(R.id.iv_item_pic);
				holder.iv_item_biaoqian = (ImageView) convertView
						.findViewById(R.id.iv_item_biaoqian);
				holder.tv_item_juli = (TextView) convertView
						.findViewById(R.id.tv_item_juli);
				holder.tv_item_name = (TextView) convertView
						.findViewById(R.id.tv_item_name);

				holder.iv_item_pic_right = (ImageView) convertView
						.findViewById(R.id.iv_item_pic_right);
				holder.tv_item_juli_right = (TextView) convertView
						.findViewById(R.id.tv_item_juli_right);
				holder.tv_item_name_right = (TextView) convertView
						.findViewById(R.id.tv_item_name_right);

				holder.iv_item_dao = (ImageView) convertView
						.findViewById(R.id.iv_item_dao);
				holder.iv_item_dao_right = (ImageView) convertView
						.findViewById(R.id.iv_item_dao_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows 0 to 2 return the shared fixed views instead of the item layout. Because they
			// are built once per adapter, their state is kept across scrolling.
			if (position == 0) {
				if (firstMain) {
					firstMain = false;
					mainTiTuView.setView(inflater, mainInfo);
				}
				convertView = mainTiTuView.getView();
			} else {
				if (position == 1) {
					convertView = mainTagView.getView();
				} else {
					if (position == 2) {
						convertView = mainTuiJianView.getView();
					} else {
						// Only row 3 shows the clickable label for the paired list; every later
						// row hides it, since recycled views may still show it.
						if (position == 3) {
							String biao;
							final String sortby;
							if (!mainInfo.getFirstContent().equals("promote")) {
								holder.iv_item_biaoqian
										.setImageResource(R.drawable.biao_tuijian);
								biao = "推荐";
								sortby = "favor";
							} else {
								holder.iv_item_biaoqian
										.setImageResource(R.drawable.biao_fujin);
								biao = "附近";
								sortby = "distance";
							}

							holder.iv_item_biaoqian.setVisibility(View.VISIBLE);
							final String tabName = biao;
							holder.iv_item_biaoqian
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(mContext,
													UnitListActivity.class);
											intent.putExtra("title", tabName);
											intent.putExtra("id", 0);
											intent.putExtra("sortby", sortby);
											intent.putExtra("menu",
													(Serializable) mainInfo
															.getTypeList());
											intent.putExtra("animType", 4);
											startActivity(intent);
										}
									});
						} else {
							holder.iv_item_biaoqian.setVisibility(View.GONE);
						}

						// Row 3 shows entries 0 and 1, and row 5 shows entries 4 and 5. getCount
						// keeps index + 1 inside the list.
						final int index = (position - 3) * 2;

						holder.tv_item_name.setText(downInfos.get(index)
								.getUnit_name());

						// The entry coordinates are stored as strings and parsed here. A
						// non-numeric value throws NumberFormatException while the row is bound.
						double lat1 = Double.parseDouble(downInfos.get(index)
								.getLatitude());
						double lng1 = Double.parseDouble(downInfos.get(index)
								.getLongitude());

						double lat2 = Double.parseDouble(downInfos
								.get(index + 1).getLatitude());
						double lng2 = Double.parseDouble(downInfos
								.get(index + 1).getLongitude());

						// Both distances are measured from the current position in LocationInfo,
						// so they change with each bind as the position updates.
						double lat = LocationInfo.getInstance().getLat();
						double lng = LocationInfo.getInstance().getLng();

						holder.tv_item_juli.setText(new LatLngToM()
								.gps2String(lat1, lng1, lat, lng));

						holder.tv_item_name_right.setText(downInfos
								.get(index + 1).getUnit_name());
						holder.tv_item_juli_right.setText(new LatLngToM()
								.gps2String(lat2, lng2, lat, lng));

						// The extra icon shows only when the entry has a non-null app, and it is
						// set both ways because views are recycled.
						if (downInfos.get(index).getApp() != null) {
							holder.iv_item_dao.setVisibility(View.VISIBLE);
						} else {
							holder.iv_item_dao.setVisibility(View.GONE);
						}

						if (downInfos.get(index + 1).getApp() != null) {
							holder.iv_item_dao_right.setVisibility(View.VISIBLE);
						} else {
							holder.iv_item_dao_right.setVisibility(View.GONE);
						}

						// The thumbnail URL is passed through PicDictToll.getUrl with 456. A null
						// thumbnail shows the default picture without calling the image loader.
						if (downInfos.get(index).getThumb_url() != null) {
							ImageLoader.getInstance().displayImage(
									PicDictToll.getUrl(downInfos.get(index)
											.getThumb_url(), 456),
									holder.iv_item_pic, options);
						} else {
							holder.iv_item_pic
									.setImageResource(R.drawable.def_pic_456);
						}

						if (downInfos.get(index + 1).getThumb_url() != null) {
							ImageLoader.getInstance().displayImage(
									PicDictToll.getUrl(downInfos.get(index + 1)
											.getThumb_url(), 456),
									holder.iv_item_pic_right, options);
						} else {
							holder.iv_item_pic_right
									.setImageResource(R.drawable.def_pic_456);
						}

						// Entries with unit_type "1" open LianShuJQActivity and all others open
						// UnitDetailActivity. The index is captured per bind, so each bind
						// replaces a recycled view's old listener.
						holder.iv_item_pic.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (downInfos.get(index).getUnit_type().equals("1")) {
									Intent intent = new Intent(mContext,
											LianShuJQActivity.class);
									intent.putExtra("id", downInfos.get(index)
											.getUnit_id());
									intent.putExtra("title", downInfos.get(index)
											.getUnit_name());
									intent.putExtra("animType", 4);
									startActivity(intent);
								} else {
									Intent intent = new Intent(mContext,
											UnitDetailActivity.class);
									intent.putExtra("id", downInfos.get(index)
											.getUnit_id());
									intent.putExtra("title", downInfos.get(index)
											.getUnit_name());
									intent.putExtra("animType", 4);
									startActivity(intent);
								}
							}
						});

						holder.iv_item_pic_right
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (downInfos.get(index + 1)
												.getUnit_type().equals("1")) {
											Intent intent = new Intent(mContext,
													LianShuJQActivity.class);
											intent.putExtra("id",
													downInfos.get(index + 1)
															.getUnit_id());
											intent.putExtra("title",
													downInfos.get(index + 1)
															.getUnit_name());
											intent.putExtra("animType", 4);
											startActivity(intent);
										} else {
											Intent intent = new Intent(mContext,
													UnitDetailActivity.class);
											intent.putExtra("id",
													downInfos.get(index + 1)
															.getUnit_id());
											intent.putExtra("title",
													downInfos.get(index + 1)
															.getUnit_name());
											intent.putExtra("animType", 4);
											startActivity(intent);
										}
									}
								});
					}
				}
			}

			return convertView;
		}
	}

	/**
	 * The back key is routed to exitBy2Click, and false is returned for every key code.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * The flag is static, so it is shared by every instance of this activity. The timer resets it
	 * on the timer's own thread.
	 */
	private static Boolean isExit = false;

	/**
	 * For example, a first press at 0 ms shows the toast and sets the flag; a second press before
	 * 1000 ms stops both services and finishes. A press after the reset counts as a first press
	 * again.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, R.string.str_exit, Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 1000);
		} else {
			stopService(new Intent(mContext, LoctionService.class));
			stopService(new Intent(mContext, DengHuiService.class));
			finish();
		}
	}

	/**
	 * Each call replaces cai_PopupWindow with a new instance; after a city change a fresh popup is
	 * built once city has started the reload.
	 */
	private void popupWindow() {
		cai_PopupWindow = new Cai_PopupWindow(mContext);
		cai_PopupWindow.setPopupListener(new Cai_PopupWindow.PopupIF() {
			@Override
			public void onListener() {
				if (bgTag) {
					iv_title_bg.setBackgroundResource(R.color.titleBg);
				} else {
					iv_title_bg.setBackgroundResource(R.drawable.title_bg);
				}
			}

			@Override
			public void cityChange(AppInfo appInfo) {
				city(appInfo);
				popupWindow();
			}

			@Override
			public void jingQuChange(AppInfo appInfo) {
				jingQu(appInfo);
			}
		});
	}

	/**
	 * Shows the loading overlay and switches Values.DS and DS_ID before hasGPS starts the reload.
	 * The old adapter stays in place until mainIf receives a result.
	 */
	private void city(AppInfo appInfo) {
		name = appInfo.getTitle();
		tv_title.setText(name);
		mProgress.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		tisi.setText("加载中...");
		Values.DS = appInfo.getAppKey();
		Values.DS_ID = appInfo.getId();
		hasGPS();
	}

	/**
	 * Opens MainJQActivity only when JQTool reports data; otherwise a toast appears and nothing
	 * else changes.
	 */
	private void jingQu(final AppInfo bean) {
		new JQTool(mContext, bean, new JQTool.OnBack() {

			@Override
			public void hasDate(boolean has) {
				if (has) {
					closeOther();
					Intent intent = new Intent(mContext, MainJQActivity.class);
					intent.putExtra("appName", bean.getTitle());
					intent.putExtra("animType", 4);
					mContext.startActivity(intent);
					// 记录上一次打开的景区
					Values.DS = bean.getAppKey();
					Values.DS_ID = bean.getId();
					Mlog.d("ds = " + Values.DS);
				} else {
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	/**
	 * Unregisters the receiver that init registered, before the superclass teardown runs.
	 */
	@Override
	protected void onDestroy() {
		unRegister();
		super.onDestroy();
	}

	private UserInfo userInfo;

	/**
	 * The first UserInfo found in the "user" cache is kept in memory, and after that the cache is
	 * no longer checked. callBack reloads it from the same cache.
	 */
	public boolean isLogin() {
		if (userInfo == null) {
			ACache userCache = ACache.get(this, "user");
			Object info = userCache.getAsObject("userInfo");
			if (info != null) {
				userInfo = (UserInfo) info;
			} else {
				return false;
			}
		}
		return true;
	}

	private RegistSuccessReceiver mReceiver;

	/**
	 * Registers for the "com.dralaro.success" action with a receiver that is given this activity.
	 * unRegister undoes this in onDestroy.
	 */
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

	/**
	 * Replaces userInfo with whatever the "user" cache holds now, which can be null, so isLogin
	 * reads the cache again on its next call.
	 */
	public void callBack() {
		ACache userCache = ACache.get(this, "user");
		userInfo = (UserInfo) userCache.getAsObject("userInfo");
	}

}
