package com.braroria.utils;

public class MyClickUtils {
	
	/**
	 * Static, so the 800 ms window is shared by the whole process.
	 */
	private static long lastClickTime;
	
	/**
	 * Same rule as MyCameraPic: the click time is stored only for accepted clicks, and a
	 * difference of 0 or less counts as a new click.
	 */
	public static boolean isFastDoubleClick(){
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		//判断800毫秒内重复点击
		if (0 < timeD && timeD < 800){
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
