/*
 * Uploads locally stored send records to a web service, one id at a time, and reports progress and
 * outcome through a CallWebservice built from the caller's Handler. run checks the id list,
 * connects, then calls upload for each id, where upload builds a payload with getJson, posts it,
 * and on the reply "102" marks the row uploaded in T_SendExperss. getJson reads the row from
 * express.db3, adds the postPhoto and goodsPhoto images when their files exist, and returns the
 * Base64 of the Gson JSON. The codes that upload returns decide whether the batch goes on or
 * stops, and run clears the list after a batch, so a second run reports nothing to upload.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.braroria.lae.models.SendExpressInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MyText;

import it.sauronsoftware.base64.Base64;

import java.util.List;
import java.util.Map;

/**
 * 功能：上传寄件信息
 */
public class UploadSend implements Runnable {
 private Context context = null;
 /**
  * Every progress line, state change and web call of this class goes through this one instance, so
  * the caller's Handler sees the whole batch.
  */
 private CallWebservice ws = null;
 /**
  * Holds send ids in upload order; run sets it to null after a batch or an exception.
  */
 private List<String> uploadList = null;
 
 /* 构造函数 */
 
 public UploadSend(Context context,Handler handler,List<String> uploadList)
 {
  this.context = context;
  this.uploadList = uploadList;
  
  ws = new CallWebservice(context, handler);
 }
 
 /* 实现Runnable */
 
 @Override
 public void run()
 {
  int wsRet,uploadTotal,successTotal;
  
  wsRet = 0;
  uploadTotal = 0;
  successTotal = 0;
  
  // State 0 is reported before any check, so the listener sees a start even when the batch ends at
  // once; later calls pass -1 for failure or 1 with the success count.
  ws.stateChanged(0);
  
  // A null or empty list ends with the "nothing to upload" message and never touches the network.
  if (null!=uploadList&&uploadList.size()>0)
  {
   ws.runMessage("正在连接网络...");
   
   // If connect returns false, no id is tried and the timeout message is shown.
   if (ws.connect())
   {
    ws.runMessage("开始上传...");
    
    uploadTotal = uploadList.size();
    
    // upload returns 0, 1, 2, 3, 4, 6, 7, 8 or 9. The server's codes and 9 break out; 7 and 8 (a
    // local record that could not be read) count as failed and the loop goes on.
    for (int i=0; i<uploadTotal; i++)
    {
     try
     {
      // The counter is 1-based, so with three ids the messages read (1/3), (2/3), (3/3).
      ws.runMessage(String.format("正在上传寄件信息(%d/%d)...",(i+1),uploadTotal));
      
      wsRet = this.upload(this.context, uploadList.get(i));
      
      if (wsRet==0)
      {
       successTotal++;
      }
      else if (wsRet==1)
      {
       ws.stateChanged(-1);
       ws.stopMessage("软件未注册");
       break;
      }
      else if (wsRet==2)
      {
       ws.stateChanged(-1);
       ws.stopMessage("SIM卡未注册");
       break;
      }
      else if (wsRet==3)
      {
       ws.stateChanged(-1);
       ws.stopMessage("软件已停用");
       break;
      }
      else if (wsRet==4)
      {
       ws.stateChanged(-1);
       ws.stopMessage("SIM已更换");
       break;
      }
      else if (wsRet==6)
      {
       ws.stateChanged(-1);
       ws.stopMessage("安装类别不一致");
       break;
      }
      else if (wsRet==9)
      {
       MyLog.v("网络连接失败,请检查您的网络设置");
       ws.stateChanged(-1);
       ws.stopMessage("网络连接失败,请检查您的网络设置");
       break;
      }
     }
     catch (Exception x)
     {
      // An exception here aborts the whole batch: no summary is sent, and the list is dropped like
      // after a normal finish.
      MyLog.e("UploadSend->run()"+x.getMessage());
      ws.stateChanged(-1);
      ws.stopMessage(x.getMessage());
      uploadList = null;
      return;
     }
    }
    
    // wsRet holds the code of the last id tried, and the stopping codes leave it set after break.
    // With ids returning 0, 7, 0, wsRet is 0 and the summary reads 3 uploaded, 2 succeeded, 1
    // failed.
    if (wsRet!=1 && wsRet!=2 && wsRet!=3 && wsRet!=4 && wsRet!=6 && wsRet!=9)
    {
     String info = String.format("共上传 %s 条寄件信息 ,成功 %s 条,失败 %s 条",uploadTotal,successTotal,uploadTotal-successTotal);
     
     MyLog.v(info);
     // The success count goes with state 1 so the listener can show how many rows were marked
     // uploaded.
     ws.stateChanged(1,successTotal);
     ws.stopMessage(info);
    }
    
    uploadList = null;
   }
   else
   {
    ws.stateChanged(-1);
    ws.stopMessage("网络连接超时,请检查您的网络设置");
   }
  }
  else
  {
   ws.stateChanged(-1);
   ws.stopMessage("没有待上传的寄件信息");
  }
  
  return;
 }
 
 /* 上传处理 */
 
 private int upload(Context context,String sendId)
 {
  int ret = 9;//0:成功,1:软件未注册,2:SIM卡未注册,3:软件已停用,4:SIM已更换,6:安装类别不一致,7:寄件信息为空,8:未能打开数据库,9:异常
  String jsonSend,result;
  MySqlite mysql = null;
  
  try
  {
   // getJson can throw, for instance on an id shorter than 25 characters; the catch below then
   // leaves ret at 9.
   jsonSend = this.getJson(sendId);
   
   if (null!=jsonSend && jsonSend.trim().length()>0)
   {
    // getJson returns "NODB" when the database cannot be opened. Here that maps to 8.
    if (jsonSend.equals("NODB"))
    {
     ret = 8;
     
     MyLog.e("UploadSend->upload()上传失败,未能打开数据库");
    }
    else
    {
     result = ws.call("UploadSend","src",jsonSend);
       
     // The row is marked only after the server reply is known, so a failed post leaves it pending
     // for a later batch.
     mysql = MySqlite.getInstance("HDLAE/database/express.db3");
     
     // "102" is the server's success reply; if the database then fails to open, control falls to
     // the last else, which maps the same reply to 8.
     if (result.equals("102") && mysql.open())
     {
      boolean b = false;
      
      mysql.beginTransaction();//开始事务
      // Doubling each single quote keeps the id inside the SQL string literal, so an id a'b is
      // written as 'a''b'.
      b = mysql.execSQL("UPDATE T_SendExperss SET F_ISUPLOAD='1',F_UPLOADTIME='"+MyDateTime.getNowShort(true)+"' WHERE F_SENDID='"+sendId.replace("'","''")+"'");
      // The commit runs only if the update succeeded. If either step fails, ret stays 9, and run
      // then stops the batch with the network-failure message.
      if (b) b = mysql.commitTransaction();//将事务中的数据提交到数据库
      
      if (b)
      {
       ret = 0;
       
       MyLog.v("寄件信息上传成功,编号:"+sendId);
      }
      else
      {
       MyLog.v("寄件信息上传失败,编号:"+sendId);
      }
     }
     else if (result.equals("1"))
     {
      ret = 1;
     }
     else if (result.equals("2"))
     {
      ret = 2;
     }
     else if (result.equals("3"))
     {
      ret = 3;
     }
     else if (result.equals("4"))
     {
      ret = 4;
     }
     else if (result.equals("6"))
     {
      ret = 6;
     }
     else
     {
      if (result.equals("102")) ret = 8;//未能打开数据库
      MyLog.v("寄件信息上传失败,编号:"+sendId);
     }
    }
   }
   else
   {
    // getJson returns an empty string for a blank id or when no row matches. Here that maps to 7.
    ret = 7;
    MyLog.e("UploadSend->upload()上传失败,寄件信息为空");
   }
  }
  catch (Exception x)
  {
   // Any exception keeps the default 9, so run treats it like a network failure and stops the
   // batch.
   MyLog.e("UploadSend->upload()"+x.getMessage());
   ws.runMessage(x.getMessage());
  }
  finally
  {
   // mysql is set only once the web call was made; endTransaction runs before close even when no
   // transaction was begun, such as when open failed.
   if (null!=mysql)
   {
    mysql.endTransaction();//结束事务
    mysql.close();
   }
  }
  
  return ret;
 }
 
 /* 组织Json格式数据 */
 
 private String getJson(String sendId) throws Exception
 {
  // The default "" is what upload reads as an empty record.
  String ret = "",photoFile;
  MySqlite mysql = null;
  SendExpressInfo sendInfo;
  Gson gson;
  List<Map<String,String>> list;
  
  if (null!=sendId && sendId.trim().length()>0)
  {
   mysql = MySqlite.getInstance("HDLAE/database/express.db3");
   
   if (!mysql.open())
   {
    ret = "NODB";
   }
   else
   {
    gson = new Gson();
    
    try
    {
     // The id is bound as a parameter; if several rows match, only the first is used.
     list = mysql.query("T_SendExperss", null, "F_SENDID=?", new String[]{sendId}, null, null);
     
     if (null!=list && list.size()>0)
     {
      sendInfo = new SendExpressInfo();
      
      sendInfo.sendId = list.get(0).get("F_SENDID");//寄件编号
      sendInfo.companyId = list.get(0).get("F_COMPANYNUM");//公司编号
      sendInfo.terminalId = list.get(0).get("F_TERMINALNUM");//终端编号
      
      sendInfo.expressOrderId = list.get(0).get("F_EXPERSSORDERID");//快递运单号
      
      sendInfo.receiveCompany = list.get(0).get("F_RECEIVECOMPANY");//收件单位
      sendInfo.receivePerson = list.get(0).get("F_RECEIVEPERSON");//收件人姓名
      sendInfo.receiveTel = list.get(0).get("F_RECEIVETEL");//收件人联系电话
      // Region, sex, nation and transport mode columns pass through MyText.getBeforeStr with a
      // space, while the other columns are copied as read.
      sendInfo.receiveRegion = MyText.getBeforeStr(list.get(0).get("F_RECEIVEREGION")," ");//收件地区
      sendInfo.receiveAddress = list.get(0).get("F_RECEIVEADDRESS");//收件详细地址
      
      sendInfo.sendCompany = list.get(0).get("F_SENDCOMPANY");//寄件单位
      sendInfo.sendPerson = list.get(0).get("F_SENDPERSON");//寄件人
      sendInfo.sendTel = list.get(0).get("F_SENDTEL");//寄件人联系电话
      sendInfo.sendRegion = MyText.getBeforeStr(list.get(0).get("F_SENDREGION")," ");//寄件地区
      sendInfo.sendAddress = list.get(0).get("F_SENDADDRESS");//寄件详细地址
      
      sendInfo.postPerson = list.get(0).get("F_POSTPERSON");//投递人
      sendInfo.postIdCard = list.get(0).get("F_POSTIDCARD");//投递人身份证号
      sendInfo.postSex = MyText.getBeforeStr(list.get(0).get("F_POSTSEX")," ");//投递人性别
      sendInfo.postBirthday = list.get(0).get("F_POSTBIRTHDAY");//投递人生日
      sendInfo.postNation = MyText.getBeforeStr(list.get(0).get("F_POSTNATION")," ");//投递人民族
      sendInfo.postRegion = MyText.getBeforeStr(list.get(0).get("F_POSTHOMEREGION")," ");//投递人所属地区
      sendInfo.postAddress = list.get(0).get("F_POSTHOMEADDRESS");//投递人住址详细地址
      sendInfo.postTime = list.get(0).get("F_POSTTIME");//投递时间
      
      sendInfo.transportMode = MyText.getBeforeStr(list.get(0).get("F_TRANSPORTMODE")," ");//发件类别
      sendInfo.goodsNum = list.get(0).get("F_GOODSNUM");//物品数量
      sendInfo.goodsNote = list.get(0).get("F_GOODSNOTE");//物品备注
      
      sendInfo.terminalType = list.get(0).get("F_TERMINALTYPE");//终端类型
      
      sendInfo.operatePerson = list.get(0).get("F_OPERPERSON");//操作人
      sendInfo.operateIdCard = list.get(0).get("F_OPERIDCARD");//操作人身份证号
      sendInfo.operateTime = list.get(0).get("F_OPERTIME");//操作时间
      
      sendInfo.uploadTime = list.get(0).get("F_UPLOADTIME");//上传时间
      
      /* 投递人照片 */
      
      photoFile = String.format("%s%s%s/%s.jpg",MyFile.getSDPath(),"HDLAE/photo/",sendId.substring(17,25),sendId);
      
      // A missing photo file leaves postPhoto unset rather than failing the record.
      if (MyFile.isExistFile(photoFile))
      {
       sendInfo.postPhoto = new String(Base64.encode(MyFile.readFile(photoFile)));
      }
      
      /* 物品照片 */
      
      photoFile = String.format("%s%s%s/G%s.jpg",MyFile.getSDPath(),"HDLAE/photo/",sendId.substring(17,25),sendId);
      
      if (MyFile.isExistFile(photoFile))
      {
       sendInfo.goodsPhoto = new String(Base64.encode(MyFile.readFile(photoFile)));
      }
      
      /* Json */
      
      ret = Base64.encode(gson.toJson(sendInfo));
     }
    }
    finally
    {
     // The close runs even when building the record throws, and upload opens the database again on
     // its own after the web call.
     mysql.close();
    }
   }
  }
  
  return ret;
 }
 
}
