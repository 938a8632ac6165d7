/*
 * Checks that AdTrackingReyunAT passes framework events to TrackingIO, which records each call as
 * a string in TrackingIO.calls. setUp gives the framework the KEY and CKEY parameters, clears the
 * record and creates the plug-in by class name. It then idles until the first call appears,
 * because the plug-in's init does not run synchronously. Tests compare the recorded list in order,
 * so both which calls happen and their sequence are asserted.
 */
package com.game.framework;

import static com.evtarex.dmxklApp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.evtarex.dmxklApp.MainActivity;
import com.evtarex.dmxklApp.TestSupport;
import com.reyun.sdk.TrackingIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class AdTrackingReyunATTest {
	private Activity activity;
	private AdTrackingReyunAT tracking;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(activity);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("com.reyunchannel.KEY", "game-key");
		params.put("com.reyunchannel.CKEY", "ch9");
		PluginHelper.setParamsInfo(params);
		TrackingIO.calls.clear();
		tracking = (AdTrackingReyunAT) PluginWrapper.initPlugin("com.game.framework.AdTrackingReyunAT");
		idleUntil(() -> !TrackingIO.calls.isEmpty());
	}

	/**
	 * Builds a Hashtable from alternating keys and values; an odd count of arguments throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Hashtable<String, String> order(String... kv) {
		Hashtable<String, String> h = new Hashtable<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			h.put(kv[i], kv[i + 1]);
		}
		return h;
	}

	@Test
	public void eventsReachTheTrackingSdk() throws Exception {
		tracking.onRegister("u1");
		tracking.onLogin(order("User_Id", "u1"));
		tracking.onPay(order("Order_Id", "o1", "Currency_Amount", "6.00", "Currency_Type", "CNY", "Payment_Type", "alipay"));
		// This payment has no Currency_Type and is missing from the expected list below, so a
		// payment without a currency produces no call.
		tracking.onPay(order("Order_Id", "o2", "Currency_Amount", "6.00", "Payment_Type", "alipay"));
		tracking.trackEvent("onStartToPay", order("Order_Id", "o3", "Currency_Amount", "1.5", "Currency_Type", "CNY",
				"Payment_Type", "iab"));
		// Only "onStartToPay" is turned into setPaymentStart; "otherEvent" with an order map is
		// expected to record nothing.
		tracking.trackEvent("otherEvent", order("Order_Id", "o4"));
		tracking.onStartToPay(new JSONObject().put("Order_Id", "o5").put("Currency_Amount", "2")
				.put("Currency_Type", "USD").put("Payment_Type", "paypal"));
		tracking.trackEvent("level10");
		tracking.setProfile(new JSONObject().put("vip", "3"));
		// Each payment is recorded as order id, payment type, currency and amount, with the amount
		// as a float: "6.00" becomes 6.0 and "2" becomes 2.0. The JSON form of onStartToPay ends
		// in the same call as the map form.
		assertEquals(Arrays.asList("initWithKeyAndChannelId(game-key,ch9)", "setRegisterWithAccountID(u1)",
				"setLoginSuccessBusiness(u1)", "setPayment(o1,alipay,CNY,6.0)", "setPaymentStart(o3,iab,CNY,1.5)",
				"setPaymentStart(o5,paypal,USD,2.0)", "setEvent(level10)", "setProfile({vip=3})"), TrackingIO.calls);
		assertEquals(TrackingIO.getDeviceId(), tracking.getDeviceId());
	}

	@Test
	public void theGamesFirstScreenStartsTheHeartbeat() throws Exception {
		TestSupport.server();
		// Clearing drops setUp's init record, so only what MainActivity causes remains. Its key
		// and channel come from the game's own configuration, not from setUp's parameters.
		TrackingIO.calls.clear();
		Robolectric.buildActivity(MainActivity.class).setup();
		idleUntil(() -> TrackingIO.calls.contains("startHeartBeat()"));
		assertEquals(Arrays.asList("initWithKeyAndChannelId(dmxkl-reyun-key,dmxkl)", "startHeartBeat()"), TrackingIO.calls);
	}

	@Test
	public void activityCallbacksStartAndStopTheHeartbeat() throws Exception {
		// Resume, stop and resume again start the heartbeat only once, because the stop happens
		// while the app's process is not reported as in the background.
		PluginWrapper.onResume();
		PluginWrapper.onStop();
		PluginWrapper.onResume();
		assertTrue(TrackingIO.heartBeat);
		assertEquals(1, Collections.frequency(TrackingIO.calls, "startHeartBeat()"));
		ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(
				activity.getPackageName(), 1, new String[] { activity.getPackageName() });
		// With the app's own process reported as cached, the next stop ends the heartbeat, so the
		// following resume starts it a second time.
		self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(self));
		PluginWrapper.onStop();
		PluginWrapper.onResume();
		assertEquals(2, Collections.frequency(TrackingIO.calls, "startHeartBeat()"));
		// Destroy switches the heartbeat off and records exitSdk.
		PluginWrapper.onDestroy();
		assertFalse(TrackingIO.heartBeat);
		assertTrue(TrackingIO.calls.contains("exitSdk()"));
	}
}
