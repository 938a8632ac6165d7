/*
 * Runs the account-manager screen that moves the user's bound phone to a new number. The user
 * enters a phone, requests a verification code, then submits the code to rebind. Click listeners
 * check the input and post SEND_VERIFY_CODE or CLICK_OK_BTN to a main-looper Handler. The handler
 * DES-encrypts the phone, fills the shared params map and starts a worker thread through
 * requestHttp or bindPhone. Each worker posts the raw server reply back as BIND_REQUEST_CALLBACK,
 * and the handler reads params' operation entry to tell which request the reply answers. A
 * 90-second TimeCount and mCountFlag throttle repeated code requests, and initKey supplies the key
 * sent with the rebind.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

import org.json.JSONException;
import org.json.JSONObject;

public class TYUpdatePhoneVerifyPhoneView extends RelativeLayout{
	private static final String TAG = "TYUpdatePhoneVerifyPhoneView";
	private Context mContext;
	private RelativeLayout mView,mOkBtn;
	private ImageView mback;
	private Button btn_getVerifyCode;
	private EditText et_phone, et_inputVerifyCode,mPwdEditText;

	/**
	 * phone holds the trimmed input while it is checked, then the DES-encrypted form while a
	 * request is out, and is decrypted again after a successful rebind; key is set only by initKey
	 * and stays null until it is called.
	 */
	private String key,verifyCode,phone;
	/**
	 * Shared by the UI thread and the worker threads: it is both the POST payload and the record
	 * of which operation the next BIND_REQUEST_CALLBACK answers, so it is cleared and refilled
	 * before every request.
	 */
	private Map<String,String> params = new HashMap<String,String>();
	/**
	 * True from a successful sendVcode reply until the timer finishes or cleanUp runs; while true,
	 * the get-code button only shows a toast.
	 */
	private boolean mCountFlag;
	/**
	 * Keeps the running timer so cleanUp can cancel it; null when no countdown is active.
	 */
	private TimeCount time = null;

	/**
	 * Message codes handled by mHandler; BIND_REQUEST_CALLBACK carries the server reply for both
	 * the send-code and the rebind requests.
	 */
	private static final int SEND_VERIFY_CODE = 0;
	private static final int BIND_REQUEST_CALLBACK = 1;
	private static final int CLICK_OK_BTN = 2;

	public TYUpdatePhoneVerifyPhoneView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public TYUpdatePhoneVerifyPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TYUpdatePhoneVerifyPhoneView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * 布局初始化
	 */
	private void init(){
		// Inflates the layout with this view as parent, so mView and the lookups below resolve
		// inside this view; resource ids are found by name through MResource.
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "ty_view_updatephone_verify_newphone"), this);
		et_phone = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_verifyphone_phone_input"));
		et_phone.setFocusable(true);  
		et_phone.setFocusableInTouchMode(true);  
		// Focus starts on the phone field, so typed input goes there first.
		et_phone.requestFocus();
		et_phone.requestFocusFromTouch();
		et_inputVerifyCode = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_verifyphone_verifycode_input"));
		btn_getVerifyCode = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_verifyphone_get_verifycode"));
		mPwdEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_bind_phone_pwd_input"));
		mOkBtn = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "btn_ty_verifyphone_bind_phone"));
		mback = (ImageView) findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));

		/**
		 * 获取验证码 ->监听
		 */
		btn_getVerifyCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks below run in order (empty, bad format, same as the phone already
				// bound); only input that passes all three reaches the handler.
				if(!mCountFlag)//90秒倒计时结束前不能重复发送验证码
				{
					phone = et_phone.getText().toString().trim();
					if("".equals(phone))
					{
						et_phone.requestFocus();
						BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_input"));					}
					else if(!BPCommonUtil.VerifyPhone(phone))//验证手机号是否合法
					{
						et_phone.requestFocus();
						BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
					}
					else if(phone.equals(BPUserInfo.getInstance().getPhone()))//与当前绑定的手机号相同
					{
						et_phone.requestFocus();
						BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_been_bind"));					
						}
					else
					{
						// The request is built on the main looper in handleMessage, which checks
						// length and format once more.
						mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
					}
				}
				else
				{
					BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_click_frequent"));				}
			}
		});

		/**
		 * 点击确定按钮 ->监听
		 */
		mOkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickToBindPhone();
			}
		});

		/**
		 * 返回上一个界面 ->监听
		 */
		mback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad();
				// Hides the keyboard using this view's window token before returning to the
				// previous screen.
				TYAccManagerViewsHelper.showPrevious();
			}
		});

	}

	/**
	 * 设置key
	 * @param key
	 */
	public void initKey(String key){
		// Stored here and sent unchanged as the key parameter of changePhone.
		this.key = key;
	}


	/**
	 * 点击确定按钮的动作
	 */
	private void clickToBindPhone(){
		// Unlike the get-code path, only emptiness is checked here; no format or same-number check
		// runs before the rebind.
		phone = et_phone.getText().toString().trim();
		verifyCode = et_inputVerifyCode.getText().toString().trim();
		if("".equals(phone))
		{
			et_phone.requestFocus();
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_input"));
		}
		else if("".equals(verifyCode))
		{
			et_inputVerifyCode.requestFocus();
			BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_string_verify_code"));
		}
		else
		{
			mHandler.sendEmptyMessage(CLICK_OK_BTN);
		}
	}

	/**
	 * 显示键盘
	 */
	public void showKeyBoard(){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput opens the keyboard if it is hidden and closes it if it is shown, so a
		// second call undoes the first.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyBorad(){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}

	/**
	 * 重置倒计时和验证码输入状态
	 */
	private void cleanUp()
	{
		// Cancelling stops later onTick and onFinish callbacks from rewriting the button text
		// after this reset.
		if(time != null)
		{
			time.cancel();
			time = null;
		}
		mCountFlag = false;
		// Clears the code field and restores the button label so a fresh code can be requested.
		et_inputVerifyCode.setText("");
		btn_getVerifyCode.setEnabled(true);
		btn_getVerifyCode.setText(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code"));
	}

	/**
	 * 验证码计时器
	 *
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Clearing the flag lets the get-code button send again; the label returns to the
			// get-code text.
			mCountFlag = false;
			btn_getVerifyCode.setText(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code"));		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// Integer division floors to whole seconds; for example, 89500 ms left shows 89
			// followed by the resend suffix.
			String ts = millisUntilFinished/1000 + "";
			ts = ts+mContext.getResources().getString(MResource.findString(mContext, "password_bind_phone_layout_string_get_verify_code_again"));
			btn_getVerifyCode.setText(ts);
		}
	}

	/**
	 * Bound to the main looper so worker threads can post replies here and all view updates run on
	 * the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_VERIFY_CODE:
				// Length 11 is required in addition to VerifyPhone; failing either shows the
				// wrong-number toast and sends nothing.
				if(phone.length() == 11 && BPCommonUtil.VerifyPhone(phone))
				{
					try {
						// If encryption throws, the stack trace is printed and phone keeps its
						// plain value, which is then sent.
						phone=DES.encryptDES(phone);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					params.clear();
					params.put("action", "user");
					params.put("operation", "sendVcode");
					params.put("type", "2");
					params.put("phone", phone);
					requestHttp();
				}
				else
				{
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));	
				}
				break;

				case BIND_REQUEST_CALLBACK:
					// msg.obj is the reply string posted by requestHttp or bindPhone.
					String ret = msg.obj.toString();
					JSONObject json;
					// Stays -1 when the reply is not JSON or lacks an integer result. On the
					// send-code path -1 matches no case, so no toast appears; on the rebind path
					// it falls to the generic failure toast.
					int resultcode = -1;
					try {
						json = new JSONObject(ret);
						resultcode = json.getInt("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The operation entry still holds what the last request set, since params is
					// only refilled when a new request starts; sendVcode selects the code branch,
					// and anything else is treated as the changePhone reply.
					if(params.get("operation").equals("sendVcode"))
					{
						if(resultcode == 0)
						{
							// The flag check keeps a second success reply from starting a second
							// timer; the timer runs 90000 ms and ticks every 1000 ms.
							if(!mCountFlag)
							{
								mCountFlag = true;
								time = null;
								time = new TimeCount(90000, 1000);
								time.start();
							}
							et_inputVerifyCode.requestFocus();
							BPToast.makeText(mContext, MResource.findString(mContext, "password_bind_phone_layout_click_frequent"));						}
						else if(10001 == resultcode)
						{
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_param_can_not_empty"));						}
						else if(10004 == resultcode)
						{
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_find_pwd_network_error"));						}
						else if(20007==resultcode)//错误的手机号码
						{
							et_phone.requestFocus();
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));						}
						else if(20005 == resultcode)
						{
							et_phone.requestFocus();
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_been_bind"));						}
						else if(10008 == resultcode)
						{
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_frequent_submit"));						}
						else if(20016 == resultcode)
						{
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invalid_phone"));						}
						else if(20010 == resultcode)
						{
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_user_frozen"));						}
						else if(10003 == resultcode)
						{
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_mac_frozen"));						}
					}else
					{
						if(resultcode == 0)
						{
							// On success, the account dialog is dismissed and the view stack is
							// reset before the toast and the user-info update.
							TYAccManagerUtil.dismissAccDialog();
							TYAccManagerViewsHelper.cleanUp();
							try {
								// phone still holds the encrypted value sent in the request;
								// decrypting restores the plain number that is shown and stored in
								// BPUserInfo.
								phone=DES.decryptDES(phone);
							} catch (Exception e) {
								e.printStackTrace();
							}
							BPToast.makeText(mContext, "新手机:"+phone+"绑定成功！");
							BPUserInfo.getInstance().setPhone(phone);
							cleanUp();
						}
						else if(10002 == resultcode)
						{
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_verify_code_error"));						}
						else
						{
							BPToast.makeText(mContext, MResource.findString(mContext, "bp_password_bind_phone_failed"));						}
					}

					break;

				case CLICK_OK_BTN:
					// cleanUp runs before the request, so the countdown stops and the code field
					// is emptied; verifyCode was already read by clickToBindPhone, so the request
					// still carries it.
					cleanUp();
					showLoading(mContext);
					try {
						// Same encryption as the send-code path; on failure the plain value is
						// sent.
						phone=DES.encryptDES(phone);
					} catch (Exception e) {
						e.printStackTrace();
					}
					params.clear();
					params.put("action", "user");
					params.put("operation", "changePhone");
					params.put("phone",phone);
					// uid and token come from the current BPUserInfo session.
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("vcode", verifyCode);
					params.put("key", key);
					bindPhone();
					break;

				default:
					break;
			}
		};
	};
	/**
	 * Without network a toast is shown and no thread starts; hideLoading does nothing when no
	 * dialog exists.
	 */
	private void requestHttp(){
		if(!HttpUtil.checkNetWorkStatus(mContext)){
			BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext,"bp_public_net_unuse"));
			hideLoading();
		}else{
			// The POST runs on a new thread and the reply returns through mHandler. An exception
			// only prints a trace and hides the dialog, so no callback message arrives and no
			// error toast appears.
			new Thread(){
				public void run() {
					// Prepares a Looper on this thread for calls made during the request;
					// quitSafely before loop() lets loop() return at once, so the thread ends.
					Looper.prepare();
					HttpURLConnection conn;
					try {
						// Sends the current params to the send-code path.
						conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(BPConstant.BP_PATH_SEND_CODE, params,null);
						String ret = HttpUtil.read2String(conn.getInputStream());//读取服务器返回的json字符串
						Log.d("sam", "ret = " + ret);
						mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret).sendToTarget();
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
	}
	private void bindPhone(){
		if(!HttpUtil.checkNetWorkStatus(mContext)){
			BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext,"bp_public_net_unuse"));
			hideLoading();
		}else{
			new Thread(){
				public void run() {
					Looper.prepare();
					HttpURLConnection conn;
					try {
						// Same flow as requestHttp, but the rebind request goes to BP_PATH_LOGIN.
						conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(BPConstant.BP_PATH_LOGIN, params,null);
						String ret = HttpUtil.read2String(conn.getInputStream());//读取服务器返回的json字符串
						Log.d("sam", "ret = " + ret);
						mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret).sendToTarget();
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
	}

	/**
	 * Created by showLoading on first use and nulled by hideLoading, so each show after a hide
	 * builds a new dialog; only the rebind path calls showLoading.
	 */
	private BPProgressDialog mLoginDiag = null;
	private void showLoading(Context ctx){
		if(mLoginDiag == null){
			mLoginDiag = new BPProgressDialog(ctx);
			mLoginDiag.setMessage("正在绑定手机...");
		}
		mLoginDiag.show();
	}
	private void hideLoading(){
		if(mLoginDiag != null){
			mLoginDiag.dismiss();
			mLoginDiag = null;
		}
	}
}
