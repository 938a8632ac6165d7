/*
 * Tests UserNewBPSDK and BPPlatformEntry against PlatformServer. The init cases cover stored
 * config, no network, an unreachable server and update prompts. The login cases cover saved
 * accounts, launch extras, a closed dialog, failures and an expired token; logout, role data and
 * the smaller entry calls follow. Results arrive in UserWrapper.actionCodes, with the message for
 * each code at the same index in actionMsgs. Codes seen here: 0 init success, 1 init failure, 2
 * login with the uid as message, 5 login failure, 6 dialog closed, 7 logout. setUp empties the
 * server and builds a fresh plug-in host; start can rebuild the host from a given intent.
 */
package com.game.framework;

import static com.evtarex.dmxklApp.TestSupport.idleUntil;
import static com.evtarex.dmxklApp.TestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.stub.PlatformServer;
import com.bp.sdkplatform.util.BPRoleInfo;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.evtarex.dmxklApp.TestSupport;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserPluginTest {
	private PlatformServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		start(new Intent());
	}

	private void start(Intent intent) {
		activity = TestSupport.pluginHost(intent);
	}

	private UserNewBPSDK initUser() throws Exception {
		UserNewBPSDK user = (UserNewBPSDK) PluginWrapper.initPlugin("com.game.framework.UserNewBPSDK");
		// Only waits for init success and leaves the recorded 0 in place; later waits look for
		// other codes.
		idleUntil(() -> UserWrapper.actionCodes.contains(0));
		return user;
	}

	/** A saved account of the stand-in with auto-login on, as a returning player has; returns its uid. */
	private String saveAccount(String name, String pwd) {
		// The account is always registered with "secret12" while the saved password is pwd, so
		// passing another password makes the auto-login fail. The phone is built the same way as
		// in TestSupport.login.
		String uid = server.addAccount(name, "secret12", "139" + (10000000 + Math.abs(name.hashCode()) % 90000000));
		BPPrivateFile.setDefalutAccount(activity, name);
		BPPrivateFile.setDefalutPassword(activity, pwd);
		PrefUtil.setAutoTrue(activity);
		PrefUtil.setIsLoginThird(activity, false);
		return uid;
	}

	private String resultMsg(int code) {
		// Returns the message recorded with the first occurrence of the code.
		return UserWrapper.actionMsgs.get(UserWrapper.actionCodes.indexOf(code));
	}

	@Test
	public void initStoresTheConfigAndReportsSuccess() throws Exception {
		// These pay modes are expected to switch Google billing on and PayPal off in the stored
		// config; a loading dialog shows during the init and is dismissed once 0 is reported.
		server.setPayModes(1, 4);
		PluginWrapper.initPlugin("com.game.framework.UserNewBPSDK");
		final Dialog[] loading = new Dialog[1];
		idleUntil(() -> (loading[0] = latestDialog()) != null);
		assertTrue(loading[0].isShowing());
		idleUntil(() -> UserWrapper.actionCodes.contains(0));
		assertFalse(loading[0].isShowing());
		assertTrue(PrefUtil.isPayByIab(activity));
		assertFalse(PrefUtil.isPayByPal(activity));
	}

	@Test
	public void iapInitReportsItsOwnAndNoNetworkFailsTheInit() throws Exception {
		// Releasing first makes the IAP plug-in run its own init. That init reports 5 on
		// IAPWrapper only and nothing on UserWrapper.
		NewBPSDKWrapper.release();
		PluginWrapper.initPlugin("com.game.framework.IAPOnlineNewBPSDK");
		idleUntil(() -> IAPWrapper.payCodes.contains(5));
		assertTrue(UserWrapper.actionCodes.isEmpty());

		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PluginWrapper.initPlugin("com.game.framework.UserNewBPSDK");
		idleUntil(() -> UserWrapper.actionCodes.contains(1));
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreachableServerFailsTheInitOnce() throws Exception {
		// Binding port 0 gets a free port, and closing it leaves nothing listening there. Pointing
		// http.proxyPort at it makes requests routed through the configured http proxy fail. The
		// original value is restored in finally.
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			PluginWrapper.initPlugin("com.game.framework.UserNewBPSDK");
			idleUntil(() -> UserWrapper.actionCodes.contains(1));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// After two more seconds and another idle, the list must still hold exactly one failure,
		// so a late retry or callback reporting again would fail the test. The failure is shown as
		// a custom toast through toast_tv.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(1), UserWrapper.actionCodes);
		assertTrue(ShadowToast.showedCustomToast("初始化请求失败", MResource.findViewId(activity, "toast_tv")));
	}

	@Test
	public void forcedUpdateDownloadsAndStartsTheInstaller() throws Exception {
		// Version "1.1" with enforce 2 gives a prompt without a cancel button. Accepting it
		// downloads with a progress dialog and then starts the installer from the application: a
		// view intent for the 6-byte package file. Init success is never reported, only 1.
		server.setVersion("1.1");
		server.setEnforceUpdate(2);
		PluginWrapper.initPlugin("com.game.framework.UserNewBPSDK");
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，需要更新后才能继续游戏", shadowOf(prompt).getMessage().toString());
		assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> latestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) latestDialog();
		final Intent[] installer = new Intent[1];
		idleUntil(() -> (installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertEquals(6, new File(installer[0].getData().getPath()).length());
		assertEquals(Collections.singletonList(1), UserWrapper.actionCodes);
	}

	@Test
	public void cancellingAnOptionalUpdateReportsInitSuccess() throws Exception {
		// Version "1.0.1" with enforce 1 gives an optional prompt. No code is reported while it
		// shows, and cancelling it leads to init success (0).
		server.setVersion("1.0.1");
		server.setEnforceUpdate(1);
		PluginWrapper.initPlugin("com.game.framework.UserNewBPSDK");
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否现在更新？", shadowOf(prompt).getMessage().toString());
		assertTrue(UserWrapper.actionCodes.isEmpty());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> UserWrapper.actionCodes.contains(0));
		assertFalse(prompt.isShowing());
	}

	@Test
	public void aVersionWithALetterIsComparedToo() throws Exception {
		// A version with a trailing letter still counts as newer and gives the optional prompt.
		server.setVersion("1.1b");
		PluginWrapper.initPlugin("com.game.framework.UserNewBPSDK");
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本，是否现在更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void launchExtrasLogTheGivenAccountIn() throws Exception {
		String uid = server.addAccount("h5extra01", "secret12", "13900000501");
		// The first launch intent carries openType "bpsdk" with DES-encrypted username and
		// password. BPFlagInitInLaunchActivity reads them and turns on auto start, and login
		// reports that account's uid.
		start(new Intent().putExtra("openType", "bpsdk").putExtra("username", DES.encryptDES("h5extra01"))
				.putExtra("password", DES.encryptDES("secret12")));
		BPPlatformEntry.getInstance().BPFlagInitInLaunchActivity(activity);
		assertTrue(BPPlatformEntry.getInstance().BPIsAutoStart());
		initUser().login();
		idleUntil(() -> UserWrapper.actionCodes.contains(2));
		assertEquals(uid, resultMsg(2));

		String uid2 = server.addAccount("h5extra02", "secret12", "13900000502");
		// A loginInfo JSON with loginType "0" leaves auto start off. With auto-login also off,
		// BPAllowLoginFormThirdApp logs in the account it names.
		start(new Intent().putExtra("loginInfo", new JSONObject().put("loginType", "0")
				.put("userName", DES.encryptDES("h5extra02")).put("password", DES.encryptDES("secret12")).toString()));
		BPPlatformEntry.getInstance().BPFlagInitInLaunchActivity(activity);
		assertFalse(BPPlatformEntry.getInstance().BPIsAutoStart());
		PrefUtil.setAutoFalse(activity);
		BPPlatformEntry.getInstance().BPAllowLoginFormThirdApp(activity, true);
		idleUntil(() -> BPUserInfo.getInstance().isLogin() && uid2.equals(BPUserInfo.getInstance().getUid()));
		// BPUserInfo is a shared instance, so the launch account is cleared to keep it out of
		// later tests.
		BPUserInfo.getInstance().setIWYAcc("");
		BPUserInfo.getInstance().setIWYPwd("");
	}

	@Test
	public void loginReportsTheServersUid() throws Exception {
		UserNewBPSDK user = initUser();
		// The account is saved after init, and the user is not logged in until login runs the
		// saved auto-login.
		String uid = saveAccount("h5login01", "secret12");
		assertFalse(user.isLogined());
		user.login();
		idleUntil(() -> UserWrapper.actionCodes.contains(2));
		assertEquals(uid, resultMsg(2));
		assertTrue(user.isLogined());
		assertEquals(uid, user.getUserID());
	}

	@Test
	public void closingTheLoginDialogReports6() throws Exception {
		UserNewBPSDK user = initUser();
		// An empty launch account and auto-login off make login show BPLoginDialog; backing out of
		// it reports 6.
		BPUserInfo.getInstance().setIWYAcc("");
		PrefUtil.setAutoFalse(activity);
		user.login();
		idleUntil(() -> latestDialog() != null && latestDialog().isShowing()
				&& latestDialog().getClass().getSimpleName().equals("BPLoginDialog"));
		Dialog login = latestDialog();
		login.onBackPressed();
		idleUntil(() -> UserWrapper.actionCodes.contains(6));
		assertFalse(login.isShowing());
		assertFalse(user.isLogined());
	}

	@Test
	public void failedLoginOrTokenCheckReports5() throws Exception {
		UserNewBPSDK user = initUser();
		// The saved password differs from the registered one, so the auto-login reports 5.
		saveAccount("h5fail01", "wrong999");
		user.login();
		idleUntil(() -> UserWrapper.actionCodes.contains(5));
		assertFalse(user.isLogined());

		BPPrivateFile.setDefalutPassword(activity, "secret12");
		PrefUtil.setAutoTrue(activity);
		user.login();
		idleUntil(() -> UserWrapper.actionCodes.contains(2));
		// A 5 is already recorded from the first attempt, so the list is cleared to make the next
		// wait need a new one.
		UserWrapper.actionCodes.clear();
		BPUserInfo.getInstance().setToken("expired");
		// With the token replaced by "expired", the token check fails. Both outcomes are forwarded
		// to actionResult so they appear in actionCodes, and the failure also logs the user out.
		NewBPSDKWrapper.getInstance().getAccessToken(new ILoginCallback() {
			public void onSuccessed(int code, String msg) {
				user.actionResult(code, msg);
			}

			public void onFailed(int code, String msg) {
				user.actionResult(code, msg);
			}
		});
		idleUntil(() -> UserWrapper.actionCodes.contains(5));
		assertFalse(user.isLogined());
	}

	@Test
	public void logoutReports7AndTellsTheServer() throws Exception {
		UserNewBPSDK user = initUser();
		saveAccount("h5logout01", "secret12");
		user.login();
		idleUntil(() -> UserWrapper.actionCodes.contains(2));
		// The token is read before logout, and the server's Logout request must carry that same
		// token.
		String token = BPUserInfo.getInstance().getToken();
		user.logout();
		idleUntil(() -> UserWrapper.actionCodes.contains(7) && !server.received("Logout").isEmpty());
		assertEquals(token, server.received("Logout").get(0).get("token"));
		assertFalse(BPPlatformEntry.getInstance().BPIsLogined());
		assertFalse(user.isLogined());
	}

	@Test
	public void roleDataReachesTheServer() throws Exception {
		UserNewBPSDK user = initUser();
		String uid = saveAccount("h5role01", "secret12");
		user.login();
		idleUntil(() -> UserWrapper.actionCodes.contains(2));
		JSONObject role = new JSONObject().put("zoneId", "7").put("zoneName", "七区").put("roleId", "r1")
				.put("roleName", "剑客").put("roleLevel", "3").put("balance", "10").put("partyName", "无")
				.put("vipLevel", "1").put("roleCTime", "1700000000").put("roleLevelMTime", "1700000100");
		// The first submission is a copy, so putting dataType 3 into role afterwards does not
		// change it. The two submissions together are expected to send one uploadRoleInfo request.
		user.submitLoginGameRole(new JSONObject(role.toString()).put("dataType", "1"));
		user.submitLoginGameRole(role.put("dataType", "3"));
		idleUntil(() -> server.received("uploadRoleInfo").size() == 1);
		Map<String, String> sent = server.received("uploadRoleInfo").get(0);
		assertEquals(uid, sent.get("uid"));
		assertEquals("剑客", sent.get("role_name"));
		assertEquals("七区", sent.get("server_name"));

		// The proxy answers "h5r9" for getRoleId and "x" for every other method.
		BPRoleInfo info = (BPRoleInfo) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BPRoleInfo.class }, (p, m, a) -> m.getName().equals("getRoleId") ? "h5r9" : "x");
		BPPlatformEntry.getInstance().BPCreateRole(activity, info);
		BPPlatformEntry.getInstance().BPRoleLogin(info);
		idleUntil(() -> server.received("addRole").size() == 1 && server.received("updateRole").size() == 1);
		// Role login stores a value under the role id in the preferences. The test waits until it
		// is no longer "0", and the later roleLogout must send that stored value as login_time.
		idleUntil(() -> !"0".equals(PrefUtil.getPref("h5r9", "0")));
		BPPlatformEntry.getInstance().BPRoleLoginOut(info);
		// Back press sends pressHome with the logged-in uid.
		BPPlatformEntry.getInstance().BPBackPressed();
		idleUntil(() -> server.received("roleLogout").size() == 1 && server.received("pressHome").size() == 1);
		assertEquals(PrefUtil.getPref("h5r9", "0"), server.received("roleLogout").get(0).get("login_time"));
		assertEquals(uid, server.received("pressHome").get(0).get("uid"));
	}

	@Test
	public void smallPublicCalls() throws Exception {
		UserNewBPSDK user = initUser();
		BPPlatformEntry entry = BPPlatformEntry.getInstance();
		// The device id is BPUserInfo's MAC address and is never empty here.
		assertEquals(BPUserInfo.getInstance().getMacAddress(), user.getDeviceId());
		assertFalse(user.getDeviceId().isEmpty());
		saveAccount("h5small01", "secret12");
		user.login();
		idleUntil(() -> UserWrapper.actionCodes.contains(2));
		assertTrue(entry.BPIsLogined());
		assertEquals(user.getUserID(), entry.BPGetUid());
		assertEquals(BPUserInfo.getInstance().getToken(), entry.BPGetToken());
		assertFalse(entry.BPGetToken().isEmpty());
		assertEquals(BPUserInfo.getInstance().getNickName(), entry.BPGetNickName());
		assertFalse(entry.BPIsGuest());
		assertTrue(entry.BPGetUserInfo() == BPUserInfo.getInstance());

		// With activity checks on, starting an activity that nothing resolves throws. joinQQGroup
		// therefore returns false and shows a toast until a QQ activity is registered for the
		// exact URI with the group key.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(user.joinQQGroup("k1"));
		assertEquals("未安装手机QQ或安装的版本不支持", ShadowToast.getTextOfLatestToast());
		Intent qq = new Intent().setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com"
				+ "%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dk1"));
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.tencent.mobileqq";
		ri.activityInfo.name = "QQ";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(qq, ri);
		assertTrue(user.joinQQGroup("k1"));
		assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().endsWith("k%3Dk1"));

		// Setting the orientation alone changes nothing; initScreenOrientation applies it to the
		// given activity.
		entry.BPSetScreenOrientation(BPPlatformEntry.SCREEN_ORIENTATION_PORTRAIT);
		entry.initScreenOrientation(activity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		entry.BPSetLog(true);
		assertTrue(Log.DEBUG);
		entry.BPSetLog(false);
		assertFalse(Log.DEBUG);

		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo("other", 9, new String[] { "com.other" });
		bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// Only another app's cached process is listed. BPReleaseMemory is expected to kill that
		// package's background processes, which the shadow records as the background package.
		shadowOf(am).setProcesses(java.util.Arrays.asList(bg));
		entry.BPReleaseMemory(activity);
		assertEquals("com.other", shadowOf(am).getBackgroundPackage());

		final int[] exits = { 0 };
		// BPDoExit runs the listener passed to BPPlatformExit exactly once.
		entry.BPPlatformExit(() -> exits[0]++);
		entry.BPDoExit();
		assertEquals(1, exits[0]);
	}
}
