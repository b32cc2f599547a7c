/*
 * File helpers that create a directory tree or an empty file without checking whether creation
 * succeeded, and that copy one file's bytes into another using chunks of decreasing size.
 */
package com.dralaro.cai_lib.tolls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CCM_FileSystem {

	/**
	 * 创建文件夹
	 */
	public File CreateDir(String folder) {
		File folderFile = new File(folder);
		folderFile.mkdirs();
		return folderFile;
	}

	/**
	 * 创建文件
	 */
	public File CreateFile(String fileName) throws IOException {
		System.out.println(fileName);
		File file = new File(fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * 文件拷贝
	 * 
	 * @param copeFile
	 *            原文件
	 * @param newFile
	 *            新文件
	 */
	public static boolean fileToFileByte(File copeFile, File newFile) {
		try {
			int trans = 4096;
			byte[] blockBuffer = new byte[trans];
			FileInputStream fin = new FileInputStream(copeFile);
			FileOutputStream fout = new FileOutputStream(newFile);
			// Copies in three passes sized by available(): 4096-byte blocks, then 64-byte blocks,
			// then single bytes; a 10000-byte file gives 2 blocks (8192), 28 small blocks (1792)
			// and 16 single bytes.
			while (fin.available() >= trans) {
				fin.read(blockBuffer);
				fout.write(blockBuffer);
			}
			byte[] smallBuffer = new byte[trans / 64];
			while (fin.available() >= trans / 64) {
				fin.read(smallBuffer);
				fout.write(smallBuffer);
			}
			int data;
			while ((data = fin.read()) != -1) {
				fout.write(data);
			}
			Mlog.d("nei");
			Mlog.d("wai");
			fin.close();
			fout.close();

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when opening, reading or writing threw.
		return false;
	}

}
