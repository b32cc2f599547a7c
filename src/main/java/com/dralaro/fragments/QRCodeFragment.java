/*
 * Shows a grid of app QR codes for the given type, using the local-picture layout without its
 * title bar. onCreateView builds the adapter over the shared apps list and starts one OtherAppsAPI
 * request. The callback appends any returned apps and refreshes the grid, or leaves the hint
 * visible with the no-data text. QRAdapter reads apps directly, so the list and the adapter must
 * change together.
 */
package com.dralaro.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.apis.OtherAppsAPI;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.values.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码分享: the download QR code of every city app (type 1) or scenic-area app (type 2), loaded
 * with OtherAppsAPI as AppsCityFragment does.
 */
@SuppressLint("ValidFragment")
public class QRCodeFragment extends Fragment {

	/**
	 * Passed to OtherAppsAPI as is; it is kept only in this field, not in the fragment arguments.
	 */
	private int type;
	private List<AppInfo> apps = new ArrayList<AppInfo>();

	public QRCodeFragment(int type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.daolan_activity_loction_pic, container, false);
		view.findViewById(R.id.rl_title).setVisibility(View.GONE);
		final TextView tv_tisi = (TextView) view.findViewById(R.id.tv_tisi);
		final QRAdapter adapter = new QRAdapter(inflater);
		((GridView) view.findViewById(R.id.gv_pic)).setAdapter(adapter);
		new OtherAppsAPI(type, new OtherAppsAPI.OtherAppsIF() {
			@Override
			public void hasData(boolean tag, List<AppInfo> data) {
				// A failed call, a null list and an empty list all go to the else branch, which
				// keeps the hint showing.
				if (tag && data != null && data.size() != 0) {
					apps.addAll(data);
					tv_tisi.setVisibility(View.GONE);
					// notifyDataSetChanged must follow addAll, because getCount reads apps.size()
					// directly.
					adapter.notifyDataSetChanged();
				} else {
					tv_tisi.setText(R.string.str_noData);
				}
			}
		}).execute();
		return view;
	}

	private class QRAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * A load that fails shows no_photo. Images are cached in memory and on disk, so scrolling
		 * back does not fetch them again.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true).cacheOnDisk(true).build();

		QRAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but every field is set again below, so no data from an
			// earlier position remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.daolan_item_grid_image, parent, false);
			}
			AppInfo app = apps.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(Cai_Null.setText(app.getTitle()));
			((TextView) convertView.findViewById(R.id.tv_date)).setText(Cai_Null.setText(app.getCityName()));
			// The image view's id comes from the library's R class, which must match the id used
			// in daolan_item_grid_image.
			ImageLoader.getInstance().displayImage(app.getDownloadQRCode(),
					(ImageView) convertView.findViewById(com.dralaro.cai_lib_tolls.R.id.image), options);
			return convertView;
		}
	}
}
