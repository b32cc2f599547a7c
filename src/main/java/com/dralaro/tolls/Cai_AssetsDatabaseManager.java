/*
 * Keeps one process-wide instance that copies database files from srcDir into dbDir, or into the
 * app's database folder when dbDir is unset. It opens them read-write and caches each handle by
 * file name. setData must come before getDatabase. copyFile writes through a .tmp file and gives
 * the copy the source's modification time, so an unchanged source is not copied again.
 * closeAllDatabase closes and forgets every cached handle.
 */
package com.dralaro.tolls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dralaro.cai_lib.tolls.Mlog;

/**
 * 离线数据库：把景区数据目录 (SD卡) 中的数据库复制到应用的数据库目录，再打开
 * 用法：getManager(context).setData(dbDir, srcDir); getDatabase("data.db"); closeAllDatabase();
 */
public class Cai_AssetsDatabaseManager {

	private static Cai_AssetsDatabaseManager mInstance;

	private Context context;
	/** 数据库要放的目录 **/
	private String dbDir;
	/** 数据库文件所在的目录 **/
	private String srcDir;
	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private Cai_AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	public static synchronized Cai_AssetsDatabaseManager getManager(Context context) {
		if (mInstance == null) {
			// The application context is stored so the singleton does not keep the first caller's
			// activity.
			mInstance = new Cai_AssetsDatabaseManager(context.getApplicationContext());
		}
		return mInstance;
	}

	public void setData(String dbDir, String srcDir) {
		this.dbDir = dbDir;
		this.srcDir = srcDir;
	}

	/**
	 * 打开数据库；目录中没有，或与数据目录中的文件不同 (大小、修改时间) 时先复制。没有可用的数据库时为 null
	 */
	public SQLiteDatabase getDatabase(String dbfile) {
		SQLiteDatabase db = databases.get(dbfile);
		// A cached handle that has been closed is replaced by a newly opened one below.
		if (db != null && db.isOpen()) {
			return db;
		}
		// 没有设目录时用应用自己的数据库目录
		File dir = dbDir != null ? new File(dbDir) : context.getDatabasePath(dbfile).getParentFile();
		File target = new File(dir, dbfile);
		File src = new File(srcDir, dbfile);
		// A copy is made when the source exists and the target is missing or differs in length or
		// modification time. Matching size and time skip the copy, and a missing source leaves any
		// existing target in use.
		if (src.exists() && (!target.exists() || src.length() != target.length()
				|| src.lastModified() != target.lastModified())) {
			// A failed copy returns null even when an older target exists.
			if (!copyFile(src, target)) {
				return null;
			}
		}
		if (!target.exists()) {
			Mlog.d("数据库不存在 = " + target.getPath());
			return null;
		}
		db = SQLiteDatabase.openDatabase(target.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		databases.put(dbfile, db);
		return db;
	}

	public static void closeAllDatabase() {
		if (mInstance == null) {
			return;
		}
		for (SQLiteDatabase db : mInstance.databases.values()) {
			db.close();
		}
		mInstance.databases.clear();
	}

	private boolean copyFile(File src, File target) {
		File dir = target.getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			Mlog.d("不能创建目录 = " + dir.getPath());
			return false;
		}
		// 先写临时文件，完整后再替换
		File tmp = new File(dir, target.getName() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Matching times let the next getDatabase treat the copy as current. The old target is
		// deleted before the rename, and the rename's result is returned.
		tmp.setLastModified(src.lastModified());
		target.delete();
		return tmp.renameTo(target);
	}
}
