/*
 * Reads and writes app settings in one private SharedPreferences file named by
 * BPApplication.packName: login and payment switches, auto-login state, third-party open ids,
 * support contacts, version and status numbers, and navigation switches. Each accessor opens the
 * file again, and each setter writes one key and calls commit(), which saves to disk synchronously
 * before it returns. The Context-taking methods use the given context, while the setPref/getPref
 * overloads use BPApplication.getInstance(). Both groups read and write the same data because they
 * use the same name and mode. Switch flags are kept as strings and count as on only when they are
 * exactly "true".
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bp.sdkplatform.application.BPApplication;

public class PrefUtil {
    /**
     * Holds "true" when auto login is on and an empty string after setAutoFalse; an absent key
     * also reads as off.
     */
    private static final String AUTO = "auto";
    /**
     * Int key for the third-party auto-login value; getAutoLoginThird reads it as 0 when it was
     * never written.
     */
    private static final String AUTOLOGIGTHIRD = "auto_login_third";

    /**
     * Int key that stores 0 for a third-party login and 1 otherwise, so the number is the reverse
     * of the boolean it stands for.
     */
    private static final String ISTHIRD = "isloginthird";
    /**
     * Key used by setCsPhone and getCsPhone; the public KEFUPHONE constant names the separate key
     * "kefu_phone", which those two methods do not touch.
     */
    private static final String phone = "phone";
    /**
     * Public key names, so callers can pass them to getKey, setNavKey, getNavIsOpen or the
     * setPref/getPref overloads; each key must be read with the same type it was written with.
     */
    public static final String bbs = "nav_bbs";
    public static final String customerService = "nav_customer_service";
    public static final String msg = "nav_msg";
    public static final String raiders = "nav_raiders";
    public static final String me = "nav_me";
    public static final String STATUS = "status";
    public static final String WEBSITE = "website";
    public static final String GAMEVERSION = "gameVersion";
    public static final String UPDATEABLE = "updateable";
    public static final String KEFUQQ = "kefu_qq";
    public static final String KEFUPHONE = "kefu_phone";
    public static final String LANGUAGE = "language";
    public static final String LANGUAGESIMPLECHINESE = "language_simple_chinese";
    public static final String LANGUAGEENGLISH = "language_english";
    public static final String TESTSTATUS = "status_test";
    public static final String ONLINESTATUS = "status_online";
    public static final String COMMUNITYURL = "community_url";
    public static final String changeAccountUrl = "changeAccountUrl";
    public static final String AUTOMSGREPLY = "auto_msg_reply";
    public static final String AUTOMSGCONTETN = "auto_msg_content";
    public static final String PAYPAL = "pay_paypal";
    public static final String ALIPAY = "pay_alipay";
    public static final String IABPAY = "pay_aibpay";
    public static final String LOGINWEIBO = "login_weibo";
    public static final String LOGINQQ = "login_qq";
    public static final String LOGINWX = "login_wx";
    public static final String LOGINNORMAL = "login_normal";
    public static final String LOGINPHONE = "login_phone";
    public static final String LOGINGUEST = "login_guest";
    public static final String LOGINEMAIL = "login_email";
    public static final String ISSHOWBINDPHONEWINDOW = "show_bindphone";
    public static final String VOUCHERNUM = "voucher_num";
    public static final String QQOPENID = "qq_open_id";
    public static final String SINAOPENID = "sina_open_id";
    public static final String GUESTACCOUNT = "guest_account";

    private static final int AUTO_LOGIN_THIRD_BY_QQ = 1;
    private static final int AUTO_LOGIN_THIRD_BY_SINA = 2;

    /**
     * Overwrites any stored guest account; per SharedPreferences, a null value removes the key, so
     * the next read falls back to the default.
     */
    public static void setGuestAccount(Context context, String guestAccount) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(GUESTACCOUNT, guestAccount)
                .commit();

    }

    /**
     * Returns the literal "ty_guest_account" when nothing is stored, so callers get that string
     * rather than null on first run.
     */
    public static String getGusetAccount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getString(GUESTACCOUNT, "ty_guest_account");
    }

    /**
     * Unset counts as enabled because the default is "true"; any stored value other than exactly
     * "true", such as "TRUE" or "1", disables it.
     */
    public static boolean isLoginByQQ(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        String isSupport = pref.getString(PrefUtil.LOGINQQ, "true");
        if ("true".equals(isSupport)) {
            return true;
        }
        return false;
    }

    /**
     * Stores the flag as text: pass "true" to enable it; any other string reads back as disabled.
     */
    public static void setLoginByQQ(Context context, String isSupport) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(PrefUtil.LOGINQQ, isSupport).commit();
    }

    /**
     * Same rule as isLoginByQQ: enabled unless some value other than "true" was stored.
     */
    public static boolean isLoginByWEIBO(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        String isSupport = pref.getString(PrefUtil.LOGINWEIBO, "true");
        if ("true".equals(isSupport)) {
            return true;
        }
        return false;
    }

    public static void setLoginByWEIBO(Context context, String isSupport) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(PrefUtil.LOGINWEIBO, isSupport).commit();
    }

    public static void setLoginByWx(Context context, String isSupport) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(PrefUtil.LOGINWX, isSupport).commit();
    }

    /**
     * Unset reads as enabled, as with the QQ and Weibo switches.
     */
    public static boolean isLoginByWx(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        String isSupport = pref.getString(PrefUtil.LOGINWX, "true");
        if ("true".equals(isSupport)) {
            return true;
        }
        return false;
    }

    /**
     * Defaults to on, so PayPal counts as supported until a value other than "true" is stored.
     */
    public static boolean isPayByPal(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        String isSupport = pref.getString(PrefUtil.PAYPAL, "true");
        if ("true".equals(isSupport)) {
            return true;
        }
        return false;
    }
    
    public static void setPayByPal(Context context, String isSupport) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(PrefUtil.PAYPAL, isSupport).commit();
    }

    /**
     * Also on by default; only an exact "true" or an absent key enables it.
     */
    public static boolean isPayByAliPal(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        String isSupport = pref.getString(PrefUtil.ALIPAY, "true");
        if ("true".equals(isSupport)) {
            return true;
        }
        return false;
    }
    
    public static void setPayByAliPal(Context context, String isSupport) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(PrefUtil.ALIPAY, isSupport).commit();
    }

    /**
     * Unlike the other payment switches, this defaults to "false", so it stays off until "true" is
     * stored explicitly.
     */
    public static boolean isPayByIab(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        String isSupport = pref.getString(PrefUtil.IABPAY, "false");
        if ("true".equals(isSupport)) {
            return true;
        }
        return false;
    }
    
    public static void setPayByIab(Context context, String isSupport) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(PrefUtil.IABPAY, isSupport).commit();
    }

    /**
     * Stored as a real boolean, unlike the string switches; reading this key with getKey or
     * getPref(String, String) throws ClassCastException.
     */
    public static void setShowBindPhone(Context context, boolean isShown) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putBoolean(PrefUtil.ISSHOWBINDPHONEWINDOW, isShown)
                .commit();
    }

    /**
     * Defaults to true, so the bind-phone window is shown until setShowBindPhone(false) runs.
     */
    public static boolean isShowBindPhone(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getBoolean(PrefUtil.ISSHOWBINDPHONEWINDOW, true);
    }

    public static void setLanguage(Context context, int language) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putInt(LANGUAGE, language).commit();
    }

    /**
     * Returns 1 when nothing is stored.
     */
    public static int getLanguage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getInt(LANGUAGE, 1);
    }

    public static void setStatus(Context context, int status) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putInt(STATUS, status).commit();
    }

    /**
     * Also returns 1 when unset.
     */
    public static int getStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getInt(STATUS, 1);
    }

    public static void setGameVersion(Context context, String gameVersion) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(GAMEVERSION, gameVersion).commit();
    }

    /**
     * Returns "0.0.0" before any version has been saved.
     */
    public static String getGameVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getString(GAMEVERSION, "0.0.0");
    }

    public static void setCommunityUrl(Context context, String community) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(COMMUNITYURL, community).commit();
    }

    /**
     * Returns an empty string, not null, when unset.
     */
    public static String getCommunityUrl(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getString(COMMUNITYURL, "");
    }

    public static void setUpdateable(Context context, int updateuable) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putInt(UPDATEABLE, updateuable).commit();
    }

    /**
     * Returns -1 when nothing was saved, which tells an unset key apart from a stored 0 or 1.
     */
    public static int getUpdateable(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getInt(UPDATEABLE, -1);
    }

    /**
     * On only when the key holds exactly "true"; an unset key and the empty string from
     * setAutoFalse both give false.
     */
    public static boolean isAutoLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        String auto = pref.getString(AUTO, "");
        if ("true".equals(auto)) {
            return true;
        }
        return false;
    }

    /**
     * Writes an empty string rather than removing the key; isAutoLogin still reads it as false.
     */
    public static void setAutoFalse(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(AUTO, "").commit();
    }

    public static void setAutoTrue(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(AUTO, "true").commit();
    }

    /**
     * Generic string read with "" as the default. The key must hold a String, because getString on
     * an int or boolean value throws ClassCastException; for example, getKey(ctx, LANGUAGE) fails
     * after setLanguage.
     */
    public static String getKey(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    /**
     * Uses a reversed encoding: a stored 0 means true and 1 means false, so an unset key (default
     * 0) reports true. Example: setIsLoginThird(ctx, false) stores 1, and this method then returns
     * false.
     */
    public static boolean getIsLoginThird(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        int ret = pref.getInt(ISTHIRD, 0);
        if (ret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the mapping that getIsLoginThird expects: true becomes 0 and false becomes 1.
     */
    public static void setIsLoginThird(Context context, boolean isLoginThird) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(ISTHIRD, isLoginThird ? 0 : 1).commit();
    }

    /**
     * Stores the int as given, with no range check.
     */
    public static void setAutoLoginThird(Context context, int thirdLoginBy) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putInt(AUTOLOGIGTHIRD, thirdLoginBy).commit();
    }

    /**
     * Returns 0 when never set.
     */
    public static int getAutoLoginThird(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getInt(AUTOLOGIGTHIRD, 0);
    }

    public static void setCsQq(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(KEFUQQ, value)
        .commit();
    }

    /**
     * Returns an empty string when no value was saved.
     */
    public static String getCsQq(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getString(KEFUQQ, "");
    }

    /**
     * Writes under the private "phone" key, which getCsPhone reads back.
     */
    public static void setCsPhone(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(phone, value).commit();
    }

    public static String getCsPhone(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getString(phone, "");
    }

    public static final void setWebsite(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(WEBSITE, value).commit();
    }

    public static String getWebsite(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getString(WEBSITE, "");
    }

    public static void setQQOpenId(Context context, String QQOpenId) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(QQOPENID, QQOpenId).commit();
    }

    /**
     * Returns an empty string rather than null when no QQ open id was saved.
     */
    public static String getQQOpenId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getString(QQOPENID, "");
    }

    public static void setSinaOpenId(Context context, String SinaOpenId) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        pref.edit().putString(SINAOPENID, SinaOpenId).commit();

    }

    /**
     * Returns an empty string rather than null when no Sina open id was saved.
     */
    public static String getSinaOpenId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getString(SINAOPENID, "");
    }

    /**
     * Stores an int under any caller-chosen key; getNavIsOpen treats -1 as closed and every other
     * value as open.
     */
    public static void setNavKey(Context context, String name, int value) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(name, value).commit();

    }

    /**
     * -1 is the only value that closes an entry, so a stored 0 still reads as open. Example: after
     * setNavKey(ctx, PrefUtil.msg, 0), getNavIsOpen(ctx, PrefUtil.msg) returns true.
     */
    public static boolean getNavIsOpen(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences(
                BPApplication.packName, Context.MODE_PRIVATE);
        int status = pref.getInt(name, 1);//默认打开
        if (status == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The setPref overloads take no Context and need BPApplication.getInstance() to be set; they
     * write to the same file as the Context-based methods.
     */
    public static void setPref(String key, String value) {
        SharedPreferences pref = BPApplication.getInstance()
                .getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(key, value).commit();

    }

    /**
     * Writes a boolean, so the key must be read back with getPref(String, boolean) or a
     * ClassCastException follows.
     */
    public static void setPref(String key, boolean value) {
        SharedPreferences pref = BPApplication.getInstance()
                .getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(key, value).commit();
    }

    /**
     * Writes an int; getPref(String, int) and the int-based typed getters read it back.
     */
    public static void setPref(String key, int value) {
        SharedPreferences pref = BPApplication.getInstance()
                .getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(key, value).commit();
    }

    /**
     * Writes a float, which only getPref(String, float) can read.
     */
    public static void setPref(String key, float value) {
        SharedPreferences pref = BPApplication.getInstance()
                .getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putFloat(key, value).commit();
    }

    /**
     * Returns defValue when the key is absent and throws ClassCastException if the key holds a
     * non-String value.
     */
    public static String getPref(String key, String defValue) {
        SharedPreferences pref = BPApplication.getInstance()
                .getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    /**
     * The type of defValue picks the overload: getPref(ISSHOWBINDPHONEWINDOW, true) reads the
     * boolean written by setShowBindPhone.
     */
    public static boolean getPref(String key, boolean defValue) {
        SharedPreferences pref = BPApplication.getInstance()
                .getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }

    /**
     * An int literal default selects this overload, so getPref(LANGUAGE, 1) gives the same result
     * as getLanguage.
     */
    public static int getPref(String key, int defValue) {
        SharedPreferences pref = BPApplication.getInstance()
                .getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    /**
     * Needs a float default such as 0f; a double literal like 0.0 matches none of these overloads
     * and does not compile.
     */
    public static float getPref(String key, float defValue) {
        SharedPreferences pref = BPApplication.getInstance()
                .getSharedPreferences(BPApplication.packName, Context.MODE_PRIVATE);
        return pref.getFloat(key, defValue);
    }

}
