/*
 * Shows a quick guest sign-up screen, where four circles animate while an auto-register request
 * runs and a few status texts then play before login completes. Construction starts a 600 ms Timer
 * that posts MSG_LOADING, and submit checks the network and calls BPHttpAction.autoRegister with
 * mHandler. The reply comes back to mHandler as AUTO_REGISTER_LOGIN or LOGIN_FAILED. A good reply
 * fills BPUserInfo, and a background thread stores the account and then posts
 * MSG_BEGIN_CHANGE_TEXT. That message starts a 1 s Timer that steps the text until doEnd finishes
 * the login. Each Timer only posts messages, so all view changes run in mHandler on the main
 * looper.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BPFastEnterView extends RelativeLayout {
	/**
	 * Private codes handled in mHandler together with the BPWhats reply codes.
	 */
	private static final int  MSG_LOADING        = 0x01;
	private static final int  MSG_CHANGE_TEXT    = 0x02;
	private static final int  MSG_BEGIN_CHANGE_TEXT = 0x03;

	private Context           mContext           = null;
	private RelativeLayout    mView              = null;
	/**
	 * Index of the highlighted circle, cycling 0 to 3.
	 */
	private int     mCircleId          = 0;
	/**
	 * Null whenever the circle animation is not running, which lets submit restart it.
	 */
	private Timer   mLoadTimer         = null;
	private Timer   mChangeTimer       = null;
	private ImageView         mCircle_1          = null;
	private ImageView         mCircle_2          = null;
	private ImageView         mCircle_3          = null;
	private ImageView         mCircle_4          = null;
	private TextView          mTextView          = null;
	private String            mUserName          = "";
	private String            mPassword          = "";
	/**
	 * Text step counter. Values 0 to 2 choose a text, and passing 3 ends the sequence.
	 */
	private int               mTextId            = 0;

	public BPFastEnterView(Context context) {
		super(context);
		mContext = context;
		setup();
	}

	public BPFastEnterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup();
	}

	private void setup() {
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_view_fast_enter"), this);
		mTextView = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv"));
		mCircle_1 = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_circle_1"));
		mCircle_2 = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_circle_2"));
		mCircle_3 = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_circle_3"));
		mCircle_4 = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_circle_4"));

		loading();
	}

	private void loading() {
		// Fires at once and then every 600 ms on the Timer's own thread. It only posts a message,
		// so the images change on the main thread.
		mLoadTimer = new Timer();
		mLoadTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.obtainMessage(MSG_LOADING).sendToTarget();
			}
		}, 0, 600);
	}

	private void changeText() {
		mChangeTimer = new Timer();
		mChangeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.obtainMessage(MSG_CHANGE_TEXT).sendToTarget();
			}
		}, 0, 1000);
	}

	public void submit() {
		// Restarts the animation if mHandler stopped it earlier because the view was hidden.
		if (mLoadTimer == null) {
			loading();
		}
		// Without a network no request is sent: the user gets a toast and is sent back to the
		// previous view.
		if (!HttpUtil.checkNetWorkStatus(mContext)) {
			BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_net_unuse"));
			BPLoginViewsHelper.showPrevious();
		} else {
			BPHttpAction.autoRegister(mHandler);
		}
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADING) {
				// The first tick after the view stops being shown cancels the timer and clears the
				// field.
				if (!isShown() && mLoadTimer != null) {
					mLoadTimer.cancel();
					mLoadTimer = null;
				} else {
					handleCircle();
				}
			} else if (msg.what == MSG_CHANGE_TEXT) {
				handleTextChange();
			} else if (msg.what == MSG_BEGIN_CHANGE_TEXT) {
				changeText();
			} else if (msg.what == BPWhats.LOGIN_FAILED) {
				// request failed
				BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_net_unuse"));
				BPLoginViewsHelper.showPrevious();
			} else if (msg.what == BPWhats.AUTO_REGISTER_LOGIN) {
				// auto register response
				String ret = msg.obj.toString();

				// A reply that cannot be parsed leaves result at 0 and userInfo null. The success
				// branch then throws on userInfo and ends in the catch below, which shows the
				// register-failed toast.
				int result = 0;
				JSONObject userInfo = null;
				try {
					JSONObject json = new JSONObject(ret);
					result = json.getInt("result");
					userInfo = json.getJSONObject("userInfo");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (result == 0) {
					try {
						BPUserInfo user = BPUserInfo.getInstance();
						String uid = userInfo.getString("uid");
						final String username = userInfo.getString("username");
						final String token = userInfo.getString("token");
						int registerType = Integer.parseInt(userInfo.getString("registerType"));
						int status = Integer.parseInt(userInfo.getString("status"));
						String createTime = userInfo.getString("createTime");
						String phone = userInfo.getString("phone");

						user.setUid(uid);
						// The username is DES-decrypted before it is stored, while the uid and
						// token are stored as received.
						user.setUserName(DES.decryptDES(username));
						user.setRegisterType(registerType);
						user.setToken(token);
						user.setStatus(status);
						user.setCreateTime(createTime);

						// The phone is decrypted only when it is not empty. If decryption throws,
						// no phone is set on user.
						if (!phone.equals("")) {
							try {
								phone = DES.decryptDES(phone);
								user.setPhone(phone);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							user.setPhone(phone);
						}
						if (status == 2) {
							user.setGuest(true);
						}

						// Account storage runs off the main thread and posts MSG_BEGIN_CHANGE_TEXT
						// when done, so the status texts only start after storage finishes.
						// BPAccountHelper gets the username as received, while the other calls get
						// the decrypted mUserName.
						new Thread() {
							public void run() {
								try {
									// If decryption throws, mUserName keeps its earlier value,
									// which is initially empty.
									mUserName = DES.decryptDES(username);
									mPassword = "hackme";
								} catch (Exception e) {
									e.printStackTrace();
								}
								BPPrivateFile.setDefalutAccount(mContext, mUserName);
								BPPrivateFile.setDefalutPassword(mContext, mPassword);

								BPAccountHelper.saveAccount(mContext, username, "hackme");
								PrefUtil.setGuestAccount(mContext, mUserName);

								mHandler.obtainMessage(MSG_BEGIN_CHANGE_TEXT).sendToTarget();
							}
						}.start();

					} catch (Exception e) {
						e.printStackTrace();
						BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_register_result_failed"));
						BPLoginViewsHelper.showPrevious();
					}
				} else if (10001 == result) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_param_can_not_empty"));
					BPLoginViewsHelper.showPrevious();
				} else if (10006 == result) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_invaild_param_value"));
					BPLoginViewsHelper.showPrevious();
				} else if (10004 == result) {
					BPToast.makeText(mContext, MResource.findString(mContext, "bp_err_network_error"));
					BPLoginViewsHelper.showPrevious();
				} else {
					BPToast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_register_result_failed"));
					BPLoginViewsHelper.showPrevious();
				}
			}
		};
	};

	/**
	 * Resets all four circles to cir_02 and then sets the one at mCircleId to cir_01. For example,
	 * mCircleId 2 lights the third circle, the next tick lights the fourth, and the one after
	 * wraps back to the first.
	 */
	private void handleCircle() {
		mCircle_1.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_02"));
		mCircle_2.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_02"));
		mCircle_3.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_02"));
		mCircle_4.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_02"));

		if (mCircleId == 0) {
			mCircle_1.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_01"));
		} else if (1 == mCircleId) {
			mCircle_2.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_01"));
		} else if (2 == mCircleId) {
			mCircle_3.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_01"));
		} else if (3 == mCircleId) {
			mCircle_4.setImageResource(MResource.findDrawable(mContext, "bp_loading_cir_01"));
		}

		mCircleId++;
		if (mCircleId > 3) {
			mCircleId = 0;
		}
	}

	/**
	 * Ticks arrive at 0, 1, 2 and 3 s. The first three show texts for mTextId 0, 1 and 2. The
	 * fourth leaves tmp empty and raises mTextId to 4, so both timers stop, doEnd runs and the
	 * text is cleared.
	 */
	private void handleTextChange() {
		String tmp = "";
		if (mTextId == 0) {
			tmp = mContext.getResources().getString(MResource.findString(mContext, "bp_public_fr_make_username"));
		} else if (1 == mTextId) {
			tmp = mContext.getResources().getString(MResource.findString(mContext, "bp_public_fr_login_guest"));
		} else if (2 == mTextId) {
			tmp = mContext.getResources().getString(MResource.findString(mContext, "bp_public_fr_bind_phone_warning"));
		}

		mTextId++;

		if (mTextId > 3) {
			if (mLoadTimer != null) {
				mLoadTimer.cancel();
				mLoadTimer = null;
			}
			if (mChangeTimer != null) {
				mChangeTimer.cancel();
				mChangeTimer = null;
			}

			doEnd();
		}

		mTextView.setText(tmp);
	}

	/**
	 * Turns on auto login, clears the third-party flag, sets loginBy to 0, makes sure the user is
	 * marked logged in and dismisses the dialog. Status 2, 4 or 5 then leads to the
	 * guest-to-normal warning, and any other status leads to the direct login-success path.
	 */
	private void doEnd() {
		PrefUtil.setAutoTrue(mContext);
		PrefUtil.setIsLoginThird(mContext, false);
		BPUserInfo.getInstance().setLoginBy(0);
		if (!BPUserInfo.getInstance().isLogin()) {
			BPUserInfo.getInstance().setIsLogin(true);
		}
		BPLoginUtil.dismissDiag();

		int userStatus = BPUserInfo.getInstance().getStatus();
		if (2 == userStatus || 5 == userStatus || 4 == userStatus) {
			BPLoginUtil.showGuest2NormalWarning(mContext);
		} else {
			BPLoginUtil.doLoginSuccessed();
		}
	}
}
