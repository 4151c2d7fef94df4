/*
 * Static helpers that give weekday labels and ARGB colors for calendar headers and day cells. Cell
 * colors follow a priority order: today comes before holiday, and holiday comes before the
 * default. getWeekDay turns a column index into a Calendar day-of-week constant for a week that
 * starts on Sunday or on Monday.
 */
package com.dd369.doying.calendar;

import java.util.Calendar;

public class DayStyle {
	/**
	 * Built once when the class loads.
	 */
	private static final String[] vecStrWeekDayNames = getWeekDayNames();

	// indexed by Calendar day-of-week constants (1 = Sunday ... 7 = Saturday)
	private static String[] getWeekDayNames() {
		String[] vecStrWeekDayNames = new String[10];
		vecStrWeekDayNames[1] = "周日";
		vecStrWeekDayNames[2] = "周一";
		vecStrWeekDayNames[3] = "周二";
		vecStrWeekDayNames[4] = "周三";
		vecStrWeekDayNames[5] = "周四";
		vecStrWeekDayNames[6] = "周五";
		vecStrWeekDayNames[7] = "周六";
		return vecStrWeekDayNames;
	}

	/**
	 * iDay must be a Calendar day-of-week constant from 1 to 7; slots 0, 8 and 9 hold null, and 10
	 * or more throws.
	 */
	public static String getWeekDayName(int iDay) {
		return vecStrWeekDayNames[iDay];
	}

	public static final int iColorFrameHeader = 0xFF666666;
	public static final int iColorFrameHeaderHoliday = 0xFF707070;
	public static final int iColorTextHeader = 0xFFB3AFAC;
	public static final int iColorBkg = 0xFF888888;
	public static final int iColorText = 0xFFDDDDDD;
	public static final int iColorTextToday = 0xFF002200;
	public static final int iColorBkgToday = 0xFF88BB88;
	public static final int iColorBkgHoliday = 0xFFAAAAAA;
	public static final int iColorTextSelected = 0xFF001122;
	public static final int iColorBkgSelectedDark = 0xFF225599;
	public static final int iColorBkgSelectedLight = 0xFFBBDDFF;
	public static final int iColorTextFocused = 0xFF221100;
	public static final int iColorBkgFocusDark = 0xFFAA5500;
	public static final int iColorBkgFocusLight = 0xFFFFDDBB;

	public static int getColorFrameHeader(boolean bHoliday) {
		return bHoliday ? iColorFrameHeaderHoliday : iColorFrameHeader;
	}

	public static int getColorTextHeader(boolean bHoliday, int iWeekDay) {
		// Holiday headers are opaque blue on Saturday (7) and opaque red on every other day; other
		// headers use iColorTextHeader.
		return bHoliday ? (iWeekDay == 7) ? 0xFF0000FF : 0xFFFF0000
				: iColorTextHeader;
	}

	public static int getColorText(boolean bHoliday, boolean bToday,
			int iDayOfWeek) {
		// Today comes first: a Saturday holiday that is also today gets iColorTextToday, not blue.
		return bToday ? iColorTextToday : bHoliday ? (iDayOfWeek == 7) ? 0xFF0000FF
				: 0xFFFF0000
				: iColorText;
	}

	public static int getColorBkg(boolean bHoliday, boolean bToday) {
		return bToday ? iColorBkgToday : bHoliday ? iColorBkgHoliday : iColorBkg;
	}

	/**
	 * For a Monday start, index 0 gives 2 (Monday) and index 6 gives 8, which wraps to 1 (Sunday);
	 * for a Sunday start, index 0 gives 1. Any other first day returns -1.
	 */
	public static int getWeekDay(int index, int iFirstDayOfWeek) {
	    int iWeekDay = -1;
	    switch (iFirstDayOfWeek)
	    {
	    case Calendar.MONDAY:
	    	iWeekDay = index + Calendar.MONDAY;
			if (iWeekDay > Calendar.SATURDAY)
				iWeekDay = Calendar.SUNDAY;
	    }
	    switch (iFirstDayOfWeek)
	    {
	    case Calendar.SUNDAY:
	    	iWeekDay = index + Calendar.SUNDAY;
	    }
		return iWeekDay;
	}
}
