// Stand-in for the game plug-in framework's helper (PluginHelper of the host program, not served by any registry).
package com.game.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.game.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class PluginHelper {
    private static Hashtable<String, String> sParamsInfo = new Hashtable<String, String>();
    private static String sOrientation = "";

    /** 游戏启动时设置插件参数 */
    public static void setParamsInfo(Hashtable<String, String> info) {
        sParamsInfo = info;
    }

    public static Hashtable<String, String> getParamsInfo() {
        return sParamsInfo;
    }

    public static void setApplicationOrientation(String orientation) {
        sOrientation = orientation;
    }

    public static String getApplicationOrientation() {
        return sOrientation;
    }

    public static boolean networkReachable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    /** 在后台线程把参数以表单 POST 到框架服务器，应答交给 listener */
    static void post(final String url, final Hashtable<String, String> params, final SdkHttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        LogE("PluginHelper", url + " http " + conn.getResponseCode());
                        listener.onError();
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                    in.close();
                    body = buf.toString("UTF-8");
                } catch (Exception e) {
                    LogE("PluginHelper", url, e);
                    listener.onError();
                    return;
                }
                listener.onResponse(body);
            }
        }).start();
    }
}
