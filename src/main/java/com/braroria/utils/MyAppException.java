package com.braroria.utils;

import android.util.Log;

/**
 * Records uncaught exceptions in the log database, then hands them to the previous handler.
 */
public class MyAppException implements Thread.UncaughtExceptionHandler {
	
	private static MyAppException instance = new MyAppException();
	private Thread.UncaughtExceptionHandler mDefaultHandler = null;
	
	private MyAppException(){
	}
	
	public static MyAppException getInstance(){
		return instance;
	}
	
	/**
	 * Called from MyApp.onCreate. A second call keeps the first previous handler, so the handler
	 * never hands an exception to itself.
	 */
	public void init(){
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		if (h != this){
			mDefaultHandler = h;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex){
		try{
			MyLog.e("MyAppException->uncaughtException()" + Log.getStackTraceString(ex));
		}catch(Throwable t){
			Log.e("MyAppException", "uncaughtException->" + t.getMessage());
		}
		if (mDefaultHandler != null){
			mDefaultHandler.uncaughtException(thread, ex);
		}else{
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
