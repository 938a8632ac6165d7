/*
 * Shows short, centered toasts. makeText inflates the "bp_iwu_toast_view" layout, writes the text
 * into its "toast_tv" view and shows it through one shared Toast. Because that Toast is reused, a
 * new message replaces its view instead of stacking toasts. showToast keeps a separate plain
 * system Toast. Errors such as a missing layout are printed and swallowed.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class BPToast
{
    /**
     * Created lazily with the first caller's Context and held in a static field from then on;
     * later calls only swap its view.
     */
    static Toast toast = null;
    static Toast toast2 = null;

    public static void makeText(Context context, String content)
    {
        try
        {
            View toastLayout = LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_iwu_toast_view"), null);
            TextView toast_tv = (TextView) toastLayout.findViewById(MResource.findViewId(context, "toast_tv"));

            toast_tv.setText(content);

            if (toast == null)
            {
                toast = new Toast(context);
            }

            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.setView(toastLayout);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e)
        {
            if (e != null)
            {
                e.printStackTrace();
            }
        }
        
    }

    /**
     * Same as the String overload, but the int is a string resource id handed to TextView.setText.
     */
    public static void makeText(Context context, int res)
    {
        try
        {
            View toastLayout = LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_iwu_toast_view"), null);
            TextView toast_tv = (TextView) toastLayout.findViewById(MResource.findViewId(context, "toast_tv"));

            toast_tv.setText(res);

            if (toast == null)
            {
                toast = new Toast(context);
            }

            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.setView(toastLayout);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e)
        {
            if (e != null)
            {
                e.printStackTrace();
            }
        }
        
    }

    public static void showToast(Context context, int resId)
    {
        try
        {
            // The first call creates the toast with its text; later calls only change that text
            // and show it again.
            if (toast2 == null)
                toast2 = Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);
            else
                toast2.setText(context.getResources().getString(resId));

            toast2.show();
        } catch (Exception e)
        {
            if (e != null)
            {
                e.printStackTrace();
            }
        }
    }
}
