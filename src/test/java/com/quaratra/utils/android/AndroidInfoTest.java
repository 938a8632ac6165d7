package com.quaratra.utils.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.NetworkInterface;

@RunWith(RobolectricTestRunner.class)
public class AndroidInfoTest {

	@Test
	public void systemValuesAreReadAndBrightnessIsSetAndRestored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		mem.availMem = 734003200L;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
		assertEquals(734003200L, MemInfo.getFreeMemory(app));

		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setLine1Number("13800138000");
		SIMInfo sim = new SIMInfo(app);
		assertEquals("460001234567890", sim.getIMSI());
		assertEquals("13800138000", sim.getPhoneNumber());

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("a4:5e:60:c2:11:0b");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("a4:5e:60:c2:11:0b", NetInfo.getMacAddress(app));
		// the fixed address of newer systems falls back to wlan0, "" when this machine has none
		shadowOf(info).setMacAddress("02:00:00:00:00:00");
		String mac = NetInfo.getMacAddress(app);
		NetworkInterface wlan0 = NetworkInterface.getByName("wlan0");
		assertTrue(mac, wlan0 == null || wlan0.getHardwareAddress() == null ? mac.isEmpty()
				: mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));

		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ContentResolver cr = act.getContentResolver();
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		Settings.System.putFloat(cr, "screen_auto_brightness_adj", 0.25f);
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		lp.screenBrightness = 0.6f;
		act.getWindow().setAttributes(lp);
		LightnessControl.save(act);

		LightnessControl.setLightness(act, 51);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(0.2f, act.getWindow().getAttributes().screenBrightness, 0.001f);
		LightnessControl.setLightness(act, 0);
		assertEquals(-1f, act.getWindow().getAttributes().screenBrightness, 0f);
		Settings.System.putFloat(cr, "screen_auto_brightness_adj", -0.5f);

		LightnessControl.restore(act);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(0.25f, Settings.System.getFloat(cr, "screen_auto_brightness_adj"), 0f);
		assertEquals(153 / 255f, act.getWindow().getAttributes().screenBrightness, 0.001f);
	}
}
