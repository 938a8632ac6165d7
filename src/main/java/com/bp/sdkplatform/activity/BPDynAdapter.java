/*
 * Binds a list of BPDyn records to rows showing avatar, nickname, time, text, praise and comment
 * counts, a follow button and a nested grid of photos. The caller supplies the list and may
 * register a follow-button click listener and a BPPhotoListener for photo taps. Both listeners are
 * read at bind or tap time, so setting them later still affects rows bound or tapped afterwards.
 * Each row gets a fresh PhotoAdapter over that record's photo URLs. Images load through the shared
 * ImageLoader singleton, using avatar and photo display options built once in the constructor.
 */
package com.bp.sdkplatform.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.dao.BPDyn;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 动态列表适配器(每页一条动态)
 */
public class BPDynAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so the caller must call notifyDataSetChanged after changing it; getCount
	 * and getView index straight into this list.
	 */
	private ArrayList<BPDyn> dynList;
	private LayoutInflater inflater;
	/**
	 * Shared by every row's follow button; null leaves the button with no click action, and the
	 * tapped view's tag carries that record's uid.
	 */
	private View.OnClickListener addAttentionListener = null;
	private BPPhotoListener photoListener = null;
	private DisplayImageOptions headOptions;
	private DisplayImageOptions photoOptions;

	public BPDynAdapter(Context context, ArrayList<BPDyn> dynList) {
		this.context = context;
		this.dynList = dynList;
		inflater = LayoutInflater.from(context);
		// Avatar and photo options are built once here and reused for every row, each falling back
		// to its own named default drawable.
		headOptions = BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_head_icon_default"), 8);
		photoOptions = BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_default_chat_pic"));
	}

	public void setAddAttentionListener(View.OnClickListener listener) {
		this.addAttentionListener = listener;
	}

	public void setPhotoListener(BPPhotoListener listener) {
		this.photoListener = listener;
	}

	@Override
	public int getCount() {
		return dynList.size();
	}

	@Override
	public Object getItem(int position) {
		return dynList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the child views of one inflated row so a recycled row skips the findViewById lookups.
	 */
	class Holder {
		ImageView head;
		TextView nickName;
		TextView time;
		TextView content;
		TextView praise;
		Button attention;
		GridView photos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when no recycled view is given; its Holder is stored as the tag
		// so the else branch can recover it.
		if (convertView == null) {
			convertView = inflater.inflate(MResource.findLayout(context, "bp_dyn_adapter_view"), null);
			holder = new Holder();
			holder.head = (ImageView) convertView.findViewById(MResource.findViewId(context, "dyn_head_imageview"));
			holder.nickName = (TextView) convertView.findViewById(MResource.findViewId(context, "dyn_nickname_textview"));
			holder.time = (TextView) convertView.findViewById(MResource.findViewId(context, "dyn_time_textview"));
			holder.content = (TextView) convertView.findViewById(MResource.findViewId(context, "dyn_content_textview"));
			holder.praise = (TextView) convertView.findViewById(MResource.findViewId(context, "dyn_praise_textview"));
			holder.attention = (Button) convertView.findViewById(MResource.findViewId(context, "dyn_attention_btn"));
			holder.photos = (GridView) convertView.findViewById(MResource.findViewId(context, "gridview"));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Every field is rebound on each call, including button state and listeners, because a
		// recycled row still shows the previous record's values.
		BPDyn dyn = dynList.get(position);
		ImageLoader.getInstance().displayImage(dyn.getUserImage(), holder.head, headOptions);
		holder.nickName.setText(dyn.getNickName());
		holder.time.setText(dyn.getCreateTime());
		holder.content.setText(dyn.getContent());
		// Example: praise count 3 and comment count 5 give the label "赞 3   评论 5"; a null count
		// prints as "null".
		holder.praise.setText("赞 " + dyn.getPraiseCount() + "   评论 " + dyn.getCommentCount());

		// relation: "0" 已关注, "1" 未关注
		if ("0".equals(dyn.getRelation())) {
			holder.attention.setText("已关注");
			holder.attention.setEnabled(false);
		} else {
			// Any relation other than "0", including null, lands here; setting both text and
			// enabled state in each branch keeps a recycled row from keeping an earlier record's
			// disabled button.
			holder.attention.setText("关注");
			holder.attention.setEnabled(true);
		}
		// The uid goes in the tag so the one shared listener can tell which user was tapped.
		holder.attention.setTag(dyn.getUid());
		holder.attention.setOnClickListener(addAttentionListener);

		// Captured as final so a tap reports the list of the record this row showed when bound; a
		// tap on the third cell passes that list with index 2.
		final ArrayList<String> photos = dyn.getPhotos();
		// A new PhotoAdapter per bind replaces the grid's previous data; a null list shows an
		// empty grid.
		holder.photos.setAdapter(new PhotoAdapter(photos));
		holder.photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Checked at tap time, so a listener set after binding still receives taps.
				if (photoListener != null) {
					photoListener.onPhotoClickListener(photos, pos);
				}
			}
		});
		return convertView;
	}

	/**
	 * Adapter for one record's photo grid; it reuses the outer inflater, context and photoOptions.
	 */
	private class PhotoAdapter extends BaseAdapter {
		private ArrayList<String> photos;

		PhotoAdapter(ArrayList<String> photos) {
			// Null is swapped for an empty list so getCount returns 0 instead of throwing.
			this.photos = photos == null ? new ArrayList<String>() : photos;
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(MResource.findLayout(context, "bp_dyn_image_adapter_view"), null);
			}
			// The image view is looked up again on every call, recycled or not, and each cell gets
			// the URL at its position.
			ImageView imageView = (ImageView) convertView.findViewById(MResource.findViewId(context, "dyn_imageview"));
			ImageLoader.getInstance().displayImage(photos.get(position), imageView, photoOptions);
			return convertView;
		}
	}
}
