/*
 * Sends a GET request and reads the whole response into memory, decoding it as UTF-8. Connecting
 * and reading each have their own 15-second limit, and any exception becomes an empty string, so
 * callers cannot tell a failure from an empty body.
 */
package com.obratro.tranlator.model;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 翻译请求
 */
public class googletranslator {
	/**
	 * @Description: 发送GET请求，返回应答的内容(UTF-8)；没有应答时返回空字符串
	 */
	public String httpGet(String url) {
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
