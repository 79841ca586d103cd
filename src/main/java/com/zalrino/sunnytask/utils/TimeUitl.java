/*
 * Converts date strings for display: a weekday name from a yyyy-MM-dd string, several formats from
 * epoch-millisecond strings, and milliseconds rounded up to minutes. Each method creates its own
 * SimpleDateFormat using the default locale and time zone.
 */
package com.zalrino.sunnytask.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUitl {

	/**
	 * Returns the English weekday, or an empty string when pTime cannot be parsed as yyyy-MM-dd
	 * (the error is printed). Calendar numbers Sunday as 1 and Saturday as 7.
	 */
	public static String getWeek(String pTime) {

		String Week = "";

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));

			if (c.get(Calendar.DAY_OF_WEEK) == 1) {
				Week += "Sunday";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 2) {
				Week += "Monday";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 3) {
				Week += "Tuesday";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 4) {
				Week += "Wednesday";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 5) {
				Week += "Thursday";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 6) {
				Week += "Friday";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 7) {
				Week += "Saturday";
			}
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		return Week;
	}

	/**
	 * 获取带星期的日期
	 * @param date
	 * @return
	 */
	public static String getWeekDate(String date) {

		String currentTime = "";
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		// A non-numeric date throws NumberFormatException, which is not caught. Formatting and
		// then parsing back drops the seconds.
		long lcc = Long.valueOf(date);
		String times = sdr.format(new Date(lcc));
		try {
			Date date1 = sdr.parse(times);
			String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			// DAY_OF_WEEK minus 1 gives indexes 0 for Sunday to 6 for Saturday. For example, 0 ms
			// in UTC is a Thursday, index 4, giving "1970-01-01", the Thursday label and "00:00".
			int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
			if (w < 0) {
				w = 0;
			}

			String[] sp = times.split(" ");
			currentTime = sp[0] + "    " + weekDays[w] + "    " + sp[1];
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return currentTime;

	}

	/**
	 * 获取时间的天数
	 * @param timeString
	 * @return
	 */
	public static String getDay(String timeString) {
		String timeStamp = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Any failure, including non-numeric input, is printed and the method returns null.
			long lcc = Long.valueOf(timeString);
			timeStamp = sdf.format(new Date(lcc));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeStamp;
	}
	
	/** 
	 * 毫秒 ->mm 
	 * */    
	public static int ssToMM(int ss){
		int time = 0;
		if(ss > 0){
			// Rounds up to whole minutes: 120000 gives 2, and 90000 gives 1 plus a remainder, so
			// 2. Zero or negative input returns 0.
			if (ss % (60*1000) == 0) {  // 正好有n分钟3:30:00
				time = ss / (60*1000);
			} else {  // 还有秒数 3:45:02
				time = ss / (60*1000) + 1;
			}
		}
		return time;
	} 

	  public static String getDataTime(String data,SimpleDateFormat format) { 
		  		SimpleDateFormat format1;
		  		// A null format falls back to yyyy/MM/dd HH:mm. Non-numeric data throws
		  		// NumberFormatException to the caller.
		  		if(format==null){
		  			format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		  		}else{
		  			format1=format;
		  		}
				  
						long lcc = Long.valueOf(data);
						return format1.format(new Date(lcc));
	
	    } 
}
