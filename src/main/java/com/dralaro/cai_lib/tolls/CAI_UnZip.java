/*
 * Extracts every entry of a zip file by walking its central directory through ZipFile, reading
 * entry names as GBK. Each output path goes through XZip.target, which rejects names that resolve
 * outside targetDir. XZip.writeFile then creates parent folders and copies the entry.
 */
package com.dralaro.cai_lib.tolls;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * XZip失败后的备用解压：按zip的中央目录读取，条目名按GBK解码（Windows下打的包）
 */
public class CAI_UnZip {

	public static void Unzip(String zipFile, String targetDir) throws IOException {
		File outDir = new File(targetDir);
		outDir.mkdirs();
		ZipFile zip = new ZipFile(new File(zipFile), Charset.forName("GBK"));
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = XZip.target(outDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					InputStream in = zip.getInputStream(entry);
					try {
						XZip.writeFile(in, out);
					} finally {
						in.close();
					}
				}
			}
		} finally {
			zip.close();
		}
	}
}
