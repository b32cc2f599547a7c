/*
 * Shows four image tiles that each open a list screen with fixed ids, and refreshes each tile's
 * picture from the first item of a matching server query. The constructor inflates the layout,
 * wires one shared click listener and starts four requests: ListTask for 25, TagChildAPI for 26
 * and 28, and NewsListTaskAPI for 2, matching the ids the clicks pass on. Each callback builds its
 * own DisplayImageOptions with the tile's bundled drawable as placeholder and loads the first
 * result's image at size 456. A null or empty result leaves the bundled drawable in place.
 */
package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dralaro.apis.ListTask;
import com.dralaro.apis.NewsListTaskAPI;
import com.dralaro.apis.TagChildAPI;
import com.dralaro.smart_baotuquanhuadenghui.MeiShiActivity;
import com.dralaro.smart_baotuquanhuadenghui.NewsListActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.UnitListActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.TagInfo;
import com.dralaro.values.UnitDetailInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.List;

public class MainTagView {

	private View view;
	private Context context;
	
	private ImageView jingdian;
	private ImageView meishi;
	private ImageView techan;
	private ImageView gonglue;

	/**
	 * Each is built only inside its matching callback, so it stays null until that request returns
	 * data.
	 */
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	private DisplayImageOptions options4;

	public MainTagView(Context context,List<MenuInfo> typeInfos, LayoutInflater inflater) {
		this.context = context;
		setView(inflater, typeInfos);
	}

	public void setView(LayoutInflater inflater,final List<MenuInfo> typeInfos) {
		view = inflater.inflate(
				R.layout.daolan_view_main_tag, null);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Sights open UnitListActivity as a tag list with id 25 sorted by distance; food
				// and local specialties share MeiShiActivity and differ only by tagId 26 or 28 and
				// the title; guides open NewsListActivity with id 2 and no menu.
				case R.id.iv_jingdian:
					Intent intent1 = new Intent(context, UnitListActivity.class);
					intent1.putExtra("isTag", true);
					intent1.putExtra("title", "必游景点");
					intent1.putExtra("id", 25);
					intent1.putExtra("sortby", "distance");
					// The cast makes typeInfos a Serializable extra; a List implementation that is
					// not Serializable throws ClassCastException here at click time, not at
					// construction.
					intent1.putExtra("menu", (Serializable)typeInfos);
					intent1.putExtra("animType", 4);
					context.startActivity(intent1);
					break;
				case R.id.iv_meishi:
					Intent intent2 = new Intent(context, MeiShiActivity.class);
					intent2.putExtra("title", "特色美食");
					intent2.putExtra("tagId", 26);
					intent2.putExtra("menu", (Serializable)typeInfos);
					intent2.putExtra("animType", 4);
					context.startActivity(intent2);
					break;
				case R.id.iv_techan:
					Intent intent3 = new Intent(context, MeiShiActivity.class);
					intent3.putExtra("title", "当地特产");
					intent3.putExtra("tagId", 28);
					intent3.putExtra("menu", (Serializable)typeInfos);
					intent3.putExtra("animType", 4);
					context.startActivity(intent3);
					break;
				case R.id.iv_gonglue:
					Intent intent4 = new Intent(context, NewsListActivity.class);
					intent4.putExtra("isTag", true);
					intent4.putExtra("title", "置顶攻略");
					intent4.putExtra("id", 2);
					intent4.putExtra("animType", 4);
					context.startActivity(intent4);
					break;
				}
			}
		};
		
		// Listeners are attached before the requests start, so the tiles are clickable while they
		// still show their bundled pictures.
		jingdian = (ImageView) view.findViewById(R.id.iv_jingdian);
		meishi = (ImageView) view.findViewById(R.id.iv_meishi);
		techan = (ImageView) view.findViewById(R.id.iv_techan);
		gonglue = (ImageView) view.findViewById(R.id.iv_gonglue);
		jingdian.setOnClickListener(onClickListener);
		meishi.setOnClickListener(onClickListener);
		techan.setOnClickListener(onClickListener);
		gonglue.setOnClickListener(onClickListener);

		// Asks ListTask for sights with the same 25 and "distance" sort as the sights click, using
		// the current position from LocationInfo; only the first result is used.
		new ListTask(true, 25, "distance", 1, 1, 0, LocationInfo.getInstance()
				.getLat(), LocationInfo.getInstance().getLng(), null,
				new ListTask.listIF() {

					@Override
					public void onPostExecute(List<UnitDetailInfo> result,
							int pageInfo) {
						// Returning here leaves the layout's own jingdian picture showing.
						if (result == null || result.size() == 0) {
							return;
						}
						// The placeholder, empty-URI and failure images are all the tile's bundled
						// drawable, so a failed load looks the same as no load.
						options1 = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.jingdian) // resource
																			// or
																			// drawable
								.showImageForEmptyUri(R.drawable.jingdian) // resource
																			// or
																			// drawable
								.showImageOnFail(R.drawable.jingdian) // resource
																		// or
																		// drawable
								.cacheInMemory(true).cacheOnDisk(true)
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						ImageLoader.getInstance().displayImage(
								PicDictToll.getUrl(result.get(0).getThumb_url(),456),
								jingdian, options1);
					}
				}).execute();

		// Food tile: tag 26 matches the food click's tagId, and the picture comes from getImageUrl
		// of the first TagInfo.
		new TagChildAPI(26, new TagChildAPI.TagChildIF() {

			@Override
			public void onPostExecute(int pageInfo, List<TagInfo> result) {
				if (result == null || result.size() == 0) {
					return;
				}
				options2 = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.meishi) // resource or
																// drawable
						.showImageForEmptyUri(R.drawable.meishi) // resource or
																	// drawable
						.showImageOnFail(R.drawable.meishi) // resource or
															// drawable
						.cacheInMemory(true).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(
						PicDictToll.getUrl(result.get(0).getImageUrl(),456),
						meishi, options2);
			}
		}).execute();

		// Specialties tile: the same flow as the food tile, with tag 28 and the techan
		// placeholder.
		new TagChildAPI(28, new TagChildAPI.TagChildIF() {

			@Override
			public void onPostExecute(int pageInfo, List<TagInfo> result) {
				if (result == null || result.size() == 0) {
					return;
				}
				options3 = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.techan) // resource or
																// drawable
						.showImageForEmptyUri(R.drawable.techan) // resource or
																	// drawable
						.showImageOnFail(R.drawable.techan) // resource or
															// drawable
						.cacheInMemory(true).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(
						PicDictToll.getUrl(result.get(0).getImageUrl(),456),
						techan, options3);
			}
		}).execute();

		// Guides tile: id 2 matches the guides click, and the picture URL sits inside the first
		// post's title image info.
		new NewsListTaskAPI(true, null, 2, 1, 1, null,
				new NewsListTaskAPI.NewsListIF() {

					@Override
					public void onPostExecute(List<PostInfo> result,
							int pageInfo) {
						if (result == null || result.size() == 0) {
							return;
						}
						options4 = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.zhiding) // resource
																		// or
																		// drawable
								.showImageForEmptyUri(R.drawable.zhiding) // resource
																			// or
																			// drawable
								.showImageOnFail(R.drawable.zhiding) // resource
																		// or
																		// drawable
								.cacheInMemory(true).cacheOnDisk(true)
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						ImageLoader.getInstance().displayImage(
								PicDictToll.getUrl(result.get(0).getTitleImageInfo().getUrl(),456),
								gonglue, options4);
					}
				}).execute();

	}

	/**
	 * Returns the view inflated in the constructor; tile pictures may still change afterwards as
	 * requests finish.
	 */
	public View getView() {
		return view;
	}
}
