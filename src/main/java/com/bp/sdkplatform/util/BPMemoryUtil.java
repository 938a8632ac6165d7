/*
 * Walks the running process list once and asks the system to kill the packages in non-visible
 * processes.
 */
package com.bp.sdkplatform.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 释放系统内存：结束不可见的后台进程
 */
public class BPMemoryUtil {

	public static void clearSystemMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null) {
			return;
		}
		String self = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo info : list) {
			// Higher importance numbers mean less important, so foreground and visible processes
			// are skipped.
			if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
				continue;
			}
			for (String pkg : info.pkgList) {
				// The app's own package is never killed, even when it shares a process.
				if (!self.equals(pkg)) {
					am.killBackgroundProcesses(pkg);
				}
			}
		}
	}
}
