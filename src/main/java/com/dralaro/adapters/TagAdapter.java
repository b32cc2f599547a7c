/*
 * Shows UnitDetailInfo entries as rows with a picture, name, like count, address and distance from
 * the device's current location. An entry whose hasData flag is set is shown instead as a no-data
 * row or a progress row, depending on its all-tag flag. These rows are inflated fresh and carry no
 * holder. Pictures load asynchronously through Universal Image Loader with one shared set of
 * display options.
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

import com.dralaro.cai_lib.tolls.LatLngToM;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class TagAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<UnitDetailInfo> mInfos;
	/** 异步加载图片选项 */
	private DisplayImageOptions options;

	public TagAdapter(Context context, List<UnitDetailInfo> infos) {
		mInflater = LayoutInflater.from(context);
		mInfos = infos;
		// One placeholder covers loading, an empty URI and a failed load. Images are cached in
		// memory and on disk and subsampled by an integer factor. They are decoded as RGB_565,
		// which takes two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.def_pic_300)
				.showImageForEmptyUri(R.drawable.def_pic_300)
				.showImageOnFail(R.drawable.def_pic_300).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must not be null.
		return mInfos.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Status rows returned below carry no tag, so when one comes back for recycling it is
		// treated like a missing view and a full row is inflated again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.daolan_item_list2, null);
			holder = new ViewHolder();

			holder.iv_list_pic = (ImageView) convertView
					.findViewById(R.id.iv_list_pic);
			holder.tv_list_name = (TextView) convertView
					.findViewById(R.id.tv_list_name);
			holder.iv_list_dianzan = (ImageView) convertView
					.findViewById(R.id.iv_list_dianzan);
			holder.tv_list_dianzan = (TextView) convertView
					.findViewById(R.id.tv_list_dianzan);
			holder.tv_list_juli = (TextView) convertView
					.findViewById(R.id.tv_list_juli);
			holder.tv_list_dizi = (TextView) convertView
					.findViewById(R.id.tv_list_dizi);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Status rows are returned unbound, and the holder filled above is not used for them.
		if (mInfos.get(position).isHasData()) {
			if (mInfos.get(position).isAllTag()) {
				convertView = mInflater
						.inflate(R.layout.daolan_item_nodata, null);
			} else {
				convertView = mInflater.inflate(R.layout.daolan_item_progress,
						null);
			}
		}

		else {

			holder.tv_list_name.setText(mInfos.get(position).getUnit_name());

			// 点赞
			holder.tv_list_dianzan
					.setText(mInfos.get(position).getSaygood());
			// A null like count first sets null text and is then replaced by "0".
			if (mInfos.get(position).getSaygood() == null) {
				holder.tv_list_dianzan.setText("0");
			}
			holder.tv_list_dizi.setText(mInfos.get(position).getAddress());
			// Latitude and longitude are stored as strings, and Double.parseDouble throws on null
			// or non-numeric text, so every regular entry needs both.
			double lat1 = Double
					.parseDouble(mInfos.get(position).getLatitude());
			double lng1 = Double.parseDouble(mInfos.get(position)
					.getLongitude());
			// The distance runs from the latest position held by the LocationInfo singleton to the
			// entry and is formatted by LatLngToM.
			double lat = LocationInfo.getInstance().getLat();
			double lng = LocationInfo.getInstance().getLng();
			holder.tv_list_juli.setText(new LatLngToM().gps2String(lat1, lng1,
					lat, lng));

			// Resetting to the placeholder first keeps a recycled row from showing the previous
			// entry's picture while the new one loads.
			holder.iv_list_pic.setImageResource(R.drawable.def_pic_300);
			// A null thumbnail leaves the placeholder; otherwise the thumbnail is passed through
			// PicDictToll.getUrl with 300 before loading.
			if (mInfos.get(position).getThumb_url() != null) {
				ImageLoader
						.getInstance()
						.displayImage(
								PicDictToll.getUrl(mInfos.get(position)
										.getThumb_url(), 300),
								holder.iv_list_pic, options);
			}
		}

		return convertView;
	}

	class ViewHolder {
		// 图片
		ImageView iv_list_pic;
		// 名称
		TextView tv_list_name;
		// 点赞
		ImageView iv_list_dianzan;
		// 点赞数目
		TextView tv_list_dianzan;
		// 距离
		TextView tv_list_juli;

		TextView tv_list_dizi;
	}

}
