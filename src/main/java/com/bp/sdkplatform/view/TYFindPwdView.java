/*
 * Runs a password-recovery screen with two tabs: one resets the password by phone number plus a
 * verification code, and the other shows customer-service contacts. Taps on the UI thread check
 * the input and fill the shared params map. Background threads then POST that map to the server,
 * and their raw replies come back through mHandler on the main looper. The handler turns the
 * numeric result field into a toast, or on success switches to the account-login view. A
 * verification code must be requested before the reset is submitted. TimeCount and mCountFlag
 * block repeat code requests for 90 seconds, and cleanUp clears that state together with the
 * fields.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.bp.sdkplatform.util.PopupWindowView;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.util.DES;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RelativeLayout that inflates its own layout into itself from every constructor, so it can be
 * built either in code or from XML attributes.
 */
public class TYFindPwdView extends RelativeLayout {

	/**
	 * Kept from the constructor and used for MResource lookups, toasts, preferences and starting
	 * activities.
	 */
	private Context mContext;

	private ImageView iv_back;

	private RelativeLayout mFindPwdByTelLayout;
	private RelativeLayout mFindPwdByKefuLayout;

	private TextView mFindPwdByTel;
	private TextView mFindPwdByKefu;

	private EditText mPhoneEditText;
	private EditText mVerifycodeEditText;

	private Button mGetVerifycodeBtn;

	private EditText mPwdEditText;
	private ImageView mShowPwdIv;
	private Button mFindPwdBtn;
	private TextView mKefuQQTextView;
	private TextView mKefuTelTextView;

	private TextView mWedsiteTextView;

	private RelativeLayout mView;

	/**
	 * Request fields shared by both network calls. SEND_VERIFY_CODE and sendToGetPassword each
	 * clear and refill it before starting the thread that reads it, so it must be completely
	 * filled before that thread starts.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * Holds the trimmed phone text from the get-code tap, which is then replaced by its
	 * DES.encryptDES form before SEND_VERIFY_CODE copies it into params.
	 */
	private String mPhone;
	private String mcode;

	public TYFindPwdView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TYFindPwdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public TYFindPwdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	/**
	 * Countdown that locks the get-code button. It is created after a successful code request, and
	 * cleanUp cancels it and sets it to null.
	 */
	private TimeCount time = null;
	/**
	 * True while the password field masks its text; each tap on mShowPwdIv flips it.
	 */
	private boolean isHiden = true;

	private PopupWindowView mPopupWindowViewPhone = null;
	/**
	 * Passing this as the inflate root attaches the layout's children to this view, and inflate
	 * then returns the root itself, which is why the cast to RelativeLayout holds.
	 */
	void init() {
		mView = (RelativeLayout) LayoutInflater
				.from(mContext)
				.inflate(
						MResource.findLayout(mContext,
								"ty_view_find_pwd"),
						this);

		iv_back = (ImageView) mView
				.findViewById(MResource.findViewId(mContext,
						"ty_iv_left_btn"));
		mShowPwdIv = (ImageView) mView.findViewById(MResource
				.findViewId(mContext, "iv_ty_findpwd_pwd_show"));
		mFindPwdByTelLayout = (RelativeLayout) mView.findViewById(MResource
				.findViewId(mContext, "rl_ty_findpwd_by_tel"));
		mFindPwdByKefuLayout = (RelativeLayout) mView.findViewById(MResource
				.findViewId(mContext, "rl_ty_findpwd_by_customerservice"));
		mFindPwdByTel = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_findpwd_by_tel"));
		mFindPwdByKefu = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_findpwd_by_customerservice"));
		mPhoneEditText = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "et_ty_bindphone_phone"));
		mVerifycodeEditText = (EditText) mView.findViewById(MResource
				.findViewId(mContext, "et_ty_bindphone_verifycode"));
		mGetVerifycodeBtn = (Button) mView.findViewById(MResource.findViewId(
				mContext, "btn_ty_findpwd_getcode"));
		mPwdEditText = (EditText) mView.findViewById(MResource.findViewId(
				mContext, "et_ty_findpwd_pwd"));
		mFindPwdBtn = (Button) mView.findViewById(MResource.findViewId(mContext,
				"btn_ty_findpwd"));
		mKefuQQTextView = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "ty_findpwd_kfqq_tv"));
		// The contact texts are read from preferences once, here; later changes to those
		// preferences do not update the views.
		mKefuQQTextView.setText(PrefUtil.getCsQq(mContext));
		mKefuTelTextView = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "ty_findpwd_kftel_tv"));
		mKefuTelTextView.setText(PrefUtil.getCsPhone(mContext));
		mWedsiteTextView = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "ty_findpwd_website_tv"));
		mWedsiteTextView.setText(PrefUtil.getWebsite(mContext));

		mPopupWindowViewPhone = (PopupWindowView) mView.findViewById(MResource
				.findViewId(mContext, "bp_find_password_popup_window_phone"));

		// Index 0 is the dial entry and index 1 is cancel; the item-click handler below depends on
		// this order.
		String tnumber = mContext.getResources().getString(
				MResource.findString(mContext, "bp_public_take_phone"))
				+ PrefUtil.getCsPhone(mContext);
		String cancel = mContext.getResources().getString(
				MResource.findString(mContext, "bp_public_dialog_cancle"));
		String[] listPhone = { tnumber, cancel };
		mPopupWindowViewPhone.init(listPhone);
		mPopupWindowViewPhone.setVisibility(View.GONE);

		// Switching to the phone tab clears all three fields and sets mFindWaysFlag back to 0,
		// which LABEL_NET_CALL_BACK needs before it reports any reset result.
		mFindPwdByTel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFindPwdByTel
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.ty_btn_orange_l));
				mFindPwdByKefu
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.ty_btn_grey_r));
				mFindPwdByTelLayout.setVisibility(View.VISIBLE);
				mFindPwdByKefuLayout.setVisibility(View.GONE);
				mPhoneEditText.setText("");
				mPhoneEditText.setHint("您绑定的手机号");
				mVerifycodeEditText.setText("");
				mVerifycodeEditText.setHint("验证码");
				mPwdEditText.setText("");
				mPwdEditText.setHint("设置您的新密码");
				mFindWaysFlag = 0;
			}
		});

		// Switching to the customer-service tab sets mFindWaysFlag to 1 but leaves the typed
		// fields as they are.
		mFindPwdByKefu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFindPwdByTel
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.ty_btn_grey_l));
				mFindPwdByKefu
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.ty_btn_orangle_r));
				mFindPwdByTelLayout.setVisibility(View.GONE);
				mFindPwdByKefuLayout.setVisibility(View.VISIBLE);
				mFindWaysFlag = 1;
			}
		});

		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The soft keyboard is hidden before going back so it does not stay open over the
				// previous view.
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(TYFindPwdView.this.getWindowToken(), 0); //强制隐藏键盘
				BPLoginViewsHelper.showPrevious();
			}
		});

		mShowPwdIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows plain text when the field was masked and masks it when it was shown;
				// isHiden is flipped afterwards to match.
				if (isHiden) {
					mShowPwdIv.setImageResource(R.drawable.register_pwd_show);
					mPwdEditText
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					mShowPwdIv
							.setImageResource(R.drawable.register_pwd_not_show);
					mPwdEditText
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				isHiden = !isHiden;
				mPwdEditText.postInvalidate();
				// After the change, the cursor is placed at the end of the existing text.
				Editable etable = mPwdEditText.getText();
				if (etable instanceof Spannable) {
					Spannable spanText = (Spannable) etable;
					Selection.setSelection(spanText, etable.length());
				}
			}
		});

		mGetVerifycodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mVerifycodeEditText.requestFocus();
				mPhone = mPhoneEditText.getText().toString().trim();
				// mCountFlag is true while the countdown runs, so taps during that time only show
				// the click-frequent toast.
				if (!mCountFlag) {
					if ("".equals(mPhone)) {
						mPhoneEditText.requestFocus();
						BPToast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_phone_input"));
					} else if (BPCommonUtil.VerifyPhone(mPhone) == false) {
						mPhoneEditText.requestFocus();
						BPToast.makeText(
								mContext,
								MResource
										.findString(
												mContext,
												"bp_password_bind_phone_wrong_phone_number"));
					} else {
						try {
							// The phone is encrypted here on the UI thread, before the handler
							// puts it into params. If encryption throws, the stack trace is
							// printed and no request is sent.
							mPhone = DES.encryptDES(mPhone);
							// The request is not started directly: the params fill and the request
							// happen in the SEND_VERIFY_CODE case of mHandler.
							mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					BPToast.makeText(mContext,
							MResource.findString(mContext,
									"password_bind_phone_layout_click_frequent"));
				}
			}
		});

		mFindPwdBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				check();
			}
		});

		mKefuTelTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation in a dialog instead of dialing at once.
				final String phoneNum = PrefUtil.getCsPhone(mContext);
				showDialogCall(mContext, null, phoneNum);
			}
		});

		mPopupWindowViewPhone.getListview().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 1 (cancel) only hides the popup. Position 0 opens the dialer
						// with the service number filled in; ACTION_DIAL does not place the call
						// itself.
						if (1 == position) {
							mPopupWindowViewPhone.hidePopupWindow();
						} else if (position == 0) {
							Intent intentKefuPhone = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + PrefUtil.getCsPhone(mContext)));
							mContext.startActivity(intentKefuPhone);
						}
					}
				});

		mWedsiteTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://"+ PrefUtil.getWebsite(mContext));
				intent.setData(content_url);
				getContext().startActivity(Intent.createChooser(intent, "请选择一款浏览器"));
			}
		});
	}

	/**
	 * Posts the sendVcode fields from params on a new thread and sends the raw reply string to the
	 * main thread as VERIFY_CODE_CALLBACK. If the request throws, only the stack trace is printed
	 * and nothing is posted, so the button and countdown stay as they were.
	 */
	private void requestVerifyCode() {
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			BPToast.makeText(mContext.getApplicationContext(), MResource
					.findString(mContext, "bp_public_net_unuse"));
			hideLoginLoading();
			return;
		} else {
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						HttpURLConnection conn = (HttpURLConnection) HttpUtil
								.sendPostRequest(BPConstant.BP_PATH_SEND_CODE,
										params, null);
						String ret = HttpUtil.read2String(conn.getInputStream());
						Log.d("sam", "ret = " + ret);
						mHandler.obtainMessage(VERIFY_CODE_CALLBACK, ret)
								.sendToTarget();
						hideLoginLoading();
					} catch (Exception e) {
						try {
							e.printStackTrace();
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
	 * Shows the progress dialog and rejects an empty phone at once. It then checks the phone
	 * format on a worker thread and reports through mHandler: label_check_successed leads on to
	 * sendToGetPassword, and label_check_failed carries reason 1 for a bad number.
	 */
	private void check(){
		showLoading(mContext);
		final String phone = mPhoneEditText.getText().toString();
		if(phone==null||phone.equals("")){
			BPToast.makeText(mContext.getApplicationContext(), MResource
					.findString(mContext, "bp_findpwd_input_phone_null"));
			hideLoginLoading();
			return;
		}
		new Thread(){
			public void run(){
				if(BPCommonUtil.VerifyPhone(phone)){
					// Forces the phone path, because LABEL_NET_CALL_BACK only shows a result when
					// mFindWaysFlag is 0.
					mFindWaysFlag = 0;
					mHandler.sendEmptyMessage(label_check_successed);
				}else{
					// Reason 1 is boxed as an Integer; the handler parses it back from
					// obj.toString().
					mHandler.obtainMessage(label_check_failed, 1)
					.sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Called on the main thread from label_check_successed. Only the password is checked locally
	 * with BPCommonUtil.checkPwd, and nothing is sent if that check fails. The phone and password
	 * are DES-encrypted, while the verification code is sent exactly as typed.
	 */
	private void sendToGetPassword() {
		String phone = mPhoneEditText.getText().toString();
		String verifyCode = mVerifycodeEditText.getText().toString();
		String pwd = mPwdEditText.getText().toString();
		if (BPCommonUtil.checkPwd(mContext, pwd)) {
			if (!HttpUtil.checkNetWorkStatus(mContext)) {
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_public_net_unuse"));
				return;
			} else {
				try {
					phone = DES.encryptDES(phone);
					pwd = DES.encryptDES(pwd);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Clearing first removes the sendVcode fields, such as type, that a code request
				// may have left in the map.
				params.clear();
				params.put("action", "user");
				params.put("operation", "resetPassword");
				params.put("phone", phone);
				params.put("vcode", verifyCode);
				params.put("password", pwd);
				params.put("channelId", BPUserInfo.getInstance().getChannelId());
				submit();
			}
		}
	}

	/**
	 * Posts params with sendPostRequestMixed to BP_PATH_LOGIN and hands the reply string to
	 * LABEL_NET_CALL_BACK. On any exception only the stack trace is printed and no message reaches
	 * the handler.
	 */
	private void submit() {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) HttpUtil
							.sendPostRequestMixed(BPConstant.BP_PATH_LOGIN,
									params, null);
					String result = HttpUtil.read2String(
							conn.getInputStream());
					mHandler.obtainMessage(LABEL_NET_CALL_BACK, result)
							.sendToTarget();
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			};
		}.start();
	}

	/**
	 * Cancels any running countdown and restores the three fields and the get-code button, so the
	 * screen starts fresh the next time it is shown.
	 */
	public void cleanUp() {
		if (time != null) {
			time.cancel();
			time = null;
		}
		mCountFlag = false;
		mPhoneEditText.setText("");
		mVerifycodeEditText.setText("");
		mPwdEditText.setText("");
		mGetVerifycodeBtn.setEnabled(true);
		mGetVerifycodeBtn
				.setText(MResource
						.findString(
								mContext,
								"password_bind_phone_layout_string_get_verify_code"));
	}

	/**
	 * What values for mHandler. handleMessage switches on them, so each value must be different
	 * from the others.
	 */
	private static final int SEND_VERIFY_CODE = 5;
	private static final int VERIFY_CODE_CALLBACK = 7;
	private static final int LABEL_NET_CALL_BACK = 8;
	private static final int label_phone = 0;
	private static final int label_kefu = 1;
	private static final int label_cancel = 2;
	private static final int label_check_failed = 3;
	private static final int label_check_successed = 4;

	/**
	 * True from a successful code request until TimeCount.onFinish or cleanUp. While it is true,
	 * new code requests are refused.
	 */
	private boolean mCountFlag = false;

	/**
	 * 0 for the phone tab and 1 for the customer-service tab; LABEL_NET_CALL_BACK only reports the
	 * reset result when this is 0.
	 */
	private int mFindWaysFlag = 0;

	/**
	 * Acts only when coming from a different mode; it then switches the phone field to phone input
	 * and focuses it.
	 */
	private void setFindPasswordByPhone() {
		if (mFindWaysFlag != 0) {
			mFindWaysFlag = 0;
			mPhoneEditText.setInputType(EditorInfo.TYPE_CLASS_PHONE);
			mPhoneEditText.requestFocus();
		}
	}

	private void setFindPasswordByKefu() {
		if (1 != mFindWaysFlag) {
			mFindWaysFlag = 1;
		}
	}

	/**
	 * Bound to the main looper so that results from the worker threads update views on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case label_phone:
				setFindPasswordByPhone();
				break;
			case label_kefu:
				setFindPasswordByKefu();
				break;
			case label_cancel:
				break;
            case label_check_failed:
                hideLoginLoading();
                // obj is the Integer posted by check, so a boxed 1 prints as "1" and parses back
                // to 1.
                int reason = Integer.parseInt(msg.obj.toString());
                if(reason==1){
                	BPToast.makeText(mContext, MResource
    						.findString(mContext,
    								"bp_public_account_illegal_phone"));
                }
                break;
            case label_check_successed:
                hideLoginLoading();
                sendToGetPassword();
                break;
			// Builds a code request with type "3" and the encrypted mPhone, then starts it. The
			// return here has the same effect as break.
			case SEND_VERIFY_CODE:
				params.clear();
				params.put("action", "user");
				params.put("operation", "sendVcode");
				params.put("type", "3");
				params.put("phone", mPhone);
				requestVerifyCode();
				return;
			case VERIFY_CODE_CALLBACK:
				String result = msg.obj.toString();
				// Stays -1 if the reply is not JSON or has no integer result; that falls through
				// to the generic toast, which then shows -1.
				int retCode = -1;
				try {
					retCode = new JSONObject(result).getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Result 0 starts a 90000 ms countdown that ticks every 1000 ms, unless one is
				// already running, and moves focus to the code field.
				if (retCode == 0) {
					if (!mCountFlag) {
						mCountFlag = true;
						time = null;
						time = new TimeCount(90000, 1000);
						time.start();
					}
					mVerifycodeEditText.requestFocus();
					BPToast.makeText(
							mContext,
							MResource
									.findString(
											mContext,
											"password_bind_phone_layout_click_frequent"));
				} else {
					// Each known code maps to a resource string. Any code not listed is shown as a
					// raw number after the error-code prefix.
					if (20007 == retCode) {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_error_phone_not_register"));
					} else if (10001 == retCode) {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_err_param_can_not_empty"));
					} else if (10004 == retCode) {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_find_pwd_network_error"));
					} else if (20007 == retCode) {
						mPhoneEditText.requestFocus();
						BPToast.makeText(mContext, MResource.findString(
								mContext,
								"bp_password_bind_phone_wrong_phone_number"));
					} else if (20005 == retCode) {
						mPhoneEditText.requestFocus();
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_password_bind_phone_been_bind"));
					} else if (10008 == retCode) {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_err_frequent_submit"));
					} else if (20016 == retCode) {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_err_invalid_phone"));
					} else if (20010 == retCode) {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_err_user_frozen"));
					} else if (10003 == retCode) {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_err_mac_frozen"));
					} else if (20017 == retCode) {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_error_phone_not_register"));
					} else {
						BPToast.makeText(mContext, "错误码为:" + retCode);
					}
				}
				break;
			case LABEL_NET_CALL_BACK:
				String ret = msg.obj.toString();
				// -1 is kept when the reply cannot be parsed, which leads to the generic
				// bp_find_pwd_failed toast.
				int resultcode = -1;
				try {
					resultcode = new JSONObject(ret).getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Results are only shown on the phone path; with mFindWaysFlag at 1 the reply is
				// dropped without any toast.
				if (mFindWaysFlag == 0) {
					if (resultcode == 0) {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_find_pwd_success"));
						// A successful reset moves the user to the account-login view.
						BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT, false);
					} else {
						if (10001 == resultcode) {
							BPToast.makeText(mContext, MResource.findString(
									mContext, "bp_find_pwd_have_blank"));
						} else if (10002 == resultcode) {
							BPToast.makeText(mContext, MResource.findString(
									mContext, "bp_err_vcode_error"));
						} else if (10004 == resultcode) {
							BPToast.makeText(mContext, MResource.findString(
									mContext, "bp_find_pwd_network_error"));
						} else if (20017 == resultcode) {
							BPToast.makeText(mContext, MResource.findString(
									mContext, "bp_error_phone_not_register"));
						} else if (20009 == resultcode) {
							BPToast.makeText(mContext, MResource.findString(
									mContext, "bp_find_pwd_acc_not_existed"));
						} else if (10006 == resultcode) {
							BPToast.makeText(mContext, MResource.findString(
									mContext, "bp_err_invaild_param_value"));
						} else if (20013 == resultcode) {
							BPToast.makeText(mContext, MResource.findString(
									mContext, "bp_find_pwd_not_bind_phone"));
						} else if (20007 == resultcode) {
							BPToast.makeText(mContext, MResource.findString(
									mContext,
									"bp_password_bind_phone_wrong_phone_number"));
						} else if (10008 == resultcode) {
							BPToast.makeText(mContext, MResource.findString(
									mContext, "bp_err_frequent_submit"));
						} else if (20016 == resultcode) {
							BPToast.makeText(mContext, MResource.findString(
									mContext, "bp_err_invalid_phone"));
						} else if (20010 == resultcode) {
							BPToast.makeText(mContext, MResource.findString(
									mContext, "bp_err_user_frozen"));
						} else if (10003 == resultcode) {
							BPToast.makeText(mContext, MResource.findString(
									mContext, "bp_err_mac_frozen"));
						} else {
							BPToast.makeText(mContext, MResource.findString(
									mContext, "bp_find_pwd_failed"));
						}
					}
				}
				break;
			}
		};
	};

	
	 /**
	  * Static, so it only needs a Context. The positive button, labelled cancel, just dismisses
	  * the dialog. The negative button, labelled confirm, starts ACTION_CALL, which places the
	  * call directly and needs the CALL_PHONE permission.
	  */
	 @SuppressLint("NewApi")
	public static void showDialogCall(final Context context, String title, final String phoneNum)
	  {
	    // This themed Builder constructor is the reason the NewApi lint check is suppressed on
	    // this method.
	    AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	    if (title != null) {
	      builder.setTitle(title);
	    }
	    builder.setMessage("是否拨打: "+phoneNum);
	    builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
	    {
	      public void onClick(DialogInterface dialog, int which)
	      {
	      }
	    });
	    builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
	    {
	      public void onClick(DialogInterface dialog, int which)
	      {
            Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneNum));
            context.startActivity(intent);
	      }
	    });
	    builder.create().show();
	  }

	/**
	 * An inner class so its callbacks can reach mGetVerifycodeBtn, mCountFlag and the resources of
	 * the view.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Clearing the flag re-opens code requests and gives the button back its original
			// text.
			mCountFlag = false;
			mGetVerifycodeBtn.setEnabled(true);
			mGetVerifycodeBtn
					.setText(MResource
							.findString(
									mContext,
									"password_bind_phone_layout_string_get_verify_code"));
			mGetVerifycodeBtn.setTextColor(getResources()
					.getColor(R.color.white));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the remainder: 45500 ms left shows 45, and the first tick of
			// a 90000 ms run shows about 90.
			String ts = millisUntilFinished / 1000 + "";
			ts = ts
					+ mContext
							.getResources()
							.getString(
									MResource
											.findString(
													mContext,
													"password_bind_phone_layout_string_get_verify_code_again"));
			mGetVerifycodeBtn.setText(ts);
			mGetVerifycodeBtn.setTextColor(getResources()
					.getColor(R.color.white));
			// Kept disabled on every tick, so the button cannot be tapped until onFinish or
			// cleanUp enables it again.
			mGetVerifycodeBtn.setEnabled(false);
		}
	}

	
	/**
	 * Created lazily by showLoading and set to null on hide, so each show that follows a hide
	 * builds a new dialog.
	 */
	private BPProgressDialog mLoginDiag = null;
	private void showLoading(Context ctx) {
		if (mLoginDiag == null)
			mLoginDiag = new BPProgressDialog(ctx);
		mLoginDiag.show();

	}

	private void hideLoginLoading() {
		if (mLoginDiag != null) {
			mLoginDiag.dismiss();
			mLoginDiag = null;
		}
	}
	
}
