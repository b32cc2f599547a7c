/*
 * Shows a paged list of units that ListTask loads for a type id, a sort key and the current
 * location, in a pull-to-refresh XListView. Intent extras set the starting type, title, sort key
 * and menu. Each request reports back through resultListener, which merges pages into mInfos and
 * keeps one footer entry at the end. Scrolling to that footer loads the next page. The title opens
 * a popup of menu entries that reloads the list for another type, and the first row's two
 * callbacks reload it sorted by distance or favor; every reload resets page to 1 and sets
 * isRefresh so the next result replaces the list instead of extending it.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.ListTask;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.CCM_Dip_Px;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.Cai_TitleBgTool;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.Utils;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.view.ListTiTuView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitListActivity extends StyleSlidingBackAnimActivity {

	// top
	private ImageButton ib_list_back;
	private TextView tv_list_title;
	private ImageView iv_list_title, iv_title_bg;
	private ImageButton ib_list_ditu;
	private XListView lv_list;
	/**
	 * Title background state: set true when changeBg_A runs as first visible item reaches 2, and
	 * false when changeBg_B runs back at item 1, so each swap runs once per crossing rather than
	 * on every scroll event.
	 */
	private boolean bgTag = false;
	/**
	 * Sent with every ListTask and to MapLActivity; read from the intent, then forced to false
	 * once a popup type is chosen.
	 */
	private boolean isTag;
	// -------------------请求各种参数-----------------------
	private int page = 1;
	/**
	 * isRefresh makes the next non-empty result clear mInfos first; isAll records that the merged
	 * count reached the server total.
	 */
	private boolean isRefresh, isAll;
	/**
	 * Overwritten in init by the ID extra, which falls back to 0 when absent.
	 */
	private int type = 1;
	public static final String SORTBY = "sortby";
	public static final String TITLE = "title";
	public static final String MENU = "menu";
	public static final String ID = "id";
	private String sortby;
	private LoadingProgressDialog lpd;
	private View mProgress;
	private ProgressBar progressBar;
	private TextView tisi;
	/**
	 * Armed after a page that leaves more items and disarmed as soon as the scroll listener starts
	 * the next request, so scrolling starts at most one page load per result.
	 */
	private boolean fAdd;
	// ----------listview------
	private MyAdapter mAdapter;
	private List<UnitDetailInfo> mInfos;
	private String titleName = "景区";
	// ------上下记录tag
	private boolean mClickFlag = false;
	// tab列表
	private PopupWindow mPopupWindow;
	private ListView mTypeListView;
	private TypeAdapter mTypeAdapter;
	private List<MenuInfo> mTyinfos;
	private Context mContext;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_list;
	}

	@Override
	public void findView() {
		ib_list_back = (ImageButton) findViewById(R.id.ib_list_back);
		ib_list_ditu = (ImageButton) findViewById(R.id.ib_list_ditu);
		tv_list_title = (TextView) findViewById(R.id.tv_list_title);
		iv_list_title = (ImageView) findViewById(R.id.iv_list_title);
		iv_title_bg = (ImageView) findViewById(R.id.iv_title_bg);
		lv_list = (XListView) findViewById(R.id.lv_list);
		lv_list.setPullLoadEnable(false);
		mProgress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// 相关点击监听
		ib_list_back.setOnClickListener(this);
		ib_list_ditu.setOnClickListener(this);
		tv_list_title.setOnClickListener(this);
		iv_list_title.setOnClickListener(this);
	}

	@Override
	public void init() {
		mContext = this;
		Intent intent = getIntent();
		isTag = intent.getBooleanExtra("isTag", false);
		titleName = intent.getStringExtra(TITLE);
		type = intent.getIntExtra(ID, 0);
		tv_list_title.setText(titleName);
		sortby = intent.getStringExtra(SORTBY);
		// Unchecked cast of the MENU extra; TypeAdapter.fillTypes later calls size() on this list
		// when the popup first opens.
		mTyinfos = (List<MenuInfo>) intent.getSerializableExtra(MENU);
		lpd = new LoadingProgressDialog();
		mInfos = new ArrayList<UnitDetailInfo>();
		mAdapter = new MyAdapter(mContext);
		lv_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from page 1 with the current sort key and type.
				page = 1;
				isRefresh = true;
				isAll = false;
				new ListTask(isTag, type, sortby, 10, page, 0, LocationInfo
						.getInstance().getLat(), LocationInfo.getInstance()
						.getLng(), null, resultListener)
						.execute();
			}

			@Override
			public void onLoadMore() {
			}
		});
		lv_list.setAdapter(mAdapter);
		// PauseOnScrollListener pauses image loading while scrolling and flinging, then forwards
		// scroll events to the inner listener.
		lv_list.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With totalItemCount 12 and visibleItemCount 5 this fires once firstVisibleItem
				// reaches 7, when the last row, the loading footer, is on screen.
				if (fAdd && firstVisibleItem >= totalItemCount
						- visibleItemCount) {
					fAdd = false;
					new ListTask(isTag, type, sortby, 10, page, 0, LocationInfo
							.getInstance().getLat(), LocationInfo
							.getInstance().getLng(), null, resultListener)
							.execute();
				}
				// 处理title的背景变化
				if (bgTag) {
					if (firstVisibleItem == 1) {
						bgTag = false;
						Mlog.d("1");
						new Cai_TitleBgTool().changeBg_B(mContext, iv_title_bg);
					}
				} else {
					if (firstVisibleItem == 2) {
						bgTag = true;
						Mlog.d("2");
						new Cai_TitleBgTool().changeBg_A(mContext, iv_title_bg);
					}
				}
			}
		}));
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions run one ahead of mInfos, so position - 1 is used. The footer row
				// (hasData) opens nothing. Units of type "1" open LianShuJQActivity and the rest
				// open UnitDetailActivity.
				if (mInfos.get(position - 1).isHasData()) {
					return;
				}
				if (mInfos.get(position - 1).getUnit_type().equals("1")) {
					Intent intent = new Intent(mContext,
							LianShuJQActivity.class);
					intent.putExtra("id", mInfos.get(position - 1).getUnit_id());
					intent.putExtra("title",
							mInfos.get(position - 1).getUnit_name());
					startActivity(intent);
				}else {
					Intent intent = new Intent(mContext,
							UnitDetailActivity.class);
					intent.putExtra("id", mInfos.get(position - 1).getUnit_id());
					intent.putExtra("title",
							mInfos.get(position - 1).getUnit_name());
					startActivity(intent);
				}
            
			}
		});
		// 执行任务
		new ListTask(isTag, type, sortby, 10, page, 0, LocationInfo
				.getInstance().getLat(), LocationInfo.getInstance().getLng(),
				null, resultListener).execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_list_back) {
			finish();
		} else if (id == R.id.ib_list_ditu) {// 跳到地图界面
			Intent intent = new Intent(mContext, MapLActivity.class);
			intent.putExtra("id", type);
			intent.putExtra("isTag", isTag);
			intent.putExtra("title", titleName);
			// The list is cast to Serializable so it can be put as an extra; MapLActivity receives
			// the same menu.
			intent.putExtra("menu", (Serializable) mTyinfos);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_enter_right,
					R.anim.activity_exit_left);
		} else if (id == R.id.tv_list_title || id == R.id.iv_list_title) {
			if (mClickFlag) {
				mClickFlag = false;

			} else {
				mClickFlag = true;
				showPopupWindow();
			}
		}
	}

	// listview回调
	ListTask.listIF resultListener = new ListTask.listIF() {

		@Override
		public void onPostExecute(List<UnitDetailInfo> result, int total) {
			// The loading dialog is cancelled for every result. A null result only updates the
			// empty-state views.
			if (lpd.isActive()) {
				lpd.cancel();
			}
			if (result != null) {
				// Trace with total 23: the first result of 10 gives 10 entries plus a footer and
				// page 2; the second drops the footer and adds 10, making 20 plus a footer and
				// page 3; the third drops it and adds 3, making 23, which equals total, so isAll
				// is set and an end footer is added.
				if (result.size() != 0) {
					mProgress.setVisibility(View.GONE);
					if (isRefresh) {
						mInfos.clear();
						isRefresh = false;
					}
					// Every non-empty result ends mInfos with exactly one footer, so the last
					// entry is always that footer here.
					if (mInfos.size() != 0) {
						mInfos.remove(mInfos.size() - 1);// 删除多余的“正在加载”
					}
					mInfos.addAll(result);

					// Compared before the footer is appended and only by equality, so isAll is set
					// only when the merged count equals total exactly.
					if (total == mInfos.size()) {
						isAll = true;
					}
					if (!isAll) {// “正在加载”对象
						fAdd = true;
						UnitDetailInfo info = new UnitDetailInfo();
						info.setHasData(true);
						info.setAllTag(false);
						mInfos.add(info);
						page++;
					} else {
						UnitDetailInfo info = new UnitDetailInfo();
						info.setHasData(true);
						info.setAllTag(true);
						mInfos.add(info);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					progressBar.setVisibility(View.GONE);
					tisi.setText(R.string.str_noData);
					Toast.makeText(mContext, R.string.str_noData,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData,
						Toast.LENGTH_SHORT).show();
			}
			// Stops the refresh and load-more indicators whatever the outcome.
			onLoad();
		}
	};

	/**
	 * Row 0 is drawn by listTiTuView; later rows are unit rows built with a ViewHolder, or the
	 * footer entry.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ListTiTuView listTiTuView;
		/**
		 * Guards listTiTuView.setView so it runs only on the first bind of row 0.
		 */
		private boolean firstTag = true;
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_300)
				.showImageForEmptyUri(R.drawable.def_pic_300)
				.showImageOnFail(R.drawable.def_pic_300)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// The two callbacks switch sortby to "distance" or "favor" and reload from page 1,
			// showing the loading dialog that onPostExecute cancels.
			listTiTuView = new ListTiTuView(mContext,
					new ListTiTuView.ListTiTuOnclick() {
						@Override
						public void ZuiJin() {
							sortby = "distance";
							page = 1;
							isRefresh = true;
							isAll = false;
							lpd.create(mContext, 0);
							lpd.show();
							new ListTask(isTag, type, sortby, 10,
									page, 0, LocationInfo
											.getInstance().getLat(),
									LocationInfo.getInstance()
											.getLng(), null,
									resultListener).execute();
						}

						@Override
						public void HuanYing() {
							sortby = "favor";
							page = 1;
							isRefresh = true;
							isAll = false;
							lpd.create(mContext, 0);
							lpd.show();
							new ListTask(isTag, type, sortby, 10,

							page, 0, LocationInfo.getInstance()
									.getLat(),

							LocationInfo.getInstance().getLng(),
									null, resultListener).execute();
						}
					});
		}

		@Override
		public int getCount() {
			return mInfos.size();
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
			// Footer views are inflated without a tag, so a recycled footer fails this check and a
			// fresh item layout is inflated in its place.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.daolan_item_list2,
						null);
				holder = new ViewHolder();
				holder.iv_list_pic = (ImageView) convertView
						.findViewById(R.id.iv_list_pic);
				holder.tv_list_tag1 = (TextView) convertView
						.findViewById(R.id.tv_list_tag1);
				holder.tv_list_tag2 = (TextView) convertView
						.findViewById(R.id.tv_list_tag2);

				holder.tv_list_name = (TextView) convertView
						.findViewById(R.id.tv_list_name);
				holder.iv_list_dianzan = (ImageView) convertView
						.findViewById(R.id.iv_list_dianzan);
				holder.tv_list_dianzan = (TextView) convertView
						.findViewById(R.id.tv_list_dianzan);
				holder.tv_list_juli = (TextView) convertView
						.findViewById(R.id.tv_list_juli);
				holder.tv_list_dizi = (TextView) convertView
						.findViewById(R.id.tv_list_dizi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The first unit in mInfos is handed to listTiTuView and is drawn in its layout rather
			// than as an ordinary row.
			if (position == 0) {
				if (firstTag) {
					Mlog.d("ssss");
					firstTag = false;
					listTiTuView.setView(mInflater, sortby);
				}
				return listTiTuView.getView(mInfos.get(position));
			} else if (!mInfos.get(position).isHasData()) {
				String tag = mInfos.get(position).getTag();
				if (tag != null) {
					if ("置顶".equals(tag)) {
						holder.tv_list_tag1
								.setBackgroundResource(R.drawable.list_01);
						holder.tv_list_tag1.setVisibility(View.VISIBLE);
					} else if ("推荐".equals(tag)) {
						holder.tv_list_tag1
								.setBackgroundResource(R.drawable.list_02);
						holder.tv_list_tag1.setVisibility(View.VISIBLE);
					}
				} else {
					holder.tv_list_tag1.setVisibility(View.GONE);
				}
				// The second badge is shown only for units of type "1" that carry a non-null app
				// value.
				if (mInfos.get(position).getUnit_type().equals("1")) {
					if (mInfos.get(position).getApp() != null) {
						holder.tv_list_tag2.setVisibility(View.VISIBLE);
					} else {
						holder.tv_list_tag2.setVisibility(View.GONE);
					}
				}else {
					holder.tv_list_tag2.setVisibility(View.GONE);
				}
				
				holder.tv_list_name.setText(mInfos.get(position).getUnit_name());
				// A missing like count shows "0"; otherwise the string is parsed as an int and
				// formatted by Utils.dianZan.
				if (mInfos.get(position).getSaygood() == null) {
					holder.tv_list_dianzan.setText("0");
				} else {
					holder.tv_list_dianzan.setText(Utils.dianZan(Integer
							.parseInt(mInfos.get(position).getSaygood())));
				}

				holder.tv_list_dizi.setText(mInfos.get(position).getAddress());

				// 计算距离
				double dest_lat = Double.parseDouble(mInfos.get(position)
						.getLatitude());
				double dest_lng = Double.parseDouble(mInfos.get(position)
						.getLongitude());

				double src_lat = LocationInfo.getInstance().getLat();
				double src_lng = LocationInfo.getInstance().getLng();

				holder.tv_list_juli.setText(new LatLngToM().gps2String(
						dest_lat, dest_lng, src_lat, src_lng));
				// 图片信息
				holder.iv_list_pic.setImageResource(R.drawable.def_pic_300);
				if (mInfos.get(position).getThumb_url() != null) {
					ImageLoader.getInstance().displayImage(
							PicDictToll.getUrl(
									mInfos.get(position).getThumb_url(), 300),
							holder.iv_list_pic, options);
				}
				return convertView;
			} else {
				// ----底部显示的内容--------
				if (mInfos.get(position).isAllTag()) {
					return mInflater.inflate(R.layout.daolan_item_nodata, null);
				} else {
					return mInflater.inflate(R.layout.daolan_item_progress,
							null);
				}
			}
		}

		class ViewHolder {
			ImageView iv_list_pic, iv_list_dianzan;
			TextView tv_list_tag1, tv_list_tag2, tv_list_name,
					tv_list_dianzan, tv_list_juli, tv_list_dizi;
		}
	}

	private void onLoad() {
		lv_list.stopRefresh();
		lv_list.stopLoadMore();
		// Stamps the header with the current time as the last refresh.
		lv_list.setRefreshTime(new CCM_DateTime().Datetime());
	}

	private void showPopupWindow() {
		// The window and its adapter are built on the first open only; later opens reuse them.
		if (mPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 引入窗口配置文件
			View view = inflater.inflate(R.layout.daolan_popup_type, null);

			mTypeListView = (ListView) view.findViewById(R.id.list_place_view);

			// 创建PopupWindow对象，指定宽度和高度
			mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			if (mTypeAdapter == null) {
				// 初始化信息
				initInfos();
			}
		}

		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.setOutsideTouchable(true);
		int screenWidth = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int width = CCM_Dip_Px.dip2px(mContext, 180);
		// Centers a 180 dp box: with screenWidth 1080 and 180 dp = 540 px, x = 540 - 270 = 270,
		// measured from iv_title_bg's left edge, and the popup is lifted 10 dp to overlap the
		// title.
		int x = (screenWidth / 2) - (width / 2);
		// showAsDropDown会把里面的view作为参照物
		mPopupWindow.showAsDropDown(iv_title_bg, x,
				0 - CCM_Dip_Px.dip2px(mContext, 10));
	}

	private void dismissWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Holds its own mInfos, which shadows the activity's unit list inside this class.
	 */
	private class TypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<MenuInfo> mInfos;

		public TypeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			mInfos = new ArrayList<MenuInfo>();
			fillTypes();
		}

		/**
		 * Keeps only the menu entries whose categoryId is 1, in their original order.
		 */
		private void fillTypes() {
			for (int i = 0; i < mTyinfos.size(); i++) {
				if (mTyinfos.get(i).getCategoryId() == 1) {
					mInfos.add(mTyinfos.get(i));
				}
			}
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final MenuInfo bean;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.daolan_item_popup, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.item_popup);
				convertView.setTag(holder);
			}

			bean = mInfos.get(position);
			holder.text.setText(bean.getTitle());
			// A new listener is set on every bind, so a recycled row always acts on the bean it
			// currently shows.
			holder.text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleName = bean.getTitle();
					tv_list_title.setText(bean.getTitle());
					dismissWindow();
					page = 1;
					isRefresh = true;
					isAll = false;
					// The chosen entry's id becomes the type for this request and for later pages,
					// refreshes and the map screen.
					type = bean.getId();
					// Shows the loading text again while the new type loads; a non-empty result
					// hides mProgress.
					mProgress.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					tisi.setText(R.string.str_loading);
					isTag = false;
					new ListTask(isTag, type, sortby, 10, page, 0,
							LocationInfo.getInstance().getLat(),
							LocationInfo.getInstance().getLng(), null,
							resultListener).execute();

				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}

	/**
	 * Needs mTypeListView to be found first, which showPopupWindow does before calling this.
	 */
	private void initInfos() {
		mTypeAdapter = new TypeAdapter(mContext);
		mTypeListView.setAdapter(mTypeAdapter);

	}
}
