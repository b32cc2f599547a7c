/*
 * Shows a paged, pull-to-refresh list of comments fetched with the token from the cached user
 * info, and opens related screens from each row. init builds the adapter and requests page 1.
 * commentListIF appends each page and, while more remain, adds one tagged placeholder bean at the
 * end that renders as a progress row. Scrolling onto that row requests the next page, and pulling
 * down calls updateData to restart from page 1. Tapping a row opens a detail screen chosen by the
 * comment's type, and tapping its reply area opens that comment's reply list.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.CommentMyListAPI;
import com.dralaro.apis.DetailInfoAPI;
import com.dralaro.apis.NewsDetailTaskAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.views.XListView;
import com.dralaro.daolantianxia.maps.New_DataBaseOperate;
import com.dralaro.data.JQTool;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.AppInfo;
import com.dralaro.values.CommentBean;
import com.dralaro.values.PostInfo;
import com.dralaro.values.TitleImageInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentMyActivity extends StyleSlidingBackAnimActivity {
	
	private Context mContext;
	private View progress;
	private ProgressBar progressBar;
	private TextView tv_tisi;


	private XListView lv_commentmore;
	
	
	private String token;
	/**
	 * page is the next page to request: it starts at 1, rises only after a page that leaves more
	 * to load, and updateData resets it to 1; count is the page size sent with every request.
	 */
	private int page = 1, count = 10;
	/**
	 * Set by updateData so that the next result replaces the list instead of being appended to it.
	 */
	private boolean isRefresh;
	/**
	 * Set once the list holds as many comments as the reported total, and cleared only by
	 * updateData, so no placeholder or scroll load follows a complete list.
	 */
	private boolean isAll;
	/**
	 * Gate for the scroll-triggered load: true only after a page added a placeholder, and cleared
	 * before the request so repeated onScroll calls send one request, not many.
	 */
	private boolean fAdd;
	
	/**
	 * Pull-to-refresh reloads from page 1; onLoadMore stays empty because pull-up loading is
	 * disabled in findView and paging is driven by the scroll listener.
	 */
	XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
		public void onRefresh() {
			updateData();
		}
		public void onLoadMore() {		
		}
	};
	
	/**
	 * Pauses image loading while the list scrolls or flings (both flags true) and passes scroll
	 * events on to the inner listener.
	 */
	PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(
			ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				}
				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					//ListView滑动到底部自动加载
					if (fAdd && firstVisibleItem >= totalItemCount - visibleItemCount) {
						fAdd = false;
						new CommentMyListAPI(token, page, count, commentListIF).execute();
					}
				}
			});
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
		
	};
	
	CommentMyListAPI.CommentMyListIF commentListIF = new CommentMyListAPI.CommentMyListIF() {
		
		@Override
		public void onPostExecute(List<CommentBean> result, int total) {
			if (result != null) {
				if (result.size() != 0) {
					progress.setVisibility(View.GONE);
					// 是否刷新
					if (isRefresh) {
						lv_commentmore.setSelection(1);
						infos.clear();
						isRefresh = false;
					}
					// 移除末尾的加载更多占位项
					if (infos.size() != 0) {
						infos.remove(infos.size() - 1);
					}
					infos.addAll(result);
					// 所有数据是否加载完
					if (total == infos.size()) {
						isAll = true;
					}
					if (!isAll) {
						fAdd = true;
						CommentBean info = new CommentBean();
						info.setTag(true);
						infos.add(info);
						page++;
					}
					myAdapter.notifyDataSetChanged();
				} else {
					progressBar.setVisibility(View.GONE); // 隐藏进度View
					tv_tisi.setText(R.string.str_noData);
					Toast.makeText(mContext, R.string.str_noData,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				progressBar.setVisibility(View.GONE);
				tv_tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData,
						Toast.LENGTH_SHORT).show();
			}
			// 执行加载完成执行操作
			onLoad();
			
		}
	};
	
	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_commentmy;
	}

	@Override
	public void findView() {
		//xList组件
		lv_commentmore = (XListView) findViewById(R.id.lv_commentmore);
		// More pages come from the scroll listener's placeholder check, not from the footer.
		lv_commentmore.setPullLoadEnable(false); // 不允许上拉加载更多,第一次默认加载下拉刷新更多
		
		progress = findViewById(R.id.progress);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_tisi = (TextView) findViewById(R.id.tv_tisi);
		
		findViewById(R.id.ib_back).setOnClickListener(this);
		//评论刷新
		lv_commentmore.setXListViewListener(ixListViewListener);
		// ListView滑动到底部自动转圈
		lv_commentmore.setOnScrollListener(pauseOnScrollListener);
		lv_commentmore.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void init() {
		mContext = this;
		
		// The list must exist before the adapter is attached, because getCount reads it directly.
		infos = new ArrayList<CommentBean>();
		
		//加载评论
		myAdapter = new MyAdapter();
		lv_commentmore.setAdapter(myAdapter);

		// The token read here is reused by every page request and by each refresh.
		UserInfo userInfo = (UserInfo) ACache.get(mContext, "user").getAsObject("userInfo");
		token = userInfo.getToken();

		new CommentMyListAPI(token, page, count, commentListIF).execute();
		
		//评论刷新
		lv_commentmore.setXListViewListener(ixListViewListener);
		// ListView滑动到底部自动转圈
		lv_commentmore.setOnScrollListener(pauseOnScrollListener);
		
		lv_commentmore.setOnItemClickListener(onItemClickListener);
		
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back:
			finish();
			break;
		}
	}
	
	private List<CommentBean> infos;
	private MyAdapter myAdapter;
	
	/**
	 * Holds two row kinds. Placeholder rows are inflated fresh and carry no tag, and comment rows
	 * reuse convertView only when it carries a ViewHolder tag, so a progress view is never reused
	 * as a comment row.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private DisplayImageOptions options;

		public MyAdapter() {
			layoutInflater = LayoutInflater.from(mContext);
			// Shows the default avatar while loading, for an empty URI and on failure; caches in
			// memory and on disk and draws rounded corners.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.wode_morentouxiang).showImageForEmptyUri(R.drawable.wode_morentouxiang).showImageOnFail(R.drawable.wode_morentouxiang).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new RoundedBitmapDisplayer(100)).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		
		@Override
		public int getCount() {
			return infos.size();
		}

		/**
		 * Rows read infos directly, so getItem and getItemId are not relied on.
		 */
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
			if(infos.get(position).isTag()){
				return layoutInflater.inflate(R.layout.daolan_item_progress, null);
			}else{
				ViewHolder holder;
				if(convertView!=null&&convertView.getTag()!=null){
					holder = (ViewHolder) convertView.getTag();
				}else{
					convertView = layoutInflater.inflate(R.layout.daolan_view_comment_data, null);
					holder = new ViewHolder();
					holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.iv_saygood = (ImageView) convertView.findViewById(R.id.iv_saygood);
					holder.tv_saygood = (TextView) convertView.findViewById(R.id.tv_saygood);
					holder.ll_allComment = (LinearLayout) convertView.findViewById(R.id.ll_allComment);
					holder.tv_commentNum = (TextView) convertView.findViewById(R.id.tv_commentNum);
					holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
					holder.ll_otherComment = (LinearLayout) convertView.findViewById(R.id.ll_otherComment);
					convertView.setTag(holder);
				}
				final CommentBean c = infos.get(position);
				
				// A null avatar URL skips the loader and sets the default avatar directly.
				if (c.getAuthorAvatar() != null) {
					ImageLoader.getInstance().displayImage(c.getAuthorAvatar(), holder.iv_icon,options);
				} else {
					holder.iv_icon.setImageResource(R.drawable.wode_morentouxiang);
				}
				
				// A myfavor value of 1 picks one like icon; any other value picks the other.
				if (c.getMyfavor() == 1) {
					holder.iv_saygood.setImageResource(R.drawable.comment_icon9);
				} else {
					holder.iv_saygood.setImageResource(R.drawable.comment_icon8);
				}
				
				holder.tv_name.setText(Cai_Null.setText(c.getAuthor()));
				holder.tv_time.setText(Cai_Null.setText(c.getCreatedAt()));
				// The numeric counts are turned into strings by appending an empty string.
				holder.tv_saygood.setText(Cai_Null.setText(c.getSaygood()+""));
				holder.tv_commentNum.setText(Cai_Null.setText(c.getCommentNum()+""));
				holder.tv_comment.setText(Cai_Null.setText(c.getContent()));
				
				// Listeners are recreated on every bind so that a recycled row captures the
				// comment now at this position, not the previous one.
				holder.ll_allComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//跳转评论列表
						Intent intent = new Intent(mContext, CommentOtherActivity.class);
						intent.putExtra("commentBean", c);
						startActivity(intent);
					}
				});
				
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//跳转详情
						startDetail(c);
					}
				});
				
				List<CommentBean> otherComments = c.getComments();
				
				// removeAllViews runs in both branches so a recycled row never keeps replies from
				// the comment it showed before; each reply reads "author 回复 replyAuthor： content".
				if(otherComments != null){
					holder.ll_otherComment.setVisibility(View.VISIBLE);
					holder.ll_otherComment.removeAllViews();
					for (CommentBean commentBean : otherComments) {
						View otherView = layoutInflater.inflate(R.layout.daolan_view_comment_other, null);
						TextView tv_commentOther = (TextView) otherView.findViewById(R.id.tv_commentOther);
						String text = commentBean.getAuthor()+" 回复 "+commentBean.getReplyAuthor()+"： "+commentBean.getContent();
						
						tv_commentOther.setText(text);
						holder.ll_otherComment.addView(otherView);
					}
				}else{
					holder.ll_otherComment.setVisibility(View.GONE);
					holder.ll_otherComment.removeAllViews();
				}
				
				return convertView;
			}
		}
		
		/**
		 * 跳转详情
		 * @param c
		 */
		private void startDetail(final CommentBean c){
			
			// The dialog is shown before the type dispatch and is cancelled on every branch, also
			// when it starts nothing.
			final LoadingProgressDialog lpd = new LoadingProgressDialog();
			lpd.create(mContext, 0);
			lpd.show();

			// A type matching none of the checks starts nothing.
			if(c.getType().equals("app")){
				// An "app" comment opens the city screen directly, passing the app key as a
				// string.
				Intent intent = new Intent(mContext, LianShuCityActivity.class);
				intent.putExtra("animType", 4);
				intent.putExtra("mds", c.getAppKey()+"");
				startActivity(intent);
				lpd.cancel();
			}else if(c.getType().equals("unit")){
				// A "unit" comment first fetches the unit details by rid; the first entry's
				// unit_type "1" picks LianShuJQActivity, any other value UnitDetailActivity.
				new DetailInfoAPI(c.getRid()+"", new DetailInfoAPI.DetailApiIF() {
					
					@Override
					public void data(boolean isOk, List<UnitDetailInfo> detailInfos) {
						// A failed or empty answer opens nothing.
						if (!isOk || detailInfos.isEmpty()) {
							lpd.cancel();
							return;
						}
						UnitDetailInfo detailInfo = detailInfos.get(0);
						if (detailInfo.getUnit_type().equals("1")) {
							Intent intent = new Intent(mContext, LianShuJQActivity.class);
							intent.putExtra("id", detailInfo.getUnit_id());
							intent.putExtra("title", detailInfo.getUnit_name());
							intent.putExtra("animType", 4);
							startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, UnitDetailActivity.class);
							intent.putExtra("id", detailInfo.getUnit_id());
							intent.putExtra("title", detailInfo.getUnit_name());
							intent.putExtra("animType", 4);
							startActivity(intent);
						}
						lpd.cancel();
					}
				}).execute();
			}else if(c.getType().equals("post")){
				new NewsDetailTaskAPI(c.getRid(), new NewsDetailTaskAPI.NewsDetailIF() {
					@Override
					public void onPostExecute(List<PostInfo> result) {
						// Navigation happens only for a non-empty result; the dialog closes either way.
						if(result != null && result.size() > 0){
							Intent intent = new Intent(mContext, NewsDetailActivity.class);
							intent.putExtra("url", result.get(0).getUrl());
							intent.putExtra("title", result.get(0).getTitle());
							TitleImageInfo titleImageInfo = result.get(0).getTitleImageInfo();
							// picUrl is null when the post has no title image.
							intent.putExtra("picUrl", titleImageInfo != null ? PicDictToll.getUrl(titleImageInfo.getUrl(), 456) : null);
							intent.putExtra("rid", c.getRid()+"");
							startActivity(intent);
						}
						lpd.cancel();
					}
				}).execute();
			}else if(c.getType().equals("point")){
				// A "point" comment builds an AppInfo from the comment's app fields; JQTool
				// reports through hasDate whether data is present, and only then is the detail
				// screen opened with the viewpoint's list index.
				AppInfo appInfo = new AppInfo();
				appInfo.setAppKey(c.getAppKey());
				appInfo.setId(c.getAppId());
				appInfo.setTitle(c.getAppTitle());
				appInfo.setBrief(c.getAppBrief());
				new JQTool(mContext, appInfo, new JQTool.OnBack() {
					@Override
					public void hasDate(boolean has) {
						if(has){
							Intent intent = new Intent(mContext, JQDetailActivity.class);
							intent.putExtra("enterType", 4);
							intent.putExtra("tagId", c.getRid()+"");
							
							intent.putExtra("number", getIndex(c.getRid()+""));
							intent.putExtra("appId", c.getAppId());
							mContext.startActivity(intent);
						}
						lpd.cancel();
					}
				});
			}else{
				lpd.cancel();
			}
		}
		
		/**
		 * Opens the local data.db, reads id and name from viewpoints of type "1", and returns the
		 * position of the row whose id equals rid. Example: ids "5", "9", "12" with rid "9" give
		 * 1. An unknown rid also gives 0, the same as the first row.
		 */
		private int getIndex(String rid){
			SQLiteDatabase db = mContext.openOrCreateDatabase("data.db",Context.MODE_PRIVATE,null);
			List<HashMap<String,String>> marks = New_DataBaseOperate.SelectList(db, "viewpoints", new String[]{"id","name"}, 
					"type=?", new String[]{"1"}, null);
			for (int i = 0; i < marks.size(); i++) {
				if(rid.equals(marks.get(i).get("id"))){
					return i;
				}
			}
			return 0;
		}

		class ViewHolder{
			ImageView iv_icon;
			TextView tv_name;
    		TextView tv_time;
    		ImageView iv_saygood;
    		TextView tv_saygood;
    		
    		LinearLayout ll_allComment;
    		TextView tv_commentNum;
    		TextView tv_comment;
    		LinearLayout ll_otherComment;
		}
	}
	
	/**
	 * Stops both the refresh and load-more indicators and stamps the header with the current time.
	 */
	private void onLoad() {
		// 停止下拉刷新
		lv_commentmore.stopRefresh();
		lv_commentmore.stopLoadMore();
		lv_commentmore.setRefreshTime(new CCM_DateTime().Datetime());
	}

	/**
	 * fAdd is not touched here; it is set again when the reloaded page adds a placeholder.
	 */
	private void updateData() {
		page = 1;
		isRefresh = true;
		isAll = false;
		new CommentMyListAPI(token, page, count, commentListIF).execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
