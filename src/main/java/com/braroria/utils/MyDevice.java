/*
 * Static helpers that read telephony facts from the system TelephonyManager, plus storage state
 * and the OS release. Each telephony helper fetches the manager on every call and returns an empty
 * string or 0 when the context is null.
 */
package com.braroria.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

public class MyDevice {
	
	public static String getDeviceId(Context context) {  
	    if(context == null)  
	        return "";  
	    else{  
	        // The telephony queries need the READ_PHONE_STATE permission.
	        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
	        return telephonyManager.getDeviceId();  
	    }  
	} 

	public static int getNetworkType(Context context) {  
	    if (context==null)  
	        return 0;   
	    else{  
	        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
	        return telephonyManager.getNetworkType();  
	    } 
	}
	
	public static int getPhoneType(Context context){
		if (context==null)  
	        return 0;   
	    else{  
	        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
	        return telephonyManager.getPhoneType();  
	    } 
	}
	
	/**
	 * A null context gives 0, the same value as TelephonyManager.SIM_STATE_UNKNOWN.
	 */
	public static int getSimSate(Context context){
		if (context ==null)
			return 0;
		else{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
	        return telephonyManager.getSimState(); 
		}
	}

	/**
	 * getSimSerialNumber
	 * 2  SIM_STATE_PIN_REQUIRED
	 * 3  SIM_STATE_PUK_REQUIRED
	 * 4  SIM_STATE_NETWORK_LOCKED
	 * 5  SIM_STATE_READY
	 */
	public static String getSimSerialNumber(Context context) {  
	    if(context == null)  
	        return "";  
	    else{  
	        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
	        int simStatus = telephonyManager.getSimState();
	        // The serial is read only for states 2 through 5 listed above; for example, state 1
	        // (no SIM) or any state above 5 returns the empty string.
	        return (simStatus<2 || simStatus > 5)?"" : telephonyManager.getSimSerialNumber();
	    }  
	} 
	

	/**
	 * True only when external storage is mounted with read and write access.
	 */
	public static boolean isHasSD() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
	}

	/**
	 * The release string the user sees, not the API level.
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	 
}
