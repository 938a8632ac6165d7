/*
 * Binds a list of BPMessageCenterInfo entries to rows of the bp_adapter_msg_center layout for a
 * list view. getView reuses recycled rows through a Holder kept in the view tag, loads the avatar
 * with ImageLoader, and fills in the name, content and formatted time. It shows the unread count
 * only for status "0". The shared AnimateFirstDisplayListener fades each avatar URI in only the
 * first time it loads, and setData swaps the list and redraws.
 */
package com.bp.sdkplatform.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkplatform.util.DateUtil;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BPMsgAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so changes to the caller's list show up only after
	 * notifyDataSetChanged. A null list makes getCount throw.
	 */
	private List<BPMessageCenterInfo> mMessageCenterInfos = null;

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class Holder {
		ImageView headIcon;
		TextView nickName;
		TextView content;
		TextView time;
		TextView tipsNum;
	}

	private Context context;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayOtion;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private LayoutInflater layoutInflater;

	public BPMsgAdapter(Context c, List<BPMessageCenterInfo> arrayList) {
		this.context = c;
		mImageLoader = ImageLoader.getInstance();

		// 动态获取户头像
		mDisplayOtion = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(8)).build();
		this.mMessageCenterInfos = arrayList;
		layoutInflater = LayoutInflater.from(this.context);
	}

	public void setData(List<BPMessageCenterInfo> arrayList){
		this.mMessageCenterInfos = arrayList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mMessageCenterInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entry, so callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View pConver, ViewGroup parent) {
		Holder holder = null;
		if (pConver == null) {
			holder = new Holder();
			// Layout and view ids are looked up by name through MResource rather than through R
			// constants.
			pConver = layoutInflater.inflate(MResource.findLayout(context,
					"bp_adapter_msg_center"), null);
			holder.headIcon = (ImageView) pConver.findViewById(MResource
					.findViewId(context, "rank_hero_list_view_image"));
			holder.nickName = (TextView) pConver.findViewById(MResource
					.findViewId(context, "rece_name"));
			holder.content = (TextView) pConver.findViewById(MResource
					.findViewId(context, "new_rece"));
			holder.time = (TextView) pConver.findViewById(MResource
					.findViewId(context, "news_date"));
			holder.tipsNum = (TextView) pConver.findViewById(MResource
					.findViewId(context, "rece_num"));
			pConver.setTag(holder);
		} else {
			holder = (Holder) pConver.getTag();
		}

		// 获取各种信息
		BPMessageCenterInfo msgInfo = mMessageCenterInfos.get(position);
		String userIcon = msgInfo.getImages();
		String nickName = msgInfo.getNickname();
		String content = msgInfo.getContent();
		String time = msgInfo.getTime();
		String status = msgInfo.getStatus();
		String count = msgInfo.getCount();

		// 图片显示
		mImageLoader
				.displayImage(userIcon, holder.headIcon, mDisplayOtion,
						animateFirstListener);
		// 用户名显示
		holder.nickName.setText(nickName == null ? "" : nickName);
		// 内容显示
		holder.content.setText(content == null ? "" : content);
		// 时间显示
		holder.time.setText(DateUtil.strToDateFormat(time));

		// 是否显示提醒
		if ("0".equals(status)) {
			holder.tipsNum.setVisibility(View.VISIBLE);
			holder.tipsNum.setText(count);
		} else {
			holder.tipsNum.setVisibility(View.INVISIBLE);
		}

		return pConver;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by all adapters for the life of the process, and it holds every
		 * URI faded in so far.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades over 500 ms only on the first load of each URI, so scrolling back to a
					// row shows the avatar without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
