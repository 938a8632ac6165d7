/*
 * Checks the chat helper's offline paths against the stub platform server. A pending system
 * message and a service chat are seeded for a freshly logged-in player, then each fetch method is
 * called. Results are read from notifications, from SQLite rows in BPDBUtil's shared database, and
 * from requests the server recorded. The fetches finish in the background, so every check first
 * polls with idleUntil. The last step confirms that registerSystemBroadcast registers the
 * MessageBroadcastReceiver singleton.
 */
package com.bp.sdkplatform.chat;

import static com.evtarex.dmxklApp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.database.Cursor;

import com.bp.sdkplatform.application.MessageBroadcastReceiver;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.stub.PlatformServer;
import com.bp.sdkplatform.util.BPUserInfo;
import com.evtarex.dmxklApp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BPChatUtilTest {

	/**
	 * Flattens a query result into text, with columns joined by '|' and each row ended by '\n'.
	 * One row of a and b gives "a|b\n" and no rows give "". A null column appends as "null".
	 */
	private static String row(String sql, String... args) {
		Cursor c = BPDBUtil.getInstance().getSqLiteDatabase().rawQuery(sql, args);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : "\n");
			}
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void offlineMessagesAreFetchedStoredAndBroadcast() throws Exception {
		PlatformServer server = TestSupport.server();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		String uid = TestSupport.login(game, "offline" + System.nanoTime() % 1000000);
		server.addSystemMsg(uid, "活动通知", "周末双倍经验");
		server.addOfflineChat(uid, "您反馈的问题已修复");
		BPChatUtil chat = BPChatUtil.getInstance();

		chat.getOffLineSystemMsg();
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("活动通知", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// A system message becomes a messagecenter row with a msgid, its title stored as nickname
		// and status 0. Its receipt is acknowledged through receiveServiceMessage.
		assertEquals(uid + "|活动通知|周末双倍经验|0\n",
				row("select uid, nickname, content, status from messagecenter where uid=? and msgid is not null", uid));
		idleUntil(() -> !server.received("receiveServiceMessage").isEmpty());
		assertEquals(uid, server.received("receiveServiceMessage").get(0).get("uid"));

		chat.downLoadOfflineServiceChatMsg();
		idleUntil(() -> !row("select * from personalchat where tid=?", uid).isEmpty());
		// The offline service chat is stored as a received text (msgtype 1, ismyMsg N). A
		// messagecenter row without msgid then holds the latest content with count 1.
		assertEquals("1|您反馈的问题已修复|N|0\n",
				row("select msgtype, content, ismyMsg, msgstatus from personalchat where tid=?", uid));
		assertEquals("您反馈的问题已修复|1|0\n",
				row("select content, count, status from messagecenter where uid=? and msgid is null", uid));

		// Clearing the URL first makes the poll wait for getGameIcon instead of passing on an
		// earlier value.
		BPUserInfo.getInstance().setGameIconUrl("");
		chat.getGameIcon();
		idleUntil(() -> !BPUserInfo.getInstance().getGameIconUrl().isEmpty());
		assertTrue(BPUserInfo.getInstance().getGameIconUrl().endsWith("/icon.png"));

		BPChatUtil.registerSystemBroadcast();
		List<ShadowApplication.Wrapper> receivers = shadowOf(RuntimeEnvironment.getApplication())
				.getRegisteredReceivers();
		// The newest registration is last; the identity check proves the singleton itself was
		// registered, not a new instance.
		BroadcastReceiver registered = receivers.get(receivers.size() - 1).getBroadcastReceiver();
		assertTrue(registered == MessageBroadcastReceiver.getInstance());
	}
}
