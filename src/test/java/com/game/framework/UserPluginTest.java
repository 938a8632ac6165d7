package com.game.framework;

import static com.evtarex.dmxklApp.TestSupport.idleUntil;
import static com.evtarex.dmxklApp.TestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.bp.sdkplatform.stub.PlatformServer;
import com.bp.sdkplatform.util.PrefUtil;
import com.evtarex.dmxklApp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class UserPluginTest {
	private PlatformServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(activity);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("NewBPIsShowLog", "false");
		PluginHelper.setParamsInfo(params);
		UserWrapper.actionCodes.clear();
	}

	@Test
	public void initStoresTheConfigAndReportsSuccess() throws Exception {
		server.setPayModes(1, 4);
		PluginWrapper.initPlugin("com.game.framework.UserNewBPSDK");
		final Dialog[] loading = new Dialog[1];
		idleUntil(() -> (loading[0] = latestDialog()) != null);
		assertTrue(loading[0].isShowing());
		idleUntil(() -> UserWrapper.actionCodes.contains(0));
		assertFalse(loading[0].isShowing());
		assertTrue(PrefUtil.isPayByIab(activity));
		assertFalse(PrefUtil.isPayByPal(activity));
	}
}
