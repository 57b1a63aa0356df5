/*
 * Registers, edits, deletes and reads shipment records in table T_WLSendGoods of a local SQLite
 * database, and keeps one goods photo per record on external storage. createSendGoodsId builds the
 * record id from a counter kept in SharedPreferences. That id keys the database row and also names
 * the photo file, whose folder comes from characters 17 to 24 of the id via getSavePhotoPath.
 * Every method that opens a database does its work in a try block that logs and swallows
 * exceptions and closes the database in finally, so callers see failure only as false, null, an
 * empty string or -1. Photos are moved in after a successful insert or update, and removed after a
 * successful delete or history cleanup.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroria.lae.models.SendGoodsInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.io.File;
import java.util.List;
import java.util.Map;

/*
 * 发货登记类
 * */
public class SendGoods {
	/*
	 * 生成发货编号:终端编号+当前日期+W+6位流水号(流水号达到1000000时从1重新开始)
	 * */
	public String createSendGoodsId(Context context){
		 // The counter is stored under key "id" in the "sendGoodsid" preferences file.
		 SharedPreferences shared = context.getSharedPreferences("sendGoodsid", Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor=shared.edit();
		 // A missing key reads as 0, so the first id on a device gets serial 1.
		 int serial = shared.getInt("id", 0);
		 serial += 1;
		 // The counter wraps around: a stored 999999 becomes 1000000, which is reset to 1 and
		 // formatted as 000001, so serial 0 is never issued.
		 if(serial >= 1000000){
			 serial = 1;
		 }
		 editor.putInt("id", serial);
		 // commit writes synchronously before the id is built, so a serial is used up even if the
		 // caller's later insert fails.
		 editor.commit();
		 // With serial 42, "%06d" gives "000042", placed after the terminal id, the short date
		 // text and the letter W.
		 return String.format("%s%s%s%06d", Settings.getTerminalId(context),MyDateTime.getNowShort(false),"W",serial);
	}
	
	/*
	 * 获得登记照片保存路径
	 * sendGoodsId:发货编号
	 * */
	private String getSavePhotoPath(String sendGoodsId){
		// subSequence(17, 25) takes the 8 characters at indexes 17 to 24, so an id shorter than 25
		// characters throws StringIndexOutOfBoundsException. Ids that share those characters share
		// one folder.
		return String.format("%s%s%s%s", MyFile.getSDPath(),"HDLAE/photo/",sendGoodsId.subSequence(17, 25),File.separator);
	}
	
	/**
	 * Returns the region name, or an empty string when the id is null, is not 6 characters after
	 * trimming, the region database does not open, no row matches, or the query throws.
	 */
	public String getRegionName(String regionId){
		String regionName = "";
		MySqlite mysqlite = MySqlite.getInstance("HDLAE/database/region.db3");
		if(regionId != null && regionId.trim().length()==6 && mysqlite.open()){
			try{
				// The id is passed to the query untrimmed, even though the length check trims it.
				List<Map<String,String>> list = mysqlite.query("T_Region", new String[]{"F_NAME"}, "F_ID=?", new String[]{regionId}, null, null);
				if(list != null && list.size() > 0){
					Map<String,String> map = list.get(0);
					// Only the first matching row is used.
					regionName = map.get("F_Name");
				}
			}catch(Exception x){
				MyLog.e("SendGoods->getRegionName()" + x.getMessage());
			}finally{
				mysqlite.close();
			}
		}
		return regionName;
	}
	
	/*
	 * 发货登记
	 * sendGoods:发货信息
	 * */
	public boolean addSendGoods(SendGoodsInfo sendGoods){
		boolean ret = false;
		// A null argument returns false without opening the database.
		if(sendGoods != null){
			MySqlite mysqlite = MySqlite.getInstance("HDLAE/database/express.db3");
			if(mysqlite.open()){
				try{
					// Empties the pending column values so the insert carries only the columns set
					// below.
					mysqlite.clearValues();
					mysqlite.setValue("F_SENDID", sendGoods.sendId);
					mysqlite.setValue("F_COMPANYNUM", sendGoods.companyId);
					mysqlite.setValue("F_TERMINALNUM", sendGoods.terminalId);
					mysqlite.setValue("F_SENDCOMPANY", sendGoods.sendCompany);
					mysqlite.setValue("F_SENDPERSON", sendGoods.sendPerson);
					mysqlite.setValue("F_SENDTEL", sendGoods.sendTel);
					mysqlite.setValue("F_SENDREGION", sendGoods.sendRegion);
					mysqlite.setValue("F_SENDADDRESS", sendGoods.sendAddress);
					mysqlite.setValue("F_SENDIDCARD", sendGoods.sendIdCard);
					mysqlite.setValue("F_SENDSEX", sendGoods.sendSex);
					mysqlite.setValue("F_SENDBIRTHDAY", sendGoods.sendBirthday);
					mysqlite.setValue("F_SENDNATION", sendGoods.sendNation);
					mysqlite.setValue("F_SENDHOMEREGION", sendGoods.sendHomeRegion);
					mysqlite.setValue("F_SENDHOMEADDRESS", sendGoods.sendHomeAddress);
					mysqlite.setValue("F_SENDTIME", sendGoods.sendTime);
					mysqlite.setValue("F_GOODSNUM", sendGoods.goodsNum);
					mysqlite.setValue("F_GOODSNOTE", sendGoods.goodsNote);
					mysqlite.setValue("F_RECEIVECOMPANY", sendGoods.receiveCompany);
					mysqlite.setValue("F_RECEIVEPERSON", sendGoods.receivePerson);
					mysqlite.setValue("F_RECEIVETEL", sendGoods.receiveTel);
					mysqlite.setValue("F_RECEIVEREGION", sendGoods.receiveRegion);
					mysqlite.setValue("F_RECEIVEADDRESS", sendGoods.receiveAddress);

					// Terminal, operator and upload-flag columns are written only here at insert;
					// editSendGoods leaves them as they are.
					mysqlite.setValue("F_TERMINALTYPE", sendGoods.terminalType);
					mysqlite.setValue("F_OPERPERSON", sendGoods.operatePerson);
					mysqlite.setValue("F_OPERUSERID", sendGoods.operateId);
					mysqlite.setValue("F_OPERIDCARD", sendGoods.operateIdCard);
					mysqlite.setValue("F_OPERTIME", sendGoods.operateTime);
					mysqlite.setValue("F_ISUPLOAD", sendGoods.isUpload);
					// The returned flag drives both the photo move and the log message.
					ret = mysqlite.insert("T_WLSendGoods");
					// The photo is handled only after the row is stored and a source path is
					// given. The source file is moved, not copied, to "<folder>G<sendId>.jpg", and
					// a missing source file is skipped while ret stays true.
					if(ret && sendGoods.goodsPhoto != null && sendGoods.goodsPhoto.length() > 0){
						String photoSavePath = getSavePhotoPath(sendGoods.sendId);
						if(!MyFile.isExistPath(photoSavePath)){
							MyFile.createDirectory(photoSavePath);
						}
						if(MyFile.isExistFile(sendGoods.goodsPhoto)){
							String newFileName = String.format("%s%s.jpg", photoSavePath, "G"+sendGoods.sendId);
							MyFile.moveFile(sendGoods.goodsPhoto, newFileName);
						}
					}
					if(ret){
						MyLog.v("发货登记成功,发货编号:" + sendGoods.sendId);
					}else{
						MyLog.v("发货登记失败,发货编号:" + sendGoods.sendId);
					}
				}catch(Exception x){
					// If the insert already succeeded and a later photo step throws, ret stays
					// true, because only the insert result sets it.
					MyLog.e("SendGoods->addSendGoods()" + x.getMessage());
				}finally{
					mysqlite.close();
				}
			}
		}
		return ret;
	}
	
	/*
	 * 修改发货信息 
	 * sendGoods:发货信息
	 * */
	public boolean editSendGoods(SendGoodsInfo sendGoods){
		boolean ret = false;
		// The argument is not null-checked. A null throws inside the try, is logged, and the
		// method returns false.
		MySqlite mysqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		if(mysqlite.open()){
			try{
				int editRow = 0;
				mysqlite.clearValues();
				// Only sender, goods and receiver columns change; the id, company, terminal,
				// operator and upload columns keep their stored values.
				mysqlite.setValue("F_SENDCOMPANY", sendGoods.sendCompany);
				mysqlite.setValue("F_SENDPERSON", sendGoods.sendPerson);
				mysqlite.setValue("F_SENDTEL", sendGoods.sendTel);
				mysqlite.setValue("F_SENDREGION", sendGoods.sendRegion);
				mysqlite.setValue("F_SENDADDRESS", sendGoods.sendAddress);
				mysqlite.setValue("F_SENDIDCARD", sendGoods.sendIdCard);
				mysqlite.setValue("F_SENDSEX", sendGoods.sendSex);
				mysqlite.setValue("F_SENDBIRTHDAY", sendGoods.sendBirthday);
				mysqlite.setValue("F_SENDNATION", sendGoods.sendNation);
				mysqlite.setValue("F_SENDHOMEREGION", sendGoods.sendHomeRegion);
				mysqlite.setValue("F_SENDHOMEADDRESS", sendGoods.sendHomeAddress);
				mysqlite.setValue("F_SENDTIME", sendGoods.sendTime);
				mysqlite.setValue("F_GOODSNUM", sendGoods.goodsNum);
				mysqlite.setValue("F_GOODSNOTE", sendGoods.goodsNote);
				mysqlite.setValue("F_RECEIVECOMPANY", sendGoods.receiveCompany);
				mysqlite.setValue("F_RECEIVEPERSON", sendGoods.receivePerson);
				mysqlite.setValue("F_RECEIVETEL", sendGoods.receiveTel);
				mysqlite.setValue("F_RECEIVEREGION", sendGoods.receiveRegion);
				mysqlite.setValue("F_RECEIVEADDRESS", sendGoods.receiveAddress);
				editRow = mysqlite.update("T_WLSendGoods", "F_SENDID=?", new String[]{sendGoods.sendId});
				// A missing sendId matches no row, so editRow is 0 and the method returns false.
				ret = editRow > 0 ? true : false;
				// The same photo placement as in addSendGoods runs only when the update touched at
				// least one row.
				if(ret && sendGoods.goodsPhoto != null && sendGoods.goodsPhoto.length() > 0){
					String photoSavePath = getSavePhotoPath(sendGoods.sendId);
					if(!MyFile.isExistPath(photoSavePath)){
						MyFile.createDirectory(photoSavePath);
					}
					if(MyFile.isExistFile(sendGoods.goodsPhoto)){
						String newFileName = String.format("%s%s.jpg", photoSavePath, "G"+sendGoods.sendId);
						MyFile.moveFile(sendGoods.goodsPhoto, newFileName);
					}
				}
				if(ret){
					MyLog.v("发货信息修改成功,发货编号:" + sendGoods.sendId);
				}else{
					MyLog.v("发货信息修改失败,发货编号:" + sendGoods.sendId);
				}
			}catch(Exception x){
				MyLog.e("SendGoods->editSendGoods()" + x.getMessage());
			}finally{
				mysqlite.close();
			}
		}
		return ret;
	}
	
	/*
	 * 删除发货信息及其物品照片
	 * sendGoodsId 发货编号
	 * */
	public boolean deleteSendGoods(String sendGoodsId){
		boolean ret = false;
		MySqlite mysqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		if(mysqlite.open()){
			try{
				int editRow = 0;
				// Deletes every row with this id and returns how many were removed.
				editRow = mysqlite.delete("T_WLSendGoods", "F_SENDID=?", new String[]{sendGoodsId});
				ret = editRow > 0 ? true : false;
				if(ret){
					// The photo is removed only when a row was actually deleted, so an unknown id
					// leaves files alone.
					deletePhoto(sendGoodsId);
					MyLog.v("发货信息删除成功,发货编号:" + sendGoodsId);
				}else{
					MyLog.v("发货信息删除失败,发货编号:" + sendGoodsId);
				}
			}catch(Exception x){
				MyLog.e("SendGoods->deleteSendGoods()" + x.getMessage());
			}finally{
				mysqlite.close();
			}
		}
		return ret;
	}
	
	/*
	 * 根据发货编号获得物品照片 
	 * sendGoodsId:发货编号
	 * */
	public Bitmap getGoodsPhoto(String sendGoodsId){
		Bitmap goodsPhoto = null;
		// Ids shorter than 32 characters return null without touching the file system. No database
		// is opened here.
		if(sendGoodsId != null && sendGoodsId.length() >= 32){
			try{
				String photoSavePath = getSavePhotoPath(sendGoodsId);
				String fileName = String.format("%s%s.jpg", photoSavePath, "G"+sendGoodsId);
				if(MyFile.isExistFile(fileName)){
					// BitmapFactory.decodeFile returns null when the file cannot be decoded, so a
					// corrupt photo also yields null.
					goodsPhoto = BitmapFactory.decodeFile(fileName);
				}
			}catch(Exception x){
				MyLog.e("SendGoods->getGoodsPhoto()" + x.getMessage());
			}
		}
		return goodsPhoto;
	}
	
	/*
	 * 根据发货编号获得发货信息详细
	 * sendGoodsId:发货编号
	 * */
	public SendGoodsInfo getSendGoodsDetail(String sendGoodsId){
		SendGoodsInfo sendGoods = null;
		MySqlite mysqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		if(mysqlite.open()){
			try{
				// A null projection selects all columns; only the first matching row is mapped.
				List<Map<String,String>> list = mysqlite.query("T_WLSendGoods", null, "F_SENDID=?", new String[]{sendGoodsId}, null, null);
				if(list != null && list.size() > 0){
					sendGoods = new SendGoodsInfo();
					Map<String,String> map = list.get(0);
					sendGoods.sendId = map.get("F_SENDID");
					sendGoods.sendCompany = map.get("F_SENDCOMPANY");
					sendGoods.sendPerson = map.get("F_SENDPERSON");
					sendGoods.sendTel = map.get("F_SENDTEL");
					sendGoods.sendRegion = map.get("F_SENDREGION");
					sendGoods.sendAddress = map.get("F_SENDADDRESS");
					sendGoods.sendIdCard = map.get("F_SENDIDCARD");
					sendGoods.sendSex = map.get("F_SENDSEX");
					sendGoods.sendBirthday = map.get("F_SENDBIRTHDAY");
					sendGoods.sendNation = map.get("F_SENDNATION");
					sendGoods.sendHomeRegion = map.get("F_SENDHOMEREGION");
					sendGoods.sendHomeAddress = map.get("F_SENDHOMEADDRESS");
					sendGoods.sendTime = map.get("F_SENDTIME");
					sendGoods.goodsNum = map.get("F_GOODSNUM");
					sendGoods.goodsNote = map.get("F_GOODSNOTE");
					sendGoods.receiveCompany = map.get("F_RECEIVECOMPANY");
					sendGoods.receivePerson = map.get("F_RECEIVEPERSON");
					sendGoods.receiveTel = map.get("F_RECEIVETEL");
					sendGoods.receiveRegion = map.get("F_RECEIVEREGION");
					sendGoods.receiveAddress = map.get("F_RECEIVEADDRESS");
					sendGoods.terminalType = map.get("F_TERMINALTYPE");
					sendGoods.operatePerson = map.get("F_OPERPERSON");
					sendGoods.operateTime = map.get("F_OPERTIME");
					sendGoods.isUpload = map.get("F_ISUPLOAD");
					// companyId, terminalId, operateId, operateIdCard and goodsPhoto are not
					// filled from the row and keep their defaults.
					sendGoods.uploadTime = map.get("F_UPLOADTIME");
				}
			}catch(Exception x){
				MyLog.e("SendGoods->getSendGoodsDetail()" + x.getMessage());
			}finally{
				mysqlite.close();
			}
		}
		return sendGoods;
	}
	
	/*
	 * 获得发货信息列表
	 * selection:SQL where条件
	 * selectionArgs:SQL 参数
	 * starRowIndex:开始记录行号
	 * endRowIndex:结束记录行号
	 * */
	public List<Map<String,String>> getSendGoodsList(String selection,String[] selectionArgs,int starRowIndex,int endRowIndex){
		List<Map<String,String>> list = null;
		MySqlite mysqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		if(mysqlite.open()){
			try{
				// A null selection becomes "1=1" so all rows match. Records not yet uploaded sort
				// first, and the newest operation time comes first within each group. Indexes 0
				// and 20 produce the string "0,20" as the final query argument.
				list = mysqlite.query("T_WLSendGoods",
									  new String[]{"F_SENDID","F_SENDCOMPANY","F_SENDPERSON","F_GOODSNOTE","F_GOODSNUM","F_SENDTIME","F_ISUPLOAD"},
									  selection==null ? "1=1" : selection, 
									  selectionArgs,
									  "F_ISUPLOAD ASC,F_OPERTIME DESC", 
									  starRowIndex + "," + endRowIndex);
			}catch(Exception x){
				MyLog.e("SendGoods->getNoUploadSendGoodsList()" + x.getMessage());
			}finally{
				mysqlite.close();
			}
		}
		return list;
	}
	
	/*
	 * 删除照片 
	 * sendGoodsId:发货编号
	 * */
	private void deletePhoto(String sendGoodsId){
		// Ids of 24 characters or fewer after trimming are ignored. The length is measured after
		// trimming, but the path is built from the untrimmed id.
		if(sendGoodsId != null && sendGoodsId.trim().length() >= 24){
			String fileName = String.format("%s%s.jpg", getSavePhotoPath(sendGoodsId), "G"+sendGoodsId);
			MyFile.deleteFile(fileName);
		}
	} 
	
	/*
	 * 清理发货登记信息中历史记录(只清理当前用户已上传的记录)
	 * 保留数取自设置中的最大已上传保留数
	 * 返回清理掉的记录行数[-1:未清理或数据库、SQL操作失败]
	 * */
	public int clearSendGoods(Context context){
		// -1 is also returned when the count does not exceed the limit, so no cleanup and failure
		// look the same.
		int delRow = -1;
		// Creates its own MySqlite object and opens it with openLog instead of using getInstance
		// and open.
		MySqlite mysqlite = new MySqlite("HDLAE/database/express.db3");
		if(mysqlite.openLog()){
			int hasUploadNum = 0;
			int maxUploadStayNum = Settings.getMaxUploadStayNum(context);
			String userId = Settings.getUserId(context);
			try{
				List<Map<String,String>> list = mysqlite.query("T_WLSendGoods",
						  									   new String[]{"COUNT(1) AS NUM"},
						  											  	"F_ISUPLOAD=? AND F_OPERUSERID=?",
						  											  	new String[]{"1",userId},
						  											  	null, 
						  											  	null);
				if(list != null && list.size() > 0){
					// The COUNT(1) column is aliased NUM in the query, which is the key read here.
					hasUploadNum = Integer.parseInt(list.get(0).get("NUM"));
				}
				// Example: 120 uploaded records for this user with a limit of 100 gives 20 records
				// to remove.
				if(hasUploadNum > maxUploadStayNum){
				   // The ids are read before the DELETE because afterwards the rows, and with them
				   // the photo file names, can no longer be found.
				   list = mysqlite.query("T_WLSendGoods", 
							  new String[]{"F_SENDID"}, 
							  "F_SENDID IN (SELECT F_SENDID FROM T_WLSendGoods where F_ISUPLOAD=? AND F_OPERUSERID=? ORDER BY F_SENDID LIMIT "+ (hasUploadNum-maxUploadStayNum) + " )",
							  new String[]{"1",userId},
							  null, 
							  null);
				   // 用户编号拼入SQL文本,需转义单引号
				   String escapedUserId = String.valueOf(userId).replace("'", "''");
				   StringBuilder sb = new StringBuilder();
				   sb.append("DELETE FROM T_WLSendGoods");
				   sb.append(" WHERE F_SENDID IN (");
				   sb.append("SELECT F_SENDID FROM T_WLSendGoods");
				   sb.append(" where F_ISUPLOAD='1'");
				   sb.append(" AND F_OPERUSERID='" + escapedUserId + "'");
				   // This uses the same filter, ORDER BY F_SENDID and LIMIT as the id query above,
				   // so the DELETE targets the rows whose photos are removed next.
				   sb.append(" ORDER BY F_SENDID LIMIT " + (hasUploadNum-maxUploadStayNum) + " )"); 
				   if(mysqlite.execSQL(sb.toString())){
					   for(Map<String,String> map : list){
						   deletePhoto(map.get("F_SENDID"));
					   }
					   // Reports the computed excess, not a row count from the database.
					   delRow = hasUploadNum-maxUploadStayNum;
					   MyLog.v("清理发货信息历史记录成功,共清理"+ delRow +"条");
				   }else{
					   delRow = -1;
					   MyLog.v("清理发货信息历史记录失败");
				   }
				}
			}catch(Exception x){
				// An exception after a successful DELETE still returns -1.
				delRow = -1;
				MyLog.e("SendGoods->clearSendGoods()" + x.getMessage());
			}finally{
				mysqlite.close();
			}
		}
		return delRow;
	}
}
