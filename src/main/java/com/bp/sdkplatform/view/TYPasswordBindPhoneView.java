/*
 * Shows a screen where the user enters a phone number, requests a verification code, and then
 * submits that code to bind the phone to the current account. Click listeners check the input on
 * the UI thread and post messages to mHandler. The handler fills the shared params map, starts a
 * background HTTP thread, and later handles the JSON reply that the thread posts back as
 * BIND_REQUEST_CALLBACK. The send-code request and the bind request both post that same reply
 * message, so the handler tells them apart by the operation entry still held in params. After a
 * successful send, a CountDownTimer locks the get-code button for 90 seconds, and cleanUp resets
 * that state when the user leaves the screen.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPCommonUtil;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TYPasswordBindPhoneView extends RelativeLayout {

	private Context mContext;
	private RelativeLayout mView;
	private EditText et_phone = null;
	private EditText et_inputVerifyCode = null;
	private Button btn_getVerifyCode = null;
	/**
	 * True while a verification-code countdown runs. It is set only after the server accepts a
	 * send request and is cleared by TimeCount.onFinish or cleanUp; while it is true, new code
	 * requests are refused.
	 */
	private boolean mCountFlag;
	private RelativeLayout mOkBtn = null;
	private ImageView mBackBtn = null;
	private TextView mTitle = null;
	
	private EditText mPwdEditText;
	
	// 手机号
	private String phone;
	// 验证码
	private String verifyCode;
	//密码
	private String password;
	/**
	 * Request parameters shared by the handler and the request threads. Each request clears and
	 * refills the map, and the reply handler reads it again, so its operation entry identifies
	 * which request a reply belongs to.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private static final String TAG = "TYPasswordBindPhoneView";
	/**
	 * What codes for mHandler: a checked code request, a server reply from either request thread,
	 * and a checked OK click.
	 */
	private static final int SEND_VERIFY_CODE = 0;
	private static final int BIND_REQUEST_CALLBACK = 1;
	private static final int CLICK_OK_BTN = 2;
	/**
	 * The running countdown, or null when none runs; cleanUp cancels it and drops the reference.
	 */
	private TimeCount time = null;
	private TextView tips;
	private LinearLayout mSetPwdLayout;
	/**
	 * User status, read once in init. The value 2 makes the password row visible and sends the OK
	 * click into a separate branch in CLICK_OK_BTN.
	 */
	private int status;

	public TYPasswordBindPhoneView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TYPasswordBindPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TYPasswordBindPhoneView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
	    status = BPUserInfo.getInstance().getStatus();
		// inflate with a non-null root attaches the layout to this view and returns the root, so
		// mView is this view itself.
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "ty_view_acc_bind_phone"), this);
		mTitle = (TextView) mView.findViewById(MResource.findViewId(mContext,
				"tv_title"));
		mTitle.setText(MResource.findString(mContext,
				"password_bind_phone_layout_string_title"));
		tips = (TextView)mView.findViewById(MResource.findViewId(mContext, "acc_bind_phone_tv_tips2"));
		// The tip stays hidden until a send-code reply with result 20005 shows it; each new
		// get-code click hides it again.
		tips.setVisibility(View.INVISIBLE);
		
		et_phone = (EditText) mView.findViewById(MResource.findViewId(mContext,
				"et_acc_phone_input"));
		et_phone.setFocusable(true);
		et_phone.setFocusableInTouchMode(true);
		et_phone.requestFocus();
		et_phone.requestFocusFromTouch();
		et_inputVerifyCode = (EditText) mView
				.findViewById(MResource.findViewId(mContext,
						"et_acc_verify_code_input"));
		btn_getVerifyCode = (Button) mView.findViewById(MResource.findViewId(
				mContext, "btn_acc_get_verify_code"));
		mSetPwdLayout = (LinearLayout)mView.findViewById(MResource.findViewId(mContext, "ll_ty_acc_bind_phone_pwd_layout"));
		if (2 == status) {
            mSetPwdLayout.setVisibility(View.VISIBLE);
        } else {
            mSetPwdLayout.setVisibility(View.GONE);
        }
		mPwdEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_bind_phone_pwd_input"));
		mOkBtn = (RelativeLayout) mView.findViewById(MResource.findViewId(
				mContext, "btn_ty_acc_bind_phone_ok"));
		mBackBtn = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_left_btn"));
		// 获取验证码按钮的点击事件
		btn_getVerifyCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    
				tips.setVisibility(View.INVISIBLE);
				et_inputVerifyCode.requestFocus();
				// During a countdown the click only shows a toast and does not read the field
				// again, so phone keeps its value from the last send.
				if (!mCountFlag) {
					phone = et_phone.getText().toString().trim();
					if ("".equals(phone)) {// 手机号为空
						et_phone.requestFocus();
						BPToast.makeText(
								mContext,
								MResource.findString(mContext,
										"bp_password_bind_phone_input"));
					} else if (!BPCommonUtil.VerifyPhone(phone)) {// 手机号验证失败
						et_phone.requestFocus();
						BPToast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_phone_wrong_phone_number"));
					} else if (phone.equals(BPUserInfo.getInstance().getPhone())) {
						et_phone.requestFocus();
						BPToast.makeText(
								mContext,
								MResource.findString(mContext, "bp_password_bind_phone_been_bind"));
					}else {
						// The rest of the check, the encryption and the request all happen in
						// handleMessage on the main looper.
						mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
					}
				} else {
					BPToast.makeText(
							mContext,
							MResource
									.findString(
											mContext,
											"password_bind_phone_layout_click_frequent"));
				}
			}
		});
		// 确定按钮点击事件
		mOkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			// Unlike the get-code button, OK always reads the field again, so phone is plaintext
			// before CLICK_OK_BTN encrypts it. The password is not checked here; it is checked
			// only when status is 2.
			phone = et_phone.getText().toString().trim();
			verifyCode = et_inputVerifyCode.getText().toString().trim();
			password = mPwdEditText.getText().toString().trim();
			if ("".equals(phone)) { // 手机号为空
				et_phone.requestFocus();
				BPToast.makeText(
						mContext,
						MResource.findString(mContext,
								"bp_password_bind_phone_input"));
			} else if ("".equals(verifyCode)) { // 验证码为空
				et_inputVerifyCode.requestFocus();
				BPToast.makeText(
						mContext,
						MResource
								.findString(
										mContext,
										"password_bind_phone_layout_string_verify_code"));
			} else {
				mHandler.sendEmptyMessage(CLICK_OK_BTN);
			}
		}
	});
// 返回按钮点击事件
		mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The keyboard is hidden first; cleanUp then stops the countdown and clears the
			    // code field before the previous view is shown.
			    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(getWindowToken(), 0);
				cleanUp();
				BPViewHelper.showPrevious(mContext);
			}
		});

	}
	
	/**
	 * Clears the phone field, then toggles the soft keyboard after 600 ms. The toggle runs on a
	 * java.util.Timer thread, not on the UI thread.
	 */
	public void showKeyBoard() {
        et_phone.setText("");
        // 弹出软键盘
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

	private void cleanUp() {
	    // The timer is cancelled before the button is reset below, so no later onTick disables the
	    // button again.
	    if (time != null) {
            time.cancel(); // 当回到手机号输入界面，同时清除倒计时时间，重新计时
            time = null;
        }
		mCountFlag = false;
		et_inputVerifyCode.setText("");
		btn_getVerifyCode.setEnabled(true);
		btn_getVerifyCode
				.setText(MResource
						.findString(mContext,
								"password_bind_phone_layout_string_get_verify_code"));
	}

	/**
	 * 验证码倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); // 90s ---1s
		}
		@Override
		public void onFinish() {// 计时完毕时触发
		    mCountFlag = false;
			btn_getVerifyCode.setEnabled(true);
			btn_getVerifyCode
					.setText(MResource
							.findString(mContext,
									"password_bind_phone_layout_string_get_verify_code"));
		} 
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Example: with 45,300 ms left, integer division gives 45, and the resource text is
			// appended after the number.
			String ts = millisUntilFinished / 1000 + "";
			ts = ts + mContext.getResources().getString(
				MResource.findString(
					mContext,
					"password_bind_phone_layout_string_get_verify_code_again"));
			btn_getVerifyCode.setText(ts);
			// The button is disabled again on every tick, so it stays locked for the whole
			// countdown; only onFinish or cleanUp enable it.
			btn_getVerifyCode.setEnabled(false);
		}
	}
	
	/**
	 * 在后台线程中请求发送验证码
	 */
	private void requestHttp() {
	    // 获取网络
        boolean netStatus = HttpUtil.checkNetWorkStatus(mContext);
        // Without a network no thread starts and no reply is posted, so mCountFlag stays false and
        // the user can try again.
        if (!netStatus) {
            BPToast.makeText(mContext.getApplicationContext(),
                    MResource.findString(mContext, "bp_public_net_unuse"));
        } else {
            // The POST runs off the main thread, and the raw reply string is posted to mHandler as
            // BIND_REQUEST_CALLBACK. If an exception is thrown, only the stack trace is printed
            // and no message is posted.
            new Thread(){
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        HttpURLConnection conn = (HttpURLConnection) HttpUtil
                                .sendPostRequestMixed(
                                        BPConstant.BP_PATH_SEND_CODE,
                                        params, null);
                        InputStream is = conn.getInputStream();
                        String ret = HttpUtil.read2String(is);
                        Log.d("debug", "ret = " + ret);
                        mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret).sendToTarget();
                        
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                          
                        }
                    }
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }.start();
        }
    }

	private void bindPhone() {
	    // The loading dialog is shown before the network check, so both branches below dismiss it.
	    showLoading(mContext);
		// 获取网络
		boolean netStatus = HttpUtil.checkNetWorkStatus(mContext);
		if (!netStatus) {
			BPToast.makeText(mContext.getApplicationContext(),
					MResource.findString(mContext, "bp_public_net_unuse"));
			hideLoading();
		} else {
			// 耗时的操作单独开启一个线程来实现
			new Thread(){
				@Override
				public void run() {
					Looper.prepare();
					try {
						HttpURLConnection conn = (HttpURLConnection) HttpUtil
								.sendPostRequestMixed(BPConstant.BP_PATH_LOGIN,
										params, null);
						InputStream is = conn.getInputStream();
						String ret = HttpUtil.read2String(is);
						Log.d("debug", "ret = " + ret);
						mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret).sendToTarget();
						hideLoading();
					} catch (Exception e) {
						try {
							e.printStackTrace();
							hideLoading();
						} catch (Exception e2) {
							e2.printStackTrace();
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
	 * 抽象出Handler类，对发送过来的信息进行处理
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_VERIFY_CODE: {
				// Checks the number again: it must be exactly 11 characters and pass VerifyPhone.
				// A 10-character entry, for example, goes to the else branch.
				if (phone.length() == 11 && BPCommonUtil.VerifyPhone(phone)) {
					try {
                        // phone is overwritten with its DES cipher text. If encryption throws, it
                        // stays plaintext and is sent that way.
                        phone = DES.encryptDES(phone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
					// params is cleared first, so it holds only the send-code keys and the reply
					// reads sendVcode as the operation.
					params.clear();
					params.put("action", "user");
					params.put("operation", "sendVcode");
					params.put("type", "2");
					params.put("phone", phone);
					requestHttp();
				} else {
				    et_phone.requestFocus();
					BPToast.makeText(
							mContext,
							MResource
									.findString(mContext,
											"bp_password_bind_phone_wrong_phone_number"));
				}
				break;
			}
			case BIND_REQUEST_CALLBACK: {
				// resultcode stays -1 if the reply is not valid JSON or has no result. In the
				// send-code path -1 matches no branch and nothing is shown; in the bind path it
				// falls through to the generic failure toast.
				int resultcode = -1;
				try {
					String ret = msg.obj.toString();
					JSONObject js = new JSONObject(ret);
					resultcode = js.getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				// Picks the branch by the request most recently built into params.
				if (params.get("operation").equals("sendVcode")) {
					if (resultcode == 0) {
						//避免重复调用验证码和倒计时
						if (!mCountFlag) {
						    mCountFlag = true;
						    time = null;
                            // 90,000 ms with 1,000 ms ticks makes the button show the remaining
                            // seconds once a second for 90 seconds.
                            time = new TimeCount(90000, 1000);
                            time.start();
                        }
                        et_inputVerifyCode.requestFocus();
                        BPToast.makeText(
                                mContext,
                                MResource
                                        .findString(mContext,
                                                "password_bind_phone_layout_click_frequent"));
					} 
					// 空参都不能为空
					else if (10001 == resultcode) {
						BPToast.makeText(
								mContext,
								MResource
										.findString(mContext,
												"bp_err_param_can_not_empty"));
					}
					// 服务器忙
					else if (10004 == resultcode) {
						BPToast.makeText(
								mContext,
								MResource.findString(mContext,
										"bp_find_pwd_network_error"));
					}
					else if (20007 == resultcode) {
						et_phone.requestFocus();
						BPToast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_phone_wrong_phone_number"));
					}else if(20005 == resultcode){
						et_phone.requestFocus();
						// Result 20005 also reveals the tip row hidden in init.
						tips.setVisibility(View.VISIBLE);
						BPToast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_phone_been_bind"));
					}else if (10008 == resultcode) {
						BPToast.makeText(
								mContext,
								MResource
										.findString(mContext,
												"bp_err_frequent_submit"));
					}
					// 手机号格式无效
					else if (20016 == resultcode) {
						BPToast.makeText(
								mContext,
								MResource
										.findString(mContext,
												"bp_err_invalid_phone"));
					}
					// 用户已冻结
					else if (20010 == resultcode) {
						BPToast.makeText(
								mContext,
								MResource
										.findString(mContext,
												"bp_err_user_frozen"));
					}
					// mac已冻结
					else if (10003 == resultcode) {
						BPToast.makeText(
								mContext,
								MResource
										.findString(mContext,
												"bp_err_mac_frozen"));
					}
				} else {
					if (resultcode == 0) {
					    try {
                            // The stored cipher text is turned back into plaintext, so BPUserInfo
                            // and the refreshed account screen hold the readable number.
                            phone =  DES.decryptDES(phone);// 手机号用解密
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
						BPUserInfo.getInstance().setPhone(phone);
						// 刷新“账号管理页面”显示
						TYAccManagerView accView = (TYAccManagerView) BPViewHelper
								.getView(BPViewHelper.VIEW_ID_ACC_MANAGER);
						if (accView != null) {
							accView.refreshView();
						}
						// cleanUp runs before showPrevious, so the countdown and code field are
						// reset when this view is left.
						cleanUp();
						BPViewHelper.showPrevious(mContext);
						
						BPToast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_phone_success"));
					}
					// 验证码错
					else if (10002 == resultcode) {
						et_inputVerifyCode.requestFocus();
						BPToast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_phone_verify_code_error"));
					}
					// 输入参数有空值
					else if (10001 == resultcode) {
						BPToast.makeText(
								mContext.getApplicationContext(),
								MResource
										.findString(mContext,
												"bp_register_result_have_blank"));
					}
					// 已存在同名用户
					else if (20001 == resultcode) {
						BPToast.makeText(
								mContext.getApplicationContext(),
								MResource.findString(mContext,
										"bp_register_result_existed"));
					}
					// 验证码错
					else if (10002 == resultcode) {
						BPToast.makeText(
								mContext.getApplicationContext(),
								MResource
										.findString(mContext,
												"bp_register_result_err_verifyCode"));
					}
					// 已被绑定不可重复绑定
					else if (20005 == resultcode) {
						BPToast.makeText(
								mContext.getApplicationContext(),
								MResource
										.findString(mContext,
												"bp_register_result_phone_existed"));
					} else if (10006 == resultcode) {
						BPToast.makeText(
								mContext,
								MResource
										.findString(mContext,
												"bp_err_invaild_param_value"));
					} else if (10007 == resultcode) {
						BPToast.makeText(
								mContext,
								MResource.findString(mContext,
										"bp_err_unknown_error"));
					} else if (10008 == resultcode) {
						BPToast.makeText(
								mContext,
								MResource
										.findString(mContext,
												"bp_err_frequent_submit"));
					} else if (20014 == resultcode) {
						BPToast.makeText(
								mContext,
								MResource
										.findString(mContext,
												"bp_err_invalid_username"));
					} else if (20015 == resultcode) {
						BPToast.makeText(
								mContext,
								MResource
										.findString(mContext,
												"bp_err_invalid_password"));
					}// 服务器忙
					else if (10004 == resultcode) {
						BPToast.makeText(
								mContext,
								MResource.findString(mContext,
										"bp_find_pwd_network_error"));
					} else if (10003 == resultcode) { // mac已冻结
						BPToast.makeText(
								mContext,
								MResource.findString(mContext,
										"bp_err_mac_frozen"));
					} else { // 其他情况
						BPToast.makeText(
								mContext,
								MResource
										.findString(mContext,
												"bp_password_bind_phone_failed"));
					}
				}
				break;
			}
			case CLICK_OK_BTN: {
			    if (2 == status) {
			        // With status 2, the password must pass checkPwd. A failing password returns
			        // early, moves focus to the password field, and leaves params unchanged.
			        if (!BPCommonUtil.checkPwd(mContext, password)) {
			            mPwdEditText.requestFocus();
			            return;
			        }
			        try {
                        // password and phone are both replaced in place with DES cipher text.
                        // parseRegisterResult later decrypts password from this form.
                        password = DES.encryptDES(password);
                        phone = DES.encryptDES(phone); // 手机号用des加密
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showLoading(mContext);
                    break;
                }
			    
				try {
					// Encrypts the number just read again from the field, so it is never encrypted
					// twice.
					phone = DES.encryptDES(phone); // 手机号用des加密
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Putting the bindingPhone keys in params makes the shared reply message take the
				// bind branch.
				params.clear();
				params.put("action", "user");
				params.put("operation", "bindingPhone");// 绑定手机号
				params.put("phone", phone);
				params.put("uid", BPUserInfo.getInstance().getUid());
				params.put("token", BPUserInfo.getInstance().getToken());
				params.put("vcode", verifyCode);
				bindPhone();
				break;
			}
			// The message carries a raw JSON string; the loading dialog is dismissed before the
			// string is parsed.
			case BPWhats.GUEST_TO_NORMAL:
                hideLoading();
                parseRegisterResult(msg.obj.toString());
                break;
            case BPWhats.GUEST_TO_NORMAL_FAILED:
                hideLoading();
                BPToast.makeText(mContext.getApplicationContext(),
                        MResource.findString(mContext, "bp_err_network_error"));
                break;
                
            // Same closing steps as a successful bind: refresh the account screen if it exists,
            // reset the state, and go back.
            case BPWhats.GUEST_TO_NORMAL_SUCCEED:{
            BPToast.makeText(mContext.getApplicationContext(),
                    MResource.findString(mContext, "bp_gtn_result_succeed"));
            // 刷新“账号管理页面”显示
            TYAccManagerView accView = (TYAccManagerView) BPViewHelper
                    .getView(BPViewHelper.VIEW_ID_ACC_MANAGER);
            if (accView != null) {
                accView.refreshView();
            }
            cleanUp();
            BPViewHelper.showPrevious(mContext);
            }
            break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Parses a JSON reply. On result 0 it copies the userInfo fields into BPUserInfo, saves the
	 * account and default credentials, turns on auto-login, and then posts
	 * GUEST_TO_NORMAL_SUCCEED, which closes the screen on a later handler pass. Any other code
	 * only shows a toast and may move the focus.
	 */
	private void parseRegisterResult(String ret) {

        // Stays -1 when the reply cannot be parsed, which leads to the final else; that toast
        // shows the -1.
        int result = -1;
        JSONObject js = null;
        try {
            js = new JSONObject(ret);
            result = js.getInt("result");
        } catch (JSONException e1) {
            e1.printStackTrace();
        } 

        if (result == 0) { // 注册成功
            try {
                JSONObject userInfo = js.getJSONObject("userInfo");
                String uid = userInfo.getString("uid");
                String username = userInfo.getString("username");
                String registerType = userInfo.getString("registerType");
                String createTime = userInfo.getString("createTime");
                // This local status hides the field of the same name, so the status read in init
                // is not changed here.
                int status = userInfo.getInt("status");
                String phone = userInfo.getString("phone");
                BPUserInfo user = BPUserInfo.getInstance();
                // saveAccount gets the phone exactly as the server returned it, and password as
                // the field holds it, which is DES cipher text once CLICK_OK_BTN has encrypted it
                // for status 2.
                BPAccountHelper.saveAccount(mContext, phone, password);
                user.setUserName(username);
                user.setUid(uid);
                user.setRegisterType(Integer.parseInt(registerType));

                // An empty phone is stored as it is. Otherwise it is decrypted first; if
                // decryption throws, setPhone is not called here.
                if (!phone.equals("")) {
                    try {
                        phone = DES.decryptDES(phone); // 手机号解密
                        user.setPhone(phone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    user.setPhone(phone);
                }
                user.setStatus(status);

                user.setCreateTime(createTime);

                user.setGuest(false);

                // The default password is the decrypted form of password; if decryption throws,
                // the encrypted form is kept.
                String tpwd = password;

                // The default account is phone after the decryption above, so it is plaintext when
                // that step succeeded.
                String tuser = phone;

                try {

                    tpwd = DES.decryptDES(tpwd);

                } catch (Exception e) {

                    e.printStackTrace();

                }

                BPPrivateFile.setDefalutAccount(mContext, tuser);

                BPPrivateFile.setDefalutPassword(mContext, tpwd);

            } catch (Exception e) {
                // If any userInfo field is missing or has the wrong type, the remaining copies are
                // skipped, but auto-login is still set and the success message is still posted.
                e.printStackTrace();
            }
            // 设置记录自动登录
            PrefUtil.setAutoTrue(mContext);

            PrefUtil.setIsLoginThird(mContext, false);
            mHandler.obtainMessage(BPWhats.GUEST_TO_NORMAL_SUCCEED).sendToTarget();
        }
        // 输入参数有空值
        else if (10001 == result) {
            et_phone.requestFocus();
            BPToast.makeText(mContext.getApplicationContext(),
                    MResource.findString(mContext,"bp_register_result_have_blank"));
        }
        // 已存在同名用户
        else if (20001 == result) {
            et_phone.requestFocus();
            BPToast.makeText(mContext.getApplicationContext(),
                    MResource.findString(mContext, "bp_register_result_existed"));
        }else if(10006 == result){
            BPToast.makeText(mContext.getApplicationContext(),
                    MResource.findString(mContext, "bp_err_invaild_param_value"));
        }

        // 已被绑定不可重复绑定
        else if (20005 == result) {
            et_phone.requestFocus();
            BPToast.makeText(mContext.getApplicationContext(),
                    MResource.findString(mContext, "bp_register_result_phone_existed"));
        }
        // 验证码错
        else if (10002 == result) {
            et_inputVerifyCode.requestFocus();
            BPToast.makeText(mContext.getApplicationContext(),
                    MResource.findString(mContext,"bp_register_result_err_verifyCode"));
        } else {
            // 其他情况
            BPToast.makeText(mContext.getApplicationContext(), "resultcode"
                    + result + MResource.findString(mContext,"bp_gtn_result_failed"));
        }
    }
	
	// 等待对话框
    private BPProgressDialog mProgressDialog = null;

    /**
     * Reuses the dialog while it exists. hideLoading sets it to null, so the next call creates a
     * new dialog.
     */
    private void showLoading(Context ctx) {/** 网络加载数据loading操作 */
        if (mProgressDialog == null) {
            mProgressDialog = new BPProgressDialog(ctx);
        }
        mProgressDialog.show();
    }

    private void hideLoading() {/** 数据加载完毕,取消loading */
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
