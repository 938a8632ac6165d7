/*
 * Downloads an update apk through BPDownload while a non-cancelable progress dialog shows 0 to
 * 100. It then hands the file to BPAppUtil.installApp or shows a failure toast. BPDownload calls
 * back on its own thread, so every result is posted to a main-looper Handler, the only place that
 * touches the dialog. isDownloading ties getInstance and startDownload together so that one
 * download runs at a time.
 */
package com.bp.sdkplatform.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bp.sdkplatform.autorun.BPAppUtil;
import com.bp.sdkplatform.util.BPDownload;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.MResource;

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

	/**
	 * While a download runs, the running instance is returned and the new context and url are
	 * ignored; otherwise a fresh instance takes them.
	 */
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
		// A null app-specific external directory is taken as no storage, and nothing starts.
		if (mContext.getExternalFilesDir(null) == null) {
			BPToast.makeText(mContext, MResource.findString(mContext, "down_failed_by_no_sdcard"));
			return;
		}
		// Set before the dialog and the request, so a second startDownload call returns at once.
		isDownloading = true;
		mDialog = new ProgressDialog(mContext);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setTitle(MResource.findString(mContext, "down_update_on_doing"));
		mDialog.setMax(100);
		mDialog.setCancelable(false);
		mDialog.show();
		BPDownload.getInstance().download(mUrl, 0, new BPDownload.BPDownLoadListener() {
			@Override
			public void onStart(String url) {
			}

			@Override
			public void onLoading(int availableSize, int loadedSize) {
				// Uses long math. For 50,000,000 of 100,000,000 bytes, 5,000,000,000 / 100,000,000
				// gives 50, and that product would overflow an int.
				handler.obtainMessage(MSG_PROGRESS, (int) (loadedSize * 100L / availableSize), 0).sendToTarget();
			}

			@Override
			public void onFailed() {
				// The message carries a string resource name, which is resolved on the main
				// thread.
				handler.obtainMessage(MSG_FAILED, "down_net_exception").sendToTarget();
				isDownloading = false;
			}

			@Override
			public void onComplete(String filePath) {
				handler.obtainMessage(MSG_FINISHED, filePath).sendToTarget();
				isDownloading = false;
			}
		});
	}
}
