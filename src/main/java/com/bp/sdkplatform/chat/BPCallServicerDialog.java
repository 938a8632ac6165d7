/*
 * A plain Dialog that only forwards the context and theme and sets no content itself.
 */
package com.bp.sdkplatform.chat;

import android.app.Dialog;
import android.content.Context;

/**
 * 拨打客服电话对话框
 */
public class BPCallServicerDialog extends Dialog {

	public BPCallServicerDialog(Context context, int theme) {
		super(context, theme);
	}
}
