/*
 * Login screen shown when saved accounts exist. It inflates its layout into itself, reads
 * preferences that decide which third-party login buttons are active, and puts the first saved
 * account's decrypted name and password into fields. Clicks lead either to normalLogin, which
 * submits those stored credentials, or to other login pages through BPLoginViewsHelper. The
 * triangle opens the shared BPAccListView popup over mAccInfoList. Picking an item there swaps the
 * credentials, and deleting one removes it from storage and from the list. The popup's dismiss
 * callback rotates the triangle back.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.content.Intent;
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

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.TYQQLoginActivity;
import com.bp.sdkplatform.activity.TYSinaLoginActivity;
import com.bp.sdkplatform.login.BPQQLoginListener;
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
import com.sdk.util.DES;

import java.util.ArrayList;

/**
 * 
 * 账号登录界面，包括多账号
 * 
 */
public class TYInitWithAccView extends RelativeLayout {

	private LinearLayout mUserNameLayout = null;
	/**
	 * Holds the decrypted name and password of the account now selected. normalLogin sends these,
	 * not the text in the edit box.
	 */
	private String mUserName = null;
	private String mPassword = null;
	private EditText mUsernameEditText = null;
	private ImageView iv_tringle = null;
	private Button mLoginBtn = null;
	private RelativeLayout mView;
	private boolean isSupportQQ = true;
	private boolean isSupportSina = true;
	private ImageView mLoginByQQ = null; 
	private ImageView mLoginByWx = null;
	private ImageView mLoginBySina = null; 
	private TextView mChangeOtherAccTv;
	private ImageView mUserIcon = null;
	private TextView mRegisterAccTv = null;
	private ImageView mLoginByTanYu=null;

	private String guestAccount = null; 
	private Context mContext;
	private boolean isAccDialogShown = false;
	/**
	 * The same list is handed to the popup, so the positions its callbacks report index straight
	 * into it; entries must be removed here before notifyDataSetChanged.
	 */
	private ArrayList<BPAccount> mAccInfoList = null;

	public TYInitWithAccView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup();
	}

	public TYInitWithAccView(Context context) {
		super(context);
		mContext = context;
        setup();
	}

	public TYInitWithAccView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setup();
	}

	public boolean isAccDialogShown() {
		// Reads the real state of the singleton popup instead of the isAccDialogShown field.
		if(null != BPAccListView.getInstance().mPopupWindow){
			return BPAccListView.getInstance().mPopupWindow.isShowing();
		}else
			return false;
	}

	/**
	 * initViews must run before initAccoutArray and initListeners, which use its views, and
	 * initConfig before initListeners, whose handlers depend on the support flags.
	 */
	private void setup() {
		initConfig();
		initViews();
		initAccoutArray();
		initListeners();
	}

	private void initConfig() {
		//是否支持qq登录
		isSupportQQ = PrefUtil.isLoginByQQ(mContext);
		//是否支持微博登录
		isSupportSina = PrefUtil.isLoginByWEIBO(mContext);
		//获取游客账号
		guestAccount = PrefUtil.getGusetAccount(mContext);
	}

	private void initViews() {

		// 加载UI界面
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "ty_view_login_with_account"), this);

		// 获得登录按钮
		mLoginBtn = (Button) mView.findViewById(MResource.findViewId(mContext,"btn_login_with_account_enter"));
		// 用户名编辑框布局
		mUserNameLayout = (LinearLayout) findViewById(MResource.findViewId(mContext, "ll_ty_login_with_account_username"));
		// 用户名编辑框
		mUsernameEditText = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_ty_login_with_account_username"));
		// 获得用户图标
		mUserIcon = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_login_with_acc_user_icon"));
		// 切换其他账号
		mChangeOtherAccTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_login_with_other_account"));
		// 快速注册
		mRegisterAccTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_login_with_account_register"));
		// 账号三角按钮
		iv_tringle = (ImageView) mView.findViewById(MResource.findViewId(mContext, "ty_iv_tringle"));
		// 微信登录按钮
		mLoginByWx = (ImageView)mView.findViewById(MResource.findViewId(mContext, "iv_login_by_wechat"));
		// This button always shows the unsupported image, and its click handler only shows a
		// toast.
		mLoginByWx.setImageDrawable(getResources().getDrawable(R.drawable.wechat_unsupported));
		// 微博登录按钮
	    mLoginBySina = (ImageView)mView.findViewById(MResource.findViewId(mContext, "iv_login_by_sina"));
	    // QQ登录按钮
	    mLoginByQQ = (ImageView)mView.findViewById(MResource.findViewId(mContext, "iv_login_by_qq"));
	    // TanYu账号登录按钮
	    mLoginByTanYu = (ImageView)mView.findViewById(MResource.findViewId(mContext, "iv_login_by_tanyu"));
	}

	private void initAccoutArray() {
		mAccInfoList = BPAccountHelper.getAccounts(mContext);
		// With no saved accounts the triangle is hidden, and mUserName and mPassword stay null.
		if(null != mAccInfoList && mAccInfoList.size() >=1 ){
			BPAccount acc = mAccInfoList.get(0);
			setAccountOnTextview(acc);
		}else{
			iv_tringle.setVisibility(View.INVISIBLE);
		}
	}
    /**
     * 根据一个账号实体 显示在文本上
     * @param acc
     */
	private void setAccountOnTextview(BPAccount acc)
	{
		try {
			mUserName =  acc.getUserName();
			mPassword =  acc.getPasswd();
			// Empty stored values are kept as they are and not decrypted; an empty name also
			// leaves the edit box unchanged.
			if(! "".equals(mUserName)){
				mUserName = DES.decryptDES(mUserName);
				mUsernameEditText.setText(mUserName);
			}
			if(! "".equals(mPassword)){
				mPassword = DES.decryptDES(mPassword);
			}
		} catch (Exception e) {
		}
	}

	private void initListeners() {
		iv_tringle.setOnClickListener(onClickListener);
		mLoginBtn.setOnClickListener(onClickListener);
		BPAccListView.getInstance().setOnListItemClickListener(
				onListItemClickListener);
		mChangeOtherAccTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT, true);
				
			   // getView is non-null here because setDisplayedChild has just built and shown that
			   // page; cleanUp then clears it.
			   TYLoginByAccountView loginByAccView= (TYLoginByAccountView) BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT);
			   loginByAccView.cleanUp();
			}
		});
		mRegisterAccTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_REGISTER, true);
				
			   TYRegisterView regView= (TYRegisterView) BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_REGISTER);
			   regView.cleanUp();
			}
		});
		//QQ登陆跳转到QQ登陆界面
		if (isSupportQQ) {

			//QQ登录
			mLoginByQQ.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The network is checked first; when it is down only a toast is shown and the
					// login activity is not started.
					if (!HttpUtil.checkNetWorkStatus(mContext)) // 网络不可用时提示
					{
						BPToast.makeText(
								mContext,
								MResource.findString(mContext,
										"bp_public_net_unuse"));
					}else {
						
						final Intent intent = new Intent(mContext,TYQQLoginActivity.class);
						mContext.startActivity(intent);
					}
				}
			});
		}else {
			// A disabled provider gets the unsupported icon and a handler that only shows a toast.
			mLoginByQQ.setImageDrawable(getResources().getDrawable(R.drawable.qq_unsupported));
			//QQ登录
			mLoginByQQ.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BPToast.makeText(mContext, "目前暂不支持QQ登录");
				}
			});
		}
		//微博登录跳转到微博登陆界面
		if (isSupportSina) {
			
			//微博登录
			mLoginBySina.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!HttpUtil.checkNetWorkStatus(mContext)) // 网络不可用时提示
					{
						BPToast.makeText(
								mContext,
								MResource.findString(mContext,
										"bp_public_net_unuse"));
					}else {
						
						final Intent intent = new Intent(mContext,TYSinaLoginActivity.class);
						mContext.startActivity(intent);
					}
				}
			});
		}else {
			mLoginBySina.setImageDrawable(getResources().getDrawable(R.drawable.weibo_unsupported));
			//微博登录
			mLoginBySina.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BPToast.makeText(mContext, "目前暂不支持新浪微博登录");
				}
			});
		}
		
		//TanYu账号登录事件，跳转到账号登录界面
		mLoginByTanYu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the same page as mChangeOtherAccTv but does not call cleanUp on it.
				BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT, true);
			}
		});
		//微信登录事件
		mLoginByWx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPToast.makeText(mContext, "目前暂不支持微信登录");
			}
		});
		
	}

	private void normalLogin() {
		// Both checks must pass before the network test. The loading indicator is shown before
		// loginWithUser starts.
		if (BPCommonUtil.checkUserName(mContext, mUserName)
				&& BPCommonUtil.checkPwd(mContext, mPassword)) {
			if (!HttpUtil.checkNetWorkStatus(mContext)) // 网络不可用时提示
			{
				BPToast.makeText(mContext,MResource.findString(mContext, "bp_public_net_unuse"));
			} else {
				BPLoginUtil.showLoginLoading(mContext);
				BPLoginUtil.loginWithUser(mUserName, mPassword, mContext);
			}
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both views and tells them apart by identity.
			if (v == mLoginBtn) {
				normalLogin();
			} else if (v == iv_tringle) {
				tringleClick();
			}
		}
	};

     /**
      * 按账号列表项点击时回调 方法
      */
	private BPAccListView.OnListItemClickListener onListItemClickListener = new BPAccListView.OnListItemClickListener() {
		@Override
		public void itemClick(int position) {
			//获得列表项对象position
			BPAccount bpAcc = mAccInfoList.get(position);
			//显示在文本上
			setAccountOnTextview(bpAcc);
		}
		
		@Override
		public void deleteClick(int position) {
			try {
				//获得列表项useName 
				String delName = mAccInfoList.get(position).getUserName();
				// Decrypted so it can be compared with mUserName, which holds plain text.
				delName = DES.decryptDES(delName);
				//删除此账号
				BPAccountHelper.delAccount(mContext, mAccInfoList.get(position));
				//更新列表
				mAccInfoList.remove(position);
				//列表项为空
				if(mAccInfoList.size() < 1){
					BPAccListView.getInstance().notifyDataSetChanged();
					BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN, false);
				}else{
					//将删除的项 与文本上的账号比较，相同则将第一个账号设置到文本上
						if(delName.equals(mUserName)){
							BPAccount bpAcc = mAccInfoList.get(0);
							setAccountOnTextview(bpAcc);
						}
					//更新列表
					BPAccListView.getInstance().notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void tringleClick() {
		// The triangle turns before the popup opens, and the dismiss callback turns it back, so it
		// follows the popup's state.
		rotationBegin();
		BPAccListView.getInstance().showWindow(mContext, mAccInfoList,mUserNameLayout,
				new BPAccListView.OnPopWindowDismissClick() {
					@Override
					public void callback() {
						rotationEnd();
					}
				});
	}

	private void rotationBegin() {

		// Turns 0 to 180 degrees about the image's centre (0.5f of its own size) in 400 ms.
		// setFillAfter keeps it flipped until rotationEnd plays the reverse.
		Animation rotationAnim = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotationAnim.setDuration(400);
		rotationAnim.setFillAfter(true);
		iv_tringle.startAnimation(rotationAnim);
		rotationAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		isAccDialogShown = true;
	}

	public void rotationEnd() {
		// Mirror of rotationBegin: 180 back to 0 degrees in 400 ms.
		Animation rotationAnim = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotationAnim.setDuration(400);
		rotationAnim.setFillAfter(true);
		iv_tringle.startAnimation(rotationAnim);
		rotationAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		isAccDialogShown = false;
	}
	/**
	 * 新浪登录接口监听类
	 */
	public BPSinaLoginListener sinaLoginListener = new BPSinaLoginListener() {
		
		@Override
		public void onFailed(String exceptionReason) {
			Log.e("onFailed","onFailed");
			
		}

		@Override
		public void onComplete(String userSinaId,String sinaNickName) {
			
          // The id is saved in the shared BPUserInfo before sinaLogin is called.
          BPUserInfo.getInstance().setSinaUserId(userSinaId);
          BPLoginUtil.sinaLogin(mContext, userSinaId,sinaNickName,null);
		}

		@Override
		public void onCancel() {
			
		}
	};
	
	/**
	 * qq登录接口监听类
	 */
	
	public BPQQLoginListener qqLoginListener = new BPQQLoginListener() {
		
		@Override
		public void onFailed(String exceptionReasion) {
			Log.e("onFailed", exceptionReasion);
			
		}
		
		// The open id is saved in BPUserInfo before qqLogin is called.
		@Override
		public void onComplete(String openSdkId,String nickName) {
			//保存QQ OpenId
			BPUserInfo.getInstance().setQqOpenId(openSdkId);
			//QQ登录
			BPLoginUtil.qqLogin(mContext, openSdkId,nickName,null);
		}
	};
}
