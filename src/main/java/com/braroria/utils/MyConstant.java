/*
 * Central constants: storage directories and database files built by concatenation onto the
 * relative APP_PATH, dictionary table names, list action codes with a page size, photo
 * directories, and the separator and status codes for uploads.
 */
package com.braroria.utils;

public class MyConstant {
	
	//应用基本配置
	public static final String App_PackageName ="com.braroria.lae";
	
	/**
	 * Every path is relative and ends with a slash, so a caller must prepend a root; for example,
	 * DB_LOG becomes "HDLAE/database/log.db3".
	 */
	public static final String APP_PATH = "HDLAE/";                           //程序目录
	public static final String DB_PATH = APP_PATH + "database/";              //数据库目录
	public static final String BACKUP_PATH = APP_PATH + "BACKUP/";            //备份目录
	public static final String TEMP_PATH = APP_PATH + "temp/";                //临时文件目录
	
	//数据库文件配置	
	public static final String DB_LOG = DB_PATH +"log.db3";                //日志文件
	
	public static final String DB_USER = DB_PATH +"user.db3";              //用户信息
	
	public static final String DB_DIC = DB_PATH +"dic.db3";                //字典信息
	
	public static final String DB_REG = DB_PATH +"region.db3";             //机构部门信息

	public static final String DB_CLIENT = DB_PATH +"Client.db3";          //对象档案信息
	
	public static final String DB_EXPRESS = DB_PATH +"express.db3";        //快递单
	
	//标准字典
	public static final String DIC_REGION = "T_Region";                    //行政区域
	public static final String DIC_NATION = "T_Nation";                    //民族
	public static final String DIC_SEX = "T_Sex";                          //性别
	public static final String DIC_TRANSPORT = "T_TransportMode";          //交通工具
	public static final String DIC_RANK = "T_Rank";                        //等级字典	
	
	
	//分页设置
	public static final int LIST_REFRESH = 1;                //第一页
	public static final int LIST_LOAD_MORE = 2;              //下一页
	public static final int LIST_ADD = 3;                    //添加
	public static final int LIST_EDIT = 4;                   //编辑
	public static final int LIST_DELETE = 5;                 //删除	
	public static final int LIST_QUERY = 6;                  //查询
	public static final int LIST_UPLOAD = 7;                 //上传
	/**
	 * Number of records shown on each page of a list.
	 */
	public static final int LIST_PAGE_SIZE = 50;             //记录页显示数量

	//照片相关路径
	public static final String PHOTO_NOW = APP_PATH + "photo/";            //现场照片地址
    public static final String PHOTO_USER = APP_PATH + "user/";            //用户头像地址
    /**
     * A subdirectory of PHOTO_NOW, so client photos live inside the site photo folder.
     */
    public static final String PHOTO_CLIENT = APP_PATH + "photo/client/";  //学生照片地址
 
	//上传分隔符
	public static final String UploadSeparator = "+";         //上传记分号分隔符
	
	/**
	 * The success and failure codes are strings, so results are compared as text, not as numbers.
	 */
	public static final String UploadSuccess = "102";         //上传正常返回
	public static final String UploadFail = "101";            //上传错误返回

}
