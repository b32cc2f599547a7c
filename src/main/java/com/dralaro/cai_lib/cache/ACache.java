/*
 * Stores each key's bytes as one file in a folder under the app cache directory: text as UTF-8 and
 * other values through Java serialization. get hands out one shared instance per folder path, so
 * every caller of a folder locks the same object, and write, read, remove and clear are
 * synchronized on it. newFile URL-encodes the key into the file name. Each write goes to a .tmp
 * file first and is then renamed over the real file. I/O errors are printed and show up as a null
 * result or a skipped write.
 */
package com.dralaro.cai_lib.cache;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 磁盘缓存：每个缓存名是应用缓存目录下的一个文件夹，每个键一个文件。
 * 名字不同的缓存互不影响；同一个文件夹只对应一个实例。
 */
public class ACache {
	private static final String DEFAULT_NAME = "ACache";
	/**
	 * Keyed by absolute folder path and guarded by its own monitor, so two names that resolve to
	 * the same folder share one instance.
	 */
	private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

	private final File cacheDir;

	public static ACache get(Context ctx) {
		return get(ctx, DEFAULT_NAME);
	}

	public static ACache get(Context ctx, String cacheName) {
		File dir = new File(ctx.getCacheDir(), cacheName);
		synchronized (mInstanceMap) {
			ACache cache = mInstanceMap.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				mInstanceMap.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * 保存文字，用getAsString读取；value为null时删除该键
	 */
	public void put(String key, String value) {
		// A bare null argument picks this overload because String is more specific than
		// Serializable, so put(key, null) deletes the entry.
		if (value == null) {
			remove(key);
			return;
		}
		try {
			write(key, value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取文字，没有时返回null
	 */
	public String getAsString(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存可序列化对象（包括装箱的int、double、boolean等），用getAsObject读取
	 */
	public void put(String key, Serializable value) {
		// Bytes written here start with a serialization header, so getAsString on this key returns
		// those raw bytes decoded as UTF-8 rather than null.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			oos.close();
			write(key, baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取对象，没有或读不出时返回null
	 */
	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			// A text entry written by put(String, String) has no serialization header, so this
			// throws and the method returns null; a stored null also comes back as null.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns false when no file exists for the key as well as when the delete fails.
	 */
	public synchronized boolean remove(String key) {
		return newFile(key).delete();
	}

	/**
	 * 清空本缓存的所有内容
	 */
	public synchronized void clear() {
		// Deletes only the direct entries of the folder, leftover .tmp files included; the folder
		// itself stays.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private File newFile(String key) {
		try {
			// URL-encoding turns any key into one flat file name, for example "a/b c" becomes
			// "a%2Fb+c", so a key cannot create subfolders.
			return new File(cacheDir, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return new File(cacheDir, String.valueOf(key.hashCode()));
		}
	}

	/**
	 * 先写临时文件再改名，读的一方不会读到写了一半的内容
	 */
	private synchronized void write(String key, byte[] data) throws IOException {
		cacheDir.mkdirs();
		File file = newFile(key);
		File tmp = new File(cacheDir, file.getName() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}
		// Where renameTo refuses to replace an existing file, the old file is deleted and the
		// rename is tried again; if that also fails, the .tmp file stays and the caller's catch
		// prints the error.
		if (!tmp.renameTo(file)) {
			file.delete();
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot write cache file " + file);
			}
		}
	}

	private synchronized byte[] read(String key) {
		File file = newFile(key);
		if (!file.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				return baos.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
