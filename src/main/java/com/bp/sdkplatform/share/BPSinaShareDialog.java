/*
 * Shows a dialog for composing a Sina Weibo share. onCreate loads a layout named through
 * MResource, binds the views, then attaches one shared click listener and a text watcher. Callers
 * fill the dialog with setShareContent and setShareBitmap, which use views bound in onCreate, so
 * they work only after the dialog has been created, for example after show(). The
 * remaining-character counter is 150 minus the current text length and is refreshed on every edit.
 */
package com.bp.sdkplatform.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

/**
 * @ClassName BPSinaShareDialog
 * @Description 分享到新浪微博界面
 */
public class BPSinaShareDialog extends Dialog {
	

	/**上下文*/
	private Context context = null;
	
	/**分享显示图片*/
	private ImageView shareImageView = null;

	/**编写发送消息*/
	private EditText editText = null;
	/**关闭,取消*/
	private ImageView closeImageView = null;
	/**关注新浪微薄官方微博*/
	private ImageView concerTopImageView = null;
	/**打开关闭键盘*/
	private ImageView keyBoradImageView = null;
	/**显示还能输入多少字数*/
	private TextView msgNumTextView = null;
	/**确认发送消息*/
	private TextView sinaSendTextView = null;
	/**当前帐户*/
	private TextView currentAccountTextView = null;
	/**转换帐户*/
	private TextView switchAccountTextView = null;
	
	/**分享的消息内容*/
	private String shareContent = null;
	/**分享的图片*/
	private Bitmap shareBitmap = null;
	
	/**是否直接分享*/
	private boolean isPub = false;
	
	private BPShareListener bpShareListener = null;
	
	
	public BPSinaShareDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public BPSinaShareDialog(Context context,int themeResId){
		super(context,themeResId);
		this.context = context;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.findLayout(context, "bp_share_to_sina_tip_view"));
		
		// initViews must run first, because initListener attaches listeners to the fields it
		// assigns.
		initViews();
		initListener();
	}
	
	private void initViews(){
		
		/**分享显示图片*/
		shareImageView = (ImageView) findViewById(MResource.findViewId(context, "share_imageview"));
		
		editText = (EditText) findViewById(MResource.findViewId(context, "share_msg_editText"));
		editText.addTextChangedListener(textWatcher);
	
		closeImageView = (ImageView) findViewById(MResource.findViewId(context, "close_iamgeview"));
		
		
		concerTopImageView = (ImageView) findViewById(MResource.findViewId(context, "concer_top_imageview"));
		// The follow button is hidden but still gets the click listener; a click on it only shows
		// a "feature not yet available" toast.
		concerTopImageView.setVisibility(View.INVISIBLE);
		
		keyBoradImageView = (ImageView) findViewById(MResource.findViewId(context, "key_borad_imageview"));
		// Starts with the keyboard-down image, which matches an even clickNum in the click
		// listener.
		keyBoradImageView.setBackgroundResource(MResource.findDrawable(context, "bp_btn_key_broad_down_selector"));
		
		msgNumTextView = (TextView) findViewById(MResource.findViewId(context, "msg_num_textview"));
		
		sinaSendTextView = (TextView) findViewById(MResource.findViewId(context, "send_to_sina_textview"));
		
		currentAccountTextView = (TextView) findViewById(MResource.findViewId(context, "current_count_textview"));
		// The account label shows the user name held by the BPUserInfo singleton when the dialog
		// is created; nothing here refreshes it later.
		String currentAccount = BPUserInfo.getInstance().getUserName();
		currentAccountTextView.setText(currentAccount);
		
		switchAccountTextView = (TextView) findViewById(MResource.findViewId(context, "switch_sina_acount_textview"));
		// Account switching is hidden with GONE, so it takes up no layout space.
		switchAccountTextView.setVisibility(View.GONE);
		
	}
	
	
	private void initListener(){
		closeImageView.setOnClickListener(onClickListener);
		concerTopImageView.setOnClickListener(onClickListener);
		keyBoradImageView.setOnClickListener(onClickListener);
		sinaSendTextView.setOnClickListener(onClickListener);
		switchAccountTextView.setOnClickListener(onClickListener);
	}
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// clickNum belongs to this listener instance, counts only keyboard-button taps and lasts
		// as long as the dialog.
		int clickNum = 0;
		
		@Override
		public void onClick(View v) {
			// Views are matched by reference against the fields bound in initViews.
			if(v == closeImageView){
				BPSinaShareDialog.this.dismiss();
			}else if(v == concerTopImageView){
				BPToast.makeText(context, "暂未开放此功能");
			}else if(v == keyBoradImageView){
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard rather than setting a fixed state, so the
				// icon follows the tap count's parity: tap 1 shows the up image, tap 2 the down
				// image, tap 3 the up image again.
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				clickNum++;
				if(clickNum % 2 == 1){
					keyBoradImageView.setBackgroundResource(MResource.findDrawable(context, "bp_btn_key_broad_up_selector"));
				}else{
					keyBoradImageView.setBackgroundResource(MResource.findDrawable(context, "bp_btn_key_broad_down_selector"));
				}
			}else if(v == switchAccountTextView){
				BPToast.makeText(context, "暂未开放此功能");
			}
		}
	};
	
	
	/**文本变化监听器*/
	 TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// For example, 40 typed characters leave 150 - 40 = 110. Past 150 characters the
			// counter goes negative, since nothing here caps the length.
			int conentLength = editText.getText().toString().length();
			int leftLength = 150 - conentLength;
			
			msgNumTextView.setText(leftLength + "");
		}
	};

	
	

	public void setShareContent(String content){
		this.shareContent = content;
		
		// setText already fires afterTextChanged, which updates the counter; the block below
		// recomputes the same value and is skipped when content is null.
		editText.setText(shareContent);
		if(shareContent != null){
			int contentLength = shareContent.length();
			int leftlength = 150 - contentLength;
			msgNumTextView.setText(leftlength + "");
		}
		
		
	}
	
	public void setShareBitmap(Bitmap bitmap){
		this.shareBitmap = bitmap;
		
		// A null bitmap hides the image with GONE instead of leaving blank space.
		if(shareBitmap == null){
			shareImageView.setVisibility(View.GONE);
		}else{
			shareImageView.setVisibility(View.VISIBLE);
			shareImageView.setImageBitmap(shareBitmap);
		}
		
		
	}
	
	public void setIsPub(boolean isPub){
		this.isPub = isPub;
	}
	
	public void setBPShareListener(BPShareListener bpShareListener){
		this.bpShareListener = bpShareListener;
	}
}
