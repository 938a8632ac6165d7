/*
 * Shows a currency recharge page built from the order passed in the intent. The title back button
 * and the system back key both open the same confirm dialog. On confirm, the view's checkUrl
 * chooses whether a success or a cancel message is sent, and then the activity finishes. Choosing
 * cancel in the dialog leaves the page open. sendPmcIdToServer posts a cancelDeal request for the
 * view's pmc id on a background thread.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.util.BPBasicHttp;
import com.bp.sdkplatform.util.BPPopuAction;
import com.bp.sdkplatform.util.BPTradeUtils;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.BPCyRechargeView;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付Activity
 */
public class BPPayActivity extends Activity {

    private Context mContext = null;
    private BPOrderInfo mOrderInfo = null;
    private BPCyRechargeView view=null;
    private RelativeLayout mBack =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BPPlatformEntry.getInstance().initScreenOrientation(this);
        mContext = this;
        mOrderInfo = getIntent().getParcelableExtra("orderInfo");
        view=new BPCyRechargeView(this);
        view.init(mOrderInfo, true);
        setContentView(view);

        // The back control belongs to the recharge view's layout, so it can only be found after
        // setContentView.
        mBack=(RelativeLayout) findViewById(MResource.findViewId(mContext, "currency_recharge_title_back"));

        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same title, message and actions as onBackPressed; change both together.
                BPTradeUtils.getInstance().showDialog(mContext, getString(MResource.findString(mContext, "bp_cy_toast_charging_title")), mContext.getString(MResource.findString(mContext, "bp_cy_toast_charging")), new BPPopuAction() {

                    @Override
                    public void actionSure() {
                        // checkUrl picks which result the view reports before finishing, so
                        // leaving can still count as success.
                        if (view.checkUrl()) {
                            view.sendSuccessMsg();
                        } else {
                            view.sendCancleMsg();
                        }
                        // finish runs after the message in both branches, so the result is sent
                        // before the activity closes.
                        finish();
                    }

                    @Override
                    public void actionCancle() {
                    }
                }, -1,false);

            }
        });


    }


    @Override
    public void onBackPressed() {
        /************ 再次确认撤消订单返回 ****************/

        BPTradeUtils.getInstance().showDialog(this, getString(MResource.findString(mContext, "bp_cy_toast_charging_title")), getString(MResource.findString(mContext, "bp_cy_toast_charging")), new BPPopuAction() {

            @Override
            public void actionSure() {
                if (view.checkUrl()) {
                    view.sendSuccessMsg();
                } else {
                    view.sendCancleMsg();
                }
                finish();
            }

            @Override
            public void actionCancle() {
                return;
            }
        }, -1,false);
    }

    @SuppressWarnings("unused")
    private void sendPmcIdToServer() {
        // Read before the thread starts, so the request uses the pmc id as it is at call time.
        final String pmcid = view.getPmcId();
        Log.d("BPPayActivity", "sendPmcIdToServer...");
        // Runs on a new thread because Android forbids network calls on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "pay");
                    params.put("operation", "cancelDeal");// 支付订单取消
                    params.put("pmcId", pmcid);
                    params.put("uid", BPUserInfo.getInstance().getUid());
                    params.put("token", BPUserInfo.getInstance().getToken());
                    // The server reply is only logged, and any exception is swallowed, so a failed
                    // cancel is not reported anywhere.
                    String result = BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_PAY, params);
                    Log.d("result", "result=" + result);

                } catch (Exception e) {
                }

            }
        }).start();
    }

}
