/*
 * Carries one incoming express parcel pickup record: sender and receiver addresses, the identity
 * and photo of the person collecting it, how it was collected, parcel count and photos, the
 * operator, and upload state. All values are Strings starting empty.
 */
package com.braroria.lae.models;

public class TakeExpressInfo {
    public String takeId = "";              //快件编号
    public String companyId = "";           //单位编号
    public String terminalId = "";          //终端编号
    public String expressOrderId = "";      //快件编号
    public String postCompany = "";         //寄件单位名称
    public String postPerson = "";          //寄件人
    public String postTel = "";             //寄件联系电话
    public String postRegion = "";          //寄件地址地区码
    public String postAddress = "";         //寄件详细地址

    public String takePerson = "";          //取件人
    public String takeIdCard = "";          //登记人身份证号码
    public String takeSex = "";             //登记人性别
    public String takeBirthday = "";        //登记人生日
    public String takeNation = "";          //登记人民族
    public String takeRegion = "";          //登记人籍贯地区码
    public String takeAddress = "";         //登记人住址
    public String takeTel="";              //登记人联系电话
    public String takePhoto = "";           //登记人照片
    public String takeTime = "";            //登记时间(yyyyMMddHHmmss)
    /**
     * Starts empty, which is none of the listed codes, so a pickup type must be set explicitly
     * before saving.
     */
    public String takeType = "";            //取件类型(0-自取,1-批量登记,2-亲属领取,3-委托他人领取)

    public String receiveCompany = "";      //收件单位名称
    public String receivePerson = "";       //收件人
    public String receiveTel = "";          //收件联系电话
    public String receiveRegion = "";       //收件地址地区码
    public String receiveAddress = "";      //收件详细地址

    public String transportMode = "";       //境内快递方式(挂号信,快件,印刷品,其他)
    public String terminalType = "";        //登记终端类型,1表示读卡器,2表示拍摄,3表示采集程序录入;4-平台创建
    public String goodsNum = "";            //快件数量
    public String goodsNote = "";           //快件备注
    /**
     * Several photo paths share this string, separated by commas, and empty means none.
     */
    public String goodsPhoto = "";          //快件照片,多张照片之间用逗号分隔
    public String operatePerson="";        //操作人姓名
    public String operateId = "";           //操作人用户编号
    public String operateIdCard="";        //操作人身份证号码
    public String operateTime = "";         //操作时间
    public String isUpload = "";            //是否已上传
    public String uploadTime = "";          //上传时间
}
