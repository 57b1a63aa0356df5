/*
 * Uploads locally stored goods-shipment records to a web service, one id at a time, and reports
 * progress and results through a CallWebservice built from the caller's Handler. run checks the id
 * list, connects, then calls upload for each id, where upload gets a payload from getJson, posts
 * it to the service method UploadSendGoods, and on the reply "102" marks the row uploaded in
 * T_WLSendGoods. getJson reads the row from express.db3, attaches the goods photo when its file
 * exists, and returns the Base64 of the Gson JSON. Codes from upload decide whether the batch goes
 * on, and the list is cleared after a batch.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.braroria.lae.models.SendGoodsInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MyText;

import it.sauronsoftware.base64.Base64;

import java.util.List;
import java.util.Map;

/**
 * 功能：上传发货信息
 */
public class UploadSendGoods implements Runnable {
 private Context context = null;
 /**
  * All messages, state changes and the web call for the batch go through this one instance.
  */
 private CallWebservice ws = null;
 /**
  * Send ids to upload, taken in list order; run sets it to null once the batch ends or an
  * exception aborts it.
  */
 private List<String> uploadList = null;
 
 /* 构造函数 */
 
 public UploadSendGoods(Context context,Handler handler,List<String> uploadList)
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
  
  // State 0 is reported first so the listener sees a start even for an empty list; later calls
  // pass -1 for failure or 1 with the success count.
  ws.stateChanged(0);
  
  if (null!=uploadList&&uploadList.size()>0)
  {
   ws.runMessage("正在连接网络...");
   
   // A false result from connect skips every id and shows the timeout message.
   if (ws.connect())
   {
    ws.runMessage("开始上传...");
    
    uploadTotal = uploadList.size();
    
    // upload returns 0, 1, 2, 3, 4, 6, 7, 8 or 9. The server's codes and 9 end the batch; 7 and 8
    // (a local record that could not be read) count as failed and the loop goes on.
    for (int i=0; i<uploadTotal; i++)
    {
     try
     {
      // Progress counts from 1, so the last message for four ids reads (4/4).
      ws.runMessage(String.format("正在上传发货信息(%d/%d)...",(i+1),uploadTotal));
      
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
      // An exception from the loop body skips the summary and drops the list.
      MyLog.e("UploadSendGoods->run()"+x.getMessage());
      ws.stateChanged(-1);
      ws.stopMessage(x.getMessage());
      uploadList = null;
      return;
     }
    }
    
    // The summary appears only when the last code was 0, 7 or 8. For ids returning 0, 8, 0 it
    // reads 3 uploaded, 2 succeeded, 1 failed; a stopping code leaves wsRet at that code, so it is
    // skipped.
    if (wsRet!=1 && wsRet!=2 && wsRet!=3 && wsRet!=4 && wsRet!=6 && wsRet!=9)
    {
     String info = String.format("共上传 %s 条发货信息 ,成功 %s 条,失败 %s 条",uploadTotal,successTotal,uploadTotal-successTotal);
     
     MyLog.v(info);
     // The listener receives the success count along with state 1.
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
   ws.stopMessage("没有待上传的发货信息");
  }
  
  return;
 }
 
 /* 上传处理 */
 
 private int upload(Context context,String sendId)
 {
  int ret = 9;//0:成功,1:软件未注册,2:SIM卡未注册,3:软件已停用,4:SIM已更换,6:安装类别不一致,7:发货信息为空,8:未能打开数据库,9:异常
  String jsonSendGoods,result;
  MySqlite mysql = null;
  
  try
  {
   // getJson may throw, for example on an id shorter than 25 characters, and the catch below then
   // keeps ret at 9.
   jsonSendGoods = this.getJson(sendId);
   
   if (null!=jsonSendGoods && jsonSendGoods.trim().length()>0)
   {
    // "NODB" is the marker from getJson for a database that would not open. It maps to 8.
    if (jsonSendGoods.equals("NODB"))
    {
     ret = 8;
     
     MyLog.e("UploadSendGoods->upload()上传失败,未能打开数据库");
    }
    else
    {
     result = ws.call("UploadSendGoods","src",jsonSendGoods);
       
     mysql = MySqlite.getInstance("HDLAE/database/express.db3");
     
     // Only the success reply "102" marks the row; if the database then fails to open, the last
     // else turns the same reply into 8, and the row stays pending.
     if (result.equals("102") && mysql.open())
     {
      boolean b = false;
      
      mysql.beginTransaction();//开始事务
      // Single quotes in the id are doubled so that the id stays one SQL string literal, for
      // instance x'y becomes 'x''y'.
      b = mysql.execSQL("UPDATE T_WLSendGoods SET F_ISUPLOAD='1',F_UPLOADTIME='"+MyDateTime.getNowShort(true)+"' WHERE F_SENDID='"+sendId.replace("'","''")+"'");
      // The commit happens only after a successful update; a failure in either step leaves ret at
      // 9, so run stops the batch with the network-failure message.
      if (b) b = mysql.commitTransaction();//将事务中的数据提交到数据库
      
      if (b)
      {
       ret = 0;
       
       MyLog.v("发货信息上传成功,编号:"+sendId);
      }
      else
      {
       MyLog.v("发货信息上传失败,编号:"+sendId);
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
      MyLog.v("发货信息上传失败,编号:"+sendId);
     }
    }
   }
   else
   {
    // An empty result means a blank id or no matching row. It maps to 7.
    ret = 7;
    MyLog.e("UploadSendGoods->upload()上传失败,发货信息为空");
   }
  }
  catch (Exception x)
  {
   // The exception message is shown as progress, and ret stays 9, which run treats as a stopping
   // code.
   MyLog.e("UploadSendGoods->upload()"+x.getMessage());
   ws.runMessage(x.getMessage());
  }
  finally
  {
   // mysql is non-null only after the web call; endTransaction is called before close whether or
   // not a transaction began.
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
  String ret = "",photoFile;
  MySqlite mysql = null;
  SendGoodsInfo sendGoodsInfo;
  Gson gson;
  List<Map<String,String>> list;
  
  // A null or blank id returns "" without opening the database.
  if (null!=sendId && sendId.trim().length()>0)
  {
   mysql = MySqlite.getInstance("HDLAE/database/express.db3");
   
   if (!mysql.open())
   {
    // "NODB" is returned here so that upload can tell a database that would not open from a
    // missing record.
    ret = "NODB";
   }
   else
   {
    gson = new Gson();
    
    try
    {
     // The id is bound as a parameter; only the first matching row is read.
     list = mysql.query("T_WLSendGoods", null, "F_SENDID=?", new String[]{sendId}, null, null);
     
     if (null!=list && list.size()>0)
     {
      sendGoodsInfo = new SendGoodsInfo();
      
      sendGoodsInfo.sendId = list.get(0).get("F_SENDID");//发货编号
      sendGoodsInfo.companyId = list.get(0).get("F_COMPANYNUM");//公司编号
      sendGoodsInfo.terminalId = list.get(0).get("F_TERMINALNUM");//终端编号
      
      sendGoodsInfo.sendCompany = list.get(0).get("F_SENDCOMPANY");//发货单位
      sendGoodsInfo.sendPerson = list.get(0).get("F_SENDPERSON");//发货人姓名
      sendGoodsInfo.sendTel = list.get(0).get("F_SENDTEL");//发货人联系电话
      // Sender region, sex, nation and home region go through MyText.getBeforeStr with a space,
      // but the receiver region below is copied as read.
      sendGoodsInfo.sendRegion = MyText.getBeforeStr(list.get(0).get("F_SENDREGION")," ");//发货地区
      sendGoodsInfo.sendAddress = list.get(0).get("F_SENDADDRESS");//发货人详细地址
      sendGoodsInfo.sendIdCard = list.get(0).get("F_SENDIDCARD");//发货人身份证号码
      sendGoodsInfo.sendSex = MyText.getBeforeStr(list.get(0).get("F_SENDSEX")," ");//发货人性别
      sendGoodsInfo.sendBirthday = list.get(0).get("F_SENDBIRTHDAY");//发货人生日
      sendGoodsInfo.sendNation = MyText.getBeforeStr(list.get(0).get("F_SENDNATION")," ");//发货人民族
      sendGoodsInfo.sendHomeRegion = MyText.getBeforeStr(list.get(0).get("F_SENDHOMEREGION")," ");//发货人所属地区
      sendGoodsInfo.sendHomeAddress = list.get(0).get("F_SENDHOMEADDRESS");//发货人住址详细地址
      sendGoodsInfo.sendTime = list.get(0).get("F_SENDTIME");//发货时间
      sendGoodsInfo.goodsNum = list.get(0).get("F_GOODSNUM");//物品数量
      sendGoodsInfo.goodsNote = list.get(0).get("F_GOODSNOTE");//物品备注
      
      sendGoodsInfo.receiveCompany = list.get(0).get("F_RECEIVECOMPANY");//收货单位
      sendGoodsInfo.receivePerson = list.get(0).get("F_RECEIVEPERSON");//收货人姓名
      sendGoodsInfo.receiveTel = list.get(0).get("F_RECEIVETEL");//收货人联系电话
      sendGoodsInfo.receiveRegion = list.get(0).get("F_RECEIVEREGION");//收货地区
      sendGoodsInfo.receiveAddress = list.get(0).get("F_RECEIVEADDRESS");//收货人详细地址
      
      sendGoodsInfo.terminalType = list.get(0).get("F_TERMINALTYPE");//终端类型
      
      sendGoodsInfo.operatePerson = list.get(0).get("F_OPERPERSON");//操作人
      sendGoodsInfo.operateIdCard = list.get(0).get("F_OPERIDCARD");//操作人身份证号
      sendGoodsInfo.operateTime = list.get(0).get("F_OPERTIME");//操作时间
      
      /* 物品照片 */
      
      photoFile = String.format("%s%s%s/G%s.jpg",MyFile.getSDPath(),"HDLAE/photo/",sendId.substring(17,25),sendId);
      
      // When the file is absent, goodsPhoto is left unset and the record still uploads.
      if (MyFile.isExistFile(photoFile))
      {
       sendGoodsInfo.goodsPhoto = new String(Base64.encode(MyFile.readFile(photoFile)));
      }
      
      /* Json */
      
      ret = Base64.encode(gson.toJson(sendGoodsInfo));
     }
    }
    finally
    {
     // The database is closed even when building the record throws, before upload opens it again
     // to mark the row.
     mysql.close();
    }
   }
  }
  
  return ret;
 }

}
