/*
 * Runs a Google in-app purchase. It reads the order, the public key and the sku and price arrays
 * from the launching intent. It passes them, with the Handler from the registered recharge
 * callback, to a BPBillingManager that this activity owns for its lifetime. Purchase results
 * arrive in onActivityResult and are forwarded to that manager, and onDestroy releases it. If no
 * recharge callback is registered, only a toast is shown and no manager is created, so each later
 * forward is skipped.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.billing.BPBillingManager;
import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.util.BPCallBackUtil;
import com.bp.sdkplatform.util.BPPopuAction;
import com.bp.sdkplatform.util.BPTradeUtils;
import com.bp.sdkplatform.util.MResource;

/**
 * 类描述：google内购 调用google支付
 */
public class BPIabPayActivity extends Activity {

    private static final String TAG = "BPIabPayActivity";
    private Context mContext = null;
    private BPOrderInfo mOrderInfo = null;
    private BPBillingManager mBillingManager;
    private String iabPublicKey="";
    /**
     * Handler taken from the recharge callback; billing results and the abandon notice both go to
     * it, so it is null when no callback was registered.
     */
    private Handler mHandler;
    private Message msg;
    private String[] skus;
    private String[] prices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before both
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp_iabpay_view);

        BPPlatformEntry.getInstance().initScreenOrientation(this);
        mContext = this;

        mOrderInfo = getIntent().getParcelableExtra("orderInfo");

        Bundle bundle=getIntent().getExtras();

        // The key, skus and prices are read from the same extras bundle that carries the order.
        iabPublicKey=bundle.getString("PublicKey");
        System.out.println("222--iabPublicKey="+iabPublicKey);
        skus=bundle.getStringArray("skus");
        prices=bundle.getStringArray("prices");
        System.out.printf("-----mOrderInfo=%s---\n", mOrderInfo.toString());
        BPRechargeCallBack rechargeCallBack=BPCallBackUtil.getInstance().getRechargeCallBack();
        // Without a callback there is no handler to report results to, so the billing manager is
        // left null; onActivityResult and onDestroy both check for that.
        if (rechargeCallBack==null){
            Toast.makeText(mContext, mContext.getString(MResource.findString(mContext, "bp_cy_toast_please_refresh")),
                    Toast.LENGTH_SHORT).show();
        }else{
            mHandler=rechargeCallBack.getHandler();
            mBillingManager=new BPBillingManager(this, iabPublicKey,mOrderInfo, skus,prices,mHandler);
            Log.d(TAG, "Payload="+mOrderInfo.getPayload()+"====sku="+mOrderInfo.getSku());
        }
    }

    @Override
    public void onBackPressed() {
        // isConsume is a static flag on BPBillingManager, so it reflects any manager's state, not
        // only this activity's.
        if (BPBillingManager.isConsume) {
            this.finish();
            return;
        } else {
            // 给用户弹窗，提示是否确认扣费
            BPTradeUtils.getInstance().showDialog(this,
                    getString(MResource.findString(mContext, "bp_cy_toast_charging")),
                    new BPPopuAction() {
                        @Override
                        public void actionSure() {
                            // The flag is checked again here because the purchase may complete
                            // while the confirm dialog is open.
                            if (!BPBillingManager.isConsume) {
                                // 通知支付未完成
                                if (mHandler != null) {
                                    // Message code 4 with no payload is what this activity sends
                                    // the recharge handler when the user leaves before the
                                    // purchase is consumed.
                                    msg = mHandler.obtainMessage(4, null);
                                    mHandler.sendMessage(msg);
                                }
                            }
                            BPIabPayActivity.this.finish(); // 结束当前activity
                        }

                        @Override
                        public void actionCancle() {
                        }
                    }, -1, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBillingManager != null) {
            mBillingManager.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBillingManager != null) {
            // The purchase flow returns its result to this activity, so it must be forwarded for
            // the billing manager to finish the purchase.
            mBillingManager.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "mBillmanager is NUll!!!");
        }

    }

}
