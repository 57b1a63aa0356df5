/*
 * Manages operator accounts in the T_UserInfo table of the HDLAE/database/user.db3 SQLite
 * database, along with one JPEG photo per account under HDLAE/user on the SD path. Each database
 * method gets the shared MySqlite instance, opens it, runs one statement inside try, logs any
 * exception and closes the connection in finally, so failures come back as false or null rather
 * than as exceptions. createUserId builds new IDs with getNextOrderId. Add, edit and delete keep
 * the photo file in step with the row, and isExistUser checks job or ID-card numbers for
 * duplicates.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroria.lae.models.UserInfo;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MyText;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Holds no state: every call opens and closes the database itself, so any instance can be used.
 */
public class User {
    public User()
    {

    }

    //获取新用户ID
    public String createUserId(Context context) {
        String userId = null;

        // A failed open returns null at once, with nothing logged.
        MySqlite sqlite = MySqlite.getInstance("HDLAE/database/user.db3");
        if (!sqlite.open())
        {
            return  userId;
        }

        List<Map<String, String>> data =null;
        try
        {
            // MAX collapses all non-system users into a single row holding the greatest stored
            // F_ID, so the ordering and range clauses have no effect on the result.
            data = sqlite.query("T_UserInfo", new String [] { "MAX(F_ID) AS F_ID"  } ,"F_ISSYSTEM='N'",null,"F_ADDTIME DESC","0,100000");
        }
        catch (Exception ex)
        {
            MyLog.e("User->getUserList()"+ex.getMessage());
        }
        finally
        {
            sqlite.close();
        }
        // Used when there are no non-system users yet, so the first ID ends in 00001.
        int nextId = 1;
        if (data != null && data.size()>0)
        {
            // MAX over zero rows still gives one row whose value is NULL, and this check handles
            // that row.
            if (data.get(0).get("F_ID")!=null)
            {
                // Characters from index 17 on are read as the sequence number, so an F_ID whose
                // tail is "00041" gives nextId 42. This call sits outside the try, so an F_ID
                // shorter than 17 characters throws.
                nextId = getNextOrderId(data.get(0).get("F_ID").substring(17));
            }
        }

        // The terminal ID is followed by the number padded to five digits, so 42 becomes "00042".
        // Numbers above 99999 print in full, with more digits.
        return String.format("%s%05d",Settings.getTerminalId(context),nextId);
    }

    /**
     * Returns one more than the numeric text, or 1 when MyText.isNumber rejects it. For example,
     * "00041" gives 42 and "A12" gives 1.
     */
    public int getNextOrderId(String maxOrderNum) {
        int nextNumber = 1;

        boolean isNumber = MyText.isNumber(maxOrderNum, false);
        if(!isNumber)
        {
            return nextNumber;
        }

        return Integer.parseInt(maxOrderNum) + 1;
    }

    private String getSavePhotoPath(String userId)
    {
        // Builds the same folder for every user, and callers append the user ID and ".jpg" to get
        // the file name.
        return String.format("%s%s%s",MyFile.getSDPath(),"HDLAE/user/",File.separator);
    }

    //添加用户
    public boolean addUser(UserInfo user) {
        // Stays false for a null user, a failed open, a failed insert, or an exception thrown
        // before insert returns.
        boolean ret = false;

        if( user == null)
        {
            return ret ;
        }

        MySqlite sqlite = MySqlite.getInstance("HDLAE/database/user.db3");
        if (!sqlite.open())
        {
            return  ret;
        }

        try
        {
            // Clears column values left on the shared instance so that they can't leak into this
            // insert.
            sqlite.clearValues();
            sqlite.setValue("F_ID", user.userId);
            sqlite.setValue("F_COMPANYNUM", user.companyId);
            sqlite.setValue("F_TERMINALNUM", user.terminalId);
            sqlite.setValue("F_JOBNUM", user.jobNum);
            sqlite.setValue("F_NAME", user.name);
            sqlite.setValue("F_IDCARD", user.idCard);
            sqlite.setValue("F_LINKTEL", user.linkTel);
            sqlite.setValue("F_ISSYSTEM", user.isSystem);
            sqlite.setValue("F_USERPASS", user.userPass);
            sqlite.setValue("F_ADDTIME", user.addTime);
            ret = sqlite.insert("T_UserInfo");

            // The photo is handled only after the row is stored, and user.photo is a source path
            // whose file is moved, not copied, to <folder><userId>.jpg.
            if (ret && user.photo!=null && user.photo.length()>0)
            {
                String savePhotoPath = getSavePhotoPath(user.userId);
                if( !MyFile.isExistPath(savePhotoPath) )
                {
                    MyFile.createDirectory(savePhotoPath);
                }

                // A missing source file is skipped without notice, and the user still counts as
                // added.
                if(MyFile.isExistFile(user.photo))
                {
                    String saveFileName = String.format("%s%s.jpg",savePhotoPath,user.userId);
                    MyFile.moveFile(user.photo, saveFileName);
                }
            }

            if (ret)
            {
                MyLog.v( "用户登记成功,用户编号:"+user.userId);
            }
            else
            {
                MyLog.v("用户登记失败,用户编号:"+user.userId);
            }
        }
        catch (Exception ex)
        {
            MyLog.e("User->addUser()"+ex.getMessage());
        }
        finally
        {
            sqlite.close();
        }

        return ret;
    }

    //修改用户
    public boolean editUser(UserInfo user) {
        boolean ret = false;

        MySqlite sqlite = MySqlite.getInstance("HDLAE/database/user.db3");
        if (!sqlite.open())
        {
            return  ret;
        }

        try
        {
            // Only the job number, name, ID card, phone and password change. ID, company,
            // terminal, system flag and add time keep their stored values, and a null user throws
            // here and is logged as false.
            sqlite.clearValues();
            sqlite.setValue("F_JOBNUM", user.jobNum);
            sqlite.setValue("F_NAME", user.name);
            sqlite.setValue("F_IDCARD", user.idCard);
            sqlite.setValue("F_LINKTEL", user.linkTel);
            sqlite.setValue("F_USERPASS", user.userPass);
            // True only when at least one row matched the user ID.
            ret = (sqlite.update("T_UserInfo", "F_ID=?", new String[] { user.userId })>0?true:false);

            // The photo is replaced even when the update matched no row.
            if (user.photo!=null && user.photo.length()>0)
            {
                String savePhotoPath = getSavePhotoPath(user.userId);
                if( !MyFile.isExistPath(savePhotoPath) )
                {
                    MyFile.createDirectory(savePhotoPath);
                }

                if(MyFile.isExistFile(user.photo))
                {
                    String saveFileName = String.format("%s%s.jpg",savePhotoPath,user.userId);
                    // The old file is removed first so the move has a free target name.
                    MyFile.deleteFile(saveFileName);
                    MyFile.moveFile(user.photo, saveFileName);
                }
            }

            if (ret)
            {
                MyLog.v( "用户信息修改成功,用户编号:"+user.userId);
            }
            else
            {
                MyLog.v("用户信息修改失败,用户编号:"+user.userId);
            }
        }
        catch (Exception ex)
        {
            MyLog.e("User->editUser()"+ex.getMessage());
        }
        finally
        {
            sqlite.close();
        }

        return ret;
    }

    //删除用户
    public boolean deleteUser(String userId) {
        boolean ret = false;

        MySqlite sqlite = MySqlite.getInstance("HDLAE/database/user.db3");
        if(!sqlite.open()){
            return ret;
        }

        try{
            // True when at least one row with this ID was removed.
            ret=(sqlite.delete("T_UserInfo", "F_ID=?", new String[]{userId})>0)?true:false;
            if(ret)
            {
                // The photo file is deleted only after the row is gone.
                deletePhoto(userId);

                MyLog.v("用户信息删除成功,用户编号:"+userId);
            }
            else
            {
                MyLog.v("用户信息删除失败,用户编号:"+userId);
            }
        } catch (Exception ex){
            MyLog.e("User->deleteUser()"+ex.getMessage());
        } finally{
            sqlite.close();
        }
        return ret;
    }

    public Bitmap getPhoto(String userId) {
        Bitmap bitmap=null;
        try
        {
            // Reads only the file system, never the database. A null ID, an ID of 20 characters or
            // fewer, or a missing file all give null.
            if(userId!=null && userId.length()>20)
            {
                String savePhotoPath = getSavePhotoPath(userId);
                String saveFileName = String.format("%s%s.jpg",savePhotoPath,userId);
                if(MyFile.isExistFile(saveFileName))
                {
                    bitmap= BitmapFactory.decodeFile(saveFileName);
                }
            }
        }
        catch (Exception ex)
        {
            MyLog.e("User->getPhoto()"+ex.getMessage());
        }

        return bitmap;
    }

    //获取用户信息
    public UserInfo getUserDetail(String userId) {
        UserInfo user = null;

        MySqlite sqlite = MySqlite.getInstance("HDLAE/database/user.db3");
        if (!sqlite.open())
        {
            return  user;
        }

        try
        {
            // A null column list fetches every column, and only the first matching row is used.
            List<Map<String, String>> data=sqlite.query("T_UserInfo",null,"F_ID=?",new String[]{userId},null,null);
            if(data!=null && data.size()>0)
            {
                // companyId, terminalId and photo are never filled here, so they keep their empty
                // defaults.
                user = new UserInfo();
                Map<String, String> row = data.get(0);

                user.userId=row.get("F_ID");
                user.jobNum=row.get("F_JOBNUM");
                user.name=row.get("F_NAME");
                user.idCard=row.get("F_IDCARD");
                user.linkTel=row.get("F_LINKTEL");
                user.isSystem=row.get("F_ISSYSTEM");
                user.userPass=row.get("F_USERPASS");
                user.addTime=row.get("F_ADDTIME");
            }
        }
        catch (Exception ex)
        {
            MyLog.e("User->getUserDetail()"+ex.getMessage());
        }
        finally
        {
            sqlite.close();
        }

        return user;
    }

    //获取用户列表
    public List<Map<String, String>> getUserList(String where,String[] whereArgs,int starRowIndex,int endRowIndex) {
        List<Map<String, String>> data=null;

        MySqlite sqlite = MySqlite.getInstance("HDLAE/database/user.db3");
        if (!sqlite.open())
        {
            return  data;
        }

        try
        {
            // The caller's clause is ANDed after the non-system filter, and "1=1" keeps the SQL
            // valid when where is null. Start and end indexes are passed as the "start,end" range
            // text.
            data = sqlite.query("T_UserInfo", new String []{"F_ID","F_JOBNUM","F_NAME","F_IDCARD","F_LINKTEL"},"F_ISSYSTEM='N' AND "+(where==null?"1=1":where),whereArgs,"F_ADDTIME DESC",starRowIndex+","+endRowIndex);
        }
        catch (Exception ex)
        {
            MyLog.e("User->getUserList()"+ex.getMessage());
        }
        finally
        {
            sqlite.close();
        }

        return data;
    }

    private void deletePhoto(String userId)
    {
        // Only IDs of at least 22 characters after trimming reach the file system, so shorter IDs
        // leave any photo in place.
        if(userId!=null && userId.trim().length()>=22)
        {
            String savePhotoPath = getSavePhotoPath(userId);
            String saveFileName = String.format("%s%s.jpg",savePhotoPath,userId);
            MyFile.deleteFile(saveFileName);
        }
    }

    //判断用户是否重复
    public boolean isExistUser(String userId,String number, String type){
        boolean ret=false;

        //数据校验
        if (number==null || number.trim().length()<=0)
        {
            return ret;
        }

        MySqlite sqlite = MySqlite.getInstance("HDLAE/database/user.db3");
        if(!sqlite.open()){
            return ret;
        }

        String where="";

        // type must not be null, since equals runs before the try. "0" checks the job number, and
        // any other value checks the ID card.
        if(type.equals("0"))
        {
            where+="F_JOBNUM=? ";
        }
        else
        {
            where+="F_IDCARD=? ";
        }

        where+="AND F_ID!=? ";

        try{
            // F_ID!=? leaves out the account being checked, so a user keeping their own number is
            // not a duplicate. The arguments follow placeholder order: number first, then userId.
            ret=sqlite.isExist("T_UserInfo", "F_ID", where, new String[]{number,userId});
        }catch (Exception ex){
            MyLog.e("User->isExistUser()"+ex.getMessage());
        }finally{
            sqlite.close();
        }

        return ret;
    }
}
