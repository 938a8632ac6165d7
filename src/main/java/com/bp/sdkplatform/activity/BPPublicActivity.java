/*
 * Routes one intent to one screen by its integer tag extra: strategy and community views (19, 21),
 * FAQ (16), single image preview (17), web page (15), photo gallery (13), and two TYDialog forms
 * (12, 20). The tag is stored in a field so later key, touch and back handling switch on the same
 * value. Both dialog cases pass a static BPPopuAction that callers supply through setBPPopuAction
 * before starting the activity. A missing or unknown tag sets no content view.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPPopuAction;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.TYDialog;
import com.bp.sdkplatform.view.BPFAQView;
import com.bp.sdkplatform.view.BPImagePreview;
import com.bp.sdkplatform.view.BPNetView;
import com.bp.sdkplatform.view.BPSingleImagePreView;
import com.bp.sdkplatform.view.TYStrategyView;

import java.util.ArrayList;

/**
 * 类描述: 对外提供的一个中转控制Activity
 */
public class BPPublicActivity extends Activity {

    private int tag;
    private Context context = null;
    private BPFAQView bpfaqView = null;
    private BPSingleImagePreView singleImagePreView = null;
    /**
     * Static and shared by all instances; it stays set until replaced, so a dialog may receive an
     * action left over from an earlier caller.
     */
    private static BPPopuAction mBPPopuAction = null;
    private TYDialog dialog;
    private TYStrategyView strategyView = null;
    private TYStrategyView communityView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        BPPlatformEntry.getInstance().initScreenOrientation(this);
        Intent i = getIntent();
        // A missing tag reads as -1 and falls to the default case.
        tag = i.getIntExtra("tag", -1);
        switch (tag) {

            case 21:
                communityView = new TYStrategyView(context);
                communityView.init(21);
                setContentView(communityView);
                // Called right after setContentView so the slide-in animation applies to this
                // activity's entrance.
                overridePendingTransition(
                        MResource.findAnim(context, "bp_push_left_in"),
                        MResource.findAnim(context,
                                "bp_no_change_animation"));

                break;
            case 19:
                strategyView = new TYStrategyView(context);
                strategyView.init(19);
                setContentView(strategyView);
                // 设置Activity切换动画
                overridePendingTransition(
                        MResource.findAnim(context, "bp_push_left_in"),
                        MResource.findAnim(context,
                                "bp_no_change_animation"));

                break;
            case 16:
                bpfaqView = new BPFAQView(BPPublicActivity.this);
                bpfaqView.setTitle("常见问题");
                setContentView(bpfaqView);
                break;
            case 17:
                singleImagePreView = new BPSingleImagePreView(BPPublicActivity.this);
                singleImagePreView.preImageView(i);
                setContentView(singleImagePreView);
                break;

            case 15:
                String url = i.getStringExtra("url");
                String title = i.getStringExtra("title");
                BPNetView netView = new BPNetView(BPPublicActivity.this);
                netView.setTitle(title);
                netView.loadUrl(url);
                setContentView(netView);
                break;
            case 13:
                ArrayList<String> photoList = i.getStringArrayListExtra("photolist");
                // A missing position defaults to 0, the first photo.
                int position = i.getIntExtra("position", 0);
                BPImagePreview imagePreview = new BPImagePreview(context);
                imagePreview.initPhotos(photoList, position);
                setContentView(imagePreview);
                break;
            case 12:
                String s = i.getStringExtra("content");
                // A missing time reads as -1 and a missing succeed flag as true.
                long time = i.getLongExtra("time", -1);
                boolean flag = i.getBooleanExtra("succeed", true);

                dialog = new TYDialog(BPPublicActivity.this, MResource.findStyle(context, "TYDialog"), flag);
                // Dialog.show creates the dialog on its first call, so setData runs on a dialog
                // that is already created.
                dialog.show();
                dialog.setData(s, mBPPopuAction, time);
                // Not cancelable, so back and outside taps cannot close it; only the dialog's own
                // actions can.
                dialog.setCancelable(false);
                break;

            case 20:
                String dialogTitle = i.getStringExtra("title");
                String content = i.getStringExtra("content");
                long time2 = i.getLongExtra("time", -1);

                boolean flag2 = i.getBooleanExtra("succeed", true);

                dialog = new TYDialog(BPPublicActivity.this, MResource.findStyle(context, "TYDialog"), flag2);
                dialog.show();
                // Unlike case 12, this form passes a title as well as the content.
                dialog.setData(dialogTitle, content, mBPPopuAction, time2);
                dialog.setCancelable(false);
                break;
            default:
                break;

        }


    }

    public static void setBPPopuAction(BPPopuAction popuAction) {
        mBPPopuAction = popuAction;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (tag) {
            case 21:
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (tag) {
            case 16:
                if (bpfaqView != null) {
                    // For the FAQ view, its own result decides whether the key is consumed, and
                    // super is skipped.
                    return bpfaqView.onKeyDownListen(keyCode, event);
                }
                break;
            case 17:
                if (singleImagePreView != null) {
                    // For the image preview the view's result is ignored, so super still handles
                    // the key after it.
                    singleImagePreView.onKeyDownListen(keyCode, event);
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("====OnTouch Event..====");

        switch (tag) {
            case 17:
                // Any touch down closes the single image preview with a slide-out animation.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(0,
                            MResource.findAnim(context, "bp_push_right_out"));
                }
                break;
            case 16:
                break;
            default:
                break;
        }

        // The event is always passed on to super, even after the preview was closed.
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Tags 19 and 21 pass back to their strategy view, which steps back through its history.
        if (tag == 19) {
            System.out.println("--------------onBackPressed()");
            // strategyView is set only when the tag is 19 in onCreate, so this branch and the tag
            // 21 branch each reach the view created for them.
            strategyView.onBackPressed();
        } else if (tag == 21) {
            communityView.onBackPressed();
        } else {
            System.out.println("--------------super.onBackPressed()");
            super.onBackPressed();
        }

    }
}
