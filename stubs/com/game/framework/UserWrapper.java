// Stand-in for the game plug-in framework's user side (UserWrapper of the host program, not served by any registry).
package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class UserWrapper {
    private static final String TAG = "UserWrapper";
    /** 框架的登录校验地址 */
    private static final String LOGIN_CHECK_URL = "http://framework.example/login";

    /** 用户插件报给游戏的结果（code 与 msg 同序），游戏端可读 */
    public static final List<Integer> actionCodes = Collections.synchronizedList(new ArrayList<Integer>());
    public static final List<String> actionMsgs = Collections.synchronizedList(new ArrayList<String>());

    /** 游戏登记的结果监听 */
    public interface ActionListener {
        void onActionResult(int code, String msg);
    }

    private static ActionListener sListener;

    public static void setActionListener(ActionListener listener) {
        sListener = listener;
    }

    public static void getAccessToken(Context ctx, Hashtable<String, String> info, SdkHttpListener listener) {
        PluginHelper.post(LOGIN_CHECK_URL, info, listener);
    }

    public static void onActionResult(InterfaceUser plugin, int code, String msg) {
        PluginHelper.LogD(TAG, plugin.getClass().getSimpleName() + " actionResult " + code + " " + msg);
        synchronized (actionCodes) {
            actionCodes.add(code);
            actionMsgs.add(msg);
        }
        if (sListener != null) sListener.onActionResult(code, msg);
    }
}
