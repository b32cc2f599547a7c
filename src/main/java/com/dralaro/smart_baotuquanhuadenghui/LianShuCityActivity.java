/*
 * Shows one city's profile page as a single ListView, fed by an asynchronous FaceInfoAPI request
 * whose id comes from the "mds" extra or Values.DS. When the response arrives, the header and
 * intro views are built, and then the adapter is attached. In the adapter, row 0 is always the
 * header; the other rows depend on typeTag, which the header's menu callback sets: 0 shows the
 * intro, 1 and 2 show news lists loaded with type 33 or 34, and 3 shows the promote list. The
 * logged-in user is read lazily from the "user" ACache and shared with the comment views. A
 * broadcast receiver is registered in init and unregistered in onDestroy. init sets the title
 * text, so findView must already have run.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.FaceInfoAPI;
import com.dralaro.apis.ZiXunListAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.Cai_TitleBgTool;
import com.dralaro.tolls.CommentTool;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.AppInfo;
import com.dralaro.values.CityFaceInfo;
import com.dralaro.values.DetailInfo;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.TitleImageInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.CommentView;
import com.dralaro.view.LianShuJianJieCityView;
import com.dralaro.view.LianShuTiTuCityView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class LianShuCityActivity extends StyleSlidingBackAnimActivity{
	private ListView lv_liangshu;
	private MyAdapter adapter;
	private Context mContext;
	private View progress;
	// 标题页
	private CityFaceInfo cityFaceInfo;
	private DetailInfo detailInfo;
	private AppInfo titleBarInfo;
	private ImageView iv_title_bg;
	private TextView tv_title;
	/**
	 * Tracks which title background is applied, so each Cai_TitleBgTool change runs only on a
	 * transition and not on every scroll event.
	 */
	private boolean bgTag = false;
	private TextView tisi;
	private ProgressBar progressBar;
	private LianShuTiTuCityView lianShuTiTuView;
	// 简介页
	private LianShuJianJieCityView jianJieView;
	// 特惠页
	private List<UnitDetailInfo> promoteList;
	// 评论
	private EditText ed_comment;
	private UserInfo userInfo;
	private CommentView commentView;
	private CommentTool commentTool;
	
	private boolean enterType;
	
	//资讯页
	private List<PostInfo> ziXunInfos;
	private int ziXunType;
	
	/**
	 * Only logs the action id; returning false leaves the editor's default handling of the action
	 * in place.
	 */
	TextView.OnEditorActionListener editorActionListener=new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Mlog.d("actionId = " + actionId);
			return false;
		}
	};
	
	private int mIndex = 0;
	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_lianshu;
	}

	@Override
	public void findView() {
		iv_title_bg = (ImageView)findViewById(R.id.iv_title_bg);
		tv_title = (TextView)findViewById(R.id.tv_title);
		ImageButton ib_back = (ImageButton)findViewById(R.id.ib_back);
		findViewById(R.id.ib_gengduo).setVisibility(View.GONE);
		lv_liangshu = (ListView)findViewById(R.id.lv_liangshu);
		progress = findViewById(R.id.progress);
		tisi = (TextView)findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		ib_back.setOnClickListener(this);
		// With both flags true, image loading pauses while the list is dragged or flung, and the
		// wrapped listener still receives every scroll event.
		lv_liangshu.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), 
				true,
				true, new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Scrolling down until row 1 is the first visible row sets bgTag and applies
				// background A; scrolling back to row 0 restores B. Only exact equality is tested,
				// so a fling that skips straight from 0 to 2 changes nothing until row 1 or 0 is
				// reported as first.
				if(bgTag){
					if(firstVisibleItem == 0){
						bgTag = false;
						new Cai_TitleBgTool().changeBg_B(mContext, iv_title_bg);
					}
				}else{
					if(firstVisibleItem == 1){
						bgTag = true;
						new Cai_TitleBgTool().changeBg_A(mContext, iv_title_bg);
					}
				}
			}
		}));
		
		findViewById(R.id.bn_faSong).setOnClickListener(this);
		ed_comment = (EditText)findViewById(R.id.ed_comment);
		ed_comment.setOnClickListener(this);
		ed_comment.setOnEditorActionListener(editorActionListener);
	}

	@Override
	public void init() {
		// Must be set first, because the receiver, both API callbacks and the adapter all use
		// mContext.
		mContext = this;
		//注册 监听登录是否 成功
		register();
		tv_title.setText("城市脸书");
		
		String mds = getIntent().getStringExtra("mds");
		if(mds == null){
			mds = Values.DS;
		}
		// The result arrives in apiIF.Data, which either fills the page or shows the no-data
		// state.
		new FaceInfoAPI(mds,apiIF).execute();
		
		// After a comment is sent, isOK reloads the comment list with the current userInfo. The
		// null check covers a send that finishes before initView has created commentView.
		commentTool =new CommentTool(mContext, new CommentTool.CommentToolIF() {
			@Override
			public void isOK() {
				if(commentView != null){
					commentView.onRestart(userInfo);
				}
			}
		});		
	}
	
	private FaceInfoAPI.FaceInfoApiIF apiIF = new FaceInfoAPI.FaceInfoApiIF() {
		@Override
		public void Data(CityFaceInfo data) {
			// initView runs before the adapter is created further down, because the adapter's
			// getView returns the lianShuTiTuView and jianJieView that initView builds.
			if(data != null){
				progress.setVisibility(View.GONE);
				cityFaceInfo = data;
				detailInfo = data.getDetail();
				titleBarInfo = data.getAppInfo();
				promoteList = data.getPromoteList();
				initView();
			}else{
				// On a null response only the spinner is hidden; the progress overlay stays
				// visible, now showing the no-data text.
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
			}
			// The adapter is created once, on the first response that brings data: its rows are the
			// views initView builds.
			if(adapter == null && data != null){
				adapter = new MyAdapter();
				lv_liangshu.setAdapter(adapter);
			}
		}
	};
	
	private boolean mClickFlag = false;
	
	/**
	 * Requires cityFaceInfo, detailInfo and titleBarInfo to be filled by apiIF first, since each
	 * is dereferenced here without a check.
	 */
	private void initView(){
		lianShuTiTuView = new LianShuTiTuCityView(mContext, new LianShuTiTuCityView.LianShuTiTuCityIF() {
			@Override
			public void menu(int type) {
				// typeTag is updated before any redraw, so getCount and getView read the new tab.
				// Tabs 0 and 3 only redraw because their data is already loaded; tabs 1 and 2
				// start a news fetch.
				typeTag = type;
				switch(type){
				case 0:
					adapter.notifyDataSetChanged();
					break;
				case 1:
					ziXunType = 33;
					ziXunData();
					break;
				case 2:
					ziXunType = 34;
					ziXunData();
					break;
				case 3:
					adapter.notifyDataSetChanged();
					break;
				}
			}
			@Override
			public void dianzan() {
				// A user who is not logged in is sent to LoginActivity; otherwise the like is sent
				// with the cached user.
				if(!isLogin()){
					startActivity(new Intent(mContext, LoginActivity.class));
				}else{
					lianShuTiTuView.dianZan(userInfo);
				}
			}
		});
		lianShuTiTuView.setView(cityFaceInfo);
		
		jianJieView = new LianShuJianJieCityView(mContext);
		jianJieView.setView(detailInfo.getDetailUrl());
		// Called for its side effect: it loads userInfo from the cache, which may leave it null,
		// before CommentView is built with it.
		isLogin();
		commentView = new CommentView(mContext, "app", titleBarInfo.getId(),userInfo);
		jianJieView.setComment(commentView.getView());
	}
	
	private int typeTag = 0;
	/**
	 * The list is replaced with an empty one and redrawn at once, so only the header row shows
	 * while loading. In the callback, a non-empty result replaces the list; an empty or null
	 * result keeps the empty list and shows a toast.
	 */
	private void ziXunData(){
		ziXunInfos = new ArrayList<PostInfo>();
		adapter.notifyDataSetChanged();
		String dr = "app";
		String rid = titleBarInfo.getId();
		new ZiXunListAPI(ziXunType, dr, rid, new ZiXunListAPI.ZiXunListApiIF() {
			@Override
			public void data(List<PostInfo> data) {
				if(data != null && data.size() > 0){
					ziXunInfos = data;
				}else{
					Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}
		}).execute();
	}
	
	@Override
	public void onClick(View v) {
		int id  = v.getId();
		if(id == R.id.ib_back){
			finish();
			overridePendingTransition(R.anim.activity_yuandian,R.anim.activity_exit_soufang);
		}else if(id == R.id.ed_comment){
			// Tapping the comment box only redirects to login; a logged-in user just types.
			if(!isLogin()){
				startActivity(new Intent(this, LoginActivity.class));
			}
		}else if(id == R.id.bn_faSong && titleBarInfo != null){
			commentTool.faSong(ed_comment, userInfo, "app", titleBarInfo.getId());
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_yuandian,R.anim.activity_exit_soufang);
	}
	
	private class MyAdapter extends BaseAdapter{
		CCM_DateTime ccm_DateTime = new CCM_DateTime();
		private LayoutInflater mInflater;
		private DisplayImageOptions options;
		private ACache aCache;
		private String oldData;
		public MyAdapter(){
			mInflater = LayoutInflater.from(mContext);
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.def_pic_300)
			.showImageForEmptyUri(R.drawable.def_pic_300)
			.showImageOnFail(R.drawable.def_pic_300)										
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			// The last-seen time is read from the "rdata" cache under Values.DS plus "old". If
			// none is stored, a fixed early default is used, so most dated news counts as new.
			aCache = ACache.get(mContext, "rdata");
			oldData = aCache.getAsString(Values.DS + "old");
			if(oldData == null){
				oldData = "2015-01-01 00:00:00";
			}
		}
		@Override
		public int getCount() {
			int count  = 0 ;
			switch(typeTag){
			//简介页
			case 0:
				count = 2;
				break;
			case 1:
				count =  ziXunInfos.size() + 1;
				break;
			case 2:
				count =  ziXunInfos.size() + 1;
				break;
			//特惠
			case 3:
				count = promoteList.size() + 1;
				break;
			}
			return count;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if(position == 0){
				view = lianShuTiTuView.getView();
				return view;
			}
			
			// Shifts the row past the header, so list row 1 reads data item 0.
			final int index = position-1;
			switch(typeTag){
			//简介页
			case 0:
				view = jianJieView.getView();
				break;
			//资讯
			case 1:
			case 2:
				// Items flagged by isHasData get the progress layout instead of a news row.
				if(ziXunInfos.get(index).isHasData()){
					view = mInflater.inflate(R.layout.daolan_item_progress, null);
				}else{
					view = mInflater.inflate(R.layout.daolan_item_news_list, null);
					ImageView iv_news_pic = (ImageView)view.findViewById(R.id.iv_news_pic);
					TextView tv_news_date = (TextView)view.findViewById(R.id.tv_news_date);
					TextView tv_news_juli = (TextView)view.findViewById(R.id.tv_news_juli);
					TextView tv_news_title = (TextView)view.findViewById(R.id.tv_news_title);
					TextView tv_news_tag = (TextView)view.findViewById(R.id.tv_news_tag);
					TextView tv_news_new = (TextView)view.findViewById(R.id.tv_news_new);
					
					//单独处理  tag
					String tag = ziXunInfos.get(index).getTag();
					// "置顶" and "推荐" choose list_01 or list_02; any other non-null tag leaves the
					// badge as the layout defines it. convertView is ignored and every row is
					// freshly inflated, so no earlier row's state carries over.
					if(tag != null){
						if("置顶".equals(tag)){
							tv_news_tag.setBackgroundResource(R.drawable.list_01);
							tv_news_tag.setVisibility(View.VISIBLE);
						}else if("推荐".equals(tag)){
							tv_news_tag.setBackgroundResource(R.drawable.list_02);
							tv_news_tag.setVisibility(View.VISIBLE);
						}
					}else{
						tv_news_tag.setVisibility(View.GONE);
					}
					
					//是否new
					if(isNew(ziXunInfos.get(index).getCreatedAt(), oldData)){
						tv_news_new.setVisibility(View.VISIBLE);
					}else{
						tv_news_new.setVisibility(View.GONE);
					}
					
					//计算距离
					double lat1 = Double.parseDouble(ziXunInfos.get(index).getLatitude());
					double lng1 = Double.parseDouble(ziXunInfos.get(index).getLongitude());
					
					double lat = LocationInfo.getInstance().getLat();
					double lng = LocationInfo.getInstance().getLng();
					tv_news_juli.setText(new LatLngToM().gps2String(lat1, lng1, lat, lng));
					tv_news_date.setText(ziXunInfos.get(index).getCreatedAt());
					tv_news_title.setText(ziXunInfos.get(index).getTitle());
					
					TitleImageInfo titleImageInfo = ziXunInfos.get(index).getTitleImageInfo();
					if(titleImageInfo!=null && titleImageInfo.getUrl() != null){
						// List thumbnails ask PicDictToll for size 300; the detail screen opened
						// below asks for 456.
						ImageLoader.getInstance().displayImage(PicDictToll.getUrl(titleImageInfo.getUrl(), 300), iv_news_pic,
								options);
					}else{
						iv_news_pic.setImageResource(R.drawable.def_pic_300);
					}
					
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The news screen receives the item's url, title, id and the current
							// ziXunType; picUrl is added only when the item has a title image.
							Intent intent = new Intent(mContext, NewsDetailActivity.class);
							intent.putExtra("url", ziXunInfos.get(index).getUrl());
							intent.putExtra("title", ziXunInfos.get(index).getTitle());
							TitleImageInfo imageInfo = ziXunInfos.get(index).getTitleImageInfo();
							if(imageInfo != null){
								intent.putExtra("picUrl", PicDictToll.getUrl(imageInfo.getUrl(), 456));
							}
							intent.putExtra("type",ziXunType);
							intent.putExtra("rid",ziXunInfos.get(index).getId());
							startActivity(intent);
							overridePendingTransition(R.anim.activity_enter_right,R.anim.activity_yuandian);
						}
					});
				}
				break;
			//特惠
			case 3:
				view = mInflater.inflate(R.layout.daolan_item_list2, null);
				ImageView iv_list_pic = (ImageView)view.findViewById(R.id.iv_list_pic);
				TextView tv_list_name = (TextView)view.findViewById(R.id.tv_list_name);
				LinearLayout layout = (LinearLayout)view.findViewById(R.id.ll_list_dianzan);
				ImageView iv_list_dianzan = (ImageView)view.findViewById(R.id.iv_list_dianzan);
				TextView tv_list_dianzan = (TextView)view.findViewById(R.id.tv_list_dianzan);
				TextView tv_list_juli = (TextView)view.findViewById(R.id.tv_list_juli);
				TextView tv_list_dizi = (TextView)view.findViewById(R.id.tv_list_dizi);
				TextView tv_list_tag1 = (TextView)view.findViewById(R.id.tv_list_tag1);
				TextView tv_list_tag2 = (TextView)view.findViewById(R.id.tv_list_tag2);
				//单独处理  tag
				String tag = promoteList.get(index).getTag();
				if(tag != null){
					if("置顶".equals(tag)){
						tv_list_tag1.setBackgroundResource(R.drawable.list_01);
						tv_list_tag1.setVisibility(View.VISIBLE);
					}else if("推荐".equals(tag)){
						tv_list_tag1.setBackgroundResource(R.drawable.list_02);
						tv_list_tag1.setVisibility(View.VISIBLE);
					}
				}else{
					tv_list_tag1.setVisibility(View.GONE);
				}
				// The badge appears only for unit type "1" entries that also have an app.
				if(promoteList.get(index).getUnit_type().equals("1")){ //机构
					if(promoteList.get(index).getApp()!= null){
						tv_list_tag2.setVisibility(View.VISIBLE);
					}else{
						tv_list_tag2.setVisibility(View.GONE);
					}
				}else{
					tv_list_tag2.setVisibility(View.GONE);
				}
				
				tv_list_name.setText(promoteList.get(index).getUnit_name());
				tv_list_dianzan.setText(promoteList.get(index).getSaygood());
				// A null like count is shown as "0" and not left blank.
				if(promoteList.get(index).getSaygood() == null){
					tv_list_dianzan.setText("0");
				}
				tv_list_dizi.setText(promoteList.get(index).getAddress());
				
				//计算距离
				double lat1 = Double.parseDouble(promoteList.get(index).getLatitude());
				double lng1 = Double.parseDouble(promoteList.get(index).getLongitude());
				
				double lat = LocationInfo.getInstance().getLat();
				double lng = LocationInfo.getInstance().getLng();
				tv_list_juli.setText(new LatLngToM().gps2String(lat1, lng1, lat, lng));
				
				if(promoteList.get(index).getThumb_url() != null){
					ImageLoader.getInstance().displayImage(PicDictToll.getUrl(promoteList.get(index).getThumb_url(), 300), iv_list_pic,
							options);
				}else{
					iv_list_pic.setImageResource(R.drawable.def_pic_300);
				}
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unit type "1" opens LianShuJQActivity; every other type opens
						// UnitDetailActivity. Both screens get the unit id and name.
						if(promoteList.get(index).getUnit_type().equals("1")){
							Intent intent = new Intent(mContext, LianShuJQActivity.class);
							intent.putExtra("id", promoteList.get(index).getUnit_id());
							intent.putExtra("title", promoteList.get(index).getUnit_name());
							startActivity(intent);
							overridePendingTransition(R.anim.activity_enter_right,R.anim.activity_yuandian);
						}else{
							Intent intent = new Intent(mContext, UnitDetailActivity.class);
							intent.putExtra("id", promoteList.get(index).getUnit_id());
							intent.putExtra("title", promoteList.get(index).getUnit_name());
							startActivity(intent);
							overridePendingTransition(R.anim.activity_enter_right,R.anim.activity_yuandian);
						}
					}
				});
				break;
			}
			return view;
		}
		//发布日期晚于记录的时间即为新
		private boolean isNew(String newsData , String data){
			long oldData = ccm_DateTime.StringToLong(data);
			long curData = ccm_DateTime.StringToLong(newsData+" 00:00:00");
			if(curData > oldData){
				return true;
			}else{
				return false;
			}
		}
	}
	@Override
	protected void onDestroy() {
		// The receiver is removed before super.onDestroy, while the activity is still able to
		// unregister it.
		unRegister();
		super.onDestroy();
	}
	
	/**
	 * A user found in the cache is kept in userInfo, and later calls return true without reading
	 * the cache again; callBack is what refreshes it.
	 */
	public boolean isLogin() {
		if (userInfo == null) {
			Object temp = ACache.get(LianShuCityActivity.this, "user").getAsObject("userInfo");
			if (temp != null) {
				userInfo = (UserInfo) temp;
				return true;
			}
			return false;
		}
		return true;
	}
	
	private RegistSuccessReceiver mReceiver;
	//注册
	private void register() {
		// The receiver is built with a reference to this activity and only receives
		// "com.dralaro.success" broadcasts.
		mReceiver = new RegistSuccessReceiver(this);
		IntentFilter filter = new IntentFilter("com.dralaro.success");
		registerReceiver(mReceiver, filter);
	}
	
	private void unRegister() {
		if (mReceiver != null){
			unregisterReceiver(mReceiver);
		}
	}
	
	/**
	 * Re-reads the cached user even when userInfo is already set, then reloads the comment view
	 * with it if that view exists.
	 */
	public void callBack(){
		userInfo = (UserInfo) ACache.get(LianShuCityActivity.this, "user").getAsObject("userInfo");
		if(commentView != null){
			commentView.onRestart(userInfo);
		}
	}
}
