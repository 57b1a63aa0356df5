package com.braroria.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Short forms are digits only (yyyyMMdd, yyyyMMddHHmm, yyyyMMddHHmmss); long forms are
 * yyyy-MM-dd, yyyy-MM-dd HH:mm and yyyy-MM-dd HH:mm:ss.
 */
public class MyDateTime {
	
	private static String now(String pattern){
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
	
	/**
	 * false gives yyyyMMdd (exactly 8 characters, part of every record id); true gives
	 * yyyyMMddHHmmss.
	 */
	public static String getNowShort(boolean withTime){
		return now(withTime ? "yyyyMMddHHmmss" : "yyyyMMdd");
	}
	
	//当前日期 yyyyMMdd
	public static String getNowShort(){
		return getNowShort(false);
	}
	
	/**
	 * yyyy-MM-dd HH:mm: the date is characters 0..10 (with the space), the time starts at 11.
	 */
	public static String getNowLong(){
		return getNowLong(false);
	}
	
	//true时带秒
	public static String getNowLong(boolean withSecond){
		return now(withSecond ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm");
	}
	
	/**
	 * 8, 12 or 14 digits become yyyy-MM-dd[ HH:mm[:ss]]. Anything else is returned unchanged;
	 * null gives "".
	 */
	public static String toLong(String s){
		if (s == null){
			return "";
		}
		if (!s.matches("\\d{8}|\\d{12}|\\d{14}")){
			return s;
		}
		String ret = s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8);
		if (s.length() > 8){
			ret += " " + s.substring(8, 10) + ":" + s.substring(10, 12);
		}
		if (s.length() > 12){
			ret += ":" + s.substring(12, 14);
		}
		return ret;
	}
	
	/**
	 * The inverse of toLong. Anything unrecognised is returned unchanged; null gives "".
	 */
	public static String toShort(String s){
		if (s == null){
			return "";
		}
		if (!s.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?")){
			return s;
		}
		return s.replaceAll("[- :]", "");
	}
	
	/**
	 * The current time as the number HHmmss, e.g. 143025.
	 */
	public static int getIntByTime(){
		return Integer.parseInt(now("HHmmss"));
	}
}
