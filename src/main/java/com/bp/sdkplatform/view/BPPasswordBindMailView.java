/*
 * Email-binding page: the user enters an address, requests a verification code, and then submits
 * the code to bind the address to the signed-in account. Clicks post messages to a main-looper
 * Handler, which fills the shared params map and calls requestHttp. requestHttp posts the request
 * on a background thread and hands the response back as BIND_REQUEST_CALLBACK. The callback tells
 * which request it answers by reading params' "operation". The email field holds the plain address
 * while typing, is replaced by its DES form once a code is requested, and is decrypted back only
 * after a successful bind.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") 
public class BPPasswordBindMailView extends RelativeLayout {
	
	private Context mContext;

	private RelativeLayout mView;
	private static final String TAG = "BPPasswordBindMailView";
	private EditText et_email, et_inputVerifyCode;
	private ImageView iv_getVerifyCode;
	private Button mOKBtn;
	private String email, verifyCode, uid;
	/**
	 * Parameters shared by both requests. They are cleared and refilled for each request and read
	 * again in the callback to tell which request answered.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private BPProgressDialog mLoginDiag = null;
	private TextView tv_getVerifyCode, mTitle;
	private TimeCount time = null;
	private ImageView mBackBtn;
	/**
	 * True while the resend countdown runs, so a second successful send does not start another
	 * timer.
	 */
	private boolean mCountFlag = false;
	/** for control if mail is fixed**/
	public static boolean isFixedMail = false;

	private static final int SEND_VERIFY_CODE = 0;
	private static final int BIND_REQUEST_CALLBACK = 1;
	private static final int BIND_EMAIL = 2;

	/**
	 * Bound to the main looper, so results posted from the network thread are handled on the UI
	 * thread, where views and toasts may be touched.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_VERIFY_CODE:
				// The address is checked while still plain. If DES encryption throws, the plain
				// address is sent as the key.
				if (BPCommonUtil.verifyEmail(email)) {
					try {
						email = DES.encryptDES(email);
					} catch (Exception e) {
						e.printStackTrace();
					}
					params.clear();
					params.put("action", "user");
					params.put("operation", "sendVcode");
					params.put("type", "1");
					params.put("key", email);
					requestHttp();
				} else {
					Toast.makeText(
							mContext,
							MResource.findString(
									mContext,
									"bp_password_bind_mail_wrong_mail"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case BIND_EMAIL:
				
				params.clear();
				params.put("action", "user");
				params.put("operation", "bindingUserInfo");
				params.put("type", "1");
				// email holds whatever value it last had. After a code request that is the DES
				// form, but if the user edited the box since, the text watcher has put the plain
				// text back.
				params.put("value", email);
				System.out.println("email=" + email);
				params.put("uid", BPUserInfo.getInstance().getUid());
				System.out.println("Uid=" + BPUserInfo.getInstance().getUid());
				params.put("token", BPUserInfo.getInstance().getToken());
				params.put("vcode", verifyCode);
				requestHttp();

				break;
			case BIND_REQUEST_CALLBACK:
				// A body that is not JSON, or that lacks "result", leaves resultcode at -1. For
				// sendVcode that shows no toast; for a bind it shows the generic failure toast.
				String ret = msg.obj.toString();
				int resultcode = -1;
				System.out.println(ret);
				try {
					resultcode = new JSONObject(ret).getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Branches on the operation of the last request built, not on anything in the
				// response.
				if (params.get("operation").equals("sendVcode")) {
					if (resultcode == 0) {

						if (!mCountFlag) {
							mCountFlag = true;
							time = null;
							time = new TimeCount(90000, 1000);
							time.start();
						}
						Toast.makeText(mContext, "\u53d1\u9001\u6210\u529f\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536",
								Toast.LENGTH_SHORT).show();
					} else if (10004 == resultcode) {
						Toast.makeText(
								mContext,
								MResource.findString(
										mContext,
										"bp_find_pwd_network_error"),
								Toast.LENGTH_SHORT).show();
					} else if (20006 == resultcode) {
						Toast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_mail_wrong_mail"),
								Toast.LENGTH_SHORT).show();
					} else if (20004 == resultcode) {
						Toast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_mail_been_bind"),
								Toast.LENGTH_SHORT).show();
					}
				} else if (params.get("operation").equals("bindingUserInfo")) {
					if (resultcode == 0) {
						isFixedMail = true;
						Toast.makeText(
								mContext,
								MResource.findString(mContext,
										"bp_password_bind_email_success"),
								Toast.LENGTH_SHORT).show();
						try {
							// Turns the stored value back into plain text before saving it in
							// BPUserInfo. The account manager page is then refreshed, and cleanUp
							// stops the countdown before navigating back.
							email = DES.decryptDES(email);
							System.out.println(" saving ..email=" + email);
						} catch (Exception e) {
							e.printStackTrace();
						}
						BPUserInfo.getInstance().setEmail(email);
						// The cast assumes the account manager page has already been built as a
						// BPAccManagerView.
						BPAccManagerView accView = (BPAccManagerView)BPViewHelper.getView(BPViewHelper.VIEW_ID_ACC_MANAGER);
						accView.initEmail();
						cleanUp();
						BPViewHelper.showPrevious(mContext);
					} else if (10002 == resultcode) {
						Toast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_phone_verify_code_error"),
								Toast.LENGTH_SHORT).show();
					} else if (20004 == resultcode) {
						Toast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_mail_been_bind"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_email_failed"),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	public BPPasswordBindMailView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public BPPasswordBindMailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * init view
	 * **/
	private void init() {
		Log.d(TAG, "BPPasswordBindMailView  init !---------");
		uid = BPUserInfo.getInstance().getUid();
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "bp_view_password_bind_mail"),
				this);
		mTitle = (TextView)mView.findViewById(MResource.findViewId(mContext, "tv_title"));
		mTitle.setText(MResource.findString(mContext, "password_bind_mail_layout_string_title"));
		et_inputVerifyCode = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "et_verify_code_input"));
		iv_getVerifyCode = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_get_verify_code"));
		tv_getVerifyCode = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_get_verify_code_text"));
		mOKBtn = (Button) mView.findViewById(MResource.findViewId(mContext,
				"btn_bind"));
		mBackBtn = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_left_btn"));
		et_email = (EditText) findViewById(MResource.findViewId(mContext,
				"et_email"));
		// Prefills the box with the currently bound address unless it equals the empty string.
		String temail = BPUserInfo.getInstance().getEmail();
		if (!"".equals(temail)) {
			et_email.setText(temail);
		}
		et_email.setFocusable(true);
		et_email.setFocusableInTouchMode(true);
		et_email.requestFocus();
		et_email.requestFocusFromTouch();
		/** show red button when there's an @ in input box**/
		et_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				email = et_email.getText().toString().trim();
				// Only the presence of '@' decides the icon colour; full validation happens on
				// click.
				if (email.contains("@")) {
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

		/** verify email when send vcode button clicked**/
		iv_getVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = et_email.getText().toString().trim();
				System.out.println("------" + email);
				if ("".equals(email)) {
					Toast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_password_bind_mail_no_mail"),
							Toast.LENGTH_SHORT).show();
				} else if (!BPCommonUtil.verifyEmail(email)) {
					Toast.makeText(
							mContext,
							MResource.findString(mContext,
									"bp_password_bind_mail_wrong_mail"),
							Toast.LENGTH_SHORT).show();
				} else {
					// Asking for a code for the address already bound only shows a toast and sends
					// nothing.
					if(email.equals(BPUserInfo.getInstance().getEmail())){
						Toast.makeText(
								mContext,
								MResource.findString(mContext,"bp_password_bind_mail_been_bind_now"),
								Toast.LENGTH_SHORT).show();
					}else{
						mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
					}									
				}
			}
		});
		mOKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyCode = et_inputVerifyCode.getText().toString().trim();
				// Any non-empty code is sent as typed, and the server judges it.
				if (!"".equals(verifyCode)) {
					mHandler.sendEmptyMessage(BIND_EMAIL);
				} else {
					Toast.makeText(
							mContext,
							MResource.findString(mContext,
									"password_bind_phone_layout_string_verify_code"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
				BPViewHelper.showPrevious(mContext);
			}
		});

	}
	
	/**
	 * Clears the box when no default email is stored or the user already has one; otherwise it
	 * fills in the stored default. The keyboard toggle waits 600 ms on a Timer thread, and the
	 * timer cancels itself after its single run.
	 */
	public void showKeyBoard(){
		String nowMail = BPUserInfo.getInstance().getEmail();
		String tmail = BPPrivateFile.getDefaultEmail(mContext);
		if("".equals(tmail) || !"".equals(nowMail)){
			et_email.setText("");
		}else{
			et_email.setText(tmail);
		}
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMgr = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 600);

	}
	/**
	 * Resets the countdown, the code box and the get-code label after a successful bind, so the
	 * page starts fresh if shown again.
	 */
	private void cleanUp(){
		if(time!=null){
			time.cancel();
			time = null;
		}
		mCountFlag = false;
		et_inputVerifyCode.setText("");
		tv_getVerifyCode.setText(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code"));
	}

	@SuppressLint("ShowToast") 
	private void requestHttp() {
		// With no network only the toast appears; no request is made and no callback arrives.
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			Toast.makeText(mContext.getApplicationContext(), "\u7f51\u7edc\u5f02\u5e38", 500).show();
		} else {
			showLoading(mContext);
			// The response string is posted before the loading dialog is hidden. Any exception
			// instead posts a fake {"result":10004} body, so the handler still gets a callback.
			new Thread() {
				@Override
				public void run() {
					try {
						HttpURLConnection conn = null;
						conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(
								BPConstant.BP_PATH_LOGIN, params, null);
						String rst = HttpUtil.read2String(conn.getInputStream());
						mHandler.obtainMessage(BIND_REQUEST_CALLBACK,rst).sendToTarget();
						hideLoading();
					} catch (Exception e) {
						try {
							e.printStackTrace();
							mHandler.obtainMessage(BIND_REQUEST_CALLBACK, "{\"result\":10004}").sendToTarget();
							hideLoading();
						} catch (Exception e1) {
							e1.printStackTrace();
							hideLoading();
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Reuses an existing dialog; hideLoading nulls it, so the next request creates a new one.
	 */
	private void showLoading(Context ctx) {
		if (mLoginDiag == null) {
			mLoginDiag = new BPProgressDialog(ctx);
		}
		mLoginDiag.show();
	}

	private void hideLoading() {
		if (mLoginDiag != null) {
			mLoginDiag.dismiss();
			mLoginDiag = null;
		}
	}

	/** timer for send vcode**/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mCountFlag = false;
			tv_getVerifyCode.setText(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String ts = millisUntilFinished / 1000 + "";
			ts += mContext.getResources().getString(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code_again"));
			tv_getVerifyCode.setText(ts);
		}
	}
}
