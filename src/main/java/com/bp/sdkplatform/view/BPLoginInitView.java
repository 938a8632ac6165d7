/*
 * Builds the start login screen: it prefills the first cached account, logs in by username or
 * email, opens the guest, register and forgot-password screens through BPLoginViewsHelper, and
 * starts Sina Weibo authorization. setup runs config, views, accounts and listeners in that order,
 * because icon visibility and listener attachment read the flags from initConfig and the views
 * from initViews. mAccInfoList is shared between the arrow popup and its item and delete
 * callbacks, which index it by position. Cached names and passwords are stored DES-encrypted and
 * decrypted only to fill the fields.
 */
package com.bp.sdkplatform.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.login.BPQQLoginListener;
import com.bp.sdkplatform.login.BPSinaLogin;
import com.bp.sdkplatform.login.BPSinaLoginListener;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.widget.BPAccListView;
import com.sdk.account.BPAccount;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.ArrayList;

public class BPLoginInitView extends RelativeLayout {

	private EditText mUsernameEditText = null;
	private ImageView iv_tringle = null;
	private EditText mPasswordEditText = null;
	private RelativeLayout mForgetPwdLayout = null;
	private TextView mForgetPwd = null;
	private Button mLoginBtn = null;
	private TextView mLoginGuest = null;// 快速进入
	private TextView mRegiser = null;// 注册

	/* 第三方快捷登录 */
	private boolean isSupportQQ = true;
	/**
	 * Both default to true but are overwritten from preferences in initConfig; they decide both
	 * icon visibility and whether click handlers are attached.
	 */
	private boolean isSupportSina = true;
	/* 第三方登录的图片 */
	private ImageView mLoginByQQ = null;
	private ImageView mLoginBySina = null;

	private String mUserName = null;
	private String mPassword = null;

	private Context mContext = null;
	private RelativeLayout mView = null;
	private LinearLayout mUserNameLayout = null;

	String mUrl = null;

	/**
	 * Passed to the popup in tringleClick; its callbacks index this list by position, so the popup
	 * order must match it.
	 */
	private ArrayList<BPAccount> mAccInfoList = null;

	public BPLoginInitView(Context context) {
		super(context);
		this.mContext = context;
		setup();
	}

	public BPLoginInitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setup();
	}

	public BPLoginInitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		setup();
	}

	private void setup() {
		initConfig();
		initViews();
		initAccoutArray();
		initListeners();
	}

	private void initConfig() {
		isSupportQQ = PrefUtil.isLoginByQQ(mContext);
		isSupportSina = PrefUtil.isLoginByWEIBO(mContext);
	}

	private void initViews() {
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "bp_view_login_init"), this);
		mLoginBtn = (Button) mView.findViewById(MResource.findViewId(mContext,
				"btn_bp_login"));
		// This layout also anchors the account popup in tringleClick.
		mUserNameLayout = (LinearLayout) findViewById(MResource.findViewId(
				mContext, "ll_bp_login_username"));
		mForgetPwdLayout = (RelativeLayout) mView
				.findViewById(MResource.findViewId(mContext,
						"ll_bp_login_forget_password"));
		mForgetPwd = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_bp_forget_password"));
		mUsernameEditText = (EditText) mView.findViewById(MResource
				.findViewId(mContext, "et_bp_login_username"));
		mPasswordEditText = (EditText) mView.findViewById(MResource
				.findViewId(mContext, "et_bp_login_password"));
		iv_tringle = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_tringle"));

		mLoginGuest = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_bp_login_guest"));
		mRegiser = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "tv_bp_login_register"));

		mLoginByQQ = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_qq_login"));
		if (!isSupportQQ) {
			// INVISIBLE rather than GONE keeps the icon's space in the layout.
			mLoginByQQ.setVisibility(View.INVISIBLE);
		}
		mLoginBySina = (ImageView) mView.findViewById(MResource.findViewId(
				mContext, "iv_sina_login"));
		if (!isSupportSina) {
			mLoginBySina.setVisibility(View.INVISIBLE);
		}

		mUrl = PrefUtil.getPref("changeAccountUrl", "");

	}

	/**
	 * 取缓存好的账号密码,初始化账号数组里的信息
	 */
	private void initAccoutArray() {
		// A null list and an empty list are handled alike: the arrow is hidden and nothing is
		// prefilled; otherwise entry 0 fills the fields.
		mAccInfoList = BPAccountHelper.getAccounts(mContext);
		if (mAccInfoList != null) {
			if (mAccInfoList.size() >= 1) {
				iv_tringle.setVisibility(View.VISIBLE);
				BPAccount account = mAccInfoList.get(0);
				setAccountOnTextview(account);
			} else {
				iv_tringle.setVisibility(View.INVISIBLE);
			}
		} else {
			iv_tringle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 账号列表中项目被点击时执行的方法
	 */
	private void setAccountOnTextview(BPAccount account) {
		// Empty stored values skip decryption and leave that field unchanged. Any decryption
		// failure is swallowed silently, so the name may be filled while the password is not, and
		// mUserName or mPassword may still hold ciphertext.
		try {
			mUserName = account.getUserName();
			mPassword = account.getPasswd();
			if (!"".equals(mUserName)) {
				mUserName = DES.decryptDES(mUserName);
				mUsernameEditText.setText(mUserName);
				Editable editabel = mUsernameEditText.getText();
				// Moves the cursor to the end of the restored name.
				Selection.setSelection(editabel, editabel.length());
			}

			if (!"".equals(mPassword)) {
				mPassword = DES.decryptDES(mPassword);
				mPasswordEditText.setText(mPassword);
			}
		} catch (Exception e) {
		}
	}

	private void initListeners() {
		mUsernameEditText.addTextChangedListener(textWatcher);
		iv_tringle.setOnClickListener(onClickListener);
		mForgetPwd.setOnClickListener(onClickListener);
		mLoginBtn.setOnClickListener(onClickListener);
		mLoginGuest.setOnClickListener(onClickListener);
		mRegiser.setOnClickListener(onClickListener);
		// The item and delete callbacks are registered on the shared BPAccListView instance.
		BPAccListView.getInstance().setOnListItemClickListener(
				onListItemClickListener);// 弹出框点击事件
		/* 快捷登录按钮 */
		if (isSupportQQ) {
			mLoginByQQ.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					/* 判断网络状况 */
					if (!HttpUtil.checkNetWorkStatus(mContext)) {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_public_net_unuse"));
					}
				}
			});
		}
		if (isSupportSina) {
			mLoginBySina.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					/* 判断网络状况 */
					if (!HttpUtil.checkNetWorkStatus(mContext)) {
						BPToast.makeText(mContext, MResource.findString(
								mContext, "bp_public_net_unuse"));
					} else {
						// The context is cast to Activity, so this view must be hosted by an
						// Activity; the result comes back to sinaLoginListener.
						BPSinaLogin sinaLogin = new BPSinaLogin(
								(Activity) mContext);
						sinaLogin.initLogin(sinaLoginListener);
					}
				}
			});
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Dispatch compares the clicked view by identity against the stored fields.
			if (v == mLoginBtn) {
				normalLogin();
			} else if (v == mLoginGuest) {
				guestLogin();
			} else if (v == mRegiser) {
				register();
			} else if (v == iv_tringle) {
				tringleClick();
			} else if (v == mForgetPwd) {
				forgetPwd();
			}
		}
	};

	/**
	 * 普通登录
	 */
	private void normalLogin() {
		mUserName = mUsernameEditText.getText().toString();
		mPassword = mPasswordEditText.getText().toString();
		/* 判断email登录 */
		if (mUserName.contains("@")) {
			/* 判断网络状况 */
			if (!HttpUtil.checkNetWorkStatus(mContext)) {
				BPToast.makeText(mContext,
						MResource.findString(mContext, "bp_public_net_unuse"));
			} else {
				new EmailLoginTask().execute();
			}
		} else {
			if (BPCommonUtil.checkUserName(mContext, mUserName)
					&& BPCommonUtil.checkPwd(mContext, mPassword)) {
				/* 判断网络状况 */
				if (!HttpUtil.checkNetWorkStatus(mContext)) {
					BPToast.makeText(mContext, MResource.findString(mContext,
							"bp_public_net_unuse"));
				} else {
					BPLoginUtil.showLoginLoading(mContext);
					BPLoginUtil.loginByUser(mUserName, mPassword, mContext);
				}
			}
		}
	}

	/**
	 * Reads mUserName and mPassword when it runs; the address check runs off the UI thread, and
	 * the password check and login run in onPostExecute on the UI thread.
	 */
	private class EmailLoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// A malformed address makes onPostExecute show the login-mistake toast instead of
			// logging in.
			if (!BPCommonUtil.verifyEmail(mUserName)) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (BPCommonUtil.checkPwd(mContext, mPassword)) {
					BPLoginUtil.showLoginLoading(mContext);
					BPLoginUtil.loginByUser(mUserName, mPassword, mContext);
				}
			} else {
				Toast.makeText(
						mContext,
						MResource.findString(mContext,
								"bp_login_callback_mistake"), Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * 快捷登录
	 */
	private void guestLogin() {
		BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_FAST_ENTER, true);
		// The cast assumes VIEW_ID_FAST_ENTER maps to a BPFastEnterView; guest entry submits at
		// once without a further tap.
		BPFastEnterView fv = (BPFastEnterView) BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_FAST_ENTER);
		fv.submit();
	}

	/**
	 * 用户注册
	 */
	private void register() {
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_public_net_unuse"));
		} else {
			BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_REGISTER, true);
		}
	}

	/**
	 * 忘记密码
	 */
	private void forgetPwd() {
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			BPToast.makeText(mContext,
					MResource.findString(mContext, "bp_public_net_unuse"));
		} else {
			BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_FIND_PASSWORD, true);
		}
	}

	/**
	 * 显示账号列表
	 */
	private void tringleClick() {
		// The arrow turns 90 degrees as the popup opens and turns back only when the popup's
		// dismiss callback fires.
		rotationBegin();
		BPAccListView.getInstance().showWindow(mContext, mAccInfoList,
				mUserNameLayout, new BPAccListView.OnPopWindowDismissClick() {

					@Override
					public void callback() {
						rotationEnd();
					}
				});
	}

	/**
	 * 箭头向上转
	 */
	private void rotationBegin() {
		Animation anim = new RotateAnimation(0.0f, 90.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(300);
		// Fill-after keeps the arrow rotated for as long as the popup is open.
		anim.setFillAfter(true);
		iv_tringle.startAnimation(anim);
	}

	/**
	 * 箭头向下转
	 */
	private void rotationEnd() {
		// This ends at 0 degrees, the untransformed state, so no fill-after is needed.
		Animation anim = new RotateAnimation(90.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(300);
		iv_tringle.startAnimation(anim);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * 用户名输入框内容变化时执行的方法
		 */
		@Override
		public void afterTextChanged(Editable s) {
			/* 用户名被清空时，密码框也置空 */
			if (s.length() < 1) {
				// Clearing the name also clears the password, so a restored password never stays
				// next to a different, retyped name.
				mPasswordEditText.setText("");
			}
		}
	};

	/* 账号列表的点击事件回调 */
	private BPAccListView.OnListItemClickListener onListItemClickListener = new BPAccListView.OnListItemClickListener() {
		@Override
		public void itemClick(int position) {
			/* 获取账户信息实例 */
			BPAccount account = mAccInfoList.get(position);
			setAccountOnTextview(account);
		}

		/* 点击删除的时候进入这个回调 */
		@Override
		public void deleteClick(int position) {
			try {
				String deleteUserName = mAccInfoList.get(position)
						.getUserName();
				deleteUserName = DES.decryptDES(deleteUserName);
				// The current name is compared with the decrypted entry and both fields are
				// cleared on a match. Any exception, including a null mUserName or a failed
				// decryption, is caught and skips the whole deletion.
				if (mUserName.equals(deleteUserName)) {
					mUserName = "";
					mPassword = "";
					mUsernameEditText.setText("");
					mPasswordEditText.setText("");
				}
				/* 删除账户文件中的数据 */
				BPPrivateFile.deleteMyAccByNone(mContext, mAccInfoList.get(
						position).getUserName());
				/* 删除缓存数据 */
				mAccInfoList.remove(position);
				// Once the last account is deleted the arrow is hidden, so the popup cannot be
				// opened on an empty list.
				if (mAccInfoList.size() < 1) {
					iv_tringle.setVisibility(View.INVISIBLE);
				}

				// Tells the popup to redraw after the list changed.
				BPAccListView.getInstance().notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 新浪微博授权回调
	 */
	public BPSinaLoginListener sinaLoginListener = new BPSinaLoginListener() {
		@Override
		public void onFailed(String exceptionReason) {
			Log.e("onFailed", "onFailed");
		}

		@Override
		public void onComplete(String userSinaId, String sinaNickName) {
			// The Sina id is stored in BPUserInfo before BPLoginUtil.sinaLogin runs.
			BPUserInfo.getInstance().setSinaUserId(userSinaId);
			BPLoginUtil.sinaLogin(mContext, userSinaId, sinaNickName, null);

		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * QQ登陆回调
	 */
	public BPQQLoginListener qqLoginListener = new BPQQLoginListener() {

		@Override
		public void onFailed(String exceptionReasion) {
			Log.e("onFailed", exceptionReasion);

		}

		@Override
		public void onComplete(String openSdkId, String nickName) {
			// The QQ open id is stored in BPUserInfo before BPLoginUtil.qqLogin runs.
			BPUserInfo.getInstance().setQqOpenId(openSdkId);
			BPLoginUtil.qqLogin(mContext, openSdkId, nickName, null);
		}

	};

}
