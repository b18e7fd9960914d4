/*
 * Saves the body of a URL as a file under the external storage directory, returning 0 without any
 * network access when that file already exists. Otherwise it copies the stream in 4096-byte
 * chunks, and on any failure deletes the partial file and returns -1.
 */
package com.obratro.tranlator.model;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载文件到SD卡
 */
public class HttpDownloader {
	/**
	 * @Description: 把url的内容存为SD卡dir目录下的fileName
	 * @return 1 下载成功；0 文件已存在，不下载；-1 下载失败
	 */
	public int downFile(String url, String dir, String fileName) {
		File file = new File(new File(Environment.getExternalStorageDirectory(), dir), fileName);
		if (file.exists()) {
			return 0;
		}
		try {
			InputStream in = new URL(url).openStream();
			// The URL is opened first, so a bad URL creates no folders; mkdirs makes the whole
			// folder chain, which FileOutputStream needs.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			// 不留下不完整的文件
			file.delete();
			return -1;
		}
	}
}
