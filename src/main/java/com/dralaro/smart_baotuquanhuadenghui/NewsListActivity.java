/*
 * Shows a paged news list from NewsListTaskAPI for one menu id or one tag. init sets up
 * pull-to-refresh, scroll-driven paging and taps, then requests page 1. The shared newsListIF
 * appends each page to mInfos, or replaces it after a refresh, and moves page forward while more
 * remain. The flags fAdd and isRefresh tie these steps together. MyAdapter reads mInfos directly
 * and marks rows as new by comparing them with a visit time it reads once.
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

import com.dralaro.apis.NewsListTaskAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.Utils;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.TitleImageInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表 of one menu ("id"), or of one tag when "isTag". Pages load as the end of the list comes
 * into view; posts newer than the previous visit (rdata Values.DS+"old") are marked new. A tap
 * opens NewsDetailActivity with the id as its type.
 */
public class NewsListActivity extends StyleSlidingBackAnimActivity {

	private Context mContext;
	private XListView lv_list;
	private TextView tv_list_title, tisi;
	private ProgressBar progressBar;
	private View mProgress;
	private List<PostInfo> mInfos = new ArrayList<PostInfo>();
	private MyAdapter mAdapter;
	/**
	 * isRefresh makes the next non-empty result replace mInfos, and fAdd allows one
	 * scroll-triggered load.
	 */
	private boolean isTag, fAdd, isRefresh;
	private int id;
	/**
	 * One-based number of the next page to request; reset to 1 by a refresh.
	 */
	private int page = 1;
	/**
	 * Page size sent with every request.
	 */
	private int count = 10;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_list;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_list_back).setOnClickListener(this);
		findViewById(R.id.ib_list_ditu).setVisibility(View.GONE);
		tv_list_title = (TextView) findViewById(R.id.tv_list_title);
		lv_list = (XListView) findViewById(R.id.lv_list);
		// Pull-up loading is off because more pages load from onScroll instead.
		lv_list.setPullLoadEnable(false);
		mProgress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	public void init() {
		mContext = this;
		tv_list_title.setText(getIntent().getStringExtra("title"));
		id = getIntent().getIntExtra("id", 0);
		isTag = getIntent().getBooleanExtra("isTag", false);
		mAdapter = new MyAdapter();
		lv_list.setAdapter(mAdapter);
		lv_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// After a refresh the first page is fetched again, and the old rows are cleared
				// only once it arrives, so a failed refresh keeps them.
				page = 1;
				isRefresh = true;
				load();
			}

			@Override
			public void onLoadMore() {
			}
		});
		lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// fAdd is re-armed only by a page that leaves more to load, so each page is asked
				// for once.
				if (fAdd && firstVisibleItem >= totalItemCount - visibleItemCount) {
					// Cleared before load so that further scroll events do not send the same page
					// again while it is loading.
					fAdd = false;
					load();
				}
			}
		});
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				// Position 0 is the list's pull-to-refresh header.
				if (position < 1 || position > mInfos.size()) {
					return;
				}
				// The list header takes position 0, so row n of the list is mInfos index n minus
				// 1.
				PostInfo post = mInfos.get(position - 1);
				TitleImageInfo titleImageInfo = post.getTitleImageInfo();
				Intent intent = new Intent(mContext, NewsDetailActivity.class);
				intent.putExtra("url", post.getUrl());
				intent.putExtra("title", post.getTitle());
				// The detail page gets a 456-sized image URL, while list rows use 300.
				intent.putExtra("picUrl", titleImageInfo != null ? PicDictToll.getUrl(titleImageInfo.getUrl(), 456) : null);
				intent.putExtra("type", id);
				intent.putExtra("rid", post.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
			}
		});
		load();
	}

	private void load() {
		// Each request uses the current page and count; only the callback moves page forward.
		new NewsListTaskAPI(isTag, null, id, page, count, null, newsListIF).execute();
	}

	NewsListTaskAPI.NewsListIF newsListIF = new NewsListTaskAPI.NewsListIF() {
		@Override
		public void onPostExecute(List<PostInfo> result, int total) {
			// A null or empty result never clears rows, even during a refresh.
			if (result != null && result.size() != 0) {
				mProgress.setVisibility(View.GONE);
				if (isRefresh) {
					mInfos.clear();
					isRefresh = false;
				}
				mInfos.addAll(result);
				// With total 25 and count 10, pages 1 and 2 leave 10 and 20 rows and arm fAdd.
				// Page 3 reaches 25, so fAdd stays false and loading stops.
				if (mInfos.size() < total) {
					fAdd = true;
					page++;
				}
				mAdapter.notifyDataSetChanged();
			} else if (mInfos.size() == 0) {
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
			}
			// Both indicators are stopped after every response, whether it succeeded or not.
			lv_list.stopRefresh();
			lv_list.stopLoadMore();
			lv_list.setRefreshTime(new CCM_DateTime().Datetime());
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_list_back) {
			finish();
		}
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(mContext);
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_300).showImageForEmptyUri(R.drawable.def_pic_300)
				.showImageOnFail(R.drawable.def_pic_300).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		private CCM_DateTime ccm_DateTime = new CCM_DateTime();
		private long oldData;

		MyAdapter() {
			// The previous visit time is read once per adapter. Without a stored value, a fixed
			// early default makes practically every post count as new.
			String old = ACache.get(mContext, "rdata").getAsString(Values.DS + "old");
			oldData = ccm_DateTime.StringToLong(old != null ? old : "2015-01-01 00:00:00");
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
			// Every view in the row is set again below, including the tag, the new badge, the
			// distance and the image, so a recycled row does not keep values from an earlier post.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.daolan_item_news_list, null);
			}
			PostInfo post = mInfos.get(position);
			ImageView iv_news_pic = (ImageView) convertView.findViewById(R.id.iv_news_pic);
			TextView tv_news_juli = (TextView) convertView.findViewById(R.id.tv_news_juli);
			TextView tv_news_tag = (TextView) convertView.findViewById(R.id.tv_news_tag);
			((TextView) convertView.findViewById(R.id.tv_news_title)).setText(post.getTitle());
			((TextView) convertView.findViewById(R.id.tv_news_date)).setText(post.getCreatedAt());

			// Same badges as the news rows of LianShuJQActivity: 置顶/推荐 tag, and "new" for a
			// post dated after the previous visit.
			if ("置顶".equals(post.getTag())) {
				tv_news_tag.setBackgroundResource(R.drawable.list_01);
				tv_news_tag.setVisibility(View.VISIBLE);
			} else if ("推荐".equals(post.getTag())) {
				tv_news_tag.setBackgroundResource(R.drawable.list_02);
				tv_news_tag.setVisibility(View.VISIBLE);
			} else {
				tv_news_tag.setVisibility(View.GONE);
			}
			// createdAt holds only the date, so midnight is appended. A post dated the same day as
			// the stored visit is therefore never marked new, because midnight of that day is not
			// later than the visit time.
			boolean isNew = ccm_DateTime.StringToLong(post.getCreatedAt() + " 00:00:00") > oldData;
			convertView.findViewById(R.id.tv_news_new).setVisibility(isNew ? View.VISIBLE : View.GONE);

			// Distance is shown only when both coordinates are present, measured to the user
			// location held by LocationInfo.
			if (!Utils.isEmpty(post.getLatitude()) && !Utils.isEmpty(post.getLongitude())) {
				tv_news_juli.setText(new LatLngToM().gps2String(Double.parseDouble(post.getLatitude()),
						Double.parseDouble(post.getLongitude()), LocationInfo.getInstance().getLat(),
						LocationInfo.getInstance().getLng()));
			} else {
				tv_news_juli.setText("");
			}

			TitleImageInfo titleImageInfo = post.getTitleImageInfo();
			// A post without an image gets the default picture directly, which also replaces any
			// image left on a recycled row.
			if (titleImageInfo != null && titleImageInfo.getUrl() != null) {
				ImageLoader.getInstance().displayImage(PicDictToll.getUrl(titleImageInfo.getUrl(), 300), iv_news_pic, options);
			} else {
				iv_news_pic.setImageResource(R.drawable.def_pic_300);
			}
			return convertView;
		}
	}
}
