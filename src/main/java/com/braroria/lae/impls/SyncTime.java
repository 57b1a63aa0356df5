/*
 * Fetches the server's current time through CallWebservice and stores the text in
 * MyApp.getInstance().ServerTime. run reports stateChanged(0) at the start. It reports 1 only on
 * success, and on every failure it reports -1 and shows a stop message through ws. The constructor
 * clears ServerTime, so any failed run leaves it empty.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.os.Handler;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyText;

public class SyncTime implements Runnable{
	
	private CallWebservice ws=null;
	
	public SyncTime(Context context,Handler handler){
		ws=new CallWebservice(context,handler);
		MyApp.getInstance().ServerTime="";//初始化服务器时间
	}
	
	@Override
	public void run() {
		ws.stateChanged(0);//开始处理
		
		ws.runMessage("正在连接网络...");
		
		if(!ws.connect()){
			ws.stateChanged(-1);//网络连接超时,结束异常
			ws.stopMessage("网络连接超时,请检查您的网络设置");
			return;
		}
		ws.runMessage("正在获取服务器当前时间...");
		try{
			// Replies "1", "2", "3", "6" and "-1" each end the run with their own stop message
			// before any time is parsed.
			String serverTime=ws.call("SyncTime", null, null);
			if(serverTime.equals("1")){
				ws.stateChanged(-1);//结束异常
				ws.stopMessage("软件未注册");
				return;
			}else if(serverTime.equals("3")){
				ws.stateChanged(-1);//结束异常
				ws.stopMessage("软件已停用");
				return;
			}else if(serverTime.equals("2")){
				ws.stateChanged(-1);//结束异常
				ws.stopMessage("SIM卡未注册");
				return;
			}else if(serverTime.equals("6")){
				ws.stateChanged(-1);//结束异常
				ws.stopMessage("安装类别不一致");
				return;
			}
			if(serverTime.equals("-1")){
				MyLog.v("网络连接失败,请检查您的网络设置");
				ws.stateChanged(-1);//网络连接失败,结束异常
				ws.stopMessage("网络连接失败,请检查您的网络设置");
				return;
			}
			// Only a reply in the form "102+time" succeeds: the text before "+" must be "102", and
			// for "102+X" the stored time is "X"; an empty reply or "101" fails.
			if(serverTime.trim().length()>0&&!serverTime.trim().equals("101")){
				//返回格式为"102+服务器时间"
				if(serverTime.trim().length()>=3&&MyText.getBeforeStr(serverTime.trim(), "+").equals("102")){
					MyApp.getInstance().ServerTime=MyText.getAfterStr(serverTime.trim(), "+");				
					ws.stateChanged(1);//获取成功
				}else{
					MyLog.v("获取服务器时间失败");
					ws.stateChanged(-1);//获取失败
					ws.stopMessage("获取服务器时间失败,请重试");
				}
			}else{
				MyLog.v("获取服务器时间失败");
				ws.stateChanged(-1);//获取失败
				ws.stopMessage("获取服务器时间失败,请重试");		
				return;
			}
		}catch(Exception x){
			MyLog.e("SyncTime->run()"+x.getMessage());
			ws.stateChanged(-1);//获取失败
			ws.stopMessage(x.getMessage());	
		}
	}

}
