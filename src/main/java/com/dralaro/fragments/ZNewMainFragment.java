/*
 * Shows the home page as a pull-to-refresh list of at most four fixed rows, all built from one
 * MainInfo: an image row, a tag row and two module rows whose order depends on firstContent. The
 * data comes from the constructor or, when the fragment is re-created, from its arguments. A
 * pull-to-refresh runs MainTaskAPI, and mainIf then swaps in the new MainInfo, builds a fresh
 * adapter and stops the refresh header. Login state is kept in userInfo, read lazily from the
 * "user" ACache by isLogin and reloaded or cleared by callBack.
 */
package com.dralaro.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.apis.MainTaskAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.smart_baotuquanhuadenghui.NewsListActivity;
import com.dralaro.smart_baotuquanhuadenghui.OtherAppInfoActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.ZNewUnitListActivity;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.tolls.Cai_TitleBgTool;
import com.dralaro.values.MainInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.ZNewMainModeView;
import com.dralaro.view.ZNewMainTagView;
import com.dralaro.view.ZNewMainTiTuView;

import java.io.Serializable;

/**
 * 现在的主页
 * 
 */
@SuppressLint("ValidFragment")
public class ZNewMainFragment extends Fragment implements View.OnClickListener {

	private XListView lv_main;
	
	/**
	 * Starts false; it is true only between a changeBg_A call and the next changeBg_B call.
	 */
	private boolean bgTag = false;//图片变色的标志位
	
	private ImageView  iv_title,iv_title_bg;
	private TextView tv_title;
	private Context mContext;
	private String appName;


	/**
	 * Leaves mainInfo null, so onCreateView takes the three values from the fragment's arguments.
	 */
	public ZNewMainFragment() {
	}

	/**
	 * The arguments are held in fields, and in the fragment's arguments for the copy that the system
	 * restores. They are read later, when the adapter's views are built.
	 */
	public ZNewMainFragment(boolean isCity,MainInfo mainInfo,String appName) {
		this.isCity = isCity;
		this.mainInfo = mainInfo;
		this.appName = appName;
		Bundle args = new Bundle();
		args.putBoolean("isCity", isCity);
		args.putSerializable("mainInfo", mainInfo);
		args.putString("appName", appName);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null mainInfo means the fields were not filled by the three-argument constructor, so
		// the saved arguments supply them.
		if (mainInfo == null) {
			isCity = getArguments().getBoolean("isCity");
			mainInfo = (MainInfo) getArguments().getSerializable("mainInfo");
			appName = getArguments().getString("appName");
		}
		View view = inflater.inflate(R.layout.fragment_znew_main, container, false);
		
		// findView must run first, because init writes to tv_title and gives lv_main its scroll
		// listener and adapter.
		findView(view);
		init();
		
		return view;
	}
	
	private void findView(View view) {
		lv_main = (XListView) view.findViewById(R.id.lv_main);
		iv_title = (ImageView) view.findViewById(R.id.iv_title);
		iv_title_bg = (ImageView) view.findViewById(R.id.iv_title_bg);
		// This id comes from the library's R class, not the app's; onClick matches against the
		// same id.
		tv_title = (TextView) view.findViewById(com.dralaro.cai_lib_tolls.R.id.tv_title);
		
		iv_title.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		lv_main.setPullLoadEnable(false);//true为打开上拉加载更多
		lv_main.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The refresh header is stopped later by onLoad, called from mainIf once the
				// request returns.
				hasGPS();
			}

			@Override
			public void onLoadMore() {

			}
		});
	}

	private boolean isCity;
	private MainInfo mainInfo;
	private void init() {
		// MyAdapter's field initializers use mContext, so the adapter can only be built after this
		// line.
		mContext = getActivity();
		tv_title.setText(appName);

		lv_main.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The title background switches to A when the first visible position reaches exactly
				// 2, and back to B when it is exactly 1. bgTag makes each switch run once per
				// crossing, not on every scroll callback.
				if(bgTag){
					if(firstVisibleItem==1){
						bgTag = false;
						new Cai_TitleBgTool().changeBg_B(mContext, iv_title_bg);
					}
				}else{
					if(firstVisibleItem==2){
						bgTag = true;
						new Cai_TitleBgTool().changeBg_A(mContext, iv_title_bg);
					}
				}
			}
		});
		
		mAdapter = new MyAdapter();
		lv_main.setAdapter(mAdapter);
	}

	private MyAdapter mAdapter;
	/**
	 * Each row view is built once, in field initializers and the constructor, from the mainInfo
	 * current at that moment. New data therefore needs a new adapter. getView ignores recycling
	 * and returns these prebuilt views. The field initializers dereference mainInfo, so an adapter
	 * can only be built while mainInfo is set.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(mContext);
		
		private ZNewMainTiTuView mainTiTuView = new ZNewMainTiTuView(mContext, new ZNewMainTiTuView.ZNewMainTiTuOnclick() {
			
			@Override
			public void search() {
				
			}
			
			@Override
			public void menu(int categoryId, int id, String title) {
				// categoryId 1 opens the unit list sorted by distance, with the type list as its
				// menu. 2 stamps the visit time and opens the news list. Any other value does
				// nothing.
				Intent intent = null;
				switch (categoryId) {
				case 1:
					intent = new Intent(mContext, ZNewUnitListActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("id", id);
					intent.putExtra("sortby", "distance");
					intent.putExtra("menu", (Serializable)mainInfo.getTypeList());
					intent.putExtra("animType", 4);
					startActivity(intent);
					break;
				case 2:
					// Any earlier timestamp under Values.DS is first copied to the "old" key and
					// then overwritten with now, so the time of the previous visit stays readable.
					ACache aCache = ACache.get(mContext, "rdata");
					
					String rdata = aCache.getAsString(Values.DS);
					if(rdata!=null){
						aCache.put(Values.DS+"old", rdata);
					}
					
					aCache.put(Values.DS, new CCM_DateTime().Datetime2());
					
					intent = new Intent(mContext, NewsListActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("id", id);
					intent.putExtra("animType", 4);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void dianZan() {
				// isLogin also fills userInfo from the cache, so when it returns true, userInfo is
				// ready to pass to dianZan.
				if(!isLogin()){
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("animType", 4);//动画类型
					startActivity(intent);
				}else{
					mainTiTuView.dianZan(userInfo);
				}
			}
		});

		private ZNewMainTagView mainTagView = new ZNewMainTagView(mContext, isCity,mainInfo.getTypeList(), inflater);

		private ZNewMainModeView upMainModeView, bmMainModeView;
		
		//上下两个模块的顺序由 firstContent 决定
		public MyAdapter() {
			// Only the exact value "promote" puts the "distance" module on top. Any other value
			// puts "favor" on top. "favor" shows the promote list and "distance" the near list.
			if(!mainInfo.getFirstContent().equals("promote")){
				upMainModeView = new ZNewMainModeView(mContext, "给您推荐", "favor", "查看更多给您推荐", mainInfo.getTypeList(), mainInfo.getPromoteList(),inflater);
				bmMainModeView = new ZNewMainModeView(mContext, "离我最近", "distance", "查看更多离我最近", mainInfo.getTypeList(), mainInfo.getNearList(),inflater);
			}else{
				upMainModeView = new ZNewMainModeView(mContext, "离我最近", "distance", "查看更多离我最近", mainInfo.getTypeList(), mainInfo.getNearList(),inflater);
				bmMainModeView = new ZNewMainModeView(mContext, "给您推荐", "favor", "查看更多给您推荐", mainInfo.getTypeList(), mainInfo.getPromoteList(),inflater);
			}
		}
		
		@Override
		public int getCount() {
			// Example: a near list of 3 items with an empty promote list gives 2, so only the
			// image row and the tag row are requested and the module rows are never shown.
			int count = 0;
			if(mainInfo == null){
				count =  0;
			}else if(mainInfo.getNearList() != null &&mainInfo.getNearList().size()>0 && mainInfo.getPromoteList() != null && mainInfo.getPromoteList().size()>0){
				count =  4;
			}else{
				count =  2;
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
		
		/**
		 * setView runs only the first time row 0 is requested, so scrolling back does not rebuild
		 * it. A new adapter starts with this flag true again.
		 */
		private boolean firstMain = true;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {// 图片轮播
				if(firstMain){
					firstMain = false;
					mainTiTuView.setView(inflater,mainInfo);
				}
				convertView = mainTiTuView.getView();
			} else if (position == 1) {// 标签分类
				convertView = mainTagView.getView();
			} else if (position == 2) {// 上方模块
				convertView = upMainModeView.getView();
			} else if (position == 3) {// 下方模块
				convertView = bmMainModeView.getView();
			}

			return convertView;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title text and the title image lead to the same screen. It is started through
		// mContext rather than the fragment.
		case com.dralaro.cai_lib_tolls.R.id.tv_title:
		case R.id.iv_title:
			Intent intent = new Intent(mContext, OtherAppInfoActivity.class);
			intent.putExtra("animType", 2);
			intent.putExtra("isNew", true);
			mContext.startActivity(intent);
			break;

		default:
			break;
		}
	}
	///////以下为数据 和 网络获取
	/**
	 * 重新请求主页数据
	 */
	public void hasGPS() {
			// Each call builds a new task with mainIf as its callback, and the result arrives in
			// onPostExecute.
			MainTaskAPI api = new MainTaskAPI(mainIf);
			api.execute();
	}
	
	@SuppressWarnings({ "deprecation" })
	private void onLoad() {
		// Both the header and the footer are stopped, and the header's refresh time is stamped
		// with the current time.
		lv_main.stopRefresh();
		lv_main.stopLoadMore();
		lv_main.setRefreshTime(new CCM_DateTime().Datetime());
	}

	MainTaskAPI.MainIF mainIf = new MainTaskAPI.MainIF() {
		@Override
		public void onPostExecute(MainInfo result) {
			// Only a non-null result replaces the data; the refresh header stops either way. A new
			// adapter is needed because the row views captured the old mainInfo.
			if (result != null) {
				mainInfo = result;
				
				mAdapter = new MyAdapter();
				lv_main.setAdapter(mAdapter);
			}
			onLoad();
		}
	};
	
	/**
	 * 获取是否登录
	 */
	private UserInfo userInfo;
	/**
	 * Once userInfo is cached, this returns true without reading the cache again. Only callBack
	 * clears or reloads it. Example: before login it returns false each time until a "userInfo"
	 * object appears in the "user" cache.
	 */
	public boolean isLogin(){
		boolean isLogin = true;
		if(userInfo==null){
			ACache aCache = ACache.get(mContext, "user");
			Object obj = aCache.getAsObject("userInfo");
			if(obj!=null){
				userInfo = (UserInfo) obj;
			}else{
				isLogin = false;//没有登录
			}
		}
		return isLogin;
	}
	
	/**
	 * true re-reads the cache, which may still yield null. false clears the field, so the next
	 * isLogin reads the cache again.
	 */
	public void callBack(boolean tag){
		if(tag){
			ACache aCache = ACache.get(mContext, "user");
			userInfo = (UserInfo) aCache.getAsObject("userInfo");
		}else{
			userInfo = null;
		}
	}

}
