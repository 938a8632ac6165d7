/*
 * Callback for a tap in a post's photo grid, receiving that post's photo URL list and the tapped
 * index.
 */
package com.bp.sdkplatform.activity;

import java.util.ArrayList;

/**
 * 动态图片点击监听
 */
public interface BPPhotoListener {
	void onPhotoClickListener(ArrayList<String> photos, int position);
}
