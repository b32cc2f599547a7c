/*
 * Builds a banner carousel from a list of Banners. Its adapter reports Integer.MAX_VALUE items, so
 * the gallery seems endless, and each raw position maps to a banner through position %
 * banners.size(). Selecting an item lights the matching indicator dot (getView also shows the
 * title), and clicking reports the wrapped index to CaiGalleryIF. When zidong is set, a background
 * thread wakes every 3 s and messages a Handler that selects the next position. Both getView
 * methods overwrite the shared fields view, iv, slidShowAdapter and index, so the listeners act on
 * the latest built view.
 */
package com.dralaro.cai_lib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralaro.cai_lib.bitmap.BitmapManager;
import com.dralaro.cai_lib.object.Banners;
import com.dralaro.cai_lib.tolls.AsyncImageLoader;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.cai_lib_tolls.R;

import java.util.List;

public class Cai_Gallery {

	private Context context;
	private List<Banners> banners;
	/**
	 * Read by getView to decide whether to start the timer thread; the thread also rechecks it on
	 * every loop, so setZiDong(false) ends the loop after its current sleep.
	 */
	private boolean zidong = false;
	private View view;
	/**
	 * Raw gallery position of the last selection, before wrapping; the auto-advance handler
	 * selects index + 1.
	 */
	private int index;
	private BitmapManager bitmapManager;
	/**
	 * One dot per banner, rebuilt by each getView call; the selection listeners read this field
	 * rather than a local.
	 */
	private ImageView[] iv;
	private GalleryAdapter slidShowAdapter;

	public Cai_Gallery(Context context, List<Banners> banners) {
		this.context = context;
		this.banners = banners;
		this.bitmapManager = BitmapManager.getInstance();
	}
	
	/**
	 * 设置是否自动滚屏
	 * @param zidong
	 * @return
	 */
	public Cai_Gallery setZiDong(boolean zidong){
		// Returns this so it can be chained before getView; it must be called first, since getView
		// reads zidong once when deciding to start the thread.
		this.zidong = zidong;
		return this;
	}

	@SuppressWarnings("deprecation")
	public View getView(final CaiGalleryIF caiGalleryIF) {
		// 最终返回的view
		view = LayoutInflater.from(context).inflate(
				R.layout.view_slide_show, null);
		final MaxGallery gy_main_list = (MaxGallery) view
				.findViewById(R.id.gy_main_list);
		final ProgressBar pb_main = (ProgressBar) view
				.findViewById(R.id.pb_main);
		final TextView tv_main_pic_name = (TextView) view
				.findViewById(R.id.tv_main_pic_name);
		final LinearLayout ll_main_pic_point = (LinearLayout) view
				.findViewById(R.id.ll_main_pic_point);

		// With an empty list the progress bar stays visible, because nothing else will be shown.
		if (banners.size() != 0) {
			pb_main.setVisibility(View.GONE);
		}

		// 添加小红点
		iv = new ImageView[banners.size()];
		// Every dot except the last gets an 8 px right margin. With 3 banners, dots 0 and 1 get it
		// and dot 2 does not. A single banner hits the i == 0 branch, so its only dot gets the
		// margin.
		for (int i = 0; i < banners.size(); i++) {
			iv[i] = new ImageView(context);

			if (i == 0) {
				iv[i].setBackgroundResource(R.drawable.pic_point_on);
				LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				pointParams.rightMargin = 8;
				iv[i].setLayoutParams(pointParams);
			} else {
				iv[i].setBackgroundResource(R.drawable.pic_point_off);

				// 最后一个point不加右边距
				if (i != banners.size() - 1) {
					LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					pointParams.rightMargin = 8;
					iv[i].setLayoutParams(pointParams);
				}

			}
			
			ll_main_pic_point.addView(iv[i]);
		}

		// 适配器
		slidShowAdapter = new GalleryAdapter(context, banners);
		gy_main_list.setAdapter(slidShowAdapter);
		gy_main_list
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(
							AdapterView<?> parent, View convertView,
							int pos, long id) {
						
						// pos is the raw position. With 3 banners, pos 7 shows banner 7 % 3 = 1
						// and lights dot 1.
						index = pos;
						tv_main_pic_name.setText(banners.get(pos
								% banners.size()).getTitle());
						if (iv != null) {
							for (int i = 0; i < iv.length; i++) {
								if (i == pos % banners.size()) {									
										iv[i].setBackgroundResource(R.drawable.pic_point_on);
									
								} else {
									iv[i].setBackgroundResource(R.drawable.pic_point_off);
								}

							}
						}
					}

					@Override
					public void onNothingSelected(
							AdapterView<?> parent) {
					}

				});

		gy_main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Callers get the wrapped banner index, 0 to size - 1, not the huge raw adapter
				// position.
				caiGalleryIF.position(position % banners.size());
			}
		});

		// The Handler is created on the thread calling getView and bound to that thread's looper,
		// so setSelection runs there and not on the sleeping worker thread.
		if (zidong && (banners.size() != 0)) {

			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// setSelection fires onItemSelected, which stores the new position in index,
					// so each tick moves one item further.
					gy_main_list.setSelection(index + 1);
				}
			};

			new Thread(new Runnable() {

				@Override
				public void run() {
					while (zidong) {
						try {
							Thread.sleep(3 * 1000);
							handler.sendEmptyMessage(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();

		}

		return view;
	}

	/**
	 * Same construction as getView with the view_slide_show2 layout; that layout has no title
	 * view, so selection only moves the dots.
	 */
	public View getView2(final CaiGalleryIF caiGalleryIF) {
		// 最终返回的view
		view = LayoutInflater.from(context).inflate(
				R.layout.view_slide_show2, null);
		final MaxGallery cai_gy = (MaxGallery) view
				.findViewById(R.id.cai_gy);
		final ProgressBar cai_pb = (ProgressBar) view
				.findViewById(R.id.cai_pb);
		final LinearLayout cai_point = (LinearLayout) view
				.findViewById(R.id.cai_point);

		if (banners.size() != 0) {
			cai_pb.setVisibility(View.GONE);
		}

		// 添加小红点
		iv = new ImageView[banners.size()];
		for (int i = 0; i < banners.size(); i++) {
			iv[i] = new ImageView(context);

			if (i == 0) {
				iv[i].setBackgroundResource(R.drawable.pic_point_on);
				LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				pointParams.rightMargin = 8;
				iv[i].setLayoutParams(pointParams);
			} else {
				iv[i].setBackgroundResource(R.drawable.pic_point_off);

				// 最后一个point不加右边距
				if (i != banners.size() - 1) {
					LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					pointParams.rightMargin = 8;
					iv[i].setLayoutParams(pointParams);
				}

			}
			
			cai_point.addView(iv[i]);
		}

		// 适配器
		slidShowAdapter = new GalleryAdapter(context, banners);
		cai_gy.setAdapter(slidShowAdapter);
		cai_gy
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(
							AdapterView<?> parent, View convertView,
							int pos, long id) {
						
						index = pos;
						
						if (iv != null) {
							for (int i = 0; i < iv.length; i++) {
								if (i == pos % banners.size()) {									
										iv[i].setBackgroundResource(R.drawable.pic_point_on);
									
								} else {
									iv[i].setBackgroundResource(R.drawable.pic_point_off);
								}

							}
						}
					}

					@Override
					public void onNothingSelected(
							AdapterView<?> parent) {
					}

				});

		cai_gy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// As in getView, the click reports position % size, so the callback index always
				// falls inside the banner list.
				caiGalleryIF.position(position % banners.size());
			}
		});

		if (zidong && (banners.size() != 0)) {

			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					cai_gy.setSelection(index + 1);
				}
			};

			new Thread(new Runnable() {

				@Override
				public void run() {
					while (zidong) {
						
						try {
							Thread.sleep(3 * 1000);
							Mlog.d("thread..........");
							handler.sendEmptyMessage(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();

		}

		return view;
	}

	/**
	 * Reads the outer banners list directly, so it always sees the list given to Cai_Gallery.
	 */
	class GalleryAdapter extends BaseAdapter {
		private Context context;

		public GalleryAdapter(Context context, List<Banners> info) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// An empty list returns 0, so getView below is never asked for a position and never
			// computes a modulo by zero.
			return banners.size() == 0 ? 0 : Integer.MAX_VALUE;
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
			View view = LayoutInflater.from(context).inflate(
					R.layout.cai_item_gallery, null);
			final ImageView iv_item_gallery = (ImageView) view
					.findViewById(R.id.cai_iv_gallery);
			final ProgressBar pb_item_gallery = (ProgressBar) view
					.findViewById(R.id.cai_pb_gallery);

			Mlog.d("cai", "gallery" +banners.get(0).getImageUrl());

			// A banner without an image URL shows the placeholder drawable, and its spinner is
			// hidden at once.
			if (banners.get(position % (banners.size())).getImageUrl() != null) {

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;

				// The URL is the cache key. On a hit the bitmap is shown at once; on a miss
				// AsyncImageLoader's callback sets the image and hides the spinner later.
				Bitmap cacheImage = bitmapManager.getBitmap(banners.get(
						position % banners.size()).getImageUrl());

				if (cacheImage == null) {
					// 缓存加载图片
					new AsyncImageLoader().loadBitmap_RAM(
							banners.get(
						position % banners.size()).getImageUrl(),
							banners
							.get(position % banners.size())
							.getImageUrl(), bitmapManager,
							1, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitMap) {
							iv_item_gallery.setImageBitmap(imageBitMap);
							pb_item_gallery.setVisibility(View.GONE);
						}
					});
				} else {
					iv_item_gallery.setImageBitmap(cacheImage);
					pb_item_gallery.setVisibility(View.GONE);
				}

			} else {

				pb_item_gallery.setVisibility(View.GONE);

				iv_item_gallery.setImageResource(R.drawable.news_loading_short);
			}

			return view;
		}

	}

	/**
	 * Receives the index of the clicked banner, already reduced modulo the list size.
	 */
	public interface CaiGalleryIF {
		public abstract void position(int position);
	}
}
