/*
 * Shows a message dialog with a confirm button and, when not in succeed mode, a cancel button. On
 * a click it calls an optional BPPopuAction and then finishes the host activity. The layout is
 * inflated and the views bound in onCreate, which Dialog runs on the first show() or create(), so
 * setData must come after that or it hits null views. The succeed flag is read only in init, so
 * setPaySucc changes the buttons only if it runs before onCreate.
 */
package com.bp.sdkplatform.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bp.sdkplatform.R;

import java.util.Timer;
import java.util.TimerTask;

public class TYDialog extends Dialog {

    private TextView mSure, mCancel;
    private Context mContext;
    private TextView mTitle, mContent;
    BPPopuAction mAction;
    private View verticalLine;
    /**
     * True hides the cancel button and its divider and gives the confirm button the
     * ty_tips_full_selector background; the one- and two-argument constructors keep it true.
     */
    boolean succeed = true;

    public TYDialog(Context context) {
        super(context);
        mContext = context;
    }

    public TYDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }
    
    public TYDialog(Context context, int theme, boolean succeed) {
        super(context, theme);
        mContext = context;
        this.succeed = succeed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(MResource.findLayout(mContext, "ty_public_dialog"));
        init();
        setListener();
    }

    private void init() {
        mTitle = (TextView) findViewById(MResource.findViewId(mContext, "ty_dialog_title"));
        mContent = (TextView) findViewById(MResource.findViewId(mContext, "ty_dialog_content"));
        mSure = (TextView) findViewById(MResource
                .findViewId(mContext, "ty_dialog_ensure"));
        mCancel = (TextView) findViewById(MResource
                .findViewId(mContext, "ty_dialog_cancel"));
        verticalLine = findViewById(MResource
                .findViewId(mContext, "ty_dialog_vertical_line"));
        if (succeed) {
            mCancel.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
            mSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ty_tips_full_selector));
        }else {
            mCancel.setVisibility(View.VISIBLE);
            verticalLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A time of -1 keeps the dialog open; any other value is a delay in milliseconds, after which
     * a Timer calls dismiss(). Example: 3000 closes the dialog about three seconds later. Other
     * negative values make Timer.schedule throw IllegalArgumentException.
     */
    public void setData(String content, BPPopuAction action, long time) {
        mContent.setText(content);
        mAction = action;
        if (time != -1) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    dismiss();
                    // Cancelling ends the Timer's background thread, which would otherwise stay
                    // alive after this single run.
                    timer.cancel();
                }
            }, time);
        }
    }

    /**
     * Follows the same timing rule as the two-argument setData and also sets the title text.
     */
    public void setData(String title, String content, BPPopuAction action,
                        long time) {
        mTitle.setText(title);
        mContent.setText(content);
        mAction = action;
        if (time != -1) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    dismiss();
                    timer.cancel();
                }
            }, time);
        }
    }

    /**
     * Both buttons dismiss the dialog first, then call the action if one is set, then cast
     * mContext to Activity and finish it. The dialog must therefore be built with an Activity
     * context, or a click throws ClassCastException.
     */
    private void setListener() {
        mSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TYDialog.this.dismiss();
                if (null != mAction) {
                    mAction.actionSure();
                }
                ((Activity) mContext).finish();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TYDialog.this.dismiss();
                if (null != mAction) {
                    mAction.actionCancle();
                }
                ((Activity) mContext).finish();
            }
        });
    }
    
    /**
     * Takes effect only before the first show, because init reads succeed once.
     */
    public void setPaySucc(boolean succeed) {
        this.succeed = succeed;
    }

}
