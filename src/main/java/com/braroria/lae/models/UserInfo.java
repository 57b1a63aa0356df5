/*
 * Holds one operator account as text. User.addUser stores every field except photo, which it
 * treats as the path of a file to move into the photo folder.
 */
package com.braroria.lae.models;

public class UserInfo {
    public String userId = "";          //用户编号
    public String companyId = "";       //单位编号
    public String terminalId = "";      //终端编号
    public String jobNum = "";          //工号
    public String name = "";            //姓名
    public String idCard = "";          //证件号码
    public String linkTel = "";         //联系电话
    public String isSystem = "";        //是否系统用户，Y表示系统用户（不能修改），N表示非系统用户，L用户忽略密码登录，T用户登录时间
    public String userPass = "";        //登陆密码
    public String addTime = "";         //添加时间
    public String photo = "";           //照片
}
