/*
 * Keeps the app's configuration as key/value pairs in the private "config" SharedPreferences.
 * Every public setter and getter goes through the private setValue, getValueStr and getValueInt
 * helpers, which first check MyFile.isExistConfig: while the config file is absent, writes return
 * false and reads return "" or 0. String keys and int keys are kept apart, and each key is always
 * used with the same type. setPasswordTable instead writes to the T_UserInfo table of the SQLite
 * user database. It finds the row using the user name and job number already stored here.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.content.SharedPreferences;

import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

public class Settings {
	/**验证是否已激活
	 * @param context
	 * @return
	 */
	public static boolean isActivated(Context context){
		// An unset key or a missing config file both give "" here, so a device with no stored
		// company id counts as not activated; the value "-1" does too.
		String company_id=getValueStr(context, "company_id");
		if(company_id.equals(null)||company_id.equals("")||company_id.equals("-1"))
			return false;
		else
			return true;
	}
	
	/**设置公司编号
	 * @param context
	 * @param companyId
	 * @return
	 */
	public static boolean setCompanyId(Context context,String companyId){
		// Each key string must match the one in the paired getter; changing only one side makes
		// the getter return "" or 0.
		return setValue(context,"company_id",companyId);
	}
	
	/**设置设备编号
	 * @param context
	 * @param deviceNum
	 * @return
	 */
	public static boolean setTerminalId(Context context,String deviceNum){
		return setValue(context,"terminal_id",deviceNum);
	}
	
	/**设置公司名称
	 * @param context
	 * @param companyName
	 * @return
	 */
	public static boolean setCompanyName(Context context,String companyName){
		return setValue(context,"company_name",companyName);
	}
	
	/**设置行业类别
	 * @param context
	 * @param companyName
	 * @return
	 */
	public static boolean setIndustryType(Context context,String companyName){
		// The parameter named companyName is stored under "industry_type" and read back by
		// getIndustryType.
		return setValue(context,"industry_type",companyName);
	}
	
	/**设置用户工号
	 * @param context
	 * @param jobNum
	 * @return
	 */
	public static boolean setJobNum(Context context,String jobNum){
		return setValue(context,"job_num",jobNum);
	}
	
	/**设置用户姓名
	 * @param context
	 * @param userName
	 * @return
	 */
	public static boolean setUserName(Context context,String userName){
		return setValue(context,"user_name",userName);
	}
	
	/**设置原始登录密码
	 * @param context
	 * @param password
	 * @return
	 */
	public static boolean setPassword(Context context,String password){
		// Only the preference copy changes here; setPasswordTable updates the password column in
		// the user database.
		return setValue(context,"password",password);
	}
	
	//设置是否拥有系统权限
	public static boolean setIsSystem(Context context,String isSystem){
		return setValue(context,"is_system",isSystem);
	}
	
	/**设置用户ID号
	 * @param context
	 * @param userId
	 * @return
	 */
	public static boolean setUserId(Context context,String userId){
		return setValue(context,"user_id",userId);
	}
	
	/**设置当前登录的用户卡号
	 * @param context
	 * @param cardId
	 * @return
	 */
	public static boolean setCardId(Context context,String cardId){
		return setValue(context,"card_id",cardId);
    }
	
	/**设置用户表中当前用户修改后的密码
	 * @param context
	 * @param password
	 * @return
	 */
	public static boolean setPasswordTable(Context context,String password){
		boolean ret=false;
		// If the database cannot be opened, the method returns false before reading any
		// preferences or writing anything.
		MySqlite msDB=MySqlite.getInstance("HDLAE/database/user.db3");
		if(!msDB.open())
			return ret;
		// The row is matched on the stored user name and job number, so setUserName and setJobNum
		// must have run first; otherwise both values are "" and only rows with those values would
		// be matched.
		String userName=getUserName(context);
		String jobNum=getJobNum(context);
		try{
			// Pending values on the shared MySqlite instance are cleared before F_USERPASS is set
			// as the only column for this update.
			msDB.clearValues();
			msDB.setValue("F_USERPASS", password);
			// Success means at least one row changed; zero matched rows or an exception gives
			// false.
			if(msDB.update("T_UserInfo", "F_NAME=? AND F_JOBNUM=?", new String[]{userName,jobNum})>0){
				ret=true;
			}else{
				ret=false;
			}
		}catch (Exception x){
			MyLog.e("Login->checkPwd()"+x.getMessage());
			ret=false;
		}finally{
			// Runs on success, on a zero-row result and on an exception, so the database is closed
			// on every path after a successful open.
			msDB.close();
		}
		// Logs one of two fixed messages, chosen by ret.
		if(ret){
			MyLog.v("\u7528\u6237\u5bc6\u7801\u8bbe\u7f6e\u6210\u529f");
		}else{
			MyLog.v("\u7528\u6237\u5bc6\u7801\u8bbe\u7f6e\u5931\u8d25");
		}
		return ret;
    }
	
	/**设置服务器地址
	 * @param context
	 * @param serverIP
	 * @return
	 */
	public static boolean setServerIP(Context context,String serverIP){
		boolean ret=setValue(context,"server_ip",serverIP);
		if(ret){
			MyLog.v("设置服务器IP为:"+serverIP);
		}else{
			MyLog.v("设置服务器IP失败");
		}
		return ret;
	}
	
	/**设置服务器端口号
	 * @param context
	 * @param serverPort
	 * @return
	 */
	public static boolean setServerPort(Context context,String serverPort){
		boolean ret=setValue(context,"server_port",serverPort);
		if(ret){
			MyLog.v("设置服务器端口为:"+serverPort);
		}else{
			MyLog.v("设置服务器端口失败");
		}
		return ret;
	}
	
	/**设置网络连接超时时间(秒)
	 * @param context
	 * @param serverTimeout
	 * @return
	 */
	public static boolean setNetTimeout(Context context,int serverTimeout){
		// The int overload stores the value with putInt; getNetTimeout reads it back with getInt
		// and returns 0 when it is unset.
		boolean ret=setValue(context,"server_timeout",serverTimeout);
		if(ret){
			MyLog.v("设置网络连接超时时间为:"+serverTimeout+"秒");
		}else{
			MyLog.v("设置网络连接超时时间失败");
		}
		return ret;
	}
	
	/**设置日志保存条数
	 * @param context
	 * @param maxLogNum
	 * @return
	 */
	public static boolean setMaxLogNum(Context context,int maxLogNum){
		boolean ret=setValue(context,"log_max_num",maxLogNum);
		if(ret){
			MyLog.v("设置日志保存条数为:"+maxLogNum+"条");
		}else{
			MyLog.v("设置日志保存条数失败");
		}
		return ret;
	}
	
	/**设置历史记录最多保存多少条
	 * @param context
	 * @param maxUploadNum
	 * @return
	 */
	public static boolean setMaxUploadStayNum(Context context,int maxUploadNum){
		boolean ret=setValue(context,"upload_stay_max_num",maxUploadNum);
		if(ret){
			MyLog.v("设置历史记录保存条数为:"+maxUploadNum+"条");
		}else{
			MyLog.v("设置历史记录保存条数失败");
		}
		return ret;
	}
	
	/**设置批量上传记录条数
	 * @param context
	 * @param rowNum
	 * @return
	 */
	public static boolean setBatchUploadRowNum(Context context,int rowNum){
		boolean ret=setValue(context,"upload_max_num",rowNum);
		if(ret){
			MyLog.v("设置批量上传条数为:"+rowNum+"条");
		}else{
			MyLog.v("设置批量上传条数失败");
		}
		return ret;
	}
	
	/**设置证件号验证级别
	 * @param context
	 * @param checkLevel
	 * @return
	 */
	public static boolean setCardIdCheckLevel(Context context,int checkLevel){
		// Levels 3, 2 and 1 map to high, medium and low labels only in the log; any other value is
		// still stored but is logged with an empty label.
		boolean ret=setValue(context,"cardId_check_level",checkLevel);
		if(ret){
			String level = "";
			if(checkLevel == 3) {
				level = "高";
			}else if (checkLevel == 2) {
				level = "中";
			}else if (checkLevel == 1) {
				level = "低";
			}
			MyLog.v("设置身份证号验证级别为:"+level);
		}else{
			MyLog.v("设置身份证号验证级别失败");
		}
		return ret;
	}

	/**设置操作员
	 * @param context
	 * @param position
	 * @return
	 */
	public static boolean setOperator(Context context,int position){
		return setValue(context,"login_user_position",position);
	}
	
	
	//读取参数
	public static String getCompanyId(Context context){
		return getValueStr(context, "company_id");
	}
	
	public static String getTerminalId(Context context){
		return getValueStr(context, "terminal_id");
	}
	
	public static String getCompanyName(Context context){
		return getValueStr(context, "company_name");
	}
	
	public static String getIndustryType(Context context){
		return getValueStr(context, "industry_type");
	}
	
	public static String getJobNum(Context context){
		return getValueStr(context, "job_num");
	}
	
	public static String getUserName(Context context){
		return getValueStr(context, "user_name");
	}
	
	public static String getPassword(Context context){
		return getValueStr(context, "password");
	}
	
	public static String getIsSystem(Context context){
		return getValueStr(context, "is_system");
	}
	
	public static String getUserId(Context context){
		return getValueStr(context, "user_id");
	}
	
	public static String getCardId(Context context){
		return getValueStr(context, "card_id");
    }
	
	public static String getServerUrl(Context context){
		// Joins the IP and port with a colon, so IP "host" and port "8080" give "host:8080"; if
		// the port is unset the result is "host:".
		return String.format("%s:%s",getServerIP(context),getServerPort(context));
	}
	
	public static String getServerIP(Context context){
		return getValueStr(context, "server_ip");
	}
	
	public static String getServerPort(Context context){
		return getValueStr(context, "server_port");
	}
	
	public static int getNetTimeout(Context context){
		// 0 is returned both for a stored zero and for an unset key or missing file, so callers
		// cannot tell these cases apart.
		return getValueInt(context, "server_timeout");
	}
	
	public static int getMaxLogNum(Context context){
		return getValueInt(context, "log_max_num");
	}
	
	public static int getMaxUploadStayNum(Context context){
		return getValueInt(context, "upload_stay_max_num");
	}
	
	public static int getBatchUploadRowNum(Context context){
		return getValueInt(context, "upload_max_num");
	}
	
	public static int getCardIdCheckLevel(Context context){
		return getValueInt(context, "cardId_check_level");
	}
	
	public static int getOperator(Context context){
		return getValueInt(context, "login_user_position");
	}
	
	//配置参数存取方法
	private static boolean isExistConfig(Context context){
		// Every accessor checks this first; "config" must stay the same name that is passed to
		// getSharedPreferences below.
		return MyFile.isExistConfig(context, "config");
	}
	
	/**将参数值存到config.xml文件中
	 * @param context  上下文环境
	 * @param key	  要保存的参数key值
	 * @param value	  要保存的参数value值
	 * @return	  执行是否成功
	 */
	private static boolean setValue(Context context, String key, String value){
		// The file is written only when it already exists; nothing here creates it, so the method
		// returns false while it is absent.
		boolean z=false;
		if(isExistConfig(context)){
			SharedPreferences spConfig = context.getSharedPreferences("config",Context.MODE_PRIVATE);
			SharedPreferences.Editor editConfig = spConfig.edit();
			editConfig.putString(key, value);
			// commit writes synchronously and returns whether the change was saved; this result
			// becomes the public setter's return value.
			z=editConfig.commit();
		}
		return z;
	}
	
	/**
	 * Keys written with putInt must only be read with getInt, because SharedPreferences throws a
	 * ClassCastException on a type mismatch.
	 */
	private static boolean setValue(Context context, String key, int value){
		boolean z=false;
		if(isExistConfig(context)){
			SharedPreferences spConfig = context.getSharedPreferences("config",Context.MODE_PRIVATE);
			SharedPreferences.Editor editConfig = spConfig.edit();
			editConfig.putInt(key, value);
			z=editConfig.commit();
		}
		return z;
	}
	
	/**从config.xml文件中获取指定键值
	 * @param context  上下文环境
	 * @param key	  字段键名称
	 * @return	  指定键的值,配置文件不存在时返回空字符串
	 */
	private static String getValueStr(Context context, String key){
		if(!isExistConfig(context)){
			return "";
		}
		SharedPreferences spConfig = context.getSharedPreferences("config",Context.MODE_PRIVATE);
		// An absent key also gives "", so callers such as isActivated never get null.
		return spConfig.getString(key, "");
	}
	
	private static int getValueInt(Context context, String key){
		int value=0;
		if(isExistConfig(context)){
			SharedPreferences spConfig = context.getSharedPreferences("config",Context.MODE_PRIVATE);
			value=spConfig.getInt(key, 0);
		}
		return value;
	}
}
