/*
 * Opens the system installer for an APK already on disk by sending a view intent with the package
 * archive MIME type for the file's uri.
 */
package com.bp.sdkplatform.autorun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;

public class BPAppUtil {

	/**
	 * 启动系统安装器安装下载好的apk
	 */
	public static void installApp(Context context, String apkPath) {
		if (Build.VERSION.SDK_INT >= 24) {
			// 7.0起file://地址不能交给其他应用, 安装器需要读取本地apk
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK is required because the given context may not be an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
