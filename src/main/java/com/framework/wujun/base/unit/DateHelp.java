/*
 * Formats a millisecond timestamp for display. Same-year times up to three days back get a
 * relative label plus HH:mm, and all other times get a full yyyy-MM-dd HH:mm. The String overloads
 * parse the value first, optionally scaling seconds to milliseconds.
 */
package com.framework.wujun.base.unit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelp {
	/**
	 * 读秒转换
	 * @param time 毫秒
	 * @return
	 */
	public static String formatTime(long time) {
		Calendar c1 = Calendar.getInstance();// 当前日期
		Date d = new Date(time);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d);

		// Day offset from now. It stays 1 for another year, and that value, like any future
		// offset, falls to the full-date default.
		int xcts = 1; // another year: the full date
		if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
			if (c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)) {
				xcts = c2.get(Calendar.DAY_OF_MONTH)
						- c1.get(Calendar.DAY_OF_MONTH);
			} else {
				// Across months the millisecond gap is divided by one day and truncated toward
				// zero, so a gap of minus 2.5 days gives -2.
				xcts = (int) ((c2.getTimeInMillis() - c1.getTimeInMillis()) / (24 * 3600 * 1000));
			}
		}
		String string_time = FormatTime(time, "HH:mm");
		String rlt = "";
		switch (xcts) {
		case -3:
			rlt = Math.abs(xcts) + "天前  " + string_time;
			break;
		case -2:
			rlt = "前天 " + string_time;
			break;
		case -1:
			rlt = "昨天 " + string_time;
			break;
		case 0:
			rlt = "今天 " + string_time;
			break;
		default:
			rlt = FormatTime(time, "yyyy-MM-dd HH:mm");
			break;
		}
		return rlt;
	}
	
	public static String FormatTime(long time,String mat) {
		SimpleDateFormat dd = new SimpleDateFormat(mat);
		return dd.format(new Date(time));
	}
	/**
	 * 读秒转换
	 * @param time 毫秒
	 * @return
	 */
	public static String formatTime(String time){
		long times=Long.valueOf(time);
		return formatTime(times);
	}
	/**
	 * 读秒转换
	 * @param time 时间
	 * @param istrue 是否是秒 是则乘1000
	 * @return
	 */
	public static String formatTime(String time,boolean istrue){
		long times=Long.valueOf(time);
		if(istrue){
			// Seconds to milliseconds: "1500000000" becomes 1500000000000.
			times*=1000L;
		}
		return formatTime(times);
	}
	
}
