/*
 * Helpers for the job tests, all built around Robolectric's paused main looper: posted work runs
 * only when idleUntil idles it, so every wait in the tests goes through that method. server
 * returns the started PlatformServer emptied for the test. login seeds an account and saved
 * credentials, then drives BPLogin to success. pluginHost prepares a game activity with the
 * plug-in framework and empties its result lists, so earlier codes cannot satisfy later waits.
 * texts flattens a view tree's visible text for assertions.
 */
package com.evtarex.dmxklApp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.stub.PlatformServer;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.PrefUtil;
import com.game.framework.IAPWrapper;
import com.game.framework.PluginHelper;
import com.game.framework.PluginWrapper;
import com.game.framework.UserWrapper;
import com.sdk.account.BPPrivateFile;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Hashtable;
import java.util.concurrent.Callable;

/** Shared by the job tests: the server stand-in, bounded waits on the paused main looper, screen texts. */
public final class TestSupport {
	private TestSupport() {
	}

	/** The server stand-in, started once and emptied for each test. */
	public static PlatformServer server() throws Exception {
		PlatformServer s = PlatformServer.start();
		// PlatformServer.start returns the running server, so the reset is what clears accounts
		// and recorded requests left by an earlier test.
		s.reset();
		return s;
	}

	/**
	 * Logs a new phone account of the stand-in in through BPPlatformEntry.BPLogin's auto-login, as a game
	 * that saved it before does; returns the uid.
	 */
	public static String login(Activity activity, String name) throws Exception {
		// The phone is "139" plus an eight-digit number from 10000000 to 99999999 derived from the
		// name. If the hash modulo is 12345, the phone is 13910012345. The same name always gives
		// the same phone.
		String phone = "139" + (10000000 + Math.abs(name.hashCode()) % 90000000);
		PlatformServer.start().addAccount(name, "secret12", phone);
		// With the account and password saved, auto-login on and third-party login off, BPLogin
		// takes the auto-login path with these credentials instead of showing the login dialog.
		BPPrivateFile.setDefalutAccount(activity, name);
		BPPrivateFile.setDefalutPassword(activity, "secret12");
		PrefUtil.setAutoTrue(activity);
		PrefUtil.setIsLoginThird(activity, false);
		// The result starts at -1 and the wait below needs exactly 0. Any other reported code
		// leaves it waiting until idleUntil fails on its ten-second limit.
		final int[] result = { -1 };
		BPPlatformEntry.getInstance().BPLogin(activity, new BPLoginListener() {
			@Override
			public void finishLogin(int code) {
				result[0] = code;
			}

			@Override
			public void onCanceled() {
			}
		});
		idleUntil(() -> result[0] == 0);
		return BPUserInfo.getInstance().getUid();
	}

	/** A game activity hosting the plug-in framework stand-in, with the framework's records emptied. */
	public static Activity pluginHost(Intent intent) {
		Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
		PluginWrapper.init(activity);
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Only this one parameter is set; every other framework parameter is left unset for the
		// plug-ins under test.
		params.put("NewBPIsShowLog", "false");
		PluginHelper.setParamsInfo(params);
		// Clearing the listener and the recorded codes and messages means a code from an earlier
		// test cannot satisfy a later wait.
		UserWrapper.setActionListener(null);
		UserWrapper.actionCodes.clear();
		UserWrapper.actionMsgs.clear();
		IAPWrapper.payCodes.clear();
		return activity;
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs every task due on the paused main looper, including callbacks that
			// request threads posted back to it. The condition is checked after each idle.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked only after a failed check, so a condition that becomes true
			// in the last round still passes. fail throws an AssertionError that ends the test.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// The short sleep gives background threads time to post their results before the next
			// idle.
			Thread.sleep(20);
		}
	}

	/** How many request threads (plain new Thread()s) are alive and parked in a Looper.loop. */
	public static int loopingThreads() {
		int n = 0;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// Threads are counted only when they are alive, still carry the default "Thread-" name
			// and have Looper.loop in their current stack.
			if (e.getKey().isAlive() && e.getKey().getName().startsWith("Thread-")
					&& java.util.Arrays.toString(e.getValue()).contains("android.os.Looper.loop")) {
				n++;
			}
		}
		return n;
	}

	/** The dialog shown last, or null. */
	public static Dialog latestDialog() {
		// The latest dialog may already be dismissed, so callers check isShowing themselves.
		return ShadowDialog.getLatestDialog();
	}

	/** Every text that the view tree shows, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with all its children, whether it is
		// INVISIBLE or GONE.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels and contents are included;
		// empty texts add no blank lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
