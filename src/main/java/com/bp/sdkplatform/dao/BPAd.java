package com.bp.sdkplatform.dao;

/**
 * Holds one ad's image URL and click URL; BPHAdView treats a null or empty click URL as not
 * clickable.
 */
public class BPAd {

	private String imageUrl;
	private String clickUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
}
