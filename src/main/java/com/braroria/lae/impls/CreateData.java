/*
 * Fills express.db3 with synthetic test rows for the car, exchange, accident, suspect and worker
 * tables. create loops rownum times and builds one registration number per iteration. It runs the
 * INSERT statements produced by the private builders inside a single transaction and commits only
 * if every statement succeeded. Each builder joins literal values in the table's column order and
 * varies them by the loop index.
 */
package com.braroria.lae.impls;

import android.content.Context;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

/**
 * 测试用造数
 * 造数，用于批量生成测试数据
 */

public class CreateData {
	
	/**
	 * Returns true only when every statement and the commit succeed. A rownum of 0 or less skips
	 * the loop, leaves ret false and commits nothing.
	 */
	public static boolean create(Context context,int rownum) {
        boolean ret = false;

        MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
        if (!db.open()) return ret;

        //当前公司代码
        String CompanyId = Settings.getCompanyId(context);
        
        try {
        	// Registration numbers are company ID plus short date plus "001" plus the index padded
        	// to three digits, so index 7 ends in 001007.
        	db.beginTransaction();
        	
            //向车辆信息表插入数据
            for (int i=0;i<rownum;i++){
            	
                //登记编号
                String regId = String.format("%s%s001%03d",CompanyId,MyDateTime.getNowShort(false),i);
                
                //车辆登记信息
                ret = db.execSQL(getSql4Car(regId,i));
                // Each later insert runs only if the previous one succeeded, chaining ret through
                // the iteration.
                if (ret) {
                	
                	//交接信息
                	ret = db.execSQL(getSql4Send(context,regId,i));
                }
                
                // Accident rows are added for i = 0, 10, 20 and so on, so rownum 25 yields 3 of
                // them.
                if (ret && i % 10 == 0) {
                	//事故信息
                	ret = db.execSQL(getSql4Accident(regId,i));
                }
                
                // Suspect rows are added for i = 0, 15, 30 and so on, so rownum 25 yields 2 of
                // them.
                if (ret && i % 15 == 0) {
                	//可疑信息
                	ret = db.execSQL(getSql4Suspect(regId,i));
                }
                
                // A worker row is added on every iteration, independent of the car rows.
                if (ret) {
	                //向从业人员信息库插入数据
	                ret = db.execSQL(getSql4Worker(CompanyId,i));
                }
                
                // A failed row ends the loop, so the batch is not committed.
                if (!ret) break;
            }
            
            // Commit happens only when every statement succeeded.
            if (ret) {
            	ret = db.commitTransaction();
            }
        	
		} catch (Exception ex) {
			ret = false;
			MyLog.e("CreateData->create()" + ex.getMessage());
		} finally {
			// endTransaction and close run in finally, whether the batch was committed, abandoned
			// or failed with an exception.
			db.endTransaction();
			db.close();
		}
        
        return ret;
    }
	
    /**
     * 生成车辆信息表数据的插入语句
     *
     * @param regId
     * @param id
     * @return 插入语句
     */
	private static String getSql4Car(String regId,int id) {
    	// The statement lists no column names, so the values must follow T_CAR's column order
    	// exactly. For example, id 42 gives plate digits 00042, and the VIN is "VIN" plus 14
    	// digits.
    	String sql = "insert into T_CAR values(";
        
    	//登记编号
    	sql += String.format("'%s',", regId);
    	
    	//车主
    	sql += String.format("'车主%d',", id);
    	
    	//车牌号码
    	sql += String.format("'蒙A%05d',", id);
    	
    	//VIN编码
    	sql += String.format("'VIN%014d',", id);
    	
    	//证件编号
    	sql += String.format("'%06d',", id);
    	
    	//车辆类型、厂牌型号、车身颜色及其余字段
    	sql += "'K33 轿车','宝马X6','J 黑','0','0','0','','0','0','')";
    	return sql;       
    }

    /**
     * 生成交接信息表数据的插入语句
     *
     * @param context
     * @param regId
     * @param id
     * @return 插入语句
     */
    private static String getSql4Send(Context context, String regId, int id) {
        // Even ids produce a row with a licence certificate, and odd ids a row with a border-pass
        // certificate and visa fields. Both branches must emit the same number of values because
        // no column list is given.
        String sql = "insert into T_EXCHANGE values('" + regId + "',";
        
        if (id % 2 == 0) {
        	//持证类别（72 驾驶证）
        	sql += "'72 驾驶证',";
        	
        	//证件编号：15042819900101****
        	sql += String.format("'15042819900101%04d',", id);
        	
        	//姓名
        	sql += String.format("'送车人%d','','',", id);
        	
        	//性别
        	if (id % 5 == 0) {
        		// Female when id is a multiple of 5, for example 10 in the even branch or 15 in
        		// the odd branch.
        		sql += "'2 女',";
        	} else {
        		sql += "'1 男',";
        	}
        	
        	//民族、生日、出生地、
        	sql += "'01 汉','19900101','150428','内蒙古赤峰市喀喇沁旗',";
        	
        	//联系电话及其余字段
        	sql += "'13000000001','','','','','','','',";
        	
        	//录入时间、录入人
        	sql += String.format("'%s',", MyDateTime.getNowShort(true));
        	sql += "'张三','0',";
        	
        	//其余字段
        	sql += "'','','','','','','','','','','',";
        	sql += "'','','','','','','','','','0','')";
        	
        } else {
        	//持证类别（60 边境通行证）
        	sql += "'60 边境通行证',";
        	
        	//证件编号：C*******
        	sql += String.format("'C%07d',", id);
        	
    		//姓名
        	sql += String.format("'VAN ANDSEN%d',", id);
        	
    		//姓、名
        	sql += String.format("'VAN',", id);
        	sql += String.format("'ANDSEN%d',", id);
        	
    		//性别、国籍、出生日期、
        	if (id % 5 == 0) {
        		sql += "'2 女',";
        	} else {
        		sql += "'1 男',";
        	}
        	sql += "'MNG 蒙古','19900101','','',";
        	
    		//电话、证件名称、证件号码
        	sql += "'13000000001','Z 【Z】职业签证',";
        	sql += String.format("'QZ%06d',", id);
        	
    		//日期、地点
        	sql += "'20200101','20100203', 'F132021 秦皇岛',";
        	
    		//所属公司名称
        	sql += String.format("'%s',", Settings.getCompanyName(context));
        	
    		//事由、录入时间、录入人
        	sql += "'03 商务',";
        	// The current time is stamped as entry time, so rows from one run share nearly the
        	// same value.
        	sql += String.format("'%s',", MyDateTime.getNowShort(true));
        	sql += "'张三','1',";
        	
    		//其余字段
        	sql += "'','','','','','','','','','','',";
        	sql += "'','','','','','','','','','0','')";
        }
        
        return sql;
    }

    /**
     * 生成事故信息表数据的插入语句
     *
     * @param regId
     * @param id
     * @return 插入语句
     */
    private static  String getSql4Accident(String regId, int id) {
    	// The notice number pads id to six digits, so 3 gives 000003.
    	String sql = "insert into T_ACCIDENT values(";
        
    	//登记编号
    	sql += String.format("'%s',", regId);
    	
    	//通报编号(蒙公交证字[2013]第****号)
    	sql += String.format("'蒙公交证字[2013]第%06d号',", id);
    	
    	//处理单位、受损部位、录入人
    	sql += "'内蒙古呼和浩特交警队','04 保险杠、防撞杆','张三',";
    	
    	//录入时间
    	sql += String.format("'%s',", MyDateTime.getNowShort(true));
    	
    	//备注
    	sql += "'','车辆事故信息测试用例')";
        return sql;
    }

	/**
	 * 可疑信息
	 * @param regId
	 * @param id
	 * @return
	 */
	private static  String getSql4Suspect(String regId, int id) {
		// Has the same shape as the accident row, with fixed description text and the current
		// time.
		String sql = "insert into T_SUSPECT values(";
		
		//登记编号
		sql += String.format("'%s',", regId);
		
		//可疑情况说明、录入人
		sql += "'6 交通肇事逃逸嫌疑车辆','张三',";
		
		//录入时间、
		sql += String.format("'%s',", MyDateTime.getNowShort(true));
		
		//备注
		sql += "'','车辆可疑信息测试用例')";
		return sql;
	}
	
	/**
     * 生成从业人员信息表数据的插入语句
     * @param companyId 公司代码
     * @param id
     * @return
     */
    private static String getSql4Worker(String companyId, int id) {
        // Uses the same prefix as the registration number but a four-digit index, so id 7 ends in
        // 0010007.
        String workerId = String.format("%s%s001%04d",companyId,MyDateTime.getNowShort(false),id);
                
        String sql = "insert into T_Worker values(";
        
        //从业人员工号
        sql += String.format("'%s',",workerId);
        
        //证件号码、姓名
        sql += String.format("'15042819900101%04d',", id);
        sql += String.format("'员工%d',", id);
        
        //性别（编号为5的倍数时为女）
        if (id % 5 == 0) {
    		// Female when id is a multiple of 5, matching the rule in the exchange rows.
    		sql += "'2 女',";
    	} else {
    		sql += "'1 男',";
    	}
        
        //民族、出生日期、籍贯
        sql += "'01 汉','19900101','150428','内蒙古赤峰市喀喇沁旗',";
        
        //住址代码、住址
        sql += "'150102','内蒙古呼和浩特市新城区',";
        
        //学历、婚姻状况、身高、血型、政治面貌
        sql += "'20 大学本科','10 未婚','170','1 A型','13  群众',";
        
        //电话号码及其余字段
        sql += "'13000000002','1000000000','20020125','0','','0','0','')";
        
        return sql;
    }

}
