/*
 * Changes the signed-in user's password. The form checks the three fields in turn and focuses the
 * first bad one. It then DES-encrypts the old and new values and sends them, with a key chosen by
 * login type, through BPHttpAction.updatePasswd. The reply arrives at mHandler on the main looper.
 * On result "0" the plain new password kept in mNewPwd is written to local storage and the account
 * helper, and the screen closes; any other result picks a toast text through tip.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import org.json.JSONObject;

/**
 * 修改密码(账号管理对话框)
 */
public class TYFixPwdActivity extends Activity {

	private Context mContext;
	private EditText mPasswordOld, mPasswordNew, mPasswordNewAgain;
	/**
	 * Holds the plain new password between submit and the server reply, since the values sent are
	 * encrypted; the success path stores this one.
	 */
	private String mNewPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		BPPlatformEntry.getInstance().initScreenOrientation(this);
		setContentView(MResource.findLayout(mContext, "ty_view_fix_pwd"));
		mPasswordOld = (EditText) findViewById(MResource.findViewId(mContext, "et_password_old"));
		mPasswordNew = (EditText) findViewById(MResource.findViewId(mContext, "et_password_new"));
		mPasswordNewAgain = (EditText) findViewById(MResource.findViewId(mContext, "et_password_new_again"));
		findViewById(MResource.findViewId(mContext, "ty_iv_left_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad();
				finish();
			}
		});
		findViewById(MResource.findViewId(mContext, "btn_ty_fix_pwd_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fixPasswordCommit();
			}
		});
	}

	/**
	 * Checks stop at the first failure, in this order: each field's format through
	 * BPCommonUtil.checkPwd, then that both new entries match, then that the new password differs
	 * from the old. Fields are trimmed first, so surrounding spaces never count as part of a
	 * password.
	 */
	private void fixPasswordCommit() {
		String old = mPasswordOld.getText().toString().trim();
		String newPwd = mPasswordNew.getText().toString().trim();
		String newAgain = mPasswordNewAgain.getText().toString().trim();
		if (!BPCommonUtil.checkPwd(mContext, old)) {
			mPasswordOld.requestFocus();
		} else if (!BPCommonUtil.checkPwd(mContext, newPwd)) {
			mPasswordNew.requestFocus();
		} else if (!BPCommonUtil.checkPwd(mContext, newAgain)) {
			mPasswordNewAgain.requestFocus();
		} else if (!newPwd.equals(newAgain)) {
			mPasswordNewAgain.requestFocus();
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_not_match"));
		} else if (old.equals(newPwd)) {
			mPasswordNew.requestFocus();
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_nochanged"));
		} else {
			// Saved before the local variables are overwritten with their encrypted forms.
			mNewPwd = newPwd;
			String key = "";
			try {
				old = DES.encryptDES(old);
				newPwd = DES.encryptDES(newPwd);
				newAgain = DES.encryptDES(newAgain);
				// The key depends on the login type: 0 sends the uid unencrypted, 1 the
				// DES-encrypted Sina user id, 3 the DES-encrypted QQ open id; other values keep
				// the key as initialised.
				int loginBy = BPUserInfo.getInstance().getLoginBy();
				if (loginBy == 0) {
					key = BPUserInfo.getInstance().getUid();
				} else if (loginBy == 1) {
					key = DES.encryptDES(BPUserInfo.getInstance().getSinaUserId());
				} else if (loginBy == 3) {
					key = DES.encryptDES(BPUserInfo.getInstance().getQqOpenId());
				}
			} catch (Exception e) {
				// An exception here is only logged; the request below is still sent with the
				// values assigned so far.
				e.printStackTrace();
			}
			BPHttpAction.updatePasswd(old, key, newPwd, newAgain, mHandler);
		}
	}

	/**
	 * Maps a non-zero result code to a string resource name; unknown codes, including an unparsed
	 * raw reply, fall back to bp_fix_password_error. Example: "20002" shows
	 * bp_fix_password_old_pwd_error.
	 */
	private void tip(String ret) {
		String name = "bp_fix_password_error";
		if ("20008".equals(ret)) {
			name = "bp_fix_password_not_match";
		} else if ("20002".equals(ret)) {
			name = "bp_fix_password_old_pwd_error";
		} else if ("10004".equals(ret)) {
			name = "bp_err_network_error";
		} else if ("-35".equals(ret)) {
			name = "bp_fix_password_acc_frozen";
		} else if ("-12".equals(ret)) {
			name = "bp_fix_password_nochanged";
		}
		BPToast.makeText(mContext, MResource.findString(mContext, name));
	}

	private void hideKeyBorad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when a view has focus, since the window token comes from
		// that view.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Bound to the main looper so the toasts, storage writes and finish run on the UI thread
	 * whichever thread posts the reply.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any message kind other than UPDATE_USER_PASSWD_RESULT is treated as a network
			// failure.
			if (msg.what != BPWhats.UPDATE_USER_PASSWD_RESULT) {
				BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_network_error"));
				return;
			}
			// If the reply is not JSON with a "result" field, ret keeps the raw text, which is not
			// "0" and so goes to tip.
			String ret = String.valueOf(msg.obj);
			try {
				ret = new JSONObject(ret).getString("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!"0".equals(ret)) {
				tip(ret);
				return;
			}
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_successed"));
			// 更新本地默认密码和账号列表
			BPPrivateFile.setDefalutPassword(mContext, mNewPwd);
			// The account name comes from local storage, not from the reply; the account helper
			// receives it and the new password DES-encrypted, and a failure there is only logged.
			String account = BPPrivateFile.getDefaultAccount(mContext);
			BPPrivateFile.saveMyAccByFixPassword(mContext, account, mNewPwd);
			try {
				BPAccountHelper.updatePasswd(mContext, DES.encryptDES(account), DES.encryptDES(mNewPwd));
			} catch (Exception e) {
				e.printStackTrace();
			}
			hideKeyBorad();
			finish();
		}
	};
}
