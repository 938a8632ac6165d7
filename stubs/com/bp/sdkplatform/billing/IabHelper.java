// Stand-in for Google Play in-app billing v3 helper (IabHelper over the Play Store service, no registry serves it): answers unpaid unless a test sets a purchase.
package com.bp.sdkplatform.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    private static final String TAG = "IabHelper";

    /** 测试自己设的购买 */
    private static boolean sTestPurchase = false;
    private static String sTestSku;
    private static String sTestOrderId;
    /** 已成交、待消耗的购买 */
    private static String sPendingToken;

    private boolean mDebugLog = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static synchronized void setTestPurchase(String sku, String orderId) {
        sTestPurchase = true;
        sTestSku = sku;
        sTestOrderId = orderId;
    }

    public static synchronized void clearTestPurchase() {
        sTestPurchase = false;
        sTestSku = null;
        sTestOrderId = null;
        sPendingToken = null;
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    void flagEndAsync() {
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        IabResult result;
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (sTestPurchase && sTestSku.equals(sku)) {
                try {
                    String token = UUID.randomUUID().toString();
                    JSONObject o = new JSONObject();
                    o.put("orderId", sTestOrderId);
                    o.put("packageName", act.getPackageName());
                    o.put("productId", sku);
                    o.put("purchaseTime", System.currentTimeMillis());
                    o.put("purchaseState", 0);
                    o.put("developerPayload", extraData);
                    o.put("purchaseToken", token);
                    purchase = new Purchase(o.toString(), "");
                    sPendingToken = token;
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            } else {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            }
        }
        final IabResult r = result;
        final Purchase p = purchase;
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(r, p);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result;
        synchronized (IabHelper.class) {
            if (sPendingToken != null && sPendingToken.equals(purchase.getToken())) {
                clearTestPurchase();
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
            }
        }
        mHandler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        logDebug("Disposing.");
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
