/*
 * Manages parcel-sending records in a local SQLite store: it issues send IDs from a counter kept
 * in SharedPreferences, inserts, updates, reads and deletes rows of T_SendExperss, and keeps a
 * sender photo and a goods photo per record in a directory taken from part of the send ID. Photos
 * are moved into that directory only after the insert or update has reported success. They are
 * removed along with their rows in deleteSend and clearSend. Each database method opens the
 * database, does its work inside try, closes in finally, and on any exception logs it and returns
 * its default value (false, null or -1). Region names come from a separate region database.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroria.lae.models.SendExpressInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 
 * 寄件相关操作类
 * 
 */
public class Send {
	
	/**
	 * 
	 * 功能描述：生成寄件编号
	 * @param context
	 * @return 寄件编号
	 * 逻辑描述：采用终端编号、日期加顺序号的生成方式
	 */
	public String createSendId(Context context) {
		// 保存寄件编号
		SharedPreferences spSendId = context.getSharedPreferences("sendid",Context.MODE_PRIVATE);
		// The counter is per app, in a private preferences file, so numbering continues across
		// restarts but not across reinstalls that clear app data.
		SharedPreferences.Editor editSendId = spSendId.edit();
		// 获得保存的寄件号
		int serial_no = spSendId.getInt("id", 0);
		// Wraps the six-digit serial: a stored 999999 gives 1000000, so serial_no becomes 0 and
		// the saved and returned value is 1; a stored 41 simply becomes 42.
		if (serial_no + 1 >=1000000) {
			// 序号为6位，超过999999后归1
			serial_no=0;
		}
		// The incremented value is saved before the ID is built, so every call uses up a serial
		// even if the caller never stores the record.
		editSendId.putInt("id", serial_no + 1);
		// commit writes synchronously, so the new counter is on disk before the ID is returned;
		// two calls in a row therefore never read the same stored value.
		editSendId.commit();// 提交内容

		// The ID is the terminal ID, then the short date, then the letter S, then the serial
		// zero-padded to six digits, e.g. serial 42 ends in S000042.
		return String.format("%s%s%s%06d",Settings.getTerminalId(context),MyDateTime.getNowShort(false),
				"S",serial_no + 1);
	}
	
	
	/**
	 * Builds the photo directory from the SD card path plus HDLAE/photo/ plus the eight characters
	 * at positions 17 to 24 of the send ID, ending with a separator. The ID must be at least 25
	 * characters long or subSequence throws.
	 */
	private String getSavePhotoPath(String sendId){
		return String.format("%s%s%s%s", MyFile.getSDPath(),"HDLAE/photo/",sendId.subSequence(17, 25),File.separator);
	}
	
	/**
	 * 功能描述：获取地区名称
	 * 
	 * @param regionId 地区编码
	 * @return 地区名称
	 */
	public String getRegionName(String regionId){
		// Stays empty when the ID is invalid, the database cannot be opened, no row matches, or
		// the query throws.
		String region_name = "";
		// Only IDs that are exactly six characters after trimming are looked up; anything else,
		// including null, returns the empty name.
		if(regionId==null || regionId.trim().length()!=6){
			return region_name;
		}
		
		MySqlite mySqlite = MySqlite.getInstance("HDLAE/database/region.db3");
		if (!mySqlite.open()) {// 打开数据库
			return region_name;
		}
		
		try {
			List<Map<String, String>> listMap = mySqlite.query("T_Region", new String[]{"F_NAME"}, "F_ID=?", new String[]{regionId}, null, null);
            // Only the first matching row is used.
            if(listMap!=null && listMap.size()>0){
            	region_name = listMap.get(0).get("F_Name");
            }
		} catch (Exception e) {
			// 错误日志处理
			MyLog.e("Send->getRegionName()" + e.getMessage());
		} finally {
			// 关闭数据库
			mySqlite.close();
		}
		return region_name;
	}
	
	
	/**
	 * 
	 * 功能描述：增加寄件信息
	 * 
	 * @param sendInfo
	 *            寄件信息
	 * @return 结果 true 登记成功 false 登记失败
	 */
	public boolean addSend(SendExpressInfo sendInfo) {
		boolean result = false;
		// A null record is rejected before the database is touched.
		if (sendInfo == null) {
			return result;
		}

		
		MySqlite mySqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		if (!mySqlite.open()) {// 打开数据库
			return result;
		}
		// 登记记录信息到数据库中
		try {
			// Clears any pending column values held by the database helper, so only the columns
			// set below go into this insert.
			mySqlite.clearValues();
			mySqlite.setValue("F_SENDID", sendInfo.sendId);
			mySqlite.setValue("F_COMPANYNUM", sendInfo.companyId);
			mySqlite.setValue("F_TERMINALNUM", sendInfo.terminalId);
			mySqlite.setValue("F_EXPERSSORDERID",sendInfo.expressOrderId);

			mySqlite.setValue("F_RECEIVECOMPANY", sendInfo.receiveCompany);
			mySqlite.setValue("F_RECEIVEPERSON", sendInfo.receivePerson);
			mySqlite.setValue("F_RECEIVETEL", sendInfo.receiveTel);
			mySqlite.setValue("F_RECEIVEREGION", sendInfo.receiveRegion);
			mySqlite.setValue("F_RECEIVEADDRESS", sendInfo.receiveAddress);

			mySqlite.setValue("F_SENDCOMPANY", sendInfo.sendCompany);
			mySqlite.setValue("F_SENDPERSON",sendInfo.sendPerson);
			mySqlite.setValue("F_SENDTEL",sendInfo.sendTel);
			mySqlite.setValue("F_SENDREGION",sendInfo.sendRegion);
			mySqlite.setValue("F_SENDADDRESS",sendInfo.sendAddress);

			mySqlite.setValue("F_POSTPERSON", sendInfo.postPerson);
			mySqlite.setValue("F_POSTIDCARD", sendInfo.postIdCard);
			mySqlite.setValue("F_POSTBIRTHDAY", sendInfo.postBirthday);
			mySqlite.setValue("F_POSTNATION", sendInfo.postNation);
			mySqlite.setValue("F_POSTSEX", sendInfo.postSex);
			mySqlite.setValue("F_POSTHOMEREGION", sendInfo.postRegion);
			mySqlite.setValue("F_POSTHOMEADDRESS", sendInfo.postAddress);
			mySqlite.setValue("F_POSTTIME", sendInfo.postTime);

			mySqlite.setValue("F_TRANSPORTMODE", sendInfo.transportMode);
			mySqlite.setValue("F_TERMINALTYPE",sendInfo.terminalType);
			mySqlite.setValue("F_GOODSNUM", sendInfo.goodsNum);
			mySqlite.setValue("F_GOODSNOTE", sendInfo.goodsNote);
			mySqlite.setValue("F_OPERPERSON",sendInfo.operatePerson);
			mySqlite.setValue("F_OPERUSERID", sendInfo.operateId);
			mySqlite.setValue("F_OPERIDCARD",sendInfo.operateIdCard);
			mySqlite.setValue("F_OPERTIME", sendInfo.operateTime);
			mySqlite.setValue("F_ISUPLOAD", sendInfo.isUpload);
			
			// 登记记录信息到数据库中
			result = mySqlite.insert("T_SendExperss");

           //保存寄件人照片
           if(result && sendInfo.postPerson!=null && sendInfo.postPhoto!=null && sendInfo.postPhoto.length()>0)
           {
              // The sender photo is handled only when the insert succeeded, a sender name is
              // present and a non-empty source path was given. It is moved, not copied, to
              // <dir>/<sendId>.jpg.
              String photoPath = getSavePhotoPath(sendInfo.sendId);
              if(!MyFile.isExistPath(photoPath))
              {
       	           MyFile.createDirectory(photoPath);
              }
               
              // A source path that does not point to an existing file is silently skipped; the
              // record stays inserted without a photo.
              if(MyFile.isExistFile(sendInfo.postPhoto))           	  
              {
            	     String newPhotoFile = String.format("%s%s.jpg", photoPath,sendInfo.sendId);
            	     MyFile.moveFile(sendInfo.postPhoto, newPhotoFile);
              }
           }
           
           //保存寄件物品照片
           if(result && sendInfo.goodsPhoto!=null && sendInfo.goodsPhoto.length()>0)
           {
              // The goods photo goes into the same directory, named with a G prefix
              // (G<sendId>.jpg), so both photos can be found from the send ID alone.
              String goodsPhotoPath = getSavePhotoPath(sendInfo.sendId);
              if(!MyFile.isExistPath(goodsPhotoPath))
              {
       	           MyFile.createDirectory(goodsPhotoPath);
              }
               
              if(MyFile.isExistFile(sendInfo.goodsPhoto))
              {
            	   String newPhotoFile = String.format("%s%s.jpg", goodsPhotoPath,"G"+sendInfo.sendId);
            	   MyFile.moveFile(sendInfo.goodsPhoto, newPhotoFile);
              }
           }
           
           
			// result already reflects the insert; if a photo step throws afterwards, the catch
			// logs it and the method still returns true.
			if (result) {
				MyLog.v("寄件登记成功,寄件编号:" + sendInfo.sendId);
			} else {
				MyLog.v("寄件登记失败,寄件编号:" + sendInfo.sendId);
			}

		} catch (Exception e) {
			// 错误日志处理
			MyLog.e("Send->addSend()" + e.getMessage());
		} finally {
			// 关闭数据库
			mySqlite.close();
		}
		return result;

	}
	
	
	/**
	 * 
	 * 功能描述：修改寄件信息
	 * 
	 * @param sendInfo
	 *            寄件信息
	 * @return 结果 true 修改成功 false 修改失败
	 */
	public boolean editSend(SendExpressInfo sendInfo) {
		// There is no null check here; a null record makes the first field access throw inside
		// try, which is logged and returns false.
		boolean result = false;
		MySqlite mySqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		if (!mySqlite.open()) {// 打开数据库
			return result;
		}
		try {
			// Only the fields below are updated; the ID, company, terminal, operator and upload
			// columns keep their stored values.
			mySqlite.clearValues();
			//更新寄件关键信息
			mySqlite.setValue("F_EXPERSSORDERID",sendInfo.expressOrderId);
			mySqlite.setValue("F_RECEIVECOMPANY", sendInfo.receiveCompany);
			mySqlite.setValue("F_RECEIVEPERSON", sendInfo.receivePerson);
			mySqlite.setValue("F_RECEIVETEL", sendInfo.receiveTel);
			mySqlite.setValue("F_RECEIVEREGION", sendInfo.receiveRegion);
			mySqlite.setValue("F_RECEIVEADDRESS", sendInfo.receiveAddress);

			mySqlite.setValue("F_SENDCOMPANY", sendInfo.sendCompany);
			mySqlite.setValue("F_SENDPERSON",sendInfo.sendPerson);
			mySqlite.setValue("F_SENDTEL",sendInfo.sendTel);
			mySqlite.setValue("F_SENDREGION",sendInfo.sendRegion);
			mySqlite.setValue("F_SENDADDRESS",sendInfo.sendAddress);

			mySqlite.setValue("F_POSTPERSON", sendInfo.postPerson);
			mySqlite.setValue("F_POSTIDCARD", sendInfo.postIdCard);
			mySqlite.setValue("F_POSTBIRTHDAY", sendInfo.postBirthday);
			mySqlite.setValue("F_POSTNATION", sendInfo.postNation);
			mySqlite.setValue("F_POSTSEX", sendInfo.postSex);
			mySqlite.setValue("F_POSTHOMEREGION", sendInfo.postRegion);
			mySqlite.setValue("F_POSTHOMEADDRESS", sendInfo.postAddress);
			mySqlite.setValue("F_POSTTIME", sendInfo.postTime);

			mySqlite.setValue("F_TRANSPORTMODE", sendInfo.transportMode);
			mySqlite.setValue("F_GOODSNUM", sendInfo.goodsNum);
			mySqlite.setValue("F_GOODSNOTE", sendInfo.goodsNote);
			
			// 更新数据库中的记录
			int returnResult =mySqlite.update("T_SendExperss","F_SENDID=?", new String[]{sendInfo.sendId});
			// Success means the update touched at least one row; an unknown send ID gives 0 and
			// false, and no photos are moved.
			if(returnResult>0){
				result = true;
			}else{
				result = false;
			}

	           //保存寄件人照片
	           if(result && sendInfo.postPerson!=null && sendInfo.postPhoto!=null && sendInfo.postPhoto.length()>0)
	           {
	              // Same photo handling as addSend: a new photo overwrites the location of the old
	              // one only if moveFile replaces existing files.
	              String photoPath = getSavePhotoPath(sendInfo.sendId);
	              if(!MyFile.isExistPath(photoPath))
	              {
	       	           MyFile.createDirectory(photoPath);
	              }
	               
	              if(MyFile.isExistFile(sendInfo.postPhoto))           	  
	              {
	            	     String newPhotoFile = String.format("%s%s.jpg", photoPath,sendInfo.sendId);
	            	     MyFile.moveFile(sendInfo.postPhoto, newPhotoFile);
	              }
	           }
	           
	           //保存寄件物品照片
	           if(result && sendInfo.goodsPhoto!=null && sendInfo.goodsPhoto.length()>0)
	           {
	              String goodsPhotoPath = getSavePhotoPath(sendInfo.sendId);
	              if(!MyFile.isExistPath(goodsPhotoPath))
	              {
	       	           MyFile.createDirectory(goodsPhotoPath);
	              }
	               
	              if(MyFile.isExistFile(sendInfo.goodsPhoto))
	              {
	            	   String newPhotoFile = String.format("%s%s.jpg", goodsPhotoPath,"G"+sendInfo.sendId);
	            	   MyFile.moveFile(sendInfo.goodsPhoto, newPhotoFile);
	              }
	           }
			
			
			
			if (result) {
				MyLog.v("寄件信息修改成功,寄件编号:" + sendInfo.sendId);
			} else {
				MyLog.v("寄件信息修改失败,寄件编号:" + sendInfo.sendId);
			}

		} catch (Exception e) {
			// 错误日志处理
			MyLog.e("Send->editSend()" + e.getMessage());
		} finally {
			// 关闭数据库
			mySqlite.close();
		}
		return result;

	}
	
	
	
	/**
	 * 
	 * 功能描述：删除寄件信息
	 * 
	 * @param sendId
	 *            寄件编号
	 * @return 结果 true 删除成功 false 删除失败
	 */
	public boolean deleteSend(String sendId) {
		boolean result = false;
		MySqlite mySqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		if (!mySqlite.open()) {// 打开数据库
			return result;
		}
		try {
			// Deletes by send ID; the photo files are removed only when at least one row was
			// actually deleted.
			int returnResult =mySqlite.delete("T_SendExperss", "F_SENDID=?", new String[]{sendId});
			if(returnResult>0){
				result = true;
			}else{
				result = false;
			}

			if (result) {
				//删除照片
				deletePhoto(sendId);
				MyLog.v("寄件信息删除成功,寄件编号:" + sendId);
				
			} else {
				MyLog.v("寄件信息删除失败,寄件编号:" + sendId);
			}

		} catch (Exception e) {
			// 错误日志处理
			MyLog.e("Send->deleteSend()" + e.getMessage());
		} finally {
			// 关闭数据库
			mySqlite.close();
		}
		return result;

	}
	
	
	/**
	 * Loads the sender photo as a Bitmap, or returns null for a null ID, an ID shorter than 32
	 * characters, a missing file or a decode error.
	 */
	public Bitmap getPhoto(String sendId){
		Bitmap photoBitmap = null;
		
		// Requiring 32 characters also guarantees the 25 that getSavePhotoPath needs.
		if(sendId== null || sendId.length()<32){
			return  photoBitmap;
		}
		
		try {
        	String photoPath = getSavePhotoPath(sendId);
            String postPhoto = String.format("%s%s.jpg", photoPath,sendId);
            if(MyFile.isExistFile(postPhoto)){
            	// decodeFile itself returns null when the file cannot be decoded, which reaches
            	// the caller as null.
            	photoBitmap = BitmapFactory.decodeFile(postPhoto);
            }
		} catch (Exception e) {
			MyLog.e("Send->getPhoto()"+e.getMessage());
		}
		return  photoBitmap;
	}
	
	/**
	 * Same as getPhoto but reads the G-prefixed goods photo.
	 */
	public Bitmap getGoodsPhoto(String sendId){
		Bitmap photoBitmap = null;
		
		if(sendId== null || sendId.length()<32){
			return  photoBitmap;
		}
		
		try {
        	String photoPath = getSavePhotoPath(sendId);
            String postPhoto = String.format("%s%s.jpg", photoPath,"G"+sendId);
            if(MyFile.isExistFile(postPhoto)){
            	photoBitmap = BitmapFactory.decodeFile(postPhoto);
            }
		} catch (Exception e) {
			MyLog.e("Send->getGoodsPhoto()"+e.getMessage());
		}
		return  photoBitmap;
	}
	

	/**
	 * 
	 * 功能描述：获取寄件信息详细信息
	 * 
	 * @param sendId
	 *            寄件编号
	 * @return 结果 SendExpressInfo 寄件信息
	 */
	public SendExpressInfo getSendDetail(String sendId) {
		// Stays null when the database cannot be opened, no row has this ID, or the query fails,
		// so callers must check for null.
		SendExpressInfo sendInfo = null;
		MySqlite mySqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		if (!mySqlite.open()) {// 打开数据库
			return sendInfo;
		}
		try {
			List<Map<String, String>> listMap =mySqlite.query("T_SendExperss",null,"F_SENDID=?",new String[]{sendId},null,null);
			if(listMap!=null && listMap.size()>0){
				sendInfo =new SendExpressInfo();
				Map<String, String> attrMap = listMap.get(0);
				//获取订单相关信息
				sendInfo.sendId = attrMap.get("F_SENDID");
				sendInfo.expressOrderId =attrMap.get("F_EXPERSSORDERID");
				sendInfo.receiveCompany = attrMap.get("F_RECEIVECOMPANY");
				sendInfo.receivePerson = attrMap.get("F_RECEIVEPERSON");
				sendInfo.receiveTel = attrMap.get("F_RECEIVETEL");
				sendInfo.receiveRegion = attrMap.get("F_RECEIVEREGION");
				sendInfo.receiveAddress = attrMap.get("F_RECEIVEADDRESS");
				sendInfo.sendCompany =attrMap.get("F_SENDCOMPANY");
				sendInfo.sendPerson = attrMap.get("F_SENDPERSON");
				sendInfo.sendTel =attrMap.get("F_SENDTEL");
				sendInfo.sendRegion =  attrMap.get("F_SENDREGION");
				sendInfo.sendAddress = attrMap.get("F_SENDADDRESS");
				sendInfo.postPerson = attrMap.get("F_POSTPERSON");
				sendInfo.postIdCard = attrMap.get("F_POSTIDCARD");
				sendInfo.postSex = attrMap.get("F_POSTSEX");
				sendInfo.postBirthday = attrMap.get("F_POSTBIRTHDAY");
				sendInfo.postNation = attrMap.get("F_POSTNATION");
				sendInfo.postRegion = attrMap.get("F_POSTHOMEREGION");
				sendInfo.postAddress = attrMap.get("F_POSTHOMEADDRESS");
				sendInfo.postTime = attrMap.get("F_POSTTIME");
				sendInfo.transportMode  = attrMap.get("F_TRANSPORTMODE");
				sendInfo.goodsNum = attrMap.get("F_GOODSNUM");
				sendInfo.goodsNote = attrMap.get("F_GOODSNOTE");
				sendInfo.operatePerson = attrMap.get("F_OPERPERSON");
				sendInfo.operateTime = attrMap.get("F_OPERTIME");
				sendInfo.isUpload = attrMap.get("F_ISUPLOAD");
				sendInfo.uploadTime = attrMap.get("F_UPLOADTIME");
			}
		} catch (Exception e) {
			// 错误日志处理
			MyLog.e("Send->getSendDetail()" + e.getMessage());
		} finally {
			// 关闭数据库
			mySqlite.close();
		}
		return sendInfo;

	}
	
	/**
	 * 
	 * 功能描述：获取寄件信息
	 * 
	 * @param selection specify the where clause of the SQL statement
	 * @param selectionArgs You may include ?s in selection, which will be replaced by the values from selectionArgs
	 * @param starRowIndex
	 *            开始位置
	 * @param endRowIndex
	 *            结束位置
	 * @return 结果 List<Map<String, String>> 寄件信息
	 */
	public List<Map<String, String>> getSendList(String selection, String[] selectionArgs, int starRowIndex, int endRowIndex) {
		// Returns null when the database cannot be opened or the query throws, not an empty list.
		List<Map<String, String>> sendList = null;
		MySqlite mySqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		if (!mySqlite.open()) {// 打开数据库
			return sendList;
		}
		try {
			// A null selection becomes 1=1, which matches every row. Rows with F_ISUPLOAD in
			// ascending order come first, newest operation time first within each group. The last
			// argument is the text "start,end", e.g. 20 and 10 give "20,10"; as an SQLite LIMIT,
			// the first number is an offset and the second a row count.
			sendList =mySqlite.query("T_SendExperss",new String[]{"F_SENDID","F_EXPERSSORDERID","F_SENDCOMPANY","F_SENDPERSON","F_POSTIDCARD","F_POSTTIME","F_POSTPERSON","F_ISUPLOAD"},(selection==null?"1=1":selection),selectionArgs,"F_ISUPLOAD ASC,F_OPERTIME DESC",starRowIndex+","+endRowIndex);
		} catch (Exception e) {
			// 错误日志处理
			MyLog.e("Send->getNoUploadSendList()" + e.getMessage());
		} finally {
			// 关闭数据库
			mySqlite.close();
		}
		return sendList;

	}
	
	//删除寄件人照片和寄件物品照片
	public void deletePhoto(String sendId){
		
		// IDs shorter than 24 characters after trimming are ignored. Both expected photo paths are
		// then deleted whether or not the files exist.
		if(sendId==null || sendId.trim().length()<24){
			return;
		}
			
		String postPhoto = String.format("%s%s.jpg", getSavePhotoPath(sendId),sendId);
		MyFile.deleteFile(postPhoto);
		
		String goodsPhoto = String.format("%s%s.jpg", getSavePhotoPath(sendId),"G"+sendId);
		MyFile.deleteFile(goodsPhoto);
	}
	
	
    /**
	 * 
	 * 功能描述：清除超出保留数量的已上传寄件记录
	 * 
	 * @return 清除的数据量
	 */
	public int clearSend(Context context) {
		// -1 is returned when the database cannot be opened, when the uploaded count does not
		// exceed the limit, when the delete removes nothing, or on an exception.
		int delSendNum = -1;
		int hisSendNum = 0;
		int maxUploadStayNum = Settings.getMaxUploadStayNum(context);
		String userId=Settings.getUserId(context);

		// Uses a new helper instance opened with openLog rather than the shared instance used by
		// the other methods.
		MySqlite mySqlite = new MySqlite("HDLAE/database/express.db3");
		if (!mySqlite.openLog()) {// 打开数据库
			return delSendNum;
		}
		try {

		    // Counts only records already uploaded (F_ISUPLOAD = "1") by the current user; other
		    // users' rows and pending rows are never cleared.
		    List<Map<String, String>> listMap =mySqlite.query("T_SendExperss", new String[]{"COUNT(1) AS NUM"}, "F_ISUPLOAD=? AND F_OPERUSERID=?", new String[]{"1",userId},null, null);
            if(listMap!=null && listMap.size()>0){
            	// A missing NUM value makes parseInt throw, which is caught and leaves the result
            	// at -1.
            	hisSendNum = Integer.parseInt(listMap.get(0).get("NUM"));
            }
			
			// Example: 120 uploaded records with a limit of 100 gives LIMIT 20, so the 20 lowest
			// send IDs are removed.
			if(hisSendNum>maxUploadStayNum){
				
				// The same subquery is used for the select and the delete, so both see the same
				// set of IDs as long as no rows change in between.
				String deleteWhere = "F_SENDID IN (SELECT F_SENDID FROM T_SendExperss where "
						+ "F_ISUPLOAD=? AND F_OPERUSERID=? ORDER BY F_SENDID LIMIT "+((hisSendNum-maxUploadStayNum))+" )";
				
				//获取删除数据
				listMap = mySqlite.query("T_SendExperss",new String[]{"F_SENDID"}, deleteWhere, new String[]{"1",userId}, null,null);

				
				// The IDs are read before the delete because afterwards the rows are gone and
				// their photo paths could no longer be found.
				if(mySqlite.delete("T_SendExperss", deleteWhere, new String[]{"1",userId}) > 0)
				{
					for(Map<String,String> map  :listMap)
					{
						String sendId = map.get("F_SENDID");
						//删除对应的照片数据
						deletePhoto(sendId);
					}
					
					
					// The reported count is the computed excess, not the number of rows the delete
					// call returned.
					delSendNum = hisSendNum-maxUploadStayNum;
					MyLog.v("清理寄件信息历史记录成功,共清理"+delSendNum+"条");
				}else{
					MyLog.v("清理寄件信息历史记录失败");
				}

			}
			

		} catch (Exception e) {
			// 错误日志处理
			MyLog.e("Send->clearSend()" + e.getMessage());
		} finally {
			// 关闭数据库
			mySqlite.close();
		}
		return delSendNum;

	}
}
