/*
 * Starts background work and reads pending upload ids for the lae impls layer. activeDevice,
 * syncDateTime and the four upload methods each hand the shared Context and Handler to a runnable
 * and start it on a new thread, returning at once. The four get*List methods each open express.db3
 * and select the ids of rows whose F_ISUPLOAD is "0" and whose F_OPERUSERID is the current user,
 * in ascending id order. Their List<String> result matches the argument the upload methods take.
 * Callers must treat null as "nothing to upload or the read failed".
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.os.Handler;

import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class COM {
	/**
	 * Set once in the constructor and passed to every runnable and Settings lookup, so all work
	 * started here shares one Context and one Handler.
	 */
	private Context context = null;
	private Handler handler = null;

	public COM(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}
	/**
	 * Each call creates a fresh thread and makes no check for one already running, so two quick
	 * calls run two workers concurrently.
	 */
	public void activeDevice(){
		new Thread(new ActiveDevice(this.context,this.handler)).start();
	}
	public void syncDateTime(){
		new Thread(new SyncTime(this.context,this.handler)).start();
	}
	/**
	 * The caller's list reference is passed on without a copy here, so it should not be changed
	 * after this call.
	 */
	public void uploadSend(List<String> uploadList){
		new Thread(new UploadSend(this.context,this.handler,uploadList)).start();
	}
	public void uploadTake(List<String> uploadList){
		new Thread(new UploadTake(this.context,this.handler,uploadList)).start();
	}
	public void uploadSendGoods(List<String> uploadList){
		new Thread(new UploadSendGoods(this.context,this.handler,uploadList)).start();
	}
	public void uploadTakeGoods(List<String> uploadList){
		new Thread(new UploadTakeGoods(this.context,this.handler,uploadList)).start();
	}
	/**
	 * Returns null, never an empty list, when the database will not open, no rows match or the
	 * query throws.
	 */
	public List<String> getSendList() {
		List<String> retList = null;
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		// An open failure returns before the try block, so close is only called on a database that
		// opened.
		if (!db.open()){
			return  retList;
		} 
		try{ 
			// The batch row count from Settings is turned into a string because it is passed to
			// query next to the ordering clause.
			String topnum = Integer.toString(Settings.getBatchUploadRowNum(this.context));
			List<Map<String,String>> rowlist = db.query("T_SendExperss", new String[]{"F_SENDID"}, "F_ISUPLOAD=? AND F_OPERUSERID=?", new String[]{"0",Settings.getUserId(this.context)}, "F_SENDID ASC", topnum);
		    // With zero matching rows retList stays null rather than becoming an empty list.
		    if (null!=rowlist && rowlist.size()>0){
		    	retList = new ArrayList<String>();
		    	for(Map<String,String> map : rowlist){
		    		retList.add(map.get("F_SENDID"));
		    	}
		    }
		} catch (Exception e) {
			MyLog.e("COM->getSendList()" + e.getMessage());
		} finally{
			db.close();
		}
		return  retList;
	}
	/**
	 * Same steps as getSendList, but reads F_TAKEID from T_TakeExperss.
	 */
	public List<String> getTakeList() {
		List<String> retList = null;
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		if (!db.open()){
			return  retList;
		} 
		try{ 
			String topnum = Integer.toString(Settings.getBatchUploadRowNum(this.context));
			List<Map<String,String>> rowlist = db.query("T_TakeExperss", new String[]{"F_TAKEID"}, "F_ISUPLOAD=? AND F_OPERUSERID=?", new String[]{"0",Settings.getUserId(this.context)}, "F_TAKEID ASC", topnum);
		    if (null!=rowlist && rowlist.size()>0){
		    	retList = new ArrayList<String>();
		    	for(Map<String,String> map : rowlist){
		    		retList.add(map.get("F_TAKEID"));
		    	}
		    }
		} catch (Exception e) {
			MyLog.e("COM->getTakeList()" + e.getMessage());
		} finally{
			db.close();
		}
		return  retList;
	}
	/**
	 * Same steps as getSendList, but reads F_SENDID from T_WLSendGoods.
	 */
	public List<String> getSendGoodsList() {
		List<String> retList = null;
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		if (!db.open()){
			return  retList;
		} 
		try{ 
			String topnum = Integer.toString(Settings.getBatchUploadRowNum(this.context));
			List<Map<String,String>> rowlist = db.query("T_WLSendGoods", new String[]{"F_SENDID"}, "F_ISUPLOAD=? AND F_OPERUSERID=?", new String[]{"0",Settings.getUserId(this.context)}, "F_SENDID ASC", topnum);
		    if (null!=rowlist && rowlist.size()>0){
		    	retList = new ArrayList<String>();
		    	for(Map<String,String> map : rowlist){
		    		retList.add(map.get("F_SENDID"));
		    	}
		    }
		} catch (Exception e) {
			MyLog.e("COM->getSendGoodsList()" + e.getMessage());
		} finally{
			db.close();
		}
		return  retList;
	}
	/**
	 * Same steps as getSendList, but reads F_RECEIVEID from T_WLReceiveGoods.
	 */
	public List<String> getTakeGoodsList() {
		List<String> retList = null;
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		if (!db.open()){
			return  retList;
		} 
		try{ 
			String topnum = Integer.toString(Settings.getBatchUploadRowNum(this.context));
			List<Map<String,String>> rowlist = db.query("T_WLReceiveGoods", new String[]{"F_RECEIVEID"}, "F_ISUPLOAD=? AND F_OPERUSERID=?", new String[]{"0",Settings.getUserId(this.context)}, "F_RECEIVEID ASC", topnum);
		    if (null!=rowlist && rowlist.size()>0){
		    	retList = new ArrayList<String>();
		    	for(Map<String,String> map : rowlist){
		    		retList.add(map.get("F_RECEIVEID"));
		    	}
		    }
		} catch (Exception e) {
			MyLog.e("COM->getTakeGoodsList()" + e.getMessage());
		} finally{
			db.close();
		}
		return  retList;
	}
}
