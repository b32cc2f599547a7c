/*
 * Deletes files and folder trees; RecursionDeleteFile removes children before their folder because
 * File.delete fails on a non-empty directory. Delete results are ignored, so a file that cannot be
 * removed is skipped silently.
 */
package com.dralaro.cai_lib.tolls;

import android.content.Context;

import java.io.File;

/**
 * 清除本地数据
 */
public class Cai_DataCleanManager {

	/**
	 * 清空本应用的数据库目录（/data/data/包名/databases）下的所有文件
	 */
	public void cleanDatabases(Context context) {
		// The name only locates the databases folder; that file need not exist.
		File dir = context.getDatabasePath("data.db").getParentFile();
		if (dir != null && dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					RecursionDeleteFile(f);
				}
			}
		}
	}

	/**
	 * 删除文件或整个目录（连同目录本身）；路径不存在时什么也不做
	 */
	public void RecursionDeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File f : children) {
					RecursionDeleteFile(f);
				}
			}
		}
		file.delete();
	}

	/**
	 * 删除单个文件
	 */
	public void DeleteFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}
}
