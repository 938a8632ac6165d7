/*
 * Drives the SDK login dialog end to end under Robolectric. Each test opens the dialog through
 * BPPlatformEntry, clicks views found by resource name on whichever BPLoginViewsHelper page is
 * current, and checks page ids, toasts, saved accounts and the codes delivered to one shared
 * BPLoginListener. The PlatformServer from TestSupport answers the network calls and records the
 * verification codes, which the tests then type back in. BPLoginUtil, BPUserInfo and the account
 * store keep state between tests, so setUp resets them first. Most steps idle the main looper
 * after a click so that posted UI work has run before the next assertion.
 */
package com.bp.sdkplatform.activity;

import static com.evtarex.dmxklApp.TestSupport.idleUntil;
import static com.evtarex.dmxklApp.TestSupport.latestDialog;
import static com.evtarex.dmxklApp.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.stub.PlatformServer;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.view.BPLoginViewsHelper;
import com.bp.sdkplatform.widget.BPAccListView;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.evtarex.dmxklApp.TestSupport;
import com.sdk.account.BPAccount;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The login dialog's jobs, from BPPlatformEntry.BPLogin / TYLogin, clicked through on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BPLoginDialogTest {
	/**
	 * Server from TestSupport; tests add accounts to it, read the codes it sent per phone and
	 * count the requests it received by action name.
	 */
	private PlatformServer server;
	private Activity activity;
	/**
	 * Every code passed to finishLogin, in order; waitLogin looks for a code anywhere in it, so
	 * tests clear it before a second login they want checked on its own.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	/**
	 * Set only by onCanceled, which a back press on the first page triggers.
	 */
	private boolean canceled;
	/** The account that the game sees when it is told of the login: name, guest or not, phone. */
	private String seen;
	/**
	 * Installed in setUp through BPLoginUtil.setLoginListener and also passed to BPLogin, so every
	 * login path reports here.
	 */
	private final BPLoginListener listener = new BPLoginListener() {
		@Override
		public void finishLogin(int code) {
			BPUserInfo user = BPUserInfo.getInstance();
			// Read at callback time, so later changes to BPUserInfo cannot alter what the test
			// compares.
			seen = user.getUserName() + "|" + BPPlatformEntry.getInstance().BPIsGuest() + "|" + user.getPhone();
			results.add(code);
		}

		@Override
		public void onCanceled() {
			canceled = true;
		}
	};

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Dismisses any dialog a previous test left open, since BPLoginUtil keeps it in a static
		// field.
		BPLoginUtil.dismissDiag();
		BPLoginUtil.setLoginListener(listener);
		// Empties the saved-account list so open() starts on page 0; with saved accounts it starts
		// on page 7 instead.
		for (BPAccount a : BPAccountHelper.getAccounts(activity)) {
			BPAccountHelper.delAccount(activity, a);
		}
		// mContext is private and static, so it can only be cleared by reflection.
		java.lang.reflect.Field f = BPLoginUtil.class.getDeclaredField("mContext");
		f.setAccessible(true);
		f.set(null, null); // as after TYLogin in a fresh game
	}

	// ---- helpers ----

	private Dialog open() {
		// Idling lets the dialog's posted setup finish before the static dialog field is read.
		BPPlatformEntry.getInstance().TYLogin(activity);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return BPLoginUtil.mLoginDiaglog;
	}

	private View v(String id) {
		// Searches only the page BPLoginViewsHelper currently shows, so the same name on another
		// page is never matched.
		View page = BPLoginViewsHelper.getView(BPLoginViewsHelper.getCurrentId());
		return page.findViewById(id(id));
	}

	private void click(String id) {
		v(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void type(String id, String text) {
		((EditText) v(id)).setText(text);
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns the text of the newest toast's view, or an empty string when none was shown, so
		// contains checks fail instead of throwing.
		return t == null ? "" : texts(t.getView());
	}

	private String str(String name) {
		// Resolves a string resource by name through MResource, so assertions follow the SDK's own
		// texts.
		return activity.getString(MResource.findString(activity, name));
	}

	/**
	 * Sets the login modes the server reports, runs BPSDKInit and waits until its callback fires
	 * with any code.
	 */
	private void sdkInit(int... loginModes) throws Exception {
		server.setLoginModes(loginModes);
		// One-element array so the lambda can store the callback code.
		final Integer[] code = { null };
		BPPlatformEntry.getInstance().BPSDKInit(activity, c -> code[0] = c);
		idleUntil(() -> code[0] != null);
	}

	private void waitLogin(int code) throws Exception {
		idleUntil(() -> results.contains(code));
	}

	private static String phone(String seed) {
		// Builds an 11-digit number starting with 13 that varies by seed and run: the remainder
		// lies in 0..899999999, and adding 100000000 always gives nine digits, so a remainder of 5
		// yields 13100000005.
		return "13" + (100000000 + Math.abs(seed.hashCode() + (int) System.nanoTime()) % 900000000);
	}

	private String code(String phone) throws Exception {
		// The server records the last code sent to each phone; waiting covers a request that
		// completes after the click returns.
		idleUntil(() -> server.lastCode(phone) != null);
		return server.lastCode(phone);
	}

	private int id(String name) {
		return MResource.findViewId(activity, name);
	}

	private Dialog dialogWith(int id) throws Exception {
		final Dialog[] d = { null };
		// Waits until the newest dialog is showing and contains the view, because warning and bind
		// dialogs appear only after a server reply.
		idleUntil(() -> (d[0] = latestDialog()) != null && d[0].isShowing() && d[0].findViewById(id) != null);
		return d[0];
	}

	private Dialog clickIn(String name) throws Exception {
		Dialog d = dialogWith(id(name));
		d.findViewById(id(name)).performClick();
		return d;
	}

	private void set(Dialog d, String name, String text) {
		((EditText) d.findViewById(id(name))).setText(text);
	}

	/**
	 * Goes through tv_login_with_other_account, the link used here on the saved-account page,
	 * because the callers run after a login has already saved an account.
	 */
	private void loginByName(String name, String pwd) {
		open();
		click("tv_login_with_other_account");
		type("et_ty_login_by_account_username", name);
		type("et_ty_login_by_account_password", pwd);
		click("btn_login_by_account_enter");
	}

	// ---- jobs ----

	@Test
	public void firstScreenOffersTheLoginsTheInitConfigAllows() throws Exception {
		// With the server reporting mode 6, the first page must still offer the guest, account and
		// register entries.
		sdkInit(6);
		Dialog dialog = open();
		assertTrue(dialog.isShowing());
		assertEquals(0, BPLoginViewsHelper.getCurrentId());
		String shown = texts(BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_LOGIN));
		assertTrue(shown, shown.contains("游客快速登录") && shown.contains("账号登录") && shown.contains("注册账号"));
		// QQ and WeChat only toast that they are unsupported, while Weibo starts
		// TYSinaLoginActivity.
		click("iv_login_by_qq");
		assertTrue(toast().contains("目前暂不支持QQ登录"));
		click("iv_login_by_wechat");
		assertTrue(toast().contains("目前暂不支持微信登录"));
		click("iv_login_by_sina");
		assertEquals(TYSinaLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Register opens page 1; back returns to the first page, whose safe-enter button then
		// opens page 3.
		click("tv_login_init_register");
		assertEquals(1, BPLoginViewsHelper.getCurrentId());
		dialog.onBackPressed();
		click("btn_login_by_safeenter");
		assertEquals(3, BPLoginViewsHelper.getCurrentId());
	}

	@Test
	public void backOnTheFirstPageClosesTheDialogAndCancels() throws Exception {
		Dialog dialog = open();
		// Back on page 0 dismisses the dialog and calls onCanceled, with no finishLogin code.
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		assertTrue(canceled);
		assertTrue(results.isEmpty());
	}

	@Test
	public void accountLoginStoresTheSessionAndSavesTheAccount() throws Exception {
		// A time-based suffix keeps the name apart from the names other tests add.
		String name = "h6acc" + System.nanoTime() % 100000;
		String phone = phone(name);
		server.addAccount(name, "secret12", phone);
		Dialog dialog = open();
		click("btn_login_by_safeenter");
		// A two-letter name fails the local check: a toast shows and focus goes back to the
		// username field.
		type("et_ty_login_by_account_username", "ab");
		click("btn_login_by_account_enter");
		assertTrue(toast().contains(str("bp_public_account_illegal")));
		assertTrue(v("et_ty_login_by_account_username").isFocused());
		type("et_ty_login_by_account_username", name);
		// A three-character password fails the password check in the same way.
		type("et_ty_login_by_account_password", "123");
		click("btn_login_by_account_enter");
		assertTrue(toast().contains(str("bp_public_password_illegal")));
		assertTrue(v("et_ty_login_by_account_password").isFocused());
		// The eye icon removes the password transformation, so the typed text is visible.
		click("iv_ty_login_pwd_show");
		assertFalse(((EditText) v("et_ty_login_by_account_password")).getTransformationMethod()
				instanceof PasswordTransformationMethod);

		type("et_ty_login_by_account_password", "wrong123");
		click("btn_login_by_account_enter");
		// A wrong password reaches the server and reports code 1, while the dialog stays open for
		// another try.
		waitLogin(1);
		assertTrue(toast().contains("密码错误"));
		assertTrue(dialog.isShowing());

		// with the welcome preference on, the welcome window shows and goes again after four seconds
		PrefUtil.setPref("whetherShowWelcomeInfo", true);
		// Windows added through this WindowManager are what welcomeWindows counts.
		android.view.WindowManager wm = activity.getSystemService(android.view.WindowManager.class);
		type("et_ty_login_by_account_password", "secret12");
		click("btn_login_by_account_enter");
		waitLogin(0);
		// Turned off again right after the login so that later logins do not show the window.
		PrefUtil.setPref("whetherShowWelcomeInfo", false);
		assertEquals(1, welcomeWindows(wm));
		idleUntil(() -> welcomeWindows(wm) == 0);
		assertFalse(dialog.isShowing());
		BPUserInfo user = BPUserInfo.getInstance();
		assertEquals(name, user.getUserName());
		assertEquals(phone, user.getPhone());
		assertTrue(user.isLogin());
		// The account list holds the name DES-encrypted, the default account keeps it plain, and
		// auto-login is switched on.
		assertEquals(DES.encryptDES(name), BPAccountHelper.getAccounts(activity).get(0).getUserName());
		assertEquals(name, BPPrivateFile.getDefaultAccount(activity));
		assertTrue(PrefUtil.isAutoLogin(activity));

		// the next BPLogin logs in with the saved account, without the dialog
		results.clear();
		BPPlatformEntry.getInstance().BPLogin(activity, listener);
		waitLogin(0);
		// The field staying null shows that no dialog was built for the auto-login.
		assertNull(BPLoginUtil.mLoginDiaglog);
	}

	@Test
	public void accountPageLinksToFindPasswordAndRegister() throws Exception {
		open();
		// Forget-password opens page 2 and back returns to page 3; register from there opens page
		// 4.
		click("btn_login_by_safeenter");
		click("tv_ty_login_forgetpwd");
		assertEquals(2, BPLoginViewsHelper.getCurrentId());
		BPLoginUtil.mLoginDiaglog.onBackPressed();
		assertEquals(3, BPLoginViewsHelper.getCurrentId());
		click("tv_ty_login_register");
		assertEquals(4, BPLoginViewsHelper.getCurrentId());
	}

	@Test
	public void savedAccountsArePickedDeletedAndLoggedIn() throws Exception {
		String a = "h6sva" + System.nanoTime() % 100000, b = "h6svb" + System.nanoTime() % 100000;
		server.addAccount(a, "secret12", phone(a));
		server.addAccount(b, "secret34", phone(b));
		BPAccountHelper.saveAccount(activity, DES.encryptDES(a), DES.encryptDES("secret12"));
		BPAccountHelper.saveAccount(activity, DES.encryptDES(b), DES.encryptDES("secret34"));
		// BPAccountHelper decides the list order, so the test reads which name comes first instead
		// of assuming it.
		String newest = DES.decryptDES(BPAccountHelper.getAccounts(activity).get(0).getUserName());
		String other = newest.equals(a) ? b : a;
		Dialog dialog = open();
		// With saved accounts the dialog opens on page 7, with the first listed name filled in.
		assertEquals(7, BPLoginViewsHelper.getCurrentId());
		assertEquals(newest, ((TextView) v("et_ty_login_with_account_username")).getText().toString());

		// The triangle opens the BPAccListView popup listing both accounts; picking row 1 puts the
		// other name into the field.
		click("ty_iv_tringle");
		BPAccListView acc = BPAccListView.getInstance();
		assertTrue(acc.mPopupWindow.isShowing());
		ListView list = (ListView) acc.mPopupWindow.getContentView().findViewById(id("acc_list"));
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(other, ((TextView) row.findViewById(id("tv_name"))).getText().toString());
		list.performItemClick(row, 1, 1);
		assertEquals(other, ((TextView) v("et_ty_login_with_account_username")).getText().toString());

		// delete the newest after its confirm dialog
		click("ty_iv_tringle");
		// Row 0 is the first-listed account; its delete icon opens a confirmation naming it, and
		// ensure removes it from storage.
		list.getAdapter().getView(0, null, list).findViewById(id("iv_delete")).performClick();
		AlertDialog confirm = (AlertDialog) latestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains(newest));
		confirm.getWindow().findViewById(id("bp_dialog_ensure")).performClick();
		assertEquals(1, BPAccountHelper.getAccounts(activity).size());
		// The popup is closed by hand before the enter button is clicked.
		acc.mPopupWindow.dismiss();

		// Logs in with the remaining account and its saved password.
		click("btn_login_with_account_enter");
		waitLogin(0);
		assertEquals(other, BPUserInfo.getInstance().getUserName());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void deletingTheLastSavedAccountReturnsToTheFirstPage() throws Exception {
		BPAccountHelper.saveAccount(activity, DES.encryptDES("h6lastacc"), DES.encryptDES("secret12"));
		open();
		click("ty_iv_tringle");
		ListView list = (ListView) BPAccListView.getInstance().mPopupWindow.getContentView()
				.findViewById(id("acc_list"));
		list.getAdapter().getView(0, null, list).findViewById(id("iv_delete")).performClick();
		((AlertDialog) latestDialog()).getWindow().findViewById(id("bp_dialog_ensure")).performClick();
		// Runs the work queued by the confirm click before the page id is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(BPAccountHelper.isAccountEmpty(activity));
		// With no saved account left, the dialog falls back to page 0.
		assertEquals(0, BPLoginViewsHelper.getCurrentId());
	}

	@Test
	public void guestEntryMakesAGuestAndItsWarningFinishesTheLogin() throws Exception {
		// without a network the guest page goes back and its loading timer stops
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored right after the failing click.
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Baseline count of live threads named Timer-, the default name of java.util.Timer
		// threads.
		long timers = timerThreads();
		Dialog dialog = open();
		// The network is missing only for this click, so the toast and the return to page 0 come
		// from the check made on entry.
		shadowOf(cm).setActiveNetworkInfo(null);
		click("btn_login_by_fastenter");
		shadowOf(cm).setActiveNetworkInfo(net);
		assertTrue(toast().contains(str("bp_public_net_unuse")));
		// The count falling back to the baseline shows that the loading timer was cancelled.
		idleUntil(() -> timerThreads() == timers);
		assertEquals(0, BPLoginViewsHelper.getCurrentId());

		click("btn_login_by_fastenter");
		// With the network back, guest entry opens page 6, then a warning dialog replaces the
		// login dialog.
		assertEquals(6, BPLoginViewsHelper.getCurrentId());
		Dialog warning = dialogWith(id("btn_guest2normal_warning_login"));
		assertFalse(dialog.isShowing());
		String guest = PrefUtil.getGusetAccount(activity);
		// The guest name is ty followed by eight digits, and it is saved DES-encrypted as the
		// first account.
		assertTrue(guest, guest.matches("ty\\d{8}"));
		assertTrue(BPUserInfo.getInstance().isGuest());
		BPAccount saved = BPAccountHelper.getAccounts(activity).get(0);
		assertEquals(guest, DES.decryptDES(saved.getUserName()));
		// No code arrives until the warning's login button is pressed.
		assertTrue(results.isEmpty());
		warning.findViewById(id("btn_guest2normal_warning_login")).performClick();
		assertEquals(0, (int) results.get(0));

		// the saved guest name logs in again through fastEnter
		results.clear();
		// Counts fastEnter requests so the relogin can be shown to add exactly one.
		int before = server.received("fastEnter").size();
		open();
		// The saved guest makes open() start on page 7; its enter button logs in again, and the
		// warning shows once more.
		assertEquals(7, BPLoginViewsHelper.getCurrentId());
		click("btn_login_with_account_enter");
		clickIn("btn_guest2normal_warning_login");
		assertEquals(0, (int) results.get(0));
		assertEquals(before + 1, server.received("fastEnter").size());
		assertEquals(guest, PrefUtil.getGusetAccount(activity));
	}

	@Test
	public void registerByPhoneLogsIn() throws Exception {
		String phone = phone("reg");
		Dialog dialog = open();
		click("tv_login_init_register");
		type("et_ty_register_phone", phone);
		// Requesting a code sends it through the server and starts a countdown that disables the
		// button and changes its label.
		click("btn_ty_register_getcode");
		String code = code(phone);
		idleUntil(() -> !v("btn_ty_register_getcode").isEnabled());
		assertTrue(((TextView) v("btn_ty_register_getcode")).getText().toString().endsWith("秒后重新获取"));
		type("et_ty_register_verifycode", code);
		type("et_ty_register_pwd_byphone", "secret12");
		click("btn_ty_register_byphone");
		waitLogin(0);
		assertFalse(dialog.isShowing());
		assertEquals(phone, BPUserInfo.getInstance().getPhone());
		// The phone becomes both the user's phone and the default saved account, and a success
		// toast shows.
		assertEquals(phone, BPPrivateFile.getDefaultAccount(activity));
		assertTrue(toast().contains(str("bp_register_result_successed")));
	}

	@Test
	public void registerByAccountNameChecksTheNameAndToastsServerErrors() throws Exception {
		String taken = "h6taken" + System.nanoTime() % 10000;
		server.addAccount(taken, "secret12", "");
		open();
		click("tv_login_init_register");
		click("tv_ty_register_by_account");
		type("et_ty_register_byaccount_pwd", "secret12");
		type("et_ty_register_account", "abc12");
		// abc12 and then ty12345678 are both refused before sending: no code arrives and the
		// server gets no userReg request. The second has the same shape as the guest names checked
		// above.
		click("btn_ty_register_byaccount");
		assertTrue(results.isEmpty());
		type("et_ty_register_account", "ty12345678");
		click("btn_ty_register_byaccount");
		assertTrue(results.isEmpty());
		assertTrue(server.received("userReg").isEmpty());
		type("et_ty_register_account", taken);
		click("btn_ty_register_byaccount");
		// A taken name does reach the server, whose answer shows as the existed toast.
		idleUntil(() -> toast().contains(str("bp_register_result_existed")));
		String fresh = "h6fresh" + System.nanoTime() % 10000;
		type("et_ty_register_account", fresh);
		type("et_ty_register_byaccount_pwd", "secret12");
		click("btn_ty_register_byaccount");
		// A fresh name registers, logs in and becomes the default account.
		waitLogin(0);
		assertEquals(fresh, BPPrivateFile.getDefaultAccount(activity));
	}

	@Test
	public void aRegisteredPhoneLeadsToFindPasswordOrLogin() throws Exception {
		String phone = phone("occ");
		server.addAccount(phone, "secret12", phone);
		open();
		click("tv_login_init_register");
		type("et_ty_register_phone", phone);
		click("btn_ty_register_getcode");
		// For a phone that already has an account, getting a code switches to page 8 instead,
		// which names the phone.
		idleUntil(() -> BPLoginViewsHelper.getCurrentId() == 8);
		assertTrue(texts(BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_REGISTER_WARNING_ACCOUNT_OCCUPIED)).contains(phone));
		// Its find-password link opens page 9; back returns to page 8, whose login button opens
		// page 5 with the phone already in the username field.
		click("tv_findpwd_enter");
		assertEquals(9, BPLoginViewsHelper.getCurrentId());
		BPLoginUtil.mLoginDiaglog.onBackPressed();
		click("btn_login_account_occupied_enter");
		assertEquals(5, BPLoginViewsHelper.getCurrentId());
		assertEquals(phone, ((TextView) v("et_ty_login_by_account_username")).getText().toString());
	}

	@Test
	public void findPasswordResetsItAndShowsCustomerService() throws Exception {
		String phone = phone("find");
		server.addAccount(phone, "oldpass1", phone);
		// The server reports modes 5 and 6 before the dialog opens.
		sdkInit(5, 6);
		open();
		click("btn_login_by_safeenter");
		click("tv_ty_login_forgetpwd");
		type("et_ty_bindphone_phone", phone);
		click("btn_ty_findpwd_getcode");
		// The code sent to the phone plus a new password reset the account; success returns to
		// page 3 with a toast, and the new password then logs in.
		type("et_ty_bindphone_verifycode", code(phone));
		type("et_ty_findpwd_pwd", "newpass1");
		click("btn_ty_findpwd");
		idleUntil(() -> BPLoginViewsHelper.getCurrentId() == 3);
		assertTrue(toast().contains(str("bp_find_pwd_success")));
		type("et_ty_login_by_account_username", phone);
		type("et_ty_login_by_account_password", "newpass1");
		click("btn_login_by_account_enter");
		waitLogin(0);

		open();
		// Jumps straight to the find-password page to reach the customer-service contacts.
		BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_FIND_PASSWORD, true);
		click("tv_findpwd_by_customerservice");
		String shown = texts(BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_FIND_PASSWORD));
		// The page must list both numbers and the site.
		assertTrue(shown, shown.contains("800012345") && shown.contains("4008001234") && shown.contains("www.game.example"));
		click("ty_findpwd_kftel_tv");
		// Tapping the phone number asks for confirmation; its negative button starts an
		// ACTION_CALL intent with a tel: URI.
		AlertDialog call = (AlertDialog) latestDialog();
		call.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "确定"
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
		// The website link starts a chooser, and the intent wrapped in EXTRA_INTENT carries the
		// http URL.
		click("ty_findpwd_website_tv");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent web = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.game.example", web.getDataString());
	}

	@Test
	public void bindPhoneWarningBindsThePhoneThenFinishesTheLogin() throws Exception {
		String name = "h6nophone" + System.nanoTime() % 1000;
		String phone = phone(name);
		// An account with an empty phone gets the bind-phone warning after login, before any code
		// reaches the listener.
		server.addAccount(name, "secret12", "");
		open();
		click("btn_login_by_safeenter");
		type("et_ty_login_by_account_username", name);
		type("et_ty_login_by_account_password", "secret12");
		click("btn_login_by_account_enter");
		Dialog warning = dialogWith(id("btn_login_bind_phone"));
		assertTrue(results.isEmpty());
		// Ticking the checkbox turns off the saved preference that shows this warning.
		warning.findViewById(id("show_bindphone_checkbox")).performClick();
		assertFalse(PrefUtil.isShowBindPhone(activity));
		warning.findViewById(id("btn_login_bind_phone")).performClick();
		Dialog bind = dialogWith(id("et_popwindow_phone_input"));
		set(bind, "et_popwindow_phone_input", phone);
		// Baseline of looping threads; the count must come back to it once binding ends, so the
		// countdown thread stops.
		int before = TestSupport.loopingThreads();
		bind.findViewById(id("btn_popwindow_get_verify_code")).performClick();
		// Waits for the sent toast before reading the code from the server.
		idleUntil(() -> toast().startsWith("验证码已发送"));
		set(bind, "et_popwindow_verify_code_input", code(phone));
		bind.findViewById(id("btn_ty_popwindow_bind_phone_ok")).performClick();
		// Binding sets the phone, closes the dialog, toasts success and completes the login with
		// code 0.
		waitLogin(0);
		idleUntil(() -> TestSupport.loopingThreads() == before);
		assertEquals(phone, BPUserInfo.getInstance().getPhone());
		assertFalse(bind.isShowing());
		assertTrue(toast().contains(str("bp_password_bind_phone_success")));
	}

	@Test
	public void bindPhoneWarningEnterFinishesAndAGuestBindUpgradesTheAccount() throws Exception {
		open();
		// A guest login first, so that its name can later be used to log in by name.
		click("btn_login_by_fastenter");
		clickIn("btn_guest2normal_warning_login");
		String guest = PrefUtil.getGusetAccount(activity);

		String name = "h6enter" + System.nanoTime() % 1000;
		server.addAccount(name, "secret12", "");
		results.clear();
		loginByName(name, "secret12");
		// For a name without a phone, the warning's enter link finishes the login with code 0
		// without binding.
		clickIn("tv_login_bindphone_enter");
		assertEquals(0, (int) results.get(0));

		// a guest (status 2) logging in by name binds with a password: the account becomes the phone
		results.clear();
		loginByName(guest, "hackme");
		clickIn("btn_login_bind_phone");
		Dialog bind = dialogWith(id("et_popwindow_phone_input"));
		String phone = phone(guest);
		set(bind, "et_popwindow_phone_input", phone);
		bind.findViewById(id("btn_popwindow_get_verify_code")).performClick();
		idleUntil(() -> toast().startsWith("验证码已发送"));
		int enrollments = server.received("userEnrollment").size();
		set(bind, "et_bind_phone_pwd_input", "abc");
		set(bind, "et_popwindow_verify_code_input", code(phone));
		bind.findViewById(id("btn_ty_popwindow_bind_phone_pwd_ok")).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A too-short password is refused locally: a toast, no progress dialog and no new
		// userEnrollment request.
		assertTrue(toast().contains(str("bp_public_password_illegal")));
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof BPProgressDialog && d.isShowing()));
		assertEquals(enrollments, server.received("userEnrollment").size());
		set(bind, "et_bind_phone_pwd_input", "secret56");
		set(bind, "et_popwindow_verify_code_input", "0");
		// A wrong code reaches the server, whose error shows as resultcode10002 followed by the
		// failed text.
		bind.findViewById(id("btn_ty_popwindow_bind_phone_pwd_ok")).performClick();
		idleUntil(() -> toast().contains("resultcode10002" + str("bp_gtn_result_failed")));
		set(bind, "et_popwindow_verify_code_input", code(phone));
		bind.findViewById(id("btn_ty_popwindow_bind_phone_pwd_ok")).performClick();
		waitLogin(0);
		// The game sees the phone as the user name, not a guest, with the phone as its phone, and
		// the bind password becomes the saved default.
		assertEquals(phone + "|false|" + phone, seen);
		assertFalse(BPUserInfo.getInstance().isGuest());
		assertEquals(phone, BPPrivateFile.getDefaultAccount(activity));
		assertEquals("secret56", BPPrivateFile.getDefaultPassword(activity));
	}

	@Test
	public void qqAndWeiboLoginKeepTheOpenIdAndAutoLoginByTheLastRoute() throws Exception {
		// Auto-login off, so BPLogin shows the dialog instead of logging in again.
		PrefUtil.setAutoFalse(activity);
		BPPlatformEntry.getInstance().BPLogin(activity, listener);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click("iv_login_by_qq");
		Intent qq = shadowOf(activity).getNextStartedActivity();
		// Builds the activity from the intent the QQ icon started; it logs in and then finishes
		// itself.
		Activity qqActivity = Robolectric.buildActivity(TYQQLoginActivity.class, qq).setup().get();
		waitLogin(0);
		idleUntil(() -> qqActivity.isFinishing());
		assertFalse(PrefUtil.getQQOpenId(activity).isEmpty());
		String qqUid = BPUserInfo.getInstance().getUid();
		// A QQ login saves an open id and records loginBy 3.
		assertEquals(3, BPUserInfo.getInstance().getLoginBy());

		results.clear();
		// With auto-login back on, BPLogin repeats the QQ route without a dialog and gets the same
		// uid.
		BPPlatformEntry.getInstance().BPLogin(activity, listener);
		waitLogin(0);
		assertNull(BPLoginUtil.mLoginDiaglog);
		assertEquals(qqUid, BPUserInfo.getInstance().getUid());

		// The same for Weibo: after a Weibo login, the next auto-login follows Weibo and gives its
		// uid rather than the QQ one.
		PrefUtil.setAutoFalse(activity);
		results.clear();
		BPPlatformEntry.getInstance().BPLogin(activity, listener);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click("iv_login_by_sina");
		Intent wb = shadowOf(activity).getNextStartedActivity();
		Activity wbActivity = Robolectric.buildActivity(TYSinaLoginActivity.class, wb).setup().get();
		waitLogin(0);
		idleUntil(() -> wbActivity.isFinishing());
		String wbUid = BPUserInfo.getInstance().getUid();
		assertFalse(wbUid.equals(qqUid));
		results.clear();
		BPPlatformEntry.getInstance().BPLogin(activity, listener);
		waitLogin(0);
		assertEquals(wbUid, BPUserInfo.getInstance().getUid());
	}

	@Test
	public void aLaunchByAThirdAppLogsInWithItsAccountAndSavesIt() throws Exception {
		String name = "h6third" + System.nanoTime() % 1000;
		server.addAccount(name, "secret12", phone(name));
		// loginInfo is a JSON string extra; loginType 0 carries a DES-encrypted name and password.
		Intent launch = new Intent().putExtra("loginInfo", new org.json.JSONObject().put("loginType", "0")
				.put("userName", DES.encryptDES(name)).put("password", DES.encryptDES("secret12")).toString());
		// Rebuilt with the launch intent so that the activity handed to BPAllowLoginFormThirdApp
		// carries loginInfo.
		activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
		BPPlatformEntry.getInstance().BPAllowLoginFormThirdApp(activity, true);
		waitLogin(0);
		// The third-app login saves the account like a normal one: encrypted in the list, plain as
		// the defaults.
		assertEquals(DES.encryptDES(name), BPAccountHelper.getAccounts(activity).get(0).getUserName());
		assertEquals(name, BPPrivateFile.getDefaultAccount(activity));
		assertEquals("secret12", BPPrivateFile.getDefaultPassword(activity));

		// a Weibo login handed over in a fresh game, before any Weibo listener is set
		org.robolectric.util.ReflectionHelpers.setStaticField(BPLoginUtil.class, "mSinaLoginListener", null);
		// Cleared as in setUp, together with the Weibo listener above.
		java.lang.reflect.Field f = BPLoginUtil.class.getDeclaredField("mContext");
		f.setAccessible(true);
		f.set(null, null);
		PrefUtil.setAutoFalse(activity);
		results.clear();
		String openId = "wb" + System.nanoTime() % 100000;
		// loginType 1 passes an open id and a nickname in plain text; the thirdLogin request must
		// carry the open id DES-encrypted.
		launch = new Intent().putExtra("loginInfo", new org.json.JSONObject().put("loginType", "1")
				.put("userName", openId).put("password", "nick").toString());
		activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
		BPPlatformEntry.getInstance().BPAllowLoginFormThirdApp(activity, true);
		waitLogin(0);
		assertEquals(DES.encryptDES(openId), server.received("thirdLogin").get(0).get("openId"));
	}

	private static long welcomeWindows(android.view.WindowManager wm) {
		// Counts the windows held by the WindowManager shadow whose text includes the welcome
		// phrase.
		return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm))
				.getViews().stream().filter(w -> texts(w).contains("欢迎账号")).count();
	}

	private static long timerThreads() {
		// Counts live threads whose names start with Timer-.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
	}
}
