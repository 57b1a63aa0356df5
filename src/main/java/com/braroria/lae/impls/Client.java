/*
 * Manages client records in the Client.db3 SQLite database and the matching photo files on
 * external storage. createClientId builds IDs from a counter kept in SharedPreferences. addClient,
 * editClient and deleteClient write the T_ClientInfo table and then move or remove the photo named
 * after the client ID. getClientDetail and getClientList read rows back as a ClientInfo or as
 * column maps, and getRegionName reads a second database. Each database method opens the shared
 * MySqlite instance and closes it in a finally block. On failure they return false, null or an
 * empty string instead of throwing.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroria.lae.models.ClientInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.io.File;
import java.util.List;
import java.util.Map;

public class Client {
	
	/**
	 * 创建客户Id
	 * 由：终端编码+日期+当日序列（4位）组成
	 * @param context
	 * @return
	 */
	public String createClientId(Context context) {
		//当日序列号（从1开始）
		SharedPreferences spClientId = context.getSharedPreferences("clientid", Context.MODE_PRIVATE);
		// The counter lives in the private "clientid" preferences under key "id", so it survives
		// restarts and is shared by every call on this device.
		SharedPreferences.Editor editClientId = spClientId.edit();
		// Reads the last issued sequence, or 0 when none is stored, and adds one.
		int orderId = spClientId.getInt("id", 0) + 1;
		// After 9999 the sequence wraps so it always fits the four-digit field. For example, a
		// stored 9999 gives 10000, which becomes 1 and is formatted as 0001.
		if (orderId >= 10000) {
			orderId = 1;
		}
		editClientId.putInt("id", orderId);
		// The new value is written back before the ID is returned, so the next call continues from
		// it.
		editClientId.commit();
		
		// The ID is the terminal ID, then the short date string, then the sequence zero-padded to
		// four digits. For example, sequence 7 ends in 0007.
		return String.format("%s%s%04d",
				Settings.getTerminalId(context),
				MyDateTime.getNowShort(false),
				orderId);		
	}
	
	/**
	 * 获取保存头像地址路径
	 * 子路径,如:"/a/b/" 
	 * @return
	 */
	public String getSavePhotoPath(String clientId) {
		// The clientId argument does not enter the path, so all clients share one directory and
		// callers tell photos apart by naming the file <clientId>.jpg.
		return String.format("%s%s%s", MyFile.getSDPath(), "HDLAE/photo/client/", File.separator);
	}
	
	/**
	 * 添加新客户
	 * @param client
	 */
	public boolean addClient(ClientInfo client) {
		boolean ret = false;
		// A null client is rejected before the database is opened.
		if (client == null) return ret;
		
		MySqlite sqlite = MySqlite.getInstance("HDLAE/database/Client.db3");
		if (!sqlite.open()) return ret;
		
		try {
			// Clears values left in the shared instance by an earlier call, so no stale column is
			// carried into this insert.
			sqlite.clearValues();
			sqlite.setValue("F_CLIENTID", client.clientId);
			sqlite.setValue("F_COMPANYNUM", client.companyId);
			sqlite.setValue("F_TERMINALNUM", client.terminalId);
			sqlite.setValue("F_CLIENTCOMPANY", client.clientCompany);
			sqlite.setValue("F_CLIENTNAME", client.clientName);
			sqlite.setValue("F_CLIENTTEL", client.clientTel);
			sqlite.setValue("F_CLIENTREGION", client.clientRegion);
			sqlite.setValue("F_CLIENTADDRESS", client.clientAddress);			
			sqlite.setValue("F_CLIENTTYPE", client.clientType);
			sqlite.setValue("F_PERSONNAME", client.personName);
			sqlite.setValue("F_IDCARD", client.idCard);
			sqlite.setValue("F_BIRTHDAY", client.birthday);
			sqlite.setValue("F_SEX", client.sex);
			sqlite.setValue("F_NATION", client.nation);
			sqlite.setValue("F_REGION", client.region);
			sqlite.setValue("F_ADDRESS", client.address);			
			sqlite.setValue("F_TERMINALTYPE", client.terminalType);
			sqlite.setValue("F_MEMO", client.memo);
			sqlite.setValue("F_USENUM", client.useNum);
			sqlite.setValue("F_OPERTIME", client.operateTime);
			sqlite.setValue("F_OPERPERSON", client.operatePerson);
			sqlite.setValue("F_OPERIDCARD", client.operateIdCard);
			// The insert result decides both the return value and whether the photo step runs.
			ret = sqlite.insert("T_ClientInfo");
			
			//照片存在时保存到指定目录
			if (ret && client.photo != null && client.photo.length() > 0) {
				String photoPath = this.getSavePhotoPath(client.clientId);
				
				//目录不存在时自动创建
				if (!MyFile.isExistPath(photoPath)) {
					MyFile.createDirectory(photoPath);					
				}
				
				//照片文件存在时移到指定目录(客户编号 + jpg)
				if (MyFile.isExistFile(client.photo)) {
					String photoFile = String.format("%s%s.jpg", photoPath, client.clientId);
					// The image is moved to <photo dir><clientId>.jpg, where getPhoto and
					// deletePhoto look for it.
					MyFile.moveFile(client.photo, photoFile);
				}
			}
			
			if (ret) {
				MyLog.v("客户登记成功,客户编号:" + client.clientId);
			}
			else {
				MyLog.v("客户登记失败,客户编号:" + client.clientId);
			}
			
		} catch (Exception ex) {
			// Exceptions are logged, not rethrown, and the connection is still closed by the
			// finally block.
			MyLog.e("Client->addClient()" + ex.getMessage());
		} finally {
			sqlite.close();			
		}
		
		return ret;
	}	
	
	/**
	 * 修改客户
	 * @param client
	 * @return
	 */
	public boolean editClient(ClientInfo client) {
		boolean ret = false;

		MySqlite sqlite = MySqlite.getInstance("HDLAE/database/Client.db3");
		if (!sqlite.open()) return ret;
		
		try {
			// Only the descriptive columns are set. The ID, company, terminal, terminal type,
			// usage count and operator columns keep their stored values.
			sqlite.clearValues();
			sqlite.setValue("F_CLIENTCOMPANY", client.clientCompany);
			sqlite.setValue("F_CLIENTNAME", client.clientName);
			sqlite.setValue("F_CLIENTTEL", client.clientTel);
			sqlite.setValue("F_CLIENTREGION", client.clientRegion);
			sqlite.setValue("F_CLIENTADDRESS", client.clientAddress);			
			sqlite.setValue("F_CLIENTTYPE", client.clientType);
			sqlite.setValue("F_PERSONNAME", client.personName);
			sqlite.setValue("F_IDCARD", client.idCard);
			sqlite.setValue("F_BIRTHDAY", client.birthday);
			sqlite.setValue("F_SEX", client.sex);
			sqlite.setValue("F_NATION", client.nation);
			sqlite.setValue("F_REGION", client.region);
			sqlite.setValue("F_ADDRESS", client.address);			
			sqlite.setValue("F_MEMO", client.memo);
			// update returns the number of rows changed, so an ID with no matching row leaves ret
			// false.
			if (sqlite.update("T_ClientInfo", "F_CLIENTID=?", new String[]{client.clientId}) > 0) {
				ret = true;
			}
			
			//照片覆盖
			if (client.photo != null && client.photo.length() > 0) {
				//照片存在时保存到指定目录
				String photoPath = this.getSavePhotoPath(client.clientId);					
				
				//目录不存在时自动创建
				if (!MyFile.isExistPath(photoPath)) {
					MyFile.createDirectory(photoPath);					
				}
				
				//照片文件存在时移到指定目录
				if (MyFile.isExistFile(client.photo)) {

					//删除原始照片
					String photoFile = String.format("%s%s.jpg", photoPath, client.clientId);
					// The old file is deleted first so the move has a free target.
					MyFile.deleteFile(photoFile);

					//新照片覆盖
					MyFile.moveFile(client.photo, photoFile);
				}
			}
			
			if (ret) {
				MyLog.v("客户信息修改成功,客户编号:" + client.clientId);
			} else {
				MyLog.v("客户信息修改失败,客户编号:" + client.clientId);
			}
		} catch (Exception ex) {
			MyLog.e("Client->editClient()" + ex.getMessage());
		} finally {
			sqlite.close();			
		}
		
		return ret;
	}	
	
	/**
	 * 删除客户
	 * 删除客户信息时同时删除客户头像
	 * @param clientId
	 * @return
	 */
	public boolean deleteClient(String clientId) {
		boolean ret = false;

		MySqlite sqlite = MySqlite.getInstance("HDLAE/database/Client.db3");
		if (!sqlite.open()) return ret;
		
		try {			
			// Success means at least one row with this ID was removed.
			if (sqlite.delete("T_ClientInfo", "F_CLIENTID=?", new String[]{clientId}) > 0) {
				ret = true;
			}

			// The photo is removed only after the row is gone, so a failed delete leaves the file
			// in place.
			if (ret) {
				//删除照片
				this.deletePhoto(clientId);
				MyLog.v("客户信息删除成功,客户编号:" + clientId);
			} else {
				MyLog.v("客户信息删除失败,客户编号:" + clientId);
			}
			
		} catch (Exception ex) {
			MyLog.e("Client->deleteClient()" + ex.getMessage());
		} finally {
			sqlite.close();			
		}
		
		return ret;
	}	
	
	/**
	 * 获取客户头像
	 * @return
	 */
	public Bitmap getPhoto(String ClientId) {
		Bitmap bitmap = null;
		// IDs that are null or at most 20 characters long return null without touching the file
		// system.
		if(ClientId == null || ClientId.length() <= 20) return bitmap;
		
		try {
			String photoPath = getSavePhotoPath(ClientId);
			String photoFile = String.format("%s%s.jpg", photoPath, ClientId);
			if (MyFile.isExistFile(photoFile)) {
				// The result stays null when the file does not exist or cannot be decoded.
				bitmap = BitmapFactory.decodeFile(photoFile);
			}
		} catch (Exception ex) {
			MyLog.e("User->getPhoto()" + ex.getMessage());
		}
		
		return bitmap;
	}
	
	/**
	 * 查看客户详情
	 * @param clientId
	 * @return
	 */
	public ClientInfo getClientDetail(String clientId) {
		ClientInfo client = null;
		
		MySqlite sqlite = MySqlite.getInstance("HDLAE/database/Client.db3");
		if (!sqlite.open()) return client;
				
		try {			
			List<Map<String,String>> list = sqlite.query("T_ClientInfo",null,"F_CLIENTID=?",
					new String[]{clientId},null,null);
			
			// Only the first matching row is used. Company, terminal, operator and photo fields
			// are not filled from it.
			if (list != null && list.size() > 0) {
				client = new ClientInfo();
				Map<String,String> map = list.get(0);
				client.clientId = map.get("F_CLIENTID");
				client.clientCompany = map.get("F_CLIENTCOMPANY");
				client.clientName = map.get("F_CLIENTNAME");
				client.clientTel = map.get("F_CLIENTTEL");
				client.clientRegion = map.get("F_CLIENTREGION");
				client.clientAddress = map.get("F_CLIENTADDRESS");
				client.clientType = map.get("F_CLIENTTYPE");
				client.personName = map.get("F_PERSONNAME");
				client.idCard = map.get("F_IDCARD");
				client.birthday = map.get("F_BIRTHDAY");
				client.sex = map.get("F_SEX");
				client.nation = map.get("F_NATION");
				client.region = map.get("F_REGION");
				client.address = map.get("F_ADDRESS");
				client.terminalType = map.get("F_TERMINALTYPE");
				client.memo = map.get("F_MEMO");
				client.useNum = map.get("F_USENUM");
				client.operateTime = map.get("F_OPERTIME");				
			}
		} catch (Exception ex) {
			MyLog.e("Client->getClientDetail()" + ex.getMessage());
		} finally {
			sqlite.close();			
		}
		
		return client;
	}
	
    /**
     * 分页查询客户信息
     * @param selection
     * @param selectionArgs
     * @param starRowIndex
     * @param endRowIndex
     * @return
     */
	public List<Map<String,String>> getClientList(String selection
			                                    ,String[] selectionArgs
			                                    ,int starRowIndex
                                                ,int endRowIndex) {    	
        
        List<Map<String,String>> list = null;
        MySqlite db = MySqlite.getInstance("HDLAE/database/Client.db3");
        if (!db.open()) return list;
        
        try {

			// Only the columns needed for a list view are fetched.
			String[] columns = new String[] {
			    "F_CLIENTID"
			   ,"F_CLIENTCOMPANY"
			   ,"F_CLIENTNAME"
			   ,"F_CLIENTTEL"
			   ,"F_CLIENTTYPE"
			};
			
        	// A null selection becomes 1=1 so a where clause is always passed. Rows come newest
        	// operating time first, and the two indexes are joined as "start,end", so 20 and 10
        	// give "20,10".
        	list = db.query("T_ClientInfo"
        	               ,columns
        	               ,selection==null?"1=1":selection
		                   ,selectionArgs
        		           ,"F_OPERTIME DESC"
                           ,starRowIndex + "," + endRowIndex);
        	
		} catch (Exception ex) {
			MyLog.e("Client->getClientList()" + ex.getMessage());
		} finally {
			db.close();			
		}
        
        return list;
    }

	/**
	 * 删除照片
	 * @param clientId
	 */
	private void deletePhoto(String clientId) {
		// IDs shorter than 22 characters after trimming are ignored, so no file is deleted for
		// them.
		if (clientId == null || clientId.trim().length() < 22) return;
		
		//照片存在时删除
		String photoFile = String.format("%s%s.jpg", this.getSavePhotoPath(clientId), clientId);
		// Uses the same directory and <clientId>.jpg name that addClient and editClient write to.
		MyFile.deleteFile(photoFile);
	}

	/**
	 * 获取地址名称
	 * (主要是根据行政区划代码查询名称)
	 * @param regionId
	 * @return
	 */
	public String getRegionName(String regionId) {
		String address = "";
		
		// Only a six-character code is looked up. Anything else returns the empty string without
		// opening region.db3.
		if (regionId == null || regionId.trim().length() != 6) return address;
		MySqlite db = MySqlite.getInstance("HDLAE/database/region.db3");
		if (!db.open()) return address;
		
		try {			
			List<Map<String,String>> list = db.query("T_Region", new String[]{"F_NAME"}, "F_ID=?", new String[]{regionId}, null, null);
			if (list != null && list.size() > 0) {
				// Only the name from the first matching row is returned.
				address = list.get(0).get("F_Name");
			}
			
		} catch (Exception ex) {
			MyLog.e("Client->getRegionName()" + ex.getMessage());
		} finally {
			db.close();
		}
		
		return address;
	}
	
}
