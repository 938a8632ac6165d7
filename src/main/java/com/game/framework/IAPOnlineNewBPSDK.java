/*
 * Adapts the game's in-app purchase interface to the platform SDK reached through BPPlatformEntry
 * and the shared NewBPSDKWrapper singleton. Building the adapter starts SDK initialisation, whose
 * outcome is reported through payResult with code 5 or 6. A purchase goes from payForProduct to
 * the checks for init, network and login (logging in first if needed), then to getPayOrderId for a
 * server order, and finally to payInSDK, which opens the SDK payment screen. The order id and
 * channel product id from the server are kept in fields that payInSDK reads, and every outcome
 * goes back through IAPWrapper.onPayResult.
 */
package com.game.framework;

import android.content.Context;

import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.game.Util.SdkHttpListener;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineNewBPSDK implements InterfaceIAP {

    private static final String LOG_TAG = "IAPOnlineNewBPSDK";

    /**
     * Declared but never read anywhere in these files.
     */
    private static final int PAYRESULT_EXIT = 30001;	// Exit

    /**
     * The notify URL is rewritten by IAPWrapper.replaceNotifyURL on every payInSDK call, and the
     * result is stored back here.
     */
    private String notifyUrl ="http://pay.vendor.example/v5/NewBPSDKPayNotice/payNotice/";
    private Context mContext = null;

    /**
     * Always this instance; it is kept so that anonymous callbacks can pass the adapter to the
     * wrapper and to IAPWrapper.
     */
    private IAPOnlineNewBPSDK mAdapter = null;
    /**
     * Set by getPayOrderId from the server's data.order_id before payInSDK runs, and returned by
     * getOrderId; it holds an empty string until the first order succeeds.
     */
    private String mOrderId ="";
    private String mChannelProductId ="";


    public IAPOnlineNewBPSDK(Context context) {
        mContext = context;
        mAdapter = this;
        // Initialisation is started from the constructor, so its result reaches IAPWrapper as a
        // pay result (5 or 6) before any purchase is made.
        configDeveloperInfo(PluginHelper.getParamsInfo());

    }
    /*获取OrderId*/
    @Override
    public String getOrderId() {
        return mOrderId;
    }

    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return NewBPSDKWrapper.getInstance().getPluginId();
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return NewBPSDKWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return NewBPSDKWrapper.getInstance().getSDKVersion();

    }

    @Override
    public void payForProduct(final Hashtable<String, String> curCPInfo) {
        // Calls toString on curCPInfo, so a null map throws here on the caller's thread.
        LogD("payForProduct(" + curCPInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The checks run in a fixed order, init, then network, then login, so an
                // uninitialised SDK reports code 1 even when the network is also down.
                if (!NewBPSDKWrapper.getInstance().isInited()) {
                    payResult(1, "init fail");
                    return;
                }
                if (!PluginHelper.networkReachable(mContext)) {
                    payResult(3, "Network not available!");
                    return;
                }
                if (!NewBPSDKWrapper.getInstance().isLogined()) {
                    // When the user is not logged in, the purchase is not dropped: the order
                    // request is deferred until the login callback reports success.
                    NewBPSDKWrapper.getInstance().userLogin(new ILoginCallback() {

                        @Override
                        public void onFailed(int code, String msg) {
                            payResult(1, "login fail,msg:" + msg);
                        }

                        @Override
                        public void onSuccessed(int code, String msg) {
                            getPayOrderId(curCPInfo);

                        }
                    });
                } else {
                    getPayOrderId(curCPInfo);
                }
            }
        });
    }

    public boolean isFunctionSupported(String function) {
        LogD("isFunctionSupported(" + function + ") invoked!");
        // getMethods returns public methods only, inherited ones included, so "payResult" or
        // "toString" give true while the private "getPayOrderId" gives false.
        Method[] methods = IAPOnlineNewBPSDK.class.getMethods();
        boolean ret = false;
        for(int i = 0 ; i < methods.length; i++){
            if(methods[i].getName().equals(function)){
                ret = true ;
                break ;
            }
        }
        return ret ;
    }

    @Override
    public void setDebugMode(boolean debug) {
        LogD("setDebugMode(" + debug + ") invoked! it is not used.");
    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        final Hashtable<String, String> curCPInfo = cpInfo;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ILoginCallback listener = new ILoginCallback() {

                    @Override
                    public void onFailed(int ret, String msg) {
                        payResult(6, msg);
                    }

                    @Override
                    public void onSuccessed(int ret, String msg) {
                        payResult(5, msg);
                    }
                };
                // The SDK is initialised only once, so a second adapter only registers itself with
                // the wrapper and gets back the flag that is already stored.
                if (!NewBPSDKWrapper.getInstance().initSDK(mContext, curCPInfo, mAdapter, listener)) {
                    payResult(6, "initSDK false");
                }
            }
        });
    }

    private void getPayOrderId(final Hashtable<String, String> productInfo) {
        // Builds the order request from the product info and the uid that the wrapper got back
        // from the server; a null result is reported as code 4 before any network call is made.
        Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(productInfo, NewBPSDKWrapper.getInstance().getUserID());
        if (orderInfo == null) {
            payResult(4, "something is null");
            return;
        }
        // The plugin id is added after the map is built, so the order server can tell which
        // channel created the order.
        orderInfo.put("plugin_id", getPluginId());
        LogD("orderInfo:" + orderInfo.toString());
        IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                LogD("getPayOrderId onResponse:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws on a missing key, so a response without status, data,
                    // order_id or channel_product_id ends in the catch with code 1, not in the
                    // else branch.
                    String status = jsonObject.getString("status");
                    if (status != null && status.equals("ok")) {
                        JSONObject dataJsonObj = jsonObject.getJSONObject("data");
                        // Both fields must be set before payInSDK, because its main-thread
                        // runnable reads them when it builds the SDK order.
                        mOrderId = dataJsonObj.getString("order_id");
                        mChannelProductId =dataJsonObj.getString("channel_product_id");
                        payInSDK(productInfo);
                    } else {
                        payResult(1, "status error");
                    }
                } catch (JSONException e) {
                    LogE("getPayOrderId response error", e);
                    payResult(1, "getPayOrderId onResponse error");
                }
            }

            @Override
            public void onError() {
                payResult(1, "getPayOrderId onError");
            }
        });
    }

    private void payInSDK(final Hashtable<String, String> curCPInfo) {
        try {
            notifyUrl = IAPWrapper.replaceNotifyURL(mAdapter.getClass(), notifyUrl);

            // A missing or non-numeric Server_Id or Product_Count throws NumberFormatException,
            // which the outer catch reports as code 1.
            final int serverId = Integer.parseInt(curCPInfo.get("Server_Id"));
            final String ext = curCPInfo.get("EXT");
            final String productName = curCPInfo.get("Product_Name");

            final String roleID = curCPInfo.get("Role_Id");
            final String product_Price = curCPInfo.get("Product_Price");
            final String product_Count = curCPInfo.get("Product_Count");
            int count =0;
            // Counts below 1 are raised to 1; for example, "0" or "-3" becomes a count of 1.
            if(Integer.parseInt(product_Count)<1){
                count =1;
            }else {
                count = Integer.parseInt(product_Count);
            }
            BigDecimal productPrice = new BigDecimal(product_Price);
            BigDecimal productCount = new BigDecimal(count);
            // The price is multiplied exactly in BigDecimal, and intValue then drops the fraction:
            // "0.5" times 3 gives 1.5 and becomes 1, while "0.5" times 1 gives 0 and is raised to
            // 1 below.
            int price = productPrice.multiply(productCount).intValue();
            int totalPrice =0;
            if(price<1){
                totalPrice= 1;
            }else {
                totalPrice = price;
            }
            final int finalTotalPrice = totalPrice;
            final String iapPublic;
            // Each of these values is null when its key is absent from the map and passed to the
            // SDK as given.
            if(curCPInfo.get("Iap_Public")==null){
                iapPublic = null;
            }else {
                iapPublic = curCPInfo.get("Iap_Public");
            }

            final String iapPrice;
            if(curCPInfo.get("Iap_Price")==null){
                iapPrice = null;
            }else {
                iapPrice = curCPInfo.get("Iap_Price");
            }

            LogD("pay params:" + curCPInfo);
            final int finalCount = count;
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // 此函数在主线程中执行
                   BPOrderInfo orderInfo = new BPOrderInfo(mChannelProductId, productName, finalCount, finalTotalPrice, mOrderId, notifyUrl, serverId, roleID,mChannelProductId,iapPrice,mOrderId);
                    orderInfo.setAttach(ext);
                    // The public key is passed as iapPublic; the two following arguments are null.
                    BPPlatformEntry.getInstance().BPAccessPay(mContext, orderInfo,iapPublic,null,null,new BPRechargeCallBack() {
                        // 将SDK的充值结果码转换为支付结果
                        @Override
                        public void bpGetPayResult(int code, String codeMess) {
                            // SDK codes 0 and 1 pass through unchanged, SDK code 4 is reported as
                            // 2, and any other code becomes 1.
                            switch (code){
                                case 0:
                                    payResult(0, codeMess);
                                    break;
                                case 1:
                                    payResult(1, codeMess);
                                    break;
                                case 4:
                                    payResult(2, codeMess);
                                    break;
                                default:
                                    payResult(1, codeMess);
                                    break;
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            LogE("payInSDK error", e);
            payResult(1, "payInSDK error");
        }
    }

    /**
     * Logs the message alone when e is null, and the stack trace as well when it is not.
     */
    protected void LogE(String msg, Exception e) {
        if (null == e) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    /**
     * Logging failures are caught, so a logging problem cannot break the payment flow that called
     * it.
     */
    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /**
     * Single exit for every result code; IAPWrapper receives the adapter instance along with the
     * code.
     */
    public void payResult(int ret, String msg) {
        LogD("payResult( " + ret + ", " + msg + ") invoked!");
        IAPWrapper.onPayResult(mAdapter, ret, msg);
    }


}
