/*
 * Builds the full account-manager screen. It shows the account name with a guest or member tag,
 * the registration time, a masked phone or a bind-now prompt, and the game version, plus rows for
 * password, charge records, guest upgrade and logout. Content comes from the BPUserInfo singleton,
 * and the constructors run initView before initListener because the listeners attach to rows found
 * there. refreshView rebuilds the name, phone and row visibility when status or phone changes
 * after construction. Navigation goes through BPViewHelper, except that charge records start an
 * activity and logout first asks for confirmation in a dialog.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.BPChargeRecordActivity;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

public class TYAccManagerView extends RelativeLayout {
	private static final String TAG = "TYAccMangerView";
	private Context mContext;
	private RelativeLayout mView;
	private ImageView mTitleLeftBtn;
	private TextView mTitleText;
	private TextView mAccountTv;
	private TextView mRegisterTimeTv;
	private TextView mUserPhoneTv;
	private TextView mUpdatePhoneTv;
	private TextView mVersionCodeTv;
	private RelativeLayout mBindPhoneLayout;

	private RelativeLayout mModifyPwdLayout;
	private RelativeLayout mChargeRecordLayout;
	private RelativeLayout mGuest2Normal;
	private ImageView mBindPhoneIv;
	private RelativeLayout mLogoutLayout;

	public TYAccManagerView(Context context) {
		super(context);
		this.mContext = context;
		initView();
		initListener();
	}

	public TYAccManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
		initListener();
	}

	public TYAccManagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
		initListener();
	}

	/**
	 * Status 2 gets a red guest tag and every other status gets an amber member tag; the name is
	 * rendered as HTML in both branches.
	 */
	private void initAccName() {
		if (BPUserInfo.getInstance().getStatus() == 2) {
			String guestString = BPUserInfo.getInstance().getUserName()
					+ " &nbsp; &nbsp;" + "<font color='#FF0000'>[游客账号]</font>";
			mAccountTv.setText(Html.fromHtml(guestString));
		} else {
			String memberString = BPUserInfo.getInstance().getUserName()
					+ " &nbsp; &nbsp;" + "<font color='#d77e00'>[正式会员]</font>";
			mAccountTv.setText(Html.fromHtml(memberString));
		}
	}
	
	/**
	 * Rereads BPUserInfo on each call, so calling it after a bind or upgrade updates this screen
	 * without rebuilding it.
	 */
	public void refreshView()
	{
		
		System.out.println("===refreshView()");
		initAccName();
		String phone = BPUserInfo.getInstance().getPhone();
		System.out.println("RefreshView--------phone=" + phone);
		// A bound phone is masked to its first three and last four characters, e.g. 12345678901
		// shows as 123****8901. The text is then disabled so it no longer opens binding; the empty
		// case brings back the orange, clickable prompt.
		if (!"".equals(phone) && mUserPhoneTv != null && mBindPhoneIv != null)
		{
			String tmp = phone.substring(0, 3);
			tmp += "****";
			tmp += phone.substring(7, 11);
			mUserPhoneTv.setText(tmp);
			// Black is set explicitly because an earlier refresh may have turned this text orange.
			mUserPhoneTv.setTextColor(getResources().getColor(R.color.black));
			mUserPhoneTv.setEnabled(false);
			mBindPhoneIv.setVisibility(View.GONE);
		}
		else
		{
			mBindPhoneIv.setVisibility(View.VISIBLE);
			mUserPhoneTv.setText(R.string.acc_manager_bind_phone_now);
			mUserPhoneTv.setTextColor(getResources().getColor(R.color.bp_color_orange));
			mUserPhoneTv.setEnabled(true);
		}
		
		// Unlike initView, this both shows and hides the password, bind-phone and guest rows, so
		// it follows status changes in either direction.
		if(BPUserInfo.getInstance().getStatus() != 2 && BPUserInfo.getInstance().getStatus() != 0){
			if (mModifyPwdLayout != null)
				mModifyPwdLayout.setVisibility(View.VISIBLE);
			mBindPhoneLayout.setVisibility(View.VISIBLE);
			mGuest2Normal.setVisibility(View.GONE);
		}
		else {
			if (mModifyPwdLayout != null)
				mModifyPwdLayout.setVisibility(View.GONE);
			mBindPhoneLayout.setVisibility(View.GONE);
			mGuest2Normal.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Inflates into this view as root, so every child found below belongs to this layout.
	 */
	private void initView() {
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext,
						"ty_view_acc_manager"), this);
		mTitleLeftBtn = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_left_btn"));
		mTitleText = (TextView)mView.findViewById(MResource.findViewId(mContext, "tv_title"));
		
		mAccountTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "ty_tv_account_name"));
		mRegisterTimeTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "ty_tv_register_time"));
		initAccName();
		mRegisterTimeTv.setText(BPUserInfo.getInstance().getCreateTime());
		mBindPhoneLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "ty_rl_account_safety"));
		mGuest2Normal = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "ty_rl_account_guest2normal"));
		mUserPhoneTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "ty_tv_user_phone"));
		mBindPhoneIv = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_triangle_bindphone"));
		mUpdatePhoneTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "ty_tv_update_phone"));
		// Masks the phone the same way as refreshView and also needs at least 11 characters;
		// unlike refreshView, it leaves the text color as the layout sets it.
		String phone = BPUserInfo.getInstance().getPhone();

		if(!phone.equals(""))
		{
			String tmp = phone.substring(0, 3);
			tmp += "****";
			tmp += phone.substring(7, 11);
			mUserPhoneTv.setText(tmp);
			mUserPhoneTv.setEnabled(false);
			mBindPhoneIv.setVisibility(View.GONE);
		}
		else
		{
			mBindPhoneIv.setVisibility(View.VISIBLE);
			mUserPhoneTv.setText(R.string.acc_manager_bind_phone_now);
			mUserPhoneTv.setTextColor(getResources().getColor(R.color.bp_color_orange));
			mUserPhoneTv.setEnabled(true);
		}

		mModifyPwdLayout = (RelativeLayout)mView.findViewById(MResource.findViewId(mContext, "ty_rl_account_modify_pwd"));
		// Hides rows only for status 2 or 0; every other status keeps the visibility set by the
		// layout.
		if(BPUserInfo.getInstance().getStatus() == 2 || BPUserInfo.getInstance().getStatus() == 0){
			mModifyPwdLayout.setVisibility(View.GONE);
			mBindPhoneLayout.setVisibility(View.GONE);
			mGuest2Normal.setVisibility(View.VISIBLE);
		}
		mChargeRecordLayout = (RelativeLayout)mView.findViewById(MResource.findViewId(mContext, "ty_rl_account_charge_record"));
		mVersionCodeTv = (TextView) mView.findViewById(MResource.findViewId(
				mContext, "ty_tv_app_versioncode"));
		// Combines the game version from BPUserInfo with a fixed SDK label.
		mVersionCodeTv.setText("游戏:" + BPUserInfo.getInstance().getGameVersion() + "    SDK:3.1.4");
		mLogoutLayout = (RelativeLayout) mView.findViewById(MResource
				.findViewId(mContext, "ty_rll_account_logout"));
	}

	private void initListener() {
		mTitleLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first notifies the platform entry through BPDoExit, then pops this screen
				// through BPViewHelper.
				BPPlatformEntry.getInstance().BPDoExit();
				BPViewHelper.showPrevious(mContext);
			}

		});
		
		mModifyPwdLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				    // The fix-password view is fetched only after showNext, then has cleanUp
				    // called and gets the keyboard.
				    BPViewHelper.showNext(BPViewHelper.VIEW_ID_FIX_PASSWORD, mContext);
					BPFixPasswordView view = (BPFixPasswordView) BPViewHelper.getView(BPViewHelper.VIEW_ID_FIX_PASSWORD);
					view.cleanUp();
					view.showKeyBoard();
			}
		});

		mChargeRecordLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(mContext, BPChargeRecordActivity.class);
			    mContext.startActivity(intent);

			}
		});

		// The orange bind-now text is enabled only while no phone is bound.
		mUserPhoneTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bindPhoneView();
			}
		});

		mGuest2Normal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		
		mLogoutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutWarning();
			}
		});

	}

	/**
	 * Switches to the bind-phone view, then fetches it from BPViewHelper to raise its keyboard.
	 */
	private void bindPhoneView() {
		BPViewHelper.showNext(BPViewHelper.VIEW_ID_BIND_PHONE, mContext);
		TYPasswordBindPhoneView tview = (TYPasswordBindPhoneView) BPViewHelper.getView(BPViewHelper.VIEW_ID_BIND_PHONE);
		tview.showKeyBoard();
	}

	/**
	 * The lint suppression covers the Builder constructor that takes a theme argument, which older
	 * API levels lack.
	 */
	@SuppressLint("NewApi")
	private void showLogoutWarning() {
		new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle("确认退出吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Teardown runs in order: the pendant is destroyed, the
								// BPViewHelper views are cleaned up, then the platform logout
								// runs; the negative button only dismisses.
								BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
								BPViewHelper.cleanUp();
								BPPlatformEntry.getInstance().BPLogout(mContext);
							}
						})
				.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

}
