/*
 * Static helpers that read fields of the local time or of a given Date through Calendar, and
 * convert between Date, yyyyMMdd strings and yyyyMMdd integers with SimpleDateFormat. Each call
 * builds its own Calendar or formatter, so no state is shared and results follow the device's
 * default time zone. The day-shifting methods add to the day of month and let the lenient Calendar
 * carry the overflow into later months and years. getTimeValue combines getCurDate with the period
 * code from type() into one number.
 */
package com.dd369.doying.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	/**
	 * 获取当前小时(24小时制)
	 * @return
	 */
	public static int getHourse(){
		// Calendar.getInstance uses the default time zone, so this is the local hour, 0 to 23.
		Calendar calendar=Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
	}
	/**
	 * 获取指定时间的小时(24小时制)
	 * @return
	 */
	public static int getDayOfHourse(Date date){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	/**
	 * 获取当前年份
	 * @return
	 */
	public static int getYear(){
		Calendar calendar=Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
	}
	

	/**
	 * 获取当前月份(从0开始)
	 * @return
	 */
	public static int getMonth(){
		Calendar calendar=Calendar.getInstance();
        // Example: a call in December returns 11.
        return calendar.get(Calendar.MONTH);
	}
	
	/**
	 * 获取当前日(月中的第几天)
	 * @return
	 */
	public static int getDay(){
		Calendar calendar=Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
	}
	


	public static int getTimeValue(){
		// Joins the eight-digit yyyyMMdd date, the one-digit period from type() and a trailing 0,
		// so a call at 14:00 gives the date digits followed by "20", parsed as one int.
		String str=getCurDate()+type()+""+0;
		return Integer.valueOf(str);
	}
	
	 public static String getCurDate() {
         SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
         String curTime = format.format(new Date(System.currentTimeMillis()));
         return curTime;
	 }
	 
	 /**
	  * 当前时间段: 1 -> 11点之前, 2 -> 11点到17点之前, 3 -> 17点及以后
	  * @return
	  */
	 public static int type() {
	    	// 获取当前系统时间
	    	Calendar calendar = Calendar.getInstance();
	    	int result = 0;
	    	// The upper bounds are exclusive: 10:59 gives 1, 11:00 and 16:59 give 2, 17:00 gives
	    	// 3. Every branch assigns result, so its initial 0 is never returned.
	    	int hour = calendar.get(Calendar.HOUR_OF_DAY);
	    	if (hour < 11) {
                result = 1;
	    	} else if (hour < 17) {
	    		result = 2;
	    	} else {
	    		result = 3;
	    	}
	    	return  result;
	    }

	 public static Date str2Date(String ymd){
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		 Date date = null;
		 try {
			  // On a parse failure the trace is printed and null is returned; gety2m2d relies on
			  // that null.
			  date = sdf.parse(ymd);
		 } catch (ParseException e) {
			 e.printStackTrace();
		 }
		 return date;
	 }
	 
	 /**
	  * 将yyyyMMdd格式的字符串转换为yyyy-MM-dd格式
	  * @param timeStr
	  * @return
	  */
	 @SuppressLint("SimpleDateFormat")
	public static String gety2m2d(String timeStr) {
		 Date date = str2Date(timeStr);
		 // Input that does not parse as yyyyMMdd comes back unchanged instead of reformatted.
		 if (date == null) {
			 return timeStr;
		 }
		 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		 String curTime = format.format(date);
		 
		 return curTime;
	 }
	 
	 /**
	 * 往后推迟75天
	 * @param date
	 * @return
	 */
	public static Date get2Date(Date date) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int year = cal.get(Calendar.DATE);
		int mon = cal.get(Calendar.DATE);
		// The day of month held in year is raised by 75, and the lenient Calendar rolls the excess
		// forward; day 10 becomes day 85, which lands in a later month.
		cal.set(Calendar.DATE, year + 75);
		Date ds = cal.getTime();
		return ds;

	}
	 
	 /**
	  * 往后推迟days天
	  * @param date
	  * @param days
	  * @return
	  */
	 public static Date get2Date(Date date,int days) {
		 
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(date);
		 
		 int year = cal.get(Calendar.DATE);
		 int mon = cal.get(Calendar.DATE);
		 // Negative days also work through leniency: day 5 with days -10 becomes day -5, which
		 // rolls back into the previous month.
		 cal.set(Calendar.DATE, year + days);
		 Date ds = cal.getTime();
		 return ds;
		 
	 }
	 
	 /**
	  * 往后推迟45天
	  * @param date
	  * @return
	  */
	 public static Date getDate(Date date) {
		 
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(date);
		 
		 int year = cal.get(Calendar.DATE);
		 int mon = cal.get(Calendar.DATE);
		 cal.set(Calendar.DATE, year + 45);
		 Date ds = cal.getTime();
		 return ds;
		 
	 }
	 
	 /**
	  * 往后推迟365天
	  * @param date
	  * @return
	  */
	 public static Date getDateOneYear(Date date) {
		 
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(date);
		 
		 int year = cal.get(Calendar.DATE);
		 int mon = cal.get(Calendar.DATE);
		 // This adds exactly 365 days, not one calendar year, so a span that contains 29 February
		 // ends one calendar day before the same date.
		 cal.set(Calendar.DATE, year + 365);
		 Date ds = cal.getTime();
		 return ds;
		 
	 }
	 
	 
	 /**
	 *将Date转换为yyyyMMdd格式的整数,如果date为null,则转换当前时间
	 * @param date
	 * @return
	 */
	public static int getDateInt(Date date) {
	   	  // A null date means the current moment.
	   	  if (date == null) {
	    		date = new Date();
	    	}
	    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
	        String dateStr= format.format(date);
	        // yyyyMMdd always gives eight digits, so the parsed int keeps the date's digit order
	        // and can be compared numerically.
	        return Integer.valueOf(dateStr);
	}

	 
	 /**
     * 按指定格式将字符转 Date
     * @param fomat
     * @param ymd
     * @return
     */
    public static Date str2Date(String fomat, String ymd){
   	 Date date =null;
   	  SimpleDateFormat sdf;
		try {
			 // An invalid pattern throws IllegalArgumentException, which this catch does not
			 // handle; only parse failures yield null.
			 sdf = new SimpleDateFormat(fomat);
	   		 date = sdf.parse(ymd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
   	  return date;
    }
    
    
	 /**
		 *将Date按指定格式转换为String字符串
		 * @param date
		 * @param format
		 * @return
		 */
	@SuppressLint("SimpleDateFormat")
	public static String date2Str(Date date, String format) {
		String datestr = null;
		SimpleDateFormat mFormatter = new SimpleDateFormat(format);

		datestr = mFormatter.format(date);

		return mFormatter.format(date);
	}
	


	@SuppressLint("SimpleDateFormat")
	 public static String getTimeDir(Date date,String formatStr) {
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        String curTime = format.format(date);
        return curTime;
	 }
}
