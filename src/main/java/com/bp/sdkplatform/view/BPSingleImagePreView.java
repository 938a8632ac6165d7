/*
 * Shows one chat picture full screen inside its host Activity, with an option to save it to the
 * photo album. preImageView turns the Intent extras into an image URI and hands it to the image
 * loader. The loader's callback keeps the decoded bitmap in resultBitmap. A long press opens a
 * bottom sheet whose save action writes that bitmap to MediaStore. The context must be an
 * Activity, because several paths cast it to finish the screen or set a result.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 聊天图片show类，可以保存图片到本地
 * */
@SuppressLint("SdCardPath")
public class BPSingleImagePreView extends RelativeLayout{

	private Context context = null;

	private Dialog saveDialog = null;
	private View saveView = null;
	private TextView saveToLocalTextView = null;
	private TextView cancelSaveTextView = null;
	private ImageView imageView;
	RelativeLayout bottonLayout;
	private TextView cancelTextView, okTextView;
	/**
	 * Stays null until a load completes, so saving before then does nothing.
	 */
	private Bitmap resultBitmap;
	protected ImageLoader imageLoader = null;
	private DisplayImageOptions imageOptions = null;
	private String imagePath = null;
	
	public BPSingleImagePreView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BPSingleImagePreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BPSingleImagePreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * initListeners must run after initViews, since it dereferences every view found there.
	 */
	private void init() {
		initImageLoader();
		initViews();
		initListeners();
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_image_preview"), this);
		imageView = (ImageView) findViewById(MResource.findViewId(context, "chat_big_pic"));
		bottonLayout = (RelativeLayout) findViewById(MResource.findViewId(context, "bottonLayout"));
		cancelTextView = (TextView) findViewById(MResource.findViewId(context, "cancelToSend"));
		okTextView = (TextView) findViewById(MResource.findViewId(context, "okToSend"));
		// Inflated without a parent, so this view is not part of the preview layout and only
		// appears as the save dialog's content. Casting the context to Activity fails if the view
		// is built from any other context.
		saveView = ((Activity)context).getLayoutInflater().inflate(MResource.findLayout(context, "bp_save_big_image_to_local_view"), null);
		saveToLocalTextView = (TextView) saveView.findViewById(MResource.findViewId(context, "save_to_local_textview"));
		cancelSaveTextView = (TextView) saveView.findViewById(MResource.findViewId(context, "cancel_save_to_local_textview"));
		saveDialog = new Dialog(context, MResource.findStyle(context, "lable_del_dialog"));
		saveDialog.setContentView(saveView);
		BPPlatformEntry.getInstance().initScreenOrientation(context);
	}
	
	//显示图片
	public void preImageView(Intent mIntent) {
		// Here the picture has not been sent yet, so the confirm bar is shown. In the other branch
		// the bar keeps whatever visibility the layout file gives it.
		String preViewPath = mIntent.getStringExtra("preViewPath");// 没有发送前预览
		if (preViewPath != null) {//预览原图
			bottonLayout.setVisibility(View.VISIBLE);
			imagePath = "file://" + preViewPath;
		} else {
			// picName must be present when preViewPath is absent, because a null value fails on
			// the first contains call.
			String picName = mIntent.getStringExtra("picName");
			if(picName.contains("/mnt") || picName.contains("/sdcard") || picName.contains("/storage")){//本地缓存图片
				imagePath = "file://" + picName;
			}else{
				// Only the "th_" prefix of the file name marks the thumbnail, e.g. "img/th_a.jpg"
				// becomes "img/a.jpg".
				if(picName.contains("th_")){
					// The regex only touches the last path segment: "th_a.jpg" becomes "a.jpg"
					// through the ^ branch, but "th_dir/b.jpg" is left unchanged because [^/]*
					// must reach the end.
					picName = picName.replaceFirst("(^|/)th_([^/]*)$", "$1$2").trim();
				}
				imagePath = picName;//聊天网络图片
			}
		}
		// Loading is asynchronous, so resultBitmap is filled in later by the callback, not by this
		// call.
		imageLoader.displayImage(imagePath, imageView, imageOptions, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				resultBitmap = loadedImage;
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				BPToast.makeText(context, "图片打开失败");
			}
		});
	}
	
	private void initListeners() {
		cancelTextView.setOnClickListener(btnClickListener);
		okTextView.setOnClickListener(btnClickListener);
		imageView.setOnLongClickListener(longClickListener);
		imageView.setOnClickListener(btnClickListener);
		saveToLocalTextView.setOnClickListener(btnClickListener);
		cancelSaveTextView.setOnClickListener(btnClickListener);
	}

	View.OnClickListener btnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == okTextView){
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Activity mActivity = (Activity)context;
				// The result intent carries no extras, so the caller sees confirmation only
				// through the result code.
				mActivity.setResult(BPWhats.IMAGE_PREVIEW_RESULT_CODE, intent); 
				mActivity.finish();
				// The exit animation is applied right after finish so the screen slides out to the
				// right.
				mActivity.overridePendingTransition(0, MResource.findAnim(context, "bp_push_right_out"));
			}else if(v == cancelTextView){
				((Activity)context).finish();
			}else if(v == saveToLocalTextView) {
				// The sheet is closed first, so it goes away even when no bitmap is ready and the
				// save does nothing.
				saveDialog.dismiss();
				saveImageToLocalAlbum();
			} else if(v == cancelSaveTextView) {
				saveDialog.dismiss();
			}else if(v == imageView){
				// A tap closes the screen only when the confirm bar is hidden, so in send-preview
				// mode a stray tap does not throw away the selection.
				if(bottonLayout.getVisibility() == View.GONE){
					((Activity)context).finish();
				}
			}
		}
	};
	
	View.OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if(v == imageView){
				showSaveDialog();
			}
			// The long press is consumed, so the click listener does not run when it ends and
			// close the screen under the save sheet.
			return true;
		}
	};
	
	//显示是否要保存图片的ActionSheet
	private void showSaveDialog() {
		// The window is set up on every show: pinned to the bottom, full width, with height fitted
		// to its content.
		Window window = saveDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(MResource.findStyle(context, "share_style"));
	   	window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		saveDialog.show();
	}
	
	/**
	 * 保存图片到本地相册
	 * */
	private void saveImageToLocalAlbum() {
		if(resultBitmap != null){
			ContentResolver cr = context.getContentResolver();
			// insertImage returns the new entry's URL, or null if the insert failed; that result
			// picks the toast text.
			String url = MediaStore.Images.Media.insertImage(cr, resultBitmap , "AA", "save from phone");
			String tip;
			if (url != null){
				tip ="保存成功";
			}else{
				tip ="保存失败";
			}
			BPToast.makeText(context, tip);
		}
	}
	
	/**
	 * The host Activity has to forward its key events here. Only Back is handled, and nothing is
	 * returned, so the host decides whether the event is consumed.
	 */
	public void onKeyDownListen(int keyCode,KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			 ((Activity)context).finish();
		 }
	}
	
	/**
	 * imageLoader初始化
	 * */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// The default chat picture drawable is passed to the shared display options.
		imageOptions = BPImageOptions.initImageOptions(MResource.findDrawable(context, "bp_default_chat_pic"));
	}
	
}
