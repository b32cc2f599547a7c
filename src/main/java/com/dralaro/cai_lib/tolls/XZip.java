/*
 * Extracts a zip by reading it sequentially with ZipInputStream, whose default entry-name charset
 * is UTF-8. target and writeFile are package-private helpers that CAI_UnZip also uses. target
 * resolves an entry name and rejects one whose canonical path leaves the output folder; writeFile
 * copies a stream into a file and creates parent folders.
 */
package com.dralaro.cai_lib.tolls;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 按流顺序解压zip（条目名按UTF-8读）
 */
public class XZip {

	/**
	 * 把zip中的所有条目解压到outPath下，按需创建子目录
	 */
	public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
		File outDir = new File(outPathString);
		outDir.mkdirs();
		ZipInputStream inZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileString)));
		try {
			ZipEntry zipEntry;
			while ((zipEntry = inZip.getNextEntry()) != null) {
				File out = target(outDir, zipEntry.getName());
				if (zipEntry.isDirectory()) {
					out.mkdirs();
				} else {
					// inZip is passed still open because getNextEntry moves it on to the next
					// entry, and each read here stops at the end of the current entry.
					writeFile(inZip, out);
				}
			}
		} finally {
			inZip.close();
		}
	}

	/**
	 * 条目在outDir下的位置；名字跑出outDir（如"../"）时抛异常
	 */
	static File target(File outDir, String name) throws IOException {
		File out = new File(outDir, name);
		String dir = outDir.getCanonicalPath() + File.separator;
		// The separator is appended so that a sibling such as "out2" does not pass as being inside
		// "out".
		if (!out.getCanonicalPath().startsWith(dir)) {
			throw new IOException("zip entry outside target dir: " + name);
		}
		return out;
	}

	/**
	 * 把流的剩余内容写入文件（不关闭输入流）
	 */
	static void writeFile(InputStream in, File out) throws IOException {
		File parent = out.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(out);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
