/*
 * Reads and trims the log table in the log database. Each method creates its own MySqlite for that
 * path, opens it with openLog, runs one query or statement, and closes it in finally. An exception
 * is logged and the method falls back to its default result, null or -1. getLogList pages rows in
 * descending LogId order, getLogDetails maps one row into a LogInfo, and clearup deletes the
 * lowest LogIds beyond a limit.
 */
package com.braroria.lae.impls;

import com.braroria.lae.models.LogInfo;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.List;
import java.util.Map;

public class Log
{
	/**
	 * 获取日志列表，按LogId倒序，支持分页
	 * @param selection 查询条件
	 * @param selectionArgs 查询条件参数
	 */
	public List<Map<String, String>> getLogList(String selection, String[] selectionArgs, int startRowId, int endRowId)
	{
		List<Map<String, String>> ret = null;
		
		MySqlite sqlite = new MySqlite("HDLAE/database/log.db3");
		if (sqlite.openLog())
		{
			try
			{
				// The paging bounds are passed as the text "startRowId,endRowId"; for example, 0
				// and 20 give "0,20".
				ret = sqlite.query("Log", null, selection, selectionArgs, "LogId DESC", startRowId + "," + endRowId);
			}
			catch (Exception e)
			{
				MyLog.e("Log->getLogList()" + e.getMessage());
			}
			finally
			{
				sqlite.close();
			}
		}
		return ret;
	}
	
	public LogInfo getLogDetails(String logId)
	{
		LogInfo ret = null;
		
		MySqlite sqlite = new MySqlite("HDLAE/database/log.db3");
		if (sqlite.openLog())
		{
			try
			{
				// Only the first matching row is used; null is returned when no row matches or the
				// database cannot be opened.
				List<Map<String, String>> list = sqlite.query("Log", null, "LogId=?", new String[]{logId}, null, null);
				
				if (list != null && list.size() > 0)
				{
					ret = new LogInfo();
					
					ret.logId = list.get(0).get("LogId");
					ret.level = list.get(0).get("Level");
					ret.content = list.get(0).get("Content");
					ret.userId = list.get(0).get("UserId");
					ret.userName = list.get(0).get("UserName");
				}
			}
			catch (Exception e)
			{
				MyLog.e("Log->getLogDetails()" + e.getMessage());
			}
			finally
			{
				sqlite.close();
			}
		}
		return ret;
	}
	
	/**
	 * 只保留maxRowNum条数据
	 * @param maxRowNum
	 * @return -1:失败或无需清理 n:已清理条数
	 */
	public int clearup(int maxRowNum)
	{
		// -1 is returned for an open failure, when no cleanup is needed, for a failed delete, and
		// for an exception.
		int ret = -1;
		MySqlite sqlite = new MySqlite("HDLAE/database/log.db3");
		
		if (!sqlite.openLog())
		{
			
		}
		else
		{
			try
			{
				int rowNum = 0;
				
				List<Map<String, String>> list = sqlite.query("Log", new String[]{"COUNT(1) AS NUM"}, null, null, null, null);
				if (list != null && list.size() > 0)
				{
					rowNum = Integer.parseInt(list.get(0).get("NUM"));
				}
				
				// When the count is at or below the limit, nothing is deleted and -1 is returned.
				if (rowNum > maxRowNum)
				{
					// Removes the rowNum - maxRowNum lowest LogIds. Example: 1200 rows with a
					// limit of 1000 deletes 200 rows and returns 200.
					String sql = "DELETE FROM Log WHERE LogId IN (SELECT LogId FROM Log ORDER BY LogId LIMIT " + (rowNum - maxRowNum) + " )";
					
					if (sqlite.execSQL(sql))
					{
						ret = rowNum - maxRowNum;
						MyLog.v("清理日志成功,共清理" + ret + "条");
					}
					else
					{
						MyLog.v("清理日志失败");
					}
				}
			}
			catch (Exception e)
			{
				ret = -1;
				MyLog.e("Log->clearup()" + e.getMessage());
			}
			finally
			{
				sqlite.close();
			}
		}
		
		return ret;
	}
}
