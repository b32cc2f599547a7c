/*
 * Builds a home-screen pager that shows units two to a page, with a badge image above it and a
 * fallback page when there is no list. The constructor stores the context, mode flag and callback,
 * then setView inflates the layout, picks the badge and attaches MAdapter. The adapter reads the
 * outer fields mInfos, tag, mContext and onclick each time it builds a page. With a null list it
 * shows one page of images from online config. Otherwise page p shows items 2p and 2p+1 with their
 * distance from the current location, and tag chooses whether pictures come from the network or
 * local storage.
 */
package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_baotuquanhuadenghui.LianShuJQActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.UnitDetailActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.List;

/**
 * 首页，推荐以附近的View
 * 
 */
public class MainTuiJianView {

	/**
	 * Root inflated once by setView; callers attach it to their own hierarchy through getView.
	 */
	private View view;
	private MAdapter mAdapter;
	/**
	 * Read by the adapter on every count and page build, so null here selects the single no-data
	 * page.
	 */
	private List<UnitDetailInfo> mInfos;
	private Context mContext;
	/* true 是推荐 false 是附近 */
	private boolean tag;
	/**
	 * Receives badge taps, no-data taps and, when tag is false, item taps with their absolute list
	 * index.
	 */
	private MainTuJianOnclick onclick;

	/**
	 * via picks the badge image: "promote" gives the recommend badge and any other value gives the
	 * nearby one, so via must not be null. tag picks how pages load pictures and handle taps,
	 * whatever via is.
	 */
	public MainTuiJianView(Context context, boolean tag, String via,
			LayoutInflater inflater, List<UnitDetailInfo> mInfos,
			MainTuJianOnclick onclick) {
		this.mContext = context;
		this.tag = tag;
		this.onclick = onclick;
		// The fields are assigned first because the listeners and adapter created in setView read
		// mContext, tag and onclick.
		setView(via, inflater, mInfos);
	}

	public View getView() {
		return view;
	}

	private void setView(String via, LayoutInflater inflater,
			List<UnitDetailInfo> infos) {
		// Inflated with no parent, so the caller decides where the root is placed.
		view = inflater.inflate(R.layout.daolan_view_main_tujian, null);
		ViewPager viewPager = (ViewPager) view
				.findViewById(R.id.mg_main_tuijian);
		ImageView iv_item_biaoqian = (ImageView) view.findViewById(R.id.iv_item_biaoqian);
		if(via.equals("promote")){
			iv_item_biaoqian.setImageResource(R.drawable.biao_tuijian);
		}else{
			iv_item_biaoqian.setImageResource(R.drawable.biao_fujin);
		}
		iv_item_biaoqian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onclick.onBiaoQian();
			}
		});
		// Must be assigned before setAdapter, because the pager may query getCount as soon as the
		// adapter is attached.
		mInfos = infos;
		mAdapter = new MAdapter(inflater);
		viewPager.setAdapter(mAdapter);
	}

	/***** 分页适配器，每页两项 **********/
	private class MAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private DisplayImageOptions options;

		public MAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			// The same placeholder covers loading, an empty URI and a failed load. IN_SAMPLE_INT
			// decodes at an integer subsample, and RGB_565 uses two bytes per pixel instead of
			// four, which keeps thumbnails small in the memory cache.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.def_pic_456)
					.showImageForEmptyUri(R.drawable.def_pic_456)
					.showImageOnFail(R.drawable.def_pic_456).cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		};

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added to the container.
			container.removeView((View) object);
		}

		/**
		 * Nothing is restored; after recreation the pager rebuilds its pages from mInfos.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public int getCount() {
			// Pairs are counted with integer division. Five items give two pages and item 4 is
			// never shown, one item gives no pages, an empty list gives none, and a null list
			// gives the single no-data page.
			return mInfos == null ? 1 : mInfos.size() / 2;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View convertView = null;
			// The no-data layout has its own left and right slots, and both report taps through
			// onNoData.
			if (mInfos == null) {
				convertView = inflater.inflate(R.layout.daolan_item_main_nodata,
						null);
				RelativeLayout rl_item_left = (RelativeLayout) convertView
						.findViewById(R.id.rl_item_left);

				RelativeLayout rl_item_right = (RelativeLayout) convertView
						.findViewById(R.id.rl_item_right);

				ImageView iv_item_pic = (ImageView) convertView
						.findViewById(R.id.iv_item_pic);

				ImageView iv_item_pic_right = (ImageView) convertView
						.findViewById(R.id.iv_item_pic_right);

				// The online parameter is a comma-separated list of image URLs. The first two fill
				// the left and right slots; a missing one (e.g. before the parameters are fetched)
				// shows the placeholder.
				String[] def_pic = OnlineConfigAgent.getInstance().getConfigParams(mContext, "DBDownloadImageUrl").split(",");

				// split always returns at least one element for a non-null string, so index 0
				// exists. Only the second slot needs the length check.
				ImageLoader.getInstance().displayImage(def_pic[0], iv_item_pic,
						options);
				ImageLoader.getInstance().displayImage(def_pic.length > 1 ? def_pic[1] : null,
						iv_item_pic_right, options);
				rl_item_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onclick.onNoData();
					}
				});
				rl_item_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onclick.onNoData();
					}
				});
				// The page view is added to the container here and is also returned as the key
				// that isViewFromObject and destroyItem use.
				view.addView(convertView, 0);
			} else {
				convertView = inflater
						.inflate(R.layout.daolan_item_main, null);

				RelativeLayout rl_item_left = (RelativeLayout) convertView
						.findViewById(R.id.rl_item_left);

				RelativeLayout rl_item_right = (RelativeLayout) convertView
						.findViewById(R.id.rl_item_right);

				ImageView iv_item_pic = (ImageView) convertView
						.findViewById(R.id.iv_item_pic);

				TextView tv_item_juli = (TextView) convertView
						.findViewById(R.id.tv_item_juli);

				TextView tv_item_name = (TextView) convertView
						.findViewById(R.id.tv_item_name);

				ImageView iv_item_pic_right = (ImageView) convertView
						.findViewById(R.id.iv_item_pic_right);

				TextView tv_item_juli_right = (TextView) convertView
						.findViewById(R.id.tv_item_juli_right);

				TextView tv_item_name_right = (TextView) convertView
						.findViewById(R.id.tv_item_name_right);

				ImageView iv_item_dao = (ImageView) convertView
						.findViewById(R.id.iv_item_dao);

				ImageView iv_item_dao_right = (ImageView) convertView
						.findViewById(R.id.iv_item_dao_right);

				// Page 3 shows items 6 and 7. Because getCount is size / 2, the largest position
				// is size / 2 - 1, so index + 1 is at most size - 1 and both reads stay in range.
				final int index = position * 2;
				UnitDetailInfo info = mInfos.get(index);
				Mlog.d("name = " + info.getUnit_name());
				// Coordinates are stored as strings. Double.parseDouble throws on null or
				// non-numeric text, which aborts building the whole page.
				double lat1 = Double.parseDouble(mInfos.get(index).getLatitude());
				double lng1 = Double.parseDouble(mInfos.get(index).getLongitude());
				double lat2 = Double.parseDouble(mInfos.get(index + 1).getLatitude());
				double lng2 = Double.parseDouble(mInfos.get(index + 1).getLongitude());
				// The position is read once per page build, so a page keeps the distances from
				// when it was built until it is recreated.
				double lat = LocationInfo.getInstance().getLat();
				double lng = LocationInfo.getInstance().getLng();
				// Each label is the text gps2String gives for the item's coordinates and the
				// current position.
				tv_item_juli.setText(new LatLngToM()
						.gps2String(lat1, lng1, lat, lng));
				tv_item_name.setText(mInfos.get(index).getUnit_name());

				tv_item_name_right.setText(mInfos.get(index + 1).getUnit_name());

				tv_item_juli_right.setText(new LatLngToM().gps2String(lat2, lng2, lat, lng));

				
				// The extra icon on each side is shown only when that item's getApp value is
				// non-null.
				if(mInfos.get(index).getApp() != null){
					iv_item_dao.setVisibility(View.VISIBLE);
				}else{
					iv_item_dao.setVisibility(View.GONE);
				}
				if(mInfos.get(index + 1).getApp() != null){
					iv_item_dao_right.setVisibility(View.VISIBLE);
				}else{
					iv_item_dao_right.setVisibility(View.GONE);
				}
				
				// With tag true, thumbnails go through PicDictToll.getUrl with 456 and taps open
				// an activity directly. With tag false, thumbnails are local files and taps go to
				// the callback.
				if (tag) {
					if (mInfos.get(index).getThumb_url() != null) {
						ImageLoader
								.getInstance()
								.displayImage(
										PicDictToll.getUrl(mInfos.get(index).getThumb_url(), 456),
										iv_item_pic, options);
					} else {
						iv_item_pic
								.setImageResource(R.drawable.def_pic_456);
					}
					if (mInfos.get(index + 1).getThumb_url() != null) {
						ImageLoader
								.getInstance()
								.displayImage(
										PicDictToll.getUrl(mInfos.get(index + 1)
												.getThumb_url(), 456),
										iv_item_pic_right, options);
					} else {
						iv_item_pic_right
						.setImageResource(R.drawable.def_pic_456);
					}
					rl_item_left.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Unit type "1" opens LianShuJQActivity and any other type opens
							// UnitDetailActivity. Both receive the same id, title and animType 4
							// extras.
							if (mInfos.get(index).getUnit_type().equals("1")) {// 联数详情
								Intent toLianShuJQ = new Intent(mContext,
										LianShuJQActivity.class);
								toLianShuJQ.putExtra("id", mInfos.get(index)
										.getUnit_id());
								toLianShuJQ.putExtra("title", mInfos.get(index)
										.getUnit_name());
								toLianShuJQ.putExtra("animType", 4);
								mContext.startActivity(toLianShuJQ);
							} else {// 景区详情
								Intent toUnitDetail = new Intent(mContext,
										UnitDetailActivity.class);
								toUnitDetail.putExtra("id", mInfos
										.get(index).getUnit_id());
								toUnitDetail.putExtra("title", mInfos
										.get(index).getUnit_name());
								toUnitDetail.putExtra("animType", 4);
								mContext.startActivity(toUnitDetail);
							}
						}
					});

					rl_item_right.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Mlog.d("asdasd");
							// Same choice as the left slot, applied to item index + 1.
							if (mInfos.get(index+1).getUnit_type()
									.equals("1")) {// 联数详情
								Intent toLianShuJQ = new Intent(mContext,
										LianShuJQActivity.class);
								toLianShuJQ.putExtra("id", mInfos.get(index+1)
										.getUnit_id());
								toLianShuJQ.putExtra("title", mInfos.get(index+1)
										.getUnit_name());
								toLianShuJQ.putExtra("animType", 4);
								mContext.startActivity(toLianShuJQ);
							} else {// 景区详情
								Intent toUnitDetail = new Intent(mContext,
										UnitDetailActivity.class);
								toUnitDetail.putExtra("id", mInfos
										.get(index+1).getUnit_id());
								toUnitDetail.putExtra("title", mInfos
										.get(index+1).getUnit_name());
								toUnitDetail.putExtra("animType", 4);
								mContext.startActivity(toUnitDetail);
							}
						}
					});

				} else {
					if (mInfos.get(index).getThumb_url() != null) {
						// The file path is the SDCARD_FILE result with the trimmed thumb name
						// appended, then wrapped with the file scheme so ImageLoader reads it from
						// disk.
						String path = Values.SDCARD_FILE(".JqData/"
								+ Values.JD_PATH + "/image")
								+ mInfos.get(index).getThumb_url()
										.trim();
						ImageLoader
								.getInstance()
								.displayImage(
										ImageDownloader.Scheme.FILE.wrap(path),
										iv_item_pic, options);
					} else {
						iv_item_pic
								.setImageResource(R.drawable.def_pic_456);
					}
					if (mInfos.get(index + 1).getThumb_url() != null) {
						String path = Values.SDCARD_FILE(".JqData/"
								+ Values.JD_PATH + "/image")
								+ mInfos.get(index + 1).getThumb_url()
										.trim();
						ImageLoader
								.getInstance()
								.displayImage(
										ImageDownloader.Scheme.FILE.wrap(path),
										iv_item_pic_right, options);
					} else {
						iv_item_pic_right
								.setImageResource(R.drawable.def_pic_456);
					}
					rl_item_left.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Passes the absolute list index, so the left slot of page 2 reports 4
							// and the right slot reports 5.
							onclick.onItem(index);
						}
					});
					rl_item_right.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onclick.onItem(index + 1);
						}
					});
				}
				// Inserted at child position 0, the same as the no-data page.
				view.addView(convertView, 0);
			}
			return convertView;
		}

	}

	/**
	 * Implemented by the host; onItem is called only in the tag false mode.
	 */
	public interface MainTuJianOnclick{
		public void onItem(int index);
		
		public void onNoData();
		
		public void onBiaoQian();
	}
}
