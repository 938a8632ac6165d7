/*
 * Turns the current guest account into a normal account. The user types a username and the
 * password twice; the input is checked, DES-encrypted and sent through BPHttpAction, and the reply
 * arrives on a main-looper Handler. mHandler hides the progress dialog and passes the reply text
 * to parseRegisterResult. On result 0 that method stores the credentials, updates the BPUserInfo
 * singleton and posts GUEST_TO_NORMAL_SUCCEED back to the same handler, which finishes a hosting
 * BPPlatformActivity. The mUserName and mPwd fields carry the encrypted values from the click to
 * the later parse.
 */
package com.bp.sdkplatform.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import org.json.JSONException;
import org.json.JSONObject;

public class BPGuestToNormalView extends RelativeLayout {
	private static final String TAG = "BPGuestToNormalView";

	private Context mContext;
	private RelativeLayout mView;

	private ImageView mTitleLeftBtn;
	private TextView mTitleText;

	private EditText accountEditText;		/* 账号 */
	private EditText pwdEditText;			/* 密码 */
	private EditText repwdEditText;		/* 确认密码 */
	/**
	 * These hold plain text while being checked and DES ciphertext after a valid submit;
	 * parseRegisterResult reads them when the reply arrives.
	 */
	private String mUserName;
	private String mPwd;
	private String mPwd2;

	Button registerOkBtn;			/* 确认按钮 */

	public BPGuestToNormalView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public BPGuestToNormalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public BPGuestToNormalView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		System.out.println("------初始化转正界面------");
		// Inflating with this as root attaches the layout to this view and returns it, so mView is
		// this view itself.
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "bp_view_guest_to_normal"),
				this);

		mTitleLeftBtn = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_left_btn"));
		mTitleText = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_title"));
		mTitleText.setText(MResource.findString(mContext, "bp_string_gtn"));

		accountEditText = (EditText) mView.findViewById(MResource
				.findViewId(mContext, "bp_gtn_username_input"));
		pwdEditText = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "bp_gtn_pwd"));
		repwdEditText = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "bp_gtn_repwd"));
		registerOkBtn = (Button) mView.findViewById(MResource.findViewId(
				mContext, "btn_bp_gtn"));

		registerOkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				okRegisterClick();
			}
		});

		mTitleLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button does not return to an earlier screen: it clears BPViewHelper
				// state and logs the account out through BPLoginUtil.accLogout with 1.
				BPViewHelper.cleanUp();
				BPLoginUtil.accLogout(mContext, 1);
			}
		});
	}

	/**
	 * 点击确定转正
	 */
	private void okRegisterClick() {
		mUserName = accountEditText.getText().toString();
		mPwd = pwdEditText.getText().toString();
		mPwd2 = repwdEditText.getText().toString();
		// Checks run in a fixed order: length 6 to 18 inclusive, then format, then both passwords,
		// then equality; e.g. a 5-character name stops at the first toast and a 19-character name
		// at the second. When checkPwd rejects a password, this method shows nothing itself.
		if (mUserName.length() < 6) {
			Toast.makeText(mContext,
					MResource.findString(mContext,
							"bp_public_account_illegal"), Toast.LENGTH_SHORT).show();
		} else if (mUserName.length() > 18) {
			Toast.makeText(mContext,
					MResource.findString(mContext,
							"bp_public_account_illegal"), Toast.LENGTH_SHORT).show();
		} else if (BPCommonUtil.verifyAccount(mUserName)) {
			if (BPCommonUtil.checkPwd(mContext, mPwd)
					&& BPCommonUtil.checkPwd(mContext, mPwd2)) {
				if (mPwd.equals(mPwd2)) {
					try {
						// The fields are overwritten with ciphertext so parseRegisterResult later
						// saves encrypted values; if any encryption throws, nothing is sent and no
						// loading dialog appears.
						mUserName = DES.encryptDES(mUserName);
						mPwd = DES.encryptDES(mPwd);
						mPwd2 = DES.encryptDES(mPwd2);
						registerAccount(mUserName, mPwd, mPwd2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, MResource.findString(mContext,
							"bp_public_account_illegal_repwd"), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(mContext, MResource.findString(mContext,
					"bp_public_account_illegal_format"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提交游客转正
	 */
	private void registerAccount(String userName, String pwd, String pwd2) {
		// The dialog shown here is hidden by mHandler when either GUEST_TO_NORMAL or
		// GUEST_TO_NORMAL_FAILED arrives.
		showLoading();
		BPHttpAction.gusetTONormal("", userName, pwd, "2", mHandler);
	}

	/**
	 * 
	 * 解析游客的返回结果
	 */
	private void parseRegisterResult(String ret) {
		// Starting at -1 means a reply that is not JSON, or lacks "result", falls to the last
		// branch and shows "resultcode-1" plus the failure text.
		int result = -1;
		try {
			JSONObject jsonObject = new JSONObject(ret);
			result = jsonObject.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (result == 0) {
			BPUserInfo user = BPUserInfo.getInstance();
			/* 保存注册账号和密码 */
			BPAccountHelper.saveAccount(mContext, mUserName, mPwd);
			try {
				mUserName = DES.decryptDES(mUserName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			user.setUserName(mUserName);
			user.setGuest(false);
			user.setLoginBy(0);
			user.setStatusAndPhone(ret);

			/* 设置账号和密码作为下次登录时候的默认账号密码 */
			String tuser = mUserName;
			// tpwd starts as ciphertext; if decryption throws, that ciphertext is stored as the
			// default password.
			String tpwd = mPwd;
			try {
				tpwd = DES.decryptDES(tpwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			BPPrivateFile.setDefalutAccount(mContext, tuser);
			BPPrivateFile.setDefalutPassword(mContext, tpwd);
			BPPrivateFile.saveMyAccByNone(mContext, tuser, tpwd);
			PrefUtil.setAutoTrue(mContext);
			PrefUtil.setIsLoginThird(mContext, false);

			// Posting to mHandler moves the success toast and finish to a later main-thread
			// message, after this parse has returned.
			mHandler.obtainMessage(BPWhats.GUEST_TO_NORMAL_SUCCEED)
					.sendToTarget();
		} else if (10001 == result) {
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_have_blank"), Toast.LENGTH_SHORT).show();
		} else if (20001 == result) {
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource
							.findString(mContext, "bp_register_result_existed"),
					Toast.LENGTH_SHORT).show();
		} else if (10006 == result) {
			Toast.makeText(mContext.getApplicationContext(), MResource
					.findString(mContext, "bp_err_invaild_param_value"),
					Toast.LENGTH_SHORT).show();
		} else {
			// Any other code is shown as its number followed by the failure text, e.g. result 7
			// gives "resultcode7" and then that string.
			Toast.makeText(
					mContext.getApplicationContext(),
					"resultcode" + result
							+ mContext.getString(MResource.findString(mContext, "bp_gtn_result_failed")),
					Toast.LENGTH_SHORT).show();
		}
	}

	/* 等待转正的Loading */
	private BPProgressDialog mProgressDialog = null;

	private void showLoading() {
		// The dialog is built lazily and set to null on hide, so each submit creates a fresh one.
		if (mProgressDialog == null) {
			mProgressDialog = new BPProgressDialog(mContext)
					.setMessage(MResource.findString(mContext,
							"bp_register_loading"));
		}
		mProgressDialog.show();
	}

	private void HideLoading() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BPWhats.GUEST_TO_NORMAL_SUCCEED:
				Toast.makeText(
						mContext.getApplicationContext(),
						MResource.findString(mContext, "bp_gtn_result_succeed"),
						Toast.LENGTH_SHORT).show();
				if (mContext != null) {
					Activity act = (Activity) mContext;
					// Only a BPPlatformActivity host is finished; any other host keeps this view
					// on screen.
					if (act instanceof BPPlatformActivity) {
						Log.d(TAG, "BPPlatformActivity finish !");
						act.finish();
					}
				}
				break;
			case BPWhats.GUEST_TO_NORMAL:
				HideLoading();
				// msg.obj must be non-null here; its string form is parsed as the JSON reply.
				parseRegisterResult(msg.obj.toString());
				break;
			case BPWhats.GUEST_TO_NORMAL_FAILED:
				HideLoading();
				Toast.makeText(mContext.getApplicationContext(),
						MResource.findString(mContext, "bp_err_network_error"),
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
