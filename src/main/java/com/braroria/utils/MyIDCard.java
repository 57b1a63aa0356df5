package com.braroria.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Chinese resident ID numbers (GB 11643), 15 or 18 characters.
 */
public class MyIDCard {
	
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CHARS = "10X98765432";
	//省级行政区划代码
	private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,83,91,";
	
	/**
	 * No field is ever null: a failed parse leaves all three "".
	 */
	public static class ParseResult {
		public String sex = "";        //1 男, 2 女
		public String birthday = "";   //yyyyMMdd
		public String region = "";     //6位行政区划代码
	}
	
	/**
	 * Reads region, birthday and sex from a 15- or 18-character number. Anything else (null,
	 * empty, wrong length, non-digits) gives a result with every field "".
	 */
	public static ParseResult parser(String idNo){
		ParseResult r = new ParseResult();
		if (idNo == null || !idNo.matches("\\d{15}|\\d{17}[0-9Xx]")){
			return r;
		}
		boolean is18 = idNo.length() == 18;
		r.region = idNo.substring(0, 6);
		r.birthday = getBirthday(idNo);
		int seq = idNo.charAt(is18 ? 16 : 14) - '0';
		r.sex = seq % 2 == 1 ? "1" : "2";
		return r;
	}
	
	/**
	 * level 1 (低级): the length is 15 or 18.
	 * level 2 (中级): also digits only (the 18th may be X), a real past birth date from 1900 on
	 * and a known province code.
	 * level 3 (高级): also the check character of an 18-character number.
	 * Levels below 1 act as 1, above 3 as 3.
	 */
	public static boolean check(String idNo, int level){
		if (idNo == null || (idNo.length() != 15 && idNo.length() != 18)){
			return false;
		}
		if (level <= 1){
			return true;
		}
		if (!idNo.matches("\\d{15}|\\d{17}[0-9Xx]")
				|| !PROVINCES.contains("," + idNo.substring(0, 2) + ",")){
			return false;
		}
		try{
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
			fmt.setLenient(false);
			Date birthday = fmt.parse(getBirthday(idNo));
			if (birthday.after(new Date()) || birthday.before(fmt.parse("19000101"))){
				return false;
			}
		}catch(Exception ex){
			return false;
		}
		if (level >= 3 && idNo.length() == 18){
			return Character.toUpperCase(idNo.charAt(17)) == getCheckChar(idNo);
		}
		return true;
	}
	
	/**
	 * 15 digits become 18: the first 6 + "19" + the other 9 + the check character. Any other
	 * input is returned unchanged (null gives "").
	 */
	public static String toCardId18(String idNo){
		if (idNo == null){
			return "";
		}
		if (!idNo.matches("\\d{15}")){
			return idNo;
		}
		String id17 = idNo.substring(0, 6) + "19" + idNo.substring(6);
		return id17 + getCheckChar(id17);
	}
	
	//出生日期 yyyyMMdd, 15位补"19"
	private static String getBirthday(String idNo){
		return idNo.length() == 18 ? idNo.substring(6, 14) : "19" + idNo.substring(6, 12);
	}
	
	//校验位, 由前17位计算
	private static char getCheckChar(String idNo){
		int sum = 0;
		for (int i = 0; i < 17; i++){
			sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CHARS.charAt(sum % 11);
	}
}
