/*
 * Uploads locally stored receive-goods records to a web service one id at a time, and marks each
 * accepted row in T_WLReceiveGoods as uploaded. run is the entry point: it reports state and
 * progress through a CallWebservice built from the caller's Context and Handler, connects once,
 * and loops over the ids. For each id, upload asks getJson for the row as Gson JSON wrapped in
 * Base64, sends it to the UploadTakeGoods service method, and on a "102" reply sets F_ISUPLOAD and
 * F_UPLOADTIME for the row in one transaction. upload's integer result decides whether run counts
 * the id, moves to the next, or stops the batch with a message.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.braroria.lae.models.TakeGoodsInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MyText;

import it.sauronsoftware.base64.Base64;

import java.util.List;
import java.util.Map;

/**
 * 收货上传业务实现
 *
 */
public class UploadTakeGoods implements Runnable {
    private Context context = null;
    private CallWebservice ws = null; 
    /**
     * Receive ids in the order they are sent. run clears it to null once a connected batch
     * finishes, so running the same instance again ends with the nothing-to-upload message.
     */
    private List<String> uploadList = null;
    
    /**
     * 构造
     * @param context 上下文
     * @param handler 消息处理句柄
     * @param uploadList 待上传的收货编号列表
     */
    public UploadTakeGoods(Context context,Handler handler,List<String> uploadList){
        this.context = context;
        this.uploadList = uploadList;
        //实例化ws调用类
        this.ws = new CallWebservice(context,handler);
    }

    /**
     * State moves from 0 to -1 on any failure, or to 1 together with the success count when the
     * loop finishes without breaking.
     */
    @Override
    public void run() {
        //通知状态值变换
        this.ws.stateChanged(0);        
        //开始作业
        if(this.uploadList!=null && this.uploadList.size()>0){        
            // A null or empty list never reaches the connection step.
            this.ws.runMessage("正在连接网络...");
            //连接到WebService
            if(this.ws.connect()){
                this.ws.runMessage("开始上传...");
                // At least one id is present here, so the loop always sets this before the checks
                // after the loop read it.
                int wsRet = 0;//WebService返回值临时变量
                int uploadCount = 0;// 记录上传总数
                // The total is read once, so the loop and the summary both use the list size as it
                // was at this point.
                int takeCount = this.uploadList.size();//待上传总数
                try{
                    //循环上传
                    for(int i=0;i<takeCount;i++){
                        // Receive ids go out one by one in list order. The server's codes and 9
                        // break the loop below, so such an id stops all later ones; 7 and 8 (a
                        // local record that could not be read) count as failed and the loop goes on.
                        this.ws.runMessage(String.format("正在上传收货信息(%d/%d)...",i+1,takeCount));                
                        wsRet = this.upload(this.context, this.uploadList.get(i));   
                        //返回值为0
                        if(wsRet==0){
                            // Only a 0 result counts. 7 and 8 leave the count alone and the loop
                            // continues.
                            uploadCount = uploadCount+1;
                        }
                        else if(wsRet==1){
                            this.ws.stateChanged(-1);
                            this.ws.stopMessage("软件未注册");
                            break;
                        }else if(wsRet==2){
                            this.ws.stateChanged(-1);
                            this.ws.stopMessage("SIM卡未注册");
                            break;
                        }else if(wsRet==3){
                            this.ws.stateChanged(-1);
                            this.ws.stopMessage("软件已停用");
                            break;    
                        }else if(wsRet==4){
                            this.ws.stateChanged(-1);
                            this.ws.stopMessage("SIM已更换");
                            break;
                        }else if(wsRet==6){
                            this.ws.stateChanged(-1);
                            this.ws.stopMessage("安装类别不一致");
                            break;
                        }else if(wsRet==9){
                            String msgText= "网络连接失败,请检查您的网络设置";
                            MyLog.v(msgText);
                            this.ws.stateChanged(-1);
                            this.ws.stopMessage(msgText);   
                            break;
                        }
                    }//end 循环上传
                    //上传结束
                    if(wsRet!=1&&wsRet!=2&&wsRet!=3&&wsRet!=4&&wsRet!=6&&wsRet!=9){
                        //执行成功
                        String endMessage = String.format("共上传 %s 条收货信息 ,成功 %s 条,失败 %s 条",takeCount,uploadCount,takeCount-uploadCount);
                        // Only reached when no id left the loop early. wsRet then holds the last
                        // id's result.
                        MyLog.v(endMessage);
                        // Example: 4 ids, 2 returning 0 and 2 returning 7, give 共上传 4 条收货信息, 成功 2
                        // 条, 失败 2 条, with 2 passed as the count. If the last id returned 7 or 8,
                        // wsRet holds that value and this summary is still reached.
                        this.ws.stateChanged(1,uploadCount);
                        this.ws.stopMessage(endMessage);
                    }
                }catch(Exception x){
                    // upload catches its own exceptions and returns 9, so this handler only sees
                    // failures from run's own calls.
                    MyLog.e("UploadTakeGoods->run()"+x.getMessage());
                    this.ws.stateChanged(-1);
                    this.ws.stopMessage(x.getMessage());
                }finally{
                    // Runs on the loop's normal end, on a break, and after the catch alike.
                    this.uploadList = null;
                }
            }else{
                // A false connect sends nothing, and uploadList stays set.
                this.ws.stateChanged(-1);            
                this.ws.stopMessage("网络连接超时,请检查您的网络设置");                             
            }          
        }else{
            this.ws.stateChanged(-1);            
            this.ws.stopMessage("没有待上传的收货信息");  
        }
    }    
    
    /**
     * 上传收货信息
     * @param context 上下文
     * @param takeId 收货编号
     * @return 返回值
     *         成功:    0
     *         收货信息为空:  7
     *         未能打开数据库:8
     *         服务端返回的错误码:1,2,3,4,6
     *         其他失败:  9
     */
    private int upload(Context context,String takeId){
        // 9 stays for an exception, an unknown reply, or a failed update or commit. run treats all
        // of these as a network failure and stops. A "102" reply when the database will not open is 8.
        int ret = 9;//返回值
        // Stays null until the service has replied, so the finally block touches the database only
        // after a call went out.
        MySqlite db = null;//数据库操作类实例
        try{
            String msg = "";//消息文本信息
            // 获取收货信息JSON字符串
            String jsonTakeGoods = this.getJson(takeId);            
            if(jsonTakeGoods!=null && jsonTakeGoods.trim().length()>0){
            	// "NODB" is the marker getJson returns when the database cannot be opened. It
            	// returns an empty string for a blank id or no matching row, which is reported
            	// here as 7.
            	if(jsonTakeGoods.equals("NODB")){
            		msg = "UploadTakeGoods->upload()上传失败,未能打开数据库";
                    MyLog.e(msg);
                    ret = 8;
            	}
            	else{
                    // The service method name and the "src" argument name are fixed strings. The
                    // reply is read as a plain string code.
                    String result = this.ws.call("UploadTakeGoods", "src", jsonTakeGoods);
                    // Same database file as getJson uses. getJson has already closed its
                    // connection before this one is fetched.
                    db = MySqlite.getInstance("HDLAE/database/express.db3");
                    // Only "102" means accepted. A "102" reply with a database that will not open
                    // falls through to the last else and becomes 8.
                    if(result.equals("102")&&db.open()){
                        //开始事务
                        db.beginTransaction();
                        // Single quotes in the id are doubled so it stays one SQL string literal,
                        // turning AB'C into AB''C. The upload time comes from
                        // MyDateTime.getNowShort(true).
                        boolean flag = db.execSQL("UPDATE T_WLReceiveGoods SET F_ISUPLOAD='1',F_UPLOADTIME='"+MyDateTime.getNowShort(true)+"' WHERE F_RECEIVEID='"+takeId.replace("'", "''")+"'");
                        // The commit is only tried if the update reported success. A false from
                        // either step leaves ret at 9, which run reports as a network failure.
                        if(flag){
                            //提交事务
                            flag = db.commitTransaction();
                        }
                        //成功
                        if(flag){
                            ret = 0;          
                            msg = "收货信息上传成功,编号:"+takeId;
                            MyLog.v(msg);
                        }else{
                            msg = "收货信息上传失败,编号:"+takeId;
                            MyLog.v(msg);
                        }    
                    }else if(result.equals("1")){
                        ret = 1;
                    }else if(result.equals("2")){
                        ret = 2;
                    }else if(result.equals("3")){
                        ret = 3;
                    }else if(result.equals("4")){
                        ret = 4;
                    }else if(result.equals("6")){
                        ret = 6;
                    }else{
                        // Any other reply, including null-like or unexpected text, keeps 9 and
                        // only logs the id.
                        if(result.equals("102")) ret = 8;//未能打开数据库
                        msg = "收货信息上传失败,编号:"+takeId;
                        MyLog.v(msg);
                    }
            	}
            }else{
                msg = "UploadTakeGoods->upload()上传失败,收货信息为空";
                MyLog.e(msg);  
                ret = 7;
            }   
        }catch(Exception x){
            MyLog.e("UploadTakeGoods->upload()"+x.getMessage());
            // The exception text is shown as a progress message, and ret stays 9, which makes run
            // stop the batch.
            this.ws.runMessage(x.getMessage());
        }finally{
            if(db!=null){
                db.endTransaction();
                db.close();   
            }
        }    
        return ret;
    }
    
    /**
     * 获取收货信息Json字符串
     * @param takeId  收货编号
     * @return
     *      成功:Json字符串
     *      未打开数据库:NODB
     */
    private String getJson(String takeId) throws Exception{
    	// A null or blank id skips the database entirely and yields an empty string.
    	if(takeId!=null && takeId.trim().length()>0){
            MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
            if(!db.open()){
            	// Returned before the try block, so this path does not call close.
            	return "NODB";
            }
            Gson gson = new Gson();
            try{     
                // The id is bound as a query parameter here, not spliced into the SQL text.
                List<Map<String,String>> list = db.query("T_WLReceiveGoods", null, "F_RECEIVEID=?", new String[]{takeId}, null, null);   
                // Only the first matching row is read. No match falls through to the empty-string
                // return after the finally block.
                if(list!=null && list.size()>0){     
                    TakeGoodsInfo takeGoods = new TakeGoodsInfo();                    
                    takeGoods.receiveId  = list.get(0).get("F_RECEIVEID");
                    takeGoods.companyId = list.get(0).get("F_COMPANYNUM");
                    takeGoods.terminalId = list.get(0).get("F_TERMINALNUM");
                    takeGoods.receiveCompany = list.get(0).get("F_RECEIVECOMPANY");
                    takeGoods.receivePerson = list.get(0).get("F_RECEIVEPERSON");
                    takeGoods.receiveTel = list.get(0).get("F_RECEIVETEL");
                    // Several fields go through MyText.getBeforeStr with a space separator, while
                    // the rest are copied as stored.
                    takeGoods.receiveRegion = MyText.getBeforeStr(list.get(0).get("F_RECEIVEREGION")," ");
                    takeGoods.receiveAddress = list.get(0).get("F_RECEIVEADDRESS");
                    takeGoods.receiveIdCard = list.get(0).get("F_RECEIVEIDCARD");
                    takeGoods.receiveSex = MyText.getBeforeStr(list.get(0).get("F_RECEIVESEX")," ");
                    takeGoods.receiveBirthday = list.get(0).get("F_RECEIVEBIRTHDAY");
                    takeGoods.receiveNation = list.get(0).get("F_RECEIVENATION");
                    takeGoods.receiveHomeRegion = MyText.getBeforeStr(list.get(0).get("F_RECEIVEHOMEREGION")," ");
                    takeGoods.receiveHomeAddress = list.get(0).get("F_RECEIVEHOMEADDRESS");
                    takeGoods.receiveTime = list.get(0).get("F_RECEIVETIME");
                    
                    takeGoods.goodsNum = list.get(0).get("F_GOODSNUM");
                    takeGoods.goodsNote = list.get(0).get("F_GOODSNOTE");
                    
                    takeGoods.sendCompany = list.get(0).get("F_SENDCOMPANY");
                    takeGoods.sendPerson = list.get(0).get("F_SENDPERSON");
                    takeGoods.sendTel = list.get(0).get("F_SENDTEL");
                    takeGoods.sendRegion = MyText.getBeforeStr(list.get(0).get("F_SENDREGION")," ");
                    takeGoods.sendAddress = list.get(0).get("F_SENDADDRESS");
                    takeGoods.terminalType = list.get(0).get("F_TERMINALTYPE");
                    takeGoods.operatePerson = list.get(0).get("F_OPERPERSON");
                    takeGoods.operateIdCard = list.get(0).get("F_OPERIDCARD");
                    takeGoods.operateTime = list.get(0).get("F_OPERTIME");    
                        
                    //获取图片文件,转换成Base64
                    String photoFile = String.format("%s%s%s/G%s.jpg", MyFile.getSDPath(),"HDLAE/photo/",takeId.substring(17, 25),takeId);
                    // Without the file, goodsPhoto stays null and Gson omits it from the JSON by
                    // default.
                    if(MyFile.isExistFile(photoFile)){
                        takeGoods.goodsPhoto = new String(Base64.encode(MyFile.readFile(photoFile)));
                    }
                    // The JSON text is Base64-encoded as a whole, on top of the photo bytes
                    // already Base64-encoded inside it.
                    return Base64.encode(gson.toJson(takeGoods));
                }
            }finally{
                // The connection is closed after every query, whether a row was found, none
                // matched, or an exception was thrown.
                db.close();
            }
    	}
        return "";
    }
}
