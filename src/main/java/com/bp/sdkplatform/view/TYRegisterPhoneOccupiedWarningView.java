/*
 * Shown when registration finds the phone number already registered, offering find-password, back
 * and a jump to account login. setPhone stores the number and writes it into the tip text. The
 * login button passes that stored number to the account login view through setPhoneEditText, so
 * setPhone has to run before the user taps it.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

/**
 * 手机账号已被注册过后的警告界面
 *
 */
public class TYRegisterPhoneOccupiedWarningView extends RelativeLayout {
	private RelativeLayout mView;
	private Context mContext;
	
	private TextView contentTv = null;
	private ImageView mBack = null;
	private TextView mFindPwdTv = null;
	private Button mJump2LoginBtn = null;
	
	/**
	 * Starts empty, so jumping to login before setPhone prefills an empty username.
	 */
	private String mPhone = "";

	public TYRegisterPhoneOccupiedWarningView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TYRegisterPhoneOccupiedWarningView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init(){
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "ty_register_warning_account_occupied"), this);
		
		mBack = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
		contentTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_account_occupied_tips"));
		mFindPwdTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_findpwd_enter"));
		mJump2LoginBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_login_account_occupied_enter"));
		
		//点击找回密码按钮
		mFindPwdTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_FIND_PASSWORD_FROM_REGISTER_WARNING, true);
				TYFindPwdView tyFindPwdView = (TYFindPwdView) BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_FIND_PASSWORD_FROM_REGISTER_WARNING);
				tyFindPwdView.cleanUp();
			}
		});
		
		// The keyboard is hidden against this view's window before stepping back to the previous
		// view.
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager  imm = (InputMethodManager)  mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(TYRegisterPhoneOccupiedWarningView.this.getWindowToken(), 0);
				BPLoginViewsHelper.showPrevious();
			}
		});
		
		mJump2LoginBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This uses the FROM_REGISTER account view id, distinct from the one the init
				// screen opens. cleanUp is not called here, so only the username is overwritten
				// and the password field keeps its text.
				BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT_FROM_REGISTER, true);
				TYLoginByAccountView loginByAccountView = (TYLoginByAccountView) BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT_FROM_REGISTER);
				loginByAccountView.setPhoneEditText(mPhone);
			}
		});
	}
	
	public void setPhone(String phone){
		mPhone = phone;
		// The tip embeds the phone number in square brackets inside a fixed message.
		contentTv.setText("您的手机号码["+mPhone+"]已经被注册，您可以直接使用该手机号码作为账户名登录游戏，如果您忘记了该账号密码，可以通过下面找回密码功能找回密码。");
	}

}
