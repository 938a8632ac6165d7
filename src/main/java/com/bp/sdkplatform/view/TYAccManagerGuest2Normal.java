/*
 * A RelativeLayout screen that turns a guest account into a normal account. It does this either by
 * phone number with an SMS verification code (registerType 1) or by a chosen account name
 * (registerType 2), each with a password. Clicks validate input locally, DES-encrypt the name and
 * password, and pass them with mHandler to BPHttpAction.gusetTONormal. The handler's
 * GUEST_TO_NORMAL case hands the reply text to parseRegisterResult, which stores the account,
 * removes the stored guest entry and fills BPUserInfo. The code request runs on its own thread and
 * reports back as BIND_REQUEST_CALLBACK; a success there starts a 90-second TimeCount that gates
 * further requests through mCountFlag.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.util.TYAccManagerUtil;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.account.BPAccount;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TYAccManagerGuest2Normal extends RelativeLayout {
	/**
	 * Private message codes handled by mHandler next to the BPWhats codes: 0 triggers the code
	 * request on the main thread, 1 carries the request's JSON reply text.
	 */
	private final static int SEND_VERIFY_CODE = 0;
	private final static int BIND_REQUEST_CALLBACK = 1;
	private Context mContext;
	private RelativeLayout mView;
	private ImageView iv_back;
	private ImageView mShowPwdIv;
	private ImageView mShowAccPwdIv;
	private RelativeLayout mRegisterByTelLayout;
	private RelativeLayout mRegisterByAccLayout;
	private TextView mRegisterByTel;
	private TextView mRegisterByAccount;
	private EditText mPhoneEditText;
	private EditText mAccountEditText;
	private EditText mVerifyCodeEditText;
	private Button mGetVerifyCodeBtn;
	private EditText mPwdByTel;
	private EditText mPwdByAcc;
	private Button mRegisterOkByTel;
	private Button mRegisterOkByAcc;
	/**
	 * Shared between the SEND_VERIFY_CODE case, which refills it on the main thread, and the
	 * thread started by requestHttp, which reads it; the refill always happens before that thread
	 * starts.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * After the get-code click accepts a number, this holds the DES-encrypted phone, not the typed
	 * digits.
	 */
	private String phone;
	private String verifyCode;
	private TimeCount time = null;
	/**
	 * true means the phone-mode password is currently masked; isHiden2 plays the same role for the
	 * account-mode password.
	 */
	private boolean isHiden = true;
	private boolean isHiden2 = true;
	private String ret;
	/**
	 * True from a successful code request until TimeCount finishes or cleanUp runs. While it is
	 * set, the get-code click only shows the too-frequent toast, and a further success does not
	 * start a second timer.
	 */
	private boolean mCountFlag = false;
	/**
	 * 1 selects phone registration, 2 account-name registration; set by the two tab clicks and
	 * sent as a string to the server.
	 */
	private int registerType = 1;
	/**
	 * After okRegisterClick these hold the encrypted name and password; parseRegisterResult later
	 * replaces mUserName with the server's decrypted name and decrypts mPwd again for the default
	 * password.
	 */
	private String mUserName;
	private String mPwd;
	private ArrayList<BPAccount> mAccInfoList = null;
	/**
	 * Bound to the main looper, so replies posted from background threads touch views only on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BPWhats.GUEST_TO_NORMAL:
				// Both registration reply cases close the loading dialog before showing anything.
				HideLoading();
				parseRegisterResult(msg.obj.toString());
				break;
			case BPWhats.GUEST_TO_NORMAL_FAILED:
				HideLoading();
				BPToast.makeText(
						mContext.getApplicationContext(),
						MResource.findString(mContext, "bp_err_network_error"));
				break;
			case BIND_REQUEST_CALLBACK:
				// Starts at -1 so an unparsable reply matches no branch and no toast appears.
				int resultcode = -1;
				String ret = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(ret);
					resultcode = json.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On result 0 the 90000 ms countdown with 1000 ms ticks is started only if none is
				// running, and the same toast as a repeated click is shown.
				if (resultcode == 0) {
					if (!mCountFlag) {
						mCountFlag = true;
						time = null;
						time = new TimeCount(90000, 1000);// 构造CountDownTimer对象
						time.start();
					}
					BPToast.makeText(
							mContext,
							MResource.findString(mContext,
									"password_bind_phone_layout_click_frequent"));
				} else if (resultcode == 10004) {
					BPToast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_find_pwd_network_error"));
				} else if (resultcode == 20007) {
					mPhoneEditText.requestFocus();
					BPToast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_password_bind_phone_wrong_phone_number"));
				} else if (resultcode == 20005) {
					BPToast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_password_bind_phone_been_bind"));
				} else if (resultcode == 10001) {
					mPhoneEditText.requestFocus();
					BPToast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_err_param_can_not_empty"));
				} else if (resultcode == 10008) {
					BPToast.makeText(mContext,
							MResource.findString(mContext, 
									"bp_err_frequent_submit"));
				} else if (resultcode == 20016) {
					mPhoneEditText.requestFocus();
					BPToast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_err_invalid_phone"));
				} else if (resultcode == 20010) {
					BPToast.makeText(mContext,
							MResource.findString(mContext,
									"bp_err_user_frozen"));
				} else if (resultcode == 10003) {
					BPToast.makeText(mContext,
							MResource.findString(mContext,
									"bp_err_mac_frozen"));
				}
				break;
			// Posted by parseRegisterResult after a successful conversion; closes the dialog and
			// resets the helper's views.
			case BPWhats.GUEST_TO_NORMAL_SUCCEED:
				TYAccManagerUtil.dismissAccDialog();
				TYAccManagerViewsHelper.cleanUp();
				break;
			// phone was already encrypted by the get-code click; the type value 1 is sent as it
			// is.
			case SEND_VERIFY_CODE:
				params.clear();
				params.put("action", "user");
				params.put("operation", "sendVcode");
				params.put("type", "1");
				params.put("phone", phone);
				requestHttp();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public TYAccManagerGuest2Normal(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public TYAccManagerGuest2Normal(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TYAccManagerGuest2Normal(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * Inflates the layout with this view as the parent, looks up each widget by resource name
	 * through MResource, and wires the listeners. Phone mode is the starting state through
	 * registerType 1.
	 */
	private void init() {
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext,
						"ty_view_acc_manager_guest2normal"), this);
		iv_back = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "ty_iv_left_btn"));
		mShowPwdIv = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_ty_guest2normal_pwd_show"));
		mShowAccPwdIv = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_ty_guest2normal_pwd_show2"));
		mRegisterByTelLayout = (RelativeLayout) mView.findViewById(MResource
				.findViewId(mContext, "rl_ty_guest2normal_by_tel"));
		mRegisterByAccLayout = (RelativeLayout) mView.findViewById(MResource
				.findViewId(mContext, "rl_ty_guest2normal_by_account"));
		mRegisterByTel = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_ty_guest2normal_by_tel"));
		mRegisterByAccount = (TextView) mView.findViewById(MResource
				.findViewId(mContext, "tv_ty_guest2normal_by_account"));
		mPhoneEditText = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "et_ty_guest2normal_phone"));
		mVerifyCodeEditText = (EditText) mView.findViewById(MResource
				.findViewId(mContext, "et_ty_guest2normal_verifycode"));
		mGetVerifyCodeBtn = (Button) mView.findViewById(MResource.findViewId(
				mContext, "btn_ty_guest2normal_getcode"));
		mPwdByTel = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "et_ty_guest2normal_pwd_byphone"));
		mRegisterOkByTel = (Button) mView.findViewById(MResource.findViewId(
				mContext, "btn_ty_guest2normal_byphone"));
		mAccountEditText = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "et_ty_guest2normal_account"));
		mPwdByAcc = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "et_ty_guest2normal_byaccount_pwd"));
		mRegisterOkByAcc = (Button) mView.findViewById(MResource.findViewId(
				mContext, "btn_ty_guest2normal_byaccount"));
		// Switching to phone mode clears the code and phone-password fields, so input from an
		// earlier attempt is not submitted again.
		mRegisterByTel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mRegisterByTel.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ty_btn_orange_l));
				mRegisterByAccount.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ty_btn_grey_r));
				mRegisterByTelLayout.setVisibility(View.VISIBLE);
				mRegisterByAccLayout.setVisibility(View.GONE);
				
				mVerifyCodeEditText.setText("");
				mVerifyCodeEditText.setHint("验证码");
				mPwdByTel.setText("");
				registerType = 1;
			}
		});
		// Switching to account mode clears only the account password; any typed account name is
		// kept.
		mRegisterByAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mRegisterByTel.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ty_btn_grey_l));
				mRegisterByAccount.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ty_btn_orangle_r));
				mRegisterByTelLayout.setVisibility(View.GONE);
				mRegisterByAccLayout.setVisibility(View.VISIBLE);
				mPwdByAcc.setText("");
				
				registerType = 2;
			}
		});

		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad();
				TYAccManagerViewsHelper.showPrevious();
			}
		});
		
		mShowPwdIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between plain and masked text, swaps the icon to match, then flips the
				// flag; the caret is then moved to the end so it is not left at the start of the
				// text.
				if (isHiden) {
					mShowPwdIv.setImageResource(R.drawable.register_pwd_show);
					mPwdByTel.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					mShowPwdIv.setImageResource(R.drawable.register_pwd_not_show);
					mPwdByTel.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				isHiden = !isHiden;
				mPwdByTel.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = mPwdByTel.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
		
		mShowAccPwdIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHiden2) {
					mShowAccPwdIv.setImageResource(R.drawable.register_pwd_show);
					mPwdByAcc.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					mShowAccPwdIv.setImageResource(R.drawable.register_pwd_not_show);
					mPwdByAcc.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				isHiden2 = !isHiden2;
				mPwdByAcc.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = mPwdByAcc.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});

		// Acts only in phone mode. The number is trimmed and checked for blank and format, then
		// encrypted; if encryption throws, the exception is only printed, so nothing is sent and
		// no toast appears.
		mGetVerifyCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (1 == registerType) {
					mVerifyCodeEditText.requestFocus();
					if (!mCountFlag) {
						phone = mPhoneEditText.getText().toString().trim();
						if ("".equals(phone)) {
							mPhoneEditText.requestFocus();
							BPToast.makeText(mContext, MResource
									.findString(mContext,
											"bp_password_bind_phone_input"));
						} else if (!BPCommonUtil.VerifyPhone(phone)) {
							mPhoneEditText.requestFocus();
							BPToast.makeText(
									mContext,
									MResource.findString(mContext,
											"bp_password_bind_phone_wrong_phone_number"));
						} else {
							try {
								phone = DES.encryptDES(phone);
								// Going through the handler rather than calling requestHttp
								// directly lets the SEND_VERIFY_CODE case fill params first.
								mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						BPToast.makeText(
								mContext,
								MResource.findString(mContext,
										"password_bind_phone_layout_click_frequent"));
					}
				}
			}
		});

		mRegisterOkByTel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				okRegisterClick();
			}
		});
		mRegisterOkByAcc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				okRegisterClick();
			}
		});
	}
	
	/**
	 * Reads the fields of the active mode, validates them, encrypts name and password and calls
	 * registerAccount. Every failed check focuses a field and returns without a request; checkPwd
	 * failures only move focus here.
	 */
	private void okRegisterClick() {
		if (1 == registerType) {
			mUserName = mPhoneEditText.getText().toString();
			mPwd = mPwdByTel.getText().toString();
			verifyCode = mVerifyCodeEditText.getText().toString();
			if (!BPCommonUtil.VerifyPhone(mUserName)) {
				mPhoneEditText.requestFocus();
				BPToast.makeText(
						mContext,
						MResource.findString(mContext,
								"bp_password_bind_phone_wrong_phone_number"));
			} else {
				// Only emptiness of the code is checked locally; a wrong code comes back from the
				// server as result 10002.
				if ("".equals(verifyCode)) {
					mVerifyCodeEditText.requestFocus();
					BPToast.makeText(
							mContext,
							MResource
									.findString(mContext,
											"password_bind_phone_layout_string_verify_code"));
				} else if (!BPCommonUtil.checkPwd(mContext, mPwd)) {
					mPwdByTel.requestFocus();
				} else {
					try {
						mUserName = DES.encryptDES(mUserName);
						mPwd = DES.encryptDES(mPwd);
						registerAccount(mUserName, mPwd,
								String.valueOf(registerType),
								verifyCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (2 == registerType) {
			mUserName = mAccountEditText.getText().toString();
			mPwd = mPwdByAcc.getText().toString();
			// Accepted names are 6 to 18 characters inclusive: a 5-character name stops here, an
			// 18-character one goes on to the guest-name check and then verifyAccount.
			if (mUserName.length() < 6) {
				mAccountEditText.requestFocus();
				BPToast.makeText(
						mContext,
						MResource.findString(mContext,
								"bp_public_account_illegal"));
			} else if (mUserName.length() > 18) {
				mAccountEditText.requestFocus();
				BPToast.makeText(
						mContext,
						MResource.findString(mContext,
								"bp_public_account_illegal"));
			} else if (BPCommonUtil.isTYGuestAccount(mUserName)) {
				mPwdByAcc.requestFocus();
				BPToast.makeText(mContext, "非法用户名，注册账号不能以ty加数字结合！");
			} else if (BPCommonUtil.verifyAccount(mUserName)) {
				if (!BPCommonUtil.checkPwd(mContext, mPwd)) {
					mPwdByAcc.requestFocus();
				} else {
					try {
						mUserName = DES.encryptDES(mUserName);
						mPwd = DES.encryptDES(mPwd);
						// In account mode verifyCode is passed unchanged: it holds whatever phone
						// mode last read, or null if that never ran.
						registerAccount(mUserName, mPwd,
								String.valueOf(registerType),
								verifyCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				BPToast.makeText(mContext, MResource.findString(mContext,
						"bp_public_account_illegal_format"));
				mAccountEditText.requestFocus();
			}
		}
	}

	/**
	 * Shows the loading dialog before passing the already-encrypted values and mHandler to
	 * BPHttpAction; the GUEST_TO_NORMAL and GUEST_TO_NORMAL_FAILED cases are where it is hidden
	 * again.
	 */
	private void registerAccount(String username, String password,
			String registerType, String verifyCode) {

		showLoading();
		BPHttpAction.gusetTONormal(verifyCode,username, password, registerType, mHandler);

	}

	/**
	 * Cancelling the timer first stops pending ticks from rewriting the button after it is reset
	 * to its enabled get-code text; clearing mCountFlag lets a new code be requested at once.
	 */
	public void cleanUp() {
		if (null != time) {
			time.cancel();
			time = null;
		}
		mCountFlag = false;
		mPhoneEditText.setText("");
		mAccountEditText.setText("");
		mVerifyCodeEditText.setText("");
		mGetVerifyCodeBtn.setEnabled(true);
		mGetVerifyCodeBtn.setText(MResource.findString(mContext,
				"password_bind_phone_layout_string_get_verify_code"));
		mPwdByTel.setText("");
		mPwdByAcc.setText("");
	}

	/**
	 * 发送获取手机验证码命令
	 */
	private void requestHttp() {
		// With no network it only toasts and hides the dialog; no thread starts and no callback
		// message is posted.
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			BPToast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_public_net_unuse"));
			HideLoading();
		} else {
			new Thread() {

				@Override
				public void run() {
					Looper.prepare();
					try {

						// Posts params to the send-code endpoint and reads the whole response body
						// as text, which is handed to the main thread as BIND_REQUEST_CALLBACK.
						HttpURLConnection conn = (HttpURLConnection) HttpUtil
								.sendPostRequest(BPConstant.BP_PATH_SEND_CODE,
										params, null);

						String ret = HttpUtil.read2String(conn.getInputStream());
						Log.d("sam", "ret = " + ret);

						mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret)
								.sendToTarget();

						HideLoading();
					} catch (Exception e) {
						try {
							e.printStackTrace();
							// Any failure in the request becomes a made-up reply with result
							// 10004, so the handler shows the same network-error toast as a
							// server-sent 10004.
							mHandler.obtainMessage(BIND_REQUEST_CALLBACK, "{\"result\":10004}").sendToTarget();
							HideLoading();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}

			}.start();
		}
	}

	@SuppressLint("ShowToast")
	private void parseRegisterResult(String ret) {
		int result = -1;
		JSONObject json = null;
		try {
			json = new JSONObject(ret);
			result = json.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (result == 0) {
			try {
				JSONObject userInfo = json.getJSONObject("userInfo");
				String uid = userInfo.getString("uid");
				String username = userInfo.getString("username");
				String registerType = userInfo.getString("registerType");
				String createTime = userInfo.getString("createTime");
				int status = userInfo.getInt("status");
				String phone = userInfo.getString("phone");

				// Saves the encrypted name and password from okRegisterClick and removes the guest
				// entry before mUserName is overwritten with the server's decrypted name.
				BPAccountHelper.saveAccount(mContext, mUserName, mPwd);
				delGuestAccount();
				BPUserInfo user = BPUserInfo.getInstance();
				try {
					mUserName = DES.decryptDES(username);
				} catch (Exception e) {
					e.printStackTrace();
				}
				user.setUserName(mUserName);
				user.setUid(uid);
				user.setRegisterType(Integer.parseInt(registerType));
				// An empty phone is stored as it is; a non-empty one is decrypted first and, if
				// decryption throws, is not stored at all.
				if (!phone.equals("")) {
					try {
						phone = DES.decryptDES(phone);
						user.setPhone(phone);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					user.setPhone(phone);
				}

				user.setStatus(status);
				user.setCreateTime(createTime);
				user.setGuest(false);
				
				// The default account gets the decrypted server name, or the encrypted one if that
				// decryption failed; the default password is mPwd decrypted back to plain text.
				String tuser = mUserName;
				String tpwd = mPwd;
				try {
					tpwd = DES.decryptDES(tpwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				BPPrivateFile.setDefalutAccount(mContext, tuser);
				BPPrivateFile.setDefalutPassword(mContext, tpwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			PrefUtil.setAutoTrue(mContext);
			PrefUtil.setIsLoginThird(mContext, false);
			BPUserInfo.getInstance().setLoginBy(0);
			if (!BPUserInfo.getInstance().isLogin()) {
				BPUserInfo.getInstance().setIsLogin(true);
			}
			// Posted rather than handled inline, so the dialog closes on a later pass of the main
			// loop, after the success toast has been queued.
			mHandler.obtainMessage(BPWhats.GUEST_TO_NORMAL_SUCCEED).sendToTarget();
			BPToast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_successed"));
		} else if (10001 == result) {
			BPToast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_have_blank"));
		} else if (20001 == result) {
			// Result 20001 focuses the phone field when it is visible and the account field
			// otherwise.
			if (mPhoneEditText.getVisibility() == View.VISIBLE) {
				mPhoneEditText.requestFocus();
			} else {
				mAccountEditText.requestFocus();
			}
			BPToast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_register_result_existed"));
		} else if (10002 == result) {
			mVerifyCodeEditText.requestFocus();
			BPToast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_register_result_err_verifyCode"));
		} else if (20005 == result) {
			// 手机号被占用
			mPhoneEditText.requestFocus();
			BPToast.makeText(
					mContext
							.getApplicationContext(), MResource.findString(
							mContext, "bp_register_result_phone_existed"));
		} else if (10006 == result) {
			BPToast.makeText(mContext, MResource
							.findString(mContext, "bp_err_invaild_param_value"));
		} else if (10007 == result) {
			BPToast.makeText(mContext, MResource
					.findString(mContext,
					"bp_err_unknown_error"));
		} else if (10008 == result) { 
			BPToast.makeText(mContext, MResource
				.findString(mContext, "bp_err_frequent_submit"));
		} else if (20014 == result) {
			BPToast.makeText(mContext, MResource
					.findString(mContext, "bp_err_invalid_username"));
		} else if (20015 == result) {
			BPToast.makeText(mContext, MResource
					.findString(mContext, "bp_err_invalid_password"));
		} else if (10004 == result) {
			BPToast.makeText(mContext, MResource
					.findString(mContext,"bp_find_pwd_network_error"));
		} else if (10003 == result) {
			 BPToast.makeText(mContext,
			 MResource.findString(mContext,
			 "bp_err_mac_frozen"));
		} else {
			BPToast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_register_result_failed"));
		}
	}
	
	/**
	 * Stored accounts are compared by encrypted user name, so the guest name from prefs is
	 * encrypted first; if that throws, the plain name is compared instead. Only the first match is
	 * deleted, and the stored guest name is then cleared.
	 */
	private void delGuestAccount() {
		String guestAccount = PrefUtil.getGusetAccount(mContext);
		try {
			guestAccount = DES.encryptDES(guestAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAccInfoList = BPAccountHelper.getAccounts(mContext);
		Iterator<BPAccount> accIterator = mAccInfoList.iterator();
		while (accIterator.hasNext()) {
			BPAccount account = accIterator.next();
			if (account.getUserName().equals(guestAccount)) {
				BPAccountHelper.delAccount(mContext, account);
				PrefUtil.setGuestAccount(mContext, "");
				break;
			}
		}
	}

	/**
	 * 手机验证码的倒计时
	 * 
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Allows new code requests again and restores the button text that onTick replaced.
			mCountFlag = false;
			mGetVerifyCodeBtn.setEnabled(true);
			mGetVerifyCodeBtn.setText(MResource.findString(mContext,
					"password_bind_phone_layout_string_get_verify_code"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Whole seconds by integer division: 45500 ms left shows 45 followed by the
			// again-text, and every tick keeps the button disabled.
			String ts = millisUntilFinished / 1000 + "";
			ts += mContext.getResources().getString(
					MResource.findString(
							mContext,
							"password_bind_phone_layout_string_get_verify_code_again"));
			mGetVerifyCodeBtn.setText(ts);
			mGetVerifyCodeBtn.setEnabled(false);
		}
	}

	/**
	 * Created lazily by showLoading and dropped by HideLoading, so each show after a hide builds a
	 * new dialog.
	 */
	private BPProgressDialog mProgressDialog = null;

	private void showLoading() {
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
	
	/**
	 * 隐藏键盘
	 */
	private void hideKeyBorad() {
		// Uses this view's window token so the keyboard closes before the previous view is shown.
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
