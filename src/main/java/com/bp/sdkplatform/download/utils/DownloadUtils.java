/*
 * Checks network availability only by forwarding the context to HttpUtil.checkNetWorkStatus.
 */
package com.bp.sdkplatform.download.utils;

import android.content.Context;

import com.bp.sdkplatform.util.HttpUtil;

public class DownloadUtils {

	public static boolean isNetworkAvailable(Context context) {
		return HttpUtil.checkNetWorkStatus(context);
	}
}
