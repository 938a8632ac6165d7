/*
 * Hashes strings to lowercase hex MD5. It also builds request signatures by sorting the parameter
 * keys, joining the key=value pairs, appending a fixed key and hashing the result.
 */
package com.bp.sdkplatform.util;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MD5Utils {
	// 签名密钥，与支付服务器一致
	private static final String SIGN_KEY = "bpsdk#pay#key";

	public static String toMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps each byte in 0–255 so that %02x always gives two digits;
				// the 16 digest bytes yield 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// 参数按 key 排序拼成 k1=v1&k2=v2&...&key=SIGN_KEY 后取 MD5（不含 sign 本身）
	public static String getSign(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts the keys in natural String order, so the signature does not depend on
		// HashMap iteration order. For example, {b=2, a=1} joins as a=1&b=2& before the key part.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if ("sign".equals(entry.getKey())) continue;
			String value = entry.getValue() == null ? "" : entry.getValue();
			sb.append(entry.getKey()).append('=').append(value).append('&');
		}
		sb.append("key=").append(SIGN_KEY);
		return toMD5(sb.toString());
	}
}
