/*
 * Drives account login for the SDK: manual credential, guest, QQ, Sina and mini-SDK login, logout,
 * and loading the server's system configuration. Public entry points store the caller's Context in
 * mContext, send a request through BPHttpAction or BPUserHttpUtil, and hand over mHandler. The
 * server reply comes back as a Message on the main looper, and the switch in mHandler passes it to
 * a parse method. The parse methods fill the BPUserInfo singleton and preferences, then show a
 * warning dialog or go straight to doLoginSuccessed, or route the result code through
 * loginFailedTip. All state is static and shared, so each entry point must set mContext before its
 * reply arrives.
 */
package com.bp.sdkplatform.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.BPLoginDialog;
import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.activity.TYBindPhoneWarningDialog;
import com.bp.sdkplatform.chat.BPMusicController;
import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.entry.BPSDKInitListener;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.listener.BPLogoutListener;
import com.bp.sdkplatform.login.BPLoginResult;
import com.bp.sdkplatform.login.BPLoginResultInfo;
import com.bp.sdkplatform.login.BPQQLoginListener;
import com.bp.sdkplatform.login.BPSinaLoginListener;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so one login flow at a time shares the fields below; a second entry
 * point called before the first reply arrives overwrites mContext, mUserName and mPassword.
 */
public class BPLoginUtil {
	
	final static String 	TAG 	= "BPLoginUtil";
	
	/**
	 * These dialogs are rebuilt on every show of their warning, and the field lets the click and
	 * key listeners reach the current instance.
	 */
	private static Dialog guest2NormalDialog;
	private static Dialog bindPhoneDialog;
	private static TYBindPhoneWarningDialog mBindPhoneWarningDialog;
	/**
	 * Created lazily by showDiag and set back to null by dismissDiag, so the next showDiag builds
	 * a fresh dialog on whatever context it is given.
	 */
	public static BPLoginDialog mLoginDiaglog;
	/**
	 * Receives finishLogin(0) from doLoginSuccessed, finishLogin(1) from loginFailedTip, and
	 * onCanceled from dismissDiagListen.
	 */
	private static BPLoginListener mBpLoginListener;
	private static BPProgressDialog mLoadingDialog = null;
	private static BPMusicController musicController;
	static boolean  		mIsAutoLogin 	= true;
	/**
	 * Holds the credentials between the request and its reply; parseLoginResult saves them through
	 * BPAccountHelper as they stand and decrypts them before storing the default account.
	 */
	static String 			mUserName;
	static String 			mPassword;
	/**
	 * Read by every parse method and by the handler, so the last entry point that set it decides
	 * where toasts, dialogs and finished activities go.
	 */
	private static Context 	mContext;
	/**
	 * Filled by parseSysConfig from the system config reply and copied into preferences by
	 * initSysConfig.
	 */
	static String channelName;
	static int enforceUpdate;
	static String version;
	static int status;
	static String androidDownload;
	/**
	 * Numeric mode lists from the config reply; initSysConfig scans them for the QQ, Weibo and pay
	 * flags, so they must be set before it runs.
	 */
	static int[] tyLoginMode;
	static int[] tyPayMode;
	static int tyLanguage;
	/**
	 * Set only by miniSDKLogin; once set it stays, so every later doLoginSuccessed also calls its
	 * onFinished.
	 */
	private static BPSDKInitListener sdkInitListener 	= null;
	/**
	 * Kept from the most recent sinaLogin or qqLogin call, and LoginFormThirdApp reuses them when
	 * it has no listener of its own.
	 */
	private static BPSinaLoginListener mSinaLoginListener;
	private static BPQQLoginListener mQQLoginListener;
	/**
	 * Message what codes for the user-info and game-info replies; they share the what space with
	 * the BPWhats constants in the handler switch, so they must not equal any of them.
	 */
	private static final int ID_GET_USER_INFO 		= 2;
	private static final int ID_GET_GAME_INFO 		= 3;
	public  static String getChannelName() {
		return channelName;
	}
	public static void setChannelName(String channelName) {
		BPLoginUtil.channelName = channelName;
	}
	public static int getEnforceUpdate() {
		return enforceUpdate;
	}
	public static void setEnforceUpdate(int enforceUpdate) {
		BPLoginUtil.enforceUpdate = enforceUpdate;
	}
	public static String getVersion() {
		return version;
	}
	public static void setVersion(String version) {
		BPLoginUtil.version = version;
	}
	public static int getStatus() {
		return status;
	}
	public static void setStatus(int status) {
		BPLoginUtil.status = status;
	}
	public static String getAndroidDownload() {
		return androidDownload;
	}
	public static void setAndroidDownload(String androidDownload) {
		BPLoginUtil.androidDownload = androidDownload;
	}
	/**
	 * Dismisses and drops the login dialog so the next showDiag builds a new one; it does nothing
	 * when no dialog exists.
	 */
	public static void dismissDiag() {
		if (mLoginDiaglog != null) {
			mLoginDiaglog.dismiss();
			mLoginDiaglog = null;
		}
	}

	/**
	 * Same as dismissDiag, but also tells the registered login listener that the user cancelled.
	 */
	public static void dismissDiagListen() {
		dismissDiag();
		if (mBpLoginListener != null) {
			mBpLoginListener.onCanceled();
		}
	}

	/**
	 * Reuses an existing dialog even if it was built on an older context; only a dismissDiag
	 * between calls makes it pick up the new one.
	 */
	public static void showDiag(Context context) {
		if (mLoginDiaglog == null) {
			mLoginDiaglog = new BPLoginDialog(context,
					MResource.findStyle(context, "BPLoginDialog"));
		}
		mLoginDiaglog.show();
	}

	/**
	 * Lazily built and reused the same way as the login dialog, with the same style resource.
	 */
	public static void showBindPhoneDialog(Context context) {
		if (mBindPhoneWarningDialog == null) {
			mBindPhoneWarningDialog = new TYBindPhoneWarningDialog(context,
					MResource.findStyle(context, "BPLoginDialog"));
		}
		mBindPhoneWarningDialog.show();
	}

	public static void dismissBindPhoneDialog() {
		if (mBindPhoneWarningDialog != null) {
			mBindPhoneWarningDialog.dismiss();
			mBindPhoneWarningDialog = null;
		}
	}

	public static void setLoginListener(BPLoginListener l) {
		mBpLoginListener = l;
	}

	/**
	 * Picks a login path from stored preferences. With auto-login off, it uses the stored
	 * getIWYAcc account if one is set and otherwise shows the manual dialog. With auto-login on,
	 * it replays the last third-party login or the last credential login.
	 */
	public static void autoLoginCheck(Context context) {
		mContext = context;
		if (PrefUtil.isAutoLogin(context) == false) { // 非自动登录时，优先使用IWantYou账号
			if (!"".equals(BPUserInfo.getInstance().getIWYAcc())) {
				Log.d(TAG, "-------------login by IWantYou! -----------");
				loginByUser(BPUserInfo.getInstance().getIWYAcc(),
						BPUserInfo.getInstance().getIWYPwd(), context);
			} else {
				Log.d(TAG, "-------------login by hand! -----------");
				showDiag(context);
			}
		} else {
			Log.d(TAG, "-------------login by auto! -----------");
			// The value 1 here matches what saveLoginResults writes for QQ logins (style 3); any
			// other stored value, including 2 for Sina, takes the Sina branch.
			if (PrefUtil.getIsLoginThird(context) == true) { // 上一次是第三方登录，则从第三方登录
				int autoLoginThirdBy = PrefUtil.getAutoLoginThird(context);
				if (1 == autoLoginThirdBy) { // 上一次是第三方QQ登录
					String qqSdkId = PrefUtil.getQQOpenId(context);
					// Passing a null nickname re-authenticates with the stored open id only; the
					// reply goes to the QQ_LOGIN_RESULT case of mHandler.
					BPHttpAction.qqLogin(context, qqSdkId, null, mHandler);
				} else { // 上一次是第三方sina登录
					String sinaSdkId = PrefUtil.getSinaOpenId(context);
					BPHttpAction.sinaLogin(context, sinaSdkId, null, mHandler);
				}
			} else { // 上一次是正常登录
				autoLoginByUser(context);
			}
		}
	}

	/**
	 * With no network it only shows a toast and opens no dialog, so the user stays on the current
	 * screen.
	 */
	private static void autoLoginByUser(Context context) {
		if (!HttpUtil.checkNetWorkStatus(context)) {
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_public_net_unuse"));
		} else {
			// parseLoginResult and parseGuestLoginResult store the default account in decrypted
			// form, so these are plain values that loginWithUser can test against the guest
			// account before encrypting.
			String tUsername = BPPrivateFile.getDefaultAccount(context);
			String tPassword = BPPrivateFile.getDefaultPassword(context);
			loginWithUser(tUsername, tPassword, context);
		}
	}

	/**
	 * The cast requires ctx to be an Activity; the toast is posted through runOnUiThread so it can
	 * be called from any thread.
	 */
	public static void showToast(final String content, Context ctx) {
		if (ctx != null) {
			final Activity act = (Activity) ctx;
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(act.getApplicationContext(), MResource.findString(act.getApplicationContext(), "bp_login_loginning_empty_acc"), Toast.LENGTH_SHORT).show();
				}
            });
		}
	}

	/**
	 * Manual credential login. Empty fields reopen the login dialog; otherwise both values are
	 * DES-encrypted in place before the request, so mUserName and mPassword hold encrypted text
	 * until the reply reaches parseLoginResult.
	 */
	@SuppressLint("ShowToast")
	public static void loginByUser(String userName, String password,
			Context context) {
		mContext = context;
		mUserName = userName;
		mPassword = password;
		// The empty checks use "".equals, so a null name or password skips them and goes on to
		// encryption.
		if ("".equals(mUserName)) {
			showToast("账号为空", context);
			jump2Login();
		} else if ("".equals(mPassword)) {
			showToast("密码为空", context);
			jump2Login();
		} else {
			try {
				// If encryption throws, the values already replaced stay and the request goes out
				// anyway.
				mPassword = DES.encryptDES(mPassword);
				mUserName = DES.encryptDES(mUserName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			BPHttpAction.normalLogin(mUserName, mPassword, mHandler);
		}
	}
	
	/**
	 * Used by auto-login. It differs from loginByUser only in sending the stored guest account
	 * through autoRegister, so that its reply takes the guest parse path.
	 */
	public static void loginWithUser(String userName, String password,
			Context context) {
		mContext = context;
		mUserName = userName;
		mPassword = password;
		if ("".equals(mUserName)) {
			showToast("账号为空", context);
			jump2Login();
		} else if ("".equals(mPassword)) {
			showToast("密码为空", context);
			jump2Login();
		} else {
			String guestAccount = PrefUtil.getGusetAccount(mContext);
			// For example, if the stored guest account is "g123" and the default account is also
			// "g123", autoRegister is called with no credentials and the reply arrives as
			// AUTO_REGISTER_LOGIN.
			if (guestAccount.equals(mUserName) || BPCommonUtil.isTYGuestAccount(mUserName)) {
				BPHttpAction.autoRegister(mHandler);
			} else {
				try {
					mPassword = DES.encryptDES(mPassword);
					mUserName = DES.encryptDES(mUserName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				BPHttpAction.normalLogin(mUserName, mPassword, mHandler);
			}
		}
	}
	
	/**
	 * Takes credentials that are already DES-encrypted. It decrypts them only to check that they
	 * are not empty, then sends the original encrypted values, so mUserName and mPassword end up
	 * in the same encrypted form loginByUser leaves.
	 */
	private static void loginFormThirdApp(Context context, String userName, String password) {
		mContext = context;
		try {
			mUserName = DES.decryptDES(userName);
			mPassword = DES.decryptDES(password);
		} catch (Exception e) {

		}
		if ("".equals(mUserName)) {
			showToast("账号为空", context);
			jump2Login();
		} else if ("".equals(mPassword)) {
			showToast("密码为空", context);
			jump2Login();
		} else {
			dismissDiag();
			mUserName = userName;
			mPassword = password;
			BPHttpAction.normalLogin(userName, password, mHandler);
		}
	}

	/**
	 * Clears local login state and finishes BPPlatformActivity at once, calls the platform logout
	 * listener with code, and only then asks the server to log out. The LOGOUT handler case
	 * repeats the same cleanup against mContext if the server agrees.
	 */
	public static void accLogout(Context context, int code) {
		Log.d(TAG, "-----logout!");

		PrefUtil.setAutoFalse(context);
		if (BPUserInfo.getInstance().isLogin()) {
			BPUserInfo.getInstance().setIsLogin(false);
		}
		
		//当前为BPPlatformActivity时将其关闭
		if(context != null){
			// Requires context to be an Activity; a null context skips the finish step.
			Activity act = (Activity)context;
			if(act instanceof BPPlatformActivity){
				Log.d(TAG, "BPPlatformActivity finish !");
				act.finish();
			}
		}
		
		// callback
		BPLogoutListener listener 	= BPPlatformEntry.getInstance()
											 .BPGetLogoutListener();
		if (null != listener) {
			Log.w("sam", "logout callback invoke!");
			listener.callback(code);
		}

		BPHttpAction.logout(mHandler);
	}
	
	/**
	 * Stores the listener for the handler, closes the login dialog and sends the Sina id, with the
	 * nickname possibly null, to the server; the reply is handled in SINA_LOGIN_RESULT.
	 */
	public static void sinaLogin(Context context, String userSinaId, String sinaNickName, BPSinaLoginListener sinaLoginListener){
		mSinaLoginListener = sinaLoginListener;
		dismissDiag();
		BPHttpAction.sinaLogin(context, userSinaId, sinaNickName, mHandler);
	}
	

	public static void qqLogin(Context context, String qqSdkId, String qqNickName, BPQQLoginListener qqLoginListener){
		mQQLoginListener = qqLoginListener;
		dismissDiag();
		BPHttpAction.qqLogin(context, qqSdkId, qqNickName, mHandler);
	}
	
	/**
	 * Parses a JSON object with string fields loginType, userName and password. Type "0" sends
	 * encrypted credentials through loginFormThirdApp, "1" a Sina login and "2" a QQ login; other
	 * numbers do nothing. A missing key or a non-numeric type is caught and only printed.
	 */
	public static void LoginFormThirdApp(Context context, String loginInfo){
		mContext = context;
		try {
			JSONObject jsonObject = new JSONObject(loginInfo);
			String loginType = jsonObject.getString("loginType");
			String userName = jsonObject.getString("userName");
			String password = jsonObject.getString("password");
			int loginStyle = Integer.parseInt(loginType);
			switch (loginStyle) {
			case 0:
				loginFormThirdApp(context, userName, password);
				break;
			case 1:
				// For the third-party types the userName field carries the open id and the
				// password field carries the nickname.
				sinaLogin(mContext, userName, password, mSinaLoginListener);
				break;
			case 2:
				qqLogin(mContext, userName, password, mQQLoginListener);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
 
	/**
	 * Only one progress dialog exists at a time; hideLoginLoading drops it so the next call builds
	 * it again on the given context.
	 */
	public static void showLoginLoading(Context ctx) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new BPProgressDialog(ctx);
			mLoadingDialog.setMessage(MResource.findString(ctx,
					"bp_login_loginning"));
		}
		mLoadingDialog.show();
	}

	private static void hideLoginLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * Shared success path for QQ, Sina and mini-SDK replies. It copies the result into BPUserInfo,
	 * records the login as third-party, turns auto-login on, then shows the guest warning when
	 * status is 2 or finishes the login otherwise. registerType and status go through
	 * Integer.parseInt, so a non-numeric value throws out of the handler.
	 */
	private static void saveLoginResults(BPLoginResultInfo loginResultInfo , int loginStyle) {
		BPUserInfo userInfo = BPUserInfo.getInstance();
		userInfo.setUid(loginResultInfo.getUid());
		userInfo.setToken(loginResultInfo.getToken());
		userInfo.setUserName(loginResultInfo.getUsername());
		userInfo.setRegisterType(Integer.parseInt(loginResultInfo.getRegisterType()));
		userInfo.setPhone(loginResultInfo.getPhone());
		userInfo.setStatus(Integer.parseInt(loginResultInfo.getStatus()));
		userInfo.setCreateTime(loginResultInfo.getCreateTime());
		PrefUtil.setIsLoginThird(mContext, true);
		BPUserInfo.getInstance().setLoginBy(loginStyle);
		// Style 3 (QQ and mini SDK) is stored as 1 and everything else as 2; autoLoginCheck reads
		// this value to choose which third-party login to replay.
		if(loginStyle == 3){
			PrefUtil.setAutoLoginThird(mContext, 1); // qq
		}else{
			PrefUtil.setAutoLoginThird(mContext, 2); // sina
		}
		if (!BPUserInfo.getInstance().isLogin()) {
			BPUserInfo.getInstance().setIsLogin(true);
		}
		
		// Turning auto-login on here means the next autoLoginCheck replays this third-party login
		// instead of showing the dialog.
		if (PrefUtil.isAutoLogin(mContext) == false) {
			PrefUtil.setAutoTrue(mContext);
			dismissDiag();
		}
		
		int userStatus = BPUserInfo.getInstance().getStatus();
		if(2 == userStatus){
			showGuest2NormalWarning(mContext);
		}else {
			doLoginSuccessed();
		}
	}

	/**
	 * Handles the autoRegister reply. On result 0 it fills BPUserInfo, decrypts the server user
	 * name, stores it as both the default account and the guest account, turns auto-login on and
	 * always ends on the guest warning dialog. Other results go to loginFailedTip, and JSON or
	 * parse errors show the generic failure toast.
	 */
	private static void parseGuestLoginResult(String loginResult) {
		try {
			JSONObject jsonObject = new JSONObject(loginResult);
			JSONObject ret_info = new JSONObject();
			int result = jsonObject.getInt("result");
			if (result == 0) {
				dismissDiag();
				ret_info = jsonObject.getJSONObject("userInfo");
				String uid = ret_info.getString("uid");
				String username = ret_info.getString("username");
				// The password saved for a guest comes from this literal and not from the reply.
				String password = "hackme";
				String phone = ret_info.getString("phone");
				String token = ret_info.getString("token");
				String registerType = ret_info.getString("registerType");
				String status = ret_info.getString("status");
				String createTime = ret_info.getString("createTime");

				BPUserInfo user = BPUserInfo.getInstance();
				user.setUid(uid);
				user.setProfile(ret_info);
				user.setToken(token);
				user.setUserName(username);
				// The phone arrives DES-encrypted; an empty phone is stored as it is, and if
				// decryption fails no phone is set.
				if (!phone.equals("")) {
					try {
						phone = DES.decryptDES(phone);
						user.setPhone(phone);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					user.setPhone(phone);
				}
				user.setRegisterType(Integer.parseInt(registerType));
				user.setStatus(Integer.parseInt(status));
				user.setCreateTime(createTime);
				
				if("2".equals(status)){
					user.setGuest(true);
				}  else {
					user.setGuest(false);
				}

				try {
					// If decryption fails, mUserName keeps its earlier value, and that value is
					// what gets saved as the default and guest account below.
					mUserName = DES.decryptDES(username);
					mPassword = password;
					user.setUserName(mUserName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				BPPrivateFile.setDefalutAccount(mContext, mUserName);// 保存默认账户
				BPPrivateFile.setDefalutPassword(mContext, mPassword); // 保存默认密码
				// BPAccountHelper gets the encrypted server user name, while BPPrivateFile above
				// got the decrypted one.
				BPAccountHelper.saveAccount(mContext, username, password);
				// Storing the guest account lets loginWithUser recognise it on the next auto-login
				// and send it back through autoRegister.
				PrefUtil.setGuestAccount(mContext, mUserName);
				
				PrefUtil.setIsLoginThird(mContext, false);
				user.setLoginBy(0);
				
				if (PrefUtil.isAutoLogin(mContext) == false) {
					PrefUtil.setAutoTrue(mContext);
					dismissDiag();
				}
				
				if (!BPUserInfo.getInstance().isLogin()) {
					BPUserInfo.getInstance().setIsLogin(true);
				}
				// Guest logins always pass through this dialog, and only its confirm button calls
				// doLoginSuccessed.
				showGuest2NormalWarning(mContext);
			} else {
				loginFailedTip(result + "");
			}
		} catch (Exception e) {
			BPToast.makeText(mContext.getApplicationContext(), 
					MResource.findString(mContext, "bp_login_failed"));
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the normal login reply. On result 0 it fills BPUserInfo, saves the encrypted request
	 * credentials, stores their decrypted forms as the default account and turns auto-login on. It
	 * then either shows the bind-phone warning or finishes the login. A non-zero result goes to
	 * loginFailedTip.
	 */
	private static void parseLoginResult(String loginResult) {
		try {
			JSONObject jsonObject = new JSONObject(loginResult);
			JSONObject ret_info = new JSONObject();

			int result = jsonObject.getInt("result");
			if (result == 0) {
				dismissDiag();
				ret_info = jsonObject.getJSONObject("userInfo");
				String uid = ret_info.getString("uid");
				String username = ret_info.getString("username");
				ret_info.getString("password");
				String phone = ret_info.getString("phone");
				String token = ret_info.getString("token");
				String registerType = ret_info.getString("registerType");
				String status = ret_info.getString("status");
				String createTime = ret_info.getString("createTime");

				BPUserInfo user = BPUserInfo.getInstance();
				user.setUid(uid);
				user.setProfile(ret_info);
				user.setToken(token);
				user.setUserName(username);
				if (!phone.equals("")) {
					try {
						phone = DES.decryptDES(phone);
						user.setPhone(phone);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					user.setPhone(phone);
				}
				user.setRegisterType(Integer.parseInt(registerType));
				user.setStatus(Integer.parseInt(status));
				user.setCreateTime(createTime);
				user.setGuest(false);
				
				PrefUtil.setIsLoginThird(mContext, false);
				user.setLoginBy(0);
				
				// mUserName and mPassword still hold the encrypted values set by loginByUser,
				// loginWithUser or loginFormThirdApp, because no reply handling has changed them.
				BPAccountHelper.saveAccount(mContext, mUserName, mPassword);
				//保存默认账户和密码
				String tuser = mUserName;
				String tpwd = mPassword;
				// Decrypting here keeps the default account in plain form, which autoLoginByUser
				// relies on when it compares it with the guest account and encrypts it again.
				try {
					tuser = DES.decryptDES(tuser);
					tpwd =  DES.decryptDES(tpwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				BPPrivateFile.setDefalutAccount(mContext, tuser);
				BPPrivateFile.setDefalutPassword(mContext, tpwd);
				
				if (PrefUtil.isAutoLogin(mContext) == false) {
					PrefUtil.setAutoTrue(mContext);
					dismissDiag();
				}

				if (!BPUserInfo.getInstance().isLogin()) {
					BPUserInfo.getInstance().setIsLogin(true);
				}

				int userStatus = BPUserInfo.getInstance().getStatus();
				// For statuses 2, 4 and 5 the bind-phone warning is shown unless the user ticked
				// its checkbox earlier; every other status finishes the login at once.
				if(2 == userStatus || 5 == userStatus || 4 == userStatus){
					if(PrefUtil.isShowBindPhone(mContext)){
						showBindPhoneWarning(mContext);
					} else {
						doLoginSuccessed();
					}
				} else {
					doLoginSuccessed();
				}
			} else {
				loginFailedTip(result + "");
			}
		} catch (Exception e) {
			BPToast.makeText(mContext.getApplicationContext(), 
					MResource.findString(mContext, "bp_login_failed"));
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new non-cancelable dialog on each call. Only the confirm button continues to
	 * doLoginSuccessed.
	 */
	public static void showGuest2NormalWarning(final Context context) {
		Dialog.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The first Back press closes the dialog without calling doLoginSuccessed, so
				// neither the login listener nor the init listener hears about the login.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					guest2NormalDialog.dismiss();
					return true;
				}
				return false;
			}
		};
		guest2NormalDialog = new Dialog(context, R.style.BingPhoneDialog);
		guest2NormalDialog.setContentView(R.layout.ty_view_guest_warning);
		guest2NormalDialog.setOnKeyListener(keylistener);
		guest2NormalDialog.setCancelable(false);
		guest2NormalDialog.show();
		Button okEnterBtn = (Button) guest2NormalDialog.findViewById(R.id.btn_guest2normal_warning_login);
		okEnterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				guest2NormalDialog.dismiss();
				doLoginSuccessed();
			}
		});
	}
	
	/**
	 * Same dialog pattern as the guest warning, with three controls: continue finishes the login,
	 * bind opens the bind-phone dialog, and the checkbox switches off this warning for later
	 * logins.
	 */
	@SuppressWarnings("deprecation")
	public static void showBindPhoneWarning(final Context context) {
		Dialog.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					bindPhoneDialog.dismiss();
					return true;
				}
				return false;
			}
		};
		bindPhoneDialog = new Dialog(context, R.style.BingPhoneDialog);
		bindPhoneDialog.setContentView(R.layout.ty_view_bindphone_warning);
		bindPhoneDialog.setOnKeyListener(keylistener);
		bindPhoneDialog.setCancelable(false);
		bindPhoneDialog.show();
		TextView okEnterTv = (TextView) bindPhoneDialog.findViewById(R.id.tv_login_bindphone_enter);
		okEnterTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bindPhoneDialog.dismiss();
				doLoginSuccessed();
			}
		});
		Button bindPhoneBtn = (Button) bindPhoneDialog.findViewById(R.id.btn_login_bind_phone);
		bindPhoneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This path opens the bind-phone dialog and does not call doLoginSuccessed here.
				bindPhoneDialog.dismiss();
				showBindPhoneDialog(context);
			}
		});
		
		CheckBox checkBox = (CheckBox) bindPhoneDialog.findViewById(MResource.findViewId(context, "show_bindphone_checkbox"));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticking the box stores false in the preference that parseLoginResult checks, so
				// the warning is skipped from then on; unticking it restores it.
				if(isChecked){
					PrefUtil.setShowBindPhone(context, false);
				} else {
					PrefUtil.setShowBindPhone(context, true);
				}
				
			}
		});
		
	}
	
	/**
	 * Dismissing first forces showDiag to build a fresh dialog on the current mContext rather than
	 * reuse one tied to an older context.
	 */
	private static void jump2Login() {
		dismissDiag();
		showDiag(mContext);
	}

	/**
	 * The reply is tagged ID_GET_USER_INFO and is passed straight to BPUserHttpUtil.parseResult by
	 * the handler.
	 */
	public static void getUserInfo() {
		Log.d(TAG, "-------getUserInfo !");
		BPUserHttpUtil.requestUserInfo(mHandler, ID_GET_USER_INFO);
	}
	
	/**
	 * Login with a third-party uid. The reply arrives as THIRD_ACCOUNT_AUTO_LOGIN; success reaches
	 * the listener's onFinished through saveLoginResults and doLoginSuccessed, and failure calls
	 * onFailed.
	 */
	public static void miniSDKLogin(Context context,final String thirdUid,final BPSDKInitListener bpSdkInitListener){
		mContext = context;
		sdkInitListener = bpSdkInitListener;
		BPHttpAction.miniSDKLogin(mHandler, thirdUid);
	}
	
	/**
	 * Completion point for every successful login. It notifies the init listener first, optionally
	 * shows the welcome overlay, and then reports code 0 to the login listener.
	 */
	public static void doLoginSuccessed(){
		if (sdkInitListener != null) {
			sdkInitListener.onFinished();
		}
		// The welcome overlay appears only when this preference was set to true somewhere else; it
		// defaults to false.
		boolean whetherShow = PrefUtil.getPref("whetherShowWelcomeInfo", false);
		if(whetherShow){
			showWelcomeInfo(mContext);
		}
		if (mBpLoginListener != null) {
			mBpLoginListener.finishLogin(0);
		}
	}
	
	/**
	 * Opens BPPublicActivity with tag 15 and an appeal page URL carrying the device MAC address as
	 * a query parameter.
	 */
	@SuppressWarnings("unused")
	private static void accountAppeal(Context context) {
		Intent intent = new Intent(mContext, BPPublicActivity.class);
		intent.putExtra("tag", 15);
		String mac = BPUserInfo.getInstance().getMacAddress();
		String url = "http://appeal-host.example/html/appeal/index.html?mac="
				+ mac;
		intent.putExtra("url", url);
		intent.putExtra("title", "帐号申诉");
		mContext.startActivity(intent);
	}

	/**
	 * Turns a server error code into a toast. Unknown codes show the generic failure text followed
	 * by "ErrCode=" and the number, for example "...ErrCode=30001".
	 */
	public static void parseErrCodeMsg(int errCode) {
		switch (errCode) {
		case 10001:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_param_can_not_empty"));
			break;
		case 10002:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_vcode_error"));
			break;
		case 10003:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_mac_frozen"));
			break;
		case 10004:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_network_error"));
			break;
		case 10005:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_invalid_type"));
			break;
		case 10006:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_invaild_param_value"));
			break;
		case 10007:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_unknown_error"));
			break;
		case 10008:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_frequent_submit"));
			break;
		case 20001:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_user_exits"));
			break;
		case 20002:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_pwd_incorrect"));
			break;
		case 20003:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_user_not_login"));
			break;
		case 20004:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_email_has_used"));
			break;
		case 20005:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_phone_hes_used"));
			break;
		case 20006:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_email_invaild"));
			break;
		case 20007:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_phone_invaild"));
			break;
		case 20008:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_pwd_not_match"));
			break;
		case 20009:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_not_exits"));
			break;
		case 20010:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_user_frozen"));
			break;
		case 20011:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_user_not_regular"));
			break;
		case 20012:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_email_not_match"));
			break;
		case 20013:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_phone_not_match"));
			break;
		case 20014:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_invalid_username"));
			break;
		case 20015:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_invalid_password"));
			break;
		case 20016:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_err_invalid_phone"));
			break;	
		case 20017:
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_error_phone_not_register"));
			break;	
		// Here MResource.findString is passed through getString, which suggests it returns a
		// resource id that is turned into text before the code is appended.
		default:
			BPToast.makeText(
					mContext,
					mContext.getString(MResource.findString(mContext, "bp_login_failed"))
							+ "ErrCode=" + errCode);
		}
	}

	/**
	 * Counts wrong-password replies for the whole process; it is never reset, so after the third
	 * 20002 every later one shows the hint about the forgotten-password feature.
	 */
	private static int count = 0;

	/**
	 * Failure path for credential and third-party logins. A failed auto-login turns auto-login off
	 * and opens the manual dialog, and the listener gets finishLogin(1) before any toast. Codes
	 * with no case below, such as 20017, show no message here.
	 */
	private static void loginFailedTip(String loginResult) {
		if (PrefUtil.isAutoLogin(mContext)) {
			PrefUtil.setAutoFalse(mContext);
			showDiag(mContext);
		}
		if (loginResult != null) {
			if (mBpLoginListener != null) {
				mBpLoginListener.finishLogin(1);
			}
			// Callers always build the string as an int plus "", so valueOf does not meet
			// non-numeric text.
			int result = Integer.valueOf(loginResult);
			switch (result) {
			case 10001:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_param_can_not_empty"));
				break;
			case 10002:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_vcode_error"));
				break;
			case 10003:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_mac_frozen"));
				break;
			case 10004:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_network_error"));
				break;
			case 10005:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_invalid_type"));
				break;
			case 10006:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_invaild_param_value"));
				break;
			case 10007:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_unknown_error"));
				break;
			case 10008:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_frequent_submit"));
				break;
			case 20001:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_user_exits"));
				break;
			case 20002:
				// For example, the first and second 20002 show the resource message (count 1, then
				// 2), and the third sets count to 3 and shows the literal hint.
				count++;
				if (count < 3) {
					BPToast.makeText(mContext,
							MResource.findString(mContext, "bp_err_pwd_incorrect"));
				} else {
					BPToast.makeText(mContext,
							"密码错误，可通过忘记密码功能找回您的账号");
				}
				break;
			case 20003:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_user_not_login"));
				break;
			case 20004:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_email_has_used"));
				break;
			case 20005:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_phone_hes_used"));
				break;
			case 20006:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_email_invaild"));
				break;
			case 20007:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_phone_invaild"));
				break;
			case 20008:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_pwd_not_match"));
				break;
			case 20009:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_not_exits"));
				break;
			case 20010:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_user_frozen"));
				break;
			case 20011:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_user_not_regular"));
				break;
			case 20012:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_email_not_match"));
				break;
			case 20013:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_phone_not_match"));
				break;
			case 20014:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_invalid_username"));
				break;
			case 20015:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_invalid_password"));
				break;
			case 20016:
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_err_invalid_phone"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fills the share-content resource with three format arguments in the order game, role,
	 * server; the server's reply arrives as what 30 and is only printed.
	 */
	public static void updateContent(Context ctx, String gameName, String roleName,
			String servName) {
		String content = ctx.getResources().getString(
				MResource.findString(mContext, "bp_public_share_content"));
		content = String.format(content, gameName, roleName, servName);
		BPHttpAction.updateContent(content, mHandler);
	}

	/**
	 * Shows a floating, translucent, non-focusable window with the user name at the top centre,
	 * and removes it 4000 ms later. The window uses ctx, while inflation uses mContext.
	 */
	public static void showWelcomeInfo(Context ctx) {
		final WindowManager windowManager = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		final LayoutParams params = new LayoutParams();

		params.format = PixelFormat.TRANSLUCENT;
		// TYPE_PHONE lets the view float over other windows; NOT_FOCUSABLE and NOT_TOUCH_MODAL let
		// touches outside it reach the app beneath.
		params.type = LayoutParams.TYPE_PHONE;
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.alpha = 0.6f;
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.x = 50;
		params.y = 50;

		final View view = LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "bp_wel_pop_win"), null);
		TextView welTv = (TextView) view.findViewById(R.id.tv);
		welTv.setText("欢迎账号："+BPUserInfo.getInstance().getUserName());
		windowManager.addView(view, params);
		// The Timer task runs on a background thread, so the removal is posted to the view's UI
		// thread, since window views must be removed from the thread that owns them.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				view.post(new Runnable() {
					@Override
					public void run() {
						windowManager.removeView(view);
					}
				});
			}
		}, 4000);
	}

	public static void setBPMusicController(BPMusicController bpMusicController) {
		musicController = bpMusicController;
	}

	public static BPMusicController getBpMusicController() {
		return musicController;
	}
	
	/**
	 * Sets mContext before the request because the GET_SYS_CONFIG reply is parsed against it.
	 */
	public static void getSysConfig(Context context){
		Log.w("sam","get system config");
		mContext = context;
		BPHttpAction.getSysConfig(mHandler);
	}
	
	/**
	 * Reads the config reply into the static fields. Any missing key or bad value shows the
	 * init-failed toast and returns before initSysConfig, so the preferences keep their earlier
	 * values.
	 */
	private static void parseSysConfig(String result,Context context){
		JSONObject sdkRet = null;
		try {
			sdkRet = new JSONObject(result);
			channelName = sdkRet.getString("channelName");
			enforceUpdate = sdkRet.getInt("enforceUpdate");
			String loginMode = sdkRet.getString("loginMode");
			// loginMode and payMode arrive as strings that hold JSON arrays, so they are parsed a
			// second time; for example "[5,6]" gives tyLoginMode {5, 6}.
			JSONArray loginModeList = new JSONArray(loginMode);
			tyLoginMode = new int[loginModeList.length()];
			for(int i=0;i<loginModeList.length();i++){
				// The cast requires each element to be a JSON integer; a decimal or quoted value
				// throws ClassCastException and takes the failure path.
				tyLoginMode[i] = (Integer)loginModeList.get(i);
			}
			String payMode = sdkRet.getString("payMode");
			JSONArray payModeList = new JSONArray(payMode);
			tyPayMode = new int[payModeList.length()];
			for(int i=0;i<payModeList.length();i++){
				tyPayMode[i] = (Integer)payModeList.get(i);
			}
			tyLanguage = sdkRet.getInt("language");
			version = sdkRet.getString("version");
			status = sdkRet.getInt("status");
			androidDownload = sdkRet.getString("androidDownload");
		} catch (Exception e) {
			BPToast.makeText(mContext, MResource.findString(mContext, "ty_sdk_init_failed"));
			e.printStackTrace();
			return;
		}
		initSysConfig(context);
	}
	
	/**
	 * Copies the parsed config into preferences. tyLoginMode and tyPayMode must already be set,
	 * because the loops read their length.
	 */
	public static void initSysConfig(Context context){
		PrefUtil.setStatus(context, status);
		PrefUtil.setLanguage(context, tyLanguage);
		System.out.println("========Online Mode:SDK_SERVER_URL======="+BPConstant.SDK_SERVER_URL);
		// Status 1 and 2 each overwrite the login and pay base paths in BPConstant with fixed
		// hosts; any other status leaves them unchanged.
		if(1 == status){
			System.out.println("========内网 Test Mode:=======");
			BPConstant.BP_PATH_LOGIN = "http://192.168.1.102/sdkaccount/index.php";
			System.out.println("========Online Mode:BP_PATH_LOGIN======="+BPConstant.BP_PATH_LOGIN);
			BPConstant.BP_PATH_PAY = "http://192.168.1.102/sdkpay/index.php?";
			System.out.println("========Online Mode:BP_PATH_PAY======="+BPConstant.BP_PATH_PAY);
			System.out.println("========Test Mode:=======");
		} else if(2 == status){
			System.out.println("========Test Mode:=======");
			BPConstant.BP_PATH_LOGIN = "http://account.sdk-host.example/index.php";
			System.out.println("========Online Mode:BP_PATH_LOGIN======="+BPConstant.BP_PATH_LOGIN);
			BPConstant.BP_PATH_PAY = "http://pay.sdk-host.example/index.php/?";
			System.out.println("========Online Mode:BP_PATH_PAY======="+BPConstant.BP_PATH_PAY);
		}
		
		
		// Both third-party flags start as "false" and are switched on only by the matching mode,
		// so a mode dropped from the server list turns its option off.
		PrefUtil.setLoginByQQ(context, "false");
		PrefUtil.setLoginByWEIBO(context, "false");
		System.out.println("---默认不支持第三方登录");
		for(int i=0;i<tyLoginMode.length;i++){
			// For example, modes {5, 6} set both QQ and Weibo to "true", and {6} leaves QQ at
			// "false".
			if(tyLoginMode[i] == 5){
				PrefUtil.setLoginByQQ(context, "true");
				System.out.println("---设置成支持QQ第三方登录");
			}
			if(tyLoginMode[i] == 6){
				PrefUtil.setLoginByWEIBO(context, "true");
				System.out.println("---设置成支持微博第三方登录");
			}
		}
		// Pay modes map 1 to setPayByAliPal, 2 to setPayByPal and 4 to setPayByIab; all three
		// start at "false" on every call.
		PrefUtil.setPayByPal(context, "false");
		PrefUtil.setPayByAliPal(context, "false");
		PrefUtil.setPayByIab(context, "false");
		for(int i=0;i<tyPayMode.length;i++){
			if(tyPayMode[i] == 1){
				PrefUtil.setPayByAliPal(context, "true");
				System.out.println("---设置成支持支付宝支付");
			}
			if(tyPayMode[i] == 2){
				PrefUtil.setPayByPal(context, "true");
				System.out.println("---设置成支持银联支付");
			}
			if(tyPayMode[i] == 4){
				PrefUtil.setPayByIab(context, "true");
				System.out.println("---设置成支持iab支付");
			}
		}
		PrefUtil.setGameVersion(context, version);
		PrefUtil.setUpdateable(context, enforceUpdate);
	}
	
	/**
	 * Bound to the main looper, so every reply is handled on the UI thread no matter which thread
	 * BPHttpAction or BPUserHttpUtil posts from; the dialog and toast calls below depend on this.
	 */
	static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Guest and normal login replies first close the loading dialog and then take their
			// own parse path.
			case BPWhats.AUTO_REGISTER_LOGIN:// 游客登录结果
				hideLoginLoading();
				String guestLoginResult = String.valueOf(msg.obj);
				parseGuestLoginResult(guestLoginResult);
				break;
			case BPWhats.NORMAL_LOGIN_RESULT:// 普通登录结果
				hideLoginLoading();
				String normalLoginResult = String.valueOf(msg.obj);
				parseLoginResult(normalLoginResult);
				break;
			case ID_GET_USER_INFO:
				BPUserHttpUtil.parseResult(msg.obj.toString());
				break;
			// Repeats the logout cleanup from accLogout once the server confirms, this time using
			// mContext, which must be an Activity if it is not null.
			case BPWhats.LOGOUT:// 退出登录后的回调
				String ret = msg.obj.toString();
				// Stays at -1 if the reply is not valid JSON, so that case ends in the generic
				// failure log.
				int retcode = -1;
				try {
					JSONObject jsonObject = new JSONObject(ret);
					retcode = jsonObject.getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				if (retcode == 0) {
					Log.d(TAG, "Logout Succeed!");
					PrefUtil.setAutoFalse(mContext);
					if (BPUserInfo.getInstance().isLogin()) {
						BPUserInfo.getInstance().setIsLogin(false);
					}
					//当前为BPPlatformActivity时将其关闭
					if(mContext != null){
						Activity act = (Activity)mContext;
						if(act instanceof BPPlatformActivity){
							Log.d(TAG, "BPPlatformActivity finish !");
							act.finish();
						}
					}
				} else if(2003 == retcode){
					Log.d(TAG, "logout fail ! 用户未登录");
				}else{
					Log.d(TAG, "logout fail,  retcode=" + retcode);
				}

				break;
				
			case 30:// 更新分享内容结果
				String updateUserInfo = String.valueOf(msg.obj);
				System.err.println(updateUserInfo);
				break;
				
				//sina login
			case BPWhats.SINA_LOGIN_RESULT:
				String sinaLoginResult = String.valueOf(msg.obj);
				BPLoginResult loginResult =  BPJsonParser.parseSinaLoginResult(sinaLoginResult);
				
				if(null == loginResult){
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_login_failed"));
				}else{
					BPLoginResultInfo sinaLoginResultInfo = loginResult.getResultInfo();
					if(null != sinaLoginResultInfo){
						// The Sina listener is called only on a manual login; during an automatic
						// replay auto-login is already on and it is skipped.
						if(PrefUtil.isAutoLogin(mContext) == false && mSinaLoginListener != null){
							mSinaLoginListener.onComplete(null, null);
						}
						
						// Style 1 makes saveLoginResults store 2, so autoLoginCheck replays this
						// as a Sina login.
						saveLoginResults(sinaLoginResultInfo,1);
					}else{
						// jump2Login runs before loginFailedTip. If auto-login was on,
						// loginFailedTip opens the dialog a second time through showDiag, which
						// reuses the one just built.
						jump2Login();
						int result = loginResult.getResult();
						loginFailedTip(result + "");
					}
				}
				break;
				
				//qq login
			case BPWhats.QQ_LOGIN_RESULT:
				String qqLoginResult = String.valueOf(msg.obj);
				System.out.println("qqLoginResult======"+qqLoginResult);
				
				BPLoginResult qloginResult =  BPJsonParser.parseQQLoginResult(qqLoginResult);
				
				if(null == qloginResult){
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_login_failed"));
				}else{
					BPLoginResultInfo qqLoginResultInfo = qloginResult.getResultInfo();
					if(null != qqLoginResultInfo){
						if(PrefUtil.isAutoLogin(mContext) == false && mQQLoginListener != null){
							mQQLoginListener.onComplete(null, null);
						}
						
						// Style 3 makes saveLoginResults store 1, so autoLoginCheck replays this
						// as a QQ login.
						saveLoginResults(qqLoginResultInfo,3);
					}else{
						jump2Login();
						int result = qloginResult.getResult();
						loginFailedTip(result + "");
					}
				}
				break;
			case ID_GET_GAME_INFO:
				String tret = msg.obj.toString();
				String tstatus = "";
				try {
					JSONObject jsonObj = new JSONObject(tret);
					tstatus = jsonObj.getString("status");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				"ok".equals(tstatus);
				break;// 游戏信息
			// The config is parsed against mContext, which getSysConfig set before sending the
			// request.
			case BPWhats.GET_SYS_CONFIG:// 系统配置
				String sysconfigResult = String.valueOf(msg.obj);
				parseSysConfig(sysconfigResult,mContext);
				break;
			case BPWhats.THIRD_ACCOUNT_AUTO_LOGIN:// mini sdk 登录结果
				String miniResult = String.valueOf(msg.obj);
				// The mini-SDK reply is read with the QQ parser and saved with the QQ style, so a
				// later auto-login replays it through QQ login.
				BPLoginResult miniLoginResult =  BPJsonParser.parseQQLoginResult(miniResult);
				if(null == miniLoginResult){
					if (sdkInitListener != null) {
						sdkInitListener.onFailed();
					}
				}else{
					BPLoginResultInfo miniLoginResultInfo = miniLoginResult.getResultInfo();
					if(null == miniLoginResultInfo){
						if (sdkInitListener != null) {
							sdkInitListener.onFailed();
						}
					}else{
						// saveLoginResults finishes or warns before the credentials below are
						// stored, so the init listener may hear onFinished before the default
						// account is written.
						saveLoginResults(miniLoginResultInfo,3);
						
						String userName = miniLoginResultInfo.getUsername();
						String passwd = miniLoginResultInfo.getPassword();
						// Credentials arrive DES-encrypted. The decrypted forms become the default
						// account, and the encrypted forms go to BPAccountHelper, matching what
						// parseLoginResult stores. A decryption failure skips only the default
						// account.
						if(null != userName && null != passwd){
							try {
								String currentUserName = DES.decryptDES(userName);
								String currentPasswd = DES.decryptDES(passwd);
								BPPrivateFile.setDefalutAccount(mContext, currentUserName);
								BPPrivateFile.setDefalutPassword(mContext, currentPasswd);
							} catch (Exception e) {
							}
							BPAccountHelper.saveAccount(mContext, userName, passwd);
						}
						
					}
				}
				break;
			// The literal what 8 only reports onFailed to the init listener, if one was
			// registered.
			case 8:// sdk 初始化失败
				if (sdkInitListener != null) {
					sdkInitListener.onFailed();
				}
				break;
				
			// Only closes the loading dialog; no listener is told of the failure here.
			case BPWhats.LOGIN_FAILED:
				hideLoginLoading();
				break;
			default:
				break;
			}
		};
	};
}
