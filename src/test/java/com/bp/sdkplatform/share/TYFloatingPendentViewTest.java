/*
 * Checks the floating toolbar that the user plug-in shows for a player logged in through it. Each
 * test starts a plug-in host activity and initialises UserNewBPSDK through PluginWrapper, waiting
 * for action code 0. It then saves a seeded server account as the default with auto-login and
 * waits for action code 2 after login. Toolbar windows are found among the views the shadow window
 * manager holds, by an id they contain. Positions and alpha come from their WindowManager layout
 * params, and images from the resource each ImageView was created from. The pendant is destroyed
 * after every test so no window carries over.
 */
package com.bp.sdkplatform.share;

import static com.evtarex.dmxklApp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.chat.TYChatActivity;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.stub.PlatformServer;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.evtarex.dmxklApp.TestSupport;
import com.game.framework.PluginWrapper;
import com.game.framework.UserNewBPSDK;
import com.game.framework.UserWrapper;
import com.sdk.account.BPPrivateFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The floating toolbar, shown through the user plug-in's showToolBar for a player logged in through it. */
@RunWith(RobolectricTestRunner.class)
public class TYFloatingPendentViewTest {
	private PlatformServer server;
	private Activity activity;
	private UserNewBPSDK user;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		activity = TestSupport.pluginHost(new Intent());
		user = (UserNewBPSDK) PluginWrapper.initPlugin("com.game.framework.UserNewBPSDK");
		idleUntil(() -> UserWrapper.actionCodes.contains(0));
		String name = "h5bar" + System.nanoTime() % 100000;
		// The phone is 1390000 followed by four zero-padded digits: a remainder of 42 gives
		// 13900000042.
		server.addAccount(name, "secret12", String.format("1390000%04d", System.nanoTime() % 10000));
		BPPrivateFile.setDefalutAccount(activity, name);
		BPPrivateFile.setDefalutPassword(activity, "secret12");
		PrefUtil.setAutoTrue(activity);
		PrefUtil.setIsLoginThird(activity, false);
		user.login();
		idleUntil(() -> UserWrapper.actionCodes.contains(2));
	}

	@After
	public void tearDown() {
		BPPlatformEntry.getInstance().BPDestroyPendant(activity);
	}

	/** The toolbar window holding the view with this id, or null. */
	private View window(int id) {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		// Returns the first added window whose view tree contains the id.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v.findViewById(id) != null) {
				return v;
			}
		}
		return null;
	}

	private WindowManager.LayoutParams params(View window) {
		return (WindowManager.LayoutParams) window.getLayoutParams();
	}

	private int screenWidth() {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	private void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal; the same coordinates serve as raw and local values,
		// which the drag test's arithmetic depends on.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private int imageRes(ImageView iv) {
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	private void animate() {
		// One second of looper time lets a menu open or close animation run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void show(int place) throws Exception {
		user.showToolBar(place);
		// Showing may finish after showToolBar returns, so the logo window is awaited.
		idleUntil(() -> window(R.id.logo_view_imageView) != null);
	}

	/** Opens the page that a toolbar button started: its title and address, then back steps back before it closes. */
	private String openPage(Intent started, String title) {
		assertEquals(BPPublicActivity.class.getName(), started.getComponent().getClassName());
		BPPublicActivity page = Robolectric.buildActivity(BPPublicActivity.class, started).setup().get();
		assertNull(page.getActionBar());
		TextView titleView = (TextView) page.findViewById(MResource.findViewId(page, "common_title"));
		assertEquals(title, titleView.getText().toString());
		WebView web = (WebView) page.findViewById(MResource.findViewId(page, "ty_strategy_webview"));
		ShadowWebView sw = shadowOf(web);
		String address = sw.getLastLoadedUrl();
		// Two history entries give back somewhere to go. The first back must call goBack once and
		// keep the page open; only the title-bar button closes it.
		sw.pushEntryToHistory(address);
		sw.pushEntryToHistory(address + "#next");
		page.onBackPressed();
		assertEquals(1, sw.getGoBackInvocations());
		assertEquals(address, web.getOriginalUrl());
		assertFalse(page.isFinishing());
		page.findViewById(MResource.findViewId(page, "common_left_imageview")).performClick();
		assertTrue(page.isFinishing());
		return address;
	}

	@Test
	public void showsAtThePlacesSideHidesAndGoesWithTheActivity() throws Exception {
		show(2);
		View logo = window(R.id.logo_view_imageView);
		assertEquals(View.VISIBLE, logo.getVisibility());
		// Place 2 puts the logo on the right edge, with x equal to screen width minus its width.
		assertEquals(screenWidth() - params(logo).width, params(logo).x);
		user.hideToolBar();
		idleUntil(() -> logo.getVisibility() == View.GONE);
		show(2);
		assertEquals(View.VISIBLE, window(R.id.logo_view_imageView).getVisibility());
		// Destroying through the plug-in removes both the logo and menu windows.
		PluginWrapper.onDestroy();
		assertNull(window(R.id.logo_view_imageView));
		assertNull(window(R.id.ll_floating_menu));
	}

	@Test
	public void dragSnapsToAnEdgeIsRememberedAndHalfHidesWhenIdle() throws Exception {
		show(1);
		View logo = window(R.id.logo_view_imageView);
		ImageView iv = (ImageView) logo.findViewById(R.id.logo_view_imageView);
		// Place 1 starts on the left edge at x 0.
		assertEquals(0, params(logo).x);
		touch(iv, MotionEvent.ACTION_DOWN, 10, 100);
		touch(iv, MotionEvent.ACTION_MOVE, screenWidth() / 2 + 30, 200);
		// The window follows the pointer minus where it was grabbed: down at 10 and a move to 570
		// on a 1080-pixel screen gives x 560, half width plus 20.
		assertEquals(screenWidth() / 2 + 20, params(logo).x);
		touch(iv, MotionEvent.ACTION_UP, screenWidth() / 2 + 30, 200);
		// Releasing there snaps the window to the right edge.
		idleUntil(() -> params(logo).x == screenWidth() - params(logo).width);
		int y = params(logo).y;

		PluginWrapper.onDestroy();
		show(1);
		View again = window(R.id.logo_view_imageView);
		// After destroy and show, the snapped side and y are restored, so the position outlives
		// the view.
		assertEquals(screenWidth() - params(again).width, params(again).x);
		assertEquals(y, params(again).y);
		ImageView iv2 = (ImageView) again.findViewById(R.id.logo_view_imageView);
		assertEquals(MResource.findDrawable(activity, "ty_floating_pendent_logo_normal"), imageRes(iv2));
		// The normal logo turns, once idle, into the right-side half-hidden image at alpha 0.7.
		idleUntil(() -> imageRes(iv2) == MResource.findDrawable(activity, "ty_floating_logo_hide_right"));
		assertEquals(0.7f, params(again).alpha, 0.01f);
	}

	@Test
	public void menuOpensClosesAndItsButtonsOpenTheirPages() throws Exception {
		show(1);
		ImageView logo = (ImageView) window(R.id.logo_view_imageView).findViewById(R.id.logo_view_imageView);
		View menu = window(R.id.ll_floating_menu);
		assertEquals(View.GONE, menu.getVisibility());
		int[] buttons = { R.id.menu_account, R.id.menu_stragety, R.id.menu_feedback, R.id.menu_exit };
		String[] words = { "账号", "攻略", "客服", "退出" };
		for (int i = 0; i < buttons.length; i++) {
			// Each button's parent row carries its label; the community row stays hidden when no
			// address is known.
			assertEquals(words[i], TestSupport.texts((View) menu.findViewById(buttons[i]).getParent()).trim());
		}
		assertEquals(View.GONE, ((View) menu.findViewById(R.id.menu_community).getParent()).getVisibility());
		// Each logo click toggles the menu, and animate lets each change finish.
		logo.performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		animate();
		logo.performClick();
		animate();
		assertEquals(View.GONE, menu.getVisibility());
		logo.performClick();
		animate();

		menu.findViewById(R.id.menu_stragety).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String address = openPage(started, "游戏攻略");
		boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The strategy address is built on SDK_SERVER_URL with action, method, channel id, and
		// direction 2 in landscape or 1 otherwise.
		assertTrue(address, address.startsWith(BPConstant.SDK_SERVER_URL + "?"));
		assertTrue(address, address.contains("action=raider&") && address.contains("method=index&"));
		assertTrue(address, address.contains("channel_id=" + BPUserInfo.getInstance().getChannelId() + "&"));
		assertTrue(address, address.contains("direction=" + (landscape ? 2 : 1) + "&"));
		menu.findViewById(R.id.menu_feedback).performClick();
		started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TYChatActivity.class.getName(), started.getComponent().getClassName());

		// Exit asks for confirmation. Accepting logs out with "logout success by 1", removes the
		// toolbar, and leaves both the entry and the plug-in logged out.
		menu.findViewById(R.id.menu_exit).performClick();
		animate();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> UserWrapper.actionMsgs.contains("logout success by 1"));
		assertNull(window(R.id.logo_view_imageView));
		assertFalse(BPPlatformEntry.getInstance().BPIsLogined());
		assertFalse(user.isLogined());
	}

	@Test
	public void communityShowsOnlyWithAnAddressAndAccountOpensTheAccountDialog() throws Exception {
		server.setCommunity("http://community.example/forum");
		final int[] init = { -1 };
		// BPSDKInit runs again after the address is set on the server. init starts at -1, so the
		// wait ends only on a 0 callback, and only then does the community button show.
		BPPlatformEntry.getInstance().BPSDKInit(activity, code -> init[0] = code);
		idleUntil(() -> init[0] == 0);
		show(1);
		View menu = window(R.id.ll_floating_menu);
		View community = menu.findViewById(R.id.menu_community);
		assertEquals(View.VISIBLE, community.getVisibility());
		assertEquals(View.VISIBLE, ((View) community.getParent()).getVisibility());
		community.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://community.example/forum", openPage(started, "游戏社区"));
		menu.findViewById(R.id.menu_account).performClick();
		// The account button's dialog is recognised by its class's simple name.
		assertEquals("TYAccManagerDialog", TestSupport.latestDialog().getClass().getSimpleName());
		assertTrue(TestSupport.latestDialog().isShowing());
	}
}
