/*
 * Robolectric tests for BPPublicActivity, the screen that hosts a WebView page. Each test logs in
 * through the stub server from a plain host activity, then starts the page either from a built
 * intent (extra "tag" 16 gives the FAQ page) or from the intent that BPPlatformEntry launched. The
 * tests check the title, the first loaded URL, the toolbar's back, forward and refresh buttons,
 * the back key, and the close button.
 */
package com.bp.sdkplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.evtarex.dmxklApp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BPPublicActivityTest {
	private Activity game;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The name suffix is nanoTime modulo 100000, so a name such as "webpage12345" is unlikely
		// to repeat between runs against the same stub server.
		TestSupport.login(game, "webpage" + System.nanoTime() % 100000);
		// Clearing the queue means getNextStartedActivity in a test returns the launch that test
		// made, not anything started during login.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/**
	 * Unchecked cast: the caller's target type decides the view class, and the id is looked up by
	 * resource name through MResource.
	 */
	private <T> T view(Activity a, String name) {
		return (T) a.findViewById(MResource.findViewId(a, name));
	}

	@Test
	public void faqPageLoadsAndStepsBackForwardAndRefreshes() throws Exception {
		Intent intent = new Intent(game, BPPublicActivity.class).putExtra("tag", 16);
		Activity faq = Robolectric.buildActivity(BPPublicActivity.class, intent).setup().get();
		// Lets the main looper run posted work for 200 ms, so the page's first load has happened
		// before getLastLoadedUrl is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		WebView web = view(faq, "faq_webview");
		ShadowWebView sw = shadowOf(web);
		assertEquals("常见问题", ((TextView) view(faq, "tv_title")).getText().toString());
		String home = sw.getLastLoadedUrl();
		assertTrue(home, home.startsWith("http://files.faqhost.example/html/faq/index.html?gameId="));
		String link = "http://files.faqhost.example/html/faq/pwd.html";
		// The shadow's history is not filled by loads, so the test pushes home and then link
		// itself. Back then lands on home and forward on link.
		sw.pushEntryToHistory(home);
		// Calling the client's override directly shows that a followed link is loaded into the
		// same WebView.
		sw.getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link, sw.getLastLoadedUrl());
		sw.pushEntryToHistory(link);

		((TextView) view(faq, "bp_forum_tool_back")).performClick();
		assertEquals(1, sw.getGoBackInvocations());
		assertEquals(home, web.getOriginalUrl());
		((TextView) view(faq, "bp_forum_tool_next")).performClick();
		assertEquals(1, sw.getGoForwardInvocations());
		assertEquals(link, web.getOriginalUrl());
		((TextView) view(faq, "bp_forum_tool_refresh")).performClick();
		assertEquals(1, sw.getReloadInvocations());

		// the back key steps back through the history, then closes the page
		faq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With link as the current entry, the first back key goes back to home and leaves the
		// activity open. The second finds no more history and finishes it.
		assertEquals(home, web.getOriginalUrl());
		assertFalse(faq.isFinishing());
		faq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(faq.isFinishing());
	}

	@Test
	public void activityPageLoadsTheGamesActivities() throws Exception {
		BPPlatformEntry.getInstance().BPAccessHuoDong(game);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(BPPublicActivity.class, intent).setup().get();
		assertEquals("示例平台活动", ((TextView) view(page, "tv_title")).getText().toString());
		String url = shadowOf((WebView) view(page, "bp_webview")).getLastLoadedUrl();
		String gameId = BPUserInfo.getInstance().getGameId(), channel = BPUserInfo.getInstance().getChannelId();
		// When the user info holds empty ids, the expected URL uses these fixed fallback values
		// instead.
		assertEquals(BPConstant.BP_PATH_APP + "action=system&operation=sdkActivity&game_id="
				+ (gameId.isEmpty() ? "10001" : gameId) + "&channel_id=" + (channel.isEmpty() ? "50023" : channel), url);
		((ImageView) view(page, "iv_left_btn")).performClick();
		assertTrue(page.isFinishing());
	}
}
