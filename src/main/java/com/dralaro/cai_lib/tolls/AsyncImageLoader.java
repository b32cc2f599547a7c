/*
 * Returns a bitmap at once when the optional memory cache holds it; otherwise it downloads and
 * decodes the image on a pool and delivers it on the main thread. The pool is static, so all
 * instances share its three threads, while each instance posts through its own main-looper
 * Handler. A failed download only logs through Mlog and never calls the callback.
 */
package com.dralaro.cai_lib.tolls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.dralaro.cai_lib.bitmap.BitmapManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步下载网络图片，可选放入内存缓存（BitmapManager）
 */
public class AsyncImageLoader {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 先查内存缓存，命中时立即回调并返回该图；否则后台下载，成功后存入缓存并在主线程回调，返回null。
	 * 
	 * @param imageUrl 图片地址
	 * @param cacheKey 内存缓存的键
	 * @param ramCache 内存缓存，可为null（不缓存）
	 * @param inSampleSize 解码时的缩小倍数，1为原图
	 * @param callback 加载成功的回调
	 */
	public Bitmap loadBitmap_RAM(final String imageUrl, final String cacheKey, final BitmapManager ramCache,
			final int inSampleSize, final ImageCallback callback) {
		// On a hit, the callback runs synchronously on the calling thread before the bitmap is
		// returned, not through the main Handler.
		if (ramCache != null) {
			Bitmap cached = ramCache.getBitmap(cacheKey);
			if (cached != null) {
				callback.imageLoaded(cached);
				return cached;
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl, inSampleSize);
				if (bitmap == null) {
					return;
				}
				// The bitmap is cached on the worker thread before the post, so a repeat call made
				// after this point already hits the cache.
				if (ramCache != null) {
					ramCache.add(cacheKey, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(bitmap);
					}
				});
			}
		});
		return null;
	}

	private Bitmap loadImageFromUrl(String imageUrl, int inSampleSize) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream is = conn.getInputStream();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Values below 1 are treated as 1; for example, 4 decodes at a quarter of the width
			// and height.
			opts.inSampleSize = inSampleSize < 1 ? 1 : inSampleSize;
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			return bitmap;
		} catch (Exception e) {
			Mlog.d("AsyncImageLoader " + imageUrl + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitMap);
	}
}
