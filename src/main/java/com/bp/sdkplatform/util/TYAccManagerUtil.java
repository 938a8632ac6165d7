/*
 * Keeps at most one account-manager dialog in a static field. It creates the dialog on the first
 * show and reuses it until dismissAccDialog dismisses it and clears the field, so the next show
 * builds a new one.
 */
package com.bp.sdkplatform.util;

import android.content.Context;

import com.bp.sdkplatform.activity.TYAccManagerDialog;

public class TYAccManagerUtil {
    private static final String TAG = "TYAccManagerUtil";

    private static Context mContext = null;
    public static TYAccManagerDialog tyAccManagerDialog = null;

    public static void dismissAccDialog() {
        if (tyAccManagerDialog != null) {
            tyAccManagerDialog.dismiss();
            tyAccManagerDialog = null;
        }
    }

    /**
     * A later call with a different context still shows the dialog built with the first context
     * until that dialog is dismissed.
     */
    public static void showAccDialog(Context activity) {
        if (tyAccManagerDialog == null) {
            tyAccManagerDialog = new TYAccManagerDialog(activity, MResource.findStyle(activity, "BPLoginDialog"));
        }
        tyAccManagerDialog.show();
    }

}
