package com.sdk.util;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	// 非 Base64 文本抛 IllegalArgumentException
	public static byte[] decode(String str) {
		return java.util.Base64.getDecoder().decode(str);
	}
}
