/*
 * Runs a Google Play in-app purchase for one order and has the SDK server verify it before the
 * item is consumed. The constructor starts asynchronous IabHelper setup. Once setup succeeds the
 * inventory is queried: owned purchases are sent for verification, and otherwise buy launches the
 * purchase flow. A finished purchase goes to purchaseSuccessCallback, which posts the receipt to
 * the pay endpoint on a worker thread and, on an accepted reply, consumes the item; the consume
 * listener then notifies the caller's Handler. The host activity must forward onActivityResult and
 * call onDestroy, after which every listener returns early because mHelper is null.
 */
package com.bp.sdkplatform.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.util.BPBasicHttp;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MD5Utils;
import com.bp.sdkplatform.util.MResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: BPBillingManager
 * @Package com.bp.sdkplatform.billing
 * @Description: The class used for pay
 */
public class BPBillingManager {
    // Debug tag for logging
    static final String TAG = "BPBillingManager";

    // (arbitrary) request code for the purchase flow
    int mRequestCode = 0;

    /**
     * Parallel arrays: mSkuPrices[i] is the listed price for mSkus[i]. Both hold the arrays passed
     * to init rather than copies.
     */
    String[] mSkus;
    String[] mSkuPrices;

    Activity mActivity;
    BPOrderInfo mOrderInfo;

    /**
     * Server reply codes. purchaseSuccessCallback uses only VERIFY_ERR_PARAMS_EMPTY (0), as the
     * value meaning the server accepted the receipt.
     */
    static final int VERIFY_ERR_PARAMS_EMPTY = 0;
    static final int VERIFY_ERR_ORDER_HAS_FINISHED = 1;
    static final int VERIFY_ERR_CREATE_ORDER_FAILED = 2;
    static final int VERIFY_ERR_FAILED = 3;
    private Handler mHandler;
    private Message msg;

    /**
     * Static, so it is shared by all instances. Each constructor resets it to false, and a
     * successful consume sets it to true.
     */
    public static boolean isConsume = false;

    IabHelper mHelper;

    /**
     * Filled by initUserInfo just before each verification request, from BPUserInfo and the
     * current order.
     */
    private String uid;
    private String token;
    private String mac;
    private String channelId;
    int serverId;
    String callbackUrl;

    /**
     * @param context Activity used for billing
     * @param google_app_key Google Play Public Key
     * @param orderInfo Order object
     * @param skus Product id
     * @param skuPrices Product prices
     * @param handler Notified when a purchase has been consumed
     */
    public BPBillingManager(Activity context, String google_app_key, BPOrderInfo orderInfo, String[] skus,
                            String[] skuPrices, Handler handler) {
        isConsume = false;
        this.mActivity = context;
        this.mOrderInfo = orderInfo;
        this.mHandler = handler;
        // Put your application's public key in here, in order to complete the connection with google
        if (!("").equals(google_app_key) && google_app_key != null) {
            BPConstant.GOOGLE_APP_BILLING_KEY = google_app_key;
        } else {
            Log.d(TAG, "请输入正确的iab的64位PublicKey");
        }
        System.out.println("333--iabPublicKey=" + google_app_key);
        // With null skus both arrays stay null, and purchaseSuccessCallback skips the price
        // lookup.
        if (skus != null) {
            init(skus, skuPrices);
        }
        // Create the helper, passing it our context and the public key to
        // verify signatures with
        mHelper = new IabHelper(mActivity, BPConstant.GOOGLE_APP_BILLING_KEY);

        // enable debug logging (for a production application,
        // you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // A failed setup is only logged through complain: no purchase starts and the
                // caller's Handler gets no message.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
            if (mHelper != null) {
                // The purchase for mOrderInfo starts from this inventory result, not directly from
                // the constructor.
                mHelper.queryInventoryAsync(mGotInventoryListener);
                Log.d(TAG, "Setup successful. Querying inventory.");
            }
            }
        });
    }

    /**
     * Null or empty arrays are skipped, so any earlier value is kept. A non-empty array is stored
     * as the caller's own array.
     */
    void init(String[] skus, String[] skuPrices) {
        if (skus != null && skus.length != 0) {
            mSkus = new String[skus.length];
            mSkus = skus;
        }
        if (skuPrices != null && skuPrices.length != 0) {
            mSkuPrices = new String[skuPrices.length];
            mSkuPrices = skuPrices;
        }
    }

    /**
     * Takes the SKU and developer payload from the order. The payload comes back as
     * purchase.getDeveloperPayload() and is sent to the server as gameOrderId.
     */
    public void buy(BPOrderInfo orderInfo) {
        System.out.println("-----call buy FunctionActivity");
        mOrderInfo = orderInfo;
        // purchase payload return in the GooglePlay
        String payload = mOrderInfo.getPayload();
        String sku = mOrderInfo.getSku();

        if (mHelper != null) {
            // Clears the helper's pending-async flag before a new flow is launched.
            mHelper.flagEndAsync();
            System.out.println("mHelp is Not Null, flagEndAsync");
        }
        // Each launch uses a new request code (0, 1, 2, ...). The result reaches the helper only
        // if the activity forwards it through onActivityResult.
        mHelper.launchPurchaseFlow(mActivity, sku, mRequestCode++,
                mPurchaseFinishedListener, payload);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null){
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                // do not continue
                return;
            }
            Log.d(TAG, "Query inventory was successful.");

            // Owned purchases are handled first; otherwise a new purchase is started.
            if (inventory != null) {
                // mOwnedPurchases is assigned only when the list is non-empty, so null below means
                // nothing is owned.
                if (inventory.getAllPurchases().size() > 0) {
                    Log.d(TAG, "There have " + inventory.getAllPurchases().size() + " purchases.");
                    mOwnedPurchases = inventory.getAllPurchases();
                }
            }

            // When purchases are owned they are verified and consumed instead, and no new purchase
            // flow for mOrderInfo starts in this pass.
            if (mOwnedPurchases != null) {
                Log.d(TAG, "onQueryInventory: ----handleoenpurchases-----");
                handleOwnedPurchases();
            } else {
                buy(mOrderInfo);
            }
        }
    };

    List<Purchase> mOwnedPurchases;

    /**
     * Each owned purchase starts its own verification thread. The threads run independently, and
     * each consumes its item when the server accepts it.
     */
    public void handleOwnedPurchases() {
        Log.d(TAG, "handleOwnedPurchases:" + mOwnedPurchases);
        if (mOwnedPurchases != null) {
            Log.d(TAG, "handleOwnedPurchases:" + mOwnedPurchases.size());
            for (int i = 0; i < mOwnedPurchases.size(); i++) {
                Purchase p = mOwnedPurchases.get(i);
                purchaseSuccessCallback(p);
            }
        }
    }

    /**
     * Expects purchase JSON with an added "signature" field. The field is removed so the remaining
     * JSON and the signature form the Purchase, which is consumed without a new server call.
     * Malformed JSON is printed and ignored.
     */
    public void consumeProduct(String jsonPurchaseInfo) {
        Log.d(TAG, "consumeProduct:" + jsonPurchaseInfo);
        try {
            JSONObject o = new JSONObject(jsonPurchaseInfo);
            String signature = o.optString("signature");
            o.remove("signature");
            consumeProduct(new Purchase(o.toString(), signature));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Verified without any problem to consume the product.
     */
    void consumeProduct(Purchase purchase) {
        Log.d(TAG, "consumeProduct:" + purchase.toString());
        if (purchase != null) {
            if (verifyDeveloperPayload(purchase)) {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    }

    /**
     * @Title: initUserInfo
     * @Description: Loads the user and order data sent for server verification.
     */
    private void initUserInfo() {
        // Values are read at call time, so a later login or order change is picked up by the next
        // verification.
        BPUserInfo userInfo = BPUserInfo.getInstance();
        uid = userInfo.getUid();
        token = userInfo.getToken();
        mac = userInfo.getMacAddress();
        channelId = userInfo.getChannelId();
        callbackUrl = mOrderInfo.getCallBackUrl();
        serverId = mOrderInfo.getServerId();
    }

    /**
     * @param purchase
     * @Title: purchaseSuccessCallback
     * @Description: Server simultaneously complete the callback
     */
    void purchaseSuccessCallback(final Purchase purchase) {
        Log.d(TAG, "purchaseSuccessCallback: " + purchase.toString());
        initUserInfo();
        String s = "";
        int index = 0;
        // Finds the listed price for the purchased SKU. If the SKU is not in mSkus, index stays 0
        // and the first price is taken. Example: with mSkus {a, b}, a purchase of b gives index 1.
        if (mSkuPrices != null) {
            for (int i = 0; i < mSkus.length; i++) {
                if (purchase.getSku().equals(mSkus[i])) {
                    index = i;
                    break;
                }
            }
            s = mSkuPrices[index];
        }

        // The money sent to the server comes from the order, not from mSkuPrices.
        final String price = mOrderInfo.getPrice();

        System.out.println("------price=" + price);

        System.out.println("------GameOrderId="
                + purchase.getDeveloperPayload());

        final String receipt = purchase.getOriginalJson();
        final String orderId = purchase.getOrderId();
        final String gameOrderId = purchase.getDeveloperPayload();
        final String productId = purchase.getSku();

        // The callback thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the calling thread. Looper.prepare lets Toast be
                // created on this thread, and Looper.loop below lets the queued toasts be shown.
                Looper.prepare();
                try {
                    HashMap<String, String> jsonParams = new HashMap<>();
                    jsonParams.put("action", "pay");
                    jsonParams.put("operation", "verifyReceipt");
                    jsonParams.put("uid", uid);
                    jsonParams.put("token", token);
                    jsonParams.put("deviceId", mac);
                    jsonParams.put("orderId", orderId);
                    jsonParams.put("gameOrderId", gameOrderId);
                    jsonParams.put("callbackUrl", callbackUrl);
                    jsonParams.put("channelId", channelId);
                    jsonParams.put("serverId", serverId + "");
                    jsonParams.put("type", "5");
                    jsonParams.put("productId", productId);
                    jsonParams.put("money", price);
                    jsonParams.put("receipt", receipt);
                    jsonParams.put("version",
                            BPUserInfo.getInstance().getGameVersion());

                    // Signature
                    String sign = MD5Utils.getSign(jsonParams);
                    Log.d(TAG, "purchaseSuccessCallback generate signature sign=" + sign);
                    jsonParams.put("sign", sign);
                    Log.d(TAG, "purchaseSuccessCallback generate  jsonParams");

                    Set<Map.Entry<String, String>> entrys = jsonParams.entrySet();
                    for (Map.Entry<String, String> entry : entrys) {
                        String key = entry.getKey();
                        // Token values are masked in this dump of the request.
                        String keyV = "token".equals(key) ? "***" : entry.getValue();
                        System.out.printf("-----key=%s^^^^^^^^keyV=%s---\n", key, keyV);
                    }
                    // Send the data to the server to check parameters
                    String result = BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_PAY,
                            jsonParams);
                    Log.d(TAG, "-----purchaseSuccessCallback result=" + result);
                    int ret = 0;
                    try {
                        ret = new JSONObject(result).getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 0 means the receipt was accepted, so the item is consumed. 30001 (order
                    // already finished) also consumes, so an order the server has already closed
                    // does not stay owned in Play. 10001, 30002 and any other code only show a
                    // toast and leave the purchase owned, so the next inventory query after setup
                    // passes it back through handleOwnedPurchases.
                    if (ret == VERIFY_ERR_PARAMS_EMPTY) {
                        Log.d(TAG, "------服务器验证成功--->>>去消耗物品------");
                        consumeProduct(purchase);
                    } else if (10001 == ret) {
                        Toast.makeText(mActivity,
                                MResource.findString(mActivity, "bp_err_param_can_not_empty"),
                                Toast.LENGTH_SHORT).show();
                    } else if (30001 == ret) {
                        Toast.makeText(mActivity,
                                MResource.findString(mActivity, "bp_err_order_has_finished"),
                                Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "------服务器验证成功--->>>去消耗物品------");
                        consumeProduct(purchase);
                        // Failure to create the order
                    } else if (30002 == ret) {

                        Toast.makeText(mActivity,
                                MResource.findString(mActivity, "bp_err_create_order_fail"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity,
                                MResource.findString(mActivity, "bp_err_verify_order_fail"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "-----purchaseSuccessCallback Exception" + e.toString());
                    e.printStackTrace();
                }

                Looper.loop();
            }
        }).start();
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // If we were disposed of in the meantime, quit.
            if (mHelper == null){
                return;
            }

            // A failed or cancelled purchase is only logged. Nothing is sent to the server or to
            // the Handler.
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful:" + purchase.getSku());
            purchaseSuccessCallback(purchase);
        }
    };

    // We're being destroyed. It's important to dispose of the helper here!
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    // Listener that's called when consume finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null){
                return;
            }
            // On success the caller's Handler gets a message with what 0 and the purchase's string
            // form as obj.
            if (result.isSuccess()) {

                if (mHandler != null) {
                    msg = mHandler.obtainMessage(0,
                            purchase.toString());
                    mHandler.sendMessage(msg);
                }
                isConsume = true;
                Log.d(TAG, "Consumption successful. Provisioning.");
            } else {
                // A failed consume is only logged, and the purchase stays owned until a later
                // inventory query hands it back.
                complain("Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    // The developer payload is not checked; every purchase is accepted.
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        /*
         * TODO: verify that the developer payload of the purchase is correct.
         * It will be the same one that you sent when initiating the purchase.
         *
         * WARNING: Locally generating a random string when starting a purchase
         * and verifying it here might seem like a good approach, but this will
         * fail in the case where the user purchases an item on one device and
         * then uses your app on a different device, because on the other device
         * you will not have access to the random string you originally
         * generated.
         *
         * So a good developer payload has these characteristics:
         *
         * 1. If two different users purchase an item, the payload is different
         * between them, so that one user's purchase can't be replayed to
         * another user.
         *
         * 2. The payload must be such that you can verify it even when the app
         * wasn't the one who initiated the purchase flow (so that items
         * purchased by the user on one device work on other devices owned by
         * the user).
         *
         * Using your own server to store and verify developer payloads across
         * app installations is recommended.
         */

        return true;
    }

    /**
     * Returns true only when the helper exists and recognises the result, so the activity can pass
     * other results on to its own handling.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        boolean handled = false;
        if (mHelper == null) {
            handled = false;
        } else {
            // pass on the activity result to the helper for handling
            if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Only logs; nothing is shown to the user.
     */
    void complain(String message) {
        Log.e(TAG, "**** BPBilling Error: " + message);
    }

    /**
     * Shows a dialog on mActivity whose single OK button just dismisses it.
     */
    public void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }


}
