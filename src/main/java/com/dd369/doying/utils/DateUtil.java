package com.dd369.doying.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Parts of a calendar day given as "yyyy-MM-dd", and the current time as text.
 */
public class DateUtil {

    private static Calendar toCalendar(String time) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c;
    }

    /** Day of the week, 1 (Sunday) to 7 (Saturday). */
    public static int getWeek(String time) {
        return toCalendar(time).get(Calendar.DAY_OF_WEEK);
    }

    /** Day of the month. */
    public static int getDay(String time) {
        return toCalendar(time).get(Calendar.DAY_OF_MONTH);
    }

    /** Month and day, e.g. "05月01日". */
    public static String getMonDay(String time) {
        return new SimpleDateFormat("MM月dd日").format(toCalendar(time).getTime());
    }

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String curTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
