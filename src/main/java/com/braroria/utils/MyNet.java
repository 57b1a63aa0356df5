package com.braroria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class MyNet {
	
	private static String TAG = "MyNet";
	
	/**
	 * Worker threads only: polls the active network until it is connected or timeoutSeconds
	 * have passed. It cannot test the server itself. A null context gives false.
	 */
	public static boolean checkNet(Context context, int timeoutSeconds){
		if (context == null){
			return false;
		}
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
			while (true){
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()){
					return true;
				}
				if (System.currentTimeMillis() >= end){
					return false;
				}
				Thread.sleep(500);
			}
		}catch(Exception ex){
			Log.e(TAG, "checkNet->" + ex.getMessage());
			return false;
		}
	}
}
