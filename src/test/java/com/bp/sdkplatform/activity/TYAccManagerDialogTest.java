/*
 * Robolectric tests for the account-manager dialog opened by TYAccessAccountManager, run against
 * the PlatformServer stub. The dialog's pages are views kept by TYAccManagerViewsHelper under
 * integer ids, and the tests reach them through find(page, name). Page 0 is the summary, 1 the
 * guest upgrade, 2 phone binding, 3 the password check, 4 the new phone and 6 the voucher list.
 * The open dialog sits in the static TYAccManagerUtil.tyAccManagerDialog, and a test treats it
 * turning null as the dialog closing. Network replies arrive asynchronously, so the tests poll
 * with idleUntil and read the results from ShadowToast, BPUserInfo and the saved-account store.
 */
package com.bp.sdkplatform.activity;

import static com.evtarex.dmxklApp.TestSupport.idleUntil;
import static com.evtarex.dmxklApp.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.stub.PlatformServer;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.util.TYAccManagerUtil;
import com.bp.sdkplatform.view.TYAccManagerViewsHelper;
import com.evtarex.dmxklApp.TestSupport;
import com.game.Util.SdkHttpListener;
import com.game.framework.IAPWrapper;
import com.sdk.account.BPAccount;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class TYAccManagerDialogTest {
	private PlatformServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The static field outlives a test, so it is cleared here to make open() build a new
		// dialog instead of reusing one tied to an earlier activity.
		TYAccManagerUtil.tyAccManagerDialog = null;
	}

	@Test
	public void summaryShowsTheAccountAndTheServersVoucherCount() throws Exception {
		String uid = TestSupport.login(activity, "accsum01");
		String phone = BPUserInfo.getInstance().getPhone();
		server.addVoucher(uid, "10", "满50可用", "2027-01-01");
		server.addVoucher(uid, "5", "任意充值", "2027-02-01");
		// The cached count of 7 shows first. The server holds 2 vouchers, so the text changes once
		// the fetch returns, proving the summary refreshes from the server.
		PrefUtil.setPref("voucher_num", 7);
		open();
		TextView voucher = (TextView) find(0, "ty_btn_account_info_voucher");
		assertEquals("7张可用", voucher.getText().toString());
		idleUntil(() -> voucher.getText().toString().equals("2张可用"));
		String shown = texts(page(0));
		assertTrue(shown, shown.contains("accsum01\n"));
		assertTrue(shown, shown.contains(BPUserInfo.getInstance().getCreateTime()));
		// The masked phone keeps the first three characters, four stars, then everything from
		// index 7 on. An 11-digit number therefore shows its first three and last four digits.
		assertTrue(shown, shown.contains(phone.substring(0, 3) + "****" + phone.substring(7) + "\n更换手机"));
		// A normal account shows the change-password entry and not the guest-upgrade entry; the
		// guest test checks the reverse.
		assertTrue(shown, shown.contains("修改密码") && !shown.contains("转为正式账号"));
	}

	@Test
	public void voucherPageListsTheVouchersOrShowsEmptyAndBackRefreshesTheCount() throws Exception {
		String uid = TestSupport.login(activity, "accvou01");
		open();
		click(0, "ty_btn_account_info_voucher");
		ListView list = (ListView) find(6, "ty_acc_voucher_list");
		// The adapter is set even when the list is empty, so waiting on it means the fetch has
		// finished before the empty view is checked.
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, find(6, "voucher_empty_view").getVisibility());
		click(6, "ty_iv_left_btn");
		click(0, "ty_iv_left_btn");
		// Back from the voucher page and then back on the summary closes the dialog, which clears
		// the static field so the next open() starts fresh.
		assertNull(TYAccManagerUtil.tyAccManagerDialog);

		server.addVoucher(uid, "10", "满50可用", "2027-01-01");
		open();
		click(0, "ty_btn_account_info_voucher");
		ListView list2 = (ListView) find(6, "ty_acc_voucher_list");
		idleUntil(() -> list2.getAdapter() != null);
		// getView with a null convertView inflates the first row directly, without the ListView
		// having been laid out.
		View row = list2.getAdapter().getView(0, null, list2);
		assertEquals("10\n满50可用\n有效期至 2027-01-01\n", texts(row));
		assertEquals(View.GONE, find(6, "voucher_empty_view").getVisibility());
		click(6, "ty_iv_left_btn");
		// Leaving the voucher page returns to the summary and refetches the count, so the one
		// voucher added above appears.
		assertEquals(0, TYAccManagerViewsHelper.getCurrentId());
		assertEquals("1张可用", ((TextView) find(0, "ty_btn_account_info_voucher")).getText().toString());
	}

	@Test
	public void guestBecomesANormalAccountByPhone() throws Exception {
		// A saved name of "ty" plus digits makes the login a guest login, which autoLogin
		// completes through the guest warning dialog.
		autoLogin("ty10000001", "hackme");
		String guest = BPUserInfo.getInstance().getUserName();
		open();
		String shown = texts(page(0));
		// The name sits on the second line of the summary text and is followed by the guest tag.
		String nameLine = shown.split("\n")[1];
		assertTrue(shown, guest.matches("ty\\d+") && nameLine.startsWith(guest) && nameLine.endsWith("[游客账号]"));
		assertTrue(shown, shown.contains("转为正式账号") && !shown.contains("修改密码"));
		click(0, "ty_btn_guest2normal");
		set(1, "et_ty_guest2normal_phone", "13700001111");
		// The helper's looping-thread count is taken before the code request. Waiting for it to
		// return to that value makes sure the background thread the request started has ended
		// before the test goes on.
		int before = TestSupport.loopingThreads();
		click(1, "btn_ty_guest2normal_getcode");
		idleUntil(() -> server.lastCode("13700001111") != null);
		idleUntil(() -> TestSupport.loopingThreads() == before);
		set(1, "et_ty_guest2normal_verifycode", server.lastCode("13700001111"));
		set(1, "et_ty_guest2normal_pwd_byphone", "newpwd12");
		click(1, "btn_ty_guest2normal_byphone");
		// The dialog closes only after the upgrade succeeds, so a null field means the reply has
		// been handled.
		idleUntil(() -> TYAccManagerUtil.tyAccManagerDialog == null);
		assertEquals("注册成功", toast());
		BPUserInfo user = BPUserInfo.getInstance();
		assertEquals("13700001111", user.getUserName());
		assertEquals("13700001111", user.getPhone());
		assertFalse(user.isGuest());
		ArrayList<String> names = new ArrayList<String>();
		// Saved account names are stored DES-encrypted. Decrypting them shows that the new phone
		// account replaced the guest entry rather than being added beside it.
		for (BPAccount a : BPAccountHelper.getAccounts(activity)) {
			names.add(DES.decryptDES(a.getUserName()));
		}
		assertTrue(names.toString(), names.contains("13700001111") && !names.contains(guest));
		assertEquals("newpwd12", BPPrivateFile.getDefaultPassword(activity));
	}

	@Test
	public void guestUpgradeErrorsToast() throws Exception {
		autoLogin("ty10000001", "hackme");
		// Registering this name first makes the account path of the upgrade hit the duplicate-name
		// reply.
		server.addAccount("takenname1", "secret12", "");
		open();
		click(0, "ty_btn_guest2normal");
		click(1, "tv_ty_guest2normal_by_account");
		set(1, "et_ty_guest2normal_account", "ty12345678");
		set(1, "et_ty_guest2normal_byaccount_pwd", "newpwd12");
		click(1, "btn_ty_guest2normal_byaccount");
		// No wait is needed, because a name of "ty" plus digits is rejected locally before any
		// request is sent.
		assertEquals("非法用户名，注册账号不能以ty加数字结合！", toast());
		set(1, "et_ty_guest2normal_account", "takenname1");
		click(1, "btn_ty_guest2normal_byaccount");
		// The duplicate name is rejected by the server, so this toast only appears after polling.
		idleUntil(() -> toast().equals("该账号已存在"));
		click(1, "tv_ty_guest2normal_by_tel");
		set(1, "et_ty_guest2normal_phone", "13700002222");
		set(1, "et_ty_guest2normal_verifycode", "0000");
		set(1, "et_ty_guest2normal_pwd_byphone", "newpwd12");
		click(1, "btn_ty_guest2normal_byphone");
		idleUntil(() -> toast().equals("验证码错误"));
		// After all three failures the user is still a guest and the dialog stays open.
		assertTrue(BPUserInfo.getInstance().isGuest());
		assertTrue(TYAccManagerUtil.tyAccManagerDialog.isShowing());
	}

	@Test
	public void bindPhoneSetsTheSessionsPhoneAndClosesTheDialog() throws Exception {
		// The account is created with an empty phone, so the summary offers binding instead of
		// changing a phone.
		server.addAccount("accbind01", "secret12", "");
		autoLogin("accbind01", "secret12");
		open();
		assertTrue(texts(page(0)).contains("尚未绑定\n绑定手机"));
		click(0, "ty_tv_account_info_bind_phone");
		assertFalse(texts(page(2)).contains("设置密码并绑定"));
		set(2, "et_popwindow_phone_input", "13600003333");
		int before = TestSupport.loopingThreads();
		click(2, "btn_popwindow_get_verify_code");
		idleUntil(() -> toast().startsWith("验证码已发送"));
		set(2, "et_popwindow_verify_code_input", "0000");
		click(2, "btn_ty_popwindow_bind_phone_ok");
		idleUntil(() -> toast().equals("验证码错误"));
		set(2, "et_popwindow_verify_code_input", server.lastCode("13600003333"));
		click(2, "btn_ty_popwindow_bind_phone_ok");
		idleUntil(() -> TYAccManagerUtil.tyAccManagerDialog == null);
		assertEquals("手机绑定成功", toast());
		assertEquals("13600003333", BPUserInfo.getInstance().getPhone());
		idleUntil(() -> TestSupport.loopingThreads() == before);
	}

	@Test
	public void changeBoundPhoneAfterThePasswordCheck() throws Exception {
		TestSupport.login(activity, "accphone01");
		String old = BPUserInfo.getInstance().getPhone();
		open();
		click(0, "ty_tv_account_info_bind_phone");
		assertEquals(old, ((TextView) find(3, "et_ty_updatephone_username")).getText().toString());
		String wrong = activity.getString(MResource.findString(activity, "bp_err_pwd_incorrect"));
		// The first two wrong passwords toast the resource message, and the third toasts a
		// different message pointing to password recovery.
		String[] expected = { wrong, wrong, "密码错误，可通过忘记密码功能找回您的账号" };
		for (String e : expected) {
			// Resetting before each try makes the wait below see only the toast from this attempt.
			ShadowToast.reset();
			set(3, "et_ty_updatephone_verify_pwd", "wrong123");
			click(3, "btn_updatephone_verify_pwd");
			idleUntil(() -> ShadowToast.getLatestToast() != null);
			assertEquals(e, toast());
		}
		set(3, "et_ty_updatephone_verify_pwd", "secret12");
		click(3, "btn_updatephone_verify_pwd");
		// Only a correct password moves the dialog on to page 4, the new-phone page.
		idleUntil(() -> TYAccManagerViewsHelper.getCurrentId() == 4);
		int before = TestSupport.loopingThreads();
		set(4, "et_verifyphone_phone_input", "13500004444");
		click(4, "btn_verifyphone_get_verifycode");
		idleUntil(() -> toast().startsWith("验证码已发送"));
		set(4, "et_verifyphone_verifycode_input", server.lastCode("13500004444"));
		click(4, "btn_ty_verifyphone_bind_phone");
		idleUntil(() -> TYAccManagerUtil.tyAccManagerDialog == null);
		assertEquals("新手机:13500004444绑定成功！", toast());
		assertEquals("13500004444", BPUserInfo.getInstance().getPhone());
		idleUntil(() -> TestSupport.loopingThreads() == before);
	}

	@Test
	public void changePasswordUpdatesTheSavedAccount() throws Exception {
		TestSupport.login(activity, "accpwd01");
		open();
		click(0, "ty_normal_acc_manager_modify_pwd");
		// The change-password entry starts TYFixPwdActivity instead of a dialog page. The test
		// builds that activity from the recorded intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TYFixPwdActivity.class.getName(), intent.getComponent().getClassName());
		Activity fix = Robolectric.buildActivity(TYFixPwdActivity.class, intent).setup().get();
		setIn(fix, "et_password_old", "wrong123");
		setIn(fix, "et_password_new", "newpwd34");
		setIn(fix, "et_password_new_again", "newpwd34");
		fix.findViewById(MResource.findViewId(fix, "btn_ty_fix_pwd_ok")).performClick();
		idleUntil(() -> toast().equals("旧密码错误"));
		setIn(fix, "et_password_old", "secret12");
		fix.findViewById(MResource.findViewId(fix, "btn_ty_fix_pwd_ok")).performClick();
		idleUntil(fix::isFinishing);
		assertEquals("密码修改成功", toast());
		// The new password must reach both the default password and the first saved account, which
		// stores its name and password encrypted.
		assertEquals("newpwd34", BPPrivateFile.getDefaultPassword(activity));
		BPAccount saved = BPAccountHelper.getAccounts(activity).get(0);
		assertEquals("accpwd01", DES.decryptDES(saved.getUserName()));
		assertEquals("newpwd34", DES.decryptDES(saved.getPasswd()));
	}

	@Test
	public void chargeRecordsListTheUsersOrdersOrShowEmpty() throws Exception {
		String uid = TestSupport.login(activity, "accpay01");
		open();
		Activity records = chargeRecords();
		ListView list = (ListView) records.findViewById(R.id.chargerecord_list);
		idleUntil(() -> list.getAdapter() != null);
		// The charge-record screen shows its empty view when the user has no orders.
		assertEquals(View.VISIBLE, records.findViewById(MResource.findViewId(records, "empty_view")).getVisibility());
		records.findViewById(MResource.findViewId(records, "iv_left_btn")).performClick();
		assertTrue(records.isFinishing());

		// Two orders are placed, and only the 6-unit one is marked paid by opening the stub's
		// pay-success URL. The list should then hold one paid and one unpaid row.
		String paid = payOrder(uid, "6");
		payOrder(uid, "3");
		new URL(BPConstant.BP_PATH_PAY + "action=pay&operation=paySuccess&pmcId=" + paid).openStream().close();
		Activity records2 = chargeRecords();
		ListView list2 = (ListView) records2.findViewById(R.id.chargerecord_list);
		idleUntil(() -> list2.getAdapter() != null);
		assertEquals(2, list2.getAdapter().getCount());
		// The texts of both rows are joined, so the check does not depend on the order the rows
		// appear in.
		String rows = texts(list2.getAdapter().getView(0, null, list2)) + texts(list2.getAdapter().getView(1, null, list2));
		assertTrue(rows, rows.contains("未付款") && rows.contains("3元") && rows.contains("已付款") && rows.contains("6元"));
	}

	@Test
	public void backGoesToTheParentPageAndClosesTheDialogOnTheSummary() throws Exception {
		TestSupport.login(activity, "accback01");
		open();
		click(0, "ty_tv_account_info_bind_phone");
		set(3, "et_ty_updatephone_verify_pwd", "secret12");
		click(3, "btn_updatephone_verify_pwd");
		idleUntil(() -> TYAccManagerViewsHelper.getCurrentId() == 4);
		TYAccManagerDialog dialog = TYAccManagerUtil.tyAccManagerDialog;
		// Back is a page walk, not a close: page 4 returns to 3, and the left button on 3 returns
		// to 0. Back from the voucher page returns to 0, and only back on 0 closes the dialog and
		// clears the static field.
		dialog.onBackPressed();
		assertEquals(3, TYAccManagerViewsHelper.getCurrentId());
		click(3, "ty_iv_left_btn");
		assertEquals(0, TYAccManagerViewsHelper.getCurrentId());
		click(0, "ty_btn_account_info_voucher");
		dialog.onBackPressed();
		assertEquals(0, TYAccManagerViewsHelper.getCurrentId());
		assertTrue(dialog.isShowing());
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		assertNull(TYAccManagerUtil.tyAccManagerDialog);

		// Opening again after logging in as another user shows page 0 with the new name, so no
		// page or user data carries over from the closed dialog.
		TestSupport.login(activity, "accback02");
		open();
		assertEquals(0, TYAccManagerViewsHelper.getCurrentId());
		assertTrue(texts(page(0)).contains("accback02"));
	}

	private void open() {
		BPPlatformEntry.getInstance().TYAccessAccountManager(activity);
	}

	private static View page(int id) {
		return TYAccManagerViewsHelper.getView(id);
	}

	private View find(int page, String name) {
		// Ids are resolved by name against the host activity, whose resources the dialog pages
		// share.
		return page(page).findViewById(MResource.findViewId(activity, name));
	}

	private void click(int page, String name) {
		find(page, name).performClick();
	}

	private void set(int page, String name, String text) {
		((TextView) find(page, name)).setText(text);
	}

	private static void setIn(Activity a, String name, String text) {
		((TextView) a.findViewById(MResource.findViewId(a, name))).setText(text);
	}

	private static String toast() {
		// With no toast yet this returns "", so the equals and startsWith checks inside idleUntil
		// return false instead of throwing.
		return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView()).trim();
	}

	/** 以保存的账号自动登录；游客（fastEnter）再点游客提示框的进入按钮 */
	private void autoLogin(String name, String pwd) throws Exception {
		// These preferences make BPLogin log in automatically with the saved name and password.
		// They also turn off the third-party login path and the bind-phone prompt, which would
		// otherwise interrupt the flow.
		BPPrivateFile.setDefalutAccount(activity, name);
		BPPrivateFile.setDefalutPassword(activity, pwd);
		PrefUtil.setAutoTrue(activity);
		PrefUtil.setIsLoginThird(activity, false);
		PrefUtil.setShowBindPhone(activity, false);
		// A one-element array lets the anonymous listener set a flag that the polling lambda
		// reads.
		final boolean[] done = { false };
		BPPlatformEntry.getInstance().BPLogin(activity, new BPLoginListener() {
			@Override
			public void finishLogin(int code) {
				done[0] = code == 0;
			}

			@Override
			public void onCanceled() {
			}
		});
		// Each poll clicks the enter button of the guest warning dialog if one is showing, which a
		// guest login needs. The wait ends only when finishLogin reports code 0; any other code
		// keeps it polling.
		idleUntil(() -> {
			Dialog d = TestSupport.latestDialog();
			View enter = d == null || !d.isShowing() ? null : d.findViewById(R.id.btn_guest2normal_warning_login);
			if (enter != null) {
				enter.performClick();
			}
			return done[0];
		});
	}

	private Activity chargeRecords() {
		click(0, "ty_normal_acc_manager_charge_record");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(BPChargeRecordActivity.class, intent).setup().get();
	}

	/** 框架下单（支付插件取订单号的那一步），返回订单号 */
	private String payOrder(String uid, String price) throws Exception {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("uid", uid);
		info.put("Product_Id", "gem" + price);
		info.put("Product_Price", price);
		info.put("Product_Count", "1");
		// Null means no reply yet. Both the error callback and a reply without data.order_id set
		// "", so the wait ends on failure too and the caller gets "".
		final String[] id = { null };
		IAPWrapper.getPayOrderId(activity, info, new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				try {
					id[0] = new org.json.JSONObject(response).getJSONObject("data").getString("order_id");
				} catch (Exception e) {
					id[0] = "";
				}
			}

			@Override
			public void onError() {
				id[0] = "";
			}
		});
		idleUntil(() -> id[0] != null);
		return id[0];
	}
}
