package com.braroria.utils;

public class MyText {
	
	/**
	 * The text before the first sep, or the whole string when sep is absent. null gives "".
	 * Example: "102+abc" gives "102", "150102" stays "150102" with sep " ".
	 */
	public static String getBeforeStr(String s, String sep){
		if (s == null){
			return "";
		}
		int i = s.indexOf(sep);
		return i < 0 ? s : s.substring(0, i);
	}
	
	/**
	 * Everything after the first sep (it may contain sep again), or "" when sep is absent or s
	 * is null. Example: "102+ab+c" gives "ab+c".
	 */
	public static String getAfterStr(String s, String sep){
		if (s == null){
			return "";
		}
		int i = s.indexOf(sep);
		return i < 0 ? "" : s.substring(i + sep.length());
	}
	
	/**
	 * false: a non-empty run of ASCII digits that Integer.parseInt accepts ("00041" passes).
	 * true: also allows one decimal point between digits.
	 */
	public static boolean isNumber(String s, boolean allowDecimal){
		if (s == null || !s.matches(allowDecimal ? "[0-9]+(\\.[0-9]+)?" : "[0-9]+")){
			return false;
		}
		try{
			if (!allowDecimal){
				Integer.parseInt(s);
			}
			return true;
		}catch(NumberFormatException ex){
			return false;
		}
	}
	
	/**
	 * Display length: non-ASCII (e.g. Chinese) characters count 2, ASCII 1. null gives 0.
	 */
	public static int length(String s){
		int len = 0;
		if (s != null){
			for (int i = 0; i < s.length(); i++){
				len += s.charAt(i) < 128 ? 1 : 2;
			}
		}
		return len;
	}
}
