/*
 * Asks the logged-in user to re-enter their password and checks it with the server before the
 * bound phone can be changed. A tap on the verify button runs okVerifyPwdClick, which checks the
 * password locally and DES-encrypts it. VerifyPwd then fills the shared params map, and
 * requestHttp posts that map on a worker thread and reads the numeric result code. On success the
 * returned key is stored and a VERIFY_SUCCEDD message makes the main-thread handler switch to the
 * UPDATEPHONE2 view and pass it the key. A progress dialog is shown before the request and
 * dismissed on every outcome.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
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
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.util.DES;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TYUpdatePhoneVerifyPwdView extends RelativeLayout{ 
	private static final String TAG = "TYUpdatePhoneVerifyPwdView";
	/**
	 * One map is reused for every attempt: VerifyPwd clears and refills it, and the worker thread
	 * in requestHttp then reads it.
	 */
	private Map<String,String> params = new HashMap<String,String>();
	private static final int VERIFY_SUCCEDD = 2;
	private String username;
	private String pwd;
	/**
	 * Written on the worker thread just before VERIFY_SUCCEDD is sent, so the handler reads the
	 * value from that same response.
	 */
	private String key;
	/**
	 * Static, so the count is shared by all instances; init resets it to 0 whenever one is
	 * constructed, and each 20002 result increments it.
	 */
	private static int count = 0;
	private Context mContext;
	private RelativeLayout mView;
	private ImageView mBack;
	private EditText mUsernameEdtTxt;
	private EditText mPwdEdtTxt;
	private ImageView mShowPwdImgView;
	private Button mVerifyPwdBtn;
	private TextView mForgetPwdTxtView;
	/**
	 * True while the password field masks its text; the eye icon's click listener flips it after
	 * swapping the icon and transformation.
	 */
	private boolean isHiden = true;
		
	/**
	 * Bound to the main looper so the view switch and toast run on the UI thread, even though the
	 * message is sent from the HTTP worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VERIFY_SUCCEDD:
				// Switches the displayed child first, then fetches that same view and hands it the
				// server key it needs for the next step.
				TYAccManagerViewsHelper.setDisplayedChild(TYAccManagerViewsHelper.VIEW_ID_ACC_MANAGER_UPDATEPHONE2,true);
				TYUpdatePhoneVerifyPhoneView updatePhoneVerifyPhoneView = (TYUpdatePhoneVerifyPhoneView)TYAccManagerViewsHelper.getView(TYAccManagerViewsHelper.VIEW_ID_ACC_MANAGER_UPDATEPHONE2);
				updatePhoneVerifyPhoneView.initKey(key);
				BPToast.makeText(mContext, "验证成功，请绑定新手机");
				break;
			default:
				break;
			}
			
		}
		
	};
	private BPProgressDialog mProgressDialog = null;
	
	public TYUpdatePhoneVerifyPwdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public TYUpdatePhoneVerifyPwdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TYUpdatePhoneVerifyPwdView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	private void init(){
		count = 0;
		initView();
		initLisener();
	}
	
	private void initView() {
		mView = (RelativeLayout)LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "ty_view_updatephone_verify_pwd"), this);
		
		mBack = (ImageView)mView.findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
		mUsernameEdtTxt = (EditText)mView.findViewById(MResource.findViewId(mContext, "et_ty_updatephone_username"));
		mPwdEdtTxt = (EditText)mView.findViewById(MResource.findViewId(mContext, "et_ty_updatephone_verify_pwd"));
		mShowPwdImgView = (ImageView)mView.findViewById(MResource.findViewId(mContext, "iv_ty_updatephone_pwd_show"));
		mVerifyPwdBtn = (Button)mView.findViewById(MResource.findViewId(mContext, "btn_updatephone_verify_pwd"));
		mForgetPwdTxtView = (TextView)mView.findViewById(MResource.findViewId(mContext, "tv_ty_updatephone_forgetpwd"));
	}

	/**
	 * Prefills the account name and moves focus to the password field, where the user types next.
	 */
	public void initUserNameEdtTxt(String username){
		mUsernameEdtTxt.setText(username);
		mPwdEdtTxt.requestFocus();
	}
	
	private void initLisener(){
		mShowPwdImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHiden) {
					mShowPwdImgView.setImageResource(R.drawable.register_pwd_show);
					mPwdEdtTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					mShowPwdImgView.setImageResource(R.drawable.register_pwd_not_show);
					mPwdEdtTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				isHiden = !isHiden;
				mPwdEdtTxt.postInvalidate();
				// Sets the selection to the text length so the cursor sits at the end after the
				// transformation change.
				CharSequence charSequence = mPwdEdtTxt.getText();
				if(charSequence instanceof Spannable){
					Spannable spanText = (Spannable)charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
		
		mVerifyPwdBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				okVerifyPwdClick();
			}
		});
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before going back so it does not stay open over the
				// previous view.
				hideKeyBorad();
				TYAccManagerViewsHelper.showPrevious();
			}
		});
	}
	
	private void okVerifyPwdClick(){
		pwd = mPwdEdtTxt.getText().toString();
		// If the local check fails, no request is made and focus returns to the password field.
		if (!BPCommonUtil.checkPwd(mContext, pwd)) {
			mPwdEdtTxt.requestFocus();
		} else {
			try {
				// pwd is overwritten with the encrypted text, and that value is what gets sent;
				// any exception here is only printed, before any loading dialog is shown.
				pwd = DES.encryptDES(pwd);			
				VerifyPwd(pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void VerifyPwd(String pwd2) {
		// Shown before the request starts; requestHttp dismisses it on the no-network path, after
		// any result code, and in the exception handlers.
		showLoading();
		params.clear();
		params.put("action", "user");
		params.put("operation", "verifyPassword");
		// uid and token come from the BPUserInfo singleton, so the user must already be logged in
		// for them to be set.
		params.put("uid", BPUserInfo.getInstance().getUid());
		params.put("token", BPUserInfo.getInstance().getToken());
		params.put("password", pwd2);
		requestHttp();
	}
	
	private void requestHttp() {
		// With no network, only a toast is shown and the dialog is dismissed; no thread is
		// started.
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			BPToast.makeText(mContext.getApplicationContext(),MResource.findString(mContext, "bp_public_net_unuse"));
			HideLoading();
		} else {
			new Thread() {
				public void run() {
					// Gives the worker thread its own Looper so toasts can be made from it;
					// Looper.loop at the end runs that thread's message queue.
					Looper.prepare();
					try {
						HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(BPConstant.BP_PATH_LOGIN, params,null);
						String ret = HttpUtil.read2String(conn.getInputStream());
						Log.d("updatephone","ret = " + ret);
						// Stays -1 if the body is not JSON or has no "result", which falls through
						// to the final generic failure toast.
						int resultcode = -1;
						try {
							resultcode = new JSONObject(ret).getInt("result"); // 返回error值,result不为0表示操作不成功
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (resultcode == 0) {
							// If a successful response lacks "key", getString throws, and the
							// outer catch only dismisses the dialog, with no toast.
							key = new JSONObject(ret).getString("key");//跳转到手机验证密码页面的关键的key
							mHandler.sendEmptyMessage(VERIFY_SUCCEDD);
						} else if (20002 == resultcode) {
							// Example: the first and second wrong passwords give count 1 and 2 and
							// show the bp_err_pwd_incorrect string; the third gives 3 and shows
							// the message pointing to forgot-password.
							count ++;
							if (count<3) {
								BPToast.makeText(mContext,
										MResource.findString(mContext,
												"bp_err_pwd_incorrect"));
							} else {
								BPToast.makeText(mContext, "密码错误，可通过忘记密码功能找回您的账号");
							}
						} else if (10006 == resultcode) {
							BPToast.makeText(mContext,
									MResource.findString(mContext,
											"bp_err_invaild_param_value"));
						} else if (10007 == resultcode) {
							BPToast.makeText(mContext,
									MResource.findString(mContext,
											"bp_err_unknown_error"));
						} else if (10008 == resultcode) {
							BPToast.makeText(mContext,
									MResource.findString(mContext,
											"bp_err_frequent_submit"));
						} else if (20003 == resultcode) {
							BPToast.makeText(mContext,
									MResource.findString(mContext,
											"bp_err_user_not_login"));
						} else if (20015 == resultcode) {
							BPToast.makeText(mContext,
									MResource.findString(mContext,
											"bp_err_invalid_password"));
						} else if (10004 == resultcode) {
							BPToast.makeText(mContext,
									MResource.findString(mContext,
											"bp_find_pwd_network_error"));
						} else if (10003 == resultcode) {
							BPToast.makeText(mContext,
									MResource.findString(mContext,
											"bp_err_mac_frozen"));
						} else if (20009 == resultcode) {
							BPToast.makeText(mContext,
									MResource.findString(mContext,
											"bp_err_not_exits"));
						} else {
							BPToast.makeText(mContext, "验证密码失败.");
						}
						HideLoading();
					} catch (Exception e) {
						try {
							e.printStackTrace();
							HideLoading();
						} catch (Exception e2) {
							e2.printStackTrace();
							HideLoading();
						}
					}
					Looper.loop();
				};
			}.start();
		}
	}
	//弹出键盘
	public void showKeyBoard(){
		// The keyboard toggle runs 600 ms later on the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput toggles the keyboard rather than forcing it open, so it hides
				// the keyboard if it is already visible.
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 600);
	}
	// 隐藏键盘
	private void hideKeyBorad(){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	} 
	private void showLoading() {
		// Created lazily; HideLoading sets it back to null, so each verification builds a new
		// dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new BPProgressDialog(mContext).setMessage("验证中...");
		}
		mProgressDialog.show();
	}
	
	private void HideLoading() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
