/*
 * Keeps parcel pickup records in a local SQLite table, with their photo files stored under a
 * directory on external storage. createTakeId builds a record key from a counter kept in
 * SharedPreferences. addTake and editTake write the record's columns and then move captured photos
 * into a folder taken from characters 17–24 of that key; getPhoto, getGoodsPhoto and deletePhoto
 * rebuild the same paths to find the files. Every database method opens its helper, works inside
 * try, closes the helper in finally, and on an exception logs it and returns a default ("", false,
 * null or -1). clearTake removes the oldest uploaded records of the current user beyond a
 * configured count.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroria.lae.models.TakeExpressInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.io.File;
import java.util.List;
import java.util.Map;

/** 
 * Description: 快递实体业务实现类
 */
public class Take {
	
	/**
	 * 产生收件编号
	 * @param context
	 * @return 终端编号+日期+"T"+6位流水号
	 */
	public String createTakeId(Context context){
		// The counter lives under key "id" in the private "takeid" preferences file; when the key
		// is absent it reads 0, so the first id gets sequence 1.
		SharedPreferences spTakeId = context.getSharedPreferences("takeid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editTakeId = spTakeId.edit();
		int orderId = spTakeId.getInt("id", 0) + 1;
		// Wraps back to 1 so the sequence always fits the six digits of %06d: a stored 999999
		// becomes 1000000 and is reset to 1.
		if(orderId>=1000000) orderId=1;
		
		editTakeId.putInt("id", orderId);
		// commit writes synchronously, so the incremented value is stored before the id is
		// returned.
		editTakeId.commit();
		
		// With counter 42 the id ends in "T000042", after the terminal id and the short date.
		return String.format("%s%s%s%06d", Settings.getTerminalId(context), MyDateTime.getNowShort(false), "T", orderId);
	}
	
	/**
	 * 根据收件ID,取出照片保存目录（按收件编号第17-25位分目录）
	 * @param takeId
	 * @return 照片保存目录
	 */
	private String getSavePhotoPath(String takeId){
		// subSequence(17, 25) takes the eight characters at indices 17 to 24, so takeId must be at
		// least 25 characters long or a StringIndexOutOfBoundsException is thrown. Each record's
		// two photos share this folder.
		return String.format("%s%s%s%s", MyFile.getSDPath(), "HDLAE/photo/", takeId.subSequence(17, 25), File.separator);
	}
	
	/**
	 * 根据地区编码取出地区名称
	 * @param regionId 行政区域编码（6位）
	 * @return 6位行政区域编码对应的地区名称，如未初始化地区库或不存在，返回""
	 */
	public String getRegionName(String regionId){
		String address="";
		// Any value that is not six characters after trimming returns the empty string without
		// opening the region database.
		if(regionId==null || regionId.trim().length()!=6) return address;
		
		MySqlite db = MySqlite.getInstance("HDLAE/database/region.db3");
		
		if(!db.open()) return address;
		
		try{
			List<Map<String, String>> list = db.query("T_Region", new String[]{"F_NAME"},"F_ID=?",new String[]{regionId},null,null); 
			// Only the first matching row is used; no match keeps the empty default.
			if(list!=null && list.size()>0) address = list.get(0).get("F_Name");
						
		}catch (Exception ex) {
			MyLog.e("Take->getRegionName()" + ex.getMessage());
 		}finally{
 			db.close();
 		}
		return address;
	}
	
	/**
	 * 添加一条收件登记
	 * @param take 收件实体
	 * @return 是否添加成功
	 */
	public boolean addTake(TakeExpressInfo take){
		boolean ret=false;
		if(take==null) return ret;
		
		MySqlite sqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		if(!sqlite.open()) return ret;		
		try {			
			// Clears values staged earlier on the instance returned by getInstance, so they are
			// not written into this row.
			sqlite.clearValues();
			sqlite.setValue("F_TAKEID",take.takeId);			
			sqlite.setValue("F_COMPANYNUM",take.companyId);			
			sqlite.setValue("F_TERMINALNUM",take.terminalId);			
			sqlite.setValue("F_EXPERSSORDERID",take.expressOrderId);			
			sqlite.setValue("F_POSTCOMPANY",take.postCompany);			
			sqlite.setValue("F_POSTREGION",take.postRegion);			
			sqlite.setValue("F_POSTADDRESS",take.postAddress);			
			sqlite.setValue("F_POSTPERSON",take.postPerson);			
			sqlite.setValue("F_POSTTEL",take.postTel);			
			sqlite.setValue("F_TAKEPERSON",take.takePerson);			
			sqlite.setValue("F_TAKEIDCARD",take.takeIdCard);			
			sqlite.setValue("F_TAKESEX",take.takeSex);			
			sqlite.setValue("F_TAKENATION",take.takeNation);			
			sqlite.setValue("F_TAKEBIRTHDAY",take.takeBirthday);			
			sqlite.setValue("F_TAKEHOMEREGION",take.takeRegion);			
			sqlite.setValue("F_TAKEHOMEADDRESS",take.takeAddress);			
			sqlite.setValue("F_TAKETEL",take.takeTel);			
			sqlite.setValue("F_TAKETYPE",take.takeType);			
			sqlite.setValue("F_TAKETIME",take.takeTime);			
			sqlite.setValue("F_GOODSNUM",take.goodsNum);			
			sqlite.setValue("F_GOODSNOTE",take.goodsNote);			
			sqlite.setValue("F_RECEIVECOMPANY",take.receiveCompany);			
			sqlite.setValue("F_RECEIVEPERSON",take.receivePerson);			
			sqlite.setValue("F_RECEIVETEL",take.receiveTel);			
			sqlite.setValue("F_RECEIVEREGION",take.receiveRegion);			
			sqlite.setValue("F_RECEIVEADDRESS",take.receiveAddress);			
			sqlite.setValue("F_TRANSPORTMODE",take.transportMode);			
			sqlite.setValue("F_TERMINALTYPE",take.terminalType);			
			sqlite.setValue("F_OPERPERSON",take.operatePerson);			
			sqlite.setValue("F_OPERUSERID",take.operateId);			
			sqlite.setValue("F_OPERIDCARD",take.operateIdCard);			
			sqlite.setValue("F_OPERTIME",take.operateTime);			
			sqlite.setValue("F_ISUPLOAD",take.isUpload);			
			
			// Photos are handled only after this insert reports success, so a failed insert leaves
			// the captured files where they are.
			ret = sqlite.insert("T_TakeExperss");
			
			
			// The captured file is moved, not copied, to <folder>/<takeId>.jpg, and a missing
			// source file is skipped silently. Photo errors still leave ret true because the row
			// is already inserted.
			if(ret && take.takePhoto!=null && take.takePhoto.length()>0){
				String path = getSavePhotoPath(take.takeId);
				if(!MyFile.isExistPath(path)) MyFile.createDirectory(path);
				if(MyFile.isExistFile(take.takePhoto)){					
					String fileName =  String.format("%s%s.jpg", path,take.takeId);
					MyFile.moveFile(take.takePhoto, fileName);
				}					
			}
			if(ret && take.goodsPhoto!=null && take.goodsPhoto.length()>0){
				String path = getSavePhotoPath(take.takeId);
				if(!MyFile.isExistPath(path)) MyFile.createDirectory(path);
				if(MyFile.isExistFile(take.goodsPhoto)){					
					// Adding the char 'G' to a String concatenates, so the goods photo becomes
					// <folder>/G<takeId>.jpg, the name that getGoodsPhoto and deletePhoto look
					// for.
					String fileName =  String.format("%s%s.jpg", path,'G'+take.takeId);
					MyFile.moveFile(take.goodsPhoto, fileName);
				}					
			}
			
			if(ret){
				MyLog.v("收件登记成功,收件编号:"+take.takeId);
			}else{
				MyLog.v("收件登记失败,收件编号:"+take.takeId);
			}
			
			
		} catch (Exception ex) {
			MyLog.e("Take->addTake()" + ex.getMessage());
		}finally{
			sqlite.close();
 		}
		
		return ret;
	}
	
	/**
	 * 根据收件编号号，更新收件资料
	 * @param take
	 * @return 是否更新成功
	 */
	public boolean editTake(TakeExpressInfo take){
		boolean ret=false;		
		MySqlite sqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		if(!sqlite.open()) return ret;		
		try {
			sqlite.clearValues();
			// Only the descriptive fields are rewritten; the company, terminal, operator and
			// upload columns keep their stored values, and the record's key is used only in the
			// WHERE clause.
			sqlite.setValue("F_EXPERSSORDERID",take.expressOrderId);			
			sqlite.setValue("F_POSTCOMPANY",take.postCompany);			
			sqlite.setValue("F_POSTREGION",take.postRegion);			
			sqlite.setValue("F_POSTADDRESS",take.postAddress);			
			sqlite.setValue("F_POSTPERSON",take.postPerson);			
			sqlite.setValue("F_POSTTEL",take.postTel);			
			sqlite.setValue("F_TAKEPERSON",take.takePerson);			
			sqlite.setValue("F_TAKEIDCARD",take.takeIdCard);			
			sqlite.setValue("F_TAKESEX",take.takeSex);			
			sqlite.setValue("F_TAKENATION",take.takeNation);			
			sqlite.setValue("F_TAKEBIRTHDAY",take.takeBirthday);			
			sqlite.setValue("F_TAKEHOMEREGION",take.takeRegion);			
			sqlite.setValue("F_TAKEHOMEADDRESS",take.takeAddress);			
			sqlite.setValue("F_TAKETEL",take.takeTel);			
			sqlite.setValue("F_TAKETYPE",take.takeType);			
			sqlite.setValue("F_TAKETIME",take.takeTime);			
			sqlite.setValue("F_GOODSNUM",take.goodsNum);			
			sqlite.setValue("F_GOODSNOTE",take.goodsNote);			
			sqlite.setValue("F_RECEIVECOMPANY",take.receiveCompany);			
			sqlite.setValue("F_RECEIVEPERSON",take.receivePerson);			
			sqlite.setValue("F_RECEIVETEL",take.receiveTel);			
			sqlite.setValue("F_RECEIVEREGION",take.receiveRegion);			
			sqlite.setValue("F_RECEIVEADDRESS",take.receiveAddress);			
			sqlite.setValue("F_TRANSPORTMODE",take.transportMode);
			
			// Success means at least one row matched the key. An unknown takeId gives false, and
			// its photos are then left unmoved.
			ret = sqlite.update("T_TakeExperss", "F_TAKEID=?",new String[]{take.takeId}) > 0 ? true:false;
			
			// Moving a new photo over an existing <takeId>.jpg depends on how MyFile.moveFile
			// handles an existing target.
			if(ret && take.takePhoto!=null && take.takePhoto.length()>0){
				String path = getSavePhotoPath(take.takeId);
				if(!MyFile.isExistPath(path)) MyFile.createDirectory(path);
				if(MyFile.isExistFile(take.takePhoto)){
					String fileName =  String.format("%s%s.jpg", path,take.takeId);
					MyFile.moveFile(take.takePhoto, fileName);
				}					
			}
			if(ret && take.goodsPhoto!=null && take.goodsPhoto.length()>0){
				String path = getSavePhotoPath(take.takeId);
				if(!MyFile.isExistPath(path)) MyFile.createDirectory(path);
				if(MyFile.isExistFile(take.goodsPhoto)){					
					String fileName =  String.format("%s%s.jpg", path,'G'+take.takeId);
					MyFile.moveFile(take.goodsPhoto, fileName);
				}					
			}			
			
			if(ret){
				MyLog.v("收件信息修改成功,收件编号:"+take.takeId);
			}else{
				MyLog.v("收件信息修改失败,收件编号:"+take.takeId);
			}
			
		} catch (Exception ex) {
			MyLog.e("Take->editTake()" + ex.getMessage());
		}finally{
			sqlite.close();
 		}
		
		return ret;
	}
	
	/**
	 * 根据收件编号，删除表中的收件登记及对应照片
	 * @param takeId
	 * @return 是否删除成功
	 */
	public boolean deleteTake(String takeId){
		boolean ret=false;
		MySqlite sqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		if(!sqlite.open()) return ret;		
		try{
			ret = sqlite.delete("T_TakeExperss", "F_TAKEID=?",new String[]{takeId}) > 0 ? true:false;
			
			if(ret){
				// Photo files are removed only after a row was actually deleted, so a miss leaves
				// any files untouched.
				deletePhoto(takeId);
				MyLog.v("收件信息删除成功,收件编号:"+takeId);
			}else{
				MyLog.v("收件信息删除失败,收件编号:"+takeId);
			}
			
		}catch (Exception ex) {
			MyLog.e("Take->deleteTake()" + ex.getMessage());
		}finally{
			sqlite.close();
 		}
		return ret;
	}
	
	/**
	 * 根据ID号取出照片
	 * @param takeId
	 * @return 照片，不存在时返回null
	 */
	public Bitmap getPhoto(String takeId){
		Bitmap bmp = null;
		// Ids shorter than 32 characters return null at once; this also keeps getSavePhotoPath's
		// substring within range.
		if(takeId==null || takeId.length()<32) return bmp;
		
		try {
			String path = getSavePhotoPath(takeId);
			String fileName =  String.format("%s%s.jpg", path,takeId);
			if(MyFile.isExistFile(fileName)){
				// decodeFile may itself return null for an unreadable image, which reaches the
				// caller unchanged.
				bmp = BitmapFactory.decodeFile(fileName);
			}
		} catch (Exception ex) {
			MyLog.e("Take->getPhoto()" + ex.getMessage());
		}
		return bmp;
	}
	
	/**
	 * 根据ID号取出对应的物品照片
	 * @param takeId
	 * @return 物品照片，不存在时返回null
	 */
	public Bitmap getGoodsPhoto(String takeId){
		Bitmap bmp = null;
		if(takeId==null || takeId.length()<32) return bmp;
		
		try {
			String path = getSavePhotoPath(takeId);
			String fileName =  String.format("%s%s.jpg", path,'G'+takeId);
			if(MyFile.isExistFile(fileName)) bmp = BitmapFactory.decodeFile(fileName);
		} catch (Exception ex) {
			MyLog.e("Take->getGoodsPhoto()" + ex.getMessage());
		}
		return bmp;
	}
	
	/**
	 * 根据收件号取出收件实体所有资料
	 * @param takeId 收件编号
	 * @return 收件实体
	 */
	public TakeExpressInfo getTakeDetail(String takeId){
		TakeExpressInfo take = null;
		
		MySqlite sqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		if(!sqlite.open()) return take;		
		try {
			List<Map<String, String>> list = sqlite.query("T_TakeExperss", null,"F_TAKEID=?",new String[]{takeId},null,null);
			if(list!=null && list.size()>0){
				take = new TakeExpressInfo();				
				Map<String, String> map = list.get(0);
				take.takeId = map.get("F_TAKEID");
				take.expressOrderId = map.get("F_EXPERSSORDERID");
				take.postCompany = map.get("F_POSTCOMPANY");
				take.postRegion = map.get("F_POSTREGION");
				take.postAddress = map.get("F_POSTADDRESS");
				take.postPerson = map.get("F_POSTPERSON");					
				take.postTel = map.get("F_POSTTEL");
				take.takePerson = map.get("F_TAKEPERSON");
				take.takeIdCard = map.get("F_TAKEIDCARD");
				take.takeSex = map.get("F_TAKESEX");
				take.takeNation = map.get("F_TAKENATION");					
				take.takeBirthday = map.get("F_TAKEBIRTHDAY");
				take.takeRegion = map.get("F_TAKEHOMEREGION");
				take.takeAddress = map.get("F_TAKEHOMEADDRESS");
				take.takeTel = map.get("F_TAKETEL");
				take.takeTime = map.get("F_TAKETIME");
				take.takeType = map.get("F_TAKETYPE");
				take.goodsNum = map.get("F_GOODSNUM");
				take.goodsNote = map.get("F_GOODSNOTE");					
				take.receiveCompany = map.get("F_RECEIVECOMPANY");
				take.receivePerson = map.get("F_RECEIVEPERSON");
				take.receiveTel = map.get("F_RECEIVETEL");
				take.receiveRegion = map.get("F_RECEIVEREGION");
				take.receiveAddress = map.get("F_RECEIVEADDRESS");
				take.transportMode = map.get("F_TRANSPORTMODE");					
				take.operatePerson = map.get("F_OPERPERSON");			
				take.operateTime = map.get("F_OPERTIME");
				take.isUpload = map.get("F_ISUPLOAD");
				take.uploadTime = map.get("F_UPLOADTIME");
			}
		} catch (Exception ex) {
			MyLog.e("Take->getTakeDetail()" + ex.getMessage());
		}finally{
			sqlite.close();
 		}			
		return take;
	}
	
	
	/**
	 * 根据条件取出收件信息
	 * @param selection 条件
	 * @param selectionArgs 条件参数
	 * @param starRowIndex 起始行
	 * @param endRowIndex 取出行数
	 * @return 满足条件的收件列表
	 */
	public List<Map<String, String>> getTakeList(String selection,String[] selectionArgs,int starRowIndex,int endRowIndex){
		List<Map<String, String>> list = null;
		
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		if(!db.open()) return list;
		
		try {
			// A null selection becomes the always-true "1=1", so the query always has a valid
			// WHERE clause.
			selection = selection==null ? "1=1":selection+ "";
			String[] columns=new String[]{"F_TAKEID","F_EXPERSSORDERID","F_RECEIVECOMPANY","F_RECEIVEPERSON","F_TAKETIME","F_ISUPLOAD"};
			// Lower F_ISUPLOAD values sort first; within each group the most recently operated
			// records come first.
			String orderBy = "F_ISUPLOAD ASC,F_OPERTIME DESC";
			// The limit string is "offset,count" in SQLite form, so starRowIndex 20 with
			// endRowIndex 10 skips 20 rows and returns the next 10.
			list = db.query("T_TakeExperss", columns,selection, selectionArgs, orderBy,starRowIndex + ","+endRowIndex);
			
		} catch (Exception ex) {
			MyLog.e("Take->getNoUploadTakeList()" + ex.getMessage());
		}finally{
			db.close();
		}
		return  list;
	}
	
	/**
	 * 根据收件编号，删除对应的照片
	 * @param takeId
	 */
	private void deletePhoto(String takeId){
		// Ids that are null or under 24 characters after trimming are ignored. Both deletes run
		// even when only one of the photos exists.
		if(takeId==null || takeId.trim().length() < 24) return;
		String path = getSavePhotoPath(takeId);
		String fileName = String.format("%s%s.jpg", path,takeId);
		MyFile.deleteFile(fileName); //删物理路径
		
		path = getSavePhotoPath(takeId);
		fileName = String.format("%s%s.jpg", path,'G'+takeId);
		MyFile.deleteFile(fileName); //删物理路径
	}
		
	/**
	 * 保留指定数量的当前用户已上传收件，清除更早的记录及照片
	 * @param context
	 * @return 清除的数量，失败或无需清理时返回-1
	 */
	public int clearTake(Context context){
		int ret=-1;
		// Uses its own MySqlite instance opened with openLog, not the getInstance/open pair used
		// by the other methods.
		MySqlite db = new MySqlite("HDLAE/database/express.db3");
		if(!db.openLog()) return ret;
		
		int maxStayNum = Settings.getMaxUploadStayNum(context);
		String userId = Settings.getUserId(context);
		int count = 0;
		try {
			// Counts only uploaded rows (F_ISUPLOAD "1") belonging to the current user; other
			// users' and pending records are never counted or removed.
			List<Map<String, String>> list = db.query("T_TakeExperss", new String[]{"COUNT(1) AS NUM"}, "F_ISUPLOAD=? AND F_OPERUSERID=?",new String[]{"1",userId}, null, null);
			if(list!=null && list.size()>0) count = Integer.parseInt(list.get(0).get("NUM"));
			
			// When the count does not exceed the limit, nothing is deleted and -1 is returned.
			if(count > maxStayNum ){
				// The ids to remove are read before the delete, because the photo paths can only
				// be rebuilt from ids that still exist. Both statements use the same subquery, so
				// they target the lowest F_TAKEID values: with count 120 and limit 100, LIMIT 20
				// selects 20 ids.
				list = db.query("T_TakeExperss", new String[]{"F_TAKEID"}, "F_TAKEID IN (SELECT F_TAKEID FROM T_TakeExperss where F_ISUPLOAD=? AND F_OPERUSERID=? ORDER BY F_TAKEID LIMIT "
						+ (count - maxStayNum) +" )", new String[]{"1",userId}, null, null);				
				if(db.delete("T_TakeExperss", "F_TAKEID IN (SELECT F_TAKEID FROM T_TakeExperss where F_ISUPLOAD=? AND F_OPERUSERID=? ORDER BY F_TAKEID LIMIT "
							+ (count - maxStayNum) +" )", new String[]{"1",userId}) > 0){
					// Photos are removed only when the delete affected at least one row.
					for(Map<String, String>  map:list){
						deletePhoto(map.get("F_TAKEID")); //删除所有照片
					}
					// Returns the computed excess (20 in the example above), not the row count
					// reported by delete.
					ret = count - maxStayNum;
					MyLog.v("清理收件信息历史记录成功,共清理"+ ret +"条");
				}else{
					MyLog.v("清理收件信息历史记录失败");
				}
			}
		} catch (Exception ex) {
			MyLog.e("Take->clearTake()" + ex.getMessage());
		}finally{
			db.close();
		}		
		return ret;
	}
}
