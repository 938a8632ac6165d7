/*
 * Wraps android.util.Base64 with NO_WRAP, so encoded text is one line with no newline.
 */
package com.sdk.util;

public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	// 跳过非 Base64 字符，结尾不完整时抛 IllegalArgumentException
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
	}
}
