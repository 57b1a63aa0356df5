/*
 * Uploads locally stored pickup records to a web service one id at a time, and marks each accepted
 * record as uploaded in the local SQLite database. run drives the batch: it reports state and
 * progress through the CallWebservice built from the caller's Handler, connects once, then calls
 * upload for each id in list order. upload gets a Base64-encoded JSON payload from getJson and
 * sends it. On a "102" reply it sets F_ISUPLOAD and F_UPLOADTIME for that row inside a
 * transaction. Its integer result tells run whether to count the id, go on, or stop the whole
 * batch.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.braroria.lae.models.TakeExpressInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MyText;

import it.sauronsoftware.base64.Base64;

import java.util.List;
import java.util.Map;

/**
 * 收件上传业务实现
 * 
 */
public class UploadTake implements Runnable {
	private Context context = null;
	private CallWebservice ws = null;
	/**
	 * Ids to send, in upload order. run sets this to null once a connected batch ends, so a second
	 * run on the same instance reports that nothing is pending.
	 */
	private List<String> uploadList = null;

	/**
	 * 构造
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            消息处理句柄
	 * @param uploadList
	 *            待上传的收件编号列表
	 */
	public UploadTake(Context context, Handler handler, List<String> uploadList) {
		this.context = context;
		this.uploadList = uploadList;
		// 实例化ws调用类
		this.ws = new CallWebservice(context, handler);
	}

	/**
	 * State is set to 0 first, then ends at -1 on any failure, or at 1 together with the number of
	 * ids that returned 0.
	 */
	@Override
	public void run() {
		// 通知状态值变换
		this.ws.stateChanged(0);
		// 开始作业
		if (this.uploadList != null && this.uploadList.size() > 0) {
			// A null or empty list skips the connection and reports that nothing is waiting.
			this.ws.runMessage("正在连接网络...");
			// 连接到WebService
			if (this.ws.connect()) {
				this.ws.runMessage("开始上传...");
				// Since the list holds at least one id here, the loop always overwrites this
				// before the checks after it.
				int wsRet = 0;// WebService返回值临时变量
				int uploadCount = 0;// 记录上传总数
				int takeCount = this.uploadList.size();// 待上传总数
				try {
					// 循环上传
					for (int i = 0; i < takeCount; i++) {
						// Ids are sent one at a time in list order. The server's codes and 9 break
						// the loop, so such an id leaves the rest unsent; 7 and 8 (a local record
						// that could not be read) count as failed and the loop goes on.
						this.ws.runMessage(String.format("正在上传收件信息(%d/%d)...", i + 1, takeCount));
						wsRet = this.upload(this.context, this.uploadList.get(i));
						// 返回值为0
						if (wsRet == 0) {
							uploadCount++;
						} else if (wsRet == 1) {
							this.ws.stateChanged(-1);
							this.ws.stopMessage("软件未注册");
							break;
						} else if (wsRet == 2) {
							this.ws.stateChanged(-1);
							this.ws.stopMessage("SIM卡未注册");
							break;
						} else if (wsRet == 3) {
							this.ws.stateChanged(-1);
							this.ws.stopMessage("软件已停用");
							break;
						} else if (wsRet == 4) {
							this.ws.stateChanged(-1);
							this.ws.stopMessage("SIM已更换");
							break;
						} else if (wsRet == 6) {
							this.ws.stateChanged(-1);
							this.ws.stopMessage("安装类别不一致");
							break;
						} else if (wsRet == 9) {
							String msgText = "网络连接失败,请检查您的网络设置";
							MyLog.v(msgText);
							this.ws.stateChanged(-1);
							this.ws.stopMessage(msgText);
							break;
						}
					}// end 循环上传
						// 上传结束
					if (wsRet != 1 && wsRet != 2 && wsRet != 3 && wsRet != 4 && wsRet != 6 && wsRet != 9) {
						// 执行成功
						String endMessage = String.format("共上传 %s 条收件信息 ,成功 %s 条,失败 %s 条", takeCount, uploadCount, takeCount
								- uploadCount);
						// Reached when no id broke the loop. wsRet holds the last id's result.
						MyLog.v(endMessage);
						// For 5 ids where 3 return 0 and 2 return 7 or 8, the message reads 共上传 5
						// 条, 成功 3 条, 失败 2 条, and 3 is the count passed here.
						this.ws.stateChanged(1, uploadCount);
						this.ws.stopMessage(endMessage);
					}
				} catch (Exception x) {
					// upload catches its own exceptions, so what reaches this point comes from the
					// calls run makes itself.
					MyLog.e("UploadTake->run()" + x.getMessage());
					this.ws.stateChanged(-1);
					this.ws.stopMessage(x.getMessage());
				} finally {
					this.uploadList = null;
				}
			} else {
				// connect returned false, so nothing is sent and the list is left as it was.
				this.ws.stateChanged(-1);
				this.ws.stopMessage("网络连接超时,请检查您的网络设置");
			}
		} else {
			this.ws.stateChanged(-1);
			this.ws.stopMessage("没有待上传的收件信息");
		}
	}

	/**
	 * 上传收件信息
	 * 
	 * @param context
	 *            上下文
	 * @param takeId
	 *            收件编号
	 * @return 返回值 成功: 0 收件信息为空: 7 未能打开数据库: 8 服务端返回的错误码: 1,2,3,4,6 其他失败: 9
	 */
	private int upload(Context context, String takeId) {
		// 9 stays the result for an exception, an unrecognised reply, or a failed update or commit.
		// run reports all of these as a network failure. A "102" reply while the database will not
		// open is 8.
		int ret = 9;// 返回值
		// Fetched only after the service replies, so the finally block ends and closes it only in
		// that case.
		MySqlite db = null;// 数据库操作类实例
		try {
			String msg = "";// 消息文本信息
			// 获取收件信息JSON字符串
			String jsonTake = this.getJson(takeId);
			// An empty result means a null or blank id, or no row with that F_TAKEID, and is
			// reported as 7.
			if (jsonTake != null && jsonTake.trim().length() > 0) {
				if (jsonTake.equals("NODB")) {
					msg = "UploadTake->upload()上传失败,未能打开数据库";
					MyLog.e(msg);
					ret = 8;
				} else {
					// The payload goes as the "src" argument of the UploadTake service method, and
					// the reply is compared as a string code.
					String result = this.ws.call("UploadTake", "src", jsonTake);
					db = MySqlite.getInstance("HDLAE/database/express.db3");
					// Only "102" counts as accepted. If the reply is "102" but the database does
					// not open, the chain falls to the last else, which sets 8.
					if (result.equals("102") && db.open()) {
						// 开始事务
						db.beginTransaction();
						// Single quotes in the id are doubled to keep it inside the SQL literal,
						// so O'K becomes O''K.
						boolean flag = db.execSQL("UPDATE T_TakeExperss SET F_ISUPLOAD='1',F_UPLOADTIME='"
								+ MyDateTime.getNowShort(true) + "' WHERE F_TAKEID='" + takeId.replace("'", "''") + "'");
						// Commit is tried only if the update reported success. Either step
						// returning false leaves ret at 9.
						if (flag) {
							// 提交事务
							flag = db.commitTransaction();
						}
						// 成功
						if (flag) {
							ret = 0;
							msg = "收件信息上传成功,编号:" + takeId;
							MyLog.v(msg);
						} else {
							msg = "收件信息上传失败,编号:" + takeId;
							MyLog.v(msg);
						}
					} else if (result.equals("1")) {
						ret = 1;
					} else if (result.equals("2")) {
						ret = 2;
					} else if (result.equals("3")) {
						ret = 3;
					} else if (result.equals("4")) {
						ret = 4;
					} else if (result.equals("6")) {
						ret = 6;
					} else {
						if (result.equals("102")) ret = 8;// 未能打开数据库
						msg = "收件信息上传失败,编号:" + takeId;
						MyLog.v(msg);
					}
				}
			} else {
				msg = "UploadTake->upload()上传失败,收件信息为空";
				MyLog.e(msg);
				ret = 7;
			}
		} catch (Exception x) {
			MyLog.e("UploadTake->upload()" + x.getMessage());
			this.ws.runMessage(x.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return ret;
	}

	/**
	 * 获取收件信息Json字符串
	 * 
	 * @param takeId
	 *            收件编号
	 * @return 成功: Json字符串 未打开数据库: NODB
	 */
	private String getJson(String takeId) throws Exception {
		// Returns an empty string for a null or blank id or when no row matches, and "NODB" when
		// the database will not open. Otherwise it returns the record as Gson JSON, Base64-encoded
		// as a whole.
		if (takeId != null && takeId.trim().length() > 0) {
			MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
			if (!db.open()) {
				return "NODB";
			}
			Gson gson = new Gson();
			try {
				List<Map<String, String>> list = db.query("T_TakeExperss", null, "F_TAKEID=?", new String[] { takeId },
						null, null);
				// Only the first matching row is used.
				if (list != null && list.size() > 0) {
					TakeExpressInfo take = new TakeExpressInfo();
					take.takeId = list.get(0).get("F_TAKEID");
					take.companyId = list.get(0).get("F_COMPANYNUM");
					take.terminalId = list.get(0).get("F_TERMINALNUM");
					take.expressOrderId = list.get(0).get("F_EXPERSSORDERID");
					take.postCompany = list.get(0).get("F_POSTCOMPANY");
					take.postRegion = MyText.getBeforeStr(list.get(0).get("F_POSTREGION"), " ");
					take.postAddress = list.get(0).get("F_POSTADDRESS");
					take.postPerson = list.get(0).get("F_POSTPERSON");
					take.postTel = list.get(0).get("F_POSTTEL");
					take.takePerson = list.get(0).get("F_TAKEPERSON");
					take.takeIdCard = list.get(0).get("F_TAKEIDCARD");
					take.takeSex = MyText.getBeforeStr(list.get(0).get("F_TAKESEX"), " ");
					take.takeNation = MyText.getBeforeStr(list.get(0).get("F_TAKENATION"), " ");
					take.takeBirthday = list.get(0).get("F_TAKEBIRTHDAY");
					take.takeRegion = MyText.getBeforeStr(list.get(0).get("F_TAKEHOMEREGION"), " ");
					take.takeAddress = list.get(0).get("F_TAKEHOMEADDRESS");
					take.takeTel = list.get(0).get("F_TAKETEL");
					take.takeType = list.get(0).get("F_TAKETYPE");
					take.takeTime = list.get(0).get("F_TAKETIME");
					take.goodsNum = list.get(0).get("F_GOODSNUM");
					take.goodsNote = list.get(0).get("F_GOODSNOTE");
					take.receiveCompany = list.get(0).get("F_RECEIVECOMPANY");
					take.receivePerson = list.get(0).get("F_RECEIVEPERSON");
					take.receiveTel = list.get(0).get("F_RECEIVETEL");
					take.receiveRegion = MyText.getBeforeStr(list.get(0).get("F_RECEIVEREGION"), " ");
					take.receiveAddress = list.get(0).get("F_RECEIVEADDRESS");
					take.transportMode = MyText.getBeforeStr(list.get(0).get("F_TRANSPORTMODE"), " ");
					take.terminalType = list.get(0).get("F_TERMINALTYPE");
					take.operatePerson = list.get(0).get("F_OPERPERSON");
					take.operateIdCard = list.get(0).get("F_OPERIDCARD");
					take.operateTime = list.get(0).get("F_OPERTIME");
					// 获取图片文件,转换成Base64
					String photoFile = String.format("%s%s%s/%s.jpg", MyFile.getSDPath(), "HDLAE/photo/", takeId
							.substring(17, 25), takeId);
					// The folder is the eight characters at index 17 to 24 of the id. An id
					// shorter than 25 characters throws here, and upload turns that into 9.
					if (MyFile.isExistFile(photoFile)) {
						take.takePhoto = new String(Base64.encode(MyFile.readFile(photoFile)));
					}
					photoFile = String.format("%s%s%s/G%s.jpg", MyFile.getSDPath(), "HDLAE/photo/", takeId
							.substring(17, 25), takeId);
					if (MyFile.isExistFile(photoFile)) {
						// The goods photo sits in the same folder as the pickup photo, under the
						// id prefixed with G.
						take.goodsPhoto = new String(Base64.encode(MyFile.readFile(photoFile)));
					}
					// A missing photo leaves its field null, which Gson leaves out of the JSON by
					// default.
					return Base64.encode(gson.toJson(take));
				}
			} finally {
				// Closes the connection after the query, whether the row was found, missing, or an
				// exception was thrown.
				db.close();
			}
		}
		return "";
	}
}
