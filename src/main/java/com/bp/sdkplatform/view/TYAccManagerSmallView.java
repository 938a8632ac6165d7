/*
 * Builds the compact account-manager panel. It inflates its layout, fills in the name,
 * registration time and masked phone from the BPUserInfo singleton, and shows either the member or
 * the guest button group depending on status. The constructors run initView, initListener and
 * initData in that order, so listeners attach to views already found and the voucher request goes
 * out after the voucher button exists. The voucher count travels through the "voucher_num"
 * preference: initData seeds it, BPHttpAction replies to mHandler, and mHandler writes the new
 * count, then posts a refresh that reads the preference back onto the button.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.activity.BPChargeRecordActivity;
import com.bp.sdkplatform.activity.TYFixPwdActivity;
import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TYAccManagerSmallView extends RelativeLayout {
	private Context mContext = null;
	private RelativeLayout mView = null;
	private ImageView mBackIv = null;
	private TextView mAccountTv = null;
	private TextView mRegisterTimeTv = null;
	private RelativeLayout mUserPhoneLayouout = null;
	private TextView mUserPhoneTv = null;
	private TextView mModifyPhoneTv = null;
	private Button mQueryVoucherBtn = null;
	private LinearLayout mGuestFunctionLayout = null;
	private LinearLayout mOtherFunctionLayout = null;
	private Button mModifyPwdBtn = null;
	private Button mChargeRecordBtn = null;
	
	private Button mGuest2NormalBtn = null;
	private Button mGuestChargeRecoedBtn = null;
	
	/**
	 * Last known voucher count; refreshVoucherNum reloads it from the "voucher_num" preference
	 * before showing it, so the preference decides what the button displays.
	 */
	private int mVouchersNum;
	/**
	 * Private code that tells mHandler to redraw the voucher button; queuing it makes the redraw
	 * follow the preference write.
	 */
	private static final int UPADATE_VOUCHER_NUM = 1;
	
	public TYAccManagerSmallView(Context context) {
		super(context);
		this.mContext = context;
		initView();
		initListener();
		initData();
	}

	public TYAccManagerSmallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
		initListener();
		initData();
	}

	public TYAccManagerSmallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
		initListener();
		initData();
	}
	
	/**
	 * Made by a field initializer, so it exists before any constructor body calls initData; tied
	 * to the main looper, so the view updates in handleMessage run on the UI thread whichever
	 * thread sends the reply.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// voucher list response
				case BPWhats.GET_VOUCHER_NUM:
				{
					// Expects msg.obj to carry the reply text, e.g. {"result":0,"list":[{},{}]}
					// gives a count of 2.
					String result = msg.obj.toString();
					Log.i("getVoucherNum", result);
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						int resultCode = jsonObject.getInt("result");
						// Only a zero result code replaces the count; any other code, or a parse
						// error, keeps the value loaded earlier from the preference.
						if (resultCode == 0)
						{
							JSONArray jsonVoucherInfo = jsonObject.getJSONArray("list");
							mVouchersNum = jsonVoucherInfo.length();
						}
						
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					finally{
						// Runs on success and failure alike, so the preference always ends up
						// holding mVouchersNum, new or unchanged.
						PrefUtil.setPref("voucher_num", mVouchersNum);
					}
					
					// Queued rather than calling refreshVoucherNum directly; the refresh rereads
					// the preference written just above.
					mHandler.sendEmptyMessage(UPADATE_VOUCHER_NUM);

					break;
				}
			
				
				case UPADATE_VOUCHER_NUM:
					refreshVoucherNum();
					break;
				default:
					super.handleMessage(msg);
			}
		}
	};
	
	private void initData()
	{
		// Seeds the count from the cache (0 if never stored), so a failed request still leaves a
		// value to save.
		mVouchersNum = PrefUtil.getPref("voucher_num", 0);
		
		// Asynchronous; the reply comes back to mHandler as GET_VOUCHER_NUM.
		BPHttpAction.getVoucherDetail(mHandler);
	}

	private void initView() {
		// Inflated with this view as root, so the layout is attached here and the returned root is
		// this view itself.
		mView = (RelativeLayout)LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext,"ty_smallview_normal_acc_manager"), this);
		mBackIv = (ImageView)mView.findViewById(MResource.findViewId(mContext, "ty_iv_left_btn"));
		mAccountTv = (TextView)mView.findViewById(MResource.findViewId(mContext, "ty_tv_account_info_username"));
		mRegisterTimeTv = (TextView)mView.findViewById(MResource.findViewId(mContext, "ty_tv_account_info_registertime"));
		mUserPhoneLayouout = (RelativeLayout)mView.findViewById(MResource.findViewId(mContext, "ty_rl_account_info_user_phone"));
		mUserPhoneTv = (TextView)mView.findViewById(MResource.findViewId(mContext, "ty_tv_account_info_user_phone"));
		mModifyPhoneTv = (TextView)mView.findViewById(MResource.findViewId(mContext, "ty_tv_account_info_bind_phone"));
		mQueryVoucherBtn = (Button)mView.findViewById(MResource.findViewId(mContext, "ty_btn_account_info_voucher"));
		
		// Shows the cached count right away; the button was just found, so the null check in
		// refreshVoucherNum passes.
		refreshVoucherNum();
		
		mGuestFunctionLayout = (LinearLayout)mView.findViewById(MResource.findViewId(mContext, "ty_guest_acc_manager_functions"));
		mOtherFunctionLayout = (LinearLayout)mView.findViewById(MResource.findViewId(mContext, "ty_normal_acc_manager_functions"));
		mModifyPwdBtn = (Button)mView.findViewById(MResource.findViewId(mContext, "ty_normal_acc_manager_modify_pwd"));
		mChargeRecordBtn = (Button)mView.findViewById(MResource.findViewId(mContext, "ty_normal_acc_manager_charge_record"));
		
		mGuest2NormalBtn = (Button)mView.findViewById(MResource.findViewId(mContext, "ty_btn_guest2normal"));
		mGuestChargeRecoedBtn =  (Button)mView.findViewById(MResource.findViewId(mContext, "ty_guest_acc_manager_charge_record"));
		
		initAccName();
	
		mRegisterTimeTv.setText(BPUserInfo.getInstance().getCreateTime());
		// Any status other than 2 or 0 gets the phone row and member functions; status 2 or 0 gets
		// the guest functions instead.
		if(BPUserInfo.getInstance().getStatus() != 2 && BPUserInfo.getInstance().getStatus() != 0){
			mUserPhoneLayouout.setVisibility(View.VISIBLE);
			mOtherFunctionLayout.setVisibility(View.VISIBLE);
			mGuestFunctionLayout.setVisibility(View.GONE);
			
		}
		else {
			mUserPhoneLayouout.setVisibility(View.GONE);
			mOtherFunctionLayout.setVisibility(View.GONE);
			mGuestFunctionLayout.setVisibility(View.VISIBLE);
		}
		String phone = BPUserInfo.getInstance().getPhone();
		
		// A bound phone is masked to its first three and last four characters, e.g. 12345678901
		// becomes 123****8901; substring(7, 11) needs at least 11 characters.
		if(!phone.equals("")){ 
			String tmp = phone.substring(0, 3);
			tmp += "****";
			tmp += phone.substring(7, 11);
			mUserPhoneTv.setText(tmp);
			mModifyPhoneTv.setText(Html.fromHtml("<u>更换手机</u>"));
		}else{
			mUserPhoneTv.setText("尚未绑定");
			mModifyPhoneTv.setText(Html.fromHtml("<u>绑定手机</u>"));
		}
}

	
	private void initListener() {
		// 返回键
		mBackIv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TYAccManagerViewsHelper.showPrevious();
			}
		});
		
		// 绑定/更换手机
		mModifyPhoneTv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reads the phone again at click time to pick between the update-phone and
				// bind-phone panels.
				String phone = BPUserInfo.getInstance().getPhone();
				if (!phone.equals(""))
				{
					TYAccManagerViewsHelper.setDisplayedChild(TYAccManagerViewsHelper.VIEW_ID_ACC_MANAGER_UPDATEPHONE, true);
					// The panel is fetched after it is displayed, then given the keyboard and
					// prefilled with the current phone.
					TYUpdatePhoneVerifyPwdView updatePhoneVerifyPwdView = (TYUpdatePhoneVerifyPwdView) TYAccManagerViewsHelper.getView(TYAccManagerViewsHelper.VIEW_ID_ACC_MANAGER_UPDATEPHONE);
					updatePhoneVerifyPwdView.showKeyBoard();
					updatePhoneVerifyPwdView.initUserNameEdtTxt(phone);
				}
				else
				{
					TYAccManagerViewsHelper.setDisplayedChild(TYAccManagerViewsHelper.VIEW_ID_ACC_MANAGER_BINDPHONE, true);
				}
			}
		});
		
		// 查询代金卷
		mQueryVoucherBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TYAccManagerViewsHelper.setDisplayedChild(TYAccManagerViewsHelper.VIEW_ID_ACC_MANAGER_QUERY_VOUCHER, true);
			}
		});
		
		// 转成正式会员按钮
		mGuest2NormalBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TYAccManagerViewsHelper.setDisplayedChild(TYAccManagerViewsHelper.VIEW_ID_ACC_MANAGER_GUEST2NORMAL, true);
			}
		});
		
		// 修改密码
		mModifyPwdBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(mContext, TYFixPwdActivity.class);
			    mContext.startActivity(intent);
			}
		});
		
		// 充值记录
		mChargeRecordBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(mContext, BPChargeRecordActivity.class);
			    mContext.startActivity(intent);				
			}
		});
		
		// 游客的充值记录
		mGuestChargeRecoedBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    // Guests open the same charge-record activity as members; only the visible button
			    // differs.
			    Intent intent = new Intent(mContext, BPChargeRecordActivity.class);
			    mContext.startActivity(intent);				
			}
		});
	}
	
		private void initAccName() {
			// Status 2 appends a red guest tag; both branches pass the name through Html.fromHtml,
			// so any markup in it is rendered.
			if (BPUserInfo.getInstance().getStatus() == 2) {
				String guestString = BPUserInfo.getInstance().getUserName()
						+ " &nbsp; &nbsp;" + "<font color='#FF0000'>[游客账号]</font>";
				mAccountTv.setText(Html.fromHtml(guestString));
			} else {
				String memberString = BPUserInfo.getInstance().getUserName();
				mAccountTv.setText(Html.fromHtml(memberString));
			}
		}
	
	/**
	 * Public, and safe to call before the button is found thanks to the null check; it always
	 * rereads "voucher_num" rather than trusting the field.
	 */
	public void refreshVoucherNum()
	{
		mVouchersNum = PrefUtil.getPref("voucher_num", 0);
		if (mQueryVoucherBtn != null)
			mQueryVoucherBtn.setText(mVouchersNum + "张可用");
	}
		
	
}
