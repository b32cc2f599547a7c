/*
 * Writes one object per file with ObjectOutputStream and reads files back with ObjectInputStream;
 * readFile gathers a whole folder by calling readFile2 on each file. Errors are printed rather
 * than thrown, so callers only ever see a missing file or a null result.
 */
package com.dralaro.cai_lib.tolls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用Java序列化把对象存成文件、读回对象
 */
public class Cai_Serializable_File {

	/**
	 * 保存对象到文件，父目录不存在时创建；失败只打印异常
	 */
	public static void saveFile(String path, Object obj) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读出一个文件中的对象；文件不存在或读不出时返回null
	 */
	public static Object readFile2(String filePath) {
		File file = new File(filePath);
		if (!file.isFile()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读出目录中每个文件的对象（按文件名排序），读不出的文件跳过；目录不存在时返回空列表
	 */
	public static List<?> readFile(String dirPath) {
		List<Object> list = new ArrayList<Object>();
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return list;
		}
		// File.compareTo orders by path name as text, so "10.dat" sorts before "2.dat".
		Arrays.sort(files);
		for (File f : files) {
			if (f.isFile()) {
				Object obj = readFile2(f.getPath());
				// A file holding a serialized null is dropped along with unreadable ones, since
				// both come back as null.
				if (obj != null) {
					list.add(obj);
				}
			}
		}
		return list;
	}
}
