/*
 * Keeps one shared holder for the platform SDK's init, login and floating-ball state, used by the
 * user and IAP adapters. The first initSDK call configures logging and activity callbacks, then on
 * the main thread starts SDK init and sets the logout listener and screen orientation. userLogin
 * runs the SDK login, and on success getAccessToken checks the SDK token with the game server;
 * isLogined becomes true only when that server reply says ok. The flags isInited, isLogined and
 * isShowFloat and the uid are read by the adapters to decide when to init, log in or order.
 */
package com.game.framework;

import android.content.Context;
import android.content.Intent;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPInitDidFinishListener;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.listener.BPLogoutListener;
import com.game.Util.SdkHttpListener;

import java.util.Hashtable;

import org.json.JSONObject;

public class NewBPSDKWrapper {

    private static final String LOG_TAG = "NewBPSDKWrapper";

    // Plugin Version
    private static final String PLUGIN_VERSION = "2.1.9_3.1.8";

    //SDK Version
    private static final String SDK_VERSION = "3.1.8";

    // PLUGIN ID
    private static final String PLUGIN_ID = "379";

    //登录标识
    private static final String CHANNEL="NewBPSDK";

    /**
     * Created lazily by getInstance; release clears it, so the next getInstance builds a fresh
     * instance with every flag reset.
     */
    private static NewBPSDKWrapper mInstance = null;
    private UserNewBPSDK mUserAdapter = null;
    private IAPOnlineNewBPSDK mIAPAdapter = null;

    private boolean mDebug = false;
    //是否打印SDK日志
    private boolean IsShowLog = false;

    /**上下文**/
    private Context mContext = null;
    private boolean isLogined = false;
    private boolean isInited = false;
    private boolean isShowFloat = false;

    /**
     * Holds the SDK uid right after SDK login, then is replaced by common.uid from the server
     * reply; the IAP adapter sends it with order requests.
     */
    private String sUid ="";

    public static NewBPSDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new NewBPSDKWrapper();
        }
        return mInstance;
    }

    public static void release() {
        mInstance = null;
    }

    public boolean initSDK(Context context, Hashtable<String, String> cpInfo, Object adapter, final ILoginCallback listener) {
        // The adapter is stored by interface type, so the logout listener can report to the user
        // adapter and each adapter can register itself even after init has run.
        if (adapter instanceof InterfaceUser) {
            mUserAdapter = (UserNewBPSDK) adapter;
        } else if (adapter instanceof InterfaceIAP) {
            mIAPAdapter = (IAPOnlineNewBPSDK) adapter;
        }
        // Returns early once the flag is set, so the SDK init below runs at most once per
        // instance.
        if (isInited) {
            return isInited;
        }
        // The flag is set before the asynchronous init finishes, and the init callback may later
        // reset it to false.
        isInited = true;
        mContext = context;
       //读取是否打印SDK日志
        if(cpInfo.get("NewBPIsShowLog").equals("true")){
            IsShowLog=true;
        }else if(cpInfo.get("NewBPIsShowLog").equals("false")){
            IsShowLog=false;
        }
        setActivityCallback();

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                //初始化
                BPPlatformEntry.getInstance().BPSDKInit(mContext, new BPInitDidFinishListener() {
                    /**
                     retCode : 错误码
                     初始化状态retCode为0的时候，初始化成功
                     初始化状态retCode为1的时候，初始化失败
                     **/
                    @Override
                    public void callback(int retCode) {
                        // Only the success and failure codes are handled; any other retCode leaves
                        // the flag as it is and calls neither listener method.
                        if (BPPlatformEntry.SDK_INIT_SUCCESSED == retCode) {
                            LogD("SDK_INIT_SUCCESSED");
                            isInited =true;
                            listener.onSuccessed(0, "init success");
                        } else if (BPPlatformEntry.SDK_INIT_FAIL == retCode) {
                            LogD("SDK_INIT_FAIL");
                            isInited = false;
                            listener.onFailed(1, "init fail");
                        }
                    }
                });
                //设置注销监听
                BPPlatformEntry.getInstance().BPSetOnLogoutListener(new BPLogoutListener() {
                    @Override
                    public void callback(int retcode) {
                        // retcode为0或1时均视为注销成功，为1时还会隐藏悬浮球
                        if (BPPlatformEntry.LOGOUT_BY_BP == retcode) {
                            isLogined = false;
                            hideToolBar();
                            mUserAdapter.actionResult(7, "logout success by " + retcode);
                        } else {
                            if (retcode == BPPlatformEntry.LOGOUT_BY_DEFAULT) {
                                isLogined = false;
                                mUserAdapter.actionResult(7, "logout success by "+ retcode);
                            }
                        }
                    }
                });

                //设置屏幕方向
                int orientation = 0;
                // The app's orientation string maps to the SDK constant; any value other than
                // "landscape" or "portrait" selects auto rotation.
                if ("landscape".equals(PluginHelper.getApplicationOrientation())) {
                    orientation = BPPlatformEntry.SCREEN_ORIENTATION_LANDSCAPE;
                } else if ("portrait".equals(PluginHelper.getApplicationOrientation())) {
                    orientation = BPPlatformEntry.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    orientation = BPPlatformEntry.SCREEN_ORIENTATION_AUTO;
                }
                BPPlatformEntry.getInstance().BPSetScreenOrientation(orientation);

                //设置SDK日志开关
                BPPlatformEntry.getInstance().BPSetLog(IsShowLog);

            }

        });
        return isInited;
    }

    public void userLogin(final ILoginCallback listener) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 执行登陆
                BPPlatformEntry.getInstance().BPLogin(mContext, new BPLoginListener() {
                    @Override
                    /**
                     retCode : 错误码
                     登录状态retCode为0的时候，登陆成功
                     retcode为1的时候，登录失败
                     **/
                    public void finishLogin(int retCode) {

                        switch (retCode) {

                            case BPPlatformEntry.LOGIN_SUCCESSED:
                                LogD("-----------LOGIN_SUCCESSED-------------");
                                // Login is not final here: the uid is taken from the SDK and the
                                // token must still pass the server check in getAccessToken before
                                // isLogined is set.
                                sUid = BPPlatformEntry.getInstance().BPGetUid();
                                getAccessToken(listener);
                                break;
                            case BPPlatformEntry.LOGIN_FAIL:
                                LogD("-----------LOGIN_FAIL-------------");
                                isLogined = false;
                                listener.onFailed(5, "login fail");
                                break;
                            default:
                                isLogined = false;
                                listener.onFailed(5, "login fail");
                                break;
                        }
                    }

                    @Override
                    public void onCanceled() {
                        // A cancel reports code 6 and does not change isLogined.
                        listener.onFailed(6, "login cancel");

                    }

                });

            }
        });
    }

    public void getAccessToken(final ILoginCallback listener) {
        Hashtable<String, String> codeInfo = new Hashtable<String, String>();
        codeInfo.put("plugin_id", getPluginId());
        codeInfo.put("channel", CHANNEL);
        codeInfo.put("uid", sUid);
        codeInfo.put("token", BPPlatformEntry.getInstance().BPGetToken());
        codeInfo.put("userName", BPPlatformEntry.getInstance().BPGetNickName());
        // 日志中不输出token
        Hashtable<String, String> logInfo = new Hashtable<String, String>(codeInfo);
        logInfo.put("token", "***");
        LogD("getAccessTokenParams:" + logInfo.toString());
        UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {

            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response:" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.optString("status");
                    if (status != null && status.equals("ok")) {
                        isLogined = true;
                        // The uid is replaced by the one the server returns, and that uid is then
                        // used for later pay orders.
                        sUid = jsonObj.getJSONObject("common").optString("uid");// 从返回结果集中截取uid值
                        String ext = jsonObj.optString("ext") == null ? "" : jsonObj.optString("ext"); // 从返回结果集中截取ext值
                        // On success the listener receives code 2 and the ext string from the
                        // server.
                        listener.onSuccessed(2, ext);
                    } else {
                        isLogined = false;
                        // A failure reply without a data object makes getJSONObject throw, so the
                        // catch reports "getAccessToken error" in place of the error details.
                        String error_no = jsonObj.getJSONObject("data").optString("error_no");
                        String error = jsonObj.getJSONObject("data").optString("error");
                        listener.onFailed(5, "error_no=" + error_no + "error=" + error);
                    }
                } catch (Exception e) {
                    LogE("getAccessToken response error", e);
                    isLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }

            @Override
            public void onError() {
                isLogined = false;
                listener.onFailed(5, "getAccessToken onError");
            }
        });


    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getPluginId() {
        return PLUGIN_ID;
    }

    public String getUserID() {
        return sUid;
    }

    public boolean isLogined() {
        return isLogined;

    }

    public boolean isInited() {
        return isInited;

    }
    //显示悬浮球
    public void showToolBar(int x, int y){
        // The floating ball is shown only after a successful server login; isShowFloat records
        // that it was shown, so onDestroy knows to remove it.
        if(isLogined){
            isShowFloat = true;
            BPPlatformEntry.getInstance().BPShowPendant(mContext, x, y);
        }
        else {
            LogD("未登录");
        }
    }

    //隐藏悬浮球
    public void hideToolBar(){
        BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
    }

    /**
     * The activity callback is registered once, from initSDK, and only onDestroy does any work.
     */
    protected void setActivityCallback() {
        PluginWrapper.setActivityCallback(new IActivityCallback() {

            @Override
            public void onStop() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onDestroy() {
            // The ball is destroyed only if showToolBar displayed it during this instance's life.
            if(isShowFloat){
                BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
            }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

        });
    }


    protected void LogE(String msg, Exception e) {
        if (null == e) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }


}
