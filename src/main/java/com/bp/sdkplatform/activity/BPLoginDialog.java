/*
 * Shows the login dialog. It inflates a layout holding a ViewFlipper, hands the flipper to
 * BPLoginViewsHelper, and picks the first page by whether any local account exists. The flipper is
 * kept in a static field so other code can reach it through getViewFlipper, and each onCreate
 * replaces it. A handler on the main looper takes LOGIN_AD replies from BPHttpAction.getLoginAd
 * and fills the ad views chosen by the orientation captured at creation. Back press steps back
 * through the helper's page history instead of closing the dialog.
 */
package com.bp.sdkplatform.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ViewFlipper;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.common.BPHAdView;
import com.bp.sdkplatform.common.BPVAdView;
import com.bp.sdkplatform.dao.BPAd;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.BPLoginViewsHelper;
import com.sdk.account.BPAccountHelper;

import org.json.JSONObject;

/**
 * 类描述: 登录对话框
 */
public class BPLoginDialog extends Dialog {

    private Context mContext = null;
    /**
     * Static, so every dialog instance shares it; the most recently created dialog's flipper is
     * the one getViewFlipper returns.
     */
    private static ViewFlipper mViewFlipper = null;
    private BPVAdView leftAdView = null;
    private BPVAdView rightAdView = null;
    private BPHAdView bottomHadView = null;
    /**
     * Captured once in onCreate; the ad layout is chosen from this value, not from any later
     * rotation.
     */
    private int orentation = 0;
    private Boolean isfirst;

    public BPLoginDialog(Context context) {
        super(context);
        mContext = context;
    }

    public BPLoginDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public static ViewFlipper getViewFlipper() {
        return mViewFlipper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.findLayout(mContext, "bp_activity_login"));

        mViewFlipper = (ViewFlipper) findViewById(MResource.findViewId(mContext, "viewflipper"));
        // The helper must hold the flipper before the setDisplayedChild calls below can switch
        // pages.
        BPLoginViewsHelper.init(mViewFlipper, mContext);
        orentation = mContext.getResources().getConfiguration().orientation;
        // initViews looks up views inside the inflated layout, so it has to run after
        // setContentView.
        initViews();

        /* 点击对话框以外不消失 */
        setCanceledOnTouchOutside(false);
        /* 根据本地是否有账号调出不同页面 */
        SharedPreferences sp=mContext.getSharedPreferences("sharpandroid", Context.MODE_PRIVATE);
        // The flag defaults to true when the key has never been written; it is set to false below
        // only on the no-account path.
        isfirst=sp.getBoolean("isfirst", true);

        // No stored account opens the login page and clears the first-run flag; an existing
        // account opens the quick login page instead.
        if (BPAccountHelper.isAccountEmpty(mContext)) {
            /* 注册页面 */
            BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN, true);
            SharedPreferences.Editor editor = sp.edit();
            /* 改变isFirst的值为false.下一次加载的时候便为false */
            editor.putBoolean("isfirst", false);
            // commit writes synchronously, so the flag is stored before onCreate returns.
            editor.commit();
        } else {
            /* 快速登录页面 */
            BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN_WITH_ACCOUNT, true);
        }

    }

    private void initViews() {
        leftAdView = (BPVAdView) findViewById(MResource.findViewId(mContext,
                "bp_v_left_ad_view"));
        rightAdView = (BPVAdView) findViewById(MResource.findViewId(mContext,
                "bp_v_right_ad_view"));
        bottomHadView = (BPHAdView) findViewById(MResource.findViewId(mContext,
                "bp_h_ad_view"));
    }

    @SuppressWarnings("unused")
    private void initData() {

        // 获取登录广告
        BPHttpAction.getLoginAd(handler);

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case BPWhats.LOGIN_AD:
                    // String.valueOf turns a null obj into the text "null", which passes the empty
                    // check and then fails JSON parsing; the catch below absorbs that.
                    String adResult = String.valueOf(msg.obj);
                    parseLoginAdResult(adResult);
                    break;

                default:
                    break;
            }
        }
    };

    private void parseLoginAdResult(String adResult) {

        if (null == adResult || "".equals(adResult.trim())) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(adResult);
            // isNull is true both for an absent key and for a JSON null, so either case shows no
            // ads.
            if (jsonObject.isNull("result")) {
                return;

            } else {
                String result = jsonObject.getString("result");
                // Only a result of "1" is parsed; any other value leaves the ad views untouched.
                if ("1".equals(result)) {
                    // 解析水平结果
                    JSONObject hJsonObject = jsonObject
                            .getJSONObject("horizontal");
                    String hImage = hJsonObject.getString("image");
                    String hUrl = hJsonObject.getString("url");

                    // 解析竖屏结果
                    JSONObject vJsonObject = jsonObject
                            .getJSONObject("vertical");
                    // getString throws when a key is absent, so one missing field abandons every
                    // ad, not just that one.
                    String lImage = vJsonObject.getString("lImage");
                    String lUrl = vJsonObject.getString("lUrl");
                    String rImage = vJsonObject.getString("rImage");
                    String rUrl = vJsonObject.getString("rUrl");

                    BPAd hBpAd = new BPAd();
                    hBpAd.setImageUrl(hImage);
                    hBpAd.setClickUrl(hUrl);

                    BPAd vrBpAd = new BPAd();
                    vrBpAd.setImageUrl(rImage);
                    vrBpAd.setClickUrl(rUrl);

                    BPAd vlBpAd = new BPAd();
                    vlBpAd.setImageUrl(lImage);
                    vlBpAd.setClickUrl(lUrl);

                    // Example: in landscape only the bottom ad is used, and an empty horizontal
                    // image returns without showing it; in portrait the left and right ads are
                    // each shown only if their own image is non-empty.
                    if (orentation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (hImage == null || "".equals(hImage)) {
                            return;
                        }
                        bottomHadView.setVisibility(View.VISIBLE);
                        bottomHadView.setAd(hBpAd);

                    } else {
                        if (lImage != null && !"".equals(lImage)) {
                            leftAdView.setVisibility(View.VISIBLE);
                            leftAdView.setAd(vlBpAd);
                        }

                        if (rImage != null && !"".equals(rImage)) {
                            rightAdView.setVisibility(View.VISIBLE);
                            rightAdView.setAd(vrBpAd);

                        }
                    }
                }

            }

        } catch (Exception e) {
            // Parse errors are only printed; the ad views stay as they were.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never dismisses the dialog; it only moves the flipper to the previous page.
        BPLoginViewsHelper.showPrevious();
    }
}
