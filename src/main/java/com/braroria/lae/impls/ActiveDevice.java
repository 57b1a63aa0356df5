/*
 * Runs a device activation against the remote web service, reporting progress through
 * CallWebservice: state 0 at start, -1 on any failure, 1 on success, each paired with a user
 * message. A connection check comes first; only after it succeeds is the remote "ActiveDevice"
 * method called. The reply is either a short status code mapped to a failure message, or
 * "102+<payload>". In the second case the payload is Base64-decoded, parsed as ActiveInfo JSON,
 * and the company, terminal and industry type are saved to Settings, where AppListProvider reads
 * the industry type.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braroria.lae.models.ActiveInfo;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyText;

import java.lang.reflect.Type;

import it.sauronsoftware.base64.Base64;

/**
 * 激活设备
 */

public class ActiveDevice implements Runnable {

	private Context context = null;
	/**
	 * All state changes and messages go through this object, which is built around the handler
	 * passed to the constructor.
	 */
	private CallWebservice ws = null;

	public ActiveDevice(Context context, Handler handler) {
		this.context = context;
		ws = new CallWebservice(context, handler);
	}

	@Override
	public void run() {
		ws.stateChanged(0);
		ws.runMessage("正在连接网络...");

		// 验证连接
		if (!ws.connect()) {
			// A failed connection ends the run here without calling the remote method.
			ws.stateChanged(-1);
			ws.stopMessage("网络连接超时,请检您的查网络设置");
		} else {
			ws.runMessage("正在激活,请稍后...");

			String remoteMethod = "ActiveDevice";
			String[] params = null;
			String[] values = null;

			try {
				// The remote method is called with no parameter names or values.
				String result = ws.call(remoteMethod, null, null);

				// Each status code from 1 to 4 and 6 maps to its own failure message; "-1" is
				// logged as well, and "101" means activation failed.
				if (result.equals("1")) {
					ws.stateChanged(-1);
					ws.stopMessage("软件未注册");
				} else if (result.equals("2")) {
					ws.stateChanged(-1);
					ws.stopMessage("SIM卡未注册");
				} else if (result.equals("3")) {
					ws.stateChanged(-1);
					ws.stopMessage("软件已停用");
				} else if (result.equals("4")) {
					ws.stateChanged(-1);
					ws.stopMessage("SIM卡已更换");
				} else if (result.equals("6")) {
					ws.stateChanged(-1);
					ws.stopMessage("安装类别不一致");
				} else if (result.equals("-1")) {
					MyLog.v("网络连接失败,请检查您的网络设置");
					ws.stateChanged(-1);
					ws.stopMessage("网络连接失败,请检查您的网络设置");
				} else if (result.equals("101")) {
					ws.stateChanged(-1);
					ws.stopMessage("激活失败,请重试");
				} else if (result.length() >= 3) {
					String code = MyText.getBeforeStr(result.trim(), "+");
					if (code.equals("102")) {
						String activeJson = MyText.getAfterStr(result.trim(),
								"+");
						// 激活设备
						if (active(activeJson)) {

							ws.stateChanged(1);
							ws.stopMessage("激活成功");

						} else {
							ws.stateChanged(-1);
							ws.stopMessage("激活失败,请重试");
						}
					}
				}
			} catch (Exception e) {
				// Exceptions from the call, Base64 decoding or JSON parsing all end as state -1,
				// with the exception message shown to the user.
				MyLog.e("ActiveDevice->run()" + e.getMessage());
				ws.stateChanged(-1);
				ws.stopMessage(e.getMessage());
			}
		}
	}

	// 激活
	private boolean active(String activeJson) {
		// Returns true only when the decoded JSON parses to a non-null ActiveInfo, for example
		// false for empty input, which Gson turns into null; on success, all four fields are
		// written to Settings before returning.
		boolean isSuccess = false;
		Gson gson = new Gson();
		String json = Base64.decode(activeJson);
		Type type = new TypeToken<ActiveInfo>() {
		}.getType();
		ActiveInfo activeInfo = gson.fromJson(json, type);

		if (activeInfo != null) {
			// 保存激活信息
			Settings.setCompanyId(this.context, activeInfo.companyId);
			Settings.setCompanyName(this.context, activeInfo.companyName);
			Settings.setTerminalId(this.context, activeInfo.terminalId);
			Settings.setIndustryType(this.context, activeInfo.industryType);

			isSuccess = true;
		}

		return isSuccess;
	}

}
