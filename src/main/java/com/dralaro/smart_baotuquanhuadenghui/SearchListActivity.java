/*
 * Shows search results for the query passed in the "sq" extra, as two paged lists: places
 * (UnitDetailInfo) and news posts (PostInfo). Each list is loaded five items at a time by an async
 * task. The task's callback appends the page to the list's backing list and moves the page counter
 * on, and the "more" rows ask for the next page. A sliding drawer holds a filter form with a price
 * range, two seek bars on stepped scales for popularity and distance, and tags from the server
 * that can be toggled. Confirming the filter builds a URL-encoded JSON string, reloads the unit
 * list from page 1 with it and hides the news section.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.ListTask;
import com.dralaro.apis.NewsListTaskAPI;
import com.dralaro.apis.SearchTagsAPI;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib.views.linearlayoutforlistview.LinearLayoutBaseAdapter;
import com.dralaro.cai_lib.views.linearlayoutforlistview.MyLinearLayoutForListView;
import com.dralaro.cai_lib.views.tag.Tag;
import com.dralaro.cai_lib.views.tag.TagListView;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.TagInfo;
import com.dralaro.values.TitleImageInfo;
import com.dralaro.values.UnitDetailInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchListActivity extends StyleAnimActivity {
	/**
	 * The query text from the launching intent. It is sent with every unit and news request.
	 */
	private String sq;
	/**
	 * Filter parameters as URL-encoded JSON. It stays null until the filter is first confirmed,
	 * and paging in the unit list reuses it.
	 */
	private String qp;
	private EditText ed_price_min;
	private EditText ed_price_max;
	private SeekBar sb_hot;
	private SeekBar sb_juli;
	private TextView tv_hot;
	private TextView tv_juli;
	private TagListView tl_tag;
	/**
	 * These hold the values last confirmed in the drawer. renqi and juli are stepped values from
	 * renqi() and juli(), not raw seek bar progress.
	 */
	private int minP;
	private int maxP;
	private int renqi;
	private int juli;
	private Context mContext;
	private MyLinearLayoutForListView ll_content;
	private List<UnitDetailInfo> unitInfos;
	private List<PostInfo> postInfos;
	private MyLinearLayoutForListView ll_content_news;
	private LinearLayout ll_unit;
	private LinearLayout ll_news;
	private MyAdapter unitAdapter;
	private MyAdapter postAdapter;
	private TextView tv_sq;
	private TextView tv_sq_news;
	private LinearLayout ll_more;
	private LinearLayout ll_more_news;
	private SlidingDrawer sd;
	/**
	 * unitFAdd is set true only after a non-empty page arrives while the total is not yet reached,
	 * and a click on ll_more does nothing while it is false. unitPage is the next page to request.
	 */
	private boolean unitFAdd;
	private int unitPage = 1;
	private boolean postFAdd;
	private int postPage = 1;
	private View view_bg;
	private TextView tv_shaixuan;
	
	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_search_list;
	}

	@Override
	public void findView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		Button bn_shaixuan = (Button) findViewById(R.id.bn_shaixuan);
		tv_shaixuan = (TextView) findViewById(R.id.tv_shaixuan);
		ll_unit = (LinearLayout) findViewById(R.id.ll_unit);
		tv_sq = (TextView) findViewById(R.id.tv_sq);
		ll_content = (MyLinearLayoutForListView) findViewById(R.id.ll_content);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_news = (LinearLayout) findViewById(R.id.ll_news);
		tv_sq_news = (TextView) findViewById(R.id.tv_sq_news);
		ll_content_news = (MyLinearLayoutForListView) findViewById(R.id.ll_content_news);
		ll_more_news = (LinearLayout) findViewById(R.id.ll_more_news);
		sd = (SlidingDrawer) findViewById(R.id.sd);
		view_bg = findViewById(R.id.view_bg);
		ib_back.setOnClickListener(this);
		bn_shaixuan.setOnClickListener(this);
		tv_shaixuan.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		ll_more_news.setOnClickListener(this);
		// Units of type "1" open LianShuJQActivity and all other units open UnitDetailActivity;
		// both screens get the id and title extras.
		ll_content.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener() {
			@Override
			public void onItemClicked(View v, Object obj, int position) {
				UnitDetailInfo detailInfo = (UnitDetailInfo) obj;
				if (detailInfo.getUnit_type().equals("1")) {
					Intent intent = new Intent(mContext,LianShuJQActivity.class);
					intent.putExtra("id", detailInfo.getUnit_id());
					intent.putExtra("title", detailInfo.getUnit_name());
					startActivity(intent);
				}else {
					Intent intent = new Intent(mContext,UnitDetailActivity.class);
					intent.putExtra("id", detailInfo.getUnit_id());
					intent.putExtra("title", detailInfo.getUnit_name());
					startActivity(intent);
				}
			}
		});
		ll_content_news.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener() {
			@Override
			public void onItemClicked(View v, Object obj, int position) {
				Intent intent = new Intent(mContext,NewsDetailActivity.class);
				intent.putExtra("url", ((PostInfo)obj).getUrl());
				TitleImageInfo titleImageInfo = ((PostInfo)obj).getTitleImageInfo();
				// picUrl is null when the post has no title image. Otherwise it is the image URL
				// passed through PicDictToll with 456.
				intent.putExtra("picUrl", titleImageInfo != null ? PicDictToll.getUrl(titleImageInfo.getUrl(), 456) : null);
				intent.putExtra("title", ((PostInfo)obj).getTitle());
				intent.putExtra("rid", ((PostInfo)obj).getId());
				startActivity(intent);
			}
		});
		// view_bg is the backdrop behind the drawer. It shows while the drawer is open and hides
		// when it closes.
		sd.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				view_bg.setVisibility(View.VISIBLE);
			}
		});
		sd.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				view_bg.setVisibility(View.GONE);
			}
		});
		sd.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
			@Override
			public void onScrollStarted() {
				// Shows the backdrop as soon as a drag begins on a closed drawer, before it has
				// fully opened.
				if (!sd.isOpened()) {
					view_bg.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onScrollEnded() {
				
			}
		});
		
		// Binds the drawer's filter widgets after the main views.
		mFindView();
	}

	@Override
	public void init() {
		// Sets texts on views bound in findView, so findView must have run first.
		mContext = this;
		sq = getIntent().getStringExtra("sq");
		tv_shaixuan.setText(sq);
		tv_sq.setText(sq);
		tv_sq_news.setText(sq);
		// The adapters keep these same list objects and the callbacks append to them, so the lists
		// may be cleared but must never be swapped for new ones.
		unitInfos = new ArrayList<UnitDetailInfo>();
		postInfos = new ArrayList<PostInfo>();
		unitAdapter = new MyAdapter(mContext, unitInfos,true);
		postAdapter = new MyAdapter(mContext, postInfos,false);
		ll_content.setAdapter(unitAdapter);
		ll_content_news.setAdapter(postAdapter);
		//单位
		new ListTask(false, 0, "distance", 5, unitPage, 0,LocationInfo.getInstance().getLat(), LocationInfo.getInstance().getLng(), 
				sq, null, resultListener).execute();
		//新闻
		new NewsListTaskAPI(false, "distance", 0, postPage, 5,sq, newsListIF).execute();
		//标签
		new SearchTagsAPI(sq, searchTagsIF).execute();
	}

	/**
	 * A null or empty result changes nothing, so unitFAdd stays false and "more" stops responding.
	 * For example, with total 12 and pages of 5, the size goes 5, then 10, then 12. At 12 the
	 * "more" row hides, and after each earlier page unitPage moves on by one.
	 */
	ListTask.listIF resultListener = new ListTask.listIF() {
		@Override
		public void onPostExecute(List<UnitDetailInfo> result, int total) {
			if (result!=null&&result.size()!=0) {
				if (unitInfos.size()==0) {
					ll_unit.setVisibility(View.VISIBLE);
				}
				unitInfos.addAll(result);
				unitAdapter.notifyDataSetChanged();
				// The "more" row hides once the loaded count equals the server total. Otherwise
				// it shows (again, after a filter) and the next page number is queued.
				if (unitInfos.size()==total) {
					ll_more.setVisibility(View.GONE);
				}else {
					ll_more.setVisibility(View.VISIBLE);
					unitFAdd = true;
					unitPage++;
				}
			}
		}
	};
	/**
	 * Unlike the unit callback, this one never makes ll_more_news visible. It only hides the row
	 * once every post is loaded, so its starting visibility comes from the layout.
	 */
	NewsListTaskAPI.NewsListIF newsListIF = new NewsListTaskAPI.NewsListIF() {
		
		@Override
		public void onPostExecute(List<PostInfo> result, int total) {
			if (result!=null&&result.size()!=0) {
				if (postInfos.size()==0) {
					ll_news.setVisibility(View.VISIBLE);
				}
				postInfos.addAll(result);
				postAdapter.notifyDataSetChanged();
				if (postInfos.size()==total) {
					ll_more_news.setVisibility(View.GONE);
				}else {
					postFAdd = true;
					postPage++;
				}
			}
		}
	};
    
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Tapping the query text finishes the activity, just like the back button.
		if (vid == R.id.ib_back || vid == R.id.tv_shaixuan) {
			finish();
		}else if (vid == R.id.bn_shaixuan) {
			sd.animateOpen();
		}else if (vid == R.id.ll_more) {
			if (unitFAdd) {
				// The flag is cleared before the request so that repeated taps cannot ask for the
				// same page twice. The callback sets it again.
				unitFAdd =false;
				// Passes the current juli and qp, so paging after a filter continues the filtered
				// results.
				new ListTask(false, 0, "distance", 5, unitPage, juli,LocationInfo.getInstance().getLat(), LocationInfo.getInstance().getLng(), 
						sq, qp, resultListener).execute();
			}
		}else if (vid == R.id.ll_more_news) {
			if (postFAdd) {
				postFAdd = false;
				// News paging sends only the query; the drawer filter never applies to news.
				new NewsListTaskAPI(false, "distance", 0, postPage, 5,sq, newsListIF).execute();
			}
		}
	}

	/**
	 * One adapter class serves both lists. isUnit decides whether items are read as UnitDetailInfo
	 * or PostInfo, so it must match the list passed in. The options show search_small while
	 * loading, for a missing URI and on failure. They also decode images in RGB_565, which uses
	 * half the memory of ARGB_8888.
	 */
	private class MyAdapter extends LinearLayoutBaseAdapter{
		private DisplayImageOptions options;
		private boolean isUnit;
		public MyAdapter(Context context, List<? extends Object> list, boolean isUnit) {
			super(context, list);
			this.isUnit = isUnit;
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.search_small) 
			.showImageForEmptyUri(R.drawable.search_small)  
			.showImageOnFail(R.drawable.search_small)       
			.cacheInMemory(true)                        
			.cacheOnDisk(true)                          
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT) 
			.bitmapConfig(Bitmap.Config.RGB_565)    
			.build(); 
		}

		@Override
		public View getView(int position) {
			// Inflates a new row for every position, with no view reuse.
			View view = getLayoutInflater().inflate(R.layout.daolan_item_search_list, null);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_juli = (TextView) view.findViewById(R.id.tv_juli);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			if (isUnit) {
				UnitDetailInfo detailInfo = (UnitDetailInfo) getItem(position);
				tv_name.setText(detailInfo.getUnit_name());
				tv_content.setText(detailInfo.getBrief());
				// Double.parseDouble throws on null or non-numeric text, so each item needs both
				// coordinates.
				double lat1 = Double.parseDouble(detailInfo.getLatitude());
				double lng1 = Double.parseDouble(detailInfo.getLongitude());
				double lat = LocationInfo.getInstance().getLat();
				double lng = LocationInfo.getInstance().getLng();
				// Distance text from LatLngToM between the item and the device location.
				tv_juli.setText(new LatLngToM().gps2String(lat1, lng1, lat, lng));
				// With no thumbnail the loader is not called and the row keeps the layout's
				// default image.
				if (detailInfo.getThumb_url()!=null) {
					ImageLoader.getInstance().displayImage(PicDictToll.getUrl(detailInfo.getThumb_url(), 456), iv_icon, options);
				}
			}else {
				PostInfo postInfo = (PostInfo) getItem(position);
				tv_name.setText(postInfo.getTitle());
				tv_content.setText(postInfo.getBrief());
				double lat1 = Double.parseDouble(postInfo.getLatitude());
				double lng1 = Double.parseDouble(postInfo.getLongitude());
				double lat = LocationInfo.getInstance().getLat();
				double lng = LocationInfo.getInstance().getLng();
				tv_juli.setText(new LatLngToM().gps2String(lat1, lng1, lat, lng));
				TitleImageInfo titleImageInfo = postInfo.getTitleImageInfo();
				if (titleImageInfo!=null&&titleImageInfo.getUrl()!=null) {
					ImageLoader.getInstance().displayImage(PicDictToll.getUrl(titleImageInfo.getUrl(), 456), iv_icon, options);
				}
			}
			return view;
		}
		
	}
	
	private void mFindView(){
		Button tv_clear = (Button) findViewById(R.id.tv_clear);
		Button tv_ok = (Button) findViewById(R.id.tv_ok);
		ed_price_min = (EditText) findViewById(R.id.ed_price_min);
		ed_price_max = (EditText) findViewById(R.id.ed_price_max);
		sb_hot = (SeekBar) findViewById(R.id.sb_hot);
		sb_juli = (SeekBar) findViewById(R.id.sb_juli);
		tv_hot = (TextView) findViewById(R.id.tv_hot);
		tv_juli = (TextView) findViewById(R.id.tv_juli);
		tl_tag = (TagListView) findViewById(R.id.tl_tag);
		// The unselected tag style here must match the deselect branch of MyOnTagClickListener.
		tl_tag.setTagViewBackgroundRes(R.drawable.search_bg4);
		tl_tag.setTagViewTextColorRes(getResources().getColor(R.color.huise_line));
		tv_clear.setOnClickListener(onClickListener);
		tv_ok.setOnClickListener(onClickListener);
		sb_hot.setOnSeekBarChangeListener(seekBarChangeListener);
		sb_juli.setOnSeekBarChangeListener(seekBarChangeListener);
		tl_tag.setOnTagClickListener(new MyOnTagClickListener());
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int mid = v.getId();
			if (mid == R.id.tv_clear) {
				mClear();
			}else if (mid == R.id.tv_ok) {
				mOk();
			}
		}
	};
	/**
	 * Labels show the stepped value live while the bar moves, but the value is stored only in mOk.
	 * For example, sb_hot at 30 gives 100+5*36=280 and shows "【大于280】". sb_juli at 30 gives 6000
	 * m, and 6000/1000 formatted with "#.0" shows "【0-6.0km】". Progress 0 clears the label.
	 */
	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (seekBar.getId() == R.id.sb_hot) {
				if (progress>0) {
					tv_hot.setText("【大于"+renqi()+"】");
				}else {
					tv_hot.setText("");
				}
			}else if (seekBar.getId() == R.id.sb_juli) {
				if (progress>0) {
					DecimalFormat df = new DecimalFormat("#.0"); 
					tv_juli.setText("【0-"+df.format((double)juli()/1000)+"km】");
				}else {
					tv_juli.setText("");
				}
			}
		}
	};
     
	/**
	 * Empty price fields count as 0, and a price that is no whole number within int range is refused
	 * like a wrong range. Only maxP decides whether a price range is sent, so a minimum entered
	 * without a maximum is dropped.
	 */
	private void mOk(){
		String minS = ed_price_min.getText().toString();
		String maxS = ed_price_max.getText().toString();
		try {
			if (minS.equals("")) {
				minP = 0;
			}else {
				minP = Integer.parseInt(minS);
			}
			if (maxS.equals("")) {
				maxP = 0;
			}else {
				maxP = Integer.parseInt(maxS);
			}
		} catch (NumberFormatException e) {
			Toast.makeText(mContext, "价格区间不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		// As the code stands, a minimum of 50 with the maximum left empty gives maxP 0, which is
		// below 50, so it shows the toast and sends nothing.
		if (maxP<minP) {
			Toast.makeText(mContext, "价格区间不正确", Toast.LENGTH_SHORT).show();
		}else {
			renqi = renqi();
			juli = juli();
			try {
				// Builds a string like
				// {"params":{"minCost":10,"maxCost":80,"minSG":280,"tags":"3,7"}}. minSG is always
				// included, even when it is 0.
				JSONObject qpjson = new JSONObject();
				JSONObject params = new JSONObject();
				if (maxP!=0) {
					params.put("minCost", minP);
					params.put("maxCost", maxP);
				}
				params.put("minSG", renqi);
				List<String> tagList = new ArrayList<String>();
				// tags stays null until the tag callback has delivered data.
				if (tags != null) {
					for (Tag tag: tags) {
						if (tag.isB()) {
							tagList.add(tag.getId()+"");
						}
					}
				}
				// Joins the selected ids with commas; ids 3 and 7 give "3,7".
				if (tagList.size()>0) {
					StringBuffer tagS = new StringBuffer();
					for (int i = 0; i < tagList.size(); i++) {
						if (i == 0) {
							tagS.append(tagList.get(0));
						}else {
							tagS.append(",").append(tagList.get(i));
						}
					}
					params.put("tags", tagS.toString());
				}
				qpjson.put("params", params);
				qp = qpjson.toString();
				Mlog.d("qp == "+qp);
				qp = URLEncoder.encode(qp,"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clears the list and starts again from page 1 with the page size of "more", so results
			// from before the filter are not mixed with the filtered ones.
			unitInfos.clear();
			unitAdapter.notifyDataSetChanged();
			unitPage = 1;
			unitFAdd = false;
			new ListTask(false, 0, "distance", 5, unitPage, juli,LocationInfo.getInstance().getLat(), LocationInfo.getInstance().getLng(), 
					sq, qp, resultListener).execute();
			// The news list keeps its items and is not reloaded; it is only hidden.
			ll_news.setVisibility(View.GONE);//每次筛选新闻不显示
			sd.animateClose();
		}
	}
	
	/**
	 * The progress is split into quarters, and each quarter covers ten times the range of the one
	 * before. 0–25 maps to 0–100 in steps of 4, 26–50 to 100–1000 in steps of 36, and 51–75 to
	 * 1000–10000 in steps of 360. Above 75 the value grows from 10000 in steps of 3600. For
	 * example, progress 60 gives 1000+10*360=4600.
	 */
	private int renqi(){
		int num = sb_hot.getProgress();
		if (num<=25) {
			num = num*4;
		}else if (num<=50) {
			num = 100+(num-25)*36;
		}else if (num<=75) {
			num = 1000+(num-50)*360;
		}else {
			num = 10000+(num-75)*3600;
		}
		return num;
	}
	
	/**
	 * Distance in metres. Up to progress 50 each step adds 200 m, reaching 10000 m; after that
	 * each step adds 800 m, so progress 60 gives 18000 m.
	 */
	private int juli(){
		int m = sb_juli.getProgress();
		if (m<=50) {
			m = m*200;
		}else {
			m = 10000+(m-50)*800;
		}
		return m;
	}
	
	/**
	 * Resets the form fields and seek bars only. Selected tags and qp are kept, and no new search
	 * starts until OK is pressed.
	 */
	private void mClear(){
		minP = 0;
		maxP = 0;
		ed_price_min.setText("");
		ed_price_max.setText("");
		renqi = 0;
		juli = 0;
		sb_hot.setProgress(renqi);
		sb_juli.setProgress(juli);
	}
	private List<Tag> tags;
	/**
	 * Builds a Tag for each TagInfo, all unselected. Null or empty data leaves tags null and the
	 * tag view untouched.
	 */
	SearchTagsAPI.SearchTagsIF searchTagsIF = new SearchTagsAPI.SearchTagsIF() {
		@Override
		public void hasData(List<TagInfo> data) {
			if (data!=null && data.size()>0) {
				tags = new ArrayList<Tag>();
				for (int i = 0; i < data.size(); i++) {
					Tag tag = new Tag();
					tag.setId(data.get(i).getId());
					tag.setTitle(data.get(i).getTitle());
					tag.setB(false);
					tags.add(tag);
				}
				tl_tag.setTags(tags);
			}
		}
	};
	
	/**
	 * Switches the selection stored in the Tag, which mOk reads, and swaps the view between the
	 * unselected style (search_bg4, huise_line) and the selected style (search_bg5, baise).
	 */
	private class MyOnTagClickListener implements TagListView.OnTagClickListener{
		@Override
		public void onTagClick(TextView tagView, Tag tag) {
			if (tag.isB()) {
				tagView.setTextColor(getResources().getColor(R.color.huise_line));
				tagView.setBackgroundResource(R.drawable.search_bg4);
				tag.setB(false);
			}else {
				tagView.setTextColor(getResources().getColor(R.color.baise));
				tagView.setBackgroundResource(R.drawable.search_bg5);
				tag.setB(true);
			}
		}
	}
}
