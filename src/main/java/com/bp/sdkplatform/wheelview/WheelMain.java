/*
 * Birthday picker built on year, month and day NumberPickers. The setters and setTime must run
 * first; showDateTimePicker then finds the wheels, clamps the stored date into range and keeps the
 * day wheel's maximum in step with the chosen month. getTime returns the selection as zero-padded
 * yyyy-MM-dd.
 */
package com.bp.sdkplatform.wheelview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.bp.sdkplatform.util.MResource;

import java.util.Calendar;

/**
 * 年月日选择（生日）
 */
public class WheelMain {

	private View mView;
	private Context mContext;
	private NumberPicker mYear, mMonth, mDay;
	/**
	 * Both bounds are 0 until set, so they must be set before showDateTimePicker.
	 */
	private int START_YEAR, END_YEAR;
	private int year, month, day;

	public WheelMain(PopupWindow popupWindow, View view, Context context) {
		mView = view;
		mContext = context;
	}

	public void setSTART_YEAR(int startYear) {
		START_YEAR = startYear;
	}

	public void setEND_YEAR(int endYear) {
		END_YEAR = endYear;
	}

	/**
	 * @param time yyyy-MM-dd
	 */
	public void setTime(String time) {
		// Parsing stops at the first bad part and keeps what was read. For example, "1990-5" sets
		// the year and month, then fails on the missing day.
		try {
			String[] s = time.split("-");
			year = Integer.parseInt(s[0].trim());
			month = Integer.parseInt(s[1].trim());
			day = Integer.parseInt(s[2].trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDateTimePicker(View v) {
		mYear = (NumberPicker) mView.findViewById(MResource.findViewId(mContext, "year"));
		mMonth = (NumberPicker) mView.findViewById(MResource.findViewId(mContext, "month"));
		mDay = (NumberPicker) mView.findViewById(MResource.findViewId(mContext, "day"));
		mYear.setMinValue(START_YEAR);
		mYear.setMaxValue(END_YEAR);
		// The year is clamped into range. For example, 1890 with the range 1900 to 2020 shows
		// 1900, and an unset 0 shows START_YEAR.
		mYear.setValue(Math.max(START_YEAR, Math.min(END_YEAR, year)));
		mMonth.setMinValue(1);
		mMonth.setMaxValue(12);
		mMonth.setValue(Math.max(1, Math.min(12, month)));
		mDay.setMinValue(1);
		// The day maximum must be known before the day is clamped. For example, day 31 in February
		// 2001 becomes 28.
		updateDays();
		mDay.setValue(Math.max(1, Math.min(mDay.getMaxValue(), day)));
		// Only year and month changes change the day range. NumberPicker pulls the current day
		// down when its maximum shrinks.
		NumberPicker.OnValueChangeListener l = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		mYear.setOnValueChangedListener(l);
		mMonth.setOnValueChangedListener(l);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// clear drops the current time so only the set date counts. Calendar months start at 0,
		// hence the -1.
		c.clear();
		c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		// For example, 2000 month 2 gives 29, and 2001 month 2 gives 28.
		mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public String getTime() {
		return String.format("%d-%02d-%02d", mYear.getValue(), mMonth.getValue(), mDay.getValue());
	}
}
