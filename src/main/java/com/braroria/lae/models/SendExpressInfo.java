/*
 * Carries one outgoing express parcel registration: receiver and sender addresses, the identity of
 * the person registered for the posting, transport mode, parcel count and photos, the operator,
 * and upload state. All fields are Strings starting empty, so counts and times must be parsed by
 * whoever reads them.
 */
package com.braroria.lae.models;

public class SendExpressInfo {
    public String sendId = "";              //快件编号
    public String companyId = "";           //单位编号
    public String terminalId = "";          //终端编号
    public String expressOrderId = "";      //快件编号
    public String receiveCompany = "";      //收件单位名称
    public String receivePerson = "";       //收件人
    public String receiveTel = "";          //收件联系电话
    public String receiveRegion = "";       //收件地址地区码
    public String receiveAddress = "";      //收件详细地址

    public String sendCompany = "";         //付件单位名称
    public String sendPerson = "";          //付件人
    public String sendTel = "";             //付件联系电话
    public String sendRegion = "";          //付件地址地区码
    public String sendAddress = "";         //付件详细地址

    /**
     * The post* fields describe the registered person, separate from the sendPerson contact above.
     */
    public String postPerson = "";          //登记人姓名
    public String postIdCard = "";          //登记人身份证号码
    public String postSex = "";             //登记人性别
    public String postBirthday = "";        //登记人生日
    public String postNation = "";          //登记人民族
    public String postRegion = "";          //登记人籍贯地区码
    public String postAddress = "";         //登记人住址
    public String postPhoto = "";           //登记人照片
    public String postTime = "";            //登记时间(yyyyMMddHHmmss)
    public String transportMode = "";       //境内快递方式(挂号信,快件,印刷品,其他)
    public String terminalType = "";        //登记终端类型,1表示读卡器,2表示拍摄,3表示采集程序录入;4-平台创建
    public String goodsNum = "";            //快件数量
    public String goodsNote = "";           //快件备注
    /**
     * Several photo paths share this one string. Split on commas to get each path, and an empty
     * value means no photos.
     */
    public String goodsPhoto = "";          //快件照片,多张照片之间用逗号分隔
    public String operatePerson="";        //操作人姓名
    public String operateId = "";           //操作人用户编号
    public String operateIdCard="";        //操作人身份证号码
    public String operateTime = "";         //操作时间
    public String isUpload = "";            //是否已上传
    public String uploadTime = "";          //上传时间
}
