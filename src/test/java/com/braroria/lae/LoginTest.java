/*
 * Covers the first start, a later start, login checks, the clearing that a successful login runs,
 * and CreateData. Tests start the app through AppRunner and then read state straight from
 * SharedPreferences, the card's database files and Steps.query. The clearing test builds records
 * through the app's own writers with addRecords, lowers the kept counts, logs in, and then
 * compares the remaining ids per table with the expected survivors. Ids from the create*Id calls
 * grow with each call, so ordering by id puts rows in creation order.
 */
package com.braroria.lae;

import static com.braroria.lae.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Spinner;

import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.activity.login.LoginActivity;
import com.braroria.lae.impls.CreateData;
import com.braroria.lae.impls.Send;
import com.braroria.lae.impls.SendGoods;
import com.braroria.lae.impls.Settings;
import com.braroria.lae.impls.Take;
import com.braroria.lae.impls.TakeGoods;
import com.braroria.lae.impls.User;
import com.braroria.lae.models.SendExpressInfo;
import com.braroria.lae.models.SendGoodsInfo;
import com.braroria.lae.models.TakeExpressInfo;
import com.braroria.lae.models.TakeGoodsInfo;
import com.braroria.lae.models.UserInfo;
import com.braroria.utils.MyFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The first start, logging in with its clearing task, and CreateData. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * File names under HDLAE/database/ that the first start must copy. LoginHelpersTest reuses
	 * them to check that nothing creates these files early.
	 */
	static final String[] DATABASES = { "dic", "express", "log", "region", "user", "Client" };

	@Test
	public void firstStartSeedsConfigCopiesDatabasesAndListsAdmin() {
		LoginActivity login = AppRunner.start();
		Context ctx = AppRunner.context();
		assertEquals("", Settings.getCompanyId(ctx));
		// Server address and port are joined into one string to check both seeded values in one
		// assertion.
		assertEquals("server.example:8002", Settings.getServerIP(ctx) + ":" + Settings.getServerPort(ctx));
		assertEquals(5000, Settings.getMaxLogNum(ctx));
		assertEquals(100, Settings.getMaxUploadStayNum(ctx));
		assertEquals(3, Settings.getCardIdCheckLevel(ctx));
		assertEquals(20, Settings.getNetTimeout(ctx));
		// Each id counter exists after the first start with a value of at least 0; -1 would mean
		// it is missing.
		for (String counter : new String[] { "sendid", "takeid", "sendGoodsid", "takeGoodsid", "clientid" })
			assertTrue(counter, ctx.getSharedPreferences(counter, Context.MODE_PRIVATE).getInt("id", -1) >= 0);
		for (String db : DATABASES)
			assertTrue(db, new File(MyFile.getSDPath() + "HDLAE/database/" + db + ".db3").isFile());
		// Only the admin exists, so the user spinner holds one entry, selects it and is enabled.
		Spinner users = (Spinner) login.findViewById(R.id.spinnerUser);
		assertEquals(1, users.getCount());
		assertEquals(AppRunner.ADMIN, users.getSelectedItem());
		assertTrue(users.isEnabled());
	}

	/** A later start copies nothing over the card's databases and keeps the settings and the operator. */
	@Test
	public void laterStartKeepsDatabasesSettingsAndOperator() {
		AppRunner.start();
		Context ctx = AppRunner.context();
		UserInfo user = new UserInfo();
		user.userId = "2";
		user.name = "张三";
		user.jobNum = "007";
		user.isSystem = "N";
		user.userPass = "abc";
		user.addTime = "20240105120000";
		// Adds a second operator straight through User, without going through the screens.
		assertTrue(new User().addUser(user));
		Settings.setMaxLogNum(ctx, 7);
		// Operator index 1 makes the next start select the added operator's name-jobNum entry.
		Settings.setOperator(ctx, 1);
		Spinner users = (Spinner) AppRunner.start().findViewById(R.id.spinnerUser);
		assertEquals(2, users.getCount());
		assertEquals("张三-007", users.getSelectedItem());
		assertEquals(7, Settings.getMaxLogNum(ctx));
	}

	@Test
	public void loginWithTheRightPasswordOpensHome() {
		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		Context ctx = AppRunner.context();
		assertFalse(home.isFinishing());
		// A successful login stores the user's id, job number, name and system flag in the
		// settings.
		assertEquals("1", Settings.getUserId(ctx));
		assertEquals("admin", Settings.getJobNum(ctx));
		assertEquals("管理员", Settings.getUserName(ctx));
		assertEquals("Y", Settings.getIsSystem(ctx));
	}

	@Test
	public void loginRefusesAnEmptyOrWrongPassword() {
		LoginActivity login = AppRunner.start();
		// A password of spaces only counts as empty.
		AppRunner.typeLogin(login, AppRunner.ADMIN, "  ");
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		AppRunner.typeLogin(login, AppRunner.ADMIN, "654321");
		assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A refused login starts no activity and stores no user id.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", Settings.getUserId(AppRunner.context()));
	}

	/**
	 * Per record type: 4 uploaded rows of the admin, 1 not uploaded and 1 uploaded of another
	 * operator, with 2 kept: the admin's two oldest uploaded rows go, with their photos. The log
	 * keeps its newest 5 rows and then records the clearing.
	 */
	@Test
	public void loginClearsUploadedRecordsAndLogsBeyondTheKeptNumbers() throws Exception {
		LoginActivity login = AppRunner.start();
		AppRunner.activate("3");
		Context ctx = AppRunner.context();
		// Keeps 2 uploaded records per type and 5 log rows.
		Settings.setMaxUploadStayNum(ctx, 2);
		Settings.setMaxLogNum(ctx, 5);
		List<List<String>> ids = new ArrayList<List<String>>();
		// Rows 0 to 3 are the admin's uploaded rows, row 4 is the admin's not uploaded, and row 5
		// belongs to operator "2". Rows 0 and 2 get photos. The admin has four uploaded rows and 2
		// are kept, so rows 0 and 1 must go.
		for (int i = 0; i < 6; i++)
			ids.add(addRecords(ctx, i == 5 ? "2" : "1", i == 4 ? "0" : "1", i == 0 || i == 2));
		// Characters 17 to 24 of the send id name the photo's day folder.
		String photo = MyFile.getSDPath() + "HDLAE/photo/" + ids.get(0).get(0).substring(17, 25) + "/";
		assertTrue(new File(photo + ids.get(0).get(0) + ".jpg").isFile());

		AppRunner.typeLogin(login, AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		// Clearing runs before the login screen finishes, so the checks wait for that.
		AppRunner.waitFor(login::isFinishing);

		// Table names are written as the database spells them. Each pairs with its id column.
		String[][] tables = { { "T_SendExperss", "F_SENDID" }, { "T_TakeExperss", "F_TAKEID" },
				{ "T_WLSendGoods", "F_SENDID" }, { "T_WLReceiveGoods", "F_RECEIVEID" } };
		for (int t = 0; t < tables.length; t++) {
			List<String> left = new ArrayList<String>();
			for (Map<String, String> row : query("express", tables[t][0], tables[t][1], null, tables[t][1]))
				left.add(row.get(tables[t][1]));
			List<String> kept = new ArrayList<String>();
			for (int i = 2; i < 6; i++)
				kept.add(ids.get(i).get(t));
			assertEquals(tables[t][0], kept, left);
		}
		// Both the post photo and the G-prefixed goods photo of deleted row 0 are gone, while row
		// 2's photo stays.
		assertFalse(new File(photo + ids.get(0).get(0) + ".jpg").exists());
		assertFalse(new File(photo + "G" + ids.get(0).get(0) + ".jpg").exists());
		assertTrue(new File(photo + ids.get(2).get(0) + ".jpg").isFile());

		// The five newest rows are kept, the newest of them the take-goods clearing of 2 rows, and
		// then the log clearing entry is added after them.
		List<Map<String, String>> log = query("log", "Log", "Content", null, "LogId");
		assertEquals(6, log.size());
		assertEquals("清理收货信息历史记录成功,共清理2条", log.get(4).get("Content"));
		assertTrue(log.get(5).get("Content"), log.get(5).get("Content").startsWith("清理日志成功,共清理"));
		AppRunner.next(login, HomeActivity.class);
	}

	@Test
	public void createDataInsertsItsRowsInOneTransaction() {
		AppRunner.start();
		AppRunner.activate("3");
		Context ctx = AppRunner.context();
		assertTrue(CreateData.create(ctx, 16));
		// Counts of car, exchange, accident, suspect and worker rows after creating 16.
		assertEquals("16 16 2 2 16", counts());

		// The odd row's exchange insert fails on the quote in the company name: nothing is kept.
		ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("company_name", "O'Neil物流").commit();
		assertFalse(CreateData.create(ctx, 2));
		assertEquals("16 16 2 2 16", counts());
	}

	private static String counts() {
		// Joins the five counts with single spaces, in table order.
		String ret = "";
		for (String table : new String[] { "T_CAR", "T_EXCHANGE", "T_ACCIDENT", "T_SUSPECT", "T_Worker" })
			ret += (ret.isEmpty() ? "" : " ") + query("express", table, "COUNT(1) AS NUM", null, null).get(0).get("NUM");
		return ret;
	}

	/** One record of each type through the app's writers; returns their ids (send, take, sendGoods, takeGoods). */
	private static List<String> addRecords(Context ctx, String userId, String uploaded, boolean photos) throws Exception {
		List<String> ids = new ArrayList<String>();
		SendExpressInfo send = new SendExpressInfo();
		// Each createSendId call takes the next id from the counter, so later records sort after
		// earlier ones.
		send.sendId = new Send().createSendId(ctx);
		send.operateId = userId;
		send.isUpload = uploaded;
		send.postPerson = "李四";
		if (photos) {
			// The temp photos are given as paths, and addSend puts them under the photo day
			// folder, as the clearing test checks.
			send.postPhoto = tempFile("photoSend.jpg");
			send.goodsPhoto = tempFile("photoGSend.jpg");
		}
		assertTrue(new Send().addSend(send));
		ids.add(send.sendId);
		TakeExpressInfo take = new TakeExpressInfo();
		take.takeId = new Take().createTakeId(ctx);
		take.operateId = userId;
		take.isUpload = uploaded;
		assertTrue(new Take().addTake(take));
		ids.add(take.takeId);
		SendGoodsInfo sendGoods = new SendGoodsInfo();
		sendGoods.sendId = new SendGoods().createSendGoodsId(ctx);
		sendGoods.operateId = userId;
		sendGoods.isUpload = uploaded;
		assertTrue(new SendGoods().addSendGoods(sendGoods));
		ids.add(sendGoods.sendId);
		TakeGoodsInfo takeGoods = new TakeGoodsInfo();
		takeGoods.receiveId = new TakeGoods().createTakeGoodsId(ctx);
		takeGoods.operateId = userId;
		takeGoods.isUpload = uploaded;
		assertTrue(new TakeGoods().addTakeGoods(takeGoods));
		ids.add(takeGoods.receiveId);
		return ids;
	}

	private static String tempFile(String name) {
		// write returns the path it wrote, which becomes the record's photo field.
		return write(MyFile.getSDPath() + "HDLAE/temp/" + name, new byte[] { 1, 2, 3 });
	}
}
