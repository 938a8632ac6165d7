/*
 * Banner ad view: setAd shows the ad's image through ImageLoader and remembers the ad, and a tap
 * on the image opens its click URL in an external viewer. Subclasses change only the layout by
 * overriding getLayoutName, which init calls from the constructor.
 */
package com.bp.sdkplatform.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bp.sdkplatform.dao.BPAd;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 登录框横屏广告（底部）
 */
public class BPHAdView extends LinearLayout {

	private Context mContext;
	private ImageView mImageView;
	private BPAd mAd;

	public BPHAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Called during construction, before subclass fields are set, so overrides must return a
	 * constant.
	 */
	protected String getLayoutName() {
		return "bp_h_ad_view";
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(MResource.findLayout(context, getLayoutName()), this);
		mImageView = (ImageView) findViewById(MResource.findViewId(context, "bp_ad_imageview"));
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before setAd, or with a null or empty click URL, do nothing.
				if (mAd == null || mAd.getClickUrl() == null || "".equals(mAd.getClickUrl())) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAd.getClickUrl()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					// Failures such as no app able to open the URL are only logged.
					e.printStackTrace();
				}
			}
		});
	}

	public void setAd(BPAd ad) {
		mAd = ad;
		ImageLoader.getInstance().displayImage(ad.getImageUrl(), mImageView);
	}
}
