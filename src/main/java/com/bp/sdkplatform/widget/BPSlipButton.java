/*
 * An on/off switch drawn by hand: a pill-shaped track, orange when on and light gray when off,
 * with a white knob at the matching end. Each finger lift toggles the state, redraws, notifies the
 * listener and then performs a click. setNowChoose changes the state without notifying anyone.
 */
package com.bp.sdkplatform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关
 */
public class BPSlipButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private boolean mNowChoose = false;
	private OnChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public BPSlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNowChoose(boolean choose) {
		mNowChoose = choose;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 52×28 dp in pixels, so density 2 gives 104×56. resolveSize lets the
		// parent's spec limit or replace it.
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
				resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Half the height serves as both the corner radius and the knob centre offset, which makes
		// round ends.
		float r = h / 2f;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mNowChoose ? Color.rgb(255, 140, 0) : Color.LTGRAY);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// A knob radius of r - 2 leaves a 2 px ring of track around the knob.
		canvas.drawCircle(mNowChoose ? w - r : r, r, r - 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// When disabled, touches are not consumed and the state stays the same.
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mNowChoose = !mNowChoose;
			invalidate();
			if (mListener != null) {
				mListener.OnChanged(mNowChoose);
			}
			performClick();
		}
		// Returning true for the first touch keeps the rest of the gesture coming here, so
		// ACTION_UP arrives.
		return true;
	}
}
