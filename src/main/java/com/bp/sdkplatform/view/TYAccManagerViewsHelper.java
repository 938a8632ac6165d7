/*
 * Lazily builds the account-manager pages inside the dialog's ViewFlipper and switches between
 * them by page id, keeping all state in static fields shared by every caller. arrayId maps each
 * VIEW_ID constant to the child index its page got when it was added, and mCurrId holds the page
 * now on screen. init must run before the first switch so mContext is set for building pages and
 * loading animations. The flipper is fetched from TYAccManagerDialog.getViewFlipper() on every
 * call rather than stored, and showPrevious walks back through a fixed parent for each page.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.bp.sdkplatform.activity.TYAccManagerDialog;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.TYAccManagerUtil;

public class TYAccManagerViewsHelper {
	
	/**
	 * Set only by init; used to construct each page and to load the switch animations.
	 */
	private static Context mContext = null;
	/**
	 * -1 means no page is on screen yet, so the first setDisplayedChild call always goes ahead.
	 */
	private static int mCurrId = -1;
	public static final int VIEW_ID_ACC_MANAGER = 0;
	public static final int VIEW_ID_ACC_MANAGER_GUEST2NORMAL = 1;
	public static final int VIEW_ID_ACC_MANAGER_BINDPHONE = 2;
	public static final int VIEW_ID_ACC_MANAGER_UPDATEPHONE = 3;
	public static final int VIEW_ID_ACC_MANAGER_UPDATEPHONE2 = 4;
	public static final int VIEW_ID_ACC_MANAGER_MODIFYPWD = 5;
	public static final int VIEW_ID_ACC_MANAGER_QUERY_VOUCHER = 6;
	/**
	 * One slot per VIEW_ID constant 0..6, so each id indexes arrayId directly.
	 */
	public static final int MAX_LENGTH = 7;
	/**
	 * Holds each page's child index in the flipper, or -1 if it has not been added yet. For
	 * example, opening ACC_MANAGER and then BINDPHONE stores 0 in slot 0 and 1 in slot 2.
	 */
	private static int[] arrayId = new int[MAX_LENGTH];
	

	public static Context getContext() {
		return mContext;
	}

	static {
		// Runs once at class load so every slot holds -1 before any page is requested.
		cleanUp();
	}

	public static void cleanUp() {
		mCurrId = -1;
		arrayId = new int[MAX_LENGTH];
		for (int i = 0; i < MAX_LENGTH; i++) {
			arrayId[i] = -1;
		}
	}

	/**
	 * 
	 * 初始化Context，重置已加载的View记录
	 * 
	 * @param mViewFlipper
	 * @param context
	 */
	public static void init(ViewFlipper mViewFlipper, Context context) {
		mContext = context;
		// Only the records are cleared and no children are removed, so each page is rebuilt on its
		// next request.
		for (int i = 0; i < arrayId.length; i++) {
			arrayId[i] = -1;
		}
		mCurrId = -1;
	}



	public static int getCurrentId() {
		return mCurrId;
	}

	/**
	 * 
	 * 根据相应ID，获得相应的View
	 * 
	 * @param id
	 * @return
	 */
	public static View getView(int id) {
		View view = null;
		// Returns null for a page that has not been shown yet, so callers must display it before
		// fetching it.
		if (arrayId[id] == -1) {
			view = null;
		} else {

			ViewFlipper mViewFlipper = TYAccManagerDialog.getViewFlipper();
			view = mViewFlipper.getChildAt(arrayId[id]);
		}
		return view;
	}

	/**
	 * 
	 * 设置ViewFlipper当前显示哪个View
	 * 
	 * @param id
	 * @param isLeft
	 */
	public static void setDisplayedChild(int id, boolean isLeft) {
		View view = null;
		// Asking for the page already on screen does nothing, not even an animation.
		if (id != mCurrId) {
			ViewFlipper mViewFlipper = TYAccManagerDialog.getViewFlipper();
			mCurrId = id;
			if (arrayId[id] == -1) {
				// Taken before addView, so it equals the index the new page will occupy.
				int count = mViewFlipper.getChildCount();
				switch (id) {
				case VIEW_ID_ACC_MANAGER:
					view = new TYAccManagerSmallView(mContext);
					mViewFlipper.addView(view);
					break;

				case VIEW_ID_ACC_MANAGER_GUEST2NORMAL:
					view = new TYAccManagerGuest2Normal(mContext);
					mViewFlipper.addView(view);
					break;
				case VIEW_ID_ACC_MANAGER_BINDPHONE:
					view = new TYAccManagerBindPhoneView(mContext);
					mViewFlipper.addView(view);
					break;
				case VIEW_ID_ACC_MANAGER_UPDATEPHONE:
					view=new TYUpdatePhoneVerifyPwdView(mContext); 
					mViewFlipper.addView(view);
					break;
				case VIEW_ID_ACC_MANAGER_UPDATEPHONE2:
					view=new TYUpdatePhoneVerifyPhoneView(mContext); 
					mViewFlipper.addView(view);
					break;
				case VIEW_ID_ACC_MANAGER_QUERY_VOUCHER:
					view=new TYVoucherView(mContext);
					mViewFlipper.addView(view);
					break;
				default:
					break;
				}
				arrayId[id] = count;
			}
			if (id > -1) {
				// Animations must be set before the switch so the flipper uses them; showPrevious
				// passes false to get the push-right pair.
				if (isLeft) {
					setLeftAnim();
				} else {
					setRightAnim();
				}
				mViewFlipper.setDisplayedChild(arrayId[id]);
			}
		}
	}

/**
 * 
 * 显示前一界面
 * 
 */
	public static void showPrevious() {

		// Back from the main page closes the dialog. Sub-pages return to the main page,
		// UPDATEPHONE2 steps back to UPDATEPHONE, and any other id does nothing.
		if (mCurrId == VIEW_ID_ACC_MANAGER) {

			TYAccManagerUtil.dismissAccDialog();
		} else if (VIEW_ID_ACC_MANAGER_BINDPHONE == mCurrId
				|| VIEW_ID_ACC_MANAGER_GUEST2NORMAL == mCurrId
				|| VIEW_ID_ACC_MANAGER_UPDATEPHONE == mCurrId
				|| VIEW_ID_ACC_MANAGER_QUERY_VOUCHER==mCurrId ) {
			setDisplayedChild(VIEW_ID_ACC_MANAGER, false);
		} else if (VIEW_ID_ACC_MANAGER_UPDATEPHONE2 == mCurrId) {
			setDisplayedChild(VIEW_ID_ACC_MANAGER_UPDATEPHONE, false);
		}
	}

	private static void setLeftAnim() {
		ViewFlipper mViewFlipper = TYAccManagerDialog.getViewFlipper();
		mViewFlipper.setInAnimation(mContext, MResource.findAnim(mContext,
				"bp_push_left_in"));
		mViewFlipper.setOutAnimation(mContext, MResource.findAnim(mContext,
				"bp_push_left_out"));
	}

	private static void setRightAnim() {
		ViewFlipper mViewFlipper = TYAccManagerDialog.getViewFlipper();
		mViewFlipper.setInAnimation(mContext, MResource.findAnim(mContext,
				"bp_push_right_in"));
		mViewFlipper.setOutAnimation(mContext, MResource.findAnim(mContext,
				"bp_push_right_out"));
	}


	

}
