package com.braroria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

/**
 * UI thread only. The dialogs return at once; they do not block the caller.
 */
public class MyMsg {
	
	public static void toastS(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	//居中显示
	public static void toastSC(Context context, String msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	//提示框,只有确定按钮
	public static void info(Context context, String msg){
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
	
	/**
	 * onOk runs only when the user confirms; 取消 only dismisses.
	 */
	public static void confirm(Context context, String msg, DialogInterface.OnClickListener onOk){
		new AlertDialog.Builder(context).setTitle("确认").setMessage(msg)
				.setPositiveButton("确定", onOk).setNegativeButton("取消", null).show();
	}
}
