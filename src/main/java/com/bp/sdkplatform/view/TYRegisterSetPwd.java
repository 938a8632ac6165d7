/*
 * A registration screen where the user types a password twice for a phone number and verification
 * code that the four-argument constructor received. The confirm button checks that the entries
 * match and pass BPCommonUtil.checkPwd. It then DES-encrypts the phone and password and sends them
 * through BPHttpAction.manualLogin, passing mHandler. The handler hides the loading dialog and
 * hands the JSON reply to parseRegisterResult. On result 0 that method stores the account in
 * BPAccountHelper, BPUserInfo and BPPrivateFile, marks the user logged in and calls BPLoginUtil's
 * success path. Any other code shows a toast chosen from string resources.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册时，立即设置密码界面
 */
public class TYRegisterSetPwd extends RelativeLayout {

    private EditText pwdEditText;
    private EditText pwd2EditText;
    
	private ImageView iv_back;
    /** 注册确认按钮 */
	private Button registerOkBtn;

	private RelativeLayout mView;
	/** 上下文对象 */
	private Context mContext;
	
	/**
	 * Only the four-argument constructor sets phone and verifyCode; with the other constructors
	 * both stay null.
	 */
	String phone;
	String verifyCode;
	/**
	 * pwd first holds the typed text and is then overwritten with its DES-encrypted form in
	 * okRegisterClick; pwd2 keeps the plain repeat.
	 */
	String pwd;
	String pwd2;
	
	/** 注册API接口管理器请求Handler */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		// Bound to the main looper, so HideLoading and the toasts run on the UI thread whatever
		// thread sends the message.
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Both cases hide the loading dialog first, so it never outlives the request; any
			// other what value is ignored.
			case BPWhats.LOGIN_FAILED: // 网络异常
				HideLoading();
				Toast.makeText(mContext, "网络异常，请您稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case BPWhats.MANUAL_LOGIN: // 注册结果返回
				HideLoading();
				// For MANUAL_LOGIN, msg.obj carries the reply body, and its toString text is
				// parsed as JSON.
				parseRegisterResult(msg.obj.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	public TYRegisterSetPwd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	public TYRegisterSetPwd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public TYRegisterSetPwd(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	/**
	 * The constructor the registration flow needs, since it supplies the phone used as username
	 * and the code sent with the request.
	 */
	public TYRegisterSetPwd(Context context, String phone, String verifyCode) {
		super(context);
		this.mContext = context;
		this.phone = phone;
		this.verifyCode = verifyCode;
		init();
	}
	
    /** 初始化视图层 */
	private void init() {
		// Inflating with this as root attaches the layout to this view and returns it, so mView is
		// this view itself.
		this.mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "ty_view_set_pwd"), this);

		iv_back = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
		pwdEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_ty_setpwd_pwd"));
		pwd2EditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_ty_setpwd_repwd"));
		registerOkBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_setpwd_ok"));
		
		iv_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			    // The back arrow only navigates to the previous login view; nothing typed is kept.
			    BPLoginViewsHelper.showPrevious();
			}
			
		});
		
		registerOkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				okRegisterClick();
			}
			
		});
		
	}
	
    /** 提交注册 */
    private void okRegisterClick() {
        pwd = pwdEditText.getText().toString();
        pwd2 = pwd2EditText.getText().toString();
        // A mismatch shows its toast and stops, so checkPwd only runs when both entries are equal.
        if(!pwd.equals(pwd2)){
            Toast.makeText(mContext,
                    MResource.findString(mContext,
                    "bp_public_account_illegal_repwd"), Toast.LENGTH_SHORT).show();
        } else if (BPCommonUtil.checkPwd(mContext, pwd) && BPCommonUtil.checkPwd(mContext, pwd2)) {
            try {
                // If either encryption throws, the exception is printed and no request is sent, so
                // no loading dialog appears.
                String username = DES.encryptDES(phone);
                pwd = DES.encryptDES(pwd);
                // 手机注册（带验证码）
                String registerType = "3";
                registerAccount(username, pwd, registerType, verifyCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 请求注册 */
    private void registerAccount(String username, String password,
            String registerType, String verifyCode) {
        // The dialog is shown before the request so that either handler branch has one to dismiss.
        showLoading(); // 提示注册中...
        BPHttpAction.manualLogin(username, password, registerType, verifyCode,
                mHandler);
    }

    /** 解析注册结果 */
    @SuppressLint("ShowToast")
    private void parseRegisterResult(String ret) {
        JSONObject jsonObject;
        // Starts at -1 so an unparsable reply falls through to the generic failure toast.
        int result = -1;
        JSONObject userInfo = null;
        try {
            jsonObject = new JSONObject(ret);
            result = jsonObject.getInt("result");

            // result is assigned before this lookup, so a reply with result 0 but no userInfo
            // leaves userInfo null, and the success block runs with it.
            userInfo = jsonObject.getJSONObject("userInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result == 0) {
            // 注册成功
            try {
                // Any missing key or null userInfo throws here; the catch at the end skips the
                // remaining storage, but the login steps after it still run.
                String uid = userInfo.getString("uid");
                String token = userInfo.getString("token");
                String username = userInfo.getString("username");
                System.out.printf("username=%s\n", username);
                String password = userInfo.getString("password");
                String registerType = userInfo.getString("registerType");
                String createTime = userInfo.getString("createTime");
                int status = userInfo.getInt("status");
                String phone = userInfo.getString("phone");

                // 存储账号
                System.out.println("保存帐号到公共空间账号：" + username);
                // The username and password from the reply are stored still DES-encoded, as
                // received.
                BPAccountHelper.saveAccount(mContext, username, password);

                BPUserInfo user = BPUserInfo.getInstance();
                user.setUserName(username);

                // Copies start as the encoded values, so if decryption fails the encoded forms
                // become the default account and password.
                String tuser = username;
                String tpwd = password;
                try {
                    tuser = DES.decryptDES(tuser);
                    tpwd = DES.decryptDES(tpwd);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                user.setUid(uid);
                user.setToken(token);
                // A non-numeric registerType throws NumberFormatException, skipping phone, status,
                // createTime and the BPPrivateFile writes.
                user.setRegisterType(Integer.parseInt(registerType));
                user.setPhone(phone);
                user.setStatus(status);
                user.setCreateTime(createTime);
                user.setGuest(false);
                System.out.println("保存当前账号tuser：" + tuser);
                // Unlike saveAccount, the default account and password are stored in decoded form.
                BPPrivateFile.setDefalutAccount(mContext, tuser);
                BPPrivateFile.setDefalutPassword(mContext, tpwd);
                System.out.println("保存到账号列表账号tuser：" + tuser);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs for every result 0, even when reading userInfo failed above.
            PrefUtil.setAutoTrue(mContext);
            PrefUtil.setIsLoginThird(mContext, false);
            
            BPUserInfo.getInstance().setLoginBy(0);
            // Sets the login flag only if it is not already set.
            if (!BPUserInfo.getInstance().isLogin()) {
                BPUserInfo.getInstance().setIsLogin(true);
            }
            // The dialog is dismissed before success is reported.
            BPLoginUtil.dismissDiag();
            BPLoginUtil.doLoginSuccessed();
            Toast.makeText(
                    mContext.getApplicationContext(),
                    MResource.findString(mContext,
                            "bp_register_result_successed"), 500).show();
        } else if (10001 == result) {
            Toast.makeText(
                    mContext.getApplicationContext(),
                    MResource.findString(mContext,
                            "bp_register_result_have_blank"), 500).show();
        } else if (20001 == result) {
            Toast.makeText(
                    mContext.getApplicationContext(),
                    MResource.findString(mContext,
                            "bp_register_result_existed"), 500).show();
        } else if (10002 == result) {
            Toast.makeText(
                    mContext.getApplicationContext(),
                    MResource.findString(mContext,
                            "bp_register_result_err_verifyCode"), 500).show();
        }  else if (20005 == result) {
            Toast.makeText(
                    mContext.getApplicationContext(),
                    MResource.findString(mContext,
                            "bp_register_result_phone_existed"), 500).show();
        } else if (10004 == result) {
            Toast.makeText(mContext, 
                    MResource.findString(mContext,
                    "bp_find_pwd_network_error"), Toast.LENGTH_SHORT).show();
        } else {
            // Any other code lands here, including the -1 left by a reply that failed to parse.
            Toast.makeText(
                    mContext.getApplicationContext(),
                    MResource.findString(mContext,
                            "bp_register_result_failed"), 500).show();
        }
    }

    /** 注册中提示框 */
    private BPProgressDialog mProgressDialog = null;
    
    /** 展示Loading */
    private void showLoading() {
        // Reuses an existing dialog; HideLoading clears the field, so each request normally builds
        // a new one.
        if (mProgressDialog == null) {
            mProgressDialog = new BPProgressDialog(mContext)
                    .setMessage(MResource.findString(mContext,
                            "bp_register_loading"));
        }
        mProgressDialog.show();
    }

    /** 隐藏Loading */
    private void HideLoading() {
        // The null check makes repeated calls harmless, e.g. when a reply arrives after the dialog
        // was already hidden.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
}
