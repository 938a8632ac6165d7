/*
 * Shows a find-password form where the user enters an account and a phone number or email, checks
 * the input, and posts a reset-password request. The OK button calls check(). It shows a progress
 * dialog and runs length checks on the UI thread. A worker thread then classifies the second field
 * and posts label_check_successed or label_check_failed to mHandler. On success,
 * sendToGetPassword() encrypts the contact value, fills the shared mParams and calls submit(). Its
 * thread posts the server reply back as LABEL_NET_CALL_BACK. mFindWayFlag is set by the tab clicks
 * and the classifier, and it chooses both the request type and the reply messages.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.util.Base64;
import com.sdk.util.DES;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BPFindPasswordView extends RelativeLayout {

	private Context mContext = null;
	private RelativeLayout mView = null;
	private TextView findPwdByTel, findPwdByEmail;
	private TextView mCancelTextView = null;
	private Button mOkBtn = null;
	private EditText mAccountEditText = null;
	private EditText mWayEditText = null;

	/**
	 * 0 means phone and 1 means email. The tab listeners, the worker thread in check() and
	 * setFindPasswordByPhone/Mail all write it, so it reflects whichever of them wrote last.
	 */
	private int mFindWayFlag = 0;

	/**
	 * Chooses where to go after a successful request: true goes to
	 * BPLoginViewsHelper.showPrevious(), false goes to BPViewHelper.showPrevious(mContext). The
	 * attribute-set constructor keeps this initializer's true.
	 */
	private boolean mIsFindPassword = true;

	private static final int LABEL_NET_CALL_BACK = 100;
	private static final int LABEL_NET_CALL_BACK_PAY = 101;

	private TextView mPwdNoBind_tv = null;
	private TextView csTelTextView = null;

	/**
	 * One map is reused for every request. sendToGetPassword clears and refills it on the main
	 * thread, then the worker in submit reads it.
	 */
	private final Map<String, String> mParams = new HashMap<>();


	/**
	 * Unlike the other constructors, this one forces mIsFindPassword to false, so a successful
	 * reset returns through BPViewHelper.
	 */
	public BPFindPasswordView(Context context) {
		super(context);
		mContext = context;
		mIsFindPassword = false;
		init();
	}

	public BPFindPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public BPFindPasswordView(Context context, boolean isFindPassword) {
		super(context);
		mContext = context;
		mIsFindPassword = isFindPassword;
		init();
	}

	/**
	 * Inflating with this as a non-null root attaches the layout's children to this view and
	 * returns the root. So mView is this view itself, and all view ids are looked up by name
	 * through MResource.
	 */
	private void init() {
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "bp_view_find_password"), this);
		findPwdByTel 	  = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_findpwd_by_tel"));
		findPwdByEmail = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_findpwd_by_email"));
		mCancelTextView = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_back_login"));
		mOkBtn 			= (Button) mView.findViewById(MResource.findViewId(mContext, "btn_bp_findpwd_ok"));
		mAccountEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "bp_findpwd_inputusername"));
		mWayEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "bp_findpwd_input"));
		csTelTextView = (TextView)findViewById(MResource.findViewId(mContext, "bp_cs_tel_textview"));

		// Switching tabs clears both fields, so text typed for one mode never carries into the
		// other. The flag set here is only a starting point, because check() reclassifies the
		// contact value.
		findPwdByTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findPwdByTel.setBackgroundColor(getResources().getColor(R.color.white));
				findPwdByEmail.setBackgroundColor(getResources().getColor(R.color.register_type_background));
				mWayEditText.setHint(MResource.findString(mContext, "bp_findpwd_input_telstring"));
				mWayEditText.setText("");
				mAccountEditText.setText("");
				mOkBtn.setText(MResource.findString(mContext, "findpwd_layout_string_bytel"));
				mFindWayFlag = 0;
			}
		});
		findPwdByEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findPwdByEmail.setBackgroundColor(getResources().getColor(R.color.white));
				findPwdByTel.setBackgroundColor(getResources().getColor(R.color.register_type_background));
				mWayEditText.setHint(MResource.findString(mContext, "bp_findpwd_input_byemailstring"));
				mWayEditText.setText("");
				mAccountEditText.setText("");
				mOkBtn.setText(MResource.findString(mContext, "findpwd_layout_string_byemail"));
				mFindWayFlag = 1;
			}
		});

		mOkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				check();
			}
		});
		// The back link goes to the login view only when HttpUtil reports a network. Otherwise it
		// shows a toast and the user stays on this form.
		mCancelTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!HttpUtil.checkNetWorkStatus(mContext)) {
					BPToast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_public_net_unuse"));
				} else {
					BPLoginViewsHelper.setDisplayedChild(
							BPLoginViewsHelper.VIEW_ID_LOGIN, true);
				}
			}
		});
	}

	/**
	 * A null or empty name leaves the account field as it is.
	 */
	public void setUserName(String userName) {
		if ((userName != null) && !"".equals(userName)) {
			mAccountEditText.setText(userName);
		}
	}

	// 手机找回密码
	private void setFindPasswordByPhone() {
		// This only acts when the mode actually changes. It switches the keyboard to phone input
		// and focuses the field. It runs when mHandler receives label_phone.
		if (mFindWayFlag != 0) {
			mFindWayFlag = 0;
			mWayEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			mWayEditText.requestFocus();
		}
	}

	// 邮箱找回密码
	private void setFindPasswordByMail() {
		if (mFindWayFlag != 1) {
			mFindWayFlag = 1;
			mWayEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			mWayEditText.requestFocus();
		}
	}

	/**
	 * The dialog is shown before any check, so every early return below must call hideLoginLoading
	 * or the dialog stays up.
	 */
	private void check() {
		showLoading(mContext);

		final String username = mAccountEditText.getText().toString();
		final String wayString = mWayEditText.getText().toString();
		if ((username == null) || username.equals("")) {
			Toast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_public_account_illegal"),
					Toast.LENGTH_SHORT).show();
			hideLoginLoading();
			return;
		}
		// Accepted account length is 6 to 18 characters inclusive. For example, "abc12" (5) is
		// rejected and "abc123" (6) passes.
		if (username.length() < 6) {
			Toast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_public_account_illegal"),
					Toast.LENGTH_SHORT).show();
			hideLoginLoading();
			return;
		} else if (username.length() > 18) {
			Toast.makeText(mContext,
					MResource.findString(mContext, "bp_public_account_illegal"),
					Toast.LENGTH_SHORT).show();
			hideLoginLoading();

			return;
		}
		// Which "empty" message is shown depends on the tab currently selected.
		if ((wayString.length() == 0) || (wayString == null) || wayString.equals("")) {
			if (mFindWayFlag == 0) {
				Toast.makeText(
						mContext,
						MResource.findString(mContext,
								"bp_findpwd_input_phone_null"),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						mContext,
						MResource.findString(mContext,
								"bp_findpwd_input_email_null"),
						Toast.LENGTH_SHORT).show();
			}
			hideLoginLoading();
			return;
		}

		new Thread() {
			@Override
			public void run() {
				if (BPCommonUtil.verifyEmail(username) ||
						BPCommonUtil.verifyAccount(username)) {
					if (BPCommonUtil.VerifyPhone(wayString)) {
						mFindWayFlag = 0;
						mHandler.sendEmptyMessage(label_check_successed);
					} else if (BPCommonUtil.verifyEmail(wayString)) {
						mFindWayFlag = 1;
						mHandler.sendEmptyMessage(label_check_successed);
					} else {
						mHandler.obtainMessage(
								label_check_failed,
								Integer.valueOf(1)).sendToTarget();
					}
				} else {
					// 账号或邮箱格式不对
					mHandler.obtainMessage(label_check_failed,
							Integer.valueOf(0)).sendToTarget();
					return;
				}
			}
		}.start();
	}

	/**
	 * This runs on the main thread from the handler, after the dialog has already been dismissed,
	 * so nothing is shown while the request is in flight.
	 */
	private void sendToGetPassword() {
		String accString = mAccountEditText.getText().toString();
		String wayString = mWayEditText.getText().toString();

		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			Toast.makeText(mContext,
					MResource.findString(mContext, "bp_public_net_unuse"),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			try {
				// If encryptDES throws, wayString keeps the text as typed, and that value is what
				// gets sent.
				wayString = DES.encryptDES(wayString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The map is cleared so no key from an earlier attempt survives. Both branches send the
		// same keys; only "type" differs, "2" for phone and "1" for email.
		this.mParams.clear();
		if (mFindWayFlag == 0) {
			this.mParams.put("action", "user");
			this.mParams.put("operation", "resetPassword");

			this.mParams.put("username", accString);
			System.out.println("====找回密码的username:" + accString);

			this.mParams.put("value", wayString);
			System.out.println("====找回密码的手机:" + wayString);

			this.mParams.put("type", "2");
			System.out.println("====找回密码的type:" + 2);

			this.mParams.put("channelId", BPUserInfo.getInstance().getChannelId());
			System.out.println("====找回密码的channelId:" + BPUserInfo.getInstance().getChannelId());
		} else if (1 == mFindWayFlag) {
			this.mParams.put("action", "user");
			this.mParams.put("operation", "resetPassword");
			this.mParams.put("username", accString);
			this.mParams.put("value", wayString);
			this.mParams.put("type", "1");
			this.mParams.put("channelId", BPUserInfo.getInstance()
					.getChannelId());
		}

		submit();
	}

	/**
	 * Any exception while connecting or reading posts an empty string. That fails JSON parsing in
	 * the handler, so resultcode stays -1 and the generic failure toast appears.
	 */
	private void submit() {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn;
				try {
					conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(
							BPConstant.BP_PATH_LOGIN, mParams, null);
					String result = HttpUtil.read2String(conn.getInputStream());
					mHandler.obtainMessage(LABEL_NET_CALL_BACK, result).sendToTarget();
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					mHandler.obtainMessage(LABEL_NET_CALL_BACK, "").sendToTarget();
				}
			}
		}.start();
	}

	// ///////进度框///////////////////
	private BPProgressDialog mLoginDiag = null;

	/**
	 * The dialog is created lazily and dropped on hide, so each show after a hide builds a fresh
	 * BPProgressDialog.
	 */
	private void showLoading(Context ctx) {
		if (mLoginDiag == null) {
			mLoginDiag = new BPProgressDialog(ctx);
		}
		mLoginDiag.show();
	}

	private void hideLoginLoading() {
		if (mLoginDiag != null) {
			mLoginDiag.dismiss();
			mLoginDiag = null;
		}
	}

	/**
	 * These message codes share mHandler with LABEL_NET_CALL_BACK (100) and
	 * LABEL_NET_CALL_BACK_PAY (101), so the values must stay distinct from those.
	 */
	private static final int label_phone = 0;
	private static final int label_mail = 1;
	private static final int label_cancel = 2;
	private static final int label_check_failed = 3;
	private static final int label_check_successed = 4;

	/**
	 * The handler is bound to the main looper, so the worker threads in check() and submit() can
	 * post to it while all toasts and view changes still happen on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case label_phone:
					setFindPasswordByPhone();
					break;
				case label_mail:
					setFindPasswordByMail();
					break;
				case label_check_failed:{
					BPFindPasswordView.this.hideLoginLoading();
					// msg.obj is the Integer the check() worker attached: 0 gives the
					// account-format message and 1 gives the phone/email input error.
					int which = Integer.parseInt(msg.obj.toString());
					if(which == 0){
						Toast.makeText(mContext,
								MResource.findString(mContext,"bp_public_account_illegal_format"),
								Toast.LENGTH_SHORT).show();
					}else if(which == 1){
						Toast.makeText(mContext,
								MResource.findString(mContext,"find_password_layout_mail_phone_input_error"),
								Toast.LENGTH_SHORT).show();
					}
				}
					break;
				case label_check_successed:
					// The dialog is dismissed before the request is built, so a failed network
					// check in sendToGetPassword leaves no dialog hanging.
					BPFindPasswordView.this.hideLoginLoading();
					sendToGetPassword();
					break;

				case LABEL_NET_CALL_BACK: {
					String ret = msg.obj.toString();
					System.out.printf("---findPwd--ret=%s\n", ret);
					JSONObject retJson = null;
					// -1 remains when the reply is empty, is not JSON, or lacks an integer
					// "result". No branch matches -1, so it ends in the generic failure toast.
					int resultcode = -1;

					try {
						retJson = new JSONObject(ret);
						resultcode = retJson.getInt("result");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}

					int time = 500;
					// Some codes map to different strings depending on the mode. For example,
					// 10004 reads as a network error for phone and a data error for email, and
					// 10006 reads as an invalid value for phone and a different-mail message for
					// email. 20013 is handled only for phone and 20012 only for email. Any other
					// code in either mode falls to bp_find_pwd_failed.
					if (mFindWayFlag == 0) {
						if (resultcode == 0) {
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pwd_send_phone"),
									time).show();
							// Only result 0 leaves this view. Every error code keeps the form open
							// with its fields intact.
							if (mIsFindPassword) {
								BPLoginViewsHelper.showPrevious();
							} else {
								BPViewHelper.showPrevious(mContext);
							}
						} else if (10001 == resultcode) // 信息填写不完整
						{
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pwd_have_blank"),
									time).show();
						} else if (10004 == resultcode) // 网络超时
						{
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pwd_network_error"),
									time).show();
						} else if (20009 == resultcode) // 账号不存在
						{
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pwd_acc_not_existed"),
									time).show();
						} else if (10006 == resultcode) // 请输入正确的数据
						{
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_err_invaild_param_value"),
									time).show();
						} else if (20013 == resultcode) // 帐号未绑定手机
						{
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pwd_not_bind_phone"),
									time).show();
						} else {
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pwd_failed"),
									time).show();
						}
					} else if (1 == mFindWayFlag) {
						if (resultcode == 0) {
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pwd_send_mail"),
									time).show();
							if (mIsFindPassword) {
								BPLoginViewsHelper.showPrevious();
							} else {
								BPViewHelper.showPrevious(mContext);
							}
						} else if (10001 == resultcode) // 信息填写不完整
						{
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pwd_have_blank"),
									time).show();
						} else if (10004 == resultcode) // 接入商数据错误
						{
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pwd_data_error"),
									time).show();
						} else if (20009 == resultcode) // 账号不存在
						{
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pwd_acc_not_existed"),
									time).show();
						} else if (10006 == resultcode) {
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pwd_differ_mail"),
									time).show();
						} else if (20012 == resultcode) // 帐号未绑定邮箱
						{
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pwd_not_bind_email"),
									time).show();
						} else {
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pwd_failed"),
									time).show();
						}
					}
					break;
				}
				// Here the payload is Base64 text, decoded as UTF-8 before JSON parsing. Success
				// needs both status "ok" and msg "done"; any other status or msg gives the failure
				// toast. If the JSON is invalid or lacks a key, the exception is printed and no
				// toast appears.
				case LABEL_NET_CALL_BACK_PAY:
					String status;
					String msg1;
					String result = msg.obj.toString();
					try {
						result = new String(Base64.decode(result), "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					try {
						JSONObject jsonObj = new JSONObject(result);
						status = jsonObj.getString("status");
						if ("ok".equals(status)) {
							msg1 = jsonObj.getString("msg");
							if ("done".equals(msg1)) {
								Toast.makeText(
										mContext,
										MResource.findString(mContext, "bp_find_pay_pw_successed"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										mContext,
										MResource.findString(mContext, "bp_find_pay_pw_failed"),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(
									mContext,
									MResource.findString(mContext, "bp_find_pay_pw_failed"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		};
	};
}
