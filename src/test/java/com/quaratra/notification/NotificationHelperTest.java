package com.quaratra.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evtarex.dmxklApp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	@Test
	public void pushedMessagesRingAsNotificationsThatOpenTheGameAndAreCleared() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager alarms = shadowOf(am);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences saved = app.getSharedPreferences(NotificationHelper.SAVE_NAME, 0);
		NotificationHelper helper = new NotificationHelper();
		helper.setContext(app);
		long now = System.currentTimeMillis() / 1000;

		helper.pushMessage(1, now + 60, "体力已满", "快回来战斗", NotificationHelper.REPEAT_TYPE_NONE);
		helper.pushMessage(2, now - 100000, "每日签到", "签到领奖", NotificationHelper.REPEAT_TYPE_DAY);
		helper.pushMessage(3, now + 3600, "周末活动", "活动开始", NotificationHelper.REPEAT_TYPE_WEEK);
		helper.pushMessage(4, now - 10, "过期", "不会提醒", NotificationHelper.REPEAT_TYPE_NONE);
		List<ScheduledAlarm> list = alarms.getScheduledAlarms();
		assertEquals(3, list.size());
		for (ScheduledAlarm a : list) {
			int id = shadowOf(a.operation).getSavedIntent().getIntExtra("noticeID", -1);
			long[] expect = id == 1 ? new long[] { now + 60, 0 } : id == 2
					? new long[] { now - 100000 + 2 * 86400, AlarmManager.INTERVAL_DAY }
					: new long[] { now + 3600, AlarmManager.INTERVAL_DAY * 7 };
			assertEquals(expect[0] * 1000, a.triggerAtTime);
			assertEquals(expect[1], a.interval);
		}

		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("体力已满", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("快回来战斗", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(com.evtarex.dmxklApp.R.drawable.app_icon, n.icon);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(new ComponentName(app, MainActivity.class), tap.getComponent());

		helper.pushMessageByJson("{\"id\":5,\"time\":" + (now + 600) + ",\"title\":\"t\",\"content\":\"c\",\"repeatType\":0}", true);
		helper.pushMessageByJson("{\"id\":6,\"time\":" + (now + 600) + ",\"title\":\"t\",\"content\":\"c\",\"repeatType\":0}", false);
		assertTrue(saved.contains("notification5"));
		assertFalse(saved.contains("notification6"));
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			am.cancel(a.operation);
		}
		helper.restartAllNotification();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(5, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("noticeID", -1));

		helper.pushMessage(7, now + 60, "t", "c", NotificationHelper.REPEAT_TYPE_DAY);
		helper.clear();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertTrue(saved.getAll().isEmpty());
		assertEquals(0, shadowOf(nm).size());
	}
}
