/*
 * Builds the account-management screen of the SDK from the "bp_view_acc_manager" layout and fills
 * it from the BPUserInfo singleton: avatar, nickname, user name, masked phone and e-mail, and the
 * game version. A signed-in user gets working rows for profile, password, phone and e-mail
 * binding, charge records and logout; a guest gets the same layout with those rows disabled and an
 * extra row for upgrading to a formal account. Taps move to other screens through
 * BPViewHelper.showNext, then fetch that screen with BPViewHelper.getView. When
 * BPPasswordBindMailView.isFixedMail is set, a user-info request runs and its reply comes back
 * through mHandler, which refreshes the e-mail row.
 */
package com.bp.sdkplatform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.BPChargeRecordActivity;
import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPUserHttpUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdk.account.BPPrivateFile;

import org.json.JSONException;
import org.json.JSONObject;

public class BPAccManagerView extends RelativeLayout {
    private final static String TAG = "BPACCMANGERVIEW";

    private RelativeLayout mView;
    private ImageView mTitleLeftBtn;
    private TextView mTitleText;
    private ImageView mUserIcon;
    private ImageView mUserSex;
    private TextView mUserName;
    private TextView mUserNickname;
    private TextView mPhoneBinding;
    private TextView mEmailBinding;
    private TextView mAppVersionCode;

    private RelativeLayout mUserProfileLayout;
    private RelativeLayout mModifyPwdLayout;
    private RelativeLayout mBindPhoneLayout;
    private RelativeLayout mBindEmailLayout;
    private RelativeLayout mChargeRecord;
    private RelativeLayout mAppVersion;
    private RelativeLayout mLogoutLayout;
    private RelativeLayout mGuestToFormal;
    
    
    private Bitmap head;// 头像Bitmap
    /**
     * Directory where initHeadImage looks for a stored avatar; the file name is the user name plus
     * ".jpg".
     */
    private static String headPath = "/sdcard/BPSDK/";
    /**
     * Image-loader options for a guest's avatar, built around the "bp_head_icon_default" drawable;
     * only initGuest assigns it.
     */
    private DisplayImageOptions defaultUserIcon;

    private Context mContext;

    /**
     * Bound to the main looper, so the reply to requestUserInfo can update views even when it is
     * posted from another thread. Only what == 1 is handled, which matches the code passed to
     * requestUserInfo in init.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is expected to hold the reply body as JSON text; a body that does
                    // not parse, or that lacks "result", is caught and only logged.
                    String rst = msg.obj.toString();
                    try {
                        JSONObject result = new JSONObject(rst);
                        String isAvail = result.getString("result");
                        // On "0" the pending-mail flag is cleared first, so later inits of this
                        // view do not request again, then parseResult updates the stored user info
                        // and initEmail re-renders the e-mail row from it.
                        if (isAvail.equals("0")) {
                            BPPasswordBindMailView.isFixedMail = false;
                            BPUserHttpUtil.parseResult(rst);
                            initEmail();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The constructors that take an AttributeSet always build the signed-in layout, whatever the
     * account type; only the one-argument constructor checks for a guest.
     */
    public BPAccManagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public BPAccManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Picks the layout once, at construction; if the user changes from guest to formal account, a
     * new instance is needed to show the full set of rows.
     */
    public BPAccManagerView(Context context) {
        super(context);
        mContext = context;
        if (BPUserInfo.getInstance().isGuest()) {
            initGuest();
        } else {
            init();
        }

    }

    /**
     * Inflates the layout into this view, binds each row and sets its tap handler, then fills the
     * phone and e-mail rows. Every lookup goes through MResource by name, so renaming an id in the
     * layout breaks the cast or the listener set-up here.
     */
    private void init() {
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                MResource.findLayout(mContext, "bp_view_acc_manager"), this);

        mTitleLeftBtn = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_left_btn"));
        mTitleText = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_title"));

        mUserIcon = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_profile_photo"));
        initHeadImage();

        mUserSex = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_profile_sex"));
        initSex();

        mUserNickname = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_profile_nickname"));
        mUserNickname.setText(BPUserInfo.getInstance().getNickName());

        mUserName = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_profile_username"));
        mUserName.setText(BPUserInfo.getInstance().getUserName());
        
        System.out.println("----显示的账户名："+BPUserInfo.getInstance().getUserName());

        mPhoneBinding = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_acc_manager_phonebinding"));
        mEmailBinding = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_acc_manager_emailbinding"));
        mAppVersionCode = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_app_versioncode"));
        
        mAppVersionCode.setText("Game:" +BPUserInfo.getInstance().getGameVersion() + "    SDK:" + "3.1.4");
        System.out.println("Game：" +BPUserInfo.getInstance().getGameVersion() + "SDK:" + "3.1.4");

        // The back arrow does more than go back: it removes the pendant, clears BPViewHelper's
        // screens and calls accLogout with mode 1. The logout row instead asks for confirmation
        // and then calls BPLogout.
        mTitleLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
            	BPViewHelper.cleanUp();
            	BPLoginUtil.accLogout(mContext, 1);
            }
        });

        mUserProfileLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "rl_user_profile"));
        mUserProfileLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BPViewHelper.showNext(BPViewHelper.VIEW_ID_USER_INFO, mContext);
            }
        });

        mModifyPwdLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_fix_pwd"));
        // For accounts whose status is 2, the change-password row is hidden and gets no listener.
        if (BPUserInfo.getInstance().getStatus() == 2) {
            mModifyPwdLayout.setVisibility(View.GONE);
        } else {
            mModifyPwdLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	BPViewHelper.showNext(BPViewHelper.VIEW_ID_FIX_PASSWORD, mContext);
                	// The view is fetched only after showNext has run. cleanUp then resets it
                	// before the keyboard opens.
                	BPFixPasswordView view = (BPFixPasswordView)BPViewHelper.getView(BPViewHelper.VIEW_ID_FIX_PASSWORD);
                	view.cleanUp();
                	view.showKeyBoard();

                }
            });
        }
        
        // Each binding screen is fetched after showNext so that the instance being shown is the
        // one that opens the keyboard; the cast assumes BPViewHelper keeps that type under this
        // id.
        mBindPhoneLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_bind_phone"));
        mBindPhoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	BPViewHelper.showNext(BPViewHelper.VIEW_ID_BIND_PHONE, mContext);
            	BPPasswordBindPhoneView tview = (BPPasswordBindPhoneView)BPViewHelper.getView(BPViewHelper.VIEW_ID_BIND_PHONE);
            	tview.showKeyBoard();
            	
            }
        });

        mBindEmailLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_bind_email"));
        mBindEmailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               	BPViewHelper.showNext(BPViewHelper.VIEW_ID_BIND_MAIL, mContext);
            	
            	BPPasswordBindMailView tview = (BPPasswordBindMailView)BPViewHelper.getView(BPViewHelper.VIEW_ID_BIND_MAIL);
            	tview.showKeyBoard();
               	
            }
        });
        // Charge records open as a separate Activity started from mContext, not as another
        // BPViewHelper screen.
        mChargeRecord = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_charge_record"));
		mChargeRecord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,BPChargeRecordActivity.class);
				mContext.startActivity(intent);
			}
		});

        mAppVersion = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_app_version"));
        // The version row only displays text, so it is disabled in both layouts.
        mAppVersion.setEnabled(false);

        mLogoutLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_logout"));
        mLogoutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	showLogoutWarning();
            }
        });

        // initEmail runs before the optional server request, so the row shows the locally known
        // state at once and is refreshed by mHandler if a reply with result "0" arrives.
        initEmail();
        initPhone();
        if(BPPasswordBindMailView.isFixedMail) {
            Log.d("sam", "-----isFixedMail = true--------");
            BPUserHttpUtil.requestUserInfo(mHandler,1);
        }
        
    }

    /**
     * Guest version of init, on the same layout. The avatar comes through ImageLoader from the
     * user's picture URL rather than from a stored file, and the password, phone, e-mail and
     * charge rows are disabled and given the plain background. initPhone and initEmail are not
     * called here, so those rows keep their layout text.
     */
    void initGuest() {
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                MResource.findLayout(mContext, "bp_view_acc_manager"), this);

        mTitleLeftBtn = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_left_btn"));
        mTitleText = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_title"));

        mUserIcon = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_profile_photo"));
        // The default drawable in these options is what the guest avatar shows in place of a
        // downloaded image.
        defaultUserIcon = BPImageOptions.initImageOptions(MResource
                .findDrawable(mContext, "bp_head_icon_default"));
        Log.d("sam", "iamge url = " + BPUserInfo.getInstance().getUserPicUrl());
        ImageLoader.getInstance().displayImage(
                BPUserInfo.getInstance().getUserPicUrl(), mUserIcon,
                defaultUserIcon);

        mUserSex = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_profile_sex"));
        initSex();

        mUserNickname = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_profile_nickname"));
        mUserNickname.setText(BPUserInfo.getInstance().getNickName());

        mUserName = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_profile_username"));
        mUserName.setText(BPUserInfo.getInstance().getUserName());

        // This row stays hidden for signed-in users and is shown only here.
        mGuestToFormal = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "rl_guest_to_formal"));
        mGuestToFormal.setVisibility(View.VISIBLE);
        mGuestToFormal.setEnabled(true);

        mPhoneBinding = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_acc_manager_phonebinding"));
        mEmailBinding = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_acc_manager_emailbinding"));
        mAppVersionCode = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_app_versioncode"));
        mAppVersionCode.setText("Game:" + BPUserInfo.getInstance().getGameVersion() + "    SDK:" + "3.1.4");
        System.out.println("Game" +BPUserInfo.getInstance().getGameVersion() + "SDK:" + "3.1.4");

        mModifyPwdLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_fix_pwd"));
        mModifyPwdLayout.setEnabled(false);
        mModifyPwdLayout.setBackgroundResource(R.drawable.bp_public_background);

        mBindPhoneLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_bind_phone"));
        mBindPhoneLayout.setEnabled(false);
        mBindPhoneLayout.setBackgroundResource(R.drawable.bp_public_background);

        mBindEmailLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_bind_email"));
        mBindEmailLayout.setEnabled(false);
        mBindEmailLayout.setBackgroundResource(R.drawable.bp_public_background);
        
        mChargeRecord = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_charge_record"));
        mChargeRecord.setEnabled(false);
        mChargeRecord.setBackgroundResource(R.drawable.bp_public_background);

        mAppVersion = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_app_version"));
        mAppVersion.setEnabled(false);

        mLogoutLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "layout_logout"));
        mLogoutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	showLogoutWarning();
            	
            }
        });
        
        // Upgrading a guest is handled entirely by the screen that BPViewHelper registers under
        // VIEW_ID_GUEST_TO_NORMAL.
        mGuestToFormal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("------你点击了转正按钮，准备转正！----");
				BPViewHelper.showNext(BPViewHelper.VIEW_ID_GUEST_TO_NORMAL, mContext);
			}
		});

        mTitleLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
            	BPViewHelper.cleanUp();
            	BPLoginUtil.accLogout(mContext, 1);
            }
        });

        mUserProfileLayout = (RelativeLayout) mView.findViewById(MResource.findViewId(mContext, "rl_user_profile"));
        mUserProfileLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BPViewHelper.showNext(BPViewHelper.VIEW_ID_USER_INFO, mContext);
            }
        });
    }
    /**
     * Shows a confirm dialog. "确定" removes the pendant, clears the view stack and logs out through
     * BPPlatformEntry, in that order. "返回" only closes the dialog.
     */
    private void showLogoutWarning(){
		new AlertDialog.Builder(mContext).setTitle("确认退出吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
						BPViewHelper.cleanUp();
						BPPlatformEntry.getInstance().BPLogout(mContext);
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
    // 初始化头像
    public void initHeadImage() {
    	// A stored file named after the current user, for example "<user>.jpg" under headPath,
    	// takes priority; if decodeFile returns null because the file is missing or unreadable,
    	// the bundled default icon is used.
    	String username = BPUserInfo.getInstance().getUserName();
    	String filename = headPath + username + ".jpg";
		Bitmap bt = BitmapFactory.decodeFile(filename);// 从Sd中找头像，转换成Bitmap
		if (bt != null) {
			@SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(bt);// 转换成drawable
			mUserIcon.setImageDrawable(drawable);
		} else {
		    /**
		     * 如果SDcard中没有，则最默认一个头像
		     */
			mUserIcon.setImageDrawable(this.getResources().getDrawable(
					MResource.findDrawable(mContext, "bp_head_icon_default")));
		}
	}
    /**
     * Reads and prints the stored sex value; mUserSex is left with the image the layout gives it.
     */
    public void initSex() {
        String userSex = BPUserInfo.getInstance().getSex();
        System.out.printf("----sex=%s\n",userSex);
        "2".equals(userSex);
    }
    /**
     * Re-applies the stored user name; an empty value leaves the current text in place. Other
     * screens can call this and initNickName after editing the profile.
     */
    public void initUserName() {
        String username = BPUserInfo.getInstance().getUserName();
        if (!"".equals(username))
            mUserName.setText(username);
    }
    public void initNickName() {
        String nickname = BPUserInfo.getInstance().getNickName();
        System.out.printf("----nickname=%s\n",nickname);
        if (!"".equals(nickname))
            mUserNickname.setText(nickname);
    }
    public void initPhone() {
    	// Masking keeps characters 0 to 2 and 7 to 10, so the number must be at least 11
    	// characters long. Example: "12345678901" becomes "123****8901". An empty string leaves
    	// the layout text.
    	String phoneString = BPUserInfo.getInstance().getPhone();
        if(!"".equals(phoneString)) {
            String tmp = phoneString.substring(0, 3);
            tmp += "****";
            tmp += phoneString.substring(7, 11);
            mPhoneBinding.setText(tmp);
            mPhoneBinding.setTextColor(Color.rgb(0x40, 0x40, 0x40));
        }     
    }

    public void initEmail() {
        String email = BPUserInfo.getInstance().getEmail();
        // The default text is set first, so that each branch below only needs to overwrite it when
        // there is something else to show.
        mEmailBinding.setText(MResource.findString(mContext, "bp_public_bind_now"));
        
      
        if (!"".equals(email)) {
            String tmp;
            int len = email.length();
            if (len > 7) {
                tmp = email.substring(0, 3);
                tmp += "****";
                tmp += email.substring(len - 4, len);
            } else {
                int atId = email.indexOf("@");
                int dotId = email.lastIndexOf(".");
                tmp = email.substring(0, atId);
                tmp += "****";
                tmp += email.substring(dotId, len);
            }
            mEmailBinding.setText(tmp);
            mEmailBinding.setTextColor(Color.rgb(0x40, 0x40, 0x40));
        } else {
            // With no bound address on the account, an address saved locally by BPPrivateFile
            // turns the row into the waiting-for-binding text; otherwise the bind-now text set
            // above stays.
            String tmail = BPPrivateFile.getDefaultEmail(mContext);
        	if (!"".equals(tmail)) {//本地存有邮箱，显示等待绑定
        		
        		mEmailBinding.setText(MResource.findString(mContext, "password_bind_mail_layout_string_wait_bind"));
            }
        }

    }
}
