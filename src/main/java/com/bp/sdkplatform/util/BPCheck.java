/*
 * Treats null, empty and whitespace-only strings alike, so "  " returns true.
 */
package com.bp.sdkplatform.util;

public class BPCheck {
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
