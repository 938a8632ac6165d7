/*
 * Posts a form through HttpUtil and returns the whole response as a String, disconnecting even
 * when reading fails.
 */
package com.bp.sdkplatform.util;

import java.net.HttpURLConnection;
import java.util.Map;

public class BPBasicHttp {

	// 表单 POST，返回服务器响应内容
	public static String sendMsgToServer(String url, Map<String, String> params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequest(url, params, null);
		try {
			return HttpUtil.read2String(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
