/*
 * Shows a welcome banner that inflates its layout into itself, displays a greeting built from a
 * name, and hides itself after two seconds. show() plays the entry animation, then a worker thread
 * waits 2000 ms and posts message 0 to mHandler, which plays the exit animation and calls the
 * listener field when it is non-null.
 */
package com.bp.sdkplatform.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

/**
 * 欢迎弹出框
 */
@SuppressLint("HandlerLeak")
public class BPWelPopwin extends RelativeLayout {

    private RelativeLayout mView;
    private Context mContext;
    private TextView tv_content;
    private Animation inAnima, outAnima;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the view, and the exit animation runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mView.startAnimation(outAnima);
                if (listener != null) {
                    // 提示框消失时需要做一些操作
                    listener.callback();
                }
            }
            super.handleMessage(msg);
        }
    };
    private DeleteListener listener = null;

    public BPWelPopwin(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public BPWelPopwin(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflating with this view as the root and attaching to it returns this view itself, so
        // mView and this are the same view for both animations.
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_wel_pop_win"), this);
        tv_content = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv"));
        inAnima = AnimationUtils.loadAnimation(mContext, MResource.findAnim(mContext, "bp_popup_window_show_anim"));
        outAnima = AnimationUtils.loadAnimation(mContext, MResource.findAnim(mContext, "bp_popup_window_hide_anim"));
    }

    /**
     * 向控件内设置内容
     */
    public void setContent(String name) {
        tv_content.setText(name + ", " + "欢迎回来！");
        System.out.println(name + ", " + "欢迎回来！");
    }

    /**
     * 显示控件
     */
    public void show() {
        startAnimation(inAnima);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeping on a separate thread keeps the calling thread free; if the sleep is
                    // interrupted, no message is sent and the exit animation never plays.
                    Thread.sleep(2000);
                    mHandler.obtainMessage(0).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 提示框消失监听
     */
    public interface DeleteListener {
        public void callback();
    }
}
