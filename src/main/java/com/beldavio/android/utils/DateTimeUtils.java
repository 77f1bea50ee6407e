/*
 * Formats the current or a given time as strings for top-bar and time-bar displays, with weekday
 * names from string resources. Each call builds its own SimpleDateFormat or Calendar, which use
 * the default time zone and locale, so no formatter is shared between threads.
 */
package com.beldavio.android.utils;

import android.content.Context;

import com.beldavio.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

	public static final String YEAR_MONTH_DAY_FORMAT = "yyyy-MM-dd";
	public static final String HOUR_MINUTE_FORMAT = "HH:mm";
	private static String TAG = "[EASIIO_CONF]" + DateTimeUtils.class.getSimpleName();

	private static final String TOP_BAR_PARSE_DATE_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String TOP_BAR_DATE_FORMAT = "yyyy-MM-dd";
	private static final String TOP_BAR_TIME_FORMAT = "HH:mm";

	/**
	 * The # separators mark field boundaries; getTimeBarCurrentDateTimeStr adds a third field,
	 * giving date#time#weekday.
	 */
	private static final String TOP_BAR_PARSE_DATE_TIME_FORMAT = "yyyy-MM-dd#HH:mm";

	public static String getTopBarCurrentTimeStr() {

		SimpleDateFormat dataFormat = new SimpleDateFormat(TOP_BAR_PARSE_DATE_FORMAT);
		Date date = new Date(System.currentTimeMillis());

		return dataFormat.format(date);
	}

	/**
	 * 获取当前时间
	 * @return
	 */
	public static String getTopBarCurrentDateTimeStr(Context context) {
		// Time and weekday come from two separate clock reads, so a call exactly at midnight can
		// pair the old time with the new day.
		return getTopBarCurrentTimeStr() + " " + getCurrentDayOfWeekStr(context);
	}

	public static String getTopBarDate(Context context){
		SimpleDateFormat dataFormat = new SimpleDateFormat(TOP_BAR_DATE_FORMAT);
		Date date = new Date(System.currentTimeMillis());
		// Weekday first, then the date on a second line.
		return getCurrentDayOfWeekStr(context) + "\n" +  dataFormat.format(date);
	}

	public static String getTopBarTime(Context context){
		SimpleDateFormat dataFormat = new SimpleDateFormat(TOP_BAR_TIME_FORMAT);
		Date date = new Date(System.currentTimeMillis());
		return dataFormat.format(date);
	}

	public static String getCurrentDayOfWeekStr(Context context) {
		int day_of_week = getCurrentDayOfWeek();
		String day_of_week_str;
		// Cases subtract 1 from the Calendar constants to match getCurrentDayOfWeek, so 0 is
		// Sunday and 6 is Saturday; any other value yields an empty string.
		switch (day_of_week) {
			case Calendar.SUNDAY - 1:
				day_of_week_str = context.getString(R.string.week_0); //"星期日";
				break;
			case Calendar.MONDAY - 1:
				day_of_week_str = context.getString(R.string.week_1);//"星期一";
				break;
			case Calendar.TUESDAY - 1:
				day_of_week_str = context.getString(R.string.week_2); //"星期二";
				break;
			case Calendar.WEDNESDAY - 1:
				day_of_week_str = context.getString(R.string.week_3); //"星期三";
				break;
			case Calendar.THURSDAY - 1:
				day_of_week_str = context.getString(R.string.week_4); //"星期四";
				break;
			case Calendar.FRIDAY - 1:
				day_of_week_str = context.getString(R.string.week_5); // "星期五";
				break;
			case Calendar.SATURDAY - 1:
				day_of_week_str = context.getString(R.string.week_6); // "星期六";
				break;
			default:
				day_of_week_str = "";
		}
		return day_of_week_str;
	}

	/***
	 * 获取当前时间是星期几
	 * @return
	 */
	public static int getCurrentDayOfWeek(){
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this returns 0 to 6.
		return calendar.get(Calendar.DAY_OF_WEEK) -1;
	}

	/**
	 * 获取当前时间的秒
	 * @return
	 */
	public static int getCurrentSecond() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.SECOND);

	}
	
	public static String getTimeBarCurrentTimeStr() {
		SimpleDateFormat dataFormat = new SimpleDateFormat(TOP_BAR_PARSE_DATE_TIME_FORMAT);
		Date date = new Date(System.currentTimeMillis());
		return dataFormat.format(date);
	}
	
	public static String getTimeBarCurrentDateTimeStr(Context context) {
		return getTimeBarCurrentTimeStr()+"#"+getCurrentDayOfWeekStr(context);
	}

	public static String getDateTime(long time,String format){
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException; time is in milliseconds since the epoch.
		SimpleDateFormat dataFormat = new SimpleDateFormat(format);
		Date date = new Date(time);
		return dataFormat.format(date);
	}

}
