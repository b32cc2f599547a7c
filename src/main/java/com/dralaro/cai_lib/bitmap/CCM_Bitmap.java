/*
 * Holds stateless static helpers for Bitmaps: saving to a file, decoding a file shrunk to fit a
 * box, masking to rounded corners and plain resizing. ratio decodes at a power-of-two sample first
 * and then scales exactly, recycling its intermediate bitmap. toRoundCorner always returns a new
 * ARGB_8888 bitmap and leaves the input to the caller.
 */
package com.dralaro.cai_lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具
 */
public class CCM_Bitmap {

	/**
	 * 保存图片到文件：.png存PNG，其余存JPEG；父目录不存在时创建。
	 * 写入失败抛出运行时异常，正常返回即保存成功。
	 */
	public static void getBitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		// Missing parent directories are created first; if that fails, the FileOutputStream below
		// throws instead.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The extension check ignores case, so ".PNG" also saves as PNG, while any other name,
		// including no extension, is saved as JPEG.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Quality 90 affects only JPEG, since PNG is lossless and ignores it. A false
				// return is turned into an exception so the caller never gets a silently missing
				// file.
				if (!bitmap.compress(format, 90, out)) {
					throw new IOException("compress failed: " + path);
				}
				out.flush();
			} finally {
				// Closing in finally releases the stream even when compress fails or throws.
				out.close();
			}
		} catch (IOException e) {
			// I/O errors are rethrown unchecked, so callers need no try block, but a failed save
			// ends the calling flow unless caught.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 按比例缩小图片，使其不超过 maxW × maxH（不放大）
	 */
	public static Bitmap ratio(String imagePath, float maxW, float maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only reads the size into outWidth and outHeight
		// without allocating pixels.
		BitmapFactory.decodeFile(imagePath, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		// 先按2的倍数解码缩小，省内存
		int sample = 1;
		// For example, a 4000×3000 image with maxW 800 and maxH 600 gives sample 2 (2000×1500),
		// then 4 (1000×750). It stops before 8 because 500 < 800, so both sides stay at or above
		// the box.
		while (w / (sample * 2) >= maxW && h / (sample * 2) >= maxH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
		// An unreadable file decodes to null, and ratio returns null instead of throwing.
		if (bitmap == null) {
			return null;
		}
		// min keeps the aspect ratio while fitting both limits. Continuing the example,
		// min(800/1000, 600/750) = 0.8 gives 800×600.
		float scale = Math.min(maxW / bitmap.getWidth(), maxH / bitmap.getHeight());
		// An image that already fits is returned as decoded and is never enlarged.
		if (scale >= 1) {
			return bitmap;
		}
		// Math.max(1, ...) keeps a very thin image from rounding to a 0 dimension, which
		// createScaledBitmap rejects.
		int newW = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int newH = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
		// createScaledBitmap can return the same object when the size is unchanged, so only a
		// distinct source is recycled.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * 圆角图片
	 * 
	 * @param roundPx 圆角半径（像素）
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The output starts fully transparent, so anything outside the rounded rectangle stays
		// clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, which cuts off
		// the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 缩放到指定宽高
	 */
	public static Bitmap PicZoom(Bitmap bitmap, int w, int h) {
		// Stretches to exactly w×h without keeping the aspect ratio, and filtering is on to smooth
		// the result.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
