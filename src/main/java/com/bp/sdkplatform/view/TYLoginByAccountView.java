/*
 * Inflates an account-and-password login form into this layout and wires its controls to the
 * shared login flow. Tapping enter reads both fields, validates the username and then the password
 * through BPCommonUtil, checks the network, and only then shows a loading indicator and starts
 * BPLoginUtil.loginByUser. The eye icon flips the isHiden flag to switch the password between
 * masked and plain text. Back, forget-password and register hand navigation to BPLoginViewsHelper.
 * Other views prepare the form before showing it by calling cleanUp or setPhoneEditText.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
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
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;

public class TYLoginByAccountView extends RelativeLayout {
	private RelativeLayout mView;
	
	private ImageView iv_back;
	private EditText mUserNameEditText;
	private EditText mPasswordEditText;
	private ImageView mShowPwdIv;
	private Button mEnterGameBtn;
	private TextView mForgetPwd;
	private TextView mRegister;
	
	private Context mContext;
	/**
	 * True while the password is masked; it starts true, so the first tap on the eye icon reveals
	 * the password, and each tap inverts it.
	 */
	private boolean isHiden = true;
	
	/**
	 * Filled from the fields on each enter tap and null until the first one.
	 */
	private String mUsername = null;
	private String mPwd = null;

	public TYLoginByAccountView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TYLoginByAccountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public TYLoginByAccountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	void init(){
		// With a non-null root, inflate attaches the layout to this view and returns the root, so
		// mView is this view itself and the cast holds.
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate( MResource.findLayout(mContext, "ty_view_login_by_account"), this);
		
		iv_back = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
		mUserNameEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_ty_login_by_account_username"));
		mPasswordEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_ty_login_by_account_password"));
		mShowPwdIv = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_ty_login_pwd_show"));
		mEnterGameBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_login_by_account_enter"));
		
		mForgetPwd = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_ty_login_forgetpwd"));
		mRegister = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_ty_login_register"));
		mEnterGameBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUsername = mUserNameEditText.getText().toString();
				mPwd = mPasswordEditText.getText().toString();
				
				// The username is checked first; if it fails, the password is not checked and
				// focus moves to the username field. Focus goes to the first failing field only.
				if(!BPCommonUtil.checkUserName(mContext,mUsername)){
					mUserNameEditText.requestFocus();
					return;
				}
				if(!BPCommonUtil.checkPwd(mContext,mPwd)){
					mPasswordEditText.requestFocus();
					return;
				}
				// The network is checked after both fields pass, so no loading indicator appears
				// while offline; the toast is the only feedback then.
				if (!HttpUtil.checkNetWorkStatus(mContext)) {
			    	BPToast.makeText(mContext, MResource.findString(mContext,"bp_public_net_unuse"));
				} else {
					// The loading indicator is shown before the login request is started.
					BPLoginUtil.showLoginLoading(mContext);
					BPLoginUtil.loginByUser(mUsername, mPwd, mContext);
				}
			}
		});
		
		mShowPwdIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Picks the icon and transformation for the new state before isHiden is flipped
				// below, so the branch reads the state that is being left.
				if (isHiden) {
        			mShowPwdIv.setImageResource(R.drawable.register_pwd_show);
        			mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        		} else {
        			mShowPwdIv.setImageResource(R.drawable.register_pwd_not_show);
        			mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        		}
        		isHiden = !isHiden;
        		mPasswordEditText.postInvalidate();
        		
        		// keep the cursor at the end of the text after switching the display mode
        		CharSequence charSequence = mPasswordEditText.getText();
                // An EditText normally returns Editable text, which is Spannable; the check guards
                // the cast before the selection is moved to the end.
                if(charSequence instanceof Spannable){
                    Spannable spanText = (Spannable)charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
			}
		});
		
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden against this view's window before stepping back, so it
				// does not stay open over the previous view.
				InputMethodManager  imm = (InputMethodManager)  mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(TYLoginByAccountView.this.getWindowToken(), 0);
				BPLoginViewsHelper.showPrevious();
			}
		});
		
		mForgetPwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The target view is displayed first and then fetched and cast. This relies on the
				// helper holding a TYFindPwdView under this id, or the cast throws. Its fields are
				// then reset.
				BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_FIND_PASSWORD, true);
				TYFindPwdView tyFindPwdView = (TYFindPwdView) BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_FIND_PASSWORD);
				tyFindPwdView.cleanUp();
			}
		});
		
		mRegister.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT_REGISTER, true);
				TYRegisterView tyRegisterView = (TYRegisterView) BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT_REGISTER);
				tyRegisterView.cleanUp();
			}
		});
	}
	
	/**
	 * Empties both fields but leaves isHiden and the eye icon as they were.
	 */
	public void cleanUp(){
		mUserNameEditText.setText("");
		mPasswordEditText.setText("");
	}
	
	/**
	 * Prefills the username with a phone number and focuses the password field, so the user only
	 * has to type the password.
	 */
	public void setPhoneEditText(String phone){
		mUserNameEditText.setText(phone);
		mPasswordEditText.requestFocus();
	}
	

}
