/*
 * Saves and restores an activity's screen brightness state and can force a fixed level. save
 * copies the system brightness mode, the auto brightness adjustment setting and the window's
 * override into static fields, and restore writes them back. Those fields are shared by all
 * callers, so save should come before restore. Each step catches and logs its own exceptions, so
 * one failed step does not stop the next.
 */
package com.quaratra.utils.android;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

public class LightnessControl {
	private static String LOG_TAG="LightnessControl";
	
 	private static final String SCREEN_AUTO_BRIGHTNESS_ADJ = "screen_auto_brightness_adj";
 	
	/**
	 * Values used if restore runs without a save: no window override, mode 0 (manual) and
	 * adjustment 0.
	 */
	private static int _savedWindowBrightness = -1;
	private static int _savedBrightnessMode = 0;
	private static float _savedAutoBrightness = 0;
	
	/**
	 * Maps the window override from 0..1 to 0..255 with truncation, so 0.5 gives 127; a negative
	 * value (no override) gives -1.
	 */
	private static int getWindowBrightness(Activity activity)
	{
		int windowBrightness = -1;
		try {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			if (lp.screenBrightness >= 0) {
				windowBrightness = (int) (lp.screenBrightness * 255);
			} else {
				windowBrightness = -1;
			}
		}catch(Exception ex) {
			Log.e(LOG_TAG, "getWindowBrightness" + ex.toString());	
		}
		return windowBrightness;
	}
	
	private static int getBrightnessMode(Activity activity)
	{
		int brightnessMode = 0;
		try {
			brightnessMode = Settings.System.getInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}catch(Exception ex) {
			Log.e(LOG_TAG, "getBrightnessMode" + ex.toString());	
		}
		return brightnessMode;
	}
	
	private static float getAutoLightness(Activity activity)
	{
		float autoBrightness = 0;
		try {
			autoBrightness = Settings.System.getFloat(activity.getContentResolver(), SCREEN_AUTO_BRIGHTNESS_ADJ, 0);
		}catch(Exception ex) {
			Log.e(LOG_TAG, "getAutoLightness" + ex.toString());	
		}
		return autoBrightness;
	}
	
	/**
	 * Reverses getWindowBrightness: 128 becomes about 0.502, while 0 or less sets -1 to follow the
	 * system level, so a saved 0 comes back as no override.
	 */
	private static void setWindowBrightness(Activity activity, int brightness)
	{
		try {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			if (brightness <= 0) {
				lp.screenBrightness = -1;
			} else {
				lp.screenBrightness = brightness / 255.0f;
			}
			activity.getWindow().setAttributes(lp);
		}catch(Exception ex) {
			Log.e(LOG_TAG, "setWindowBrightness" + ex.toString());	
		}
	}
	
	private static void setAutoLightness(Activity activity, float autoLightness)
	{
		try {
			Settings.System.putFloat(activity.getContentResolver(), SCREEN_AUTO_BRIGHTNESS_ADJ,
					autoLightness);
		}catch(Exception ex) {
			Log.e(LOG_TAG, "setAutoLightness" + ex.toString());
		}
	}
	
	/**
	 * Writing system settings needs permission; a refusal is caught and logged.
	 */
	private static void setBrightnessMode(Activity activity, int brightnessMode)
	{
		try {
			Settings.System.putInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
		}catch(Exception ex) {
			Log.e(LOG_TAG, "setBrightnessMode" + ex.toString());
		}
	}
	
	public static void save(Activity activity)
	{
		try {
			_savedBrightnessMode = getBrightnessMode(activity); 
			_savedAutoBrightness = getAutoLightness(activity);
			_savedWindowBrightness = getWindowBrightness(activity);
		}catch(Exception ex) {
			Log.e(LOG_TAG, "save" + ex.toString());
		}
	}
	
	public static void restore(Activity activity)
	{
		try {
			setBrightnessMode(activity, _savedBrightnessMode);
			setAutoLightness(activity, _savedAutoBrightness);
			setWindowBrightness(activity, _savedWindowBrightness);
		}catch(Exception ex) {
			Log.e(LOG_TAG, "restore" + ex.toString());
		}
	}
	
	/**
	 * Switches the system to manual mode, then sets the window level on the 0..255 scale.
	 */
	public static void setLightness(Activity activity, int brightness)
	{
		try {
			setBrightnessMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			setWindowBrightness(activity, brightness);
		}catch(Exception ex) {
			Log.e(LOG_TAG, "setLightness" + ex.toString());
		}
	}
}
