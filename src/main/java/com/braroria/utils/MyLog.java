/*
 * Writes log entries as rows in the Log table of the log database, opening a new MySqlite
 * connection for each call and closing it in a finally block. If openLog returns false, the entry
 * is dropped silently. v stores only the level and content; e also stores the current user's id
 * and name.
 */
package com.braroria.utils;

import android.app.Activity;

public class MyLog extends Activity {
	    
	 
    public static void v(String content) {    	 
         MySqlite sqlLite = new MySqlite(MyConstant.DB_LOG);
         if(sqlLite.openLog()){
        	try{
				sqlLite.clearValues();   				
    		    sqlLite.setValue("Level","V");     
    			sqlLite.setValue("Content", content); 	
    			sqlLite.insert("Log");
        	}finally{
        		sqlLite.close();
        	}
         }
    } 
    
    public static void e(String content) {
         MySqlite sqlLite = new MySqlite(MyConstant.DB_LOG);
         if(sqlLite.openLog()){
        	 try{
				sqlLite.clearValues();   				
    		    sqlLite.setValue("Level","E");    
    			sqlLite.setValue("Content", content);	
    			
				// Reads MyApp.getInstance(), so calling e before the application's onCreate throws
				// a NullPointerException inside the try, and the connection is still closed.
				sqlLite.setValue("UserId",MyApp.getInstance().UserId);
				sqlLite.setValue("UserName", MyApp.getInstance().UserName);
    			
    			sqlLite.insert("Log");
        	 }finally{
        		sqlLite.close();
        	 }
          }  
    } 
 
}
