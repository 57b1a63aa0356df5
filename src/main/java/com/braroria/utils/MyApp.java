/*
 * Application subclass that stores itself in a static field when created, so any code can reach it
 * through getInstance, and holds mutable user id, user name and server time fields shared across
 * the app; getVersion and getStr are static helpers built on that.
 */
package com.braroria.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class MyApp extends Application {
	
	private static MyApp instance = null;
	public String UserId = "admin";             //记录用户ID
	public String UserName = "管理员";           //记录用户姓名
	public String ServerTime = "";              //记录服务器时间

	@Override
	public void onCreate(){
		super.onCreate();
		// getInstance and getStr depend on this assignment, so before onCreate runs getInstance
		// returns null and getStr throws a NullPointerException.
		instance = this;
		MyAppException.getInstance().init(); //日志
	}	
	
	public static MyApp getInstance(){	
		return instance;
	}
	
	public static String getVersion(Context context) {
		String version = "";
		try {
			PackageInfo info=context.getPackageManager().getPackageInfo(MyConstant.App_PackageName, 0);
	    	version = info.versionName;
	    	} catch (PackageManager.NameNotFoundException ex) {
	    		// An unknown package is logged through MyLog and the method returns the empty
	    		// string.
	    		MyLog.e("MyApp->getVersion()" + ex.getMessage());
	    	}
		return version;
	}	

	public static synchronized String getStr(int resId){
		return getInstance().getString(resId);
	}

}
