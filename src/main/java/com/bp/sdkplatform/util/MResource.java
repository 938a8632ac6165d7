/*
 * Looks up resource ids by name and type in the host app's package at run time, so the SDK code
 * needs no generated R class. Each find method only fixes the type string passed to getId.
 */
package com.bp.sdkplatform.util;

import android.content.Context;

public class MResource {

	public static int findLayout(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int findViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int findString(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int findDrawable(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int findAnim(Context context, String name) {
		return getId(context, name, "anim");
	}

	public static int findStyle(Context context, String name) {
		return getId(context, name, "style");
	}

	private static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource matches, and callers receive that 0 unchanged.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
