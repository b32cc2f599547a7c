/*
 * Lists the child tags of the tag passed in the intent and loads them page by page into a
 * pull-to-refresh list whose last row is a sentinel entry. init wires the refresh, scroll and
 * click listeners and starts the first TagChildAPI request. Every response lands in tagChildIF,
 * which merges the results into mInfos and appends a fresh sentinel. The sentinel's allTag flag
 * tells MyAdapter whether to draw a loading row or an end-of-data row, and fAdd gates the next
 * scroll-triggered request. Tapping a row opens UnitListActivity for that tag, sorted by distance.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.TagChildAPI;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.TagInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 美食Activity
 */
public class MeiShiActivity extends StyleSlidingBackAnimActivity {

	private ImageView bn_back;
	private TextView tv_title;
	private XListView lv_list;

	private Context mContext;
	private Intent mIntent;
	private String title;
	private int tagId;

	private View mProgress;
	private TextView tisi;
	private ProgressBar progressBar;

	private List<TagInfo> mInfos;
	private MyAdapter mAdapter;

	/**
	 * fAdd is true only while a loading sentinel is shown and no request is pending; isAll marks
	 * that mInfos holds total items; isRefresh tells the next callback to drop the old list first.
	 */
	private boolean fAdd, isAll, isRefresh;
	private int page = 1;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_meishi;
	}

	@Override
	public void findView() {
		bn_back = (ImageView) findViewById(R.id.bn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_list = (XListView) findViewById(R.id.lv_list);
		// Pull-up loading stays off, because more pages are requested from onScroll instead; that
		// is why onLoadMore is left empty.
		lv_list.setPullLoadEnable(false);
		mProgress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		bn_back.setOnClickListener(this);
	}

	@Override
	public void init() {
		mContext = this;
		mIntent = getIntent();
		title = mIntent.getStringExtra("title");
		tv_title.setText(title);
		tagId = mIntent.getIntExtra("tagId", 0);
		mInfos = new ArrayList<TagInfo>();
		mAdapter = new MyAdapter();
		lv_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Resetting isAll lets the merge append a loading sentinel again if the reload
				// falls short of total. isRefresh makes the callback clear mInfos, so no stale
				// sentinel gets removed.
				page = 1;
				isRefresh = true;
				isAll = false;
				new TagChildAPI(tagId, tagChildIF).execute();
			}

			@Override
			public void onLoadMore() {
			}
		});
		lv_list.setAdapter(mAdapter);
		// PauseOnScrollListener stops image loading while the list scrolls or flings and forwards
		// the events to the wrapped listener.
		lv_list.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires once the last row is visible: with 11 rows and 6 visible, firstVisibleItem
				// must reach 5. Clearing fAdd first stops further scroll events from starting a
				// second request before the callback sets it again.
				if (fAdd && (firstVisibleItem >= totalItemCount
						- visibleItemCount)) {
					fAdd = false;
					new TagChildAPI(tagId, tagChildIF).execute();
				}
			}
		}));
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MeiShiActivity.this,
						UnitListActivity.class);
				intent.putExtra("isTag", true);
				// Click positions are one ahead of mInfos indices, hence position - 1. The tag
				// title, the id and the incoming menu extra are passed on.
				intent.putExtra("title", mInfos.get(position - 1).getTitle());
				intent.putExtra("id", mInfos.get(position - 1).getId());
				intent.putExtra("sortby", "distance");
				intent.putExtra("menu",
						mIntent.getSerializableExtra("menu"));
				startActivity(intent);
			}
		});
		new TagChildAPI(tagId, tagChildIF).execute();
	}

	TagChildAPI.TagChildIF tagChildIF = new TagChildAPI.TagChildIF() {

		@Override
		public void onPostExecute(int total, List<TagInfo> result) {
			// A null or empty result leaves the list as it is, shows the no-data text in the
			// progress panel and raises a toast.
			if (result != null) {
				if (result.size() != 0) {
					mProgress.setVisibility(View.GONE);
					if (isRefresh) {
						mInfos.clear();
						isRefresh = false;
					}
					// The previous tail is always a sentinel, so it is dropped before appending.
					// Example with total 25: 10 items give 10 rows plus a loading sentinel. The
					// next 10 replace that sentinel and reach 20 plus a new one. Five more reach
					// 25, set isAll and append an end sentinel.
					if (mInfos.size() != 0) {
						mInfos.remove(mInfos.size() - 1);
					}
					mInfos.addAll(result);
					if (total == mInfos.size()) {
						isAll = true;
					}
					if (!isAll) {
						fAdd = true;
						TagInfo info = new TagInfo();
						info.setHasData(true);
						info.setAllTag(false);
						mInfos.add(info);
						page++;
					} else {
						TagInfo info = new TagInfo();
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
			// Runs on every outcome, so the refresh header stops and shows the current time.
			onLoad();
		}
	};

	private void onLoad() {
		lv_list.stopRefresh();
		lv_list.stopLoadMore();
		CCM_DateTime dateTime = new CCM_DateTime();
		lv_list.setRefreshTime(dateTime.Datetime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_back:
			finish();
			break;

		default:
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		/**
		 * Loading, empty-URI and failure cases all show the same placeholder; RGB_565 and
		 * in-sample scaling reduce bitmap memory.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_300)
				.showImageForEmptyUri(R.drawable.def_pic_300)
				.showImageOnFail(R.drawable.def_pic_300).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		public MyAdapter() {
			mInflater = LayoutInflater.from(mContext);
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

			// Sentinel rows are inflated without a holder tag, so a recycled sentinel view has no
			// tag and must be inflated anew to serve as a content row.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.daolan_item_meishi,
						null);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows flagged hasData are sentinels: allTag picks the end-of-data layout, otherwise
			// the progress layout is used; any other row is drawn as content.
			if (mInfos.get(position).isHasData()) {
				if (mInfos.get(position).isAllTag()) {
					convertView = mInflater.inflate(R.layout.daolan_item_nodata,
							null);
				} else {
					convertView = mInflater.inflate(
							R.layout.daolan_item_progress, null);
				}
			} else {
				holder.tv_name.setText(mInfos.get(position).getTitle());
				holder.tv_content.setText(mInfos.get(position).getBrief());
				// Resetting to the placeholder before loading keeps a recycled view from showing
				// the previous row's picture; rows without an image URL keep the placeholder.
				holder.iv_pic.setImageResource(R.drawable.def_pic_300);
				if (mInfos.get(position).getImageUrl() != null)
					ImageLoader.getInstance().displayImage(
							PicDictToll.getUrl(mInfos.get(position)
									.getImageUrl(), 300), holder.iv_pic,
							options);
			}
			return convertView;
		}

		class ViewHolder {
			private ImageView iv_pic;
			private TextView tv_name;
			private TextView tv_content;
		}
	}
}
