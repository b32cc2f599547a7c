/*
 * Builds one page of picture tiles from local image file paths. It also sends the picture's
 * overall index to a SinaFenXiangIF callback when a picture or its delete icon is tapped. The
 * whole view is inflated in onCreate through findView, and onCreateView only hands back that
 * ready-made layout. Each path becomes a tile whose index counts four tiles per page. When the
 * page does not end up with exactly four children, an extra tile is appended that asks the
 * callback to add a picture.
 */
package com.dralaro.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

/**
 * 添加图片
 */
@SuppressLint("ValidFragment")
public class SinaPicFragment extends Fragment {

	/**
	 * Page position, used to turn a tile's place on the page into an overall index: tile i on page
	 * n reports n * 4 + i, so page 2, tile 1 reports 9.
	 */
	private int pageNum;
	/**
	 * Local file paths, one tile per entry in list order.
	 */
	private List<String> picInfos;
	private LayoutInflater inflater;
	private LinearLayout mView;

	/**
	 * Shared by every tile: a failed load shows no_photo, bitmaps are cached in memory but not on
	 * disk, decoded as RGB_565 and downsampled by a whole-number factor.
	 */
	private DisplayImageOptions options;
	private SinaFenXiangIF callback;

	/**
	 * Only stores the inputs and builds the display options; views are built later, in onCreate,
	 * once getActivity can return the host.
	 */
	public SinaPicFragment(int pageNum, List<String> data, SinaFenXiangIF callback) {
		this.pageNum = pageNum;
		this.picInfos = data;
		this.callback = callback;

		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.no_photo).cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so mView already exists when the framework asks for it.
		findView();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The passed inflater and container are not used; the layout was inflated earlier with no
		// parent.
		return mView;
	}

	private void findView() {

		inflater = getActivity().getLayoutInflater();

		mView = (LinearLayout) inflater.inflate(R.layout.daolan_viewpage_sina, null);

		for (int i = 0; i < picInfos.size(); i++) {
			Mlog.d(" pageNum =  " + pageNum + " >> i = " + i);
			// The index is computed here and captured by the tile's listeners, so callbacks get
			// the overall position, not the position on this page.
			mView.addView(itemView(picInfos.get(i), pageNum * 4 + i));
		}
		// Three paths give three tiles plus the add tile, four paths give no add tile, and an
		// empty list gives the add tile alone.
		if (mView.getChildCount() != 4) {
			mView.addView(addView());
		}

	}

	private View itemView(String picUrl, final int index) {
		View picView = inflater.inflate(R.layout.daolan_viewpage_sina_item, null);
		ImageView iv_pic = (ImageView) picView.findViewById(com.dralaro.cai_lib_tolls.R.id.iv_pic);
		ImageView iv_del = (ImageView) picView.findViewById(R.id.iv_del);

		// Wrapping with the file scheme makes the loader read the path from local storage rather
		// than the network.
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(picUrl), iv_pic, options);
		iv_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SinaPicFragment.this.callback.bigPic(index);

			}
		});

		iv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SinaPicFragment.this.callback.delPic(index);

			}
		});

		return picView;
	}

	private View addView() {

		View addView = inflater.inflate(R.layout.daolan_viewpage_sina_add, null);
		ImageView sina_add = (ImageView) addView.findViewById(R.id.sina_add);

		sina_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adding needs no index, so the callback decides where the new picture goes.
				callback.addPic();
			}
		});

		return addView;
	}

	/**
	 * Implemented by the host; bigPic and delPic receive the overall index built from pageNum.
	 */
	public interface SinaFenXiangIF {
		public void bigPic(int i);

		public void delPic(int i);

		public void addPic();
	}
}
