package com.braroria.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One connection to getSDPath() + dbPath. A missing database file is never created: only
 * Login.initDatabase provisions the files. Errors go to android.util.Log, never MyLog, because
 * MyLog writes through this class.
 */
public class MySqlite {
	
	private static String TAG = "MySqlite";
	
	private String mDbPath;
	private SQLiteDatabase mDb = null;
	private ContentValues mValues = new ContentValues();
	
	public MySqlite(String dbPath){
		this.mDbPath = dbPath;
	}
	
	/**
	 * Every call gets its own instance and connection, so one thread's close() never breaks
	 * another thread's work on the same file.
	 */
	public static MySqlite getInstance(String dbPath){
		return new MySqlite(dbPath);
	}
	
	/**
	 * Opens read/write. True when open (also when already open); false when the card or the file
	 * is missing or the open fails.
	 */
	public boolean open(){
		if (mDb != null && mDb.isOpen()){
			return true;
		}
		String sdPath = MyFile.getSDPath();
		if (sdPath.length() == 0 || !new File(sdPath + mDbPath).isFile()){
			return false;
		}
		try{
			// No CREATE_IF_NECESSARY; NO_LOCALIZED_COLLATORS keeps Android from adding its
			// android_metadata table.
			mDb = SQLiteDatabase.openDatabase(sdPath + mDbPath, null,
					SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			return true;
		}catch(Exception ex){
			mDb = null;
			Log.e(TAG, "open->" + mDbPath + "->" + ex.getMessage());
			return false;
		}
	}
	
	/**
	 * Same as open() for this instance's own dbPath (log.db3, or express.db3 when clearing).
	 */
	public boolean openLog(){
		return open();
	}
	
	public void close(){
		if (mDb != null){
			try{
				mDb.close();
			}catch(Exception ex){
				Log.e(TAG, "close->" + ex.getMessage());
			}
			mDb = null;
		}
	}
	
	public void clearValues(){
		mValues.clear();
	}
	
	//null写入为SQL NULL
	public void setValue(String column, String value){
		mValues.put(column, value);
	}
	
	/**
	 * True if a row was inserted; a constraint error gives false.
	 */
	public boolean insert(String table){
		try{
			return mDb.insert(table, null, mValues) != -1;
		}catch(Exception ex){
			Log.e(TAG, "insert->" + ex.getMessage());
			return false;
		}
	}
	
	//返回修改的行数
	public int update(String table, String where, String[] whereArgs){
		try{
			return mDb.update(table, mValues, where, whereArgs);
		}catch(Exception ex){
			Log.e(TAG, "update->" + ex.getMessage());
			return 0;
		}
	}
	
	//返回删除的行数
	public int delete(String table, String where, String[] whereArgs){
		try{
			return mDb.delete(table, where, whereArgs);
		}catch(Exception ex){
			Log.e(TAG, "delete->" + ex.getMessage());
			return 0;
		}
	}
	
	/**
	 * Runs one statement without bind arguments. False on any SQL error.
	 */
	public boolean execSQL(String sql){
		try{
			mDb.execSQL(sql);
			return true;
		}catch(Exception ex){
			Log.e(TAG, "execSQL->" + ex.getMessage());
			return false;
		}
	}
	
	public boolean isExist(String table, String column, String where, String[] whereArgs){
		List<Map<String,String>> list = query(table, new String[]{column}, where, whereArgs, null, "1");
		return list != null && list.size() > 0;
	}
	
	/**
	 * The fifth argument is ORDER BY, the sixth LIMIT ("offset,count" or a plain count, passed
	 * through as it is).
	 */
	public List<Map<String,String>> query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit){
		return query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
	}
	
	/**
	 * One map per row, keyed by the cursor's column name (the alias for AS expressions). Every
	 * value is a String, and SQL NULL comes back as null. No rows gives an empty list; an error
	 * (or a closed database) gives null.
	 */
	public List<Map<String,String>> query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit){
		Cursor cursor = null;
		try{
			cursor = mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			List<Map<String,String>> list = new ArrayList<Map<String,String>>();
			while (cursor.moveToNext()){
				Map<String,String> row = new LinkedHashMap<String,String>();
				for (int i = 0; i < cursor.getColumnCount(); i++){
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(row);
			}
			return list;
		}catch(Exception ex){
			Log.e(TAG, "query->" + ex.getMessage());
			return null;
		}finally{
			if (cursor != null){
				cursor.close();
			}
		}
	}
	
	public void beginTransaction(){
		mDb.beginTransaction();
	}
	
	/**
	 * Marks the transaction successful; endTransaction then commits it.
	 */
	public boolean commitTransaction(){
		try{
			mDb.setTransactionSuccessful();
			return true;
		}catch(Exception ex){
			Log.e(TAG, "commitTransaction->" + ex.getMessage());
			return false;
		}
	}
	
	/**
	 * Commits if commitTransaction was called, rolls back otherwise. A no-op when no transaction
	 * is active or the database is not open.
	 */
	public void endTransaction(){
		if (mDb != null && mDb.isOpen() && mDb.inTransaction()){
			mDb.endTransaction();
		}
	}
}
