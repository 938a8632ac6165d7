/*
 * Opens POST connections with shared timeouts and writes either a URL-encoded form body or a
 * multipart body into them. The connection is returned with the request already written, and the
 * caller reads the response, for example through read2String. openPost supplies the common
 * connection settings, and encodeParams and copy build the bodies. A separate check reports
 * whether the device has a connected network.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {
	/**
	 * This value is in milliseconds and is used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Separates the multipart parts and must match the boundary given in the Content-Type header.
	 */
	private static final String BOUNDARY = "----BPSDKFormBoundary7MA4YWxkTrZu0gW";

	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 表单 POST（application/x-www-form-urlencoded），返回已发送请求的连接
	public static URLConnection sendPostRequest(String url, Map<String, String> params, String encoding)
			throws Exception {
		if (encoding == null) encoding = "UTF-8";
		byte[] body = encodeParams(params, encoding).getBytes(encoding);
		HttpURLConnection conn = openPost(url);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
		// Sends the exact byte count as Content-Length. This only works because body already holds
		// the encoded bytes, so its length matches what is written.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.flush();
		out.close();
		return conn;
	}

	// multipart/form-data POST：文本参数，以及可选的文件
	public static URLConnection sendPostRequestMixed(String url, Map<String, String> params, Map<String, File> files)
			throws Exception {
		HttpURLConnection conn = openPost(url);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each text part is a boundary line, a disposition header, a blank line, the value
				// and CRLF. Null values become empty, and the part is always UTF-8 whatever the
				// caller uses elsewhere.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				// A file part carries its file name and a generic octet-stream type; the raw bytes
				// follow, then a CRLF that ends the part.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + entry.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				FileInputStream in = new FileInputStream(entry.getValue());
				copy(in, out);
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The closing boundary with a trailing "--" ends the body. It is written even when both
		// maps are null or empty.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		return conn;
	}

	public static String read2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		in.close();
		// The bytes are decoded as UTF-8 whatever charset the server declares.
		return out.toString("UTF-8");
	}

	static String encodeParams(Map<String, String> params, String encoding) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// An ampersand goes only between pairs, so {a=1, b=x y} gives a=1&b=x+y. A null or
				// empty map gives "".
				if (sb.length() > 0) sb.append('&');
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(value, encoding));
			}
		}
		return sb.toString();
	}

	static HttpURLConnection openPost(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		return conn;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int len;
		// read returns -1 at the end of the stream, and only the first len bytes of buf are valid
		// on each pass.
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
