/*
 * Builds the first login screen, offering fast entry, account login, registration and third-party
 * login icons. QQ and Weibo support is read from PrefUtil once in init, which picks each icon's
 * listener for the life of this view. Supported icons start a login activity after a network
 * check; unsupported ones get a greyed icon and a toast. WeChat is always treated as unsupported.
 * The public sinaLoginListener and qqLoginListener store the returned id in the BPUserInfo
 * singleton and then call BPLoginUtil to log in with it.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.TYQQLoginActivity;
import com.bp.sdkplatform.activity.TYSinaLoginActivity;
import com.bp.sdkplatform.login.BPQQLoginListener;
import com.bp.sdkplatform.login.BPSinaLoginListener;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.sdk.account.BPAccountHelper;

public class TYLoginInitView extends RelativeLayout {
	private RelativeLayout mView;
	
	private Button mFastEnterBtn;
	private Button mSafeEnterBtn;
	private TextView mRegisterTv;
	private ImageView mWechat;
	private ImageView mQQ;
	private ImageView mSina;
	private ImageView mTanYu;
	private Context mContext;

	public TYLoginInitView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TYLoginInitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public TYLoginInitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	/**
	 * On failure it only logs, and a cancel does nothing, so the screen stays as it is. On
	 * completion, the Sina id is stored in BPUserInfo before the login starts; the last argument
	 * is passed as null.
	 */
	public BPSinaLoginListener sinaLoginListener = new BPSinaLoginListener() {
		@Override
		public void onFailed(String exceptionReason) {
			Log.e("onFailed", "onFailed");
		}

		@Override
		public void onComplete(String userSinaId, String sinaNickName) {
			BPUserInfo.getInstance().setSinaUserId(userSinaId);
			BPLoginUtil.sinaLogin(mContext, userSinaId, sinaNickName, null);
		}

		@Override
		public void onCancel() {

		}
	};
	
	/**
	 * The QQ counterpart of the Sina listener: failures are logged with their reason, and on
	 * completion the open id is stored in BPUserInfo before BPLoginUtil.qqLogin runs with it.
	 */
	public BPQQLoginListener qqLoginListener = new BPQQLoginListener() {
		@Override
		public void onFailed(String exceptionReasion) {
			Log.e("onFailed", exceptionReasion);
			System.out.println("QQ Authed Failed");
		}

		@Override
		public void onComplete(String openSdkId, String nickName) {
			System.out.println("QQ Authed Complete!");
			BPUserInfo.getInstance().setQqOpenId(openSdkId);
			BPLoginUtil.qqLogin(mContext, openSdkId, nickName, null);
		}
	};
	
	void init(){
		// These flags are read only here, so changing the preferences later does not change an
		// already built view.
		boolean isSupportQQ = PrefUtil.isLoginByQQ(mContext);
		boolean isSupportSina = PrefUtil.isLoginByWEIBO(mContext);
		PrefUtil.isLoginByWx(mContext);
		
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "ty_view_init"), this);
		
		mFastEnterBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_login_by_fastenter"));
		mSafeEnterBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_login_by_safeenter"));
		
		mRegisterTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_login_init_register"));
		
		mWechat = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_wechat"));
		// The WeChat icon is set to its unsupported image whatever the preferences say.
		mWechat.setImageDrawable(getResources().getDrawable(R.drawable.wechat_unsupported));
		mQQ = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_qq"));
		mSina = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_sina"));
		mTanYu = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_login_by_tanyu"));
		
		mFastEnterBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fast-enter view is displayed and its submit is called at once, so entry
				// starts on this tap with no further input on that view.
				BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_FAST_ENTER, true);
				BPFastEnterView fv = (BPFastEnterView) BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_FAST_ENTER);
				fv.submit();
			}
		});
		
		mSafeEnterBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The account form is cleared each time it is opened from here, so no earlier
				// input is kept.
				BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT, true);
				TYLoginByAccountView loginByAccountView = (TYLoginByAccountView) BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT);
				loginByAccountView.cleanUp();
			}
		});
		
		mRegisterTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Registration here uses VIEW_ID_REGISTER, an id distinct from
				// VIEW_ID_LOGIN_BY_ACCOUNT_REGISTER used by the account view; the cast needs a
				// TYRegisterView under it.
				BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_REGISTER, true);
				TYRegisterView tyRegisterView = (TYRegisterView) BPLoginViewsHelper.getView(BPLoginViewsHelper.VIEW_ID_REGISTER);
				tyRegisterView.cleanUp();
			}
		});
		
		// When QQ is supported, the network is checked on each tap and the QQ login activity
		// starts only when it is available; otherwise a toast is shown.
		if(isSupportQQ){
			mQQ.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!HttpUtil.checkNetWorkStatus(mContext)) {
						BPToast.makeText(mContext,MResource.findString(mContext,"bp_public_net_unuse"));
					} else {
						mContext.startActivity(new Intent(mContext, TYQQLoginActivity.class));
					}
				}
			});
		}else{
			// When QQ is unsupported, the icon is greyed and the tap only shows a fixed
			// not-supported toast.
			mQQ.setImageDrawable(getResources().getDrawable(R.drawable.qq_unsupported));
			mQQ.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BPToast.makeText(mContext,"目前暂不支持QQ登录");
				}
			});
			
		}
		
		mWechat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BPToast.makeText(mContext,"目前暂不支持微信登录");
			}
		});
		
		// Same choice as for QQ, driven by the Weibo preference and starting the Sina login
		// activity.
		if (isSupportSina) {
			mSina.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!HttpUtil.checkNetWorkStatus(mContext)) {
						BPToast.makeText(mContext, MResource.findString(mContext,"bp_public_net_unuse"));
					} else {
						mContext.startActivity(new Intent(mContext, TYSinaLoginActivity.class));
					}
				}
			});
		}else{
			mSina.setImageDrawable(getResources().getDrawable(R.drawable.weibo_unsupported));
			mSina.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BPToast.makeText(mContext,"目前暂不支持新浪微博登录");
				}
			});
		}
		
		mTanYu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no saved account, the account login view is shown directly, with false as
				// the second argument. Otherwise the saved-account view is shown with true.
				if(BPAccountHelper.isAccountEmpty(mContext)){
					BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN_BY_ACCOUNT, false);
				}else{
					BPLoginViewsHelper.setDisplayedChild(BPLoginViewsHelper.VIEW_ID_LOGIN_WITH_ACCOUNT, true);
				}
			}
		});
	}
	

}
