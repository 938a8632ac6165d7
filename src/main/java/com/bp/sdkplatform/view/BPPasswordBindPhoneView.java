/*
 * Lets the signed-in user bind a mobile number: it asks the server for an SMS code for an
 * eleven-digit number, then either binds that number to the account or, when the user's status is
 * 2, turns the account into a normal one with a password. Clicks and network replies all pass
 * through mHandler on the main looper. The shared params map both builds each request and tells
 * the reply handler which request it is answering. Phone and password fields are overwritten with
 * DES ciphertext before sending and decrypted again after success. A 90-second TimeCount, tracked
 * by mCountFlag, locks the code button, and cleanUp resets that state whenever the view is left.
 */
package com.bp.sdkplatform.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BPPasswordBindPhoneView extends RelativeLayout {

	private static final String TAG = "BPPasswordBindPhoneView";

	// 显示根布局
	private RelativeLayout mView;

	private Context mContext;

	private EditText et_inputVerifyCode;// 验证码输入框
	private EditText et_phone;
	private EditText mPwdEditText;
	private ImageView iv_getVerifyCode;// 获取验证码图片
	private TextView tv_getVerifyCode;// 获取验证码文字
	private ImageView mBackBtn;
	private TextView mTitle;
	private Button mOKBtn;// 点击确定发送请求
	private Button mOkPwdBtn;
	private LinearLayout mSetPwdLayout;

	// 服务器交互
	private Map<String, String> params = new HashMap<String, String>();// 用来存放post请求的参数
	/**
	 * Message codes for mHandler; BIND_REQUEST_CALLBACK carries the reply body of both the code
	 * request and the bind request, which are told apart by params.
	 */
	private static final int SEND_VERIFY_CODE = 0;// 发送验证码
	private static final int CLICK_OK_BTN = 2;// 点击确定按钮（请求绑定手机）
	private static final int CLICK_OK_BTN_PWD = 3;
	private static final int BIND_REQUEST_CALLBACK = 1;// 请求返回结果
	private String verifyCode;// 验证码 简称VC
	/**
	 * Holds the trimmed text of the phone field, rewritten on every edit, and replaced by its DES
	 * ciphertext once a code request passes validation.
	 */
	private String phone;
	private String password;
	private String uid;
	/**
	 * Read once in init; the value 2 selects the password layout and the guest-to-normal flow
	 * instead of the plain bind button.
	 */
	private int stauts;

	// 记时相关变量
	private TimeCount time = null;
	/**
	 * True while the countdown runs; the code button ignores clicks while it is set, and onFinish
	 * and cleanUp clear it.
	 */
	private boolean mCountFlag = false;

	/**
	 * Bound to the main looper so that messages posted from the worker threads update views and
	 * show toasts on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SEND_VERIFY_CODE:// 发送验证码
				// A number must be exactly 11 characters and pass BPCommonUtil.VerifyPhone;
				// otherwise only a toast is shown and no request is made.
				if (phone.length() == 11
						&& BPCommonUtil.VerifyPhone(phone)) {
					try {
						// If encryption throws, phone keeps its plain value and is sent as is.
						phone = DES.encryptDES(phone);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Cleared first so no keys from an earlier bind request remain; the
					// "operation" value set here is read back when the reply arrives.
					params.clear();
					params.put("action", "user");
					params.put("operation", "sendVcode");
					params.put("type", "1");
					params.put("phone", phone);

					requestHttp();
				} else {
					Toast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_password_bind_phone_wrong_phone_number"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case CLICK_OK_BTN_PWD:
				showLoading(mContext);
				try {
					password = DES.encryptDES(password);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The reply comes back to this same handler as GUEST_TO_NORMAL or
				// GUEST_TO_NORMAL_FAILED.
				BPHttpAction.gusetTONormal(verifyCode, phone, password, "1", mHandler);
				break;
			case CLICK_OK_BTN:
				showLoading(mContext);
				params.clear();
				params.put("action", "user");
				params.put("operation", "bindingPhone");
				params.put("phone", phone);
				params.put("uid", BPUserInfo.getInstance().getUid());
				params.put("token", BPUserInfo.getInstance().getToken());
				params.put("vcode", verifyCode);

				bindPhone();
				break;
			case BIND_REQUEST_CALLBACK:// 请求返回结果
				String ret = msg.obj.toString();
				// Stays -1 when the body is not JSON or has no integer "result", which lands in
				// the generic failure branch of the bind path.
				int resultcode = -1;
				System.out.println("ret:" + ret);
				try {
					JSONObject json = new JSONObject(ret);
					resultcode = json.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// params still holds the last request built, so "sendVcode" means this reply
				// answers the code request and anything else means the bind request.
				if (params.get("operation").equals("sendVcode")) {
					if (resultcode == 0) {
						// A new timer starts only if none is running; 90000 ms with a 1000 ms
						// interval gives a tick roughly every second for 90 seconds. Result codes
						// not listed below show no message.
						if (!mCountFlag) {// 如果没有进入计时
							mCountFlag = true;
							time = null;
							time = new TimeCount(90000, 1000);
							time.start();
						}
						Toast.makeText(mContext, "发送成功，请注意查收",
								Toast.LENGTH_SHORT).show();
					} else if (10004 == resultcode) {
						Toast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_find_pwd_network_error"),
								Toast.LENGTH_SHORT).show();
					} else if (20007 == resultcode) {
						Toast.makeText(mContext, "手机格式不合法",
								Toast.LENGTH_SHORT).show();
					} else if (20005 == resultcode) {
						Toast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_phone_been_bind"),
								Toast.LENGTH_SHORT).show();
					}
				} else {

					if (resultcode == 0) {
										
						Toast.makeText(
								mContext,
								MResource
										.findString(mContext,
												"bp_password_bind_phone_success"),
								Toast.LENGTH_SHORT).show();
						try {
							// Turns the ciphertext back into the plain number before it is stored
							// in BPUserInfo and shown.
							phone = DES.decryptDES(phone);
						} catch (Exception e) {
							e.printStackTrace();
						}
						BPUserInfo.getInstance().setPhone(phone);
						// Refreshes the account manager screen, if it has been created, so it
						// shows the new number when the user returns to it.
						BPAccManagerView  view=( BPAccManagerView) BPViewHelper.getView(BPViewHelper.VIEW_ID_ACC_MANAGER);
						if (null != view)
						 view.initPhone();
						// Stops the countdown and clears the code field before going back, so a
						// later visit starts unlocked.
						cleanUp();
						BPViewHelper.showPrevious(mContext);
						
					} else if (10002 == resultcode) {
						Toast.makeText(
								mContext,
								MResource
										.findString(mContext,
												"bp_password_bind_phone_verify_code_error"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								mContext,
								MResource
										.findString(mContext,
												"bp_password_bind_phone_failed"),
								Toast.LENGTH_SHORT).show();
					}

				}
				break;
			case BPWhats.GUEST_TO_NORMAL:
				hideLoading();
				// The body is the server reply to BPHttpAction.gusetTONormal; parseRegisterResult
				// posts GUEST_TO_NORMAL_SUCCEED back here on success.
				parseRegisterResult(msg.obj.toString());
				break;

			case BPWhats.GUEST_TO_NORMAL_FAILED:
				hideLoading();
				Toast.makeText(mContext.getApplicationContext(),
						MResource.findString(mContext, "bp_err_network_error"),
						Toast.LENGTH_SHORT).show();

				break;

			case BPWhats.GUEST_TO_NORMAL_SUCCEED:
				Toast.makeText(mContext.getApplicationContext(),
						MResource.findString(mContext, "bp_gtn_result_succeed"),
						Toast.LENGTH_SHORT).show();

				if (mContext != null) {
					// Requires mContext to be an Activity; the platform screen is closed only when
					// it is a BPPlatformActivity.
					Activity act = (Activity) mContext;
					if (act instanceof BPPlatformActivity) {
						Log.d(TAG, "BPPlatformActivity finish !");
						act.finish();
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Created lazily by showLoading and set to null by hideLoading, so each later show builds a
	 * fresh dialog.
	 */
	private BPProgressDialog mLoginDiag = null;

	public BPPasswordBindPhoneView(Context context) {

		super(context);
		mContext = context;
		init();
	}

	public BPPasswordBindPhoneView(Context context, AttributeSet attrs) {

		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		uid = BPUserInfo.getInstance().getUid();
		stauts = BPUserInfo.getInstance().getStatus();

		// Inflating with this as the root returns this view itself, so mView refers to this
		// RelativeLayout and the cast holds.
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext,
						"bp_view_password_bind_phone"), this);

		mTitle = (TextView) mView.findViewById(MResource.findViewId(mContext,
				"tv_title"));

		mTitle.setText(MResource
				.findString(mContext, "password_bind_phone_layout_string_title"));

		et_inputVerifyCode = (EditText) mView.findViewById(MResource
				.findViewId(mContext, "et_verify_code_input"));

		iv_getVerifyCode = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_get_verify_code"));

		tv_getVerifyCode = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_get_verify_code_text"));

		mOKBtn = (Button) mView.findViewById(MResource.findViewId(mContext,
				"btn_bind_without_pwd"));

		mSetPwdLayout = (LinearLayout) mView
				.findViewById(MResource.findViewId(mContext,
						"layout_bind_phone_pwd"));

		mPwdEditText = (EditText) mView.findViewById(MResource.findViewId(mContext,
				"et_bind_phone_pwd_input"));

		mOkPwdBtn = (Button) mView.findViewById(MResource.findViewId(mContext,
				"btn_bind_with_pwd"));
		
		// Status 2 hides the plain bind button and shows the password input with its own confirm
		// button; other statuses show the reverse.
		if (2 == stauts) {
			mOKBtn.setVisibility(View.GONE);
			mSetPwdLayout.setVisibility(View.VISIBLE);
		} else {
			mOKBtn.setVisibility(View.VISIBLE);
			mSetPwdLayout.setVisibility(View.GONE);
		}


		mBackBtn = (ImageView) mView.findViewById(MResource.findViewId(mContext,
				"iv_left_btn"));

		et_phone = (EditText) mView.findViewById(MResource.findViewId(mContext,
				"et_phone"));

		// Gives the phone field focus at once so typing starts there.
		et_phone.setFocusable(true);
		et_phone.setFocusableInTouchMode(true);
		et_phone.requestFocus();
		et_phone.requestFocusFromTouch();

		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Keeps phone in step with the field; the code icon turns red only at exactly 11
				// characters, e.g. "1380013800" (10 characters) stays brown.
				phone = et_phone.getText().toString().trim();
				if (phone.length() == 11) {
					iv_getVerifyCode.setImageResource(MResource.findDrawable(
							mContext, "bp_bind_phone_label_red"));
				} else {
					iv_getVerifyCode.setImageResource(MResource.findDrawable(
							mContext, "bp_bind_phone_label_brown"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		iv_getVerifyCode.setOnClickListener(new OnClickListener() {// 点击获取验证码后，开始90秒倒计时并锁住按钮。

					@Override
					public void onClick(View v) {
						phone = et_phone.getText().toString().trim();
						// Clicks are ignored while the countdown runs or the length is not 11; a
						// number equal to the one already bound gets a toast instead of a request.
						if (phone.length() == 11 && !mCountFlag) {
							if (phone.equals(BPUserInfo.getInstance()
									.getPhone())) {
								Toast.makeText(
										mContext,
										MResource
												.findString(
														mContext,
														"bp_password_bind_phone_been_bind_now"),
										Toast.LENGTH_SHORT).show();
							} else {
								mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
							}
						}
					}

				});

		mOKBtn.setOnClickListener(new OnClickListener() {// 点击确定按钮后发送绑定手机请求

					@Override
					public void onClick(View v) {
						verifyCode = et_inputVerifyCode.getText().toString()
								.trim();

						// An empty code shows a prompt; otherwise the bind request is built on the
						// handler.
						if (!"".equals(verifyCode)) {
							mHandler.sendEmptyMessage(CLICK_OK_BTN);
						} else {
							Toast.makeText(
									mContext,
									MResource
											.findString(
													mContext,
													"password_bind_phone_layout_string_verify_code"),
									Toast.LENGTH_SHORT).show();
						}

					}

				});

		mOkPwdBtn.setOnClickListener(new OnClickListener() {// 点击确定按钮后校验验证码和密码

					@Override
					public void onClick(View v) {
						verifyCode = et_inputVerifyCode.getText().toString()
								.trim();
						password = mPwdEditText.getText().toString().trim();
						if ("".equals(verifyCode)) {
							Toast.makeText(
									mContext,
									MResource
											.findString(
													mContext,
													"password_bind_phone_layout_string_verify_code"),
									Toast.LENGTH_SHORT).show();
						} else if (BPCommonUtil.checkPwd(mContext, password)) {
							mHandler.sendEmptyMessage(CLICK_OK_BTN_PWD);
						}
					}
				});

		mBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard from this window before switching back to the previous
				// view.
				InputMethodManager imm = (InputMethodManager)mContext. getSystemService (Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
				cleanUp();
				BPViewHelper.showPrevious(mContext);
			}
		});
	}

	/**
	 * Clears the phone field, then after 600 ms on a java.util.Timer thread toggles the soft
	 * keyboard.
	 */
	public void showKeyBoard() {
		et_phone.setText("");
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {

				InputMethodManager inputManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);

			}

		}, 600);

	}

	/**
	 * Resets the countdown, the lock flag, the code field and the button label; the phone and
	 * password fields keep their text.
	 */
	private void cleanUp() {
		if (time != null) {
			time.cancel();
			time = null;
		}

		mCountFlag = false;

		et_inputVerifyCode.setText("");

		tv_getVerifyCode.setText(MResource.findString(mContext,
				"password_bind_phone_layout_string_get_verify_code"));
	}

	/**
	 * Drives the code button label while the lock is on, and releases the lock when time runs out.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			mCountFlag = false;
			tv_getVerifyCode.setText(MResource.findString(mContext,
					"password_bind_phone_layout_string_get_verify_code"));
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Shows whole seconds left followed by the "get again" text, e.g. 85000 ms left gives
			// "85" plus that string.
			String ts = millisUntilFinished / 1000 + "";
			ts = ts
					+ mContext
							.getResources()
							.getString(
									MResource
											.findString(
													mContext,
													"password_bind_phone_layout_string_get_verify_code_again"));
			tv_getVerifyCode.setText(ts);
		}

	}

	/**
	 * 请求服务器操作数据，并获取返回的结果
	 */
	private void requestHttp() {

		// Offline, only a toast is shown and no thread starts, so no reply message ever arrives
		// for this attempt.
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			Toast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_public_net_unuse"),
					Toast.LENGTH_SHORT).show();
			hideLoading();
			return;
		}

		// The POST runs off the main thread; the reply body goes back to mHandler as
		// BIND_REQUEST_CALLBACK. On any exception nothing is posted, so the user sees no result
		// message.
		new Thread() {
			public void run() {

				// quitSafely is called before loop, so loop returns once messages already queued
				// on this thread are handled, and the thread then ends.
				Looper.prepare();
				try {
					HttpURLConnection conn = (HttpURLConnection) HttpUtil
							.sendPostRequestMixed(BPConstant.BP_PATH_SEND_CODE,
									params, null);
					String ret = HttpUtil.read2String(conn.getInputStream());
					Log.d("sam", "ret = " + ret);
					mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret)
							.sendToTarget();
					hideLoading();
				} catch (Exception e) {

					try {
						e.printStackTrace();
						hideLoading();
					} catch (Exception e1) {
						e1.printStackTrace();
						hideLoading();
					}

				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Same flow as requestHttp, but posts the "bindingPhone" parameters to BP_PATH_LOGIN; its
	 * reply takes the non-"sendVcode" branch of BIND_REQUEST_CALLBACK.
	 */
	private void bindPhone() {
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			Toast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_public_net_unuse"),
					Toast.LENGTH_SHORT).show();
			hideLoading();
			return;
		}
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpURLConnection conn = (HttpURLConnection) HttpUtil
							.sendPostRequestMixed(BPConstant.BP_PATH_LOGIN,
									params, null);
					String ret = HttpUtil.read2String(conn.getInputStream());
					Log.d("sam", "ret = " + ret);
					mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret)
							.sendToTarget();
					hideLoading();
				} catch (Exception e) {

					try {
						e.printStackTrace();
						hideLoading();
					} catch (Exception e1) {
						e1.printStackTrace();
						hideLoading();
					}

				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Handles the guest-to-normal reply: on result 0 it stores the new credentials locally and
	 * signals success through mHandler, otherwise it toasts by result code.
	 */
	private void parseRegisterResult(String ret) {
		int result = -1;

		try {
			JSONObject json = new JSONObject(ret);
			result = json.getInt("result");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (result == 0) {// 注册成功
			System.out.println("--------游客绑定手机成功！--------");
			BPUserInfo user = BPUserInfo.getInstance();
			// Called before decryption, so the account is saved with phone and password still in
			// DES form.
			BPAccountHelper.saveAccount(mContext, phone, password);

			try {
				phone = DES.decryptDES(phone);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 注册成功，设置本地数据：是否登录、登录类型
			user.setUserName(phone);
			user.setGuest(false);
			user.setLoginBy(0);
			// Passes the whole reply body, letting BPUserInfo read the status and phone from it.
			user.setStatusAndPhone(ret);

			String tuser = phone;
			String tpwd = password;
			try {
				// The password is decrypted for the private file; if that throws, the encrypted
				// value is stored instead.
				tpwd = DES.decryptDES(tpwd);
			} catch (Exception e) {
				e.printStackTrace();
			}

			BPPrivateFile.setDefalutAccount(mContext, tuser);
			BPPrivateFile.setDefalutPassword(mContext, tpwd);

			// Marks auto-login on and third-party login off, so the next start signs in with the
			// account just saved.
			PrefUtil.setAutoTrue(mContext);
			PrefUtil.setIsLoginThird(mContext, false);

			// Success is posted as a message rather than handled here, so the toast and the
			// closing of the activity run from the handler.
			mHandler.obtainMessage(BPWhats.GUEST_TO_NORMAL_SUCCEED).sendToTarget();

		} else if (10001 == result) {// 参数有空值
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext,
							"bp_register_result_have_blank"),
					Toast.LENGTH_SHORT).show();
			
		} else if (20001 == result) {// 用户名存在
			Toast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_register_result_existed"),
					Toast.LENGTH_SHORT).show();
			
		} else if (10006 == result) {// 参数值无效
			Toast.makeText(
					mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_err_invaild_param_value"),
					Toast.LENGTH_SHORT).show();
			
		}
        else {
			// Codes without their own message are shown as "resultcode" followed by the number,
			// e.g. "resultcode-1" when the body could not be parsed.
			Toast.makeText(
					mContext.getApplicationContext(),
					"resultcode" + result
							+ mContext.getString(MResource.findString(mContext, "bp_gtn_result_failed")),
					Toast.LENGTH_SHORT).show();

		}

	}

	// 显示加载框
	private void showLoading(Context ctx) {
		// Reuses the dialog if one is already open, so repeated calls show a single dialog.
		if (mLoginDiag == null)
			mLoginDiag = new BPProgressDialog(ctx);
		mLoginDiag.show();
	}

	private void hideLoading() {
		if (mLoginDiag != null) {
			mLoginDiag.dismiss();
			mLoginDiag = null;
		}
	}
}
