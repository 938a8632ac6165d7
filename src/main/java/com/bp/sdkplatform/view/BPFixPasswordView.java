/*
 * Lets a signed-in user change their password. init inflates the layout and wires the back and
 * confirm buttons. fixPasswordCommit checks the three fields locally, DES-encrypts them and passes
 * them, with an account key, to BPHttpAction.updatePasswd. The reply arrives on the main-looper
 * mHandler: a result of "0" stores the new plaintext password in the local account files and
 * BPAccountHelper, clears the new-password fields and returns to the previous view, and any other
 * result goes to tip for a message. The success branch reads the new password back from its
 * EditText, so that field must keep its text until the reply arrives.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
@SuppressLint({ "HandlerLeak", "ShowToast" })
public class BPFixPasswordView extends RelativeLayout{

	private Context mContext;
	private RelativeLayout mView;
	private RelativeLayout mFixPwdOkBtn;
	private ImageView mTitleLeftBtn;
	private TextView mTitleTv;
	private EditText mPasswordOld,mPasswordNew,mPasswordNewAgain;
	// These hold the trimmed inputs, and once every check passes they are overwritten with their
	// DES-encrypted form before the request is sent.
	private String mOld;
	private String mNew;
	private String mNewAgain;
	
	public BPFixPasswordView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	public BPFixPasswordView(Context context,AttributeSet attrs){
	  	super(context,attrs);
		this.mContext = context;
	  	init();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
  		mView = (RelativeLayout)LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_view_fix_password"), this);
  		mTitleLeftBtn = (ImageView)mView.findViewById(MResource.findViewId(mContext, "iv_left_btn"));
  		// Hides the keyboard, then goes back through BPViewHelper without sending anything.
  		mTitleLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad();
				BPViewHelper.showPrevious(mContext);
			}
		});
  		mTitleTv = (TextView)mView.findViewById(MResource.findViewId(mContext, "tv_title"));
  		mTitleTv.setText("修改密码");
  		mFixPwdOkBtn = (RelativeLayout)mView.findViewById(MResource.findViewId(mContext, "btn_ty_fix_pwd_ok"));
  		mFixPwdOkBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				fixPasswordCommit();
			}
  		});
  		mPasswordOld = (EditText)mView.findViewById(MResource.findViewId(mContext, "et_password_old"));
	  	mPasswordNew = (EditText)mView.findViewById(MResource.findViewId(mContext, "et_password_new"));
	  	mPasswordNewAgain = (EditText)mView.findViewById(MResource.findViewId(mContext, "et_password_new_again"));
	}
	
	/**
	 * 显示键盘
	 */
	public void showKeyBoard(){
  		// Waits 600 ms on a Timer thread and then toggles the soft keyboard; toggleSoftInput flips
  		// the current state, so calling this while the keyboard is already shown hides it.
  		Timer timer = new Timer();
  		  timer.schedule(new TimerTask(){
  				public void run(){
  					InputMethodManager inputManager = 
  								    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
  					inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
  		  }
  		  },600);
    }
	
	/**
	 * 清除界面内容
	 */
	public void cleanUp(){
		// Empties all three fields; if this runs while an update is pending, the success branch
		// later reads an empty new password.
		mPasswordOld.setText("");
		mPasswordNew.setText("");
		mPasswordNewAgain.setText("");
	}
	
	@SuppressLint("ShowToast") 
	private void fixPasswordCommit(){
		// Checks run in order: old format, new format, repeat format, new equals repeat, then new
		// differs from old. The first failure shows its message and stops. For example, old
		// "abc123", new "xyz789" and repeat "xyz788" pass all three format checks and stop at the
		// mismatch. Only the old-format, mismatch and unchanged failures move focus.
		mOld = mPasswordOld.getText().toString().trim();
  		mNew = mPasswordNew.getText().toString().trim();
  		mNewAgain = mPasswordNewAgain.getText().toString().trim();
  		String uid  	= BPUserInfo.getInstance().getUid();
  		if(!BPCommonUtil.checkPwd(mContext,mOld)){
  			mPasswordOld.requestFocus();
  			BPToast.makeText(mContext,  MResource.findString(mContext, "bp_fix_password_old_pwd_error"));
  		}else if(!BPCommonUtil.checkPwd(mContext,mNew)){
  			BPToast.makeText(mContext,  MResource.findString(mContext, "bp_public_password_illegal_format_new"));
  		}else if(!BPCommonUtil.checkPwd(mContext,mNewAgain)){
  			BPToast.makeText(mContext,  MResource.findString(mContext, "bp_public_password_illegal_format_new_again"));
  		}else if(!mNew.equals(mNewAgain)){
  			mPasswordNewAgain.requestFocus();
  			BPToast.makeText(mContext,  MResource.findString(mContext, "bp_fix_password_not_match"));
  		}else if(mOld.equals(mNew)){
  			mPasswordNew.requestFocus();
  			BPToast.makeText(mContext,  MResource.findString(mContext, "bp_fix_password_nochanged"));
  		}else {
  			// If encryption throws, the trace is printed and the values not yet replaced keep
  			// their current form; the request is still sent.
  			try {
				mOld 		= DES.encryptDES(mOld);
				mNew 		= DES.encryptDES(mNew);
				mNewAgain 	= DES.encryptDES(mNewAgain);
  			} catch (Exception e) {
				e.printStackTrace();
			}
			// The account key depends on getLoginBy. 0 sends the uid as it is, 1 and 3 send the
			// DES-encrypted id from getSinaUserId or getQqOpenId, and any other value leaves the
			// key an empty string.
			String key = "";
			int logintype = BPUserInfo.getInstance().getLoginBy();
			if(logintype == 0){
				key = uid;
			}else if(1 == logintype){
				String sinaUserId = BPUserInfo.getInstance().getSinaUserId();
				try{
					key = DES.encryptDES(sinaUserId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(3 == logintype){
				String qqOpenId = BPUserInfo.getInstance().getQqOpenId();
				try{
					key = DES.encryptDES(qqOpenId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The reply comes back on mHandler with what set to BPWhats.UPDATE_USER_PASSWD_RESULT.
			BPHttpAction.updatePasswd(mOld, key, mNew, mNewAgain, mHandler);
  		}
  	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideKeyBorad(){
		InputMethodManager  imm = (InputMethodManager) 
				mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this view's window token, so it only has an effect while the view is attached to a
		// window.
		imm.hideSoftInputFromWindow(getWindowToken(), 0); //隐藏键盘
	}
	
	// Maps a server result code to a message; any code not listed, including an unparsed reply
	// body, gets the generic fix-password error.
	private void tip(String ret){
		if("20008".equals(ret)){
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_not_match"));
		}else if("20002".equals(ret)){
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_old_pwd_error"));
		}else if("10004".equals(ret)){
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_network_error"));
		}else if("-35".equals(ret)){
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_acc_frozen"));
		}else if("-12".equals(ret)){
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_nochanged"));
		}else{
			BPToast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_error"));
		}
	}

	// Bound to the main looper, so the toasts and view changes run on the UI thread whichever
	// thread the HTTP call answers from.
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BPWhats.UPDATE_USER_PASSWD_RESULT:
				// The reply is expected as JSON with a "result" string; if parsing fails, ret
				// stays the whole raw body and is compared as-is.
				String ret = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(ret);
					ret = json.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("ret",ret.toString());
				if (("0").equals(ret)) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_successed"));
					// Reads the plaintext new password from the field, because mNew now holds the
					// encrypted value.
					String newPwd = mPasswordNew.getText().toString().trim();
					//更新本地的默认登录密码
					BPPrivateFile.setDefalutPassword(mContext, newPwd);
					// The default account is read after the default password is set, and its entry
					// in the saved account list gets the same plaintext password.
					String tAccount = BPPrivateFile.getDefaultAccount(mContext);
					//更新本地的账号密码列表的内容
					BPPrivateFile.saveMyAccByFixPassword(mContext, tAccount, newPwd);
					String currentUserName = "";
					String newPasswd = "";
					try {
						// BPAccountHelper gets the encrypted account and password; an exception
						// here is dropped silently, and the local file updates above stay in
						// place.
						currentUserName = DES.encryptDES(tAccount);
						newPasswd = DES.encryptDES(newPwd);
						BPAccountHelper.updatePasswd(mContext, currentUserName, newPasswd);
					} catch (Exception e) {}
					//清除输入框的内容
					mPasswordNew.setText("");
					mPasswordNewAgain.setText("");
					hideKeyBorad();
					BPViewHelper.showPrevious(mContext);
				} else {
					tip(ret);
				}
				break;
			default:
				break;
			}
		};
	};
}
