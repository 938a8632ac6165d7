/*
 * Lets the current user attach a phone number to the account by requesting an SMS verification
 * code and then submitting it. Click listeners validate input and post SEND_VERIFY_CODE or
 * CLICK_OK_BTN to mHandler. The handler builds the shared params map and starts a worker thread
 * for the HTTP post, which returns the raw JSON as BIND_REQUEST_CALLBACK on the main looper. Which
 * reply is being handled is known only from the "operation" value left in params. When the cached
 * status is 2, confirming goes through BPHttpAction.gusetTONormal with an encrypted password
 * instead, and parseRegisterResult parses its reply, saves the account and reports login success.
 */
package com.bp.sdkplatform.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for binding a phone; the back arrow and the back key both dismiss it through BPLoginUtil
 * and call showBindPhoneWarning again.
 */
public class TYBindPhoneWarningDialog extends Dialog {
    private static final String TAG = "TYBindPhoneWarningDialog";
    /**
     * 发送验证码
     **/
    private static final int SEND_VERIFY_CODE = 0;
    /**
     * 请求回调
     **/
    private static final int BIND_REQUEST_CALLBACK = 1;

    /**
     * 确定绑定按钮被点击的消息
     **/
    private static final int CLICK_OK_BTN = 2;

    private static final int CLICK_OK_BTN_PWD = 3;

    /**
     * Kept from the constructor and used for every MResource lookup, toast and system-service call
     * in the dialog.
     */
    private Context mContext;
    // 获取验证码倒计时
    private TimeCount time;
    /**
     * True while a code countdown runs. It is set when a send-code reply succeeds and cleared by
     * TimeCount.onFinish or cleanUp; while it is true, the get-code button only shows the "too
     * frequent" toast.
     */
    private boolean mCountFlag;
    // 手机号码输入框
    private EditText et_phone;
    // 验证码输入框
    private EditText et_inputVerifyCode;
    // 获取验证码按钮
    private Button btn_getVerifyCode;
    private LinearLayout mSetPwdLayout;

    private RelativeLayout mOkBtn;
    private TextView mOkBtnWithPwd;
    private EditText mPwdEditText;
    private ImageView mShowPwdIv;

    private ImageView mback;

    /**
     * Request parameters shared between the handler, which fills them on the main thread, and the
     * worker threads, which post them. The "operation" entry also tells BIND_REQUEST_CALLBACK
     * whether the reply belongs to sendVcode or bindingPhone.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Holds the plain number after validation, but is overwritten in place with its DES-encrypted
     * form before each request and decrypted back only on success paths.
     */
    private String phone;
    private String verifyCode;
    private String password;
    /**
     * Account status read once in onCreate; the value 2 selects the guest-to-normal path, which
     * also needs a password, and any other value selects the plain bindingPhone request.
     */
    private int status;

    /**
     * True while the password field masks its text; each tap on mShowPwdIv flips it.
     */
    private boolean isHiden = true;

    public TYBindPhoneWarningDialog(Context context) {
        super(context);
        mContext = context;
    }

    public TYBindPhoneWarningDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * Inflates the layout by resource name, finds every view through MResource, gives focus to the
     * phone field and wires the click listeners. Status is cached here, so a later change in
     * BPUserInfo is not seen by this dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.findLayout(mContext, "ty_view_bind_phone"));
        status = BPUserInfo.getInstance().getStatus();
        et_phone = (EditText) findViewById(MResource.findViewId(mContext, "et_popwindow_phone_input"));
        et_phone.setFocusable(true);
        et_phone.setFocusableInTouchMode(true);// 设置触屏焦点
        et_phone.requestFocus();
        et_phone.requestFocusFromTouch();// 请求焦点
        et_inputVerifyCode = (EditText) findViewById(MResource.findViewId(mContext, "et_popwindow_verify_code_input"));
        btn_getVerifyCode = (Button) findViewById(MResource.findViewId(mContext, "btn_popwindow_get_verify_code"));
        mSetPwdLayout = (LinearLayout) findViewById(MResource.findViewId(mContext,
                "ll_ty_popwindow_ok_with_pwd_layout"));
        mPwdEditText = (EditText) findViewById(MResource.findViewId(mContext, "et_bind_phone_pwd_input"));
        mShowPwdIv = (ImageView) findViewById(MResource.findViewId(mContext, "iv_ty_bindphone_pwd_show"));
        mOkBtn = (RelativeLayout) findViewById(MResource.findViewId(mContext, "btn_ty_popwindow_bind_phone_ok"));
        mOkBtnWithPwd = (TextView) findViewById(MResource.findViewId(mContext, "btn_ty_popwindow_bind_phone_pwd_ok"));
        mback = (ImageView) findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));

        btn_getVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty, malformed, then equal to the phone already bound,
                // and only a number passing all three reaches the handler. For example, the
                // currently bound number stops at the third check with the "been bind" toast.
                if (!mCountFlag) {
                    phone = et_phone.getText().toString().trim();
                    if ("".equals(phone)) {
                        et_phone.requestFocus();
                        BPToast.makeText(
                                mContext,
                                MResource.findString(mContext,
                                        "bp_password_bind_phone_input"));
                    } else if (!BPCommonUtil.VerifyPhone(phone)) {
                        et_phone.requestFocus();
                        BPToast.makeText(
                                mContext,
                                MResource.findString(mContext,
                                        "bp_password_bind_phone_wrong_phone_number"));
                    } else if (phone.equals(BPUserInfo.getInstance().getPhone())) {
                        et_phone.requestFocus();
                        BPToast.makeText(
                                mContext,
                                MResource.findString(mContext,
                                        "bp_password_bind_phone_been_bind"));
                    } else {
                        // The handler repeats the format check and also requires exactly 11
                        // characters before it encrypts and sends.
                        mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
                    }

                } else {
                    BPToast.makeText(mContext,
                            MResource.findString(mContext,
                                    "password_bind_phone_layout_click_frequent"));
                }
            }
        });

        // Both confirm controls share one path, so the layout may show either one without changing
        // the logic.
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToBindPhone();
            }
        });

        mOkBtnWithPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToBindPhone();
            }
        });

        mShowPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHiden) {
                    mShowPwdIv.setImageResource(R.drawable.register_pwd_show);
                    mPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mShowPwdIv.setImageResource(R.drawable.register_pwd_not_show);
                    mPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method can move the cursor, so the selection is put
                // back at the end of the text; for example, with "abc123" typed the cursor lands
                // at index 6.
                isHiden = !isHiden;
                mPwdEditText.postInvalidate();
                CharSequence charSequence = mPwdEditText.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        // The back arrow does the same as the hardware back key in onBackPressed.
        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BPLoginUtil.dismissBindPhoneDialog();
                BPLoginUtil.showBindPhoneWarning(mContext);
            }
        });

    }

    /**
     * Reads all three fields fresh, so an encrypted phone left over from a code request is
     * replaced by plain text. Only emptiness is checked here; the password rule is applied later
     * in CLICK_OK_BTN, and only when status is 2.
     */
    private void clickToBindPhone() {
        phone = et_phone.getText().toString().trim();
        verifyCode = et_inputVerifyCode.getText().toString().trim();
        password = mPwdEditText.getText().toString().trim();
        if ("".equals(phone)) {
            et_phone.requestFocus();
            BPToast.makeText(mContext,
                    MResource.findString(mContext,
                            "bp_password_bind_phone_input"));
        } else if ("".equals(verifyCode)) {
            et_inputVerifyCode.requestFocus();
            BPToast.makeText(mContext,
                    MResource.findString(mContext,
                            "password_bind_phone_layout_string_verify_code"));
        } else {
            // The values stay in the phone, verifyCode and password fields, and the handler reads
            // them after cleanUp has cleared the code box.
            mHandler.sendEmptyMessage(CLICK_OK_BTN);
        }
    }

    /**
     * 自动弹出键盘
     */
    public void showKeyBoard() {
        // Clears the phone field, then toggles the soft keyboard 600 ms later from a Timer thread
        // rather than at once.
        et_phone.setText("");
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 600);
    }

    /**
     * Resets the code step: cancels any countdown, clears the running flag and the code box, and
     * restores the get-code button text. It is called when confirming and after a successful bind.
     */
    private void cleanUp() {
        if (time != null) {
            time.cancel();
            time = null;
        }
        mCountFlag = false;
        et_inputVerifyCode.setText("");
        btn_getVerifyCode.setEnabled(true);
        btn_getVerifyCode.setText(MResource.findString(mContext,
                "password_bind_phone_layout_string_get_verify_code"));
    }

    /**
     * 发送HTTP请求--获取验证码
     */
    private void requestHttp() {
        // 请求网络前要先判断用户网络是否可用
        if (!HttpUtil.checkNetWorkStatus(mContext)) {
            // With no network the request is dropped at once and the loading dialog hidden, so no
            // reply message is ever posted.
            BPToast.makeText(
                    mContext.getApplicationContext(),
                    MResource.findString(mContext,
                            "bp_public_net_unuse"));
            hideLoading();
            return;
        } else {
            new Thread() {
                @Override
                public void run() {
                    // Prepares a looper on the worker thread before the blocking post of the
                    // params map to BP_PATH_SEND_CODE.
                    Looper.prepare();
                    try {
                        HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(
                                BPConstant.BP_PATH_SEND_CODE, params, null);
                        String ret = HttpUtil.read2String(conn.getInputStream());

                        Log.d("sam", "ret = " + ret);
                        // The raw body goes to the main-looper handler as BIND_REQUEST_CALLBACK.
                        // On any exception nothing is posted, and the only visible effect is the
                        // loading dialog going away.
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
     * 发送HTTP请求--绑定手机号码
     */
    private void bindPhone() {
        // 请求网络前要先判断用户网络是否可用
        if (!HttpUtil.checkNetWorkStatus(mContext)) {
            BPToast.makeText(
                    mContext.getApplicationContext(),
                    MResource.findString(mContext, "bp_public_net_unuse"));
            hideLoading();
            return;
        } else {
            // Same flow as requestHttp, but it posts the bindingPhone params built in CLICK_OK_BTN
            // to BP_PATH_LOGIN; the reply is told apart by params.get("operation").
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(
                                BPConstant.BP_PATH_LOGIN, params, null);
                        String ret = HttpUtil.read2String(conn.getInputStream());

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
     * Handles the guest-to-normal reply. resultcode stays -1 if the body is not JSON or has no
     * integer "result", and that falls to the generic toast, e.g. "resultcode-1" followed by the
     * failure text.
     */
    private void parseRegisterResult(String ret) {
        JSONObject jObject;
        int resultcode = -1;
        try {
            jObject = new JSONObject(ret);
            resultcode = jObject.getInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (resultcode == 0) {
            BPLoginUtil.dismissBindPhoneDialog();

            BPUserInfo user = BPUserInfo.getInstance();

            // Here phone and password still hold the encrypted values set in CLICK_OK_BTN, and
            // that form is what saveAccount receives; phone is decrypted right after for the user
            // record.
            BPAccountHelper.saveAccount(mContext, phone, password);
            try {
                phone = DES.decryptDES(phone);
            } catch (Exception e) {
                e.printStackTrace();
            }
            user.setUserName(phone);
            user.setPhone(phone);
            user.setGuest(false);
            user.setLoginBy(0);
            // The whole raw reply is passed to setStatusAndPhone.
            user.setStatusAndPhone(ret);
            BPLoginUtil.doLoginSuccessed();

            // phone is already plain here, while the password is decrypted separately; both then
            // become the default account, and auto login is switched on.
            String tuser = phone;
            String tpwd = password;
            try {
                tpwd = DES.decryptDES(tpwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BPPrivateFile.setDefalutAccount(mContext, tuser);
            BPPrivateFile.setDefalutPassword(mContext, tpwd);
            PrefUtil.setAutoTrue(mContext);
            PrefUtil.setIsLoginThird(mContext, false);

            // Posts GUEST_TO_NORMAL_SUCCEED to the same handler, so the success toast is shown as
            // a later message.
            mHandler.obtainMessage(BPWhats.GUEST_TO_NORMAL_SUCCEED).sendToTarget();
        } else if (10001 == resultcode) {

            // Known codes map to specific toasts; any other code, including -1, reaches the last
            // branch.
            BPToast.makeText(
                    mContext.getApplicationContext(),
                    MResource.findString(
                            mContext,
                            "bp_register_result_have_blank"));
        } else if (20001 == resultcode) {
            BPToast.makeText(
                    mContext.getApplicationContext(),
                    MResource.findString(
                            mContext,
                            "bp_register_result_existed"));
        } else if (10006 == resultcode) {
            BPToast.makeText(mContext.getApplicationContext(),
                    MResource.findString(mContext, "bp_err_invaild_param_value"));
        } else {

            BPToast.makeText(mContext.getApplicationContext(),
                    "resultcode" + resultcode
                            + mContext.getString(MResource.findString(mContext, "bp_gtn_result_failed")));
        }
    }

    /**
     * Countdown for the get-code button, started with 90000 ms and 1000 ms ticks. It shows the
     * seconds left and restores the label when done; it does not change the enabled state.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clearing the flag here lets the next tap send a new code.
            mCountFlag = false;
            btn_getVerifyCode.setText(MResource.findString(mContext,
                    "password_bind_phone_layout_string_get_verify_code"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 89999 ms left shows "89" followed by the resend
            // text.
            String ts = millisUntilFinished / 1000 + "";
            ts += mContext.getResources().getString(
                    MResource.findString(mContext,
                            "password_bind_phone_layout_string_get_verify_code_again"));
            btn_getVerifyCode.setText(ts);
        }
    }

    /**
     * Created lazily by showLoading and dropped by hideLoading, so every show after a hide builds
     * a fresh dialog.
     */
    private BPProgressDialog mLoginDiag = null;

    private void showLoading(Context ctx) {
        if (mLoginDiag == null) {
            mLoginDiag = new BPProgressDialog(ctx);
            mLoginDiag.setMessage("正在绑定手机...");
        }
        mLoginDiag.show();
    }

    private void hideLoading() {
        if (mLoginDiag != null) {
            mLoginDiag.dismiss();
            mLoginDiag = null;
        }
    }

    /**
     * Bound to the main looper, so replies posted from worker threads run their UI updates there;
     * every message code, including the BPWhats ones, arrives here.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SEND_VERIFY_CODE:
                // Only a number with exactly 11 characters that also passes VerifyPhone is
                // encrypted and sent; anything else gets the wrong-number toast.
                if (phone.length() == 11 && BPCommonUtil.VerifyPhone(phone)) {
                    // 将获取的绑定手机号码加密
                    try {
                        // If encryption throws, phone keeps its plain value and is sent as it is.
                        phone = DES.encryptDES(phone);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Clearing first drops keys such as uid, token and vcode left by an earlier
                    // bindingPhone request.
                    params.clear();
                    params.put("action", "user");
                    params.put("operation", "sendVcode");
                    params.put("type", "2");
                    params.put("phone", phone);
                    requestHttp();
                } else {
                    BPToast.makeText(mContext,
                            MResource.findString(mContext,
                                    "bp_password_bind_phone_wrong_phone_number"));
                }
                break;
            case BIND_REQUEST_CALLBACK:
                // obj is the raw body string posted by requestHttp or bindPhone.
                String ret = msg.obj.toString();
                // Stays -1 when parsing fails. In the send-code branch -1 matches no code, so no
                // toast is shown; in the bind branch it gives the generic failure toast.
                int resultcode = -1;
                try {
                    JSONObject jObject = new JSONObject(ret);
                    resultcode = jObject.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // params still holds the request that produced this reply, because each request
                // rebuilds params before sending.
                if (params.get("operation").equals("sendVcode")) {
                    if (resultcode == 0) { // 验证码发送成功，开启倒计时
                        // A countdown starts only if none is running; for example, a second
                        // success during the count keeps the first timer.
                        if (!mCountFlag) {
                            mCountFlag = true;
                            time = null;
                            time = new TimeCount(90000, 1000);
                            time.start();
                        }
                        // Focus moves to the code box so the received code can be typed.
                        et_inputVerifyCode.requestFocus();
                        BPToast.makeText(
                                mContext,
                                MResource.findString(mContext,
                                        "password_bind_phone_layout_click_frequent"));
                    } else {
                        if (10001 == resultcode) {
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(
                                            mContext,
                                            "bp_err_param_can_not_empty"));
                        } else if (10004 == resultcode) {
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(
                                            mContext,
                                            "bp_find_pwd_network_error"));
                        } else if (20007 == resultcode) {
                            et_phone.requestFocus();
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(
                                            mContext,
                                            "bp_password_bind_phone_wrong_phone_number"));
                        } else if (20005 == resultcode) {
                            et_phone.requestFocus();
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(mContext,
                                            "bp_password_bind_phone_been_bind"));
                        } else if (10008 == resultcode) {
                            BPToast.makeText(mContext,
                                    MResource.findString(mContext,
                                            "bp_err_frequent_submit"));
                        } else if (20016 == resultcode) {
                            BPToast.makeText(mContext,
                                    MResource.findString(mContext, "bp_err_invalid_phone"));
                        } else if (20010 == resultcode) {
                            BPToast.makeText(mContext,
                                    MResource.findString(mContext,
                                            "bp_err_user_frozen"));
                        } else if (10003 == resultcode) {
                            BPToast.makeText(mContext,
                                    MResource.findString(mContext,
                                            "bp_err_mac_frozen"));
                        }
                    }

                } else {
                    // On success the phone is decrypted back to plain text before being stored on
                    // BPUserInfo, and then the code step is reset.
                    if (resultcode == 0) {
                        BPLoginUtil.dismissBindPhoneDialog();
                        BPLoginUtil.doLoginSuccessed();

                        BPToast.makeText(
                                mContext,
                                MResource.findString(mContext,
                                        "bp_password_bind_phone_success"));
                        try {
                            phone = DES.decryptDES(phone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BPUserInfo.getInstance().setPhone(phone);
                        cleanUp();
                    } else {
                        if (10002 == resultcode) {
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(mContext,
                                            "bp_password_bind_phone_verify_code_error"));
                        } else {
                            BPToast.makeText(mContext,
                                    MResource.findString(mContext,
                                            "bp_password_bind_phone_failed"));
                        }
                    }
                }

                break;

            case CLICK_OK_BTN:
                // cleanUp runs before the request, so the countdown stops and the code box is
                // emptied; the code itself was already copied into verifyCode.
                cleanUp();
                // 开始加载
                showLoading(mContext);

                System.out.println("status=" + status);
                // Status 2 takes the guest-to-normal route, which needs a valid password; any
                // other status binds by uid and token without one.
                if (2 == status) {
                    // If checkPwd rejects the password, the loading dialog is hidden and nothing
                    // is sent; no toast is shown from this method.
                    if (BPCommonUtil.checkPwd(mContext, password)) {
                        // 将密码加密
                        try {
                            password = DES.encryptDES(password);
                            phone = DES.encryptDES(phone);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // mHandler is handed over so the reply can come back as a message; the
                        // BPWhats cases below are the ones that react to it.
                        BPHttpAction.gusetTONormal(verifyCode, phone, password, "1", mHandler);
                    } else {
                        hideLoading();
                        return;
                    }
                } else {
                    try {
                        phone = DES.encryptDES(phone);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // The bindingPhone request carries the encrypted phone, the session uid and
                    // token, and the plain code; its "operation" value is what routes the reply in
                    // BIND_REQUEST_CALLBACK.
                    params.clear();
                    params.put("action", "user");
                    params.put("operation", "bindingPhone");
                    params.put("phone", phone);
                    params.put("uid", BPUserInfo.getInstance().getUid());
                    params.put("token", BPUserInfo.getInstance().getToken());
                    params.put("vcode", verifyCode);
                    bindPhone();
                }

                break;

            // msg.obj must be the reply body; parseRegisterResult decides success or failure from
            // its "result" code.
            case BPWhats.GUEST_TO_NORMAL:
                hideLoading();
                String result = msg.obj.toString();
                parseRegisterResult(result);
                break;
            case BPWhats.GUEST_TO_NORMAL_FAILED:
                hideLoading();
                BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_err_network_error"));
                break;
            case BPWhats.GUEST_TO_NORMAL_SUCCEED:
                BPToast.makeText(
                        mContext.getApplicationContext(),
                        MResource.findString(mContext, "bp_gtn_result_succeed"));
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Dismissing through BPLoginUtil and then calling showBindPhoneWarning means backing out of
     * this dialog returns to the warning step.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BPLoginUtil.dismissBindPhoneDialog();
        BPLoginUtil.showBindPhoneWarning(mContext);
    }
}
