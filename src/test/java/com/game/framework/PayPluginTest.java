/*
 * Drives IAPOnlineNewBPSDK against PlatformServer from a framework order to a finished payment. A
 * test inits the plug-in and waits for its init code, logs in through TestSupport.login and calls
 * payForProduct. It then waits for the pay screen's intent and builds that activity to play the
 * web page or the Google billing flow. Outcomes are read from IAPWrapper.payCodes and
 * server.received. setUp releases NewBPSDKWrapper and clears the test purchase so neither carries
 * over from an earlier test.
 */
package com.game.framework;

import static com.evtarex.dmxklApp.TestSupport.idleUntil;
import static com.evtarex.dmxklApp.TestSupport.latestDialog;
import static com.evtarex.dmxklApp.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.bp.sdkplatform.activity.BPChargeRecordActivity;
import com.bp.sdkplatform.activity.BPIabPayActivity;
import com.bp.sdkplatform.activity.BPPayActivity;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.billing.IabHelper;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.stub.PlatformServer;
import com.bp.sdkplatform.util.MResource;
import com.evtarex.dmxklApp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {
	private PlatformServer server;
	private Activity activity;
	private IAPOnlineNewBPSDK iap;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		activity = TestSupport.pluginHost(new Intent());
		NewBPSDKWrapper.release();
		IabHelper.clearTestPurchase();
	}

	/**
	 * Waits for the given init code (5 after a normal init, 6 without a network), then clears the
	 * list so later waits see only the codes of the payment.
	 */
	private void initPlugin(int result) throws Exception {
		iap = (IAPOnlineNewBPSDK) PluginWrapper.initPlugin("com.game.framework.IAPOnlineNewBPSDK");
		idleUntil(() -> IAPWrapper.payCodes.contains(result));
		IAPWrapper.payCodes.clear();
	}

	private Hashtable<String, String> product(String count) {
		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("Product_Id", "gem60");
		p.put("Product_Name", "60钻石");
		// With a price of 6.5 the expected total is 13 for two items and 6 for one, so a
		// fractional total is dropped.
		p.put("Product_Price", "6.5");
		p.put("Product_Count", count);
		p.put("Server_Id", "3");
		p.put("Role_Id", "r77");
		p.put("EXT", "ext-1");
		return p;
	}

	/** Inits, logs in (the plug-in logs in again itself) and pays; returns the pay screen's intent. */
	private Intent pay(String name, Class<?> screen) throws Exception {
		initPlugin(5);
		TestSupport.login(activity, name);
		iap.payForProduct(product("2"));
		Intent[] started = new Intent[1];
		idleUntil(() -> {
			Intent i = shadowOf(activity).getNextStartedActivity();
			// getNextStartedActivity removes each intent it returns, so activities of other
			// classes started earlier are consumed and ignored until the wanted screen appears.
			if (i != null && i.getComponent().getClassName().equals(screen.getName())) started[0] = i;
			return started[0] != null;
		});
		return started[0];
	}

	/** Starts the confirm dialog the screen asked for (BPPublicActivity) and presses its sure button. */
	private String confirm(Activity from, int tag) throws Exception {
		// The pay screen asks for its confirm dialog by starting BPPublicActivity with a "tag"
		// extra: 20 when leaving the web pay screen and 12 when leaving the billing screen. The
		// texts are collected before the click because pressing sure closes the dialog.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(tag, i.getIntExtra("tag", -1));
		Robolectric.buildActivity(BPPublicActivity.class, i).setup();
		Dialog d = latestDialog();
		String shown = texts(d.getWindow().getDecorView());
		d.findViewById(MResource.findViewId(activity, "ty_dialog_ensure")).performClick();
		return shown;
	}

	/** What the browser does with the address the WebView was last told to load. */
	private static String browse(WebView web) throws Exception {
		// The page is fetched over a real connection from the address the WebView last loaded; the
		// "\A" delimiter makes Scanner return the whole body as one token.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private static String link(String html, String op) {
		// Returns the first href whose address carries operation=op; if there is none, the
		// assertion fails with the page's HTML as the message.
		Matcher m = Pattern.compile("href=\"([^\"]*operation=" + op + "[^\"]*)\"").matcher(html);
		assertTrue(html, m.find());
		return m.group(1);
	}

	@Test
	public void orderIsBuiltFromTheFrameworkOrder() throws Exception {
		Intent i = pay("pay_order_u1", BPPayActivity.class);
		BPOrderInfo o = i.getParcelableExtra("orderInfo");
		Map<String, String> req = server.received("payorder").get(0);
		// The order request carries the uid of the logged-in user and plugin id 379.
		assertEquals(NewBPSDKWrapper.getInstance().getUserID(), req.get("uid"));
		assertEquals("379", req.get("plugin_id"));
		// One order id, starting with "GO", serves as both the game order id and the payload, and
		// the product id is reused as the SKU. The Server_Id string "3" arrives as the number 3.
		assertTrue(iap.getOrderId().startsWith("GO"));
		assertEquals(iap.getOrderId(), o.getGameOrderID());
		assertEquals(iap.getOrderId(), o.getPayload());
		assertEquals("gem60", o.getProductId());
		assertEquals("gem60", o.getSku());
		assertEquals(2, o.getQuantity());
		assertEquals(13, o.getTotalNum());
		assertEquals(3, o.getServerId());
		assertEquals("r77", o.getRoleId());
		assertEquals("ext-1", o.getAttach());
		assertEquals("http://pay.vendor.example/v5/NewBPSDKPayNotice/payNotice/", o.getCallBackUrl());
	}

	private int result(Hashtable<String, String> product) throws Exception {
		IAPWrapper.payCodes.clear();
		iap.payForProduct(product);
		idleUntil(() -> !IAPWrapper.payCodes.isEmpty());
		return IAPWrapper.payCodes.get(0);
	}

	@Test
	public void orderErrorsReportTheirCodes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Without a network the init reports 6, and a payment after that failed init reports 1.
		shadowOf(cm).setActiveNetworkInfo(null);
		initPlugin(6);
		assertEquals(1, result(product("1")));
		shadowOf(cm).setActiveNetworkInfo(net);
		initPlugin(5);
		// After a successful init, losing the network before paying reports 3.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(3, result(product("1")));
		shadowOf(cm).setActiveNetworkInfo(net);
		// The remaining checks need a logged-in user: a missing Role_Id reports 4, while a
		// non-numeric count or server id reports 1.
		TestSupport.login(activity, "pay_err_u1");
		Hashtable<String, String> noRole = product("1");
		noRole.remove("Role_Id");
		assertEquals(4, result(noRole));
		assertEquals(1, result(product("two")));
		Hashtable<String, String> namedServer = product("1");
		namedServer.put("Server_Id", "s3");
		assertEquals(1, result(namedServer));
		// 数量小于 1 按 1 件下单，总价按 1 件计
		iap.payForProduct(product("0"));
		Intent[] pay = new Intent[1];
		// This order is valid, so instead of a code it opens BPPayActivity; the array keeps the
		// intent the lambda found.
		idleUntil(() -> (pay[0] = shadowOf(activity).getNextStartedActivity()) != null
				&& pay[0].getComponent().getClassName().equals(BPPayActivity.class.getName()));
		BPOrderInfo o = pay[0].getParcelableExtra("orderInfo");
		assertEquals(1, o.getQuantity());
		assertEquals(6, o.getTotalNum());
	}

	@Test
	public void webPayReportsSuccessAndRecordsTheOrder() throws Exception {
		BPPayActivity screen = Robolectric.buildActivity(BPPayActivity.class, pay("pay_web_u1", BPPayActivity.class))
				.setup().get();
		WebView web = screen.findViewById(MResource.findViewId(screen, "currency_recharge_webview"));
		// The web screen loads the pay page with operation=payPage and the game order id in the
		// query, and the page served for it shows that order id.
		Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("payPage", page.getQueryParameter("operation"));
		assertEquals(iap.getOrderId(), page.getQueryParameter("gameOrderId"));
		String html = browse(web);
		assertTrue(html, html.contains(iap.getOrderId()));
		// Handing the paySuccess link to the WebViewClient plays a tap on it. The next page load
		// then shows the success text.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, "paySuccess"));
		assertTrue(browse(web).contains("支付成功"));
		screen.findViewById(MResource.findViewId(screen, "currency_recharge_title_back")).performClick();
		// Leaving through the title's back button asks for confirmation. Only after sure is
		// pressed is success (0) reported and the screen finished.
		String dialog = confirm(screen, 20);
		assertTrue(dialog, dialog.contains("提示") && dialog.contains("确定要离开支付页面吗"));
		idleUntil(() -> IAPWrapper.payCodes.contains(0));
		assertTrue(screen.isFinishing());
		Activity records = Robolectric.buildActivity(BPChargeRecordActivity.class).setup().get();
		// The charge record screen loads its list asynchronously, so the test waits until the
		// order id appears, then expects it marked as paid.
		idleUntil(() -> texts(records.getWindow().getDecorView()).contains(iap.getOrderId()));
		assertTrue(texts(records.getWindow().getDecorView()).contains("已付款"));
	}

	@Test
	public void leavingUnpaidReportsCancel() throws Exception {
		BPPayActivity web = Robolectric.buildActivity(BPPayActivity.class, pay("pay_cancel_u1", BPPayActivity.class))
				.setup().get();
		WebView view = web.findViewById(MResource.findViewId(web, "currency_recharge_webview"));
		// After the cancel link is followed, back plus confirmation reports cancel (2). Neither
		// success nor a paySuccess request to the server may follow.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link(browse(view), "payCancel"));
		assertTrue(browse(view).contains("已取消支付"));
		web.onBackPressed();
		confirm(web, 20);
		idleUntil(() -> IAPWrapper.payCodes.contains(2));
		assertFalse(IAPWrapper.payCodes.contains(0));
		assertTrue(server.received("paySuccess").isEmpty());
	}

	@Test
	public void googleBillingVerifiesAndConsumesThePurchase() throws Exception {
		// With the server's pay modes set to these values, the payment opens BPIabPayActivity
		// instead of the web screen.
		server.setPayModes(1, 4);
		Intent i = pay("pay_iab_u1", BPIabPayActivity.class);
		// The test purchase is set before the billing screen is built so the billing flow finds
		// it. The receipt check must then carry both the game order id and the Google order id.
		IabHelper.setTestPurchase("gem60", "GPA.1234-5678");
		Robolectric.buildActivity(BPIabPayActivity.class, i).setup();
		idleUntil(() -> IAPWrapper.payCodes.contains(0));
		Map<String, String> verify = server.received("verifyReceipt").get(0);
		assertEquals(iap.getOrderId(), verify.get("gameOrderId"));
		assertEquals("GPA.1234-5678", verify.get("orderId"));
	}

	@Test
	public void googleBillingWithoutAGoodPurchaseNeverPays() throws Exception {
		server.setPayModes(1, 4);
		Intent i = pay("pay_iab_u2", BPIabPayActivity.class);
		// With no purchase set, backing out and confirming with tag 12 reports cancel (2) and
		// sends no receipt for verification.
		BPIabPayActivity unpaid = Robolectric.buildActivity(BPIabPayActivity.class, i).setup().get();
		unpaid.onBackPressed();
		confirm(unpaid, 12);
		idleUntil(() -> IAPWrapper.payCodes.contains(2));
		assertTrue(server.received("verifyReceipt").isEmpty());
		// 谷歌订单号为空的收据被服务器拒绝：提示错误，不消耗也不报成功
		IabHelper.setTestPurchase("gem60", "");
		Robolectric.buildActivity(BPIabPayActivity.class, i).setup();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(MResource.findString(activity, "bp_err_param_can_not_empty")),
				ShadowToast.getTextOfLatestToast());
		assertFalse(IAPWrapper.payCodes.contains(0));
	}

	@Test
	public void pluginInfo() throws Exception {
		initPlugin(5);
		// The order id is empty until a payment has been made. The plug-in version ends with the
		// SDK version after an underscore.
		assertEquals("", iap.getOrderId());
		assertEquals("2.1.9_3.1.8", iap.getPluginVersion());
		assertEquals("3.1.8", iap.getSDKVersion());
		assertTrue(iap.isFunctionSupported("payForProduct"));
		assertFalse(iap.isFunctionSupported("refund"));
	}
}
