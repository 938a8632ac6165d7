// Stand-in for the game plug-in framework's host side (PluginWrapper of the host program, not served by any registry).
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
    private static Context sContext = null;
    private static final List<IActivityCallback> sCallbacks = new ArrayList<IActivityCallback>();
    private static boolean sResumed;

    /** 宿主启动时调用；之前的插件回调属于旧的宿主，一并清掉 */
    public static void init(Activity activity) {
        sContext = activity;
        sResumed = false;
        synchronized (sCallbacks) {
            sCallbacks.clear();
        }
    }

    /** 按类名创建插件，插件的构造函数取 Context */
    public static Object initPlugin(String className) {
        try {
            return Class.forName(className).getConstructor(Context.class).newInstance(sContext);
        } catch (Exception e) {
            PluginHelper.LogE("PluginWrapper", "initPlugin " + className, e);
            return null;
        }
    }

    public static void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** 宿主已在前台时登记的回调，马上收到这次 onResume */
    public static void setActivityCallback(IActivityCallback cb) {
        synchronized (sCallbacks) {
            sCallbacks.add(cb);
        }
        if (sResumed) cb.onResume();
    }

    private static List<IActivityCallback> callbacks() {
        synchronized (sCallbacks) {
            return new ArrayList<IActivityCallback>(sCallbacks);
        }
    }

    public static void onResume() {
        sResumed = true;
        for (IActivityCallback cb : callbacks()) cb.onResume();
    }

    public static void onPause() {
        sResumed = false;
        for (IActivityCallback cb : callbacks()) cb.onPause();
    }

    public static void onStop() {
        for (IActivityCallback cb : callbacks()) cb.onStop();
    }

    public static void onRestart() {
        for (IActivityCallback cb : callbacks()) cb.onRestart();
    }

    public static void onDestroy() {
        for (IActivityCallback cb : callbacks()) cb.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        for (IActivityCallback cb : callbacks()) cb.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback cb : callbacks()) cb.onActivityResult(requestCode, resultCode, data);
    }
}
