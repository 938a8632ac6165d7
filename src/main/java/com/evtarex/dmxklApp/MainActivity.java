/*
 * The launch activity. It starts the plugin framework, sets its parameters and landscape
 * orientation, then creates the user, payment and ad tracking plugins by class name. The user
 * action listener drives the flow: code 0 calls login and code 2 shows the tool bar. Each
 * lifecycle callback and activity result is passed on to PluginWrapper.
 */
package com.evtarex.dmxklApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.framework.PluginHelper;
import com.game.framework.PluginWrapper;
import com.game.framework.UserNewBPSDK;
import com.game.framework.UserWrapper;

import java.util.Hashtable;

/**
 * 游戏的启动界面：启动插件框架，创建用户、支付和统计插件，初始化成功后登录，登录成功后显示悬浮工具条。
 */
public class MainActivity extends Activity {
	/**
	 * Plugins are created in this order, and only the UserNewBPSDK instance is kept.
	 */
	private static final String[] PLUGINS = { "com.game.framework.UserNewBPSDK",
			"com.game.framework.IAPOnlineNewBPSDK", "com.game.framework.AdTrackingReyunAT" };

	private UserNewBPSDK mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework is set up first, before any parameter is set or any plugin is created.
		PluginWrapper.init(this);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("NewBPIsShowLog", "true");
		params.put("com.reyunchannel.KEY", "dmxkl-reyun-key");
		params.put("com.reyunchannel.CKEY", "dmxkl");
		PluginHelper.setParamsInfo(params);
		PluginHelper.setApplicationOrientation("landscape");
		// The listener is registered before any plugin is created.
		UserWrapper.setActionListener(new UserWrapper.ActionListener() {
			@Override
			public void onActionResult(int code, String msg) {
				if (code == 0) {
					mUser.login();
				} else if (code == 2) {
					mUser.showToolBar(1);
				}
			}
		});
		for (String plugin : PLUGINS) {
			Object p = PluginWrapper.initPlugin(plugin);
			// instanceof skips null and the other plugin types.
			if (p instanceof UserNewBPSDK) {
				mUser = (UserNewBPSDK) p;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginWrapper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginWrapper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PluginWrapper.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginWrapper.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Plugins are told before the activity's own teardown, while the other callbacks call
		// super first.
		PluginWrapper.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PluginWrapper.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}
}
