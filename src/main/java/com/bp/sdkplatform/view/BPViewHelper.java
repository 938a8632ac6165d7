/*
 * Keeps a static stack of platform pages that live as children of one ViewFlipper. init binds the
 * flipper and context and resets all state, so it must run before showNext. showNext builds a page
 * once through createView, records its child index and moves its id to the stack top. showPrevious
 * pops back to the page below, or finishes the activity when only one page or none remains.
 */
package com.bp.sdkplatform.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.bp.sdkplatform.util.MResource;

import java.util.LinkedList;

/**
 * 平台页面(BPPlatformActivity)的页面栈
 */
public final class BPViewHelper {

	public static final int VIEW_ID_USER_INFO = 2;
	public static final int VIEW_ID_ACC_MANAGER = 3;
	public static final int VIEW_ID_NEARBY_PERSON = 14;
	public static final int VIEW_ID_BIND_PHONE = 6;
	public static final int VIEW_ID_BIND_MAIL = 7;
	public static final int VIEW_ID_FIX_PASSWORD = 8;
	public static final int VIEW_ID_FORUM = 26;
	public static final int VIEW_ID_STRATEGY = 27;
	public static final int VIEW_ID_TRENDS = 28;
	public static final int VIEW_ID_MSG_CENTER = 29;
	public static final int VIEW_ID_GUEST_TO_NORMAL = 31;
	public static final int MAX_LENGTH = 32;

	private static ViewFlipper mViewFlipper = null;
	private static Context mContext = null;
	/**
	 * Maps a page id to its child index in the flipper, where -1 means not created yet. Children
	 * are only ever appended, so a stored index keeps pointing at its page.
	 */
	private static int[] arrayId = new int[MAX_LENGTH];
	/**
	 * The head is the page on screen, since push, peek and pop all work on the front. Each id
	 * appears at most once.
	 */
	private static LinkedList<Integer> mStack = new LinkedList<Integer>();

	static {
		// Java fills a new int array with 0, which would look like a real child index, so every
		// slot is set to -1 when the class loads.
		cleanUp();
	}

	private BPViewHelper() {
	}

	public static void init(ViewFlipper viewFlipper, Context context) {
		// Resetting first keeps indexes from an earlier flipper from being used against this one.
		cleanUp();
		mViewFlipper = viewFlipper;
		mContext = context;
	}

	public static void cleanUp() {
		for (int i = 0; i < MAX_LENGTH; i++) {
			arrayId[i] = -1;
		}
		mStack.clear();
	}

	public static View getView(int id) {
		if (id < 0 || id >= MAX_LENGTH || arrayId[id] == -1 || mViewFlipper == null) {
			return null;
		}
		return mViewFlipper.getChildAt(arrayId[id]);
	}

	public static void showNext(int id, Context context) {
		// Asking for the page already on top changes nothing and plays no animation.
		if (!mStack.isEmpty() && mStack.peek() == id) {
			return;
		}
		if (arrayId[id] == -1) {
			View view = createView(id);
			if (view == null) {
				return;
			}
			// The child count before addView is the index the new child gets. For example, with 2
			// children the page lands at index 2.
			arrayId[id] = mViewFlipper.getChildCount();
			mViewFlipper.addView(view);
		}
		// Removing first keeps one entry per page. For example, stack [3,2] followed by
		// showNext(2) gives [3] after the remove and [2,3] after the push.
		mStack.remove(Integer.valueOf(id));
		mStack.push(id);
		setAnim("bp_push_left_in", "bp_push_left_out");
		mViewFlipper.setDisplayedChild(arrayId[id]);
	}

	public static void showPrevious(Context context) {
		if (mStack.size() <= 1) {
			cleanUp();
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
			return;
		}
		// The child of the page below was never removed, so its arrayId entry is still valid after
		// the pop.
		mStack.pop();
		setAnim("bp_push_right_in", "bp_push_right_out");
		mViewFlipper.setDisplayedChild(arrayId[mStack.peek()]);
	}

	/**
	 * Unknown ids return null, and showNext then ignores the request.
	 */
	private static View createView(int id) {
		switch (id) {
		case VIEW_ID_USER_INFO:
			return new BPUserInfoView(mContext);
		case VIEW_ID_ACC_MANAGER:
			return new BPAccManagerView(mContext);
		case VIEW_ID_BIND_PHONE:
			return new BPPasswordBindPhoneView(mContext);
		case VIEW_ID_BIND_MAIL:
			return new BPPasswordBindMailView(mContext);
		case VIEW_ID_FIX_PASSWORD:
			return new BPFixPasswordView(mContext);
		case VIEW_ID_NEARBY_PERSON:
			return new BPNearbyPersonView(mContext);
		case VIEW_ID_FORUM:
			return new BPForumView(mContext, BPForumView.TYPE_FORUM);
		case VIEW_ID_STRATEGY:
			return new BPForumView(mContext, BPForumView.TYPE_STRATEGY);
		case VIEW_ID_TRENDS:
			return new BPForumView(mContext, BPForumView.TYPE_TRENDS);
		case VIEW_ID_MSG_CENTER:
			return new BPMessageCenterView(mContext);
		case VIEW_ID_GUEST_TO_NORMAL:
			return new BPGuestToNormalView(mContext);
		default:
			return null;
		}
	}

	private static void setAnim(String in, String out) {
		mViewFlipper.setInAnimation(mContext, MResource.findAnim(mContext, in));
		mViewFlipper.setOutAnimation(mContext, MResource.findAnim(mContext, out));
	}
}
