/*
 * A ListView whose content can be dragged past its top or bottom edge and then springs back.
 * onTouchEvent records the press height and, while the list is already at an end, offsets the view
 * by half the drag distance. On release it posts itself as a Runnable, and run steps the offset
 * back toward zero with a growing step. mLastDownY and mDistance carry the gesture between touch
 * events and animation frames; both return to 0 to mark idle.
 */
package com.bp.sdkplatform.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class BPPullListView extends ListView implements Runnable {
	
	/**坐标**/
	private float mLastDownY = 0;
	/**距离**/
	private int mDistance = 0;
	/**步长**/
	private int mStep = 4;
	/**回弹方向**/
	private boolean mPositive = false;
	private boolean tag = true;
	
	/**指定在指定控件**/
	private int[] mTouchableIds = null;

	
	public BPPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BPPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BPPullListView(Context context) {
		super(context);
	}
	
	/**指定控件**/
	public void setTouchableIds(int[] touchableIds)
	{
		this.mTouchableIds = touchableIds;
	}
	
	@SuppressLint("ClickableViewAccessibility")
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// A new press is taken only when no gesture or bounce is in progress. While a bounce
			// runs, both fields are nonzero and the down event falls through to normal ListView
			// handling.
			if(mLastDownY == 0 && mDistance == 0)
			{
				mLastDownY = event.getY();
				return tag;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(mLastDownY != 0){
				// Positive distance means the finger moved up. The overscroll branch applies only
				// when pulling down at a fully shown first row, or pushing up at a last row whose
				// bottom lies within the view.
				mDistance = (int) (mLastDownY - event.getY()); 
				/*真正触发移动事件判断**/
				if((mDistance < 0 && getFirstVisiblePosition() == 0 && (getChildAt(0) != null && getChildAt(0).getTop() == 0)) || 
					(mDistance > 0 && getLastVisiblePosition() == getCount() - 1 && (getChildAt(getChildCount() - 1) != null && getChildAt(getChildCount() - 1).getBottom() <= getHeight()))){
						// Halving gives resistance: a 120-pixel drag scrolls the content by 60.
						mDistance = mDistance / 2;
						scrollTo(0,mDistance);
						return tag;
				}
			}
			// Outside an end zone the distance is cleared, so release does not bounce.
			mDistance = 0;
			break;
		case MotionEvent.ACTION_UP:
			if(mDistance != 0){		
				mStep = 1;
				// mPositive remembers the starting side so run can stop once the offset crosses
				// zero.
				mPositive = mDistance > 0 ? true : false;
				post(this);
				return tag;
			}else{
				mLastDownY = 0;
				mDistance = 0;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void run() {
		// Each frame moves toward zero by mStep, and then mStep grows. From 60 the offsets go 59,
		// 57, 54, 50, so the return speeds up.
		mDistance = mDistance + (mDistance > 0 ? - mStep : mStep);
		scrollTo(0, mDistance);
		if((mPositive && mDistance > 0) || (!mPositive && mDistance < 0)) {
			mStep ++;
			postDelayed(this, 10);
		} else {
			// Once the offset reaches or passes zero, the view snaps to 0 and the gesture state is
			// cleared.
			scrollTo(0, 0);
			mDistance = 0;
			mLastDownY = 0;
		}
	}

}
