/*
 * Carries one item handover record. The sender (send*) and receiver (take*) sides each hold the
 * same identity, travel-document, contact and timing fields, plus the operator who handled that
 * step. Every field is a String starting empty except the two status flags, so a new instance
 * describes an item neither delivered nor signed for. Dates stay as text in the patterns named
 * beside them, so callers parse them themselves.
 */
package com.braroria.lae.models;

public class ExchangeInfo {
    public String regId = "";                   //物品登记编号
    public String companyId = "";               //单位编号
    public String sendCardType = "";            //递送物品证件类型
    public String sendCardId = "";              //递送物品证件号码
    public String sendName = "";                //递送物品人中文名
    public String sendEnSurname = "";           //递送物品人英文名姓
    public String sendEnName = "";              //递送物品人英文名
    public String sendSex = "";                 //递送物品人性别
    public String sendNationality = "";         //递送物品人国籍
    public String sendBirthday = "";            //递送物品人出生日期（yyyyMMdd）
    public String sendRegion = "";              //递送物品人所在地区(中国省市区码,非中国国籍则为国家代码)
    public String sendAddress = "";             //递送物品人所在地区详细地址
    public String sendTel = "";                 //递送物品人所在地区联系方式
    public String sendViseType = "";            //递送物品人签证种类
    public String sendVisenNum = "";            //递送物品人签证编号
    public String sendStayDate = "";            //递送物品人实际停留天数
    public String sendEntryDate = "";           //递送物品人最近入境日期（yyyyMMdd）
    public String sendEntryPort = "";           //递送物品人入境口岸
    public String sendReceiveOrg = "";          //递送物品人经由单位
    public String sendStayWhy = "";             //递送物品人延长停留事由
    public String sendTime = "";                //递送物品时间(yyyyMMddHHmmss)
    public String sendOperator = "";            //递送物品人员
    /**
     * Defaults to "0" rather than empty, so a fresh record already reads as not delivered until
     * set to "1".
     */
    public String sendType = "0";               //是否已交付物品0未交付1交付
    public String sendPhoto = "";               //付通人照片
    public String takeCardType = "";            //签收物品证件类型
    public String takeCardId = "";              //签收物品证件号码
    public String takeName = "";                //签收物品人中文名
    public String takeEnSurname = "";           //签收物品人英文名姓氏
    public String takeEnName = "";              //签收物品人英文名
    public String takeSex = "";                 //签收物品人性别
    public String takeNationality = "";         //签收物品人国籍
    public String takeBirthday = "";            //签收物品人出生日期(yyyyMMdd)
    public String takeRegion = "";              //签收物品人所在地区（中国省市区码，非中国国籍则为国家代码）
    public String takeAddress = "";             //签收物品人详细地址
    public String takeTel = "";                 //签收物品人联系方式
    public String takeViseType = "";            //签收物品人签证种类
    public String takeVisenNum = "";            //签收物品人签证编号
    public String takeStayDate = "";            //签收物品人实际停留天数
    public String takeEntryDate = "";           //签收物品人最近入境日期（yyyyMMdd）
    public String takeEntryPort = "";           //签收物品人入境口岸
    public String takeReceiveOrg = "";          //签收物品人经由单位
    public String takeStayWhy = "";             //签收物品人延长停留事由
    public String takeTime = "";                //签收物品时间
    public String takeOperator = "";            //签收物品人员
    /**
     * Same default as sendType, so a fresh record reads as not signed for.
     */
    public String takeType = "0";               //是否签收物品0未签收1签收
    public String uploadTime = "";              //上传时间
}
