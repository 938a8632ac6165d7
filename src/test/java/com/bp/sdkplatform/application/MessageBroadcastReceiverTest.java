/*
 * Drives the SDK's message broadcast receiver under Robolectric. Each step sends a broadcast on
 * the "greatgame.online.service" action and idles the main looper so the receiver runs. Results
 * are read from the shadow notification manager and from the pendant's unread count in
 * preferences. A player is logged in first, because tapping a system-message notification reports
 * the click with that uid. The steps build on each other: the unread count set by the first
 * message is what the menu and chat broadcasts then change.
 */
package com.bp.sdkplatform.application;

import static com.evtarex.dmxklApp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bp.sdkplatform.entry.BPPendantUtil;
import com.bp.sdkplatform.push.BPClickNoViewActivity;
import com.bp.sdkplatform.share.BPPendantPrefUtil;
import com.bp.sdkplatform.stub.PlatformServer;
import com.evtarex.dmxklApp.MainActivity;
import com.evtarex.dmxklApp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageBroadcastReceiverTest {

	/**
	 * sendBroadcast only queues delivery, so the looper idle is what makes the receiver run before
	 * the assertions.
	 */
	static void broadcast(String systype, String title, String content) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("greatgame.online.service")
				.putExtra("systype", systype).putExtra("title", title).putExtra("msgcontent", content));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The notification shown last. */
	static Notification shown() {
		List<Notification> all = notifications();
		// The last entry is taken as the newest; an empty list gives null.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	static int unread() {
		// Defaults to 0 when the marker was never written.
		return BPPendantPrefUtil.getInstance(RuntimeEnvironment.getApplication()).getIntPref(
				BPPendantUtil.BP_PENDANT_NEW, 0);
	}

	@Test
	public void broadcastsBecomeNotificationsThatOpenTheGameAndMarkThePendant() throws Exception {
		PlatformServer server = TestSupport.server();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		String uid = TestSupport.login(game, "sysmsg" + System.nanoTime() % 1000000);

		broadcast("systemMsgType", "维护公告", "今晚两点停服维护");
		Notification n = shown();
		assertEquals("维护公告", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("今晚两点停服维护", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, unread());
		// A tap fires two intents in order: MainActivity, then BPClickNoViewActivity, which
		// finishes without a view. Its click report reaches the server later, hence the wait.
		Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
		assertEquals(BPClickNoViewActivity.class.getName(), tap[1].getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(BPClickNoViewActivity.class, tap[1]).setup().get().isFinishing());
		idleUntil(() -> !server.received("clickServiceMessage").isEmpty());
		assertEquals(uid, server.received("clickServiceMessage").get(0).get("uid"));

		// msgcenterToMenu resets the marker to 0 and personalChat sets it back to 1, so the order
		// of these two broadcasts matters.
		broadcast("msgcenterToMenu", null, null);
		assertEquals(0, unread());
		broadcast("personalChat", null, null);
		assertEquals(1, unread());

		broadcast("isapponforeground", null, "客服回复了您的反馈");
		n = shown();
		assertEquals("客服回复了您的反馈", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// A count of one shows this notification replaced the system-message one.
		assertEquals(1, notifications().size());
	}
}
