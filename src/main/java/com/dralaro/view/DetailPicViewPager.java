/*
 * Builds a ViewPager carousel with one indicator dot per image. The constructor sets the shared
 * loading options, creates the dots, highlights the first and installs PicAdapter. It also adds a
 * page listener that moves the highlight. setZidong starts or stops a Handler loop that advances
 * one page every 3 seconds. Pages load through the universal image loader, either as file paths or
 * through PicDictToll.getUrl.
 */
package com.dralaro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.ImageInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

/**
 * 详情轮播图: fills vp_pic with one page per image and ll_point with one dot per image. iv_def
 * stays as the placeholder only when there is no image. With isLocal the thumb urls are file
 * paths on the SD card.
 */
public class DetailPicViewPager {

	private Context context;
	private ViewPager vp_pic;
	private List<ImageInfo> images;
	private boolean isLocal;
	/**
	 * Null when there are no images, because the constructor returns before creating dots.
	 */
	private ImageView[] points;
	private boolean zidong;
	/**
	 * The no-argument Handler uses the creating thread's Looper, so next runs on that thread.
	 */
	private Handler handler = new Handler();
	private DisplayImageOptions options;

	/** Advances one page every 3 seconds while zidong is on, wrapping after the last. */
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			if (zidong) {
				// The modulo wraps to the first page: with 3 images, page 2 goes to (2 + 1) % 3 =
				// 0.
				vp_pic.setCurrentItem((vp_pic.getCurrentItem() + 1) % images.size());
				// Reposts itself; once zidong is false, the next run posts nothing and the loop
				// ends.
				handler.postDelayed(this, 3000);
			}
		}
	};

	public DetailPicViewPager(Context context, ImageView iv_def, LinearLayout ll_point,
			ViewPager vp_pic, List<ImageInfo> images) {
		this(context, false, iv_def, ll_point, vp_pic, images);
	}

	public DetailPicViewPager(Context context, boolean isLocal, ImageView iv_def,
			LinearLayout ll_point, ViewPager vp_pic, List<ImageInfo> images) {
		this.context = context;
		this.isLocal = isLocal;
		this.vp_pic = vp_pic;
		this.images = images;
		// One placeholder covers loading, an empty uri and failure. RGB_565 uses 2 bytes per pixel
		// instead of 4, and IN_SAMPLE_INT downsamples on decode.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_590)
				.showImageForEmptyUri(R.drawable.def_pic_590)
				.showImageOnFail(R.drawable.def_pic_590)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Old dots are cleared first so a reused ll_point does not pile them up.
		ll_point.removeAllViews();
		if (images == null || images.size() == 0) {
			iv_def.setVisibility(View.VISIBLE);
			// This early return leaves points null and sets no adapter on vp_pic.
			return;
		}
		iv_def.setVisibility(View.GONE);
		points = new ImageView[images.size()];
		for (int i = 0; i < points.length; i++) {
			points[i] = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// rightMargin is in raw pixels, not dp.
			lp.rightMargin = 8;
			points[i].setLayoutParams(lp);
			ll_point.addView(points[i]);
		}
		// The first dot is highlighted before the adapter is set, matching the pager's starting
		// page 0.
		selectPoint(0);
		vp_pic.setAdapter(new PicAdapter());
		// setOnPageChangeListener replaces any single listener already on vp_pic.
		vp_pic.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPoint(position);
			}
		});
	}

	private void selectPoint(int index) {
		for (int i = 0; i < points.length; i++) {
			// Exactly one dot gets the on drawable; an index outside the range turns all of them
			// off.
			points[i].setBackgroundResource(i == index ? com.dralaro.cai_lib_tolls.R.drawable.pic_point_on
					: com.dralaro.cai_lib_tolls.R.drawable.pic_point_off);
		}
	}

	/**
	 * 自动轮播开关. With fewer than two images nothing rotates.
	 */
	public void setZidong(boolean zidong) {
		this.zidong = zidong;
		// Removing any pending post first stops repeated calls from stacking several loops.
		handler.removeCallbacks(next);
		if (zidong && images != null && images.size() > 1) {
			handler.postDelayed(next, 3000);
		}
	}

	public boolean isZidong() {
		return zidong;
	}

	private class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// images is not null here, because the adapter is set only after the empty check.
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(context);
			// CENTER_CROP fills the page by cropping the longer side.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String url = images.get(position).getThumb_url();
			// A null url goes to displayImage unchanged and gets the empty-uri placeholder set in
			// options.
			if (url != null) {
				url = isLocal ? ImageDownloader.Scheme.FILE.wrap(url) : PicDictToll.getUrl(url, 590);
			}
			ImageLoader.getInstance().displayImage(url, imageView, options);
			// The page view itself serves as the key object that isViewFromObject compares by
			// identity.
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are not reused; instantiateItem builds a new ImageView each time a page comes
			// back.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
