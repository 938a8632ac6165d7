// Stand-in for the game plug-in framework's pay side (IAPWrapper of the host program, not served by any registry).
package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class IAPWrapper {
    private static final String TAG = "IAPWrapper";
    /** 框架的下单地址 */
    private static final String PAY_ORDER_URL = "http://framework.example/payorder";
    private static final String[] ORDER_KEYS = {"Product_Id", "Product_Name", "Product_Price", "Product_Count", "Server_Id", "Role_Id"};

    /** 支付插件报给游戏的结果码，游戏端可读 */
    public static final List<Integer> payCodes = Collections.synchronizedList(new ArrayList<Integer>());

    /** 商品信息缺字段时返回 null */
    public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String userId) {
        if (productInfo == null || userId == null) {
            return null;
        }
        for (String key : ORDER_KEYS) {
            if (productInfo.get(key) == null) {
                PluginHelper.LogE(TAG, key + " is null");
                return null;
            }
        }
        Hashtable<String, String> order = new Hashtable<String, String>(productInfo);
        order.put("uid", userId);
        return order;
    }

    public static void getPayOrderId(Context ctx, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
        PluginHelper.post(PAY_ORDER_URL, orderInfo, listener);
    }

    /** 游戏在插件参数里给了 "插件类名.NotifyUrl" 时用它替换 */
    public static String replaceNotifyURL(Class<?> cls, String url) {
        String u = PluginHelper.getParamsInfo().get(cls.getSimpleName() + ".NotifyUrl");
        return u == null ? url : u;
    }

    public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
        PluginHelper.LogD(TAG, plugin.getClass().getSimpleName() + " payResult " + code + " " + msg);
        payCodes.add(code);
    }
}
