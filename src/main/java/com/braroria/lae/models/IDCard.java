package com.braroria.lae.models;

/**
 * Card reader result with every text field defaulting to empty. photoPath only names the BMP file;
 * the caller loads the image.
 */
public class IDCard {
    public String id = "";
    public String name = "";			//姓名
    public String sex = "";			    //性别
    public String sexCode = "";         //性别代码
    public String nation = "";			//民族
    public String nationCode = "";      //民族代码
    public String birthday = "";		//出生日期
    public String address = "";		    //地址
    public String organ = "";			//签发机关
    public String startDate = "";		//开始有效期
    public String endDate = "";			//结束有效期
    public String photoPath = "";		//头像文件的绝对路径 BMP格式(需自已按文件路径读取)
}
