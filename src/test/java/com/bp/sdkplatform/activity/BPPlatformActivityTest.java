/*
 * Exercises the platform pages of BPPlatformActivity under Robolectric. Each test logs a user in
 * through TestSupport or guestLogin, then calls a BPPlatformEntry method that starts the activity,
 * and builds the started intent with started(). Views are found by resource name through MResource
 * under the content view, and the current page is the child shown by the viewflipper. Steps that
 * reach the server are followed by idleUntil on a toast, a page change or the activity finishing.
 * Results are then checked against BPUserInfo, BPPrivateFile and the requests the PlatformServer
 * recorded.
 */
package com.bp.sdkplatform.activity;

import static com.evtarex.dmxklApp.TestSupport.idleUntil;
import static com.evtarex.dmxklApp.TestSupport.latestDialog;
import static com.evtarex.dmxklApp.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.chat.BPChatParams;
import com.bp.sdkplatform.chat.TYChatActivity;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.stub.PlatformServer;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DateUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PopupWindowView;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.view.BPAccManagerView;
import com.bp.sdkplatform.view.BPFixPasswordView;
import com.bp.sdkplatform.view.BPGuestToNormalView;
import com.bp.sdkplatform.view.BPPasswordBindMailView;
import com.bp.sdkplatform.view.BPPasswordBindPhoneView;
import com.bp.sdkplatform.view.BPUserInfoView;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.evtarex.dmxklApp.TestSupport;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.Map;

/** The platform pages, each opened through the BPPlatformEntry call that starts BPPlatformActivity. */
@RunWith(RobolectricTestRunner.class)
public class BPPlatformActivityTest {
	/**
	 * started() and several checks read the started-activity queue of this application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final BPPlatformEntry entry = BPPlatformEntry.getInstance();
	private final BPUserInfo user = BPUserInfo.getInstance();
	private PlatformServer server;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		// A plain activity acting as the game that calls the entry methods.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private BPPlatformActivity started() {
		// Takes queued start intents until one targets BPPlatformActivity, discarding the others
		// on the way.
		Intent i;
		do {
			i = shadowOf(app).getNextStartedActivity();
		} while (!BPPlatformActivity.class.getName().equals(i.getComponent().getClassName()));
		// Building with that intent runs the activity through setup; every page must come without
		// an action bar.
		BPPlatformActivity a = Robolectric.buildActivity(BPPlatformActivity.class, i).setup().get();
		assertNull(a.getActionBar());
		return a;
	}

	private static View root(Activity a) {
		return a.findViewById(android.R.id.content);
	}

	private View f(View root, String id) {
		return root.findViewById(MResource.findViewId(app, id));
	}

	private void click(View root, String id) {
		f(root, id).performClick();
	}

	private void type(View root, String id, String text) {
		((EditText) f(root, id)).setText(text);
	}

	private String str(String name) {
		return app.getString(MResource.findString(app, name));
	}

	private boolean toasted(String text) {
		// A message can come as a plain toast or as a custom toast whose text sits in toast_tv, so
		// both are checked.
		return ShadowToast.showedToast(text) || ShadowToast.showedCustomToast(text, MResource.findViewId(app, "toast_tv"));
	}

	private View page(Activity a) {
		// The shown page is the current child of the viewflipper.
		return ((ViewFlipper) f(root(a), "viewflipper")).getCurrentView();
	}

	/** A guest logged in through auto-login with a saved guest name (fastEnter), past the guest warning. */
	private void guestLogin() throws Exception {
		// A default guest name and password, with auto-login on and third-party login off, make
		// BPLogin log in by itself.
		BPPrivateFile.setDefalutAccount(game, "ty10000001");
		BPPrivateFile.setDefalutPassword(game, "hackme");
		PrefUtil.setAutoTrue(game);
		PrefUtil.setIsLoginThird(game, false);
		final int[] result = { -1 };
		entry.BPLogin(game, new BPLoginListener() {
			public void finishLogin(int code) {
				result[0] = code;
			}

			public void onCanceled() {
			}
		});
		// Waits for the guest warning dialog, presses its login button, then waits for code 0 with
		// the user marked as guest.
		idleUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.btn_guest2normal_warning_login) != null);
		latestDialog().findViewById(R.id.btn_guest2normal_warning_login).performClick();
		idleUntil(() -> result[0] == 0 && user.isGuest());
	}

	@Test
	public void accountCentreShowsTheAccountOpensItsPagesAndLogsOut() throws Exception {
		TestSupport.login(game, "pfcentre01");
		String phone = user.getPhone();
		final int[] out = { -1 };
		entry.BPSetOnLogoutListener(code -> out[0] = code);
		entry.BPAccessAccountManager(game);
		BPPlatformActivity a = started();
		View root = root(a);
		String shown = texts(root);
		// The phone is masked as its first three digits, four stars and the rest from index 7, so
		// 13812345678 shows as 138****5678.
		assertTrue(shown, shown.contains("pfcentre01") && shown.contains(phone.substring(0, 3) + "****" + phone.substring(7))
				&& shown.contains("SDK:3.1.4"));
		// Each row must open its page class, and back must return to BPAccManagerView.
		String[] rows = { "rl_user_profile", "layout_fix_pwd", "layout_bind_phone", "layout_bind_email" };
		Class<?>[] pages = { BPUserInfoView.class, BPFixPasswordView.class, BPPasswordBindPhoneView.class,
				BPPasswordBindMailView.class };
		for (int i = 0; i < rows.length; i++) {
			click(root, rows[i]);
			assertTrue(rows[i], pages[i].isInstance(page(a)));
			a.onBackPressed();
			assertTrue(page(a) instanceof BPAccManagerView);
		}
		click(root, "layout_charge_record");
		// Charge record starts its own activity rather than a page.
		assertEquals(BPChargeRecordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(root, "layout_logout");
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> out[0] == 0);
		assertTrue(a.isFinishing());
		assertFalse(entry.BPIsLogined());
	}

	@Test
	public void profileSavesItsChangesAndRefreshesTheCentre() throws Exception {
		TestSupport.login(game, "pfprofile1");
		// A blank profile with sex 1, so a change in every field can be seen in the request.
		user.setNickName("");
		user.setSex("1");
		user.setBirthday("");
		entry.BPAccessAccountManager(game);
		BPPlatformActivity a = started();
		View root = root(a);
		click(root, "rl_user_profile");
		click(root, "layout_age");
		// Cancelling the date wheel changes nothing, so saving toasts that there is nothing to
		// update.
		click(shadowOf(app).getLatestPopupWindow().getContentView(), "btn_datetime_cancel");
		click(root, "iv_right_btn");
		assertTrue(ShadowToast.showedToast("没有什么要更新的"));

		type(root, "et_nickname", "小明");
		// The sex button reacts to an ACTION_UP touch; the request later carries sex 2.
		f(root, "sex_btn").onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		click(root, "layout_age");
		// Year 2000, month 1, day 15 become the birthday 2000-01-15, shown as age plus
		// constellation from DateUtil.
		View wheel = shadowOf(app).getLatestPopupWindow().getContentView();
		((NumberPicker) f(wheel, "year")).setValue(2000);
		((NumberPicker) f(wheel, "month")).setValue(1);
		((NumberPicker) f(wheel, "day")).setValue(15);
		click(wheel, "btn_datetime_sure");
		assertTrue(texts(root).contains(DateUtil.string2Age("2000-01-15") + "岁/" + DateUtil.date2Constellation("2000-01-15")));
		click(root, "layout_region");
		wheel = shadowOf(app).getLatestPopupWindow().getContentView();
		((NumberPicker) f(wheel, "province")).setValue(2);
		// Province index 2 shows as 广东 广州 and is sent as a separate province and city.
		click(wheel, "btn_datetime_sure");
		assertEquals("广东 广州", ((TextView) f(root, "et_region")).getText().toString());

		// The head image opens a bottom menu; item 0 starts a pick whose result is a content URI,
		// then a second start whose bitmap under data becomes the shown image.
		click(root, "bp_ui_user_info_head_imageview");
		((PopupWindowView) f(root, "bp_bottom_pop_win")).getListview().performItemClick(null, 0, 0);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.example/images/7")));
		Bitmap photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertSame(photo, ((BitmapDrawable) ((ImageView) f(root, "bp_ui_user_info_head_imageview")).getDrawable()).getBitmap());

		// Port 1 for the HTTP proxy makes the save fail with a network error; finally puts the
		// server port back so later requests reach it.
		System.setProperty("http.proxyPort", "1");
		try {
			click(root, "iv_right_btn");
			idleUntil(() -> ShadowToast.showedToast(str("bp_err_network_error")));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		click(root, "iv_right_btn");
		// Success returns to the account centre, which shows the new nickname.
		idleUntil(() -> page(a) instanceof BPAccManagerView);
		assertTrue(texts(root).contains("小明"));
		Map<String, String> sent = server.received("changeUserInfo").get(0);
		assertEquals("小明|2|2000-01-15", sent.get("nickname") + "|" + sent.get("sex") + "|" + sent.get("birthday"));
		assertEquals("广东|广州", sent.get("province") + "|" + sent.get("city"));
		// The uploaded head can be read back from the server; 0xFF is the first byte of a JPEG.
		assertEquals(0xFF, new URL("http://files.chat-service.example/head/" + user.getUid() + ".jpg").openStream().read());
		assertEquals("小明|2|2000-01-15", user.getNickName() + "|" + user.getSex() + "|" + user.getBirthday());
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	public void profileRowsScrollIntoALandscapeScreen() throws Exception {
		// Runs on a landscape screen 640dp wide and 360dp high.
		TestSupport.login(game, "pfprofile2");
		entry.BPAccessAccountManager(game);
		BPPlatformActivity a = started();
		click(root(a), "rl_user_profile");
		shadowOf(Looper.getMainLooper()).idle();
		View last = f(root(a), "layout_logout");
		View scroll = last;
		// Walks up from the last row to its enclosing ScrollView.
		while (!(scroll instanceof ScrollView)) {
			scroll = (View) scroll.getParent();
		}
		((ScrollView) scroll).fullScroll(View.FOCUS_DOWN);
		shadowOf(Looper.getMainLooper()).idle();
		Rect shown = new Rect();
		assertTrue(last.getGlobalVisibleRect(shown));
		// After scrolling to the bottom, the visible rectangle of the row must be its full height,
		// so nothing is clipped.
		assertEquals(last.getHeight(), shown.height());
	}

	@Test
	public void bindPhoneStraightFromTheEntryCountsDownAndBinds() throws Exception {
		TestSupport.login(game, "pfphone01");
		entry.BPAccessBindPhone(game);
		BPPlatformActivity a = started();
		View root = root(a);
		// Baseline of looping threads, so the countdown thread can be shown to end.
		int before = TestSupport.loopingThreads();
		type(root, "et_phone", "13800138001");
		click(root, "iv_get_verify_code");
		// Waits until the server holds a code and the label ends with the get-again text.
		idleUntil(() -> server.lastCode("13800138001") != null
				&& ((TextView) f(root, "tv_get_verify_code_text")).getText().toString().endsWith(str("password_bind_phone_layout_string_get_verify_code_again")));
		// A wrong code is refused with the verify-code error toast; the right one finishes the
		// activity and sets the phone.
		type(root, "et_verify_code_input", "000000");
		click(root, "btn_bind_without_pwd");
		idleUntil(() -> toasted(str("bp_password_bind_phone_verify_code_error")));
		type(root, "et_verify_code_input", server.lastCode("13800138001"));
		click(root, "btn_bind_without_pwd");
		idleUntil(a::isFinishing);
		assertTrue(toasted(str("bp_password_bind_phone_success")));
		assertEquals("13800138001", user.getPhone());
		idleUntil(() -> TestSupport.loopingThreads() == before);
	}

	@Test
	public void guestBindsPhoneWithAPasswordAndBecomesThatAccount() throws Exception {
		guestLogin();
		entry.BPAccessBindPhone(game);
		BPPlatformActivity a = started();
		View root = root(a);
		// Guests get the form with a password field.
		assertTrue(f(root, "layout_bind_phone_pwd").isShown());
		type(root, "et_phone", "13800138002");
		click(root, "iv_get_verify_code");
		idleUntil(() -> ((TextView) f(root, "tv_get_verify_code_text")).getText().toString()
				.endsWith(str("password_bind_phone_layout_string_get_verify_code_again")));
		type(root, "et_verify_code_input", server.lastCode("13800138002"));
		type(root, "et_bind_phone_pwd_input", "newpass1");
		click(root, "btn_bind_with_pwd");
		idleUntil(a::isFinishing);
		assertTrue(toasted(str("bp_gtn_result_succeed")));
		// The phone becomes both user name and phone, the user stops being a guest, and the new
		// password is saved as the default.
		assertEquals("13800138002|13800138002", user.getUserName() + "|" + user.getPhone());
		assertFalse(entry.BPIsGuest());
		assertEquals("newpass1", BPPrivateFile.getDefaultPassword(game));
	}

	@Test
	public void eachLoginStartsFromThatUsersOwnProfile() throws Exception {
		String first = TestSupport.login(game, "pfswitch01");
		// The first user's nickname is set on the server, while its email is set only locally.
		server.setNickname(first, "阿明");
		user.setEmail("aming@game.example");
		TestSupport.login(game, "pfswitch02");
		entry.BPAccessAccountManager(game);
		String shown = texts(root(started()));
		// After the second user logs in, neither the first user's nickname nor its masked email
		// (first three and last four characters) may show, and the profile fields are empty.
		assertFalse(shown, shown.contains("阿明") || shown.contains("ami****mple"));
		assertEquals("", user.getNickName() + user.getEmail() + user.getBirthday());

		// With the first user as the default account, BPLogin logs in as that user, and the centre
		// shows the nickname loaded from the server.
		BPPrivateFile.setDefalutAccount(game, "pfswitch01");
		final int[] result = { -1 };
		entry.BPLogin(game, new BPLoginListener() {
			public void finishLogin(int code) {
				result[0] = code;
			}

			public void onCanceled() {
			}
		});
		idleUntil(() -> result[0] == 0);
		entry.BPAccessAccountManager(game);
		assertTrue(texts(root(started())).contains("阿明"));
	}

	@Test
	public void bindMailFromTheCentreShowsItThere() throws Exception {
		TestSupport.login(game, "pfmail0001");
		user.setEmail("");
		entry.BPAccessAccountManager(game);
		BPPlatformActivity a = started();
		View root = root(a);
		click(root, "layout_bind_email");
		type(root, "et_email", "pfmail@game.example");
		click(root, "iv_get_verify_code");
		idleUntil(() -> ((TextView) f(root, "tv_get_verify_code_text")).getText().toString()
				.endsWith(str("password_bind_phone_layout_string_get_verify_code_again")));
		type(root, "et_verify_code_input", server.lastCode("pfmail@game.example"));
		click(root, "btn_bind");
		idleUntil(() -> page(a) instanceof BPAccManagerView);
		// Waits for the progress dialog to close before the toast and label are checked.
		idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof BPProgressDialog && d.isShowing()));
		assertTrue(toasted(str("bp_password_bind_email_success")));
		// The email is masked as its first three characters, four stars and its last four.
		assertEquals("pfm****mple", ((TextView) f(root, "tv_acc_manager_emailbinding")).getText().toString());
	}

	@Test
	public void changePasswordChecksTheRulesAndTheServerAndUpdatesTheSavedAccount() throws Exception {
		TestSupport.login(game, "pfpwd00001");
		entry.BPAccessAccountManager(game);
		BPPlatformActivity a = started();
		View root = root(a);
		click(root, "layout_fix_pwd");
		type(root, "et_password_old", "secret12");
		type(root, "et_password_new", "newpass1");
		type(root, "et_password_new_again", "newpass2");
		// A mismatched repeat is caught without a request, so the toast is checked right away.
		click(root, "btn_ty_fix_pwd_ok");
		assertTrue(toasted(str("bp_fix_password_not_match")));
		type(root, "et_password_old", "wrong123");
		type(root, "et_password_new_again", "newpass1");
		click(root, "btn_ty_fix_pwd_ok");
		// A wrong old password is refused by the server.
		idleUntil(() -> toasted(str("bp_fix_password_old_pwd_error")));
		type(root, "et_password_old", "secret12");
		click(root, "btn_ty_fix_pwd_ok");
		idleUntil(() -> page(a) instanceof BPAccManagerView);
		assertTrue(toasted(str("bp_fix_password_successed")));
		// Success also updates the saved default password.
		assertEquals("newpass1", BPPrivateFile.getDefaultPassword(game));
	}

	@Test
	public void guestUpgradesToANormalAccountAndAFailureToastsItsText() throws Exception {
		guestLogin();
		entry.BPAccessAccountManager(game);
		BPPlatformActivity a = started();
		View root = root(a);
		click(root, "rl_guest_to_formal");
		assertTrue(page(a) instanceof BPGuestToNormalView);
		type(root, "bp_gtn_username_input", "pfupgrade1");
		type(root, "bp_gtn_pwd", "upgrade12");
		type(root, "bp_gtn_repwd", "upgrade12");
		String token = user.getToken();
		// An expired token makes the server refuse the upgrade; the toast is resultcode20003
		// followed by the failed text.
		user.setToken("expired");
		click(root, "btn_bp_gtn");
		idleUntil(() -> toasted("resultcode20003" + str("bp_gtn_result_failed")));
		user.setToken(token);
		click(root, "btn_bp_gtn");
		// With the real token the upgrade finishes the activity, and the new name becomes both
		// user name and default account.
		idleUntil(a::isFinishing);
		assertTrue(toasted(str("bp_gtn_result_succeed")));
		assertEquals("pfupgrade1", user.getUserName());
		assertFalse(entry.BPIsGuest());
		assertEquals("pfupgrade1", BPPrivateFile.getDefaultAccount(game));
	}

	@Test
	public void forumAndStrategyLoadTheirPagesDownloadAnApkAndReturnToTheGame() throws Exception {
		TestSupport.login(game, "pfforum001");
		entry.BPAccessStrategy(game);
		View root = root(started());
		String url = shadowOf((WebView) f(root, "bp_forum_webview")).getLastLoadedUrl();
		// Strategy loads its page with a gameId parameter.
		assertTrue(url, url.startsWith("http://files.gameportal.example/html/game/raiders/index.html?gameId="));
		assertTrue(texts(root).contains(str("bp_title_strategy")));

		final boolean[] exited = { false };
		// This exit listener must fire when the left button closes the page.
		entry.BPPlatformExit(() -> exited[0] = true);
		entry.BPAccessForum(game);
		BPPlatformActivity a = started();
		root = root(a);
		WebView web = (WebView) f(root, "bp_forum_webview");
		url = shadowOf(web).getLastLoadedUrl();
		// The forum URL logs in with the DES-encrypted name and password.
		assertTrue(url, url.startsWith("http://bbs.forum-site.example/auto.php?action=login")
				&& url.endsWith("&username=" + DES.encryptDES("pfforum001") + "&password=" + DES.encryptDES("secret12")));
		assertTrue(texts(root).contains(str("bp_title_forum")));
		// Links load in the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://bbs.forum-site.example/thread.php");
		assertEquals("http://bbs.forum-site.example/thread.php", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).setCanGoBack(true);
		// The back tool reacts to an ACTION_UP touch and refresh to a click; each WebView call
		// must happen exactly once.
		f(root, "bp_forum_tool_back").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		click(root, "bp_forum_tool_refresh");
		assertEquals("1 1", shadowOf(web).getGoBackInvocations() + " " + shadowOf(web).getReloadInvocations());

		// Starts an apk download; the loop below advances looper time and real time for up to 300
		// rounds, until both the install intent and the done notification are seen.
		shadowOf(web).getDownloadListener().onDownloadStart("http://files.gameportal.example/download/game.apk", "", "",
				"application/vnd.android.package-archive", 6);
		Intent install = null;
		Notification done = null;
		for (int i = 0; i < 300 && (install == null || done == null); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			// Keeps the last non-null intent, since the queue may be empty on later rounds.
			install = next != null ? next : install;
			Notification n = shadowOf((NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE)).getNotification(19172439);
			// The notification counts as done once its content view shows the finished text.
			done = n != null && texts(n.contentView.apply(app, null)).contains("App已下载完成") ? n : done;
			Thread.sleep(10);
		}
		assertTrue(done != null && install != null);
		// The install intent is an ACTION_VIEW of the apk MIME type pointing at game.apk.
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
		assertTrue(install.getData().getPath().endsWith("/game.apk"));

		click(root, "bp_left_btn");
		assertTrue(a.isFinishing() && exited[0]);
	}

	@Test
	public void messageCentreOpensTheChatAndNearbyPlayersCanBeFollowed() throws Exception {
		TestSupport.login(game, "pfmsg00001");
		entry.BPAccessMsg(game);
		BPPlatformActivity a = started();
		// With no messages, the empty tip shows.
		assertTrue(f(root(a), "no_message_tips").isShown());
		a.finish();

		BPChatParams params = new BPChatParams();
		params.setEnterFlag("msgCenter");
		// Opens the chat through startChat with the msgCenter flag and builds the started chat
		// activity.
		entry.startChat(game, params);
		TYChatActivity chat = Robolectric.buildActivity(TYChatActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		idleUntil(() -> texts(root(chat)).contains("游戏Bug反馈区"));
		shadowOf(chat).setCurrentFocus(f(root(chat), "ty_chat_msg_editText"));
		type(root(chat), "ty_chat_msg_editText", "充值没到账");
		click(root(chat), "ty_msg_send_btn");
		// The server's reply must appear in the chat before it closes.
		idleUntil(() -> texts(root(chat)).contains("您的问题已收到"));
		chat.finish();

		entry.BPAccessMsg(game);
		a = started();
		View root = root(a);
		ListView list = (ListView) f(root, "msgcenter_info_listView");
		// The message centre then lists one conversation headed 客服中心 containing the reply, hides
		// the empty tip, and a click on the row opens the chat.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(texts(row), texts(row).startsWith("客服中心\n") && texts(row).contains("您的问题已收到"));
		assertFalse(f(root, "no_message_tips").isShown());
		list.performItemClick(row, 0, 0);
		assertEquals(TYChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		a.onBackPressed();
		assertTrue(a.isFinishing());

		server.addAccount("pfnear0001", "secret12", "");
		// The added account appears as a nearby person with the unknown-nickname text and 100m;
		// its second child follows that person.
		entry.bpAccessNearbyPerson(game);
		final ListView people = (ListView) f(root(started()), "lv_list");
		idleUntil(() -> people.getAdapter().getCount() == 1);
		ViewGroup person = (ViewGroup) people.getAdapter().getView(0, null, people);
		assertEquals(str("bp_nearby_person_unknow_nick") + "  100m", ((TextView) person.getChildAt(0)).getText().toString());
		person.getChildAt(1).performClick();
		idleUntil(() -> toasted(str("bp_nearby_person_follow_success")));
		assertTrue(texts(people.getAdapter().getView(0, null, people)).contains(str("bp_nearby_person_had_follow")));
	}

	@Test
	public void verifyPhoneDialogBindsOrReportsTheClose() throws Exception {
		TestSupport.login(game, "pfverify01");
		final Object[] got = new Object[2];
		entry.bpVerifyPhone(game, (result, phone) -> {
			got[0] = result;
			got[1] = phone;
		});
		Dialog d = latestDialog();
		View root = d.getWindow().getDecorView();
		type(root, "et_popwindow_phone_input", "13800138009");
		click(root, "btn_popwindow_get_verify_code");
		idleUntil(() -> server.lastCode("13800138009") != null);
		type(root, "et_popwindow_verify_code_input", server.lastCode("13800138009"));
		click(root, "btn_ty_popwindow_bind_phone_ok");
		idleUntil(() -> got[0] != null);
		// Binding reports result 0 with the phone, updates the user and closes the dialog.
		assertEquals("0 13800138009 13800138009", got[0] + " " + got[1] + " " + user.getPhone());
		assertFalse(d.isShowing());

		entry.bpVerifyPhone(game, (result, phone) -> got[0] = result);
		// Closing with the left button reports -1.
		click(latestDialog().getWindow().getDecorView(), "ty_iv_left_btn");
		assertEquals(-1, got[0]);
	}
}
