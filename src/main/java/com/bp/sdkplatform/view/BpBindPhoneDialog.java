/*
 * A dialog that binds a phone number to the logged-in account in two steps: sendCode asks for a
 * verification code, then bind submits the phone and code with the user's uid and token. Both
 * calls go through request, which runs the HTTP call on a background thread. The reply is handed
 * to mHandler on the main looper, tagged with the request kind. A successful send starts a
 * 90-second lock on resending. A successful bind stores the phone and reports 0 to the listener,
 * while closing without a bind reports -1.
 */
package com.bp.sdkplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPBasicHttp;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.sdk.util.DES;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机绑定验证对话框(BPPlatformEntry.bpVerifyPhone)
 */
public class BpBindPhoneDialog extends Dialog {

	/**
	 * The what codes for mHandler: which request the reply belongs to, or that the call threw.
	 */
	private static final int SEND_CODE_RESULT = 1;
	private static final int BIND_RESULT = 2;
	private static final int NET_ERROR = 3;

	private Context mContext;
	private BpPhoneVerifyListener mListener;
	private EditText mPhoneEt;
	private EditText mCodeEt;
	private Button mGetCodeBtn;
	private CountDownTimer mTimer;
	/**
	 * True while the countdown runs; sendCode refuses to send a new code during that time.
	 */
	private boolean mCounting = false;
	/**
	 * The phone is read when bind is pressed and reused on success, so later edits to the field do
	 * not change what gets stored.
	 */
	private String mPhone;
	/**
	 * Set only after a successful bind, so dismiss knows not to report -1.
	 */
	private boolean mBound = false;

	public BpBindPhoneDialog(Context context, BpPhoneVerifyListener listener) {
		super(context, MResource.findStyle(context, "BPLoginDialog"));
		mContext = context;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.findLayout(mContext, "ty_view_bind_phone"));
		setCanceledOnTouchOutside(false);
		mPhoneEt = (EditText) findViewById(MResource.findViewId(mContext, "et_popwindow_phone_input"));
		mCodeEt = (EditText) findViewById(MResource.findViewId(mContext, "et_popwindow_verify_code_input"));
		mGetCodeBtn = (Button) findViewById(MResource.findViewId(mContext, "btn_popwindow_get_verify_code"));
		// The password row of the shared layout is hidden, because this dialog binds with a code
		// only.
		findViewById(MResource.findViewId(mContext, "ll_ty_popwindow_ok_with_pwd_layout")).setVisibility(View.GONE);

		mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
		findViewById(MResource.findViewId(mContext, "btn_ty_popwindow_bind_phone_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind();
			}
		});
		findViewById(MResource.findViewId(mContext, "ty_iv_left_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		// This is read before super.dismiss because isShowing is false afterwards. It keeps a
		// second dismiss of a closed dialog from reporting -1 again.
		boolean wasShowing = isShowing();
		// Cancelling the timer keeps onTick from writing to the button after the dialog closes.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.dismiss();
		if (wasShowing && !mBound && mListener != null) {
			mListener.onPhoneVerifyResult(-1, null);
		}
	}

	private void sendCode() {
		if (mCounting) {
			BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_click_frequent"));
			return;
		}
		String phone = mPhoneEt.getText().toString().trim();
		// The number is checked before any network call. An invalid number only moves focus to the
		// field and shows a toast.
		if (!BPCommonUtil.VerifyPhone(phone)) {
			mPhoneEt.requestFocus();
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "user");
		params.put("operation", "sendVcode");
		params.put("type", "2");
		params.put("phone", encrypt(phone));
		request(BPConstant.BP_PATH_SEND_CODE, params, SEND_CODE_RESULT);
	}

	private void bind() {
		mPhone = mPhoneEt.getText().toString().trim();
		String code = mCodeEt.getText().toString().trim();
		// The phone is checked first and then the code, and focus goes to the first field that
		// fails.
		if (!BPCommonUtil.VerifyPhone(mPhone)) {
			mPhoneEt.requestFocus();
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
			return;
		}
		if ("".equals(code)) {
			mCodeEt.requestFocus();
			BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_string_verify_code"));
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "user");
		params.put("operation", "bindingPhone");
		params.put("phone", encrypt(mPhone));
		params.put("uid", BPUserInfo.getInstance().getUid());
		params.put("token", BPUserInfo.getInstance().getToken());
		params.put("vcode", code);
		request(BPConstant.BP_PATH_LOGIN, params, BIND_RESULT);
	}

	/**
	 * If encryption throws, the plain text is sent instead, so the request still goes out.
	 */
	private String encrypt(String text) {
		try {
			return DES.encryptDES(text);
		} catch (Exception e) {
			e.printStackTrace();
			return text;
		}
	}

	private void request(final String url, final Map<String, String> params, final int what) {
		// With no network the request is dropped with a toast, and no thread is started.
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_public_net_unuse"));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String ret = BPBasicHttp.sendMsgToServer(url, params);
					// The raw reply reaches the main thread as msg.obj. Any exception from the
					// call becomes NET_ERROR instead.
					mHandler.obtainMessage(what, ret).sendToTarget();
				} catch (Exception e) {
					mHandler.sendEmptyMessage(NET_ERROR);
				}
			}
		}).start();
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NET_ERROR) {
				BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_network_error"));
				return;
			}
			// A reply that is not JSON, or has no integer result, stays at -1 and falls through to
			// the generic failure toast.
			int result = -1;
			try {
				result = new JSONObject(String.valueOf(msg.obj)).getInt("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Send-code results: 0 starts the countdown, 20005 means already bound, 20007 and
			// 20016 mean a bad number, 10008 means too frequent, and anything else is a generic
			// failure.
			if (msg.what == SEND_CODE_RESULT) {
				if (result == 0) {
					startCountDown();
					mCodeEt.requestFocus();
				} else if (result == 20005) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_been_bind"));
				} else if (result == 20007 || result == 20016) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
				} else if (result == 10008) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_frequent_submit"));
				} else {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_failed"));
				}
			} else if (result == 0) {
				// Every message that is not a send-code reply is a bind reply here, and 0 means
				// the bind succeeded.
				BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_success"));
				BPUserInfo.getInstance().setPhone(mPhone);
				// mBound is set before dismiss, so the listener gets only the 0 result, never -1.
				mBound = true;
				dismiss();
				if (mListener != null) {
					mListener.onPhoneVerifyResult(0, mPhone);
				}
			} else {
				// In bind replies, 10002 means a wrong code; any other code shows the generic
				// failure.
				BPToast.makeText(mContext, MResource.findString(mContext,
						result == 10002 ? "bp_password_bind_phone_verify_code_error" : "bp_password_bind_phone_failed"));
			}
		}
	};

	private void startCountDown() {
		mCounting = true;
		// Runs for 90 s with 1 s ticks. Each tick shows the whole seconds left before the resend
		// text, so 45000 ms left shows 45.
		mTimer = new CountDownTimer(90000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mGetCodeBtn.setText(millisUntilFinished / 1000
						+ mContext.getString(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code_again")));
			}

			@Override
			public void onFinish() {
				// Clearing the lock lets a new code be requested.
				mCounting = false;
				mGetCodeBtn.setText(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code"));
			}
		};
		mTimer.start();
		BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_click_frequent"));
	}
}
