/*
 * Provides a two-tab registration screen: one tab registers by phone number with an SMS verify
 * code (registerType 3), the other by a new account name (registerType 1). Input is checked
 * locally, DES-encrypted, and sent either as a verify-code request on a worker thread or as a
 * register call through BPHttpAction.manualLogin. Both replies come back to mHandler on the main
 * looper, which runs all UI changes. A successful code request starts a 90-second TimeCount that
 * locks the code button through mCountFlag. A successful registration fills the BPUserInfo
 * singleton, stores credentials and finishes the login flow. The fields phone, mUserName and mPwd
 * carry ciphertext from the moment a request is sent until its reply is handled.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflates its own layout into itself. The phone and account forms are two child layouts toggled
 * by the tab labels, and registerType records which one is active.
 */
public class TYRegisterView extends RelativeLayout {

    /**
     * Message codes handled in mHandler's switch next to BPWhats codes, so their values must stay
     * distinct from those.
     */
    private final static int SEND_VERIFY_CODE = 0;
    private final static int BIND_REQUEST_CALLBACK = 1;

    private EditText mPhoneEditText, mAccountEditText;
    private EditText mVerifyCodeEditText;
    private EditText mPwdByTel, mPwdByAcc;
    /**
     * mUserName and mPwd first hold the plain input, then ciphertext once a register call is sent;
     * parseRegisterResult decrypts them again. verifyCode is only read in phone mode, so account
     * mode sends whatever it last held, or null.
     */
    private String mUserName, mPwd, verifyCode;
    private ImageView iv_back;
    private Button mGetVerifyCodeBtn, mRegisterOkByTel, mRegisterOkByAcc;
    private String ret;// 服务器返回结果
    /**
     * Trimmed plain number after validation, replaced by its DES ciphertext before
     * SEND_VERIFY_CODE is posted; a 20005 reply decrypts it again.
     */
    private String phone;//输入的电话号码
    /**
     * 发送验证码想服务器请求参数
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Running countdown for the code button; null before the first successful code request and
     * after cleanUp.
     */
    private TimeCount time = null;// 倒计时

    private RelativeLayout mView;
    private Context mContext;

    private TextView mRegisterByTel, mRegisterByAccount;
    private RelativeLayout mRegisterByTelLayout, mRegisterByAccLayout;

    /**
     * Set true only by a result-0 code reply and cleared by TimeCount.onFinish or cleanUp; while
     * true, a tap on the code button shows a toast instead of sending.
     */
    private boolean mCountFlag = false;// 是否正在计时
    /**
     * 3 selects the phone form and 1 the account form; it is sent to the server as a string, e.g.
     * "3". It starts at 3, the phone form.
     */
    private int registerType = 3;
    private ImageView mShowPwdIv, mShowAccPwdIv;

    /**
     * All three constructors keep the context before calling init, because init inflates and looks
     * up views through mContext.
     */
    public TYRegisterView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TYRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TYRegisterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    void init() {
        // Passing this as the root attaches the inflated layout to this view, so inflate returns
        // this view and every lookup below searches its children.
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "ty_view_register"), this);

        iv_back = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));

        mShowPwdIv = (ImageView) mView.findViewById(MResource
                .findViewId(mContext, "iv_ty_register_pwd_show"));
        mShowAccPwdIv = (ImageView) mView.findViewById(MResource
                .findViewId(mContext, "iv_ty_register_pwd_show2"));
        mRegisterByTelLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext,
                "rl_ty_register_by_tel"));
        mRegisterByAccLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext,
                "rl_ty_register_by_account"));
        mRegisterByTel = (TextView) mView.findViewById(MResource.findViewId(mContext,
                "tv_ty_register_by_tel"));
        mRegisterByAccount = (TextView) mView.findViewById(MResource.findViewId(mContext,
                "tv_ty_register_by_account"));

        mPhoneEditText = (EditText) mView.findViewById(MResource.findViewId(mContext,
                "et_ty_register_phone"));
        mVerifyCodeEditText = (EditText) mView.findViewById(MResource.findViewId(mContext,
                "et_ty_register_verifycode"));
        mGetVerifyCodeBtn = (Button) mView.findViewById(MResource.findViewId(mContext,
                "btn_ty_register_getcode"));
        mPwdByTel = (EditText) mView.findViewById(MResource.findViewId(mContext,
                "et_ty_register_pwd_byphone"));
        mRegisterOkByTel = (Button) mView.findViewById(MResource.findViewId(mContext,
                "btn_ty_register_byphone"));

        mAccountEditText = (EditText) mView.findViewById(MResource.findViewId(mContext,
                "et_ty_register_account"));
        mPwdByAcc = (EditText) mView.findViewById(MResource.findViewId(mContext,
                "et_ty_register_byaccount_pwd"));
        mRegisterOkByAcc = (Button) mView.findViewById(MResource.findViewId(mContext,
                "btn_ty_register_byaccount"));

        // 按手机号注册点击事件
        mRegisterByTel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Highlights the phone tab, shows the phone form and clears its code and password
                // fields; the phone number field keeps its text.
                mRegisterByTel.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.ty_btn_orange_l));
                mRegisterByAccount.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.ty_btn_grey_r));

                mRegisterByTelLayout.setVisibility(View.VISIBLE);
                mRegisterByAccLayout.setVisibility(View.GONE);

                mVerifyCodeEditText.setText("");
                mVerifyCodeEditText.setHint("验证码");
                mPwdByTel.setText("");

                // From here on, the code button and okRegisterClick use the phone branch.
                registerType = 3;
            }
        });

        // 按新账号注册点击事件
        mRegisterByAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Highlights the account tab and shows the account form; only the account password
                // is cleared, so a typed account name survives tab switches.
                mRegisterByTel.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.ty_btn_grey_l));
                mRegisterByAccount.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.ty_btn_orangle_r));

                mRegisterByTelLayout.setVisibility(View.GONE);
                mRegisterByAccLayout.setVisibility(View.VISIBLE);

                mPwdByAcc.setText("");

                registerType = 1;
            }
        });



        // 返回按钮
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard tied to this view's window before BPLoginViewsHelper
                // switches to the previous view.
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);

                BPLoginViewsHelper.showPrevious();
            }
        });

        // 显示密码
        mShowPwdIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isHiden true means the phone-form password is masked. The first tap therefore
                // reveals it and swaps the icon, and each later tap toggles back.
                if (isHiden) {
                    mShowPwdIv.setImageResource(R.drawable.register_pwd_show);
                    mPwdByTel.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    mShowPwdIv.setImageResource(R.drawable.register_pwd_not_show);
                    mPwdByTel.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                isHiden = !isHiden;
                mPwdByTel.postInvalidate();

                // After the transformation method changes, the selection is set to the text length
                // so the caret sits after the last character.
                CharSequence charSequence = mPwdByTel.getText();

                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        // Same show and hide toggle as above for the account-form password, tracked by its own
        // flag isHiden2.
        mShowAccPwdIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isHiden2) {
                    mShowAccPwdIv.setImageResource(R.drawable.register_pwd_show);
                    mPwdByAcc.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    mShowAccPwdIv.setImageResource(R.drawable.register_pwd_not_show);
                    mPwdByAcc
                            .setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                isHiden2 = !isHiden2;
                mPwdByAcc.postInvalidate();

                CharSequence charSequence = mPwdByAcc.getText();

                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        mGetVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The code button only acts in phone mode; in account mode a tap does nothing.
                if (3 == registerType) {
                    // Focus moves to the code field first; each validation failure below moves it
                    // back to the phone field.
                    mVerifyCodeEditText.requestFocus();
                    if (!mCountFlag) {
                        phone = mPhoneEditText.getText().toString().trim();
                        if ("".equals(phone)) {
                            mPhoneEditText.requestFocus();
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(
                                            mContext,
                                            "bp_password_bind_phone_input"));
                        } else if (BPCommonUtil.VerifyPhone(phone) == false) {
                            mPhoneEditText.requestFocus();
                            BPToast.makeText(
                                    mContext,
                                    MResource.findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
                        } else {
                            try {
                                // If encryption throws, the stack trace is printed and no request
                                // is posted, so the user sees no message.
                                phone = DES.encryptDES(phone);
                                // The handler's SEND_VERIFY_CODE case fills the shared params map
                                // with this encrypted phone and then calls requestHttp.
                                mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Reached while the countdown is running, so repeated taps never start a
                        // second request.
                        BPToast.makeText(mContext, MResource
                                .findString(mContext, "password_bind_phone_layout_click_frequent"));
                    }
                }

            }
        });

        mRegisterOkByTel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                okRegisterClick();
            }
        });

        mRegisterOkByAcc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                okRegisterClick();
            }
        });
    }

    /**
     * Validates the active form, encrypts name and password, and passes them to registerAccount.
     * Each failed check moves focus to the faulty field, and most also show a toast.
     */
    private void okRegisterClick() {
        if (3 == registerType) {
            mUserName = mPhoneEditText.getText().toString();
            mPwd = mPwdByTel.getText().toString();
            verifyCode = mVerifyCodeEditText.getText().toString();

            // The phone number doubles as the user name. Unlike the code-button path, the text is
            // not trimmed before VerifyPhone checks it.
            if (BPCommonUtil.VerifyPhone(mUserName)) {
                if ("".equals(verifyCode)) {
                    mVerifyCodeEditText.requestFocus();
                    BPToast.makeText(
                            mContext,
                            MResource.findString(mContext,
                                    "password_bind_phone_layout_string_verify_code"));
                } else if (BPCommonUtil.checkPwd(mContext, mPwd) == false) {
                    mPwdByTel.requestFocus();
                } else {
                    // 上传服务器注册
                    try {
                        // From here on, mUserName and mPwd hold ciphertext, which
                        // parseRegisterResult expects when it saves and decrypts them.
                        mUserName = DES.encryptDES(mUserName);
                        mPwd = DES.encryptDES(mPwd);
                        registerAccount(mUserName, mPwd, registerType + "", verifyCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {// 手机号格式错误
                mPhoneEditText.requestFocus();
                BPToast.makeText(
                        mContext,
                        MResource.findString(mContext,
                                "bp_password_bind_phone_wrong_phone_number"));
            }
        } else if (1 == registerType) {
            mUserName = mAccountEditText.getText().toString();
            mPwd = mPwdByAcc.getText().toString();
            // Accepted lengths run from 6 to 18 characters inclusive: "abcde" (5) is rejected
            // here, and a 19-character name is rejected by the next check.
            if (mUserName.length() < 6) {
                mAccountEditText.requestFocus();
                BPToast.makeText(mContext, MResource
                        .findString(mContext, "bp_public_account_illegal"));
            } else if (mUserName.length() > 18) {
                mAccountEditText.requestFocus();
                BPToast.makeText(mContext, MResource
                        .findString(mContext, "bp_public_account_illegal"));
            } else if(BPCommonUtil.isTYGuestAccount(mUserName)) {
                mPwdByAcc.requestFocus();
                BPToast.makeText(mContext, "非法用户名，注册账号不能以ty加数字结合！");
            } else if (BPCommonUtil.verifyAccount(mUserName)) {
                if(BPCommonUtil.checkPwd(mContext, mPwd) == false) {
                    mPwdByAcc.requestFocus();
                } else {
                    try {
                        mUserName = DES.encryptDES(mUserName);
                        mPwd = DES.encryptDES(mPwd);
                        // verifyCode is passed as it stands, since account mode never reads the
                        // code field.
                        registerAccount(mUserName, mPwd, registerType + "", verifyCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                BPToast.makeText(mContext,MResource
                        .findString(mContext, "bp_public_account_illegal_format"));
                mAccountEditText.requestFocus();
            }
        }
    }

    /**
     * 上传服务器注册
     * 
     * @param userName 用户名(已加密)
     * @param pwd 密码(已加密)
     * @param registerType 注册类型
     * @param verifyCode 验证码
     */
    private void registerAccount(String userName, String pwd, String registerType,
            String verifyCode) {
        // The dialog stays up until mHandler's MANUAL_LOGIN case hides it and parses the reply.
        showLoading();
        BPHttpAction.manualLogin(userName, pwd, registerType, verifyCode, mHandler);
    }

    /**
     * Stops any countdown and restores the code button and all input fields. The password
     * visibility flags and the selected tab are left as they are.
     */
    public void cleanUp() {
        if (time != null) {
            time.cancel();
            time = null;
        }
        mCountFlag = false;

        mPhoneEditText.setText("");
        mAccountEditText.setText("");
        mVerifyCodeEditText.setText("");
        mGetVerifyCodeBtn.setEnabled(true);
        mGetVerifyCodeBtn.setText(MResource
                .findString(mContext, "password_bind_phone_layout_string_get_verify_code"));
        mPwdByTel.setText("");
        mPwdByAcc.setText("");
    }

    /**
     * 发送验证码
     */
    private void requestHttp() {
        // Without a network, a toast is shown and the loading dialog is hidden, and no thread is
        // started.
        if (!HttpUtil.checkNetWorkStatus(mContext)) {
            BPToast.makeText(mContext.getApplicationContext(), MResource
                    .findString(mContext, "bp_public_net_unuse"));
            HideLoading();
        } else {
            // The HTTP call runs on a new thread; results are passed back only through mHandler,
            // which runs on the main looper.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        // Posts the shared params map that the SEND_VERIFY_CODE case filled just
                        // before calling this method.
                        HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequest(
                                BPConstant.BP_PATH_SEND_CODE, params, null);
                        String ret = HttpUtil.read2String(conn.getInputStream());
                        Log.d("sam", "ret = " + ret);
                        // The raw response body is sent as msg.obj; JSON parsing happens in the
                        // BIND_REQUEST_CALLBACK case on the main thread.
                        mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret).sendToTarget();
                        HideLoading();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Any failure, including reading the response, becomes LOGIN_FAILED, which
                        // hides the loading dialog and shows a network error toast.
                        mHandler.sendEmptyMessage(BPWhats.LOGIN_FAILED);
                    }
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * Bound to the main looper, so messages sent from the worker thread or from BPHttpAction are
     * handled where views may be touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SEND_VERIFY_CODE:
                // 配置参数
                params.clear();
                // The map is cleared and refilled on every request, so nothing stale from an
                // earlier phone number is sent; the type value is always "1".
                params.put("action", "user");
                params.put("operation", "sendVcode");
                params.put("type", "1");
                // DES加密后的手机号
                params.put("phone", phone);
                requestHttp();
                break;
            case BPWhats.LOGIN_FAILED:
                HideLoading();
                BPToast.makeText(mContext
                        .getApplicationContext(), "网络异常，请您稍后再试");
                break;
            case BIND_REQUEST_CALLBACK:
                String ret = msg.obj.toString();
                // resultcode stays -1 when the body is not JSON or lacks "result"; -1 matches no
                // branch below, so nothing is shown.
                int resultcode = -1;
                try {
                    resultcode = new JSONObject(ret).getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (0 == resultcode) {
                    // Starts a countdown only if none is running; the previous TimeCount reference
                    // is replaced by a new one.
                    if (!mCountFlag) {
                        mCountFlag = true;
                        time = null;
                        // 90000 ms with a 1000 ms interval makes onTick relabel the button about
                        // once a second, counting down from about 90.
                        time = new TimeCount(90000, 1000); // 90秒 1000表示1秒
                        time.start();
                    }
                    BPToast.makeText(mContext,MResource
                            .findString(mContext, "password_bind_phone_layout_click_frequent"));
                } else if (10004 == resultcode) {
                    // 网络错误
                    BPToast.makeText(mContext, MResource
                            .findString(mContext, "bp_find_pwd_network_error"));
                } else if (20007 == resultcode) {
                    // 手机号码格式不正确
                    mPhoneEditText.requestFocus();
                    BPToast.makeText(mContext, MResource
                            .findString(mContext, "bp_password_bind_phone_wrong_phone_number"));
                } else if (20005 == resultcode) {
                    // 手机号已注册，跳转到提示界面
                    try {
                        // Decrypts the ciphertext stored when the code was requested so the
                        // warning view gets the plain number; any failure skips the view switch.
                        String phonenum = DES.decryptDES(phone);
                        InputMethodManager imm = (InputMethodManager) mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);

                        // The target view is switched to first and then fetched from
                        // BPLoginViewsHelper so its phone text can be set.
                        BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_REGISTER_WARNING_ACCOUNT_OCCUPIED, true);
                        TYRegisterPhoneOccupiedWarningView view = (TYRegisterPhoneOccupiedWarningView) BPLoginViewsHelper
                                .getView(BPLoginViewsHelper.VIEW_ID_REGISTER_WARNING_ACCOUNT_OCCUPIED);
                        view.setPhone(phonenum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (10001 == resultcode) {
                    // 参数不能为空
                    mPhoneEditText.requestFocus();
                    BPToast.makeText(mContext, MResource
                            .findString(mContext, "bp_err_param_can_not_empty"));
                } else if (10008 == resultcode) {
                    // 请勿重复提交
                    BPToast.makeText(mContext, MResource
                            .findString(mContext, "bp_err_frequent_submit"));
                } else if (20016 == resultcode) {
                    // 错误的手机号
                    mPhoneEditText.requestFocus();
                    BPToast.makeText(mContext, MResource
                            .findString(mContext, "bp_err_invalid_phone"));
                } else if (20010 == resultcode) {
                    // 账号处于冻结状态
                    BPToast.makeText(mContext, MResource
                            .findString(mContext, "bp_err_user_frozen"));
                } else if (10003 == resultcode) {
                    // MAC地址已被禁用
                    BPToast.makeText(mContext, MResource
                            .findString(mContext, "bp_err_mac_frozen"));
                }

                break;
            // Reply to the register call started in registerAccount; it hides the loading dialog
            // before parsing.
            case BPWhats.MANUAL_LOGIN: // 注册接口回调HANDLE

                HideLoading();
                parseRegisterResult(msg.obj.toString());
                break;
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("ShowToast")
    private void parseRegisterResult(String registerResult) {

        // Stays -1 when parsing fails; json then stays null, and -1 falls through to the generic
        // failure toast.
        int result = -1; // -1 返回的json数据有误
        JSONObject json = null;
        try {
            json = new JSONObject(registerResult);
            result = json.getInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result == 0) {
            JSONObject userInfo;
            String uid = "";
            String token = "";
            String username = "";
            String registerType = "";
            String createTime = "";
            String phone = "";
            int status = 1;

            try {
                // A missing key or a bad value throws and jumps to the outer catch, skipping the
                // remaining user fields; the login steps after that catch still run.
                userInfo = json.getJSONObject("userInfo");
                uid = userInfo.getString("uid");
                token = userInfo.getString("token");
                username = userInfo.getString("username");
                registerType = userInfo.getString("registerType");
                createTime = userInfo.getString("createTime");
                status = userInfo.getInt("status");
                phone = userInfo.getString("phone");

                // Receives mUserName and mPwd still in encrypted form, because they are decrypted
                // only afterwards.
                BPAccountHelper.saveAccount(mContext, mUserName, mPwd);

                BPUserInfo user = BPUserInfo.getInstance();
                try {
                    // On failure, mUserName keeps its ciphertext and is stored that way in
                    // BPUserInfo and the private file.
                    mUserName = DES.decryptDES(mUserName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                user.setUserName(mUserName);
                user.setUid(uid);
                user.setToken(token);
                // A non-numeric registerType throws NumberFormatException, which the outer catch
                // absorbs.
                user.setRegisterType(Integer.parseInt(registerType));

                // The server's phone is decrypted only when it is non-empty; an empty string is
                // stored as is.
                if (!phone.equals("")) {
                    try {
                        phone = DES.decryptDES(phone);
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

                // tuser is already decrypted at this point, and tpwd is decrypted here. The
                // private file therefore gets plain values, while saveAccount received the
                // encrypted ones.
                String tuser = mUserName;
                String tpwd = mPwd;
                try {
                    tpwd = DES.decryptDES(tpwd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BPPrivateFile.setDefalutAccount(mContext, tuser);
                BPPrivateFile.setDefalutPassword(mContext, tpwd);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Marks auto-login on, records a non-third-party login with loginBy 0, then sets the
            // login flag if it is not already set.
            PrefUtil.setAutoTrue(mContext);
            PrefUtil.setIsLoginThird(mContext, false);
            BPUserInfo.getInstance().setLoginBy(0);
            //设置为已登录状态
            if(!BPUserInfo.getInstance().isLogin()) {
                BPUserInfo.getInstance().setIsLogin(true);
            }
          //dismiss 登录对话框
            BPLoginUtil.dismissDiag();
            
            BPLoginUtil.doLoginSuccessed();
            
            BPToast.makeText(mContext.getApplicationContext(), MResource
                    .findString(mContext, "bp_register_result_successed"));

        } else if (10001 == result) {
            BPToast.makeText(mContext.getApplicationContext(), MResource
                    .findString(mContext, "bp_register_result_have_blank"));
        } else if (20001 == result) {
            // Focus goes to the phone field when that field's own visibility is VISIBLE, otherwise
            // to the account field.
            if (mPhoneEditText.getVisibility() == View.VISIBLE) {
                mPhoneEditText.requestFocus();
            } else {
                mAccountEditText.requestFocus();
            }
            BPToast.makeText(mContext.getApplicationContext(), MResource
                    .findString(mContext, "bp_register_result_existed"));
        } else if (10002 == result) {
            mVerifyCodeEditText.requestFocus();
            BPToast.makeText(mContext.getApplicationContext(), MResource
                    .findString(mContext, "bp_register_result_err_verifyCode"));
        } else if (20005 == result) {
            mPhoneEditText.requestFocus();
            BPToast.makeText(mContext.getApplicationContext(), MResource
                    .findString(mContext, "bp_register_result_phone_existed"));
        } else if (10006 == result) {
            BPToast.makeText(mContext, MResource
                    .findString(mContext, "bp_err_invaild_param_value"));
        } else if (10007 == result) {
            BPToast.makeText(mContext, MResource
                    .findString(mContext, "bp_err_unknown_error"));
        } else if (10008 == result) {
            BPToast.makeText(mContext, MResource
                    .findString(mContext, "bp_err_frequent_submit"));
        } else if (20014 == result) {
            BPToast.makeText(mContext, MResource
                    .findString(mContext, "bp_err_invalid_username"));
        } else if (20015 == result) {
            BPToast.makeText(mContext, MResource
                    .findString(mContext, "bp_err_invalid_password"));
        } else if (10004 == result) {
            BPToast.makeText(mContext, MResource
                    .findString(mContext, "bp_find_pwd_network_error"));
        } else if (10003 == result) {
            // MAC地址已被禁用
            BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_mac_frozen"));
        } else {
            BPToast.makeText(mContext.getApplicationContext(), MResource
                    .findString(mContext, "bp_register_result_failed"));
        }
    }

    /**
     * Drives the code button during the lock: each tick disables it and shows the remaining
     * seconds, and the finish re-enables it and clears mCountFlag.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mCountFlag = false;
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(MResource.findString(mContext,
                    "password_bind_phone_layout_string_get_verify_code"));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division drops the milliseconds: 45300 ms remaining gives "45", followed by
            // the localized suffix string.
            String s = millisUntilFinished / 1000 + "";
            s = s
                    + mContext.getResources().getString(
                            MResource.findString(mContext,
                                    "password_bind_phone_layout_string_get_verify_code_again"));
            mGetVerifyCodeBtn.setText(s);
            mGetVerifyCodeBtn.setEnabled(false);
        }
    }

    /**
     * 如果手机号码已经被注册,弹框提示,将要跳转到登录界面,并且在输入框中默认显示手机号.
     * 
     * @param context
     * @param strTitle 标题
     * @param phoneNum 手机号
     */
    @SuppressLint("NewApi")
    public static void showJump2LoginDialog(final Context context, String strTitle,
            final String phoneNum) {

        // The custom layout is set on the dialog's window after show(), and the text views are
        // then found in that window.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.bp_public_dialog);
        TextView content = (TextView) window.findViewById(R.id.bp_dialog_content);
        TextView sureTv = (TextView) window.findViewById(R.id.bp_dialog_ensure);
        TextView cancelTv = (TextView) window.findViewById(R.id.bp_dialog_cancle);
        content.setText("该手机号" + phoneNum + "已注册，是否跳转到登录界面？");
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog, switches to the login-by-account view, then fetches that view
                // to fill its phone field.
                dialog.cancel();
                BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT_FROM_REGISTER, true);
                TYLoginByAccountView loginByAccountView = (TYLoginByAccountView) BPLoginViewsHelper
                        .getView(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT_FROM_REGISTER);
                loginByAccountView.setPhoneEditText(phoneNum);
            }
        });

    }

    /**
     * Created lazily by showLoading and set to null by HideLoading, so every showLoading after a
     * hide builds a new dialog.
     */
    private BPProgressDialog mProgressDialog = null;

    private void showLoading() {
        if (mProgressDialog == null) {
            mProgressDialog = new BPProgressDialog(mContext).setMessage(MResource.findString(
                    mContext, "bp_register_loading"));
        }
        mProgressDialog.show();
    }

    private void HideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * True means the matching password field is masked. Both flags start true, so the first tap on
     * either eye icon reveals the text.
     */
    private boolean isHiden = true;
    private boolean isHiden2 = true;
}
