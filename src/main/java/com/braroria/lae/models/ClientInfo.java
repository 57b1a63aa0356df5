package com.braroria.lae.models;

/**
 * One client plus the person who registered it. Codes such as clientType and terminalType are
 * strings, so compare them as text, e.g. "1". Fields default to empty strings, and useNum must be
 * parsed before counting.
 */
public class ClientInfo {
    public String clientId = "";        //客户编号
    public String companyId = "";       //公司编号
    public String terminalId = "";      //终端编号
    public String clientCompany = "";   //单位名称
    public String clientName = "";      //客户名称
    public String clientTel = "";       //客户电话号码
    public String clientRegion = "";    //客户地址地区码
    public String clientAddress = "";   //客户详细地址
    public String clientType = "";      //客户类型,默认为0,栋管类型设置类型为1,栋管类型不能删除客户,栋管类型只能修改客户信息
    public String personName = "";      //登记人姓名
    public String idCard = "";          //登记人身份证号码
    public String birthday = "";        //登记人生日
    public String sex = "";             //登记人性别
    public String nation = "";          //登记人民族
    public String region = "";          //登记人籍贯地区码
    public String address = "";         //登记人住址
    public String terminalType = "";    //登记终端类型,1表示读卡器，2表示拍摄，3表示采集程序录入，4表示平台创建
    public String memo = "";            //客户摘要
    public String useNum = "";          //使用次数，表示已经使用的快递次数
    public String operateTime = "";     //操作时间
    public String operatePerson = "";   //操作人员
    public String operateIdCard = "";   //操作者身份证号码
    public String photo = "";           //人员照片
}
