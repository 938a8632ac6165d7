/*
 * Acts as the single entry point a game calls into this SDK, and forwards each request to shared
 * singletons or starts an SDK activity. BPSDKInit should run first: it reads launch extras, stores
 * the channel, game version and device id in BPUserInfo, and starts the update check. init turns
 * the login and pay mode arrays into stored preferences, and BPAccessPay later reads one of them
 * to choose the pay activity. Most page-opening methods start BPPlatformActivity with an "id"
 * extra and FLAG_ACTIVITY_NEW_TASK. Pendant calls go to TYPendantUtil, which keys its windows by
 * the context's class.
 */
package com.bp.sdkplatform.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.bp.sdkplatform.activity.BPDynActivity;
import com.bp.sdkplatform.activity.BPIabPayActivity;
import com.bp.sdkplatform.activity.BPPayActivity;
import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.billing.BPBillingManager;
import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;
import com.bp.sdkplatform.chat.BPChatParams;
import com.bp.sdkplatform.chat.BPMusicController;
import com.bp.sdkplatform.chat.TYChatActivity;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.download.BPAppUpdataAsyncTask;
import com.bp.sdkplatform.listener.BPInitDidFinishListener;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.listener.BPLogoutListener;
import com.bp.sdkplatform.listener.BPPlatformExitListener;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.util.BPCallBackUtil;
import com.bp.sdkplatform.util.BPCheck;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPDeviceInfo;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPMemoryUtil;
import com.bp.sdkplatform.util.BPRoleHelper;
import com.bp.sdkplatform.util.BPRoleInfo;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.util.TYAccManagerUtil;
import com.bp.sdkplatform.view.BPViewHelper;
import com.bp.sdkplatform.view.BpBindPhoneDialog;
import com.bp.sdkplatform.view.BpPhoneVerifyListener;
import com.sdk.util.DES;

import java.util.Locale;

public class BPPlatformEntry {

	/**
	 * These are static, so they stay set across getInstance() calls; BPDoExit and
	 * BPGetLogoutListener read them back.
	 */
	private static BPPlatformExitListener mExitListener;
	private static BPInitDidFinishListener mInitDidFinishListener;
	private static BPLogoutListener mLogoutListener;
	/**
	 * Starts at 1, the same value as SCREEN_ORIENTATION_PORTRAIT, until BPSetScreenOrientation
	 * changes it.
	 */
	private static int mScreenOrientation = 1;
	String androidDownload;
	private String channelName;
	private int enforceUpdate;
	BPBillingManager mBillingManager;
	String version;
	/** Login Mode */
	private int[] tyLoginMode;
	/** Pay mode */
	private int[] tyPayMode;
	private int tyLanguage;
	public static final int LOGIN_SUCCESSED = 0;
	public static final int LOGIN_FAIL = 1;

	public static final int LOGOUT_BY_DEFAULT = 0;
	public static final int LOGOUT_BY_BP = 1;

	public static final int SDK_INIT_SUCCESSED = 0;
	public static final int SDK_INIT_FAIL = 1;
	int status;

	// 竖屏
	public final static int SCREEN_ORIENTATION_PORTRAIT = 1;
	// 横屏
	public final static int SCREEN_ORIENTATION_LANDSCAPE = 0;
	// 自动旋转，实际上也是根据重力加速度来适配
	public final static int SCREEN_ORIENTATION_AUTO = 2;

	public final static int BP_LANG_CHINESE = 1;
	public final static int BP_LANG_ENGLISH = 2;
	 // 标记是否是第三方启动
	private static boolean mIsAutoStart = false;   // true为外部启动，false为正常登陆启动  

	private static BPPlatformEntry mBPEnterPlatform = null;

	/**
	 * The instance is created lazily on the first call, and every caller shares it, including its
	 * instance fields such as tyLoginMode and tyPayMode.
	 */
	public static BPPlatformEntry getInstance() {
		if (mBPEnterPlatform == null) {
			mBPEnterPlatform = new BPPlatformEntry();
		}
		return mBPEnterPlatform;
	}

	/**
	 * 标记是否当前启动为第三方其他平台启动
	 * @param act
	 */
	public void BPFlagInitInLaunchActivity(Activity act) {
		// This is null when the extra is missing; calling equals on the literal turns null into
		// false rather than throwing.
		String openType = act.getIntent().getStringExtra("openType"); //第三方平台启动游戏的标志和信息 
		Log.e("bpsdk", "openType = " + openType);
		// The flag is overwritten on every call, so a later call from an activity whose intent
		// lacks the extra resets it to false.
		mIsAutoStart = "bpsdk".equals(openType); // 如果是其他平台启动，那么mIsAutoStart 为true
	}

	/**
	 * 记是否当前启动为第三方其他平台启动
	 */
	public boolean BPIsAutoStart() {
		return mIsAutoStart;
	}
	
	/**
	 * 初始化SDK：读取第三方启动传入的账号信息，设置渠道ID、游戏版本和设备ID，并检查更新。
	 * 
	 * @param context
	 * @param listener
	 *            初始化结果监听器，无网络时回调SDK_INIT_FAIL
	 */
	public void BPSDKInit(Context context, BPInitDidFinishListener listener) {
		// The cast requires context to be an Activity; any other Context throws ClassCastException
		// here.
		Intent it = ((Activity) context).getIntent();
		String accName = it.getStringExtra("username");
		String pwd = it.getStringExtra("password");

		// Credentials are decrypted and stored only when the username extra is non-empty; the
		// password extra is not checked on its own.
		if (accName != null && !"".equals(accName)) {
			// If decryption throws, the stack trace is printed and whatever was assigned so far is
			// stored: a failure on the name keeps both raw, while a failure on the password keeps
			// the decrypted name and the raw password.
			try {
				accName = DES.decryptDES(accName);
				pwd = DES.decryptDES(pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}

			BPUserInfo.getInstance().setIWYAcc(accName);
			BPUserInfo.getInstance().setIWYPwd(pwd);
		}

		// The listener is kept statically and is also handed straight to the update task below.
		mInitDidFinishListener = listener;
		String defaultChannelId = "10002";
		BPCommonUtil.initChannelId(context, defaultChannelId);
		try {
			// This reads the versionName of the app's own package; if the lookup fails, the game
			// version stays whatever it was before.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String versionName = packageInfo.versionName;
			BPUserInfo.getInstance().setGameVersion(versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The device id is stored in the MacAddress slot, which is where BPGetDeviceId later looks
		// first.
		String mMacAddress = BPDeviceInfo.getNewDeviceId(context);
		System.out.println("======Mac Address:" + mMacAddress);
		BPUserInfo.getInstance().setMacAddress(mMacAddress);
		// With a network, the listener goes to the update task and this method reports nothing
		// itself. Without one, it shows a toast and calls SDK_INIT_FAIL synchronously, and it
		// skips the callback if listener is null.
		if (HttpUtil.checkNetWorkStatus(context)) {
			// check for bpsdk update
			BPAppUpdataAsyncTask mAppUpdataAsyncTask = new BPAppUpdataAsyncTask(context, listener);
			mAppUpdataAsyncTask.execute();
		} else {
			Toast.makeText(context, MResource.findString(context, "bp_public_net_unuse"), Toast.LENGTH_SHORT).show();
			if (listener != null) {
				listener.callback(SDK_INIT_FAIL);
			}
		}
	}

	/**
	 * Unlike the listener variant, a non-empty channelID is used directly and the default is used
	 * only for null or empty input. No init callback is made, and the update task gets a null
	 * listener.
	 */
	public void BPSDKInit(Context context, String channelID) {
		Intent it = ((Activity) context).getIntent();
		String accName = it.getStringExtra("username");
		String pwd = it.getStringExtra("password");

		if (accName != null && !"".equals(accName)) {
			try {
				accName = DES.decryptDES(accName);
				pwd = DES.decryptDES(pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}

			BPUserInfo.getInstance().setIWYAcc(accName);
			BPUserInfo.getInstance().setIWYPwd(pwd);
		}
		String defaultChannelId = "10002";
		if (BPCheck.isNullOrEmpty(channelID)) {
			BPCommonUtil.initChannelId(context, defaultChannelId);
		} else {
			BPUserInfo.getInstance().setChannelId(channelID);
		}
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String versionName = packageInfo.versionName;
			BPUserInfo.getInstance().setGameVersion(versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String mMacAddress = BPDeviceInfo.getNewDeviceId(context);
		BPUserInfo.getInstance().setMacAddress(mMacAddress);
		if (HttpUtil.checkNetWorkStatus(context)) {
			// check for update
			BPAppUpdataAsyncTask mAppUpdataAsyncTask = new BPAppUpdataAsyncTask(context, null);
			mAppUpdataAsyncTask.execute();
		} else {
			Toast.makeText(context, MResource.findString(context, "bp_public_net_unuse"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This applies the same channel rule as BPSDKInit(Context, String), so the channel can be
	 * overridden after init.
	 */
	public void setChannelID(Context context, String channelID) {
		if (BPCheck.isNullOrEmpty(channelID)) {
			String defaultChannelId = "10002";
			BPCommonUtil.initChannelId(context, defaultChannelId);
		} else {
			BPUserInfo.getInstance().setChannelId(channelID);
		}
	}

	/**
	 * Description:SDK初始化,把支付的渠道加入<br>
	 * 
	 * @param context
	 */
	public void init(Context context) {
		int i;
		// Every flag is reset to "false" first, so a mode dropped from the arrays does not stay
		// enabled from an earlier stored value.
		PrefUtil.setLoginByQQ(context, "false");
		PrefUtil.setLoginByWEIBO(context, "false");
		// Duplicate codes are harmless and unknown codes are ignored; for example {5} sets only
		// the QQ flag to "true".
		for (i = 0; i < tyLoginMode.length; i++) {
			if (tyLoginMode[i] == 5) {
				PrefUtil.setLoginByQQ(context, "true");
			}
			if (tyLoginMode[i] == 6) {
				PrefUtil.setLoginByWEIBO(context, "true");
			}
		}
		PrefUtil.setPayByPal(context, "false");
		PrefUtil.setPayByAliPal(context, "false");
		PrefUtil.setPayByIab(context, "false");
		// Example: tyPayMode {1, 3} leaves AliPal "true", Pal "false" and Iab "true"; BPAccessPay
		// then picks the Iab route.
		for (i = 0; i < tyPayMode.length; i++) {
			if (tyPayMode[i] == 1) {
				PrefUtil.setPayByAliPal(context, "true");
			}
			if (tyPayMode[i] == 2) {
				PrefUtil.setPayByPal(context, "true");
			}
			if (tyPayMode[i] == 3) {
				PrefUtil.setPayByIab(context, "true");
			}
		}
	}

	/**
	 * 登陆接口<br>
	 * 将实现了TYLoginListener的BPLoginListener对象的引用，以参数形式传递给BPSDK<br>
	 * BPSDK将登陆的结果给支持
	 * 
	 * @param loginListener
	 *            接收登陆状态，账号刷新状态的监听器对象(BPLoginListener)对象
	 */
	public void BPLogin(final Context context, BPLoginListener loginListener) {
		// The listener is registered before the auto-login check, so the result of that check can
		// reach it.
		BPLoginUtil.setLoginListener(loginListener);
		BPLoginUtil.autoLoginCheck(context);
	}

	public void TYLogin(final Context context) {
		BPLoginUtil.showDiag(context);
	}

	/**
	 * 第三方app启动BPSDK时是否允许直接登陆<br>
	 * 允许则传true，不允许则传false
	 * 
	 * @param isAllow
	 *            是否允许
	 */
	public void BPAllowLoginFormThirdApp(Context mContext, boolean isAllow) {
		// This runs only when the caller allows it and the auto-login preference is off, and the
		// "loginInfo" extra must be non-empty. Like the init methods, it casts mContext to
		// Activity.
		if (isAllow && !PrefUtil.isAutoLogin(mContext)) {
			Intent it = ((Activity) mContext).getIntent();
			String loginInfo = it.getStringExtra("loginInfo");
			if (loginInfo != null && !"".equals(loginInfo)) {
				BPLoginUtil.LoginFormThirdApp(mContext, loginInfo);
			}
		}
	}

	/**
	 * 登出接口<br>
	 * 游戏提供切换账号功能或其他登出时需要调用此接口
	 */
	public void BPLogout(Context context) {
		// The pendant for this context's class is removed before the account logs out.
		BPDestroyPendant(context);
		BPLoginUtil.accLogout(context, LOGOUT_BY_DEFAULT);
	}

	/**
	 * Description: 判断用户的登陆状态<br>
	 * 
	 * @return 如果用户已成功登陆则返回true，否则返回false。
	 */
	public boolean BPIsLogined() {
		return BPUserInfo.getInstance().isLogin();
	}

	/**
	 * 设置游戏平台所使用语系（当前始终设为简体中文）
	 * 
	 * @param lang
	 *            常量<br>
	 *            BPPlatformEntry.BP_LANG_CHINESE：中文
	 *            <br>
	 *            BPPlatformEntry.BP_LANG_ENGLISH：英文
	 */
	public void BPSetLanguage(Context context, int lang) {
		Resources resources = context.getResources();// 获得res资源对象
		Configuration config = resources.getConfiguration();// 获得设置对象

		Locale loc = new Locale("zh", "CN");
		config.locale = loc;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	public void BPEnterPlatform(Context context) {

	}

	/**
	 * 进入账号管理页面
	 */
	public void BPAccessAccountManager(Context context) {
		// The "id" extra tells BPPlatformActivity which page to show; FLAG_ACTIVITY_NEW_TASK lets
		// this start from a non-Activity context.
		Intent intent = new Intent();
		intent.setClass(context, BPPlatformActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", BPViewHelper.VIEW_ID_ACC_MANAGER);
		context.startActivity(intent);
		BPCommonUtil.setActivityAnim(context);
	}

	public void TYAccessAccountManager(Context context) {
		TYAccManagerUtil.showAccDialog(context);
	}

	/**
	 * 进入手机绑定页面
	 */
	public void BPAccessBindPhone(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BPPlatformActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", BPViewHelper.VIEW_ID_BIND_PHONE);
		context.startActivity(intent);
		BPCommonUtil.setActivityAnim(context);
	}

	/**
	 * 设置初始化监听器，初始化完毕后会回调监听器，返回初始化结果
	 * 
	 * @param listener
	 *            初始化监听器
	 */
	public void BPSetOnSDKInitListener(BPInitDidFinishListener listener) {
		// This replaces any listener stored earlier by BPSDKInit(Context,
		// BPInitDidFinishListener).
		mInitDidFinishListener = listener;
	}

	/**
	 * 设置登出监听器，用户选择切换账号后会回调监听器，返回切换结果
	 * 
	 * @param logoutListener
	 *            登出监听器
	 */
	public void BPSetOnLogoutListener(BPLogoutListener logoutListener) {
		mLogoutListener = logoutListener;
	}

	/**
	 * 设置BPSDK退出监听器
	 * 
	 * @param exitListener
	 */
	public void BPPlatformExit(BPPlatformExitListener exitListener) {
		mExitListener = exitListener;
	}

	public BPLogoutListener BPGetLogoutListener() {
		return mLogoutListener;
	}

	/**
	 * Description:回调，返回游戏<br>
	 */
	public void BPDoExit() {
		// If no exit listener was ever registered, this does nothing.
		if (mExitListener != null) {
			mExitListener.callback();
			Log.d("BPSDK", "----exit back to game ! ExitListener called !");
		}
	}

	/**
	 * 
	 * @param serverId
	 *            当前所在服务器ID
	 * @param serverName
	 *            当前所在服务器名称
	 * @param roleId
	 *            当前角色ID，这个ID需要保证唯一
	 * @param roleName
	 *            当前角色角色名，这个名字可以不唯一，但是不为空
	 * @param roleLevel
	 *            当前角色等级
	 * @param balance
	 *            当前角色货币(游戏中的钻石)，没有请填写0
	 * @param partyName
	 *            当前角色所在组织（帮派），没有请填写无
	 * @param vipLevel
	 *            当前角色vip等级
	 * @param ctime
	 *            角色创建时间
	 * @param mtime
	 *            角色修改时间
	 */
	public void BPUploadRoleInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel,
			String balance, String partyName, String vipLevel, long ctime, long mtime) {
		// The times are passed on as decimal strings, so a ctime of 1500 becomes "1500".
		BPHttpAction.uploadRoleInfo(serverId, serverName, roleId, roleName, roleLevel, balance, partyName, vipLevel,
				String.valueOf(ctime), String.valueOf(mtime));
	}

	public void BPCreateRole(Context context, BPRoleInfo roleInfo) {
		BPRoleHelper.createRole(roleInfo);
		// The server label is the server id with "区" appended, so serverId "3" gives "3区".
		BPLoginUtil.updateContent(context, BPUserInfo.getInstance().getGameName(), roleInfo.getRoleName(),
				roleInfo.getServerId() + "区");
	}

	/**
	 * 角色登录时，将该角色的相关数据发送给平台
	 * 
	 * @param roleInfo
	 *            : 实现了BPRoleInfo接口的类的实例
	 */
	public void BPRoleLogin(BPRoleInfo roleInfo) {
		BPRoleHelper.roleLogin(roleInfo);
	}

	/**
	 * 游戏角色退出登录时，将该角色的相关数据发送给平台
	 * 
	 * @param roleInfo
	 *            : 实现了BPRoleInfo接口的类的实例
	 */
	public void BPRoleLoginOut(BPRoleInfo roleInfo) {
		BPRoleHelper.roleLoginOut(roleInfo);
	}

	/**
	 * 当游戏选择角色界面返回登录页面时调用
	 */
	public void BPBackPressed() {
		BPHttpAction.backPressed();
	}

	/**
	 * 游戏充值接口
	 * 
	 * @param context
	 *            应用调用的Activity
	 * @param orderInfo
	 *            必填，充值订单信息
	 * @param PublicKey
	 *            Google Play服务中游戏管理平台配置中的Google公钥Base64 ，Google
	 *            Play充值中需要
	 * @param sku
	 *            谷歌商品ID
	 * @param prices
	 *            和sku一一对应的商品价格
	 * @param rechargeCallBack
	 *            充值结果回调
	 */
	public void BPAccessPay(Context context, BPOrderInfo orderInfo, String PublicKey, String[] sku, String[] prices,
			BPRechargeCallBack rechargeCallBack) {
		// The route depends only on the Iab preference written by init. On this branch, sku,
		// prices and PublicKey are not used.
		if (!PrefUtil.isPayByIab(context)) {
			Intent intent = new Intent(context, BPPayActivity.class);
			intent.putExtra("orderInfo", orderInfo);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The callback is stored in a shared holder before the activity starts, so the pay
			// screen can reach it; a later pay call replaces it.
			BPCallBackUtil.getInstance().setRechargeCallBack(rechargeCallBack);
			context.startActivity(intent);
			BPCommonUtil.setActivityAnim(context);
		} else {
			Intent intent = new Intent(context, BPIabPayActivity.class);
			intent.putExtra("orderInfo", orderInfo);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// sku and prices travel as parallel arrays, so entry i of prices belongs to entry i of
			// sku.
			Bundle b = new Bundle();
			b.putStringArray("skus", sku);
			b.putStringArray("prices", prices);
			b.putString("PublicKey", PublicKey);

			intent.putExtras(b);

			BPCallBackUtil.getInstance().setRechargeCallBack(rechargeCallBack);
			context.startActivity(intent);
			BPCommonUtil.setActivityAnim(context);
		}
	}

	/**
	 * Description: 进入论坛<br>
	 * 
	 * @param context
	 *            一般为调用游戏的Activity，必填
	 * @param modeType
	 *            1：只进入论坛 2：进入官方攻略页面 3：进入官方互动页面
	 */
	private void BPAccessFornum(Context context, int modeType) {
		Intent intent = new Intent();
		intent.setClass(context, BPPlatformActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A modeType outside 1 to 3 adds no "id" extra, and only forum_type is sent.
		switch (modeType) {
		case 1:
			intent.putExtra("id", BPViewHelper.VIEW_ID_FORUM);
			break;

		case 2:
			intent.putExtra("id", BPViewHelper.VIEW_ID_STRATEGY);
			break;

		case 3:
			intent.putExtra("id", BPViewHelper.VIEW_ID_TRENDS);
			break;
		}
		intent.putExtra("forum_type", modeType);
		context.startActivity(intent);
	}

	/**
	 * Description: 进入官方论坛<br>
	 * 
	 * @param context
	 *            一般为调用游戏的Activity，必填
	 */
	public void BPAccessForum(Context context) {
		BPAccessFornum(context, 1);
	}

	/**
	 * Description: 进入官方攻略页面<br>
	 * 
	 * @param context
	 *            一般为调用游戏的Activity，必填
	 */
	public void BPAccessStrategy(Context context) {
		BPAccessFornum(context, 2);
	}

	/**
	 * 进入论坛官方动态页面
	 * 
	 * @param context
	 */
	public void BPAccessDynamic(Context context) {
		Intent intent = new Intent(context, BPDynActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void BPAccessHuoDong(Context context) {
		// The page is opened in BPPublicActivity using tag 15, with the URL built by
		// getHuoDongUrl.
		Intent intent = new Intent(context, BPPublicActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("tag", 15);
		intent.putExtra("url", getHuoDongUrl());
		intent.putExtra("title", "示例平台活动");
		context.startActivity(intent);
	}

	private String getHuoDongUrl() {
		String gameId = BPUserInfo.getInstance().getGameId();
		// Empty ids fall back to fixed values. With both ids empty, the URL is BP_PATH_APP +
		// "action=system&operation=sdkActivity&game_id=10001&channel_id=50023".
		if (gameId == null || "".equals(gameId)) {
			gameId = "10001";
		}
		String channelId = BPUserInfo.getInstance().getChannelId();
		if (channelId == null || "".equals(channelId)) {
			channelId = "50023";
		}

		String huodongUrl = BPConstant.BP_PATH_APP + "action=system&operation=sdkActivity" + "&game_id=" + gameId
				+ "&channel_id=" + channelId;
		return huodongUrl;
	}

	/**
	 * 显示平台工具栏悬浮框
	 * 
	 * @param context
	 * @param x
	 *            悬浮框初始x坐标
	 * @param y
	 *            悬浮框初始y坐标
	 */
	public void BPShowPendant(Context context, int x, int y) {
		// Nothing is shown, and nothing is reported, unless a user is logged in.
		if (BPIsLogined()) {
			TYPendantUtil.getInstance().TYShowPendantWindow(context, x, y);
		}
	}

	public void BPDestroyPendant(Context context) {
		TYPendantUtil.getInstance().TYRemovePendant(context);
	}

	public void BPShowPendant(Context context) {
		if (BPIsLogined()) {
			// When the pendant is first created on this path, it starts at position 0,0.
			TYPendantUtil.getInstance().TYShowPendantWindow(context);
		}
	}

	public void BPHidePendant(Context context) {
		BPPendantUtil.getInstance().BPHidePendantWindow(context);
	}

	/**
	 * Description: 进入消息<br>
	 * 
	 * @param context
	 *            一般为调用游戏的Activity，必填
	 */
	public void BPAccessMsg(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BPPlatformActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", BPViewHelper.VIEW_ID_MSG_CENTER);
		context.startActivity(intent);
	}

	/**
	 * 进入附近的人页面
	 * 
	 * @param context
	 */
	public void bpAccessNearbyPerson(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BPPlatformActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", BPViewHelper.VIEW_ID_NEARBY_PERSON);
		context.startActivity(intent);
	}

	public void initScreenOrientation(Context context) {
		// SDK codes map to Android ones: 0 means landscape, 1 means portrait, and anything else
		// (including 2) means sensor-driven rotation. The cast requires an Activity.
		int bpScreenOrientation = BPPlatformEntry.getInstance().BPGetScreenOrientation();
		if (bpScreenOrientation == SCREEN_ORIENTATION_LANDSCAPE) {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (SCREEN_ORIENTATION_PORTRAIT == bpScreenOrientation) {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * 初始化聊天系统
	 * 
	 * @param context
	 *            欲跳转到的Activity的上下文引用
	 * @param chatParams
	 *            聊天系统的一些必要参数以及跳转的方式
	 */
	public void startChat(Context context, BPChatParams chatParams) {
		// Only the enterFlag of chatParams is forwarded to the chat activity.
		if (context != null && chatParams != null) {
			Intent intent = new Intent(context, TYChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("enterFlag", chatParams.getEnterFlag());
			context.startActivity(intent);
		} else {
			BPToast.makeText(context, "参数不能为NULL");
		}
	}

	public void bpVerifyPhone(Context context, BpPhoneVerifyListener phoneVerifyListener) {
		BpBindPhoneDialog phoneDialog = new BpBindPhoneDialog(context, phoneVerifyListener);
		phoneDialog.show();

	}

	public void BPSetMusicController(BPMusicController bpMusicController) {
		BPLoginUtil.setBPMusicController(bpMusicController);
	}

	/**
	 * 释放系统内存
	 * 
	 * @param ctx
	 */
	public void BPReleaseMemory(Context ctx) {
		BPMemoryUtil.clearSystemMemory(ctx);
	}

	/**
	 * 获取用户id
	 * 
	 * @return
	 */
	public String BPGetUid() {
		return BPUserInfo.getInstance().getUid();
	}

	/**
	 * 获取用户名
	 * 
	 * @return
	 */
	public String BPGetNickName() {
		return BPUserInfo.getInstance().getNickName();
	}

	/**
	 * 获取token信息
	 * 
	 * @return
	 */
	public String BPGetToken() {
		return BPUserInfo.getInstance().getToken();
	}

	/**
	 * 获取游客状态
	 * 
	 * @return
	 */
	public boolean BPIsGuest() {
		int status = BPUserInfo.getInstance().getStatus();
		// 状态2为游客
		if (2 == status) {
			return true;
		} else {
			return false;
		}

	}

	public BPUserInfo BPGetUserInfo() {
		BPUserInfo userInfo = BPUserInfo.getInstance();
		return userInfo;
	}

	/**
	 * The value is not range-checked; anything other than 0 or 1 ends up as sensor rotation in
	 * initScreenOrientation.
	 */
	public void BPSetScreenOrientation(int or) {
		mScreenOrientation = or;
	}

	public int BPGetScreenOrientation() {
		return mScreenOrientation;
	}

	public void BPInitSinaWeibo(Context context, String APP_KEY, String APP_SECRET, String redirectURL) {
	}

	/**
	 * Description:是否在log中输出信息<br>
	 * 
	 * @param debug
	 *            true为打印到console log false 不打印
	 */
	public void BPSetLog(boolean debug) {
		// This sets a static flag that controls the Log wrapper everywhere in the SDK.
		Log.DEBUG = debug;
	}

	public String BPGetDeviceId(Context context) {
		// The id stored by BPSDKInit is preferred. If init has not run, a fresh id is computed
		// each time and is not stored back.
		String deviceId = BPUserInfo.getInstance().getMacAddress();
		if (deviceId == null || "".equals(deviceId)) {
			deviceId = BPDeviceInfo.getNewDeviceId(context);
		}

		return deviceId;
	}

	public boolean BPJoinQQGroup(Context context, String key) {
		Intent intent = new Intent();
		// The key is appended as given onto a URL that is already percent-encoded.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			// If no installed app handles this URI scheme, startActivity throws; the catch shows a
			// toast and returns false.
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Toast.makeText(context, "未安装手机QQ或安装的版本不支持", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
}
