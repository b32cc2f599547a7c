/*
 * Runs the search screen. It reads saved history and hot keywords from ACache and shows them as
 * tags, refreshes the hot tags through SearchHotAPI, and shows live suggestions through
 * SearchLatestAPI while the user types. Every path ends in SearchListActivity, which gets the
 * chosen keyword as the extra "sq". The history list jiluDatas is shared by the clear button,
 * typed searches and suggestion taps, and onPause writes it back. init calls searchCache, which
 * uses tag_jilu and ll_jilu, so findView must have run before init.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.SearchHotAPI;
import com.dralaro.apis.SearchLatestAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.views.tag.Tag;
import com.dralaro.cai_lib.views.tag.TagListView;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.values.SearchInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends StyleSlidingBackAnimActivity {
	private EditText ed_search;
	private LinearLayout ll_tag, ll_jilu;
	private TagListView tag_jilu, tag_hot;
	private ListView lv_search;
	private Context context;
	private List<Tag> jiluDatas;
	/**
	 * Name of the ACache store and also the key of the history entry inside it.
	 */
	private final String searchCache = "searchCache";
	/**
	 * Key of the hot-keyword entry, kept in the same searchCache store as the history rather than
	 * in a store of its own.
	 */
	private final String hotCache = "hotCache";
	private List<Tag> hotDatas;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_search;
	}

	@Override
	public void findView() {
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		Button bn_search = (Button) findViewById(R.id.bn_search);
		ed_search = (EditText) findViewById(R.id.ed_search);
		ll_tag = (LinearLayout) findViewById(R.id.ll_tag);
		ll_jilu = (LinearLayout) findViewById(R.id.ll_jilu);
		tag_jilu = (TagListView) findViewById(R.id.tag_jilu);
		LinearLayout ll_remove = (LinearLayout) findViewById(R.id.ll_remove);
		tag_hot = (TagListView) findViewById(R.id.tag_hot);
		lv_search = (ListView) findViewById(R.id.lv_search);

		tag_jilu.setTagViewTextColorRes(getResources().getColor(R.color.huise_text));
		tag_hot.setTagViewTextColorRes(getResources().getColor(R.color.huise_text));

		ib_back.setOnClickListener(this);
		bn_search.setOnClickListener(this);
		ll_remove.setOnClickListener(this);
		MyOnTagClickListener myOnTagClickListener = new MyOnTagClickListener();
		tag_hot.setOnTagClickListener(myOnTagClickListener);
		tag_jilu.setOnTagClickListener(myOnTagClickListener);
		ed_search.addTextChangedListener(new MTextChangeListener());
	}

	@Override
	public void init() {
		// The listeners and adapters use context, so it must be set here before any callback or
		// click can arrive.
		context=this;
		searchCache();
		// The reply comes back through hotIf, which replaces the cached hot tags with the server's
		// list.
		new SearchHotAPI(1, 12,hotIf).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bn_search:
			search();
			break;
		case R.id.ll_remove:
			// Only the contents are cleared, so the list object survives and addTag can keep using
			// it; removing the cache entry makes the next launch start empty.
			jiluDatas.clear();
			ACache.get(context, searchCache).remove(searchCache);
			ll_jilu.setVisibility(View.GONE);
			break;
		}
	}
/**
 * 读取搜索历史记录和热搜
 * */
	private void searchCache() {
		// getAsObject returns null when nothing was saved yet, so the null check below swaps in an
		// empty list.
		jiluDatas = (List<Tag>) ACache.get(this, searchCache).getAsObject(searchCache);
		if (jiluDatas == null)
			jiluDatas = new ArrayList<Tag>();
		if (jiluDatas.size() > 0) {
			tag_jilu.setTags(jiluDatas);
			ll_jilu.setVisibility(View.VISIBLE);
		}
		// Hot tags cached from an earlier visit are shown at once, before the server reply
		// arrives.
		hotDatas =(List<Tag>) ACache.get(this, searchCache).getAsObject(hotCache);
		if(hotDatas!=null&&hotDatas.size()>0){
			tag_hot.setTags(hotDatas);
		}
	}
/**
 * 添加搜索历史
 * */
	private void addTag(String title) {
		// A title already in the history is not added again, so repeating a search neither
		// duplicates nor moves its tag.
		boolean contains=false;
		for(int i=0;i<jiluDatas.size();i++){
			if(jiluDatas.get(i).getTitle().equals(title)){
				contains=true;
			}
		}
		if(!contains){
			Tag tag = new Tag();
			// The id is the list size before the insert. With two tags present, the new tag gets
			// id 2 but sits at index 0, so ids do not match positions.
			tag.setId(jiluDatas.size());
			tag.setTitle(title);
			// Inserted at index 0 so the newest search is shown first.
			jiluDatas.add(0,tag);
			tag_jilu.setTags(jiluDatas);
		}
	}
	/**
	 * 保存搜索缓存
	 * */
	private void saveSearchCache(){
		// Either list can be null, for example hotDatas when nothing was cached and no server
		// reply came, so each is saved only when present.
		if(jiluDatas!=null)
			ACache.get(this, searchCache).put(searchCache, (Serializable)jiluDatas);
		if(hotDatas!=null)
			ACache.get(this, searchCache).put(hotCache, (Serializable)hotDatas);
	}
	/**
	 * 搜索
	 * */
	private void search() {
		String keyword=ed_search.getText().toString().trim();
		// Trimmed text that is empty shows a prompt and changes neither the history nor the
		// screen.
		if(keyword.equals("")){
			Toast.makeText(context, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		}else{
			addTag(keyword);
			startActivity(keyword);
		}
	}
	
	private void startActivity(String sq){
		Intent intent=new Intent(context,SearchListActivity.class);
		intent.putExtra("sq", sq);
		startActivity(intent);
	}

	private class MyOnTagClickListener implements TagListView.OnTagClickListener {

		@Override
		public void onTagClick(TextView tagView, Tag tag) {
			// Tapping a tag opens the result list directly and does not touch the history.
			startActivity(tag.getTitle());
		}

	}
	/**
	 * 更新热搜界面
	 * */
	private SearchHotAPI.searchHotIF hotIf=new SearchHotAPI.searchHotIF() {
		
		@Override
		public void onPostExecute(List<SearchInfo> result, int count) {
			if(result!=null){
				
				// A new list replaces hotDatas, so the next onPause saves the server's keywords
				// over the older cached ones.
				hotDatas = new ArrayList<Tag>();
				for(int i=0;i<result.size();i++){
					Tag tag = new Tag();
					tag.setId(result.get(i).getId());
					tag.setTitle(result.get(i).getSearchKey());
					hotDatas.add(tag);
				}
				tag_hot.setTags(hotDatas);
			}
		}
	};
	/**
	 * 搜索字段改变监听
	 * */
	private class MTextChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String sq=s.toString().trim();
			if(!sq.equals("")){
				// Each non-empty edit sends a request, and the reply reaches latestIf together
				// with the text it was made for. Clearing the field hides the suggestions and
				// shows the tag panel again.
				new SearchLatestAPI(sq, 1, 10, latestIf).execute();
				lv_search.setVisibility(View.VISIBLE);
				ll_tag.setVisibility(View.GONE);
			}else{
				lv_search.setVisibility(View.GONE);
				ll_tag.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}
	/**
	 * 更新搜索提示列表
	 * */
	private SearchLatestAPI.searchLatestIF latestIf=new SearchLatestAPI.searchLatestIF() {
		
		@Override
		public void onPostExecute(List<SearchInfo> result, int count, String sq) {
			if(result!=null){
				// No matches gives a single fallback row whose key is the typed text. Typing "abc"
				// shows one row titled 查找 "abc", and tapping it still searches for "abc".
				if(result.size()==0){
					SearchInfo searchInfo=new SearchInfo();
					searchInfo.setId(1);
					searchInfo.setSearchKey(sq);
					searchInfo.setTitle("查找 \""+sq+"\"");
					result.add(searchInfo);
				}
				// A new adapter is set for every reply, so the list always shows the latest
				// response that arrived.
				lv_search.setAdapter(new MyAdapter(context, result));
			}
		}
	};
	
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<SearchInfo> infos;
		
		public MyAdapter(Context context,List<SearchInfo> infos){
			inflater=LayoutInflater.from(context);
			this.infos=infos;
		}

		@Override
		public int getCount() {
			return infos.size();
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
			ViewHolder holder;
			// A recycled row already holds its ViewHolder in its tag, so it is not inflated again.
			if(convertView!=null){
				holder = (ViewHolder) convertView.getTag();
			}else{
				convertView = inflater.inflate(R.layout.daolan_item_textview, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_searchKey);
				convertView.setTag(holder);
			}
			
			holder.textView.setText(infos.get(position).getTitle());
			
			// The listener is set again on every bind so that a recycled row acts on its current
			// position. It adds the key to the history and then opens the results.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					addTag(infos.get(position).getSearchKey());
					startActivity(infos.get(position).getSearchKey());
				}
			});
			return convertView;
		}
		
		private class ViewHolder{
			TextView textView;
		}
		
	}
	
	@Override
	public void onPause() {
		// Saving here keeps the history and hot tags when the user leaves by any route, not only
		// by the back button.
		saveSearchCache();
		super.onPause();
	}
	
	
}
