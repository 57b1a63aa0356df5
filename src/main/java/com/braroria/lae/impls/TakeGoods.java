/*
 * Stores pickup registrations as rows of T_WLReceiveGoods in a local SQLite file, with an optional
 * JPEG photo per record on external storage. createTakeGoodsId builds the record key from a
 * counter kept in shared preferences. The add, edit and delete methods change the row first and
 * only then move or remove the photo, whose location getSavePhotoPath derives from that key. Each
 * method that opens a database catches exceptions, logs them and closes the connection in finally,
 * so callers get false, null, an empty string or -1 instead of an exception.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroria.lae.models.TakeGoodsInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.io.File;
import java.util.List;
import java.util.Map;

public class TakeGoods {

	/**
	 * 自动生成收货登记编号
	 * @param context
	 * @return
	 */
	public String createTakeGoodsId(Context context){
		// The preference file holds only the last counter value under "id"; a missing key reads as
		// 0, so the first id ends in 000001.
		SharedPreferences spTakeGoodsId = context.getSharedPreferences("takeGoodsid", context.MODE_PRIVATE);
        SharedPreferences.Editor editTakeGoodsId = spTakeGoodsId.edit();  	//保存 
        // The counter is saved with commit before the id is built, so two calls never reuse a
        // value until it wraps.
        int orderId=spTakeGoodsId.getInt("id",0)+1; 
        // Keeps the counter to six digits: a stored 999999 becomes 1000000 here and is reset to 1,
        // giving the suffix 000001.
        if(orderId>=1000000)
        	orderId=1;
        editTakeGoodsId.putInt("id", orderId);
    	editTakeGoodsId.commit();
		// The id is the terminal id, then the short date text, then the letter L, then the counter
		// zero-padded to six digits, e.g. counter 42 gives ...L000042.
		return String.format("%s%s%s%06d", Settings.getTerminalId(context),MyDateTime.getNowShort(false),"L",orderId);
	}
	
	/**
	 * Uses characters 17 through 24 of the id as the folder name, so the id must have at least 25
	 * characters or subSequence throws; all photo paths in this class come from here.
	 */
	private String getSavePhotoPath(String takeGoodsId){
		//返回照片目录: SD卡路径/HDLAE/photo/<编号第17至24位>/
		return String.format("%s%s%s%s", MyFile.getSDPath(),"HDLAE/photo/",takeGoodsId.subSequence(17, 25),File.separator);
	}
	
	public String getRegionName(String regionId)
	{
		String address = "";
		MySqlite db = MySqlite.getInstance("HDLAE/database/region.db3");
		// Looks up only ids whose trimmed length is exactly 6, and only if the region database
		// opens; otherwise the empty string is returned unchanged.
		if (regionId != null && regionId.trim().length() == 6 && db.open())
		{
			try
			{
				List<Map<String,String>> list = db.query("T_Region",new String[]{"F_NAME"}, "F_ID=?",new String[]{regionId},null,null);

				// Only the first matching row is used.
				if (list != null && list.size() > 0)
					address = list.get(0).get("F_Name");
			}
			catch (Exception ex)
			{
				MyLog.e("TakeGoods->getRegionName()" + ex.getMessage());
			}
			finally
			{
				db.close();
			}
		}

		return address;
	}
	
	/**
	 * 添加收货登记
	 * @param takeGoods
	 * @return
	 */
	public boolean addTakeGoods(TakeGoodsInfo takeGoods)
	{
		boolean ret = false;
		// A null record is rejected before the database is opened, so no connection needs closing.
		if(takeGoods==null)
			return ret;

		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		if (!db.open())
			return ret;
		try
		{
			// Clears values left over from an earlier call on the shared database instance before
			// setting this row's columns.
			db.clearValues();
			db.setValue("F_RECEIVEID", takeGoods.receiveId);							//收货登记编号
			db.setValue("F_COMPANYNUM", takeGoods.companyId);							//品牌代码
			db.setValue("F_TERMINALNUM", takeGoods.terminalId);							//终端编号
			db.setValue("F_RECEIVECOMPANY", takeGoods.receiveCompany);					//收件公司
			db.setValue("F_RECEIVEPERSON", takeGoods.receivePerson);					//收件人
			db.setValue("F_RECEIVETEL", takeGoods.receiveTel);							//收件人电话
			db.setValue("F_RECEIVEREGION", takeGoods.receiveRegion);					//收件地址区域编号
			db.setValue("F_RECEIVEADDRESS", takeGoods.receiveAddress);					//收件地址
			db.setValue("F_RECEIVEIDCARD", takeGoods.receiveIdCard);					//住户证件号码
			db.setValue("F_RECEIVESEX", takeGoods.receiveSex);							//住户性别
			db.setValue("F_RECEIVENATION", takeGoods.receiveNation);						//住户民族
			db.setValue("F_RECEIVEBIRTHDAY", takeGoods.receiveBirthday);					//住户出生日期
			db.setValue("F_RECEIVEHOMEREGION", takeGoods.receiveHomeRegion);				//住户地址区域
			db.setValue("F_RECEIVEHOMEADDRESS", takeGoods.receiveHomeAddress);			//住户地址
			db.setValue("F_RECEIVETIME", takeGoods.receiveTime);							//收件时间
			db.setValue("F_SENDCOMPANY", takeGoods.sendCompany);							//发件公司
			db.setValue("F_SENDPERSON", takeGoods.sendPerson);							//发件人
			db.setValue("F_SENDTEL", takeGoods.sendTel);									//发件人电话
			db.setValue("F_SENDREGION", takeGoods.sendRegion);							//发件地址区域编号
			db.setValue("F_SENDADDRESS", takeGoods.sendAddress);							//发件地址
			db.setValue("F_GOODSNUM", takeGoods.goodsNum);								//货物数量
			db.setValue("F_GOODSNOTE", takeGoods.goodsNote);								//货物说明
			db.setValue("F_TERMINALTYPE", takeGoods.terminalType);						//终端类型
			db.setValue("F_OPERPERSON", takeGoods.operatePerson);						//操作人
			db.setValue("F_OPERUSERID", takeGoods.operateId);							//操作人员工号
			db.setValue("F_OPERIDCARD", takeGoods.operateIdCard);						//操作人证件号码
			db.setValue("F_OPERTIME", takeGoods.operateTime);							//操作时间
			db.setValue("F_ISUPLOAD", takeGoods.isUpload);								//是否已上传
			// ret is true only when the insert reports success; the photo step below depends on
			// it.
			ret = db.insert("T_WLReceiveGoods");
			// The photo is filed only after the row exists, so a failed insert leaves the
			// temporary photo where it was.
			if(ret&&takeGoods.goodsPhoto!=null&&takeGoods.goodsPhoto.length()>0){
		    	String path = getSavePhotoPath(takeGoods.receiveId);
		    	if(!MyFile.isExistPath(path))
		    		MyFile.createDirectory(path);
		    	if(MyFile.isExistFile(takeGoods.goodsPhoto))
		    	{
			    	String filePath = String.format("%s%s.jpg", path,"G"+takeGoods.receiveId);
			    	// The file is moved, not copied, to <folder>/G<id>.jpg; the source path no
			    	// longer holds it afterwards.
			    	MyFile.moveFile(takeGoods.goodsPhoto, filePath);
		    	}
			}
			if (ret)
				MyLog.v("收货登记成功,收货编号:" + takeGoods.receiveId);
			else
				MyLog.v("收货登记失败,收货编号:" + takeGoods.receiveId);
		}
		catch (Exception ex)
		{
			MyLog.e("TakeGoods->addTakeGoods()" + ex.getMessage());
		}
		finally
		{
			db.close();
		}

		return ret;
	}
	
	/**
	 * Rewrites the editable columns of the row keyed by receiveId; id, brand, terminal, operator
	 * and upload columns are left as they are. A null record throws inside the try, is logged and
	 * yields false.
	 */
	public boolean editTakeGoods(TakeGoodsInfo takeGoods)
	{
		boolean ret = false;
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		if (!db.open())
			return ret;
		try
		{
			db.clearValues();
			db.setValue("F_RECEIVECOMPANY", takeGoods.receiveCompany);					//收件公司
			db.setValue("F_RECEIVEPERSON", takeGoods.receivePerson);					//收件人
			db.setValue("F_RECEIVETEL", takeGoods.receiveTel);							//收件人电话
			db.setValue("F_RECEIVEREGION", takeGoods.receiveRegion);					//收件地址区域编号
			db.setValue("F_RECEIVEADDRESS", takeGoods.receiveAddress);					//收件地址
			db.setValue("F_RECEIVEIDCARD", takeGoods.receiveIdCard);					//住户证件号码
			db.setValue("F_RECEIVESEX", takeGoods.receiveSex);							//住户性别
			db.setValue("F_RECEIVENATION", takeGoods.receiveNation);						//住户民族
			db.setValue("F_RECEIVEBIRTHDAY", takeGoods.receiveBirthday);					//住户出生日期
			db.setValue("F_RECEIVEHOMEREGION", takeGoods.receiveHomeRegion);				//住户地址区域
			db.setValue("F_RECEIVEHOMEADDRESS", takeGoods.receiveHomeAddress);			//住户地址
			db.setValue("F_RECEIVETIME", takeGoods.receiveTime);							//收件时间
			db.setValue("F_SENDCOMPANY", takeGoods.sendCompany);							//发件公司
			db.setValue("F_SENDPERSON", takeGoods.sendPerson);							//发件人
			db.setValue("F_SENDTEL", takeGoods.sendTel);									//发件人电话
			db.setValue("F_SENDREGION", takeGoods.sendRegion);							//发件地址区域编号
			db.setValue("F_SENDADDRESS", takeGoods.sendAddress);							//发件地址
			db.setValue("F_GOODSNUM", takeGoods.goodsNum);								//货物数量
			db.setValue("F_GOODSNOTE", takeGoods.goodsNote);								//货物说明
			// Success means at least one row matched the id; an unknown id gives 0 rows, so false,
			// and no photo is moved.
			ret = db.update("T_WLReceiveGoods", "F_RECEIVEID=?",new String[]{takeGoods.receiveId})>0;

			// A new photo replaces any existing G<id>.jpg in the same folder, using the same path
			// as addTakeGoods.
			if(ret&&takeGoods.goodsPhoto!=null&&takeGoods.goodsPhoto.length()>0){
		    	String path = getSavePhotoPath(takeGoods.receiveId);
		    	if(!MyFile.isExistPath(path))
		    		MyFile.createDirectory(path);
		    	if(MyFile.isExistFile(takeGoods.goodsPhoto))
		    	{
			    	String filePath = String.format("%s%s.jpg", path,"G"+takeGoods.receiveId);
			    	MyFile.moveFile(takeGoods.goodsPhoto, filePath);
		    	}
			}
			if (ret)
				MyLog.v("收货信息修改成功,收货编号:" + takeGoods.receiveId);
			else
				MyLog.v("收货信息修改失败,收货编号:" + takeGoods.receiveId);
		}
		catch (Exception ex)
		{
			MyLog.e("TakeGoods->editTakeGoods()" + ex.getMessage());
		}
		finally
		{
			db.close();
		}

		return ret;
	}
	
	public boolean deleteTakeGoods(String takeGoodsId)
	{
		boolean ret = false;

		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		if (!db.open())
			return ret;
		try
		{
			// The photo is removed only after the row delete affected at least one row, so a
			// failed delete keeps both.
			int iRet = db.delete("T_WLReceiveGoods", "F_RECEIVEID=?",new String[]{takeGoodsId});
			ret = iRet > 0;
			if (ret) {
				deletePhoto(takeGoodsId);
				MyLog.v("收货信息删除成功,收货编号:" + takeGoodsId);
			}
			else
				MyLog.v("收货信息删除失败,收货编号:" + takeGoodsId);
		}
		catch (Exception ex)
		{
			MyLog.e("TakeGoods->deleteTakeGoods()" + ex.getMessage());
		}
		finally
		{
			db.close();
		}

		return ret;
	}
	
	public Bitmap getGoodsPhoto(String takeGoodsId){
		Bitmap photo = null;
		// Ids shorter than 32 characters give null without touching the file system.
		if (takeGoodsId == null || takeGoodsId.length()<32)
			return photo;
		
		try
		{
	    	String path = getSavePhotoPath(takeGoodsId);
	    	String photoPath = String.format("%s%s.jpg", path,"G"+takeGoodsId);
	    	// A missing photo file is not an error; the method returns null.
	    	if(MyFile.isExistFile(photoPath))
	    		photo = BitmapFactory.decodeFile(photoPath);
		}
		catch (Exception ex)
		{
			MyLog.e("TakeGoods->getGoodsPhoto()" + ex.getMessage());
		}
		return photo;
	}
	
	public TakeGoodsInfo getTakeGoodsDetail(String receiveId)
	{
		TakeGoodsInfo takeGoods = null;
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		if (!db.open())
			return takeGoods;
		try
		{
			// A null column list reads all columns; only the first matching row is mapped.
			List<Map<String,String>> list = db.query("T_WLReceiveGoods",null, "F_RECEIVEID=?",new String[]{receiveId},null,null);
			if (list != null && list.size() > 0)
			{
				takeGoods = new TakeGoodsInfo();
				// Brand, terminal, operator number and operator id card are not copied back, so
				// those fields keep the values a new TakeGoodsInfo starts with.
				Map<String,String> map = list.get(0);
				
				takeGoods.receiveId 		= map.get("F_RECEIVEID");						//收货登记编号
				takeGoods.receiveCompany 	= map.get("F_RECEIVECOMPANY");					//收件公司
				takeGoods.receivePerson 	= map.get("F_RECEIVEPERSON");					//收件人
				takeGoods.receiveTel 		= map.get("F_RECEIVETEL");						//收件人电话
				takeGoods.receiveRegion		= map.get("F_RECEIVEREGION");					//收件地址区域编号
				takeGoods.receiveAddress 	= map.get("F_RECEIVEADDRESS");					//收件地址
				takeGoods.receiveIdCard 	= map.get("F_RECEIVEIDCARD");					//住户证件号码
				takeGoods.receiveSex 		= map.get("F_RECEIVESEX");						//住户性别
				takeGoods.receiveBirthday 	= map.get("F_RECEIVEBIRTHDAY");					//住户出生日期
				takeGoods.receiveNation 	= map.get("F_RECEIVENATION");					//住户民族
				takeGoods.receiveHomeRegion	= map.get("F_RECEIVEHOMEREGION");				//住户地址区域编号
				takeGoods.receiveHomeAddress= map.get("F_RECEIVEHOMEADDRESS");				//住户地址
				takeGoods.receiveTime 		= map.get("F_RECEIVETIME");						//收件时间
				takeGoods.goodsNum 			= map.get("F_GOODSNUM");						//货物数量
				takeGoods.goodsNote 		= map.get("F_GOODSNOTE");						//货物说明
				takeGoods.sendCompany 		= map.get("F_SENDCOMPANY");						//发件公司
				takeGoods.sendPerson 		= map.get("F_SENDPERSON");						//发件人
				takeGoods.sendTel 			= map.get("F_SENDTEL");							//发件人电话
				takeGoods.sendRegion 		= map.get("F_SENDREGION");						//发件地址区域
				takeGoods.sendAddress 		= map.get("F_SENDADDRESS");						//发件地址
				takeGoods.terminalType 		= map.get("F_TERMINALTYPE");					//终端类型
				takeGoods.operatePerson 	= map.get("F_OPERPERSON");						//操作人
				takeGoods.operateTime 		= map.get("F_OPERTIME");						//操作时间
				takeGoods.isUpload 			= map.get("F_ISUPLOAD");						//是否已上传
				takeGoods.uploadTime 		= map.get("F_UPLOADTIME");						//上传时间
			}
		}
		catch (Exception ex)
		{
			MyLog.e("TakeGoods->getTakeGoodsDetail()" + ex.getMessage());
		}
		finally
		{
			db.close();
		}
		// Null means the database did not open, no row matched, or the read threw.
		return takeGoods;
	}
	
	public List<Map<String, String>> getTakeGoodsList(String where, String[] param, int starRowIndex, int endRowIndex)
	{
		List<Map<String, String>> list = null;
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		if (!db.open())
			return list;
		try
		{
			// A null where clause becomes 1=1 so all rows match. Rows are sorted by upload flag
			// ascending, then newest operation time first, and the two indexes are joined as
			// "start,end" for the limit argument.
			list = db.query("T_WLReceiveGoods", new String[] { "F_RECEIVEID", "F_RECEIVECOMPANY", "F_RECEIVEPERSON","F_GOODSNOTE", "F_GOODSNUM", "F_RECEIVETIME","F_ISUPLOAD" },where==null?"1=1":where, param, "F_ISUPLOAD ASC,F_OPERTIME DESC",starRowIndex+","+endRowIndex);
		}
		catch (Exception x)
		{
			MyLog.e("TakeGoods->getNoUploadTakeGoodsList()" + x.getMessage());
		}
		finally
		{
			db.close();
		}
		return list;
	}
	
	private void deletePhoto(String takeGoodsId){
		// Ids with fewer than 24 characters after trimming are skipped, so no photo path is built
		// for them.
		if(takeGoodsId!=null&&takeGoodsId.trim().length()>=24){
	    	String photoPath = String.format("%s%s.jpg", this.getSavePhotoPath(takeGoodsId),"G"+takeGoodsId);
			MyFile.deleteFile(photoPath);
		}
	}
	
	/**
	 * 清理收货登记信息
	 * @param context
	 * @return
	 */
	public int clearTakeGoods(Context context){
		// -1 is returned when the log connection fails, when the count does not exceed the limit,
		// when the delete fails, or on an exception; only a successful clean returns the deleted
		// count.
		int delNum = -1;
		// Uses its own instance opened with openLog rather than the shared instance used by the
		// other methods.
		MySqlite db = new MySqlite("HDLAE/database/express.db3");
		if (!db.openLog())
			return delNum;
		int maxUploadNum =Settings.getMaxUploadStayNum(context);
		String userId = Settings.getUserId(context);
		try
		{
			// Counts only rows marked uploaded ("1") and registered by the current user; other
			// users' rows and pending uploads are never deleted here.
			List<Map<String,String>> list = db.query("T_WLReceiveGoods",new String[]{"COUNT(1) AS NUM"}, "F_ISUPLOAD=? AND F_OPERUSERID=?",new String[]{"1",userId},null,null);
			int uploadNum = 0;
			if(list!=null&&list.size()>0){
				uploadNum = Integer.parseInt(list.get(0).get("NUM"));
			}
			// Only the excess over the setting is removed, lowest ids first: with 120 uploaded
			// rows and a limit of 100, the 20 oldest ids go.
			if(uploadNum>maxUploadNum){
				//删除已上传的历史收货登记记录
				list = db.query("T_WLReceiveGoods",new String[]{"F_RECEIVEID"}, "F_RECEIVEID IN (SELECT F_RECEIVEID FROM T_WLReceiveGoods where F_ISUPLOAD=? AND F_OPERUSERID=? ORDER BY F_RECEIVEID LIMIT "+(uploadNum-maxUploadNum)+" )",new String[]{"1",userId},null,null);
				//execSQL不带参数, 用户编号中的单引号需转义
				String sql = "DELETE FROM T_WLReceiveGoods WHERE F_RECEIVEID IN (SELECT F_RECEIVEID FROM T_WLReceiveGoods where F_ISUPLOAD='1' AND F_OPERUSERID='"+String.valueOf(userId).replace("'", "''")+"' ORDER BY F_RECEIVEID LIMIT "+(uploadNum-maxUploadNum)+" )";
				// The ids were read before the delete because the rows cannot be queried
				// afterwards, and their photos are removed only if the SQL delete succeeded.
				if(db.execSQL(sql)){
					for(Map<String,String> map : list){
						deletePhoto(map.get("F_RECEIVEID"));
					}
					// Reports the computed excess rather than a row count returned by the
					// database.
					delNum = uploadNum-maxUploadNum;
					MyLog.v("清理收货信息历史记录成功,共清理" + delNum + "条");
				}
				else{
					MyLog.v("清理收货信息历史记录失败");
				}
			}
		}
		catch (Exception x)
		{
			MyLog.e("TakeGoods->clearTakeGoods()" + x.getMessage());
		}
		finally
		{
			db.close();
		}
		return delNum;
	}
}
