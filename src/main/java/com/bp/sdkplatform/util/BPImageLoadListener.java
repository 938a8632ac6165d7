/*
 * Writes an image loaded by Universal Image Loader to a local file when it is not yet stored, then
 * forwards completion to an optional ImageOnLoadLister before the default listener handling.
 */
package com.bp.sdkplatform.util;

import android.graphics.Bitmap;
import android.view.View;

import com.bp.sdkplatform.chat.BPChatHelper;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BPImageLoadListener extends SimpleImageLoadingListener {
	
	private String iamgeFileName = null;
	/**
	 * When true, the file is taken to exist already, and saving is skipped.
	 */
	private boolean imageExist = false;
	private ImageOnLoadLister imageOnLoadLister = null;
	
	public BPImageLoadListener(String iamgeFileName, boolean imageExist) {
		this.iamgeFileName = iamgeFileName;
		this.imageExist = imageExist;
	}
	
	public BPImageLoadListener(String iamgeFileName, boolean imageExist, ImageOnLoadLister imageOnLoadLister) {
		this.iamgeFileName = iamgeFileName;
		this.imageExist = imageExist;
		this.imageOnLoadLister = imageOnLoadLister;
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {		
		//保存图片到本地文件
		if (imageExist == false && loadedImage != null && iamgeFileName != null ) {
			// Names starting with "drawable" or "file" are never written, so only images from
			// other sources are saved through BPChatHelper.saveBmpToFile.
			if (!iamgeFileName.startsWith("drawable") && !iamgeFileName.startsWith("file")) {
				BPChatHelper.saveBmpToFile(loadedImage, iamgeFileName);
			}
		} 
		//加载完成回调
		if (null != imageOnLoadLister) {
			imageOnLoadLister.onLoadComplete(imageUri, view, loadedImage);
		}
        super.onLoadingComplete(imageUri, view, loadedImage);
    }
	
	public interface ImageOnLoadLister {
		void onLoadComplete(String imageUri, View view, Bitmap loadedImage);
	}

}
