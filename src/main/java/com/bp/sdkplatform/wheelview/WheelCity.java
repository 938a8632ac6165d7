/*
 * Province and city picker built on two NumberPickers inside a given view. Province names come
 * from the string array "province", and each province's cities come from the "city" array at the
 * same index as comma-separated text. Both arrays are looked up by name in the app package.
 * showCityDialog must run before getProvince or getCity, since it is where the wheels are found.
 * Changing the province refills the city wheel and resets it to the first city.
 */
package com.bp.sdkplatform.wheelview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.bp.sdkplatform.util.MResource;

import java.util.Arrays;

/**
 * 省市选择。数组 province 为省份，数组 city 同一下标为该省的城市，以逗号分隔。
 */
public class WheelCity {

	private View mView;
	private Context mContext;
	private NumberPicker mProvinceWheel, mCityWheel;
	private String[] mProvinces;
	private String[] mCities;
	/**
	 * These are preselection names; a name that is not found falls back to index 0.
	 */
	private String province = "";
	private String city = "";

	public WheelCity(PopupWindow popupWindow, View view, Context context) {
		mView = view;
		mContext = context;
		String pkg = context.getPackageName();
		mProvinces = context.getResources().getStringArray(
				context.getResources().getIdentifier("province", "array", pkg));
		mCities = context.getResources().getStringArray(
				context.getResources().getIdentifier("city", "array", pkg));
	}

	public void setProvinceAndCity(String province, String city) {
		this.province = province;
		this.city = city;
	}

	public void showCityDialog(View v) {
		mProvinceWheel = (NumberPicker) mView.findViewById(MResource.findViewId(mContext, "province"));
		mCityWheel = (NumberPicker) mView.findViewById(MResource.findViewId(mContext, "city"));
		// Displayed values are cleared before the range changes, so the old array never has to fit
		// the new range.
		mProvinceWheel.setDisplayedValues(null);
		mProvinceWheel.setMinValue(0);
		mProvinceWheel.setMaxValue(mProvinces.length - 1);
		mProvinceWheel.setDisplayedValues(mProvinces);
		int p = Arrays.asList(mProvinces).indexOf(province);
		mProvinceWheel.setValue(p < 0 ? 0 : p);
		showCities(mProvinceWheel.getValue());
		// The city is searched only in the selected province's list, so a city from another
		// province falls back to index 0.
		int c = Arrays.asList(cities(mProvinceWheel.getValue())).indexOf(city);
		mCityWheel.setValue(c < 0 ? 0 : c);
		mProvinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showCities(newVal);
			}
		});
	}

	private String[] cities(int provinceIndex) {
		// "A,B,C" gives cities at indexes 0 to 2. split drops trailing empty strings.
		return mCities[provinceIndex].split(",");
	}

	private void showCities(int provinceIndex) {
		String[] list = cities(provinceIndex);
		mCityWheel.setDisplayedValues(null);
		mCityWheel.setMinValue(0);
		mCityWheel.setMaxValue(list.length - 1);
		mCityWheel.setDisplayedValues(list);
		mCityWheel.setValue(0);
	}

	public String getProvince() {
		return mProvinces[mProvinceWheel.getValue()];
	}

	public String getCity() {
		// The city index is read against the list of the province selected now.
		return cities(mProvinceWheel.getValue())[mCityWheel.getValue()];
	}
}
