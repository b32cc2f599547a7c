/*
 * Backs a grid of local image files, where each cell shows the thumbnail, file name and
 * last-modified time taken from the path string at that position. getView reuses recycled cells
 * and hands the thumbnail to the shared Universal Image Loader instance. The loader loads the file
 * asynchronously, using the options built once in the constructor.
 */
package com.dralaro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.smart_baotuquanhuadenghui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 本地图片网格: one cell per file path, with its thumbnail, file name and date.
 */
public class LoctionPicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> paths;
	private DisplayImageOptions options;
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	public LoctionPicAdapter(Context context, List<String> paths) {
		this.inflater = LayoutInflater.from(context);
		this.paths = paths;
		// Failed loads show no_photo. Images are kept in the memory cache but not written to disk,
		// are decoded as RGB_565 (2 bytes per pixel instead of 4), and are downsampled by an
		// integer factor.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.no_photo)
				.cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when there is no recycled one; passing parent with false gives
		// it layout params without attaching it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.daolan_item_grid_image, parent, false);
		}
		// File.lastModified gives 0 for a missing file, so such a cell shows the epoch in local
		// time.
		File file = new File(paths.get(position));
		ImageView image = (ImageView) convertView.findViewById(com.dralaro.cai_lib_tolls.R.id.image);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(file.getName());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(format.format(new Date(file.lastModified())));
		// Wrapping the path in the loader's file scheme makes it read the image from storage
		// instead of downloading it.
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(file.getPath()), image, options);
		return convertView;
	}
}
