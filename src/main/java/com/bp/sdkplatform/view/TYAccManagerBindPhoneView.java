/*
 * Binds a phone number to the current user through a verification-code flow. Button clicks check
 * the input, then post messages to a main-thread handler, which encrypts the phone with DES, fills
 * the shared params map and starts a worker thread that POSTs the map. The worker posts the
 * response back as BIND_REQUEST_CALLBACK, and the handler reads params' "operation" to decide
 * whether the reply belongs to the send-code step or the bind step. A 90-second countdown, guarded
 * by mCountFlag, blocks resending; cleanUp resets it on bind attempts and success.
 */
package com.bp.sdkplatform.view;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.TYAccManagerUtil;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.util.DES;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TYAccManagerBindPhoneView extends RelativeLayout {
	private EditText et_phone;
	private EditText et_inputVerifyCode;
	private ImageView mback;
	private Button btn_getVerifyCode;
    private RelativeLayout mOkBtn;
    private TextView mOkBtnWithPwd;
	private Context mContext;
	private static final String TAG="TYAccManagerBindPhoneView";
    private static final int SEND_VERIFY_CODE = 0;
    private static final int BIND_REQUEST_CALLBACK = 1;
    private static final int CLICK_OK_BTN = 2;
    private static final int CLICK_OK_BTN_PWD = 3;
    /**
     * Request body shared by the handler and the worker threads; it is cleared and refilled for
     * each request, so it always describes the most recent one, and the callback reads its
     * "operation".
     */
    private Map<String, String> params = new HashMap<String, String>();
	private RelativeLayout mView;
	/**
	 * True while the resend countdown runs; both the get-code click and the send-code reply check
	 * it so only one TimeCount runs at a time.
	 */
	private boolean mCountFlag;
	
	/**
	 * Holds the trimmed input, then the DES-encrypted form once a request is built; on bind
	 * success it is decrypted back before it is stored.
	 */
	private String phone;
	private String verifyCode;
	/**
	 * Starts true, so the first tap on the eye icon reveals the password.
	 */
	private boolean isHiden = true;
	private TimeCount time = null;
	/**
	 * Built lazily by showLoading and set back to null by hideLoading, so each loading phase gets
	 * a new dialog.
	 */
	private BPProgressDialog mLoginDiag = null;
	private LinearLayout mSetPwdLayout;		
	private EditText    mPwdEditText;
	private ImageView   mShowPwdIv;
	private int status;
	private String password;
	
	/**
	 * Bound to the main looper so replies posted from the worker threads update views on the UI
	 * thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			    case SEND_VERIFY_CODE:
					// Re-checks the number even though the click handler already did; only
					// 11-character numbers that pass VerifyPhone are sent, anything else only gets
					// a toast.
					if (phone.length()==11&&BPCommonUtil.VerifyPhone(phone)) {	
						try {
							// If encryption throws, the exception is printed and phone keeps
							// whatever value it had.
							phone = DES.encryptDES(phone);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						params.clear();
						params.put("action", "user");
						params.put("operation", "sendVcode");
						// The send-code step always uses type "2"; the bind step sends no type.
						params.put("type", "2");	
						params.put("phone", phone);
						requestHttp();
					} else {
						BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
					}
			    	break;
			    case BIND_REQUEST_CALLBACK:
			    	// Stays -1 if the reply is not JSON or has no integer "result"; -1 matches
			    	// none of the send-code cases, so nothing is shown, and in the bind branch it
			    	// falls to the generic failure toast.
			    	int resultCode = -1;
			    	String ret = msg.obj.toString();
					try {
						JSONObject root = new JSONObject(ret);
						resultCode = root.getInt("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					

					// The reply carries no operation of its own, so the branch is chosen from the
					// request that was last put into params.
					if(params.get("operation").equals("sendVcode")){
						if(resultCode == 0){
							// A repeated success while counting does not restart the timer; it
							// only moves focus to the code field and shows the toast again.
							if (!mCountFlag) {
								mCountFlag = true;
								time = null;
								// 90000 ms total with 1000 ms ticks gives a 90-second lockout,
								// updated once a second.
								time = new TimeCount(90000, 1000);
								time.start();
							}	
							et_inputVerifyCode.requestFocus();
							BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_click_frequent"));
						}else if(10001 == resultCode){
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_param_can_not_empty"));
						}else if(10004 == resultCode){
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_find_pwd_network_error"));
						}else if(20007 == resultCode){
							et_phone.requestFocus();
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
						}else if(20005 == resultCode){
							et_phone.requestFocus();
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_been_bind"));						
						}else if(10008 == resultCode){
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_frequent_submit"));
						}else if(20016 == resultCode){
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_phone"));
						}else if(20010 == resultCode){
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_user_frozen"));
						}else if(10003 == resultCode){
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_mac_frozen"));
						}
					} else {
						if(resultCode == 0){
							// On success, the account dialog and the helper's views are dismissed
							// before the toast is shown.
							TYAccManagerUtil.dismissAccDialog();
							TYAccManagerViewsHelper.cleanUp();
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_success"));
							try {
								// Decrypts so BPUserInfo keeps the plain number, which the
								// get-code click later compares against typed input.
								phone = DES.decryptDES(phone);
							} catch (Exception e) {
								e.printStackTrace();
							}
			            	BPUserInfo.getInstance().setPhone(phone);		            	
							cleanUp();
						} else if(10002 == resultCode){
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_verify_code_error"));
						} else {
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_failed"));
						}
					}
					
			    	break;
			    case CLICK_OK_BTN:
			    	
			    	// Runs before the request: it cancels any countdown and empties the code
			    	// field, while verifyCode already holds the typed code, so the value sent is
			    	// unaffected.
			    	cleanUp();
				    showLoading(mContext);
					try {
						phone = DES.encryptDES(phone);
					} catch (Exception e) {
						e.printStackTrace();
					}					
				    params.clear();
					params.put("action", "user");
					params.put("operation", "bindingPhone");				
					params.put("phone", phone);
					// uid and token come from the signed-in user; the server matches them with the
					// phone and vcode.
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("vcode", verifyCode);						
					// Uses the same worker pattern as requestHttp but posts to BP_PATH_LOGIN; its
					// reply also comes back as BIND_REQUEST_CALLBACK.
					bindPhone();		 
			    	break;
	        default:
	        	break;
		   }
		}
	};
	public TYAccManagerBindPhoneView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public TYAccManagerBindPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public TYAccManagerBindPhoneView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}
	/**
	 * Inflates the layout into this view, looks up views by resource name through MResource, gives
	 * the phone field initial focus, and wires the four click listeners.
	 */
	private void init() {
	    mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "ty_view_bind_phone"), this);		
	    et_phone = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_popwindow_phone_input"));
	    et_phone.setFocusable(true);
	    et_phone.setFocusableInTouchMode(true);
	    et_phone.requestFocus();
	    et_phone.requestFocusFromTouch();
		et_inputVerifyCode = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_popwindow_verify_code_input"));
		btn_getVerifyCode = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_popwindow_get_verify_code"));
		mSetPwdLayout = (LinearLayout) mView.findViewById(MResource.findViewId(mContext, "ll_ty_popwindow_ok_with_pwd_layout"));
		mPwdEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_bind_phone_pwd_input"));
		mShowPwdIv = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_ty_bindphone_pwd_show"));
		mOkBtn = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "btn_ty_popwindow_bind_phone_ok"));
		mOkBtnWithPwd = (TextView) mView.findViewById(MResource.findViewId(mContext, "btn_ty_popwindow_bind_phone_pwd_ok"));
		mback = (ImageView)findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
		btn_getVerifyCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the countdown runs, a tap only shows the wait toast and the number is not
				// re-read.
				if (!mCountFlag) {	
					phone=et_phone.getText().toString().trim();                                                                                                                                                            
					if ("".equals(phone)) {
						et_phone.requestFocus();
						BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_input"));
					} else if (!BPCommonUtil.VerifyPhone(phone)) {
						et_phone.requestFocus();
						BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
					} else if (phone.equals(BPUserInfo.getInstance().getPhone())) {
						et_phone.requestFocus();
						BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_been_bind"));
					} else {
						mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
					}						
				} else {
					BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_click_frequent"));
				}
			}
		});
		
		mOkBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickToBindPhone();				
			}
		});
		
		mShowPwdIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches between the plain and the masked transformation and swaps the eye icon
				// to match.
				if(isHiden){
					mShowPwdIv.setImageResource(R.drawable.register_pwd_show);
					mPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					mShowPwdIv.setImageResource(R.drawable.register_pwd_not_show);
					mPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				isHiden=!isHiden;
				mPwdEditText.postInvalidate();
				//设置文本编辑框的光标位置
				CharSequence charSequence=mPwdEditText.getText();
				// After the transformation changes, the cursor is moved to the end of the text so
				// typing goes on from there.
				if(charSequence instanceof Spannable) {
					Spannable spanText=(Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
		
		mback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the keyboard before the helper shows the previous view.
				hideKeyBorad();
				TYAccManagerViewsHelper.showPrevious();
			}
		});		
	}	
	/**
	 * click to bind phone
	 */
	private void clickToBindPhone() {
		phone = et_phone.getText().toString().trim();                                                                                                                                                            
		verifyCode = et_inputVerifyCode.getText().toString().trim();
		// The password is read here as well, but only phone and verifyCode are checked before the
		// bind message is sent.
		password = mPwdEditText.getText().toString().trim();

			if ("".equals(phone)) {
				et_phone.requestFocus();
				BPToast.makeText(mContext,MResource.findString(mContext, "bp_password_bind_phone_input"));
			} else if ("".equals(verifyCode)) {
				et_inputVerifyCode.requestFocus();
				BPToast.makeText(mContext,MResource.findString(mContext, "password_bind_phone_layout_string_verify_code"));
			} else {
				// Goes through the handler so the request is built on the main thread, in the same
				// way as the get-code path.
				mHandler.sendEmptyMessage(CLICK_OK_BTN);
			}
		
	}
	/**
	 * 定时发送软键盘唤起消息
	 */
	public void showKeyBoard(){
		// Clears the phone field, then toggles the soft keyboard 600 ms later on a Timer thread.
		et_phone.setText("");
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		};
		timer.schedule(task, 600);
	}
	/**
	 * 隐藏软键盘
	 */
	private void hideKeyBorad(){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this view's window token, so it only works while the view is attached to a window.
		imm.hideSoftInputFromWindow( getWindowToken(), 0);
	}
	/**
	 * 清理痕迹
	 */
	private void cleanUp() {		
		// Cancelling stops further onTick/onFinish calls from changing the button label after the
		// reset.
		if(time!=null){
			time.cancel();
			time = null;
		}
		mCountFlag = false;
		et_inputVerifyCode.setText("");
		// Puts the button back to its enabled state and its original label, so a new code can be
		// requested at once.
		btn_getVerifyCode.setEnabled(true);
		btn_getVerifyCode.setText(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code"));
	}
	/**
	 * 给手机发送验证码
	 */
	private void requestHttp() {
		// With no network, a toast is shown and no thread is started; hideLoading also dismisses a
		// dialog that CLICK_OK_BTN may have opened.
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			BPToast.makeText(mContext.getApplicationContext(),MResource.findString(mContext, "bp_public_net_unuse"));
			hideLoading();
		} else {
			new Thread() {
				public void run() {
					// Gives this worker thread its own looper; quitSafely before loop makes loop
					// return at once, so the thread then ends.
					Looper.prepare();
					try {
						HttpURLConnection conn = (HttpURLConnection) HttpUtil
								.sendPostRequestMixed(BPConstant.BP_PATH_SEND_CODE, params, null);
						// A thrown exception skips the callback, so the handler gets no reply for
						// this request and only the dialog is dismissed.
						String ret = HttpUtil.read2String(conn.getInputStream());
						Log.d("sam", "ret = " + ret);
						// The raw response string becomes msg.obj, and the handler parses it
						// there.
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
				};
			}.start();
		}
	}
	/**
	 * 把手机号和验证码通过http post方法发走
	 */
	private void bindPhone() {
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			BPToast.makeText(mContext.getApplicationContext(),MResource.findString(mContext, "bp_public_net_unuse"));
			hideLoading();
		} else {
			new Thread() {
				public void run() {
					Looper.prepare();
					try {
						HttpURLConnection conn = (HttpURLConnection) HttpUtil
								.sendPostRequestMixed(BPConstant.BP_PATH_LOGIN, params, null);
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
				};
			}.start();
		}
	}
	/**
	 * wait
	 * @param ctx
	 */
	private void showLoading(Context ctx) {
		// Reuses the dialog if it already exists, so repeated calls show one dialog.
		if (mLoginDiag == null) {
			mLoginDiag = new BPProgressDialog(ctx);
		}
		mLoginDiag.show();
    }
	/**
	 * gone wait
	 */
    private void hideLoading() {
		if (mLoginDiag != null) {
			mLoginDiag.dismiss();
			mLoginDiag = null;
		}
	}	
	/**
	 * Drives the resend countdown on the button label; mCountFlag is cleared in onFinish or in
	 * cleanUp.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clears the flag and restores the label but leaves the button's enabled state as it
			// is.
			mCountFlag = false;
			btn_getVerifyCode.setText(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code"));
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left followed by the resend text; for example 45300 ms left
			// gives 45300 / 1000 = 45, so the label begins with "45".
			String ts = String.valueOf(millisUntilFinished / 1000);
			ts += mContext.getResources().getString(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code_again"));
			btn_getVerifyCode.setText(ts);
		}
	}
}
