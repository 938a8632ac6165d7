/*
 * Shows a swipeable pager over a list of image URLs. initPhotos installs the list and an adapter,
 * jumps to the starting page and keeps an "n/total" label in step through a page-change listener.
 * Each page loads its image through the shared ImageLoader with a default placeholder drawable.
 * Tapping any page finishes the hosting activity, so the context must be an Activity.
 */
package com.bp.sdkplatform.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 动态图片左右滑动浏览
 */
public class BPImagePreview extends RelativeLayout {

	private Context mContext;
	private ViewPager mPager;
	private TextView mIndexTv;
	/**
	 * Starts empty so that getCount and showIndex work before initPhotos. initPhotos then holds
	 * the caller's list directly rather than a copy.
	 */
	private ArrayList<String> mPhotos = new ArrayList<String>();
	private DisplayImageOptions mOptions;

	public BPImagePreview(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_image_pre_view"), this);
		mPager = (ViewPager) findViewById(MResource.findViewId(mContext, "f_pager"));
		mIndexTv = (TextView) findViewById(MResource.findViewId(mContext, "bp_image_pre_index"));
		mOptions = BPImageOptions.initImageOptions(MResource.findDrawable(mContext, "bp_default_chat_pic"));
	}

	public void initPhotos(ArrayList<String> photos, int position) {
		mPhotos = photos;
		mPager.setAdapter(new PhotoPagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				showIndex(index);
			}
		});
		mPager.setCurrentItem(position);
		// The label is also set directly because moving to the page that is already current, such
		// as 0 on a fresh adapter, fires no page-selected callback.
		showIndex(mPager.getCurrentItem());
	}

	private void showIndex(int index) {
		// For example, index 2 with 5 photos shows "3/5"; an empty list shows nothing.
		mIndexTv.setText(mPhotos.isEmpty() ? "" : (index + 1) + "/" + mPhotos.size());
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself serves as the key object, because instantiateItem returns the
			// view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_image_pre_adapter_view"), container, false);
			ImageView photo = (ImageView) page.findViewById(MResource.findViewId(mContext, "f_photoview"));
			ImageLoader.getInstance().displayImage(mPhotos.get(position), photo, mOptions);
			// A tap anywhere on a page casts the context to Activity and finishes it.
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) mContext).finish();
				}
			});
			// The adapter must add the page itself; ViewPager only receives the returned key.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
