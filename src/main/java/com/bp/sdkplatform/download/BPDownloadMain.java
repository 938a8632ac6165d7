package com.bp.sdkplatform.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bp.sdkplatform.autorun.BPAppUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.MResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk, 显示进度, 完成后启动安装
 */
public class BPDownloadMain {
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_FINISHED = 2;
	private static final int MSG_FAILED = 3;

	private static BPDownloadMain mInstance;
	private Context mContext;
	private String mUrl;
	private ProgressDialog mDialog;
	private boolean isDownloading = false;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				mDialog.setProgress(msg.arg1);
				break;
			case MSG_FINISHED:
				mDialog.dismiss();
				BPAppUtil.installApp(mContext, (String) msg.obj);
				break;
			case MSG_FAILED:
				mDialog.dismiss();
				BPToast.makeText(mContext, MResource.findString(mContext, (String) msg.obj));
				break;
			}
		}
	};

	private BPDownloadMain(Context context, String apkUrl) {
		this.mContext = context;
		this.mUrl = apkUrl;
	}

	public static synchronized BPDownloadMain getInstance(Context context, String apkUrl) {
		if (mInstance == null || !mInstance.isDownloading) {
			mInstance = new BPDownloadMain(context, apkUrl);
		}
		return mInstance;
	}

	public void startDownload() {
		if (isDownloading) {
			return;
		}
		final File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			BPToast.makeText(mContext, MResource.findString(mContext, "down_failed_by_no_sdcard"));
			return;
		}
		isDownloading = true;
		mDialog = new ProgressDialog(mContext);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setTitle(MResource.findString(mContext, "down_update_on_doing"));
		mDialog.setMax(100);
		mDialog.setCancelable(false);
		mDialog.show();
		new Thread() {
			@Override
			public void run() {
				String apkName = mUrl.substring(mUrl.lastIndexOf('/') + 1);
				File apkFile = new File(dir, apkName);
				try {
					download(apkFile);
					handler.obtainMessage(MSG_FINISHED, apkFile.getAbsolutePath()).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					apkFile.delete();
					handler.obtainMessage(MSG_FAILED, "down_net_exception").sendToTarget();
				}
				isDownloading = false;
			}
		}.start();
	}

	private void download(File apkFile) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("http " + conn.getResponseCode());
		}
		int total = conn.getContentLength();
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(apkFile);
		byte[] buffer = new byte[8192];
		int len;
		long done = 0;
		int lastPercent = 0;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			done += len;
			if (total > 0) {
				int percent = (int) (done * 100 / total);
				if (percent != lastPercent) {
					lastPercent = percent;
					handler.obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget();
				}
			}
		}
		out.close();
		in.close();
		conn.disconnect();
	}
}
