/*
 * Carries one outgoing goods registration. The sender's contact and identity details, the
 * receiver's address, the goods count, note and photos, the operator and the upload state are all
 * held as Strings starting empty.
 */
package com.braroria.lae.models;

public class SendGoodsInfo {
    public String sendId = "";              //物品编号
    public String companyId = "";           //单位编号
    public String terminalId = "";          //终端编号

    public String sendCompany = "";         //付件单位名称
    public String sendPerson = "";          //付件人
    public String sendTel = "";             //付件联系电话
    public String sendRegion = "";          //付件地址地区码
    public String sendAddress = "";         //付件详细地址
    /**
     * The sender's identity fields live directly on the send* side here, with no separate
     * registered-person group.
     */
    public String sendIdCard = "";          //付件人身份证
    public String sendSex = "";             //付件人性别
    public String sendBirthday = "";        //付件人生日
    public String sendNation = "";          //付件人民族
    public String sendHomeRegion = "";      //付件人籍贯地区码
    public String sendHomeAddress = "";     //付件人住址
    public String sendTime = "";            //付件时间(yyyyMMddHHmmss)


    public String receiveCompany = "";      //收件单位名称
    public String receivePerson = "";       //收件人
    public String receiveTel = "";          //收件联系电话
    public String receiveRegion = "";       //收件地址地区码
    public String receiveAddress = "";      //收件详细地址

    public String terminalType = "";        //登记终端类型,1表示读卡器,2表示拍摄,3表示采集程序录入;4-平台创建
    public String goodsNum = "";            //物品数量
    public String goodsNote = "";           //物品备注
    /**
     * Several photo paths share this string, separated by commas, and empty means none.
     */
    public String goodsPhoto = "";          //物品照片,多张照片之间用逗号分隔

    public String operatePerson="";        //操作人姓名
    public String operateId = "";           //操作人用户编号
    public String operateIdCard="";        //操作人身份证号码
    public String operateTime = "";         //操作时间
    public String isUpload = "";            //是否已上传
    public String uploadTime = "";          //上传时间
}
