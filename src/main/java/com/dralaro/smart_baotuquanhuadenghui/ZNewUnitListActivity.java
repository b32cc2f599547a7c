/*
 * Shows a paged, sortable list of units fetched with ListTask around the current LocationInfo
 * position, and opens a detail or map screen from it. Requests start from init, pull-to-refresh,
 * the two sort tabs and scrolling to the bottom; every result comes back through resultListener,
 * which merges it into mInfos. The fields page, isRefresh, isAll and fAdd are shared by these
 * paths and decide whether a result replaces or extends the list and whether another page may be
 * asked for. mInfos always ends with one placeholder entry after a non-empty result, and MyAdapter
 * draws it as a loading row or an end-of-list row.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.ListTask;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.Utils;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.UnitDetailInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZNewUnitListActivity extends StyleSlidingBackAnimActivity {

	// 页面参数
	public static final String ID = "id";
	public static final String MENU = "menu";
	public static final String SORTBY = "sortby";
	public static final String TITLE = "title";

	private Context mContext;

	private View mProgress;
	/**
	 * True only while another page may be requested by scrolling. resultListener sets it when rows
	 * remain to load, and onScroll clears it before starting a request, so repeated scroll events
	 * during one request do not start duplicates.
	 */
	private boolean fAdd;
	/**
	 * Number of the next page to request. It is reset to 1 by pull-to-refresh and tab changes, and
	 * incremented only after a result that leaves rows still to load.
	 */
	private int page = 1;
	private String sortby; // 排序字段，如 distance、favor
	private List<UnitDetailInfo> mInfos;// 列表的数据源
	/**
	 * Taken from the MENU extra and only passed on to the map screen.
	 */
	private List<MenuInfo> mTyinfos;
	private int type = 1;
	private String titleName = "景区";
	private boolean isTag;
	private ImageButton ib_list_back;
	private ImageButton ib_list_ditu;
	private TextView tv_list_title;

	private TextView tisi;
	private ProgressBar progressBar;
	/**
	 * Marks that the next non-empty result replaces mInfos instead of being appended to it.
	 */
	private boolean isRefresh;
	private MyAdapter mAdapter;
	/**
	 * Set once the number of loaded rows equals the total reported by ListTask; it selects which
	 * placeholder is appended.
	 */
	private boolean isAll;

	private XListView lv_list;

	private TextView tv_left;

	private TextView tv_right;

	private TextView iv_bm_left;

	private TextView iv_bm_right;

	/**
	 * Index of the highlighted tab, 0 at start, so tapping the left tab first does not reload the
	 * list.
	 */
	private int currentItem;

	/**
	 * Shown by tabBg during a re-sort and cancelled in resultListener.
	 */
	private LoadingProgressDialog lpd;

	@Override
	public int layoutResID() {
		return R.layout.activity_list;
	}

	@Override
	public void findView() {
		ib_list_back = (ImageButton) findViewById(R.id.ib_list_back);
		ib_list_ditu = (ImageButton) findViewById(R.id.ib_list_ditu);
		tv_list_title = (TextView) findViewById(R.id.tv_list_title);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_bm_left = (TextView) findViewById(R.id.iv_bm_left);
		iv_bm_right = (TextView) findViewById(R.id.iv_bm_right);
		lv_list = (XListView) findViewById(R.id.lv_list);

		mProgress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		ib_list_back.setOnClickListener(this);
		ib_list_ditu.setOnClickListener(this);
		tv_list_title.setOnClickListener(this);
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void init() {
		mContext = this;
		isTag = getIntent().getBooleanExtra("isTag", false);
		titleName = getIntent().getStringExtra(TITLE);
		// getIntExtra falls back to 0 when the ID extra is missing.
		type = getIntent().getIntExtra(ID, 0);
		tv_list_title.setText(titleName);
		sortby = getIntent().getStringExtra(SORTBY);
		mTyinfos = (List<MenuInfo>) getIntent().getSerializableExtra(MENU);
		lpd = new LoadingProgressDialog();

		mInfos = new ArrayList<UnitDetailInfo>();
		mAdapter = new MyAdapter(mContext);
		// Pull-to-refresh resets paging and sets isRefresh so that the page-1 result clears the
		// old rows.
		lv_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				isRefresh = true;
				isAll = false;
				new ListTask(isTag, type, sortby, 10, page, 0, LocationInfo
						.getInstance().getLat(), LocationInfo.getInstance()
						.getLng(), null, resultListener).execute();
			}

			@Override
			public void onLoadMore() {

			}
		});
		lv_list.setAdapter(mAdapter);
		// PauseOnScrollListener pauses image loading while the list is dragged or flung, and
		// forwards the scroll events to the inner listener.
		lv_list.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (fAdd) {
					// 滑到底部时加载下一页
					if (firstVisibleItem >= (totalItemCount - visibleItemCount)) {
						fAdd = false;
						new ListTask(isTag, type, sortby, 10, page, 0,
								LocationInfo.getInstance().getLat(),
								LocationInfo.getInstance().getLng(), null,
								resultListener).execute();
					}
				}
			}
		}));
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is one greater than the matching index in mInfos. The trailing
				// placeholder (hasData) opens nothing. Type "1" opens LianShuJQActivity; every other
				// type opens the detail screen.
				if (mInfos.get(position - 1).isHasData()) {
					return;
				}
				if (mInfos.get(position - 1).getUnit_type().equals("1")) {
					Intent intent = new Intent(mContext, LianShuJQActivity.class);
					intent
							.putExtra("id", mInfos.get(position - 1)
									.getUnit_id());
					intent.putExtra("title", mInfos.get(position - 1)
							.getUnit_name());
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							ZNewUnitDetailActivity.class);
					intent
							.putExtra("id", mInfos.get(position - 1)
									.getUnit_id());
					intent.putExtra("title", mInfos.get(position - 1)
							.getUnit_name());
					startActivity(intent);
				}

			}
		});
		// First load with the sortby from the intent. mInfos is still empty, so appending the
		// result has the same effect as replacing.
		new ListTask(isTag, type, sortby, 10, page, 0, LocationInfo
				.getInstance().getLat(), LocationInfo.getInstance().getLng(),
				null, resultListener).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_list_back:
			finish();
			break;
		case R.id.tv_left:
			// Tapping the tab that is already selected does nothing, which avoids a needless
			// reload.
			if (currentItem != 0) {
				tabBg(0);
			}
			break;
		case R.id.tv_right:
			if (currentItem != 1) {
				tabBg(1);
			}
			break;
		case R.id.ib_list_ditu:
			// The map screen gets the same type, tag flag, title and menu list that this screen
			// received.
			Intent intent = new Intent(mContext, MapLActivity.class);
			intent.putExtra(ID, type);
			intent.putExtra("isTag", isTag);
			intent.putExtra(TITLE, titleName);
			intent.putExtra(MENU, (Serializable) mTyinfos);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_enter_right,
					R.anim.activity_exit_left);
			break;
		}
	}

	/**
	 * Ends both the refresh and the load-more indicators of XListView and stamps the refresh time;
	 * it runs after every result.
	 */
	private void onLoad() {
		lv_list.stopRefresh();
		lv_list.stopLoadMore();
		lv_list.setRefreshTime(new CCM_DateTime().Datetime());
	}

	/**
	 * Highlights the chosen tab, switches sortby, resets paging the same way pull-to-refresh does,
	 * and keeps the loading dialog up until resultListener runs. The parameter shadows the field,
	 * which is only updated at the end.
	 */
	private void tabBg(int currentItem) {
		switch (currentItem) {
		case 0:
			tv_left.setTextColor(getResources().getColor(R.color.text_juhuang));
			tv_right.setTextColor(getResources().getColor(R.color.text_hei));
			iv_bm_left.setBackgroundResource(R.drawable.list_img_01);
			iv_bm_right.setBackgroundColor(getResources().getColor(
					R.color.touming));
			// 按距离排
			sortby = "distance";
			page = 1;
			isRefresh = true;
			isAll = false;
			lpd.create(mContext, 0);
			lpd.show();
			new ListTask(isTag, type, sortby, 10, page, 0, LocationInfo
					.getInstance().getLat(), LocationInfo.getInstance()
					.getLng(), null, resultListener).execute();
			break;
		case 1:
			tv_right
					.setTextColor(getResources().getColor(R.color.text_juhuang));
			tv_left.setTextColor(getResources().getColor(R.color.text_hei));
			iv_bm_right.setBackgroundResource(R.drawable.list_img_01);
			iv_bm_left.setBackgroundColor(getResources().getColor(
					R.color.touming));
			// 按 favor 排
			sortby = "favor";
			page = 1;
			isRefresh = true;
			isAll = false;
			lpd.create(mContext, 0);
			lpd.show();
			new ListTask(isTag, type, sortby, 10, page, 0, LocationInfo
					.getInstance().getLat(), LocationInfo.getInstance()
					.getLng(), null, resultListener).execute();
			break;
		}
		this.currentItem = currentItem;
	}

	/**
	 * Receives every ListTask result, whichever path started the request.
	 */
	ListTask.listIF resultListener = new ListTask.listIF() {

		@Override
		public void onPostExecute(List<UnitDetailInfo> result, int total) {
			// The tab switch's loading dialog is cancelled for every result, null included.
			if (lpd.isActive()) {
				lpd.cancel();
			}
			// Null and empty results both show the no-data text and a toast. Rows already shown
			// are kept, and mProgress is hidden only when a result has rows.
			if (result != null) {
				if (result.size() != 0) {
					mProgress.setVisibility(View.GONE);
					if (isRefresh) {
						mInfos.clear();
						isRefresh = false;
					}
					// 去掉末尾的加载/到底占位项
					if (mInfos.size() != 0) {
						mInfos.remove(mInfos.size() - 1);
					}
					mInfos.addAll(result);
					// Say each result holds 10 rows and total is 25. The first result leaves 10
					// rows plus a loading placeholder (11 entries) and page 2. The second removes
					// the placeholder and leaves 20 rows plus a placeholder, with page 3. The
					// third adds 5 rows to reach 25, equal to total, so isAll is set, the end
					// placeholder is added and page and fAdd stay unchanged.
					if (total == mInfos.size()) {
						isAll = true;
					}
					if (!isAll) {
						fAdd = true;
						UnitDetailInfo bean = new UnitDetailInfo();
						bean.setHasData(true);
						bean.setAllTag(false);
						mInfos.add(bean);
						page++;
					} else {
						UnitDetailInfo bean = new UnitDetailInfo();
						bean.setHasData(true);
						bean.setAllTag(true);
						mInfos.add(bean);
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
			onLoad();
		}
	};

	/**
	 * Draws each entry of mInfos. Real units use a recycled item_list_content view with a
	 * ViewHolder, while the placeholder is inflated fresh every time.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private DisplayImageOptions options;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// The same default picture covers loading, an empty URI and a failure. Images are
			// cached in memory and on disk and decoded as RGB_565, which takes half the memory per
			// pixel of ARGB_8888.
			options = new DisplayImageOptions.Builder().showImageOnLoading(
					R.drawable.def_pic_405).showImageForEmptyUri(R.drawable.def_pic_405)
					.showImageOnFail(R.drawable.def_pic_405).cacheInMemory(true)
					.cacheOnDisk(true).imageScaleType(
							ImageScaleType.IN_SAMPLE_INT).bitmapConfig(
							Bitmap.Config.RGB_565).build();
		}

		class ViewHolder {
			TextView tv_name;
			TextView tv_tuijian;
			TextView tv_zhiding;
			TextView tv_daowoyou;
			TextView tv_dianzan;
			TextView tv_juli;
			TextView tv_addr;
			TextView tv_bf;
			ImageView iv_pic;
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
			ViewHolder holder = null;
			// Placeholder views are never tagged, so the tag check keeps them from being reused as
			// unit rows.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.item_list_content,
						null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_tuijian = (TextView) convertView
						.findViewById(R.id.tv_tuijian);
				holder.tv_zhiding = (TextView) convertView
						.findViewById(R.id.tv_zhiding);
				holder.tv_daowoyou = (TextView) convertView
						.findViewById(R.id.tv_daowoyou);
				holder.tv_dianzan = (TextView) convertView
						.findViewById(R.id.tv_dianzan);
				holder.tv_juli = (TextView) convertView
						.findViewById(R.id.tv_juli);
				holder.tv_addr = (TextView) convertView
						.findViewById(R.id.tv_addr);
				holder.tv_bf = (TextView) convertView.findViewById(R.id.tv_bf);
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				convertView.setTag(holder);
			}

			View v;
			// For a placeholder the holder's view is left unused and a new view is returned.
			if (mInfos.get(position).isHasData()) {
				// 末尾占位项：已全部加载或正在加载
				if (mInfos.get(position).isAllTag()) {
					v = mInflater.inflate(R.layout.daolan_item_nodata, null);
				} else {
					v = mInflater.inflate(R.layout.daolan_item_progress, null);
				}
			} else {
				v = convertView;
				String tag = mInfos.get(position).getTag();
				if (tag != null) {
					// Tags are matched by substring, so a tag containing both words shows both
					// badges. A null tag hides both.
					if (tag.contains("置顶")) {
						holder.tv_zhiding.setVisibility(View.VISIBLE);
					} else {
						holder.tv_zhiding.setVisibility(View.GONE);
					}
					if (tag.contains("推荐")) {
						holder.tv_tuijian.setVisibility(View.VISIBLE);
					} else {
						holder.tv_tuijian.setVisibility(View.GONE);
					}
				} else {
					holder.tv_tuijian.setVisibility(View.GONE);
					holder.tv_zhiding.setVisibility(View.GONE);
				}
				// tv_daowoyou is shown only for type "1" units that have a non-null app value.
				if (mInfos.get(position).getUnit_type().equals("1")) {
					if (mInfos.get(position).getApp() != null) {
						holder.tv_daowoyou.setVisibility(View.VISIBLE);
					} else {
						holder.tv_daowoyou.setVisibility(View.GONE);
					}
				} else {
					holder.tv_daowoyou.setVisibility(View.GONE);
				}
				holder.tv_name.setText(mInfos.get(position).getUnit_name());
				// A null saygood shows "0". Otherwise the string is parsed as an int and formatted
				// by Utils.dianZan.
				if (mInfos.get(position).getSaygood() == null) {
					holder.tv_dianzan.setText("0");
				} else {
					holder.tv_dianzan.setText(Utils.dianZan(Integer
							.parseInt(mInfos.get(position).getSaygood())));
				}
				holder.tv_addr.setText(mInfos.get(position).getAddress());
				// The unit's coordinate strings are parsed and measured against the current
				// LocationInfo position, and the distance text comes from LatLngToM.gps2String.
				double lat1 = Double
						.parseDouble(mInfos.get(position).getLatitude());
				double lng1 = Double
						.parseDouble(mInfos.get(position).getLongitude());
				double lat = LocationInfo.getInstance().getLat();
				double lng = LocationInfo.getInstance().getLng();
				holder.tv_juli.setText(new LatLngToM().gps2String(lat1, lng1,
						lat, lng));
				// The default picture is set first so that a recycled row does not show the
				// previous row's image while loading. A null thumb_url leaves the default in
				// place.
				holder.iv_pic.setImageResource(R.drawable.def_pic_405);
				if(mInfos.get(position).getThumb_url() != null) {
					ImageLoader.getInstance().displayImage(
							PicDictToll.getUrl(mInfos.get(position)
									.getThumb_url(), 405), holder.iv_pic,
							options);
				}
				holder.tv_bf.setText(mInfos.get(position).getBrief());
			}
			return v;
		}
	}
}
