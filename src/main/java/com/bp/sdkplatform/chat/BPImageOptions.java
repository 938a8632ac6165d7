/*
 * Builds Universal Image Loader display options in which one drawable resource serves as the
 * loading, empty-URI and failure image, with memory and disc caching and RGB_565 decoding. The
 * two-argument overload also rounds the corners.
 */
package com.bp.sdkplatform.chat;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class BPImageOptions {
	
	/**
	 * 初始化图片设置
	 * 
	 * @param defaultRes
	 *            载入图片占位符
	 * @param degree
	 *            圆角
	 * */
	public static DisplayImageOptions initImageOptions(int defaultRes,
			int degree) {
		// degree goes to RoundedBitmapDisplayer as the corner radius. RGB_565 stores 2 bytes per
		// pixel with no alpha, half the size of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defaultRes).showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(degree)).build();
		return options;
	}

	/**
	 * 初始化图片设置
	 * 
	 * @param defaultRes
	 *            载入图片占位符
	 * */
	public static DisplayImageOptions initImageOptions(int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defaultRes).showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
}
