/*
 * Shows a grid of pictures for one id, fetched thirty at a time through PicMeiJingAPI, with
 * pull-down reloading from page 1 and pull-up fetching the next page. Every request reports back
 * to downloadListener, which either replaces or extends mInfos depending on mRefreshFlag, advances
 * page while more remain, and drops pull-up once the list reaches the reported total. ImageAdapter
 * draws straight from mInfos, so the listener calls notifyDataSetChanged after each change. A tap
 * passes the whole list and the tapped position to PicDetailActivity.
 */
package com.dralaro.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.PicDownloadAPI;
import com.dralaro.apis.PicMeiJingAPI;
import com.dralaro.cai_lib.tolls.CCM_Dip_Px;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.views.pulltorefresh.PullToRefreshBase;
import com.dralaro.cai_lib.views.pulltorefresh.PullToRefreshGridView;
import com.dralaro.smart_baotuquanhuadenghui.PicDetailActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.AssetsPicInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lint flags fragments that take constructor arguments; this one takes its id that way, and keeps
 * it in its arguments for a copy that the system restores.
 */
@SuppressLint("ValidFragment")
public class MeiJingPicFragment extends Fragment {

	/**
	 * Restored from the arguments in onCreate, so its value survives when the system recreates the
	 * fragment through the no-argument constructor.
	 */
	private String id;

	public MeiJingPicFragment() {
	}

	/**
	 * Puts the id both on the field and in the arguments bundle; onCreate reads it back from the
	 * bundle, so the bundle copy is the one that counts.
	 */
	public MeiJingPicFragment(String id) {
		this.id=id;
		Bundle args = new Bundle();
		args.putString("id", id);
		setArguments(args);
	}

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private View mProgress;
	private List<AssetsPicInfo> mInfos;
	private ImageAdapter adapter;
	private boolean isAll;
	/**
	 * 1-based page for the next request; getInfo advances it only after a non-empty reply that
	 * still leaves items to fetch.
	 */
	private int page = 1;
	/**
	 * Page size sent with every request.
	 */
	private int count = 30;
	private TextView tisi;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is read without a null check, so an instance made through the empty
		// constructor must have arguments set before it is created.
		id = getArguments().getString("id");

		// Loading and empty-URI cells show a plain colour and failures show no_photo; images are
		// cached in memory and on disk, and RGB_565 uses 2 bytes per pixel where ARGB_8888 needs
		// 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.dralaro.cai_lib_tolls.R.color.heise)
				.showImageForEmptyUri(com.dralaro.cai_lib_tolls.R.color.heise)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.daolan_fragment_pic_shijing,
				container, false);

		mPullRefreshGridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.pull_refresh_grid);
		// BOTH enables pull-down reload and pull-up load-more; getInfo narrows it to
		// PULL_FROM_START once everything is loaded.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		// Only the end (pull-up) loading layout gets the load-more labels; the start layout keeps
		// its defaults.
		mPullRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(com.dralaro.cai_lib_tolls.R.string.pull_to_loading_pull_label));
		mPullRefreshGridView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(
						getString(com.dralaro.cai_lib_tolls.R.string.pull_to_loading_release_label));
		mGridView = mPullRefreshGridView.getRefreshableView();
		// 3 dp gaps converted to pixels for the current screen density.
		mGridView.setHorizontalSpacing(CCM_Dip_Px.dip2px(getActivity(), 3.0F));
		mGridView.setVerticalSpacing(CCM_Dip_Px.dip2px(getActivity(), 3.0F));
		mProgress = rootView.findViewById(R.id.progress);

		tisi = (TextView) rootView.findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		mGridView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent intent = new Intent(getActivity(),
								PicDetailActivity.class);
						intent.putExtra("index", position);
						// The full list goes to the detail screen together with the tapped
						// position, so it can page through the same pictures.
						intent.putExtra("infos", (Serializable) mInfos);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.activity_enter_right,
								R.anim.activity_yuandian);
					}
				});

		// Created before the adapter is attached because getCount reads mInfos as soon as the grid
		// lays out.
		mInfos = new ArrayList<AssetsPicInfo>();
		adapter = new ImageAdapter();
		mGridView.setAdapter(adapter);

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Restores pull-up, which may have been switched off after the last page.
						mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
						// Marks the coming reply as a replacement and restarts from page 1.
						mRefreshFlag = true;
						page = 1;
						new PicMeiJingAPI(id,count,page,downloadListener).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-up keeps the current page so the reply is appended; page 1 again,
						// after a pull-down whose reply was empty or failed, replaces the list.
						mRefreshFlag = page == 1;
						new PicMeiJingAPI(id,count,page,downloadListener).execute();
					}
				});

		// Initial load: mRefreshFlag is still false, so the first page is appended to the empty
		// list.
		new PicMeiJingAPI(id,count,page,downloadListener).execute();
		return rootView;
	}

	/**
	 * Same reload as a pull-down, for callers outside the fragment; it uses mPullRefreshGridView,
	 * so it only works after onCreateView.
	 */
	public void refreshList() {
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshFlag = true;
		page = 1;
		new PicMeiJingAPI(id,count,page,downloadListener).execute();
	}

	/**
	 * True while the next non-empty reply should replace mInfos instead of being appended to it.
	 */
	private boolean mRefreshFlag;
	private PicDownloadAPI.PicDownLoadIF downloadListener = new PicDownloadAPI.PicDownLoadIF() {

		@Override
		public void getInfo(int totalCount, List<AssetsPicInfo> infos) {
			if(infos!=null){
				if(infos.size()!=0){
					// mProgress is hidden only when data arrives; the empty and null branches hide
					// progressBar and show the no-data text instead.
					mProgress.setVisibility(View.GONE);
					if (mRefreshFlag) {
						mRefreshFlag = false;
						// Takes over the reply list itself; later pages are appended to that same
						// object.
						mInfos = infos;
					} else {
						mInfos.addAll(infos);
					}
					// Compared after merging, so the check covers every page loaded since the last
					// reset.
					if (totalCount == mInfos.size()) {
						isAll = true;
						mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						page++;
					}
					adapter.notifyDataSetChanged();
				}else{
					// Empty or null reply: list and page stay as they were, and mRefreshFlag keeps
					// its value.
					progressBar.setVisibility(View.GONE);
					tisi.setText(R.string.str_noData);
					Toast.makeText(getActivity(), R.string.str_noData, Toast.LENGTH_SHORT).show();
				}
			}else{
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(getActivity(), R.string.str_noData, Toast.LENGTH_SHORT).show();
			}
			// Runs on every branch so the pull indicator stops spinning after any reply.
			mPullRefreshGridView.onRefreshComplete();
		}
	};

	// 图片适配器
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		ImageAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			// Reads the field each time, so a list swapped in by getInfo shows after the next
			// notifyDataSetChanged.
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler reads mInfos by position instead of going through this.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// Inflates and caches child views only for a fresh cell; recycled cells reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				view = inflater.inflate(R.layout.daolan_item_grid_image, parent,
						false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(com.dralaro.cai_lib_tolls.R.id.image);
				holder.name = (TextView) view.findViewById(R.id.tv_name);
				holder.date = (TextView) view.findViewById(R.id.tv_date);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.name.setText(Cai_Null.setText(mInfos.get(position)
					.getTitle()));
			// Keeps characters 5 through 15 of createdAt, 11 in all; if it reads yyyy-MM-dd
			// HH:mm:ss that leaves MM-dd HH:mm, and a value shorter than 16 characters throws
			// StringIndexOutOfBoundsException.
			holder.date.setText(mInfos.get(position).getCreatedAt()
					.subSequence(5, 16));
			// The options built in onCreate supply placeholders and caching; the loading and
			// progress listeners passed here do nothing.
			ImageLoader.getInstance().displayImage(
					PicDictToll.getUrl(mInfos.get(position).getUrl(),210),
					holder.imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
						}
					});

			return view;
		}
	}

	static class ViewHolder {
		TextView name;
		TextView date;
		ImageView imageView;
	}

	/**
	 * Built in onCreate, before any getView call can use it.
	 */
	DisplayImageOptions options;
}
