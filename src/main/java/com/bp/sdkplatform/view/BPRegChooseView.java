/*
 * Registration screen offering two modes: phone registration (type 3, which needs an SMS
 * verification code) and username registration (type 1). In both modes the input is validated,
 * DES-encrypted and sent to the server. Tapping the code button encrypts the phone number and
 * posts SEND_VERIFY_CODE to mHandler, which fills params and calls requestHttp; the worker thread
 * posts the raw reply back as BIND_REQUEST_CALLBACK, and a zero result starts a 90-second
 * TimeCount that blocks repeat sends through mCountFlag. The register button runs okRegisterClick,
 * which shows the progress dialog and calls BPHttpAction.manualLogin with mHandler; replies
 * handled under BPWhats.MANUAL_LOGIN go to parseRegisterResult, which fills BPUserInfo and saves
 * the account.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 注册View
 */
@SuppressLint("SetJavaScriptEnabled")
public class BPRegChooseView extends RelativeLayout { // 注册View

	/********************************** 变量 start **********************************/
	private Context mContext; // 上下文
	/**
	 * Hold the raw input until a validation branch passes, after which they are overwritten by
	 * DES-encrypted text; parseRegisterResult later reads these encrypted values to save and
	 * decrypt the account.
	 */
	private String mUserName, mPwd, mPwd2; // 用户名 密码
	private TextView backToLogin; // 返回登录按钮
	private Button getVerifyCodeBtn; // 获得验证码
	private LinearLayout getVerifyCodeLayout;
	private TextView registerByTel; // 快速注册
	private TextView registerByAccount; // 用户名注册
	private EditText accountEditText; // 用户输入框
	private EditText pwdEditText; // 密码输入框
	private EditText repwdEditText;// 确认密码
	private EditText verifyCodeEditText;// 验证码
	/**
	 * True from a successful code send until the countdown finishes or cleanUp runs; while true,
	 * the code button only shows a "too frequent" toast.
	 */
	private boolean mCountFlag = false; // 点击获取验证码标识
	/**
	 * Request fields for the verification-code call; SEND_VERIFY_CODE clears and refills it, and
	 * requestHttp copies it before the worker thread reads it.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private TimeCount time = null;// 获得验证码超时控制
	/**
	 * After the code button's checks pass, this holds the DES-encrypted number, which the
	 * SEND_VERIFY_CODE case puts into params.
	 */
	private String phone;
	/**
	 * Message codes handled by mHandler: SEND_VERIFY_CODE builds the request on the main thread,
	 * and BIND_REQUEST_CALLBACK carries the server reply back from the worker thread.
	 */
	private static final int SEND_VERIFY_CODE = 0;
	private static final int BIND_REQUEST_CALLBACK = 1;
	Button registerOkBtn; // 注册按钮
	private BPProgressDialog mProgressDialog = null;
	private String catcherror;
	/**
	 * Further handler cases; each hides the progress dialog before showing its toast.
	 */
	private static final int MSG_ERROR_101 = 3;
	private static final int MSG_ERROR_100 = 4;
	private static final int MSG_NET_SUCCEEDED = 5;
	private static final int MSG_NET_FAILED = 6;
	/**
	 * Read only by the MSG_NET_SUCCEEDED toast; the locals named ret in the handler and the worker
	 * thread are separate variables.
	 */
	private String ret;
	/**
	 * 3 means phone registration and 1 means username registration; the value is sent to the
	 * server as a decimal string, so 3 becomes "3".
	 */
	private int registerType = 3;
	private String verifyCode;
	/********************************** 变量 end **********************************/

	// 构造函数
	public BPRegChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// init must run after mContext is set, because inflation and every resource lookup go
		// through it.
		init();
	}

	public BPRegChooseView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public BPRegChooseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Inflates the register layout into this view, then binds children by name through MResource,
	 * so the layout must define every id looked up here or the later listener calls fail.
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "bp_view_register"), this);
		accountEditText = (EditText) findViewById(MResource.findViewId(mContext,
				"bp_register_username_input"));
		pwdEditText = (EditText) findViewById(MResource.findViewId(mContext,
				"bp_register_pwd"));
		repwdEditText = (EditText) findViewById(MResource.findViewId(mContext,
				"bp_register_repwd"));

		backToLogin = (TextView) findViewById(MResource.findViewId(mContext,
				"tv_back_login"));
		getVerifyCodeLayout = (LinearLayout) findViewById(MResource.findViewId(
				mContext, "ll_bp_get_verifycode_layout"));
		verifyCodeEditText = (EditText) findViewById(MResource.findViewId(
				mContext, "bp_register_tel_verifycode"));
		getVerifyCodeBtn = (Button) findViewById(MResource.findViewId(mContext,
				"btn_bp_get_verifycode"));
		registerByTel = (TextView) findViewById(MResource.findViewId(mContext,
				"tv_register_by_tel"));
		registerByAccount = (TextView) findViewById(MResource.findViewId(mContext,
				"tv_register_buy_account"));
		// Switching to phone mode highlights this tab and shows the code row. It also clears every
		// field so text typed in the other mode is never submitted.
		registerByTel.setOnClickListener(new OnClickListener()// 快速注册
				{
					public void onClick(View v) {
						registerByTel.setBackgroundColor(getResources()
								.getColor(R.color.white));
						registerByAccount.setBackgroundColor(getResources()
								.getColor(R.color.register_type_background));
						getVerifyCodeLayout.setVisibility(View.VISIBLE);
						accountEditText.setHint(MResource.findString(mContext,
								"register_by_tel_inputhint"));
						accountEditText.setText("");
						pwdEditText.setText("");
						repwdEditText.setText("");
						verifyCodeEditText.setText("");
						registerType = 3;
					}
				});
		// Username mode hides the code row; okRegisterClick then ignores the code field for type
		// 1.
		registerByAccount.setOnClickListener(new OnClickListener()// 用户名注册
				{
					public void onClick(View v) {
						registerByAccount.setBackgroundColor(getResources()
								.getColor(R.color.white));
						registerByTel.setBackgroundColor(getResources()
								.getColor(R.color.register_type_background));
						getVerifyCodeLayout.setVisibility(View.GONE);
						accountEditText.setHint(MResource.findString(mContext,
								"register_by_account_inputhint"));
						accountEditText.setText("");
						pwdEditText.setText("");
						repwdEditText.setText("");
						verifyCodeEditText.setText("");
						registerType = 1;
					}
				});

		backToLogin.setOnClickListener(new OnClickListener() {// 返回登录

					@Override
					public void onClick(View v) {
						// Goes back to the login view only when the network check passes;
						// otherwise only a toast appears.
						if (HttpUtil.checkNetWorkStatus(mContext)) {
							BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN, true);
						} else {
							BPToast.makeText(mContext, MResource.findString(
									mContext, "bp_public_net_unuse"));
						}
					}

				});

		getVerifyCodeBtn.setOnClickListener(new OnClickListener() {// 获取验证码

					@Override
					public void onClick(View v) {
						phone = accountEditText.getText().toString().trim();
						// In username mode the button does nothing, since no code is needed for
						// type 1.
						if (registerType == 3) {
							if (!mCountFlag) {
								phone = accountEditText.getText().toString()
										.trim();
								if ("".equals(phone)) {
									Toast.makeText(
											mContext,
											MResource
													.findString(
															mContext,
															"bp_password_bind_phone_input"),
											Toast.LENGTH_SHORT).show();
								} else if (!BPCommonUtil.VerifyPhone(phone)) {
									Toast.makeText(
											mContext,
											MResource
													.findString(
															mContext,
															"bp_password_bind_phone_wrong_phone_number"),
											Toast.LENGTH_SHORT).show();
								} else if (phone.equals(BPUserInfo
										.getInstance().getPhone())) {
									// Rejects a number equal to the phone already stored on the
									// current user.
									Toast.makeText(
											mContext,
											MResource
													.findString(
															mContext,
															"bp_password_bind_phone_been_bind"),
											Toast.LENGTH_SHORT).show();
								} else {
									try {
										// phone now holds ciphertext. If encryption throws,
										// nothing is posted and no message is shown.
										phone = DES.encryptDES(phone);
										mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								Toast.makeText(
										mContext,
										MResource
												.findString(
														mContext,
														"password_bind_phone_layout_click_frequent"),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

		registerOkBtn = (Button) findViewById(MResource.findViewId(mContext,
				"btn_bp_register"));
		registerOkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				okRegisterClick();
			}
		});
	}

	/**
	 * 点注册按钮时调用此方法
	 */
	private void okRegisterClick() {
		// Values are not trimmed here, unlike the phone read by the code button, so surrounding
		// spaces count toward length and format checks.
		mUserName = accountEditText.getText().toString();
		mPwd = pwdEditText.getText().toString();
		mPwd2 = repwdEditText.getText().toString();

		verifyCode = verifyCodeEditText.getText().toString();
		if (registerType == 1) {
			// Username length must be 6 to 18 inclusive: a 5-character name is rejected and an
			// 18-character one passes to verifyAccount.
			if (mUserName.length() < 6) {
				Toast.makeText(mContext,
						MResource.findString(mContext, "bp_public_account_illegal"),
						Toast.LENGTH_SHORT).show();
			} else if (mUserName.length() > 18) {
				Toast.makeText(mContext,
						MResource.findString(mContext, "bp_public_account_illegal"),
						Toast.LENGTH_SHORT).show();
			} else {
				if (BPCommonUtil.verifyAccount(mUserName)) {
					// Both entries must pass checkPwd before they are compared; if either fails,
					// this method shows no toast of its own.
					if (BPCommonUtil.checkPwd(mContext, mPwd)
							&& BPCommonUtil.checkPwd(mContext, mPwd2)) {
						if (mPwd.equals(mPwd2)) {
							try {
								// All three fields are encrypted, but only mUserName and mPwd are
								// sent; parseRegisterResult relies on these fields keeping the
								// encrypted form.
								mUserName = DES.encryptDES(mUserName);
								mPwd = DES.encryptDES(mPwd);
								mPwd2 = DES.encryptDES(mPwd2);
								registerAccount(mUserName, mPwd, "" + registerType,
										verifyCode);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else { // 密码不一致
							Toast.makeText(
									mContext,
									MResource
											.findString(mContext,
													"bp_public_account_illegal_repwd"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else { // 用户名不符合规则
					Toast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_public_account_illegal_format"),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (registerType == 3) {
			// Phone mode checks in this order: the code must be non-empty, then the account field
			// must be a valid phone, then the passwords are checked as in username mode.
			if ("".equals(verifyCode)) {
				Toast.makeText(
						mContext,
						MResource
								.findString(mContext,
										"password_bind_phone_layout_string_verify_code"),
						Toast.LENGTH_SHORT).show();
			} else {
				if (BPCommonUtil.VerifyPhone(mUserName)) {
					if (BPCommonUtil.checkPwd(mContext, mPwd)
							&& BPCommonUtil.checkPwd(mContext, mPwd2)) {
						if (mPwd.equals(mPwd2)) {
							try {
								mUserName = DES.encryptDES(mUserName);
								mPwd = DES.encryptDES(mPwd);
								mPwd2 = DES.encryptDES(mPwd2);
								registerAccount(mUserName, mPwd, "" + registerType,
										verifyCode);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else { // 密码不一致
							Toast.makeText(
									mContext,
									MResource
											.findString(mContext,
													"bp_public_account_illegal_repwd"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else { // 用户名不符合规则
					Toast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_public_account_illegal_format"),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 注册账号
	 */
	private void registerAccount(String name, String pwd, String registerType,
			String verifyCode) {
		// The dialog stays up until the handler receives LOGIN_FAILED or MANUAL_LOGIN.
		showLoading();
		BPHttpAction.manualLogin(name, pwd, registerType, verifyCode, mHandler);
	}

	/**
	 * 重置手机号码验证的倒计时和验证码输入
	 */
	private void cleanUp() {
		// Cancels and drops the timer and clears the flag so the code button accepts clicks again,
		// then empties the code field and restores the button label.
		if (time != null) {
			time.cancel();
			time = null;
		}
		mCountFlag = false;
		verifyCodeEditText.setText("");
		getVerifyCodeBtn.setText(MResource.findString(mContext,
				"password_bind_phone_layout_string_get_verify_code"));

	}

	/**
	 * Drives the code button's countdown label; the handler creates it with 90000 ms and a 1000 ms
	 * interval.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// The countdown has ended, so sending is allowed again and the original label returns.
			mCountFlag = false;
			getVerifyCodeBtn.setEnabled(true);
			getVerifyCodeBtn.setText(MResource.findString(mContext,
					"password_bind_phone_layout_string_get_verify_code"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates: with 89500 ms left, "89" is shown followed by the retry
			// text.
			String ts = millisUntilFinished / 1000 + "";
			ts = ts
					+ mContext
							.getResources()
							.getString(
									MResource
											.findString(mContext,
													"password_bind_phone_layout_string_get_verify_code_again"));
			getVerifyCodeBtn.setText(ts);
			// The button is disabled again on every tick and re-enabled only in onFinish.
			getVerifyCodeBtn.setEnabled(false);
		}
	}

	/**
	 * Bound to the main looper, so messages posted from the worker thread or BPHttpAction run on
	 * the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SEND_VERIFY_CODE:
				// Cleared first so each send carries exactly these five fields.
				params.clear();
				params.put("action", "user");
				params.put("operation", "sendVcode");
				params.put("type", "1");
				params.put("phone", phone);
				requestHttp();
				break;

			case BIND_REQUEST_CALLBACK: // 获得验证码回调
				// msg.obj is the response body string read by requestHttp.
				String ret = msg.obj.toString();
				// Stays -1 when the body is not JSON or lacks "result"; -1 matches no branch
				// below, so no toast appears.
				int resultcode = -1;
				
				
				System.out.println("" + ret);
				try {

					resultcode = new JSONObject(ret).getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (resultcode == 0) {
					// The flag check means a second successful send during a countdown does not
					// restart the timer.
					if (!mCountFlag) { // 开启倒计时
						mCountFlag = true;
						time = null;
						// 90000 ms with 1000 ms ticks gives about 90 label updates before
						// onFinish.
						time = new TimeCount(90000L, 1000);
						time.start();
					}

					Toast.makeText(mContext, "发送成功，请注意查收",Toast.LENGTH_SHORT)
							.show();                                                                  

				} else if (10004 == resultcode) {
					// Result codes 10004, 20007 and 20005 map to messages; any other non-zero code
					// is ignored silently.
					Toast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_find_pwd_network_error"),
							Toast.LENGTH_SHORT).show();
				} else if (20007 == resultcode) {
					Toast.makeText(mContext, "手机格式不合法", Toast.LENGTH_SHORT)
							.show();
				} else if (20005 == resultcode) {
					Toast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_password_bind_phone_been_bind"),
							Toast.LENGTH_SHORT).show();
				}

				break;

			case MSG_ERROR_101:
				HideLoading();
				Toast.makeText(mContext, "错误号码101", Toast.LENGTH_SHORT).show();
				break;
			case MSG_ERROR_100:
				HideLoading();
				Toast.makeText(mContext, "错误号码100" + catcherror,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_NET_SUCCEEDED:
				HideLoading();
				// Shows the field ret, not a local, together with the message object.
				Toast.makeText(mContext, "联网成功" + BPRegChooseView.this.ret + msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_NET_FAILED:
				HideLoading();
				Toast.makeText(mContext, "联网失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
				break;

			case BPWhats.LOGIN_FAILED:
				HideLoading();
				Toast.makeText(mContext.getApplicationContext(),
						"网络异常，请您稍后再试", Toast.LENGTH_SHORT).show();
				break;

			// Reply to the registration request sent by registerAccount.
			case BPWhats.MANUAL_LOGIN:
				HideLoading();
				parseRegisterResult(msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void requestHttp() {
		// With no network, the request is never started and only a toast appears.
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			Toast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_public_net_unuse"),
					Toast.LENGTH_SHORT).show();
			HideLoading();
		} else {
			// A snapshot copy, so the worker reads a fixed map even if the handler clears and
			// refills the shared one.
			final Map<String, String> params = new HashMap<String, String>(this.params);
			new Thread() {
				public void run() {
					Looper.prepare();
					try {
						// Posts the fields to BP_PATH_LOGIN and reads the whole response body as a
						// string.
						HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequest(
								BPConstant.BP_PATH_LOGIN, params, null);
						String ret = HttpUtil.read2String(conn
								.getInputStream());
						Log.d("sam", "ret = "+ret);
						// The reply goes back to the main thread, where the BIND_REQUEST_CALLBACK
						// case parses it.
						mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret)
								.sendToTarget();
						HideLoading();
					} catch (Exception e) {
						try {
							e.printStackTrace();
							// On failure only the exception text is stored; it is shown later by
							// the MSG_ERROR_100 toast, and no message is posted from here.
							catcherror = e.toString();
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

	/**
	 * Parses the registration reply. On result 0 it fills BPUserInfo, stores the account and
	 * reports login success; every other code maps to a toast.
	 */
	@SuppressLint("ShowToast")
	private void parseRegisterResult(String ret) {
		// -1 remains if parsing fails, which sends control to the generic failure toast at the
		// end.
		int result = -1;
		JSONObject userInfo = null;
		try {
			JSONObject json = new JSONObject(ret);
			result = json.getInt("result");
			// Throws when userInfo is absent, but result has already been read, so a reply like
			// {"result":20001} still reaches its own branch.
			userInfo = json.getJSONObject("userInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (result == 0) {// 注册成功
			try {

				// Any missing key from here on, or a non-numeric registerType, throws into the
				// catch below, which shows the failure toast and returns before the login state
				// changes.
				String uid = userInfo.getString("uid");
				String nickName = userInfo.getString("nickname");
				String token = userInfo.getString("token");
				String username = userInfo.getString("username");
				System.out.printf("username=%s\n", username);
				String registerType = userInfo.getString("registerType");

				String sex = userInfo.getString("sex");

				if (registerType.equals("3")) {
					// For phone registration the reply must contain this key; its value is unused,
					// but its absence fails the whole success path.
					userInfo.getString("vocde");
				}

				int status = userInfo.getInt("status");
				String phone = userInfo.getString("phone");

				// saveAccount receives the still-encrypted username and password.
				System.out.println("保存帐号到公共空间账号密码tuser：" + mUserName);
				// 保存
				BPAccountHelper.saveAccount(mContext, mUserName, mPwd);

				BPUserInfo user = BPUserInfo.getInstance();
				/** 解密用户名 */
				try {
					// Decrypted back to plain text for the user record; if decryption throws, the
					// encrypted value is kept.
					mUserName = DES.decryptDES(mUserName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				user.setUserName(mUserName);
				user.setUid(uid);
				user.setNickName(nickName);
				user.setToken(token);
				user.setSex(sex);
				user.setRegisterType(Integer.parseInt(registerType));
				user.setPhone(phone);
				user.setStatus(status);
				user.setGuest(false);

				/** 保存用户账号 */
				String tuser = mUserName;
				// tpwd is a decrypted copy; mPwd itself stays encrypted.
				String tpwd = mPwd;
				try {
					tpwd = DES.decryptDES(tpwd);
				} catch (Exception e) {
					e.printStackTrace();

				}
				System.out.println("保存当前账号密码tuser：" + tuser);

				/** 保存上一个账号 */
				BPPrivateFile.setDefalutAccount(mContext, tuser);
				BPPrivateFile.setDefalutPassword(mContext, tpwd);

				System.out.println("保存到账号列表账号密码tuser：" + tuser);
				BPPrivateFile.saveMyAccByNone(mContext, tuser, tpwd);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext.getApplicationContext(),
						MResource.findString(mContext, "bp_register_result_failed"),
						Toast.LENGTH_LONG * 500).show();
				return;
			}

			// Runs only after the account data has been saved. It enables auto-login, marks the
			// login as non-third-party with loginBy 0, and sets the login flag.
			PrefUtil.setAutoTrue(mContext);
			PrefUtil.setIsLoginThird(mContext, false);
			BPUserInfo.getInstance().setLoginBy(0);
			if (!BPUserInfo.getInstance().isLogin()) {
				BPUserInfo.getInstance().setIsLogin(true);
			}

			// Closes the login dialog and reports success before the confirmation toast.
			BPLoginUtil.dismissDiag();
			BPLoginUtil.doLoginSuccessed();
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_successed"),
					Toast.LENGTH_LONG * 500).show();
		} else if (10001 == result) {// 数据内容不全
			// Server result codes each get their own message: 10001 blank data, 20001 name taken,
			// 10002 wrong code, 20005 phone taken, 10004 network error.
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_have_blank"),
					Toast.LENGTH_LONG * 500).show();
		} else if (20001 == result) {// 用户名已存在
			Toast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_register_result_existed"),
					Toast.LENGTH_LONG * 500).show();
		} else if (10002 == result) {// 验证码不正确
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_err_verifyCode"),
					Toast.LENGTH_LONG * 500).show();
		} else if (20005 == result) {// 手机号码已存在
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_phone_existed"),
					Toast.LENGTH_LONG * 500).show();
		} else if (10004 == result) {// 网络异常
			Toast.makeText(mContext,
					MResource.findString(mContext, "bp_find_pwd_network_error"),
					Toast.LENGTH_SHORT).show();
		} else {
			// Covers every other code, including -1 from a parse failure.
			Toast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_register_result_failed"),
					Toast.LENGTH_LONG * 500).show();
		}
	}

	private void showLoading() {
		// Created lazily and reused; because HideLoading nulls it, the next show builds a new
		// dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new BPProgressDialog(mContext)
					.setMessage(MResource.findString(mContext,
							"bp_register_loading"));
		}
		mProgressDialog.show();
	}

	private void HideLoading() {
		// Safe to call when no dialog exists, which is the case for the no-network path in
		// requestHttp.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

}
