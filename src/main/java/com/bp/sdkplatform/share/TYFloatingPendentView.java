/*
 * Shows a draggable floating logo and a slide-out menu as two separate windows added straight to
 * the WindowManager. The constructors read the screen size and an optional saved position. init
 * builds both sets of window params, adds the menu window and then the logo window, and hides both
 * until show is called. Dragging moves the logo window; on release, a chain of handler messages
 * slides it to the nearer screen edge, and a Timer task keeps posting a message that dims the logo
 * and half-hides it at that edge. Clicking the logo toggles the menu with XML animations, menu
 * items open platform screens, a chat or a logout dialog, and the logo position is saved to
 * preferences when its window is removed.
 */
package com.bp.sdkplatform.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.activity.BPPublicActivity;
import com.bp.sdkplatform.chat.BPChatParams;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.bp.sdkplatform.util.ScreenShotTools;
import com.bp.sdkplatform.view.BPViewHelper;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends RelativeLayout, but init adds logoWindow and menuWindow to the window manager rather
 * than this view; the instance itself is the logo image's touch listener.
 */
public class TYFloatingPendentView extends RelativeLayout implements
		View.OnTouchListener {
	/**
	 * Preference keys for the saved logo position, written by removelogoWindow and read by the
	 * three-argument constructor.
	 */
	public final static String BP_PENDANT_Y = "pendant_y";
	public final static String BP_PENDANT_X = "pendant_x";
	/**
	 * Static cache filled lazily by getStatusBarHeight and shared by every instance; 0 means not
	 * read yet.
	 */
	private static int statusBarHeight;

	private WindowManager mWindowManager;
	/**
	 * Logo window params; with LEFT|TOP gravity, x and y are pixel offsets from the top-left,
	 * changed by dragging, edge snapping and rotation.
	 */
	private WindowManager.LayoutParams mLogoWmParams;
	/**
	 * Menu window params; refreshFloatMenu places them beside the logo, on whichever side it is
	 * docked.
	 */
	private WindowManager.LayoutParams mMenuWmParams;
	/**
	 * The inflated button strip that is animated; menuWindow below is the wrapper that is actually
	 * added to the window manager.
	 */
	private LinearLayout menuLayout;
	private View logoWindow;
	private LinearLayout menuWindow;

	Display currentDisplay;

	private Context mContext;
	private static final String TAG = "FloatingWindow";

	/**
	 * Half the logo width in pixels, set in init.
	 */
	private int logo_r;
	private int menu_h;

	/**
	 * Touch coordinates: the InScreen values are raw positions with the status bar height
	 * subtracted from y, and the InView values are the touch offset inside the logo, so
	 * subtracting them keeps the logo under the finger.
	 */
	private float xDownInScreen;
	private float yDownInScreen;
	private float xInScreen;
	private float yInScreen;
	private float xInView;
	private float yInView;

	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Which edge the logo is docked at; it selects the animations, the half-hidden image and the
	 * side the menu opens on.
	 */
	private boolean mIsRight;


	/**
	 * Message codes handled by mTimerHandler.
	 */
	private final int HANDLER_TYPE_HIDE_LOGO = 100;
	private final int HANDLER_TYPE_UPDATE_LOGO = 200;
	private final int HANDLER_TYPE_ANMI_MENU_OUT = 300;
	private final int HANDLER_TYPE_ANMI_MENU_IN = 400;

	/**
	 * Sizes in dp, converted to pixels with dip2px wherever they are used.
	 */
	private int logoWidth = 60;
	public int logoHeight = 60;
	/**
	 * Menu width in dp, set by initConfig: 285 when a community entry is shown, 235 otherwise.
	 */
	public int menuWidth;
	public int menuHeight = 60;
	boolean isShownCommunity = false;

	private Timer mTimer;
	/**
	 * Gate for HIDE_LOGO: set by timerForHide, cleared by removeTimerTask and by the hide step
	 * itself, so the repeating task dims the logo only once per arming.
	 */
	private boolean mCanHide = false;
	/**
	 * Set in ACTION_MOVE once the finger has moved past the threshold and reset on the next
	 * ACTION_DOWN; the click listener ignores taps while it is true.
	 */
	private boolean mDraging;
	/**
	 * Current menu width in pixels during the handler-driven slide, stepped by 115.
	 */
	private int menuLength = 0;
	/**
	 * Becomes true only when the out animation ends and false when the in animation ends, not when
	 * either starts.
	 */
	private boolean isMenuShow = false;
	/**
	 * The single repeating hide task; timerForHide replaces it and removeTimerTask cancels it.
	 */
	private TimerTask mTimerTask;

	private long startTime;

	/**
	 * Docks the logo on the left edge at half the screen height.
	 */
	public TYFloatingPendentView(Context context) {
		super(context);
		this.mContext = context;
		initConfig();
		init(0, mScreenHeight / 2);
	}

	/**
	 * A saved position overrides orginX and the mid-screen y; init only uses x to choose a side,
	 * so any saved x snaps to an edge.
	 */
	public TYFloatingPendentView(Context context, int orginX, int orginY) {
		super(context);
		this.mContext = context;
		initConfig();

		int y = mScreenHeight / 2;
		int bp_pendant_x = BPPendantPrefUtil.getInstance(context).getIntPref(
				BP_PENDANT_X, orginX);
		int bp_pendant_y = BPPendantPrefUtil.getInstance(context).getIntPref(
				BP_PENDANT_Y, y);
		System.out.println("getIntPref(BP_PENDANT_X)=" + bp_pendant_x);
		System.out.println("getIntPref(BP_PENDANT_Y)=" + bp_pendant_y);

		init(bp_pendant_x, bp_pendant_y);
	}

	/**
	 * Must run before init, which relies on mWindowManager, the screen width and menuWidth set
	 * here.
	 */
	private void initConfig() {
		mWindowManager = getWindowManager(mContext);

		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);

		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		String communityUrl = PrefUtil.getCommunityUrl(mContext);
		// A non-empty community URL widens the menu by 50 dp to make room for the community
		// button.
		if (communityUrl != null && !"".equals(communityUrl)) {
			isShownCommunity = true;
			menuWidth = 285;
		} else {
			isShownCommunity = false;
			menuWidth = 235;
		}
	}

	/**
	 * Example at density 3 on a 1080 px wide screen: the 60 dp logo is 180 px, so x = 700 is at
	 * least 540 and the logo goes to 1080 - 180 = 900 with mIsRight true; mIsRight is never
	 * cleared here and keeps its default of false for the left side.
	 */
	private void init(int x, int y) {
		mLogoWmParams = new WindowManager.LayoutParams();

		mLogoWmParams.format = PixelFormat.RGBA_8888;
		mLogoWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mLogoWmParams.gravity = Gravity.LEFT | Gravity.TOP;
		mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();

		mLogoWmParams.width = dip2px(mContext, logoWidth);
		mLogoWmParams.height = dip2px(mContext, logoHeight);

		logo_r = dip2px(mContext, logoWidth) / 2;

		if (x < mScreenWidth / 2) {
			mLogoWmParams.x = 0;
		} else {
			mLogoWmParams.x = mScreenWidth - mLogoWmParams.width;
			mIsRight = true;
		}
		mLogoWmParams.y = y;

		logoWindow = createLogoView(mContext);

		mMenuWmParams = new WindowManager.LayoutParams();
		// Starts the menu at the logo's horizontal middle; at density 3, dip2px(58) is 174, so it
		// begins 87 px right of the logo's x.
		mMenuWmParams.x = mLogoWmParams.x + dip2px(mContext, logoWidth - 2)
				/ 2;
		mMenuWmParams.y = mLogoWmParams.y;

		mMenuWmParams.format = PixelFormat.RGBA_8888;
		mMenuWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mMenuWmParams.gravity = Gravity.LEFT | Gravity.TOP;

		mMenuWmParams.width = LayoutParams.WRAP_CONTENT;
		mMenuWmParams.height = LayoutParams.WRAP_CONTENT;
		menu_h = dip2px(mContext, 60f);

		createMenuView(mContext);

		// The menu is added first, so the logo window, added afterwards, is layered above the menu
		// strip that slides out from under it.
		mWindowManager.addView(menuWindow, mMenuWmParams);
		mWindowManager.addView(logoWindow, mLogoWmParams);
		// The menu window stays attached but invisible until the logo is clicked.
		menuWindow.setVisibility(View.GONE);
		mTimer = new Timer();

		// hide() leaves both windows GONE, so callers must call show() for the logo to appear.
		hide();
	}

	/**
	 * Does anything only while menuWindow is null, which after init happens only after
	 * removemenuWindow; it then adds this view to the window manager, building TYPE_PHONE params
	 * only if none exist.
	 */
	public void createMenuWindow(Context context) {
		WindowManager windowManager = mWindowManager;

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		if (menuWindow == null) {
			if (mMenuWmParams == null) {
				mMenuWmParams = new WindowManager.LayoutParams();
				mMenuWmParams.x = mLogoWmParams.x + dip2px(mContext, logoWidth);
				mMenuWmParams.y = mLogoWmParams.y;
				mMenuWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				mMenuWmParams.format = PixelFormat.RGBA_8888;
				mMenuWmParams.gravity = Gravity.LEFT | Gravity.TOP;
				mMenuWmParams.width = dip2px(mContext, menuWidth);
				mMenuWmParams.height = menuHeight;
				this.addView(menuWindow);
			}
			windowManager.addView(this, mMenuWmParams);
		}
	}

	/**
	 * Inflates the logo layout by name through MResource, centres the image and attaches both the
	 * touch handler and the click handler to it.
	 */
	private View createLogoView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View logoView = inflater.inflate(
				MResource.findLayout(context, "logo_layout"), null);
		logoIv = (ImageView) logoView.findViewById(R.id.logo_view_imageView);

		FrameLayout.LayoutParams lP = (FrameLayout.LayoutParams) logoIv.getLayoutParams();
		lP.gravity = Gravity.CENTER;

		logoIv.setLayoutParams(lP);
		// onTouch returns false, so the click listener below still receives taps.
		logoIv.setOnTouchListener(this);
		logoIv.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// A tap that ends a drag is ignored so that moving the logo does not toggle the
				// menu.
				if (!mDraging) {
					if (!isMenuShow) {
						menuLeftOutAnim(mIsRight);
						logoIv.setImageResource(MResource.findDrawable(
								mContext, "ty_floating_pendent_logo_press"));
						// Cancels the hide task so the logo stays fully shown while the menu is
						// open.
						removeTimerTask();
					} else {
						// Closing the menu re-arms the hide timer after 500 ms; timerForHide runs
						// on the Timer thread and posts to the handler.
						menuInAnim(mIsRight);
						mTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								timerForHide();
							}
						}, 500);
					}
				}
			}
		});

		return logoView;
	}

	/**
	 * Picks the left or right slide-out animation; the cast requires each animation resource's
	 * root to be a set. isMenuShow changes only at the end, so a second tap during the animation
	 * takes this branch again.
	 */
	private void menuLeftOutAnim(boolean isRight) {
		AnimationSet outAnim = null;
		if (!isRight) {
			outAnim = (AnimationSet) AnimationUtils.loadAnimation(mContext,
					R.anim.menu_left_out);
		} else {
			outAnim = (AnimationSet) AnimationUtils.loadAnimation(mContext,
					R.anim.menu_right_out);
		}
		outAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isMenuShow = true;
			}
		});

		menuLayout.startAnimation(outAnim);
		menuWindow.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides the strip back in; only when the animation ends is the menu window hidden, isMenuShow
	 * cleared and the normal logo image restored.
	 */
	private void menuInAnim(boolean isRight) {
		AnimationSet inAnim = null;
		if (!isRight) {
			inAnim = (AnimationSet) AnimationUtils.loadAnimation(mContext,
					R.anim.menu_left_in);
		} else {
			inAnim = (AnimationSet) AnimationUtils.loadAnimation(mContext,
					R.anim.menu_right_in);
		}
		inAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				menuWindow.setVisibility(View.GONE);
				isMenuShow = false;

				logoIv.setImageResource(MResource.findDrawable(mContext,
						"ty_floating_pendent_logo_normal"));
			}
		});

		menuLayout.startAnimation(inAnim);
	}

	ImageView mTvAccount;
	ImageView mTvCommunity;
	ImageView mTvStrategy;
	ImageView mTvFeedback;
	ImageView mTvExit;
	ImageView logoIv;

	/**
	 * Builds menuWindow as a fresh LinearLayout holding the inflated strip at menuWidth by
	 * menuHeight dp, and wires each button to its action.
	 */
	private void createMenuView(Context context) {

		menuWindow = new LinearLayout(mContext);
		LinearLayout.LayoutParams menuLayParams = new LinearLayout.LayoutParams(
				dip2px(mContext, menuWidth), LayoutParams.WRAP_CONTENT);

		LayoutInflater inflater = LayoutInflater.from(context);
		View menuView = inflater.inflate(
				MResource.findLayout(context, "menu_layout"), null);
		menuLayout = (LinearLayout) menuView
				.findViewById(R.id.ll_floating_menu);
		menuLayout.setLayoutParams(new LinearLayout.LayoutParams(
				dip2px(mContext, menuWidth), dip2px(mContext, menuHeight)));

		mTvAccount = (ImageView) menuView.findViewById(R.id.menu_account);
		mTvCommunity = (ImageView) menuView.findViewById(R.id.menu_community);

		if (isShownCommunity) {
			mTvCommunity.setVisibility(View.VISIBLE);
		} else {
			mTvCommunity.setVisibility(View.GONE);
		}
		((View) mTvCommunity.getParent()).setVisibility(mTvCommunity.getVisibility());

		mTvStrategy = (ImageView) menuView.findViewById(R.id.menu_stragety);
		mTvFeedback = (ImageView) menuView.findViewById(R.id.menu_feedback);

		mTvExit = (ImageView) menuView.findViewById(R.id.menu_exit);

		// Every menu action below follows the same order: restore the normal logo image, animate
		// the menu closed, re-arm hiding after 500 ms, then perform the action.
		mTvAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				logoIv.setImageResource(MResource.findDrawable(mContext,
						"ty_floating_pendent_logo_normal"));
				hideMenuWindow();
				System.out.println("mCanHide=" + mCanHide);
				mTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						timerForHide();
					}
				}, 500);
				openUserCenter();
			}
		});

		mTvCommunity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openCommunity();
			}
		});

		mTvStrategy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				openStrategy();

			}
		});

		mTvFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openFeedback();
			}
		});

		mTvExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exit();
			}
		});

		int specWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int specHeight = MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		menuView.measure(specWidth, specHeight);

		menuWindow.addView(menuLayout, menuLayParams);
	}

	// Drives the logo hiding, edge snapping and menu slide animations
	@SuppressLint("HandlerLeak")
	final Handler mTimerHandler = new Handler() {
		// The handler was built with no looper argument, so messages run on the thread that
		// created this view; Timer tasks reach the UI only by posting here.
		@Override
		public void handleMessage(android.os.Message msg) {

			// Acts only while armed and with the menu closed; it pushes the image against the
			// docked edge, swaps in the half-hidden image, drops alpha to 0.7 and then clears the
			// gate.
			if (msg.what == HANDLER_TYPE_HIDE_LOGO) {
				if (mCanHide && !isMenuShow) {
					mCanHide = false;

					if (mIsRight) {
						FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) logoIv
								.getLayoutParams();
						lParams.gravity = Gravity.RIGHT;

						logoIv.setLayoutParams(lParams);
						logoIv.setImageResource(MResource.findDrawable(
								mContext, "ty_floating_logo_hide_right"));
					} else {
						FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) logoIv
								.getLayoutParams();
						lParams.gravity = Gravity.LEFT;

						logoIv.setLayoutParams(lParams);
						logoIv.setImageResource(MResource.findDrawable(
								mContext, "ty_floating_logo_hide_left"));

					}

					mLogoWmParams.alpha = 0.7f;
					mWindowManager.updateViewLayout(logoWindow, mLogoWmParams);
					refreshFloatMenu(mIsRight);
				}
			} else if (HANDLER_TYPE_UPDATE_LOGO == msg.what) {
				if (logoWindow == null) {
					return;
				}
				if (mLogoWmParams.x >= mScreenWidth / 2) {
					mIsRight = true;
					if (mLogoWmParams.x < mScreenWidth
							- dip2px(mContext, logoWidth)) {
						mLogoWmParams.x = mLogoWmParams.x + 70;
						mWindowManager.updateViewLayout(logoWindow,
								mLogoWmParams);
						mTimerHandler.sendEmptyMessageDelayed(
								HANDLER_TYPE_UPDATE_LOGO, 20);
					} else {
						mLogoWmParams.x = mScreenWidth
								- dip2px(mContext, logoWidth);
						mTimerHandler.removeMessages(HANDLER_TYPE_UPDATE_LOGO);
					}

				} else if (mLogoWmParams.x < mScreenWidth / 2) {
					mIsRight = false;
					if (mLogoWmParams.x > 0) {
						mLogoWmParams.x = mLogoWmParams.x - 70;
						mWindowManager.updateViewLayout(logoWindow,
								mLogoWmParams);
						mTimerHandler.sendEmptyMessageDelayed(
								HANDLER_TYPE_UPDATE_LOGO, 20);
					} else {
						mLogoWmParams.x = 0;
						mTimerHandler.removeMessages(HANDLER_TYPE_UPDATE_LOGO);
					}
				}
				// The press image set on ACTION_DOWN is replaced once the drag has ended.
				if (mDraging) {
					logoIv.setImageResource(MResource.findDrawable(mContext,
							"ty_floating_pendent_logo_normal"));
				}
				refreshFloatMenu(mIsRight);
				// Each snap step re-arms the hide timer and resets the in-view offsets.
				timerForHide();
				yInView = xInView = 0.0f;
			} else if (HANDLER_TYPE_ANMI_MENU_OUT == msg.what) {
				menuWindow.setVisibility(android.view.View.VISIBLE);
				isMenuShow = true;
				int duration = dip2px(mContext, menuWidth) / 115;

				if (menuWindow == null) {
					return;
				}

				if (!mIsRight) {
					if (mMenuWmParams.width < dip2px(mContext, menuWidth) - 115) {
						menuLength = menuLength + 115;
						mMenuWmParams.width = menuLength;

						mMenuWmParams.alpha = (float) (mMenuWmParams.alpha + 1.0
								/ duration);

						mWindowManager.updateViewLayout(menuWindow,
								mMenuWmParams);
						mTimerHandler.sendEmptyMessageDelayed(
								HANDLER_TYPE_ANMI_MENU_OUT,
								5);
					} else {
						mCanHide = false;
						menuLength = dip2px(mContext, menuWidth);
						mMenuWmParams.width = dip2px(mContext, menuWidth);
						mMenuWmParams.alpha = 1;

						mWindowManager.updateViewLayout(menuWindow,
								mMenuWmParams);
					}
				}
			} else if (HANDLER_TYPE_ANMI_MENU_IN == msg.what) {
				int duration = dip2px(mContext, menuWidth) / 115;

				if (menuWindow == null) {
					return;
				}

				if (!mIsRight) {
					if (mMenuWmParams.width > 115) {
						menuLength = menuLength - 115;
						mMenuWmParams.width = menuLength;

						mMenuWmParams.alpha = (float) (mMenuWmParams.alpha - 1.0
								/ duration);

						mWindowManager.updateViewLayout(menuWindow,
								mMenuWmParams);
						mTimerHandler.sendEmptyMessageDelayed(
								HANDLER_TYPE_ANMI_MENU_IN,
								5);
					} else {
						menuLength = 0;
						mMenuWmParams.width = 0;
						mMenuWmParams.alpha = 0;
						isMenuShow = false;
						mCanHide = true;
						menuWindow.setVisibility(android.view.View.GONE);
						mWindowManager.updateViewLayout(menuWindow,
								mMenuWmParams);

						logoIv.setImageResource(MResource.findDrawable(
								mContext, "ty_floating_pendent_logo_press"));
					}
				}
			}

			super.handleMessage(msg);
		};
	};

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rotation swaps the screen's width and height, so they are read again before the right
		// edge is recomputed from the new width.
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		int oldX = mLogoWmParams.x;
		int oldY = mLogoWmParams.y;

		// A right-docked logo is moved to the new screen width minus the logo width. A left-docked
		// one keeps its old x.
		// Y is kept in both orientations.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (mIsRight) {
				mLogoWmParams.x = mScreenWidth - mLogoWmParams.width;
				mLogoWmParams.y = oldY;
			} else {
				mLogoWmParams.x = oldX;
				mLogoWmParams.y = oldY;
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (mIsRight) {
				mLogoWmParams.x = mScreenWidth - mLogoWmParams.width;
				mLogoWmParams.y = oldY;
			} else {
				mLogoWmParams.x = oldX;
				mLogoWmParams.y = oldY;
			}
			break;
		default:
			break;
		}

		mWindowManager.updateViewLayout(logoWindow, mLogoWmParams);
	}

	/**
	 * Every touch event cancels the pending hide, so the logo stays fully shown while it is being
	 * handled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		removeTimerTask();

		float mMoveInViewX;
		float mMoveInViewY;
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// Raw y has the status bar height subtracted before it is used as a window y in
			// updateViewPosition.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();

			FrameLayout.LayoutParams lP = (FrameLayout.LayoutParams) logoIv.getLayoutParams();
			lP.gravity = Gravity.CENTER;
			logoIv.setLayoutParams(lP);
			logoIv.setImageResource(MResource.findDrawable(mContext,
					"ty_floating_pendent_logo_press"));

			mLogoWmParams.alpha = 1f;
			mWindowManager.updateViewLayout(logoWindow, mLogoWmParams);

			mDraging = false;

			break;
		case MotionEvent.ACTION_MOVE:

			mMoveInViewX = event.getX();
			mMoveInViewY = event.getY();

			// Both axes must move more than 3 dp (9 px at density 3); a move of 20 px across and 5
			// px down does not start a drag.
			if (Math.abs(mMoveInViewX - xInView) > dip2px(mContext, 3)
					&& Math.abs(mMoveInViewY - yInView) > dip2px(mContext, 3)) {
				xInScreen = event.getRawX();
				yInScreen = event.getRawY() - getStatusBarHeight();
				// Starts the close animation even when the menu is already closed; the end
				// callback simply hides it again.
				hideMenuWindow();
				mDraging = true;

				FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) logoIv.getLayoutParams();
				lParams.gravity = Gravity.CENTER;

				logoIv.setLayoutParams(lParams);
				if (!isMenuShow && mDraging) {
					updateViewPosition();
				}
			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release and cancel both start the snap chain after 10 ms, tapping included; there
			// the logo is already at an edge, so the first step only re-pins x and re-arms hiding.
			mTimerHandler.sendEmptyMessageDelayed(HANDLER_TYPE_UPDATE_LOGO, 10);
		default:
			break;
		}
		return false;
	}

	/**
	 * A TimerTask can be scheduled only once, so each call cancels the old task and builds a new
	 * one. It fires first after 2 s and then every 3 s, and is scheduled only while the menu is
	 * closed.
	 */
	private void timerForHide() {
		mCanHide = true;
		if (this.mTimerTask != null) {
			try {
				mTimerTask.cancel();
				mTimerTask = null;
			} catch (Exception e) {
			}

		}

		this.mTimerTask = new TimerTask() {

			@Override
			public void run() {
				Message message = mTimerHandler.obtainMessage();
				message.what = HANDLER_TYPE_HIDE_LOGO;
				mTimerHandler.sendMessage(message);
			}
		};
		if (mCanHide && !isMenuShow) {
			mTimer.schedule(mTimerTask, 2000, 3000);
		}
	}

	/**
	 * Does nothing if the logo is already visible; otherwise it restores full opacity and the
	 * normal image, and arms hiding after 1.5 s.
	 */
	public void show() {
		if (logoWindow.getVisibility() != View.VISIBLE) {
			logoWindow.setVisibility(View.VISIBLE);
			logoIv.setImageResource(MResource.findDrawable(mContext,
					"ty_floating_pendent_logo_normal"));
			mLogoWmParams.alpha = 1f;
			mWindowManager.updateViewLayout(logoWindow, mLogoWmParams);

			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					timerForHide();
				}
			}, 1500);
		}
	}

	/**
	 * Places the menu next to the logo. On the left, x is the logo's x plus half the logo; on the
	 * right it is screen width minus half the logo minus the menu width, e.g. 1080 - 90 - 705 =
	 * 285. The 40 dp margin sits on the side that overlaps the logo's half.
	 */
	private void refreshFloatMenu(boolean right) {

		if (mMenuWmParams == null) {
			mMenuWmParams = new WindowManager.LayoutParams();
		}

		// A negative logo y is clamped to 0 in the params, and the menu's y is then taken from it.
		if (mLogoWmParams.y < 0) {
			mLogoWmParams.y = 0;
		}

		if (!mIsRight) {
			LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) mTvAccount
					.getLayoutParams();
			marginParams.setMargins(dip2px(mContext, 40), 0, 0, 0);
			mTvAccount.setLayoutParams(marginParams);

			LinearLayout.LayoutParams marginParams_exit = (LinearLayout.LayoutParams) mTvExit
					.getLayoutParams();
			marginParams_exit.setMargins(0, 0, dip2px(mContext, 10), 0);
			mTvExit.setLayoutParams(marginParams_exit);

			mMenuWmParams.x = mLogoWmParams.x + dip2px(mContext, logoWidth) / 2;
			mMenuWmParams.y = mLogoWmParams.y;

			menuLayout.setBackgroundResource(MResource.findDrawable(mContext,
					"ty_floating_menu_bg_left"));

		} else {
			mMenuWmParams.x = mScreenWidth - dip2px(mContext, logoWidth) / 2
					- dip2px(mContext, menuWidth);
			mMenuWmParams.y = mLogoWmParams.y;

			LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) mTvAccount
					.getLayoutParams();
			marginParams.setMargins(dip2px(mContext, 10), 0, 0, 0);
			mTvAccount.setLayoutParams(marginParams);

			LinearLayout.LayoutParams marginParams_exit = (LinearLayout.LayoutParams) mTvExit
					.getLayoutParams();
			marginParams_exit.setMargins(0, 0, dip2px(mContext, 40), 0);
			mTvExit.setLayoutParams(marginParams_exit);

			menuLayout.setBackgroundResource(MResource.findDrawable(mContext,
					"ty_floating_menu_bg_right"));
		}
		mWindowManager.updateViewLayout(menuWindow, mMenuWmParams);
	}

	/**
	 * Both windows stay attached and only their visibility changes, so show can bring the logo
	 * back without adding it again.
	 */
	public void hide() {
		logoWindow.setVisibility(View.GONE);
		menuWindow.setVisibility(View.GONE);

		Message message = mTimerHandler.obtainMessage();
		message.what = HANDLER_TYPE_HIDE_LOGO;
		mTimerHandler.sendMessage(message);
		removeTimerTask();
	}

	/**
	 * Rebuilds the menu window only if it was removed.
	 */
	private void showMenuWindow() {
		if (menuWindow == null) {
			createMenuWindow(mContext);
		}
		menuWindow.setVisibility(View.VISIBLE);

	}

	private void hideMenuWindow() {
		menuInAnim(mIsRight);
	}

	// Reads the system status bar height through the internal resource class
	private int getStatusBarHeight() {
		// If the reflective lookup fails, the cache stays 0 and the lookup is tried again on the
		// next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * Example: raw touch at (500, 875) with a 75 px status bar gives yInScreen 800; touching 90 px
	 * into the logo on each axis puts the window at (410, 710).
	 */
	private void updateViewPosition() {
		mLogoWmParams.x = (int) (xInScreen - xInView);
		mLogoWmParams.y = (int) (yInScreen - yInView);
		if (!isMenuShow) {
			mWindowManager.updateViewLayout(logoWindow, mLogoWmParams);
		}
	}

	/**
	 * The position is saved only after the window has been removed without error, and the saved x
	 * later decides which edge the logo starts on.
	 */
	public void removelogoWindow() {
		if (logoWindow != null) {
			try {
				mWindowManager.removeViewImmediate(logoWindow);
				logoWindow = null;
				BPPendantPrefUtil.getInstance(mContext).setIntPref(
						BP_PENDANT_X, mLogoWmParams.x);
				BPPendantPrefUtil.getInstance(mContext).setIntPref(
						BP_PENDANT_Y, mLogoWmParams.y);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void removemenuWindow() {
		if (menuWindow != null) {
			try {
				mWindowManager.removeViewImmediate(menuWindow);
				menuWindow = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void updateUsedPercent(Context context) {
	}

	/**
	 * True until a window is removed; hide() does not change the result.
	 */
	public boolean isWindowShowing() {
		return logoWindow != null || menuWindow != null;
	}

	private WindowManager getWindowManager(Context context) {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * Clearing mCanHide also makes a HIDE_LOGO message that is already queued do nothing.
	 */
	private void removeTimerTask() {
		mCanHide = false;
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	private void openUserCenter() {
		BPPlatformEntry.getInstance().TYAccessAccountManager(mContext);
	}

	/**
	 * Starts the chat with the application context and the "msgCenter" enter flag.
	 */
	private void openFeedback() {
		logoIv.setImageResource(MResource.findDrawable(mContext,
				"ty_floating_pendent_logo_normal"));
		hideMenuWindow();

		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				timerForHide();
			}
		}, 500);

		BPChatParams chatParams = new BPChatParams();
		chatParams.setEnterFlag("msgCenter");
		BPPlatformEntry.getInstance()
				.startChat(mContext.getApplicationContext(), chatParams);
	}

	/**
	 * Closes the menu and arms hiding right away, without the 500 ms delay the other actions use.
	 */
	private void shotScreen() {
		logoIv.setImageResource(MResource.findDrawable(mContext,
				"ty_floating_pendent_logo_normal"));
		hideMenuWindow();
		timerForHide();

		// Screenshot runs on its own thread with a prepared Looper, which its toast needs. The looper
		// quits 4 seconds on, once the toast is done. mContext must be an Activity for this cast.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Looper.prepare();
				ScreenShotTools.takeScreenShot((Activity) mContext);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quitSafely();
					}
				}, 4000);
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Shows a confirmation dialog; the positive button destroys the pendant, clears shared views
	 * and logs the account out, while the negative button only dismisses it.
	 */
	@SuppressLint("NewApi")
	private void showLogoutWarning() {
		logoIv.setImageResource(MResource.findDrawable(mContext,
				"ty_floating_pendent_logo_normal"));
		hideMenuWindow();

		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				timerForHide();
			}
		}, 500);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("确认退出吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						BPPlatformEntry.getInstance().BPDestroyPendant(
								mContext);

						BPViewHelper.cleanUp();
						BPLoginUtil.accLogout(mContext, BPPlatformEntry.LOGOUT_BY_BP);

					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Opens BPPublicActivity with the "tag" extra set to 21 after the shared close-and-rearm
	 * steps.
	 */
	private void openCommunity() {
		logoIv.setImageResource(MResource.findDrawable(mContext,
				"ty_floating_pendent_logo_normal"));
		hideMenuWindow();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				timerForHide();
			}
		}, 500);
		Intent intent = new Intent(mContext, BPPublicActivity.class);
		intent.putExtra("tag", 21);
		mContext.startActivity(intent);
	}

	/**
	 * The same as openCommunity, but with the "tag" extra set to 19.
	 */
	private void openStrategy() {
		logoIv.setImageResource(MResource.findDrawable(mContext,
				"ty_floating_pendent_logo_normal"));
		hideMenuWindow();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				timerForHide();
			}
		}, 500);

		Intent intent = new Intent(mContext, BPPublicActivity.class);
		intent.putExtra("tag", 19);
		mContext.startActivity(intent);
	}

	/**
	 * Goes through the confirmation dialog rather than logging out directly.
	 */
	private void exit() {
		showLogoutWarning();
	}

	/**
	 * Removes both windows (saving the logo position), cancels the hide task and then the Timer,
	 * so its thread ends and mTimer is null afterwards.
	 */
	public void destroy() {
		removemenuWindow();
		removelogoWindow();
		removeTimerTask();

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		try {
			mTimerHandler.removeMessages(1);
		} catch (Exception e) {
		}

	}

	/**
	 * Rounds to the nearest pixel; 60 dp at density 2.625 gives 157.5 + 0.5 = 158 px.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
