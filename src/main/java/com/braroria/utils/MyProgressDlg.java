package com.braroria.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal, not cancelable spinner. Created on the UI thread, shown later with show().
 */
public class MyProgressDlg extends ProgressDialog {
	
	public MyProgressDlg(Context context, String message){
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setCancelable(false);
		setMessage(message);
	}
	
	//关闭,未显示时不做处理
	public void close(){
		if (isShowing()){
			dismiss();
		}
	}
}
