/*
 * Shows a paged list of units for one tag whose id and title arrive as intent extras, fetching
 * pages of 10 through TagUnitListAPI and opening a detail screen when a row is tapped. init wires
 * pull-to-refresh, scroll-driven paging and item clicks, then sends the first request. Every
 * response lands in tagUintListIF, which appends to mInfos, the list the adapter also reads. After
 * a non-empty response the list ends with one synthetic status row whose all-tag flag says whether
 * more pages remain, and that row is removed before the next page is appended.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.adapters.TagAdapter;
import com.dralaro.apis.TagUnitListAPI;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.Cai_TitleBgTool;
import com.dralaro.values.UnitDetailInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class TagListActivity extends StyleSlidingBackAnimActivity {

	public static final String TITLE = "title";
	public static final String ID = "id";

	/**
	 * Gates scroll-driven loading so only one request goes out per page: set when a response
	 * leaves more pages, cleared as soon as onScroll sends the next request.
	 */
	private boolean fAdd;
	private Context mContext;
	private List<UnitDetailInfo> mInfos;
	private TagAdapter mAdapter;
	private XListView lv_list;
	private ImageButton ib_list_back, ib_list_ditu;
	private ImageView iv_list_title, iv_title_bg;
	private TextView tv_list_title, tisi;
	private ProgressBar progressBar;
	private View mProgress;
	private String titleName;
	private String tagId;
	private String sortby;
	private boolean isRefresh;
	/**
	 * True while the title background shows variant A, so each switch runs once per crossing
	 * rather than on every scroll event.
	 */
	private boolean bgTag = false;
	private boolean isAll;
	/**
	 * Next page number to request; starts at 1 and is only incremented when a response leaves more
	 * pages.
	 */
	private int page = 1;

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
		// Built-in pull-to-load is off; further pages are requested from onScroll instead.
		lv_list.setPullLoadEnable(false);
		mProgress = findViewById(R.id.progress);
		tisi = (TextView) findViewById(R.id.tv_tisi);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ib_list_back.setOnClickListener(this);
		ib_list_ditu.setOnClickListener(this);
		tv_list_title.setOnClickListener(this);
		iv_list_title.setOnClickListener(this);
	}

	@Override
	public void init() {
		mContext = this;
		tagId = getIntent().getStringExtra(ID);
		titleName = getIntent().getStringExtra(TITLE);
		tv_list_title.setText(titleName);
		mInfos = new ArrayList<UnitDetailInfo>();
		mAdapter = new TagAdapter(mContext, mInfos);
		lv_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts at page 1, and isRefresh makes the callback clear the old
				// rows before appending.
				page = 1;
				isRefresh = true;
				isAll=false;
				new TagUnitListAPI(tagId, 10, page,tagUintListIF).execute();
			}
			@Override
			public void onLoadMore() {
			}
		});
		lv_list.setAdapter(mAdapter);
		lv_list.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page once the end of the list is visible
				if (fAdd) {
					// Fires once the last rows are on screen, e.g. with 13 items and 8 visible it
					// triggers when the first visible index reaches 5.
					if (firstVisibleItem >= totalItemCount - visibleItemCount) {
						fAdd = false;
						new TagUnitListAPI(tagId, 10, page,tagUintListIF).execute();
					}
				}
				// Switches to background A when row 1 becomes the first visible row and back to B
				// on returning to row 0.
				if (bgTag) {
					if (firstVisibleItem == 0) {
						bgTag = false;
						Mlog.d("1");
						new Cai_TitleBgTool().changeBg_B(mContext, iv_title_bg);
					}
				} else {
					if (firstVisibleItem == 1) {
						bgTag = true;
						Mlog.d("2");
						new Cai_TitleBgTool().changeBg_A(mContext, iv_title_bg);
					}
				}
			}
		}));
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {
				// position is offset by one from mInfos, hence position-1; unit type "1" opens
				// LianShuJQActivity, any other opens UnitDetailActivity.
				if (mInfos.get(position-1).getUnit_type().equals("1")) {
					Intent intent = new Intent(mContext, LianShuJQActivity.class);
					intent.putExtra("id", mInfos.get(position-1).getUnit_id());
					intent.putExtra("title", mInfos.get(position-1).getUnit_name());
					startActivity(intent);
					overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
				}else{
					Intent intent = new Intent(mContext, UnitDetailActivity.class);
					intent.putExtra("id", mInfos.get(position-1).getUnit_id());
					intent.putExtra("title", mInfos.get(position-1).getUnit_name());
					startActivity(intent);
					overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_yuandian);
				}
			}
		});

		// Initial request for page 1.
		new TagUnitListAPI(tagId, 10, page,tagUintListIF).execute();
	}

	TagUnitListAPI.TagUintListIF tagUintListIF = new TagUnitListAPI.TagUintListIF() {
		@Override
		public void onPostExecute(List<UnitDetailInfo> result, int total) {
			// A null or empty result only shows the no-data message and leaves mInfos unchanged.
			if (result != null) {
				if (result.size() != 0) {
					mProgress.setVisibility(View.GONE);
					if (isRefresh) {
						mInfos.clear();
						isRefresh = false;
					}
					// drop the trailing status row before appending the new page
					if (mInfos.size()!=0) {
						// Example with total 25: page 1 gives 10 units plus a status row (11);
						// page 2 removes it (10), adds 10 (20), then appends a new status row and
						// moves to page 3.
						mInfos.remove(mInfos.size()-1);
					}
					mInfos.addAll(result);
					// Compared after the status row is removed, so the size counts only real
					// units; on the third page of total 25 it reaches 25 and marks the list
					// complete.
					if(total == mInfos.size()) {
						isAll = true;
					}
					if (!isAll) {
						fAdd=true;
						UnitDetailInfo info = new UnitDetailInfo();
						info.setHasData(true);
						info.setAllTag(false);
						mInfos.add(info);
						page++;
					}else {
						UnitDetailInfo info = new UnitDetailInfo();
						info.setHasData(true);
						info.setAllTag(true);
						mInfos.add(info);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					progressBar.setVisibility(View.GONE);
					tisi.setText(R.string.str_noData);
					Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
				}
			} else {
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
			}
			onLoad();
		}
	};

	/**
	 * Runs after every response, success or not, to stop both XListView indicators and stamp the
	 * refresh time.
	 */
	private void onLoad() {
		lv_list.stopRefresh();
		lv_list.stopLoadMore();
		lv_list.setRefreshTime(new CCM_DateTime().Datetime());
	}

	@Override
	public void onClick(View v) {
	}

}
