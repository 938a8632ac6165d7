/*
 * Turns a yyyy-MM-dd birthday into a whole-year age or a zodiac sign name, and turns a seconds
 * timestamp into a display string. Both birthday methods go through parse, which rejects malformed
 * or impossible dates. Each one maps a failed parse to a fallback (0 or an empty string) instead
 * of throwing.
 */
package com.bp.sdkplatform.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/**
	 * Holds thirteen names paired with EDGE_DAYS, which is indexed by the zero-based Calendar
	 * month. Index m is the sign before the edge day of month m and index m+1 is the sign after
	 * it, so the first name repeats at the end for late December.
	 */
	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	// 每月中星座交界的日期
	private static final int[] EDGE_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	// 生日 yyyy-MM-dd 算出周岁，无法解析时为 0
	public static int string2Age(String birthday) {
		Calendar birth = parse(birthday);
		if (birth == null) return 0;
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH), birthMonth = birth.get(Calendar.MONTH);
		// The year difference is cut by one while this year's birthday is still ahead. For
		// example, born 2000-05-20 and today 2024-05-19 gives 24 - 1 = 23.
		if (nowMonth < birthMonth
				|| (nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) age--;
		// A birthday in the future gives a negative difference, which is clamped to 0.
		return age < 0 ? 0 : age;
	}

	public static String date2Constellation(String birthday) {
		Calendar birth = parse(birthday);
		if (birth == null) return "";
		int month = birth.get(Calendar.MONTH);
		int day = birth.get(Calendar.DAY_OF_MONTH);
		// For example, March 21 is month 2 with edge 21; 21 is not below 21, so the result is
		// index 3. December 25 is month 11 with edge 22, so the result is index 12.
		return day < EDGE_DAYS[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
	}

	// 10 位秒级时间戳转 yyyy-MM-dd HH:mm
	public static String strToDateFormat(String seconds) {
		try {
			// The value is multiplied by 1000 because Date takes milliseconds. A null or
			// non-numeric input lands in the catch and is returned unchanged.
			long time = Long.parseLong(seconds.trim()) * 1000;
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
		} catch (Exception e) {
			return seconds;
		}
	}

	private static Calendar parse(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			// Parsing is non-lenient so that an impossible date such as 2023-02-30 fails instead
			// of rolling over into March.
			format.setLenient(false);
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(date));
			return c;
		} catch (Exception e) {
			return null;
		}
	}
}
