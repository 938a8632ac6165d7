package com.bp.sdkplatform.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载（网页中的 apk 和新版本 apk），进度通过 BPDownLoadListener 回调，在下载线程上执行
 */
public class BPDownload {

	public interface BPDownLoadListener {
		void onStart(String url);

		/**
		 * @param availableSize 文件总大小
		 * @param loadedSize 已下载大小
		 */
		void onLoading(int availableSize, int loadedSize);

		void onFailed();

		void onComplete(String filePath);
	}

	private static BPDownload instance = null;

	public static BPDownload getInstance() {
		if (instance == null) {
			instance = new BPDownload();
		}
		return instance;
	}

	public void download(final String url, final long contentLength, final BPDownLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onStart(url);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					int total = conn.getContentLength() > 0 ? conn.getContentLength() : (int) contentLength;
					String name = Uri.parse(url).getLastPathSegment();
					if (name == null || "".equals(name)) {
						name = "download_" + System.currentTimeMillis() + ".apk";
					}
					File dir = new File(Environment.getExternalStorageDirectory(), "Download");
					dir.mkdirs();
					File file = new File(dir, name);
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int len, loaded = 0, lastPercent = -1;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						loaded += len;
						int percent = total > 0 ? (int) (loaded * 100L / total) : -1;
						if (percent != lastPercent) {
							lastPercent = percent;
							listener.onLoading(total, loaded);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					listener.onComplete(file.getAbsolutePath());
				} catch (Exception e) {
					Log.e("BPDownload", "download failed: " + e);
					listener.onFailed();
				}
			}
		}).start();
	}
}
