package com.bp.sdkplatform.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

/**
 * 拨打客服电话对话框
 */
public class BPCallServicerDialog extends Dialog {

	public BPCallServicerDialog(final Context context, int theme, final String phoneNum) {
		super(context, theme);
		setContentView(MResource.findLayout(context, "bp_call_service_view"));
		TextView dialTextView = (TextView) findViewById(MResource.findViewId(context, "dial_textview"));
		dialTextView.setText(phoneNum);
		dialTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		findViewById(MResource.findViewId(context, "cancel_image_textview")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}
}
