/*
 * Builds the home-screen summary texts: the device activation check, counts of users and clients,
 * and counts of uploaded versus not-yet-uploaded records in four record tables. Each get*Info
 * method first calls validate, which reads the company id and name from Settings and, on failure,
 * leaves a message in the static msg that getMsg hands back once and clears. statistics opens the
 * express database, fills a StatInfo through one or all four stat helpers chosen by a STAT_
 * constant, and closes it. Texts are written as small HTML snippets with green bold numbers and
 * flattened to plain strings through Html.fromHtml.
 */
package com.braroria.lae.impls;

import android.content.Context;
import android.text.Html;

import com.braroria.lae.models.StatInfo;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.List;
import java.util.Map;

public class Home
{
	/**
	 * Selectors for statistics(): STAT_ALL runs all four helpers and each other value runs one. A
	 * value outside these five matches no case, so no helper runs.
	 */
	public static final int STAT_ALL = 4;
	public static final int STAT_TAKE = 1;
	public static final int STAT_TAKE_GOODS = 3;
	public static final int STAT_SEND = 0;
	public static final int STAT_SEND_GOODS = 2;
	
	
	/**
	 * Pending validation message, static and so shared by every caller; only validate sets it and
	 * only getMsg resets it.
	 */
	private static String msg;
	
	/**
	 * Read-once accessor: it returns the pending message and resets it to null, so a second call
	 * with no new validate failure in between yields null.
	 */
	public static String getMsg()
	{
		String temp = msg;
		
		msg = null;
		
		return temp;
	}
	
	/**
	 * The device counts as activated only when both the company id and the company name from
	 * Settings are non-null and non-empty; a successful check leaves msg as it was.
	 */
	public static boolean validate(Context context)
	{
		String companyId = Settings.getCompanyId(context);
		String companyName = Settings.getCompanyName(context);
		
		if (companyId != null && companyId.length() > 0 && companyName != null && companyName.length() > 0)
		{
			return true;
		}
		else
		{
			// Message telling the user the device is not activated and must be activated first;
			// callers read it back through getMsg.
			msg = "设备未激活，请先激活设备！";
			
			return false;
		}
	}
	
	/**
	 * Always returns a StatInfo, even when the database cannot be opened; in that case no helper
	 * runs and the fields keep the values StatInfo's constructor gives them.
	 */
	public static StatInfo statistics(int type, Context context)
	{
		StatInfo statInfo = new StatInfo();
		String userId = null;
		// The express database holds all four tables that the helpers query.
		MySqlite sqlite = MySqlite.getInstance("HDLAE/database/express.db3");
		
		
		if (!sqlite.open())
		{
			
		}
		else
		{
			// The helpers treat user id "1" as seeing every record and any other id as a filter on
			// F_OPERUSERID.
			userId = Settings.getUserId(context);
			try
			{
				switch (type)
				{
				case STAT_ALL:
					statSend(sqlite, statInfo, userId);
					statTake(sqlite, statInfo, userId);
					statSendGoods(sqlite, statInfo, userId);
					statTakeGoods(sqlite, statInfo, userId);
					break;
				case STAT_SEND:
					statSend(sqlite, statInfo, userId);
					break;
				case STAT_TAKE:
					statTake(sqlite, statInfo, userId);
					break;
				case STAT_SEND_GOODS:
					statSendGoods(sqlite, statInfo, userId);
					break;
				case STAT_TAKE_GOODS:
					statTakeGoods(sqlite, statInfo, userId);
					break;
				}
			}
			finally
			{
				// Closing in finally releases the database even if a helper throws; the helpers
				// catch their own exceptions, so this mostly covers the switch itself.
				sqlite.close();
			}
		}
		
		return statInfo;
	}
	
	//统计用户信息
	public static String statUser()
	{
		// Defaults to "1" and is returned unchanged if the database cannot be opened, the query
		// returns no rows, or the query throws.
		String ret = "1";
		MySqlite sqlite = MySqlite.getInstance("HDLAE/database/user.db3");
		
		if (!sqlite.open())
		{
			return ret;
		}
		else
		{
			try
			{
				// Counts only rows whose F_ISSYSTEM is 'N'; the one aggregate row carries the
				// count under the alias F_COUNT.
				List<Map<String, String>> list = sqlite.query("T_UserInfo", new String[]{"COUNT(1) AS F_COUNT"}, "F_ISSYSTEM='N'", null, null, null);
				
				if (list != null && list.size() > 0)
				{
					ret = list.get(0).get("F_COUNT");
				}
			}
			catch (Exception e)
			{
				MyLog.e("Home->statUser()" + e.getMessage());
			}
			finally
			{
				sqlite.close();
			}
		}
		
		return ret;
	}
	
	//统计客户信息
	public static String statClient()
	{
		// Same default and fallbacks as statUser, but it counts every row of T_ClientInfo with no
		// filter.
		String ret = "1";
		MySqlite sqlite = MySqlite.getInstance("HDLAE/database/Client.db3");
		
		if (!sqlite.open())
		{
			return ret;
		}
		else
		{
			try
			{
				List<Map<String, String>> list = sqlite.query("T_ClientInfo", new String[]{"COUNT(1) AS F_COUNT"}, null, null, null, null);
				
				if (list != null && list.size() > 0)
				{
					ret = list.get(0).get("F_COUNT");
				}
			}
			catch (Exception e)
			{
				MyLog.e("Home->statClient()" + e.getMessage());
			}
			finally
			{
				sqlite.close();
			}
		}
		
		return ret;
	}
	
	//统计寄件信息
	public static void statSend(MySqlite sqlite, StatInfo statInfo, String userId)
	{
		List<Map<String, String>> tempList = null;
		
		// Both counters are reset to "0" first, so an upload state with no rows still reads as
		// zero instead of a value left from an earlier run.
		statInfo.sendNoUpload = "0";
		statInfo.sendUpload = "0";
		try
		{
			// User id "1" counts every record, and any other user counts only the rows they
			// operated. The query groups by F_ISUPLOAD, so it returns at most one row per flag
			// value.
			if (userId.equals("1"))
			{
				tempList = sqlite.query("T_SendExperss", new String[]{"COUNT(1) AS F_COUNT", "F_ISUPLOAD"}, null, null, "F_ISUPLOAD", null, null, null);
			}
			else
			{
				tempList = sqlite.query("T_SendExperss", new String[]{"COUNT(1) AS F_COUNT", "F_ISUPLOAD"}, "F_OPERUSERID=?", new String[]{userId}, "F_ISUPLOAD", null, null, null);
			}
			
			if (tempList != null && tempList.size() > 0)
			{
				for (Map<String, String> map : tempList)
				{
					// Flags are trimmed before comparison, and rows with any flag other than "1"
					// or "0" are ignored. Example: groups (" 1", 5) and ("0", 2) give sendUpload
					// "5" and sendNoUpload "2".
					if (map.get("F_ISUPLOAD").trim().equals("1"))
					{
						statInfo.sendUpload = map.get("F_COUNT");
					}
					else if (map.get("F_ISUPLOAD").trim().equals("0"))
					{
						statInfo.sendNoUpload = map.get("F_COUNT");
					}
				}
			}
		}
		catch (Exception e)
		{
			MyLog.e("Home->statSend()" + e.getMessage());
		}
	}
	
	//统计收件信息
	public static void statTake(MySqlite sqlite, StatInfo statInfo, String userId)
	{
		List<Map<String, String>> tempList = null;
		
		// Same reset-to-"0", per-user filter and per-flag grouping as statSend, applied to
		// T_TakeExperss and the take fields.
		statInfo.takeNoUpload = "0";
		statInfo.takeUpload = "0";
		try
		{
			if (userId.equals("1"))
			{
				tempList = sqlite.query("T_TakeExperss", new String[]{"COUNT(1) AS F_COUNT", "F_ISUPLOAD"}, null, null, "F_ISUPLOAD", null, null, null);
			}
			else
			{
				tempList = sqlite.query("T_TakeExperss", new String[]{"COUNT(1) AS F_COUNT", "F_ISUPLOAD"}, "F_OPERUSERID=?", new String[]{userId}, "F_ISUPLOAD", null, null, null);
			}
			
			if (tempList != null && tempList.size() > 0)
			{
				for (Map<String, String> map : tempList)
				{
					if (map.get("F_ISUPLOAD").trim().equals("1"))
					{
						statInfo.takeUpload = map.get("F_COUNT");
					}
					else if (map.get("F_ISUPLOAD").trim().equals("0"))
					{
						statInfo.takeNoUpload = map.get("F_COUNT");
					}
				}
			}
		}
		catch (Exception e)
		{
			MyLog.e("Home->statTake()" + e.getMessage());
		}
	}
	
	//统计发货信息
	public static void statSendGoods(MySqlite sqlite, StatInfo statInfo, String userId)
	{
		List<Map<String, String>> tempList = null;
		// Same scheme as statSend, applied to T_WLSendGoods and the sendGoods fields.
		statInfo.sendGoodsNoUpload = "0";
		statInfo.sendGoodsUpload = "0";
		try
		{
			if (userId.equals("1"))
			{
				tempList = sqlite.query("T_WLSendGoods", new String[]{"COUNT(1) AS F_COUNT", "F_ISUPLOAD"}, null, null, "F_ISUPLOAD", null, null, null);
			}
			else
			{
				tempList = sqlite.query("T_WLSendGoods", new String[]{"COUNT(1) AS F_COUNT", "F_ISUPLOAD"}, "F_OPERUSERID=?", new String[]{userId}, "F_ISUPLOAD", null, null, null);
			}
			
			if (tempList != null && tempList.size() > 0)
			{
				for (Map<String, String> map : tempList)
				{
					if (map.get("F_ISUPLOAD").trim().equals("1"))
					{
						statInfo.sendGoodsUpload = map.get("F_COUNT");
					}
					else if (map.get("F_ISUPLOAD").trim().equals("0"))
					{
						statInfo.sendGoodsNoUpload = map.get("F_COUNT");
					}
				}
			}
		}
		catch (Exception e)
		{
			MyLog.e("Home->statSendGoods()" + e.getMessage());
		}
	}
	
	//统计收货信息
	public static void statTakeGoods(MySqlite sqlite, StatInfo statInfo, String userId)
	{
		List<Map<String, String>> tempList = null;
		// Same scheme as statSend, applied to T_WLReceiveGoods and the takeGoods fields.
		statInfo.takeGoodsNoUpload = "0";
		statInfo.takeGoodsUpload = "0";
		try
		{
			if (userId.equals("1"))
			{
				tempList = sqlite.query("T_WLReceiveGoods", new String[]{"COUNT(1) AS F_COUNT", "F_ISUPLOAD"}, null, null, "F_ISUPLOAD", null, null, null);
			}
			else
			{
				tempList = sqlite.query("T_WLReceiveGoods", new String[]{"COUNT(1) AS F_COUNT", "F_ISUPLOAD"}, "F_OPERUSERID=?", new String[]{userId}, "F_ISUPLOAD", null, null, null);
			}
			
			if (tempList != null && tempList.size() > 0)
			{
				for (Map<String, String> map : tempList)
				{
					if (map.get("F_ISUPLOAD").trim().equals("1"))
					{
						statInfo.takeGoodsUpload = map.get("F_COUNT");
					}
					else if (map.get("F_ISUPLOAD").trim().equals("0"))
					{
						statInfo.takeGoodsNoUpload = map.get("F_COUNT");
					}
				}
			}
		}
		catch (Exception e)
		{
			MyLog.e("Home->statTakeGoods()" + e.getMessage());
		}
	}
	
	//获取企业信息
	public static String getCompangInfo(Context context)
	{
		String ret = "";
		// Industry type "1" is shown as a logistics enterprise, "2" as an express enterprise, and
		// any other value as a combined logistics-and-express enterprise.
		String fixedInfo = "企业名称：%s<br/>企业类型：%s";
		
		//检查设备激活情况
		if (!Home.validate(context))
		{
			ret = Home.getMsg();
		}
		else
		{
			//企业信息
			ret = String.format(fixedInfo, Settings.getCompanyName(context), Settings.getIndustryType(context).equals("1")?"物流企业":Settings.getIndustryType(context).equals("2")?"快递企业":"物流快递企业");
			//用户信息
			if (Settings.getIsSystem(context).equals("N"))
			{
				// Non-system users (IsSystem "N") get an extra line with user name and job number;
				// it is appended to the already formatted text, which then goes through a second
				// format pass.
				fixedInfo = ret + "<br/>用户信息：%s-%s";
				ret = String.format(fixedInfo, Settings.getUserName(context), Settings.getJobNum(context));
			}
			
			// fromHtml turns the br tags into line breaks, and toString keeps only the plain
			// characters.
			ret = Html.fromHtml(ret).toString();
		}
		
		return ret;
	}
	
	//获取用户信息
	public static String getUserInfo(Context context)
	{
		String ret = "";
		String fixedInfo = "<font color='green'><b> %d </b></font>";
		
		//检查设备激活情况
		if (!Home.validate(context))
		{
			ret = Home.getMsg();
		}
		else
		{
			// statUser returns the count as text and falls back to "1" when the database cannot be
			// read, so in that case this reports one user.
			int userNum = Integer.parseInt(Home.statUser());
			
			//用户信息
			if (userNum <= 0)
			{
				ret = "您还未登记用户信息";
			}
			else
			{
				// The green bold snippet is spliced into the sentence before formatting, so the %d
				// lands inside the tags.
				ret = "当前用户为管理员，共登记普通用户" + fixedInfo + "人";
				ret = String.format(ret, userNum);
				
				ret = Html.fromHtml(ret).toString();
			}
		}
		
		return ret;
	}
	
	//获取客户信息
	public static String getClientInfo(Context context)
	{
		String ret = "";
		String fixedInfo = "<font color='green'><b> %s </b></font>";
		String fixedInfo1 = "<font color='green'><b> %d </b></font>";
		
		//检查设备激活情况
		if (!Home.validate(context))
		{
			ret = Home.getMsg();
		}
		else
		{
			// Queries the client database directly, rather than through statClient, so that it can
			// split the count by F_CLIENTTYPE.
			MySqlite sqlite = MySqlite.getInstance("HDLAE/database/Client.db3");
			
			if (!sqlite.open())
			{
				// When the database cannot be opened, the method returns the text "1" instead of a
				// sentence.
				return "1";
			}
			else
			{
				String corpClientCount = "0";
				String personClientCount = "0";
				try
				{
					List<Map<String, String>> list = sqlite.query("T_ClientInfo", new String[]{"COUNT(1) AS F_COUNT", "F_CLIENTTYPE"}, null, null, "F_CLIENTTYPE", null, null, null);
					
					if (list != null && list.size() > 0)
					{
						// ret first takes the first group's count, and every path that finishes
						// without an exception overwrites it below.
						ret = list.get(0).get("F_COUNT");
						for (Map<String, String> map : list)
						{
							// Type "1" counts as corporate clients and "0" as individual clients;
							// other types are left out of the total. Example: groups 1→3 and 0→4
							// give a total of 7.
							if (map.get("F_CLIENTTYPE").trim().equals("1"))
							{
								corpClientCount = map.get("F_COUNT");
							}
							else if (map.get("F_CLIENTTYPE").trim().equals("0"))
							{
								personClientCount = map.get("F_COUNT");
							}
						}
					}
					
					//客户信息
					int clientNum = Integer.parseInt(corpClientCount) + Integer.parseInt(personClientCount);
					if (clientNum <= 0)
					{
						ret = "您还未登记客户信息";
					}
					else
					{
						ret = "共登记客户信息" + fixedInfo1 + "人，企业客户" + fixedInfo + "人，个人客户" + fixedInfo + "人";
						// The arguments follow the template's order: the total as %d, then the
						// corporate and individual counts as %s.
						ret = String.format(ret, clientNum, corpClientCount, personClientCount);
						
						ret = Html.fromHtml(ret).toString();
					}
				}
				catch (Exception e)
				{
					MyLog.e("Home->statClient()" + e.getMessage());
				}
				finally
				{
					sqlite.close();
				}
			}
		}
		
		return ret;
	}
	
	//获取寄件信息
	public static String getSendInfo(Context context)
	{
		String ret = "";
		String fixedInfo = "<font color='green'><b> %s </b></font>";
		String fixedInfo1 = "<font color='green'><b> %d </b></font>";
		
		//检查设备激活情况
		if (!Home.validate(context))
		{
			ret = Home.getMsg();
		}
		else
		{
			// STAT_SEND fills only sendUpload and sendNoUpload, which are the only fields this
			// method reads.
			StatInfo statInfo = Home.statistics(Home.STAT_SEND, context);
			
			// The total is uploaded plus not uploaded; for example, 5 and 2 give 7, reported as 7
			// registered, 5 uploaded and 2 not uploaded.
			int sendNum = Integer.parseInt(statInfo.sendNoUpload) + Integer.parseInt(statInfo.sendUpload);
			if (sendNum <= 0)
			{
				ret = "您还未登记寄件信息";
			}
			else
			{
				ret = "共登记寄件信息" + fixedInfo1 + "条，已上传" + fixedInfo + "条，未上传" + fixedInfo + "条";
				ret = String.format(ret, sendNum, statInfo.sendUpload.trim(), statInfo.sendNoUpload.trim());
				
				ret = Html.fromHtml(ret).toString();
			}
		}
		
		return ret;
	}
	
	//获取收件信息
	public static String getTakeInfo(Context context)
	{
		String ret = "";
		String fixedInfo = "<font color='green'><b> %s </b></font>";
		String fixedInfo1 = "<font color='green'><b> %d </b></font>";
		
		//检查设备激活情况
		if (!Home.validate(context))
		{
			ret = Home.getMsg();
		}
		else
		{
			// STAT_TAKE fills only the two take fields read below, and the total is built the same
			// way as in getSendInfo.
			StatInfo statInfo = Home.statistics(Home.STAT_TAKE, context);
			
			int takeNum = Integer.parseInt(statInfo.takeNoUpload) + Integer.parseInt(statInfo.takeUpload);
			if (takeNum <= 0)
			{
				ret = "您还未登记收件信息";
			}
			else
			{
				ret = "共登记收件信息" + fixedInfo1 + " 条，已上传" + fixedInfo + "条，未上传" + fixedInfo + "条";
				ret = String.format(ret, takeNum, statInfo.takeUpload.trim(), statInfo.takeNoUpload.trim());
				
				ret = Html.fromHtml(ret).toString();
			}
		}
		
		return ret;
	}
	
	//获取发货信息
	public static String getSendGoodsInfo(Context context)
	{
		String ret = "";
		String fixedInfo = "<font color='green'><b> %s </b></font>";
		String fixedInfo1 = "<font color='green'><b> %d </b></font>";
		
		//检查设备激活情况
		if (!Home.validate(context))
		{
			ret = Home.getMsg();
		}
		else
		{
			if (!Home.validate(context))
			{
				ret = Home.getMsg();
			}
			else
			{
				// STAT_SEND_GOODS fills only the sendGoods fields; the total is their sum.
				StatInfo statInfo = Home.statistics(Home.STAT_SEND_GOODS, context);
				
				int sendGoodsNum = Integer.parseInt(statInfo.sendGoodsNoUpload) + Integer.parseInt(statInfo.sendGoodsUpload);
				if (sendGoodsNum <= 0)
				{
					ret = "您还未登记发货信息";
				}
				else
				{
					ret = "共登记发货信息" + fixedInfo1 + "条，已上传" + fixedInfo + "条，未上传" + fixedInfo + "条";
					ret = String.format(ret, sendGoodsNum, statInfo.sendGoodsUpload.trim(), statInfo.sendGoodsNoUpload.trim());
					
					ret = Html.fromHtml(ret).toString();
				}
			}
		}
		
		return ret;
	}
	
	//获取收货信息
	public static String getTakeGoodsInfo(Context context)
	{
		String ret = "";
		String fixedInfo = "<font color='green'><b> %s </b></font>";
		String fixedInfo1 = "<font color='green'><b> %d </b></font>";
		
		//检查设备激活情况
		if (!Home.validate(context))
		{
			ret = Home.getMsg();
		}
		else
		{
			// STAT_TAKE_GOODS fills only the takeGoods fields; the total is their sum.
			StatInfo statInfo = Home.statistics(Home.STAT_TAKE_GOODS, context);
			
			int takeGoodsNum = Integer.parseInt(statInfo.takeGoodsNoUpload) + Integer.parseInt(statInfo.takeGoodsUpload);
			if (takeGoodsNum <= 0)
			{
				ret = "您还未登记收货信息";
			}
			else
			{
				ret = "共登记收货信息" + fixedInfo1 + "条，已上传" + fixedInfo + "条，未上传" + fixedInfo + "条";
				ret = String.format(ret, takeGoodsNum, statInfo.takeGoodsUpload.trim(), statInfo.takeGoodsNoUpload.trim());
				
				ret = Html.fromHtml(ret).toString();
			}
		}
		
		return ret;
	}
}
