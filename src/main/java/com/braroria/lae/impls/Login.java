/*
 * Handles start-up and account chores for the app: it checks a login against the user database,
 * copies bundled database files and default preference files into place when they are absent,
 * trims the log, clears uploaded send and take records, and lists users. checkPwd and getUserList
 * each open the shared user.db3 through MySqlite and close it in a finally block, so the
 * connection is released even when the query throws. initDatabase and initConfig create only what
 * is missing, so repeated calls keep existing data. checkPwd reads the user.db3 that initDatabase
 * copies, and on success writes the account fields into Settings and MyApp for later code to read.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.content.SharedPreferences;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MyText;

import java.util.List;
import java.util.Map;

/**
 * 程序登陆相关类
 */
public class Login {

	// 用户登陆检测
	public static boolean checkPwd(String loginUser, String password,
			Context context) {
		// Returns false when the database cannot be opened, when no row matches, when the password
		// differs, or when the query throws; Settings and MyApp change only on a full match.
		boolean ret = false;
		MySqlite db = MySqlite.getInstance("HDLAE/database/user.db3");
		if (!db.open()) {
			return ret;
		}
		// loginUser is split at the hyphen into name and job number, e.g. "abc-5020" gives name
		// "abc" and job number "5020", and both must match the same row.
		String userName = MyText.getBeforeStr(loginUser, "-");
		String jobNum = MyText.getAfterStr(loginUser, "-");
		try {
			List<Map<String, String>> list = db.query("T_UserInfo",
					new String[] { "F_ID", "F_USERPASS", "F_ISSYSTEM",
							"F_IDCARD" }, "F_NAME=? AND F_JOBNUM=?",
					new String[] { userName, jobNum }, "F_ADDTIME DESC",
					"0,100000");
			if (list != null && list.size() > 0) {
				// Only the first row, the newest by F_ADDTIME descending, is compared, so when
				// several rows share a name and job number, the most recently added password
				// decides. The comparison is exact and case-sensitive; a null password throws
				// here, is logged by the catch, and leaves ret false.
				if (password.equals(list.get(0).get("F_USERPASS"))) {
					Settings.setJobNum(context, jobNum); // 设置登录工号
					Settings.setIsSystem(context, list.get(0).get("F_ISSYSTEM")); // 设置是否为系统用户
					Settings.setUserName(context, userName); // 设置用户名字
					Settings.setUserId(context, list.get(0).get("F_ID")); // 设置用户id
					Settings.setPassword(context, password); // 设置登陆密码
					Settings.setCardId(context, list.get(0).get("F_IDCARD")); // 设置身份证
					// MyApp keeps the job number under UserId, not the F_ID value that Settings
					// stores as the user id.
					MyApp.getInstance().UserId = jobNum;
					MyApp.getInstance().UserName = userName;
					ret = true;
				}
			}
		} catch (Exception x) {
			MyLog.e("Login->checkPwd()" + x.getMessage());
		} finally {
			db.close();
		}

		return ret;
	}

	// 清空日志
	public boolean clearLog(Context context) {
		boolean ret = false;
		Log log = new Log();
		// clearup is handed the configured retention limit; any non-negative result counts as
		// success, so clearing nothing (0) still returns true, and only a negative result yields
		// false.
		int maxLogNum = Settings.getMaxLogNum(context);
		int clearedNum = log.clearup(maxLogNum);
		if (clearedNum >= 0) {
			ret = true;
		}
		return ret;
	}

	// 清空已上传的内容
	public boolean clearUpload(Context context) {
		boolean ret = false;
		boolean retSend = false;
		boolean retTake = false;
		boolean retSendGoods = false;
		boolean retTakeGoods = false;

		// 发件记录
		Send send = new Send();
		// Each of the four clears runs whatever the earlier results were, so one failure does not
		// stop the rest; the method returns true only if all four report a non-negative count.
		if (send.clearSend(context) >= 0) {
			retSend = true;
		}

		// 收件记录
		Take take = new Take();
		if (take.clearTake(context) >= 0) {
			retTake = true;
		}

		// 货物发件记录
		SendGoods sendGoods = new SendGoods();
		if (sendGoods.clearSendGoods(context) >= 0) {
			retSendGoods = true;
		}

		// 货物收件记录
		TakeGoods takeGoods = new TakeGoods();
		if (takeGoods.clearTakeGoods(context) >= 0) {
			retTakeGoods = true;

		}
		if (retSend && retTake && retSendGoods && retTakeGoods) {
			ret = true;
		}
		return ret;
	}

	// 初始化配置文件
	public boolean initConfig(Context context) {
		boolean ret = false;
		boolean retRecordId = true;
		boolean retClientId = true;
		boolean retConfig = true;
		// Each record-number file is seeded with a time-derived integer only when its preferences
		// file does not yet exist, so an existing counter is not reset on later starts.
		if (!MyFile.isExistConfig(context, "sendid")) {
			SharedPreferences spRecordId = context.getSharedPreferences(
					"sendid", Context.MODE_PRIVATE);
			SharedPreferences.Editor editRecordId = spRecordId.edit();
			editRecordId.putInt("id", MyDateTime.getIntByTime());
			retRecordId = editRecordId.commit();
		}
		if (!MyFile.isExistConfig(context, "takeid")) {
			SharedPreferences spRecordId = context.getSharedPreferences(
					"takeid", Context.MODE_PRIVATE);
			SharedPreferences.Editor editRecordId = spRecordId.edit();
			editRecordId.putInt("id", MyDateTime.getIntByTime());
			retRecordId = editRecordId.commit();
		}
		if (!MyFile.isExistConfig(context, "sendGoodsid")) {
			SharedPreferences spRecordId = context.getSharedPreferences(
					"sendGoodsid", Context.MODE_PRIVATE);
			SharedPreferences.Editor editRecordId = spRecordId.edit();
			editRecordId.putInt("id", MyDateTime.getIntByTime());
			retRecordId = editRecordId.commit();
		}
		if (!MyFile.isExistConfig(context, "takeGoodsid")) {
			SharedPreferences spRecordId = context.getSharedPreferences(
					"takeGoodsid", Context.MODE_PRIVATE);
			SharedPreferences.Editor editRecordId = spRecordId.edit();
			editRecordId.putInt("id", MyDateTime.getIntByTime());
			retRecordId = editRecordId.commit();
		}
		if (!MyFile.isExistConfig(context, "clientid")) {
			SharedPreferences spClientId = context.getSharedPreferences(
					"clientid", Context.MODE_PRIVATE);
			SharedPreferences.Editor editClientId = spClientId.edit();
			editClientId.putInt("id", MyDateTime.getIntByTime());
			retClientId = editClientId.commit();
		}
		// All defaults are put on one editor and written by a single commit, whose false result on
		// failure makes the method return false.
		if (!MyFile.isExistConfig(context, "config")) {
			SharedPreferences spConfig = context.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editConfig = spConfig.edit();

			editConfig.putString("company_id", ""); // 设置公司id
			editConfig.putString("company_name", ""); // 设置公司名称
			editConfig.putString("terminal_id", ""); // 设置设备id
			editConfig.putString("server_ip", "server.example"); // 设置服务器ip
			editConfig.putString("server_port", "8002"); // 设置服务器端口
			editConfig.putString("industry_type", "3"); // 设置行业类别
			editConfig.putInt("login_user_position", 0); // 设置登录用户组织关系
			editConfig.putInt("server_timeout", 20); // 设置服务器超时时间
			editConfig.putInt("log_max_num", 5000); // 设置最大日志保留数量
			editConfig.putInt("upload_stay_max_num", 100); // 设置等待上传的最大包的数量
			editConfig.putInt("upload_max_num", 10); // 设置最大上传包数量
			editConfig.putInt("cardId_check_level", 3); // 设置身份证安检级别
			editConfig.putString("job_num", "5020"); // 设置登录工号
			editConfig.putString("user_name", "3"); // 设置用户名字
			editConfig.putString("password", ""); // 设置登陆密码
			editConfig.putString("is_system", "Y"); // 设置是否为系统账号
			editConfig.putString("card_id", ""); // 设置用户身份证号码
			editConfig.putString("user_id", ""); // 设置用户id

			retConfig = editConfig.commit();
		}
		if (retRecordId && retClientId && retConfig) {
			ret = true;
		}
		return ret;
	}

	// 初始化数据库
	public boolean initDatabase(Context context) {
		boolean ret = true;
		String sdPath = MyFile.getSDPath();
		boolean retDic = true;
		boolean retExpress = true;
		boolean retLog = true;
		boolean retRegion = true;
		boolean retUser = true;
		boolean retClient = true;
		try {
			// Each database is copied from the app's assets into HDLAE/database under the storage
			// root only when that file is missing, so existing data is kept. Every copy is
			// attempted even if an earlier one fails, and the method returns false if any copy
			// fails.
			if (!MyFile.isExistFile(sdPath + "HDLAE/database/dic.db3")) {
				retDic = MyFile.copyAssets(context, "dic.db3", sdPath
						+ "HDLAE/database/");
			}
			if (!MyFile.isExistFile(sdPath + "HDLAE/database/express.db3")) {
				retExpress = MyFile.copyAssets(context, "express.db3", sdPath
						+ "HDLAE/database/");
			}
			if (!MyFile.isExistFile(sdPath + "HDLAE/database/log.db3")) {
				retLog = MyFile.copyAssets(context, "log.db3", sdPath
						+ "HDLAE/database/");
			}
			if (!MyFile.isExistFile(sdPath + "HDLAE/database/region.db3")) {
				retRegion = MyFile.copyAssets(context, "region.db3", sdPath
						+ "HDLAE/database/");
			}
			if (!MyFile.isExistFile(sdPath + "HDLAE/database/user.db3")) {
				retUser = MyFile.copyAssets(context, "user.db3", sdPath
						+ "HDLAE/database/");
			}
			if (!MyFile.isExistFile(sdPath + "HDLAE/database/Client.db3")) {
				retClient = MyFile.copyAssets(context, "Client.db3", sdPath
						+ "HDLAE/database/");
			}
			if (retDic && retExpress && retLog && retRegion && retUser
					&& retClient) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception e) {
			MyLog.e("Login->initDatabase()" + e.getMessage());
		}
		return ret;
	}

	// 获取用户列表
	public List<Map<String, String>> getUserList(String selection,
			String[] selectionArgs, int starRowIndex, int endRowIndex) {
		List<Map<String, String>> list = null;
		MySqlite db = MySqlite.getInstance("HDLAE/database/user.db3");
		if (!db.open()) {
			return list;
		}
		try {
			// A null selection becomes "1=1", so all users are returned in F_ADDTIME order.
			// starRowIndex and endRowIndex are joined as "start,end" for the range argument, e.g.
			// 0 and 50 give "0,50". The method returns null if the database cannot be opened or
			// the query throws.
			list = db.query(
					"T_UserInfo",
					new String[] { "F_ID", "F_JOBNUM", "F_NAME", "F_IDCARD",
							"F_LINKTEL" },
					selection == null ? "1=1" : selection,
					selectionArgs,
					"F_ADDTIME ASC",
					new StringBuilder(String.valueOf(starRowIndex)).append(",")
							.append(endRowIndex).toString());
		} catch (Exception x) {
			MyLog.e("Login->getUserList()" + x.getMessage());
		} finally {
			db.close();
		}
		return list;

	}
}
