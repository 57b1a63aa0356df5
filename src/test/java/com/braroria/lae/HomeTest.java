/*
 * Drives the home screen under Robolectric after logging in through AppRunner, either as the admin
 * or as the operator that addOperator creates. Dashboard texts are checked against rows written
 * straight into the app's SQLite files by records and db, so every count comes from the screen's
 * own queries. Grids are checked by their cell titles and by the activity each cell starts. Tests
 * that need activation call AppRunner.activate with an industry type. The same device can be
 * activated again with another type and logged into afresh to see the grids follow it.
 */
package com.braroria.lae;

import static com.braroria.lae.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.braroria.lae.activity.AboutActivity;
import com.braroria.lae.activity.ComActivity;
import com.braroria.lae.activity.SysInfoActivity;
import com.braroria.lae.activity.client.ClientListActivity;
import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.activity.send.SendListActivity;
import com.braroria.lae.activity.sendGoods.SendGoodsListActivity;
import com.braroria.lae.activity.settings.BackupActivity;
import com.braroria.lae.activity.settings.LogActivity;
import com.braroria.lae.activity.settings.SettingsSystemActivity;
import com.braroria.lae.activity.take.TakeListActivity;
import com.braroria.lae.activity.takeGoods.TakeGoodsListActivity;
import com.braroria.lae.activity.user.UserAddActivity;
import com.braroria.lae.activity.user.UserListActivity;
import com.braroria.utils.MyFile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen: dashboard, app grid, settings grid, exit, info screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Before activation, every dashboard tip and every gated grid cell shows this text.
	 */
	static final String NOT_ACTIVATED = "设备未激活，请先激活设备！";
	/**
	 * The login name is the name and job number joined by a dash, matching the operator
	 * addOperator creates.
	 */
	static final String OPERATOR = "张三-1001";
	static final String OPERATOR_PWD = "111";
	/**
	 * Every dashboard tip text; all of them must read NOT_ACTIVATED before activation.
	 */
	static final int[] TIPS = { R.id.tvTipCompany, R.id.tvTipUser, R.id.tvTipClient, R.id.tvTipSend, R.id.tvTipTake,
			R.id.tvTipSendGoods, R.id.tvTipTakeGoods };

	@Test
	public void dashboardBeforeActivationSaysNotActivated() {
		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		for (int tip : TIPS)
			assertEquals(NOT_ACTIVATED, text(home, tip));
		// the admin's section for operators shows, the operators' manage and upload buttons do not
		assertEquals(View.VISIBLE, home.findViewById(R.id.rlUser).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.btnManageSend).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.btnBatchUploadSend).getVisibility());
	}

	@Test
	public void adminDashboardCountsAllRecordsByUploadState() {
		String operatorId = addOperator("3");
		// The admin counts every operator's rows: four send rows, two uploaded and two not, one of
		// them under a different operator id.
		records("T_SendExperss", "F_SENDID", operatorId, "1", "1", "0");
		records("T_SendExperss", "F_SENDID", "other", "0");
		records("T_TakeExperss", "F_TAKEID", operatorId, "0");
		records("T_WLReceiveGoods", "F_RECEIVEID", operatorId, "1");
		SQLiteDatabase db = db("Client.db3");
		// Client type 1 counts as an enterprise client and 0 as a personal one, giving two and
		// one.
		for (String type : new String[] { "1", "1", "0" })
			db.execSQL("INSERT INTO T_ClientInfo (F_CLIENTID, F_CLIENTTYPE) VALUES (?, ?)", new Object[] { "c" + Math.random(), type });
		db.close();

		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		assertEquals("企业名称：测试物流公司\n企业类型：物流快递企业", text(home, R.id.tvTipCompany));
		assertEquals("当前用户为管理员，共登记普通用户 1 人", text(home, R.id.tvTipUser));
		assertEquals("共登记客户信息 3 人，企业客户 2 人，个人客户 1 人", text(home, R.id.tvTipClient));
		assertEquals("共登记寄件信息 4 条，已上传 2 条，未上传 2 条", text(home, R.id.tvTipSend));
		assertEquals("共登记收件信息 1 条，已上传 0 条，未上传 1 条", text(home, R.id.tvTipTake));
		// With no send-goods rows the tip shows its empty message instead of zero counts.
		assertEquals("您还未登记发货信息", text(home, R.id.tvTipSendGoods));
		assertEquals("共登记收货信息 1 条，已上传 1 条，未上传 0 条", text(home, R.id.tvTipTakeGoods));
	}

	@Test
	public void operatorDashboardCountsOwnRecordsOfTheIndustryType() {
		// Industry type 2 is an express company, so only the express sections are expected.
		String operatorId = addOperator("2");
		records("T_SendExperss", "F_SENDID", operatorId, "1", "0", "0");
		// Another operator's row: the operator's own tip leaves it out, giving 3 in all, 1
		// uploaded and 2 pending.
		records("T_SendExperss", "F_SENDID", "other", "1");
		HomeActivity home = AppRunner.login(OPERATOR, OPERATOR_PWD);
		assertEquals("企业名称：测试物流公司\n企业类型：快递企业\n用户信息：张三-1001", text(home, R.id.tvTipCompany));
		assertEquals("共登记寄件信息 3 条，已上传 1 条，未上传 2 条", text(home, R.id.tvTipSend));
		// 快递: no goods sections; an operator gets no user section and no company settings
		for (int id : new int[] { R.id.rlSendGoods, R.id.rlTakeGoods, R.id.rlUser, R.id.btnSettingCompany })
			assertEquals(View.GONE, home.findViewById(id).getVisibility());
		for (int id : new int[] { R.id.rlSend, R.id.btnManageSend, R.id.btnBatchUploadSend, R.id.rlClient })
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
	}

	@Test
	public void adminAppGridOpensUserScreensBehindActivation() {
		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		assertEquals(Arrays.asList("用户登记", "用户管理"), titles(home, R.id.tvPage2));
		// Before activation the cell only raises the toast and starts nothing.
		click(home, R.id.tvPage2, "用户登记");
		assertEquals(NOT_ACTIVATED, toast());
		assertNull(shadowOf(home).getNextStartedActivity());

		AppRunner.activate("3");
		open(home, R.id.tvPage2, "用户登记", UserAddActivity.class);
		open(home, R.id.tvPage2, "用户管理", UserListActivity.class);
	}

	@Test
	public void operatorGridsFollowIndustryTypeAndOpenTheModules() {
		addOperator("1");
		HomeActivity home = AppRunner.login(OPERATOR, OPERATOR_PWD);
		// Type 1 shows only the goods cells, and an operator's settings grid lacks the admin's
		// system settings and backup cells.
		assertEquals(Arrays.asList("发货管理", "收货管理"), titles(home, R.id.tvPage2));
		assertEquals(Arrays.asList("同步时间", "日志管理", "个人信息", "设备信息", "关于"), titles(home, R.id.tvPage3));
		// A new activation shows in the grid only after a fresh login, so home is rebuilt after
		// each one.
		AppRunner.activate("2");
		home = AppRunner.login(OPERATOR, OPERATOR_PWD);
		assertEquals(Arrays.asList("寄件管理", "收件管理", "客户管理"), titles(home, R.id.tvPage2));

		AppRunner.activate("3");
		home = AppRunner.login(OPERATOR, OPERATOR_PWD);
		// Type 3 shows all five modules, and each title must start its own list screen.
		Object[][] cells = { { "寄件管理", SendListActivity.class }, { "收件管理", TakeListActivity.class },
				{ "发货管理", SendGoodsListActivity.class }, { "收货管理", TakeGoodsListActivity.class },
				{ "客户管理", ClientListActivity.class } };
		for (Object[] cell : cells)
			open(home, R.id.tvPage2, (String) cell[0], (Class<? extends Activity>) cell[1]);
	}

	@Test
	public void settingsGridOpensEachScreenWithTheGateWhereTheCodeHasIt() {
		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		assertEquals(Arrays.asList("系统设置", "备份与恢复", "同步时间", "日志管理", "个人信息", "设备信息", "关于"),
				titles(home, R.id.tvPage3));
		// Only these three cells work without activation.
		open(home, R.id.tvPage3, "系统设置", SettingsSystemActivity.class);
		// Device info and personal info are one SysInfoActivity told apart by the type extra: 2
		// here, 1 for personal info.
		assertEquals(2, open(home, R.id.tvPage3, "设备信息", SysInfoActivity.class).getIntent().getIntExtra("type", 0));
		open(home, R.id.tvPage3, "关于", AboutActivity.class);
		for (String gated : new String[] { "备份与恢复", "同步时间", "日志管理", "个人信息" }) {
			// Cleared before each click so the toast checked is the one this click raised, not one
			// left from the cell before.
			ShadowToast.reset();
			click(home, R.id.tvPage3, gated);
			assertEquals(gated, NOT_ACTIVATED, toast());
			assertNull(gated, shadowOf(home).getNextStartedActivity());
		}

		AppRunner.activate("3");
		open(home, R.id.tvPage3, "备份与恢复", BackupActivity.class);
		// The sync-time cell starts ComActivity with type SYNC_TIME rather than a screen of its
		// own.
		assertEquals(ComActivity.SYNC_TIME, open(home, R.id.tvPage3, "同步时间", ComActivity.class).getIntent().getIntExtra("type", 0));
		open(home, R.id.tvPage3, "日志管理", LogActivity.class);
		assertEquals(1, open(home, R.id.tvPage3, "个人信息", SysInfoActivity.class).getIntent().getIntExtra("type", 0));
	}

	@Test
	public void backAndLeftButtonAskBeforeExit() {
		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出程序吗？", message(dialog()));
		// In the exit dialog the negative button keeps the app running and the positive one
		// finishes the home screen.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());

		click(home, R.id.buttonLeft);
		assertEquals("确定要退出程序吗？", message(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void aboutAndInfoScreensShowTheirRows() {
		addOperator("2");
		HomeActivity home = AppRunner.login(OPERATOR, OPERATOR_PWD);
		AboutActivity about = open(home, R.id.tvPage3, "关于", AboutActivity.class);
		assertEquals("关于", text(about, R.id.textViewTitle));
		assertEquals("版本：V1.0 Build", text(about, R.id.textViewBuild));

		SysInfoActivity info = open(home, R.id.tvPage3, "个人信息", SysInfoActivity.class);
		assertEquals("个人信息", text(info, R.id.textViewTitle));
		// Label to value, as rows builds it from the info list.
		Map<String, String> rows = rows(info);
		assertEquals("1001", rows.get("工号"));
		assertEquals("张三", rows.get("姓名"));
		assertEquals("普通用户", rows.get("用户类型"));
		assertEquals("测试物流公司", rows.get("单位名称"));
		assertEquals("快递企业", rows.get("企业类型"));

		info = open(home, R.id.tvPage3, "设备信息", SysInfoActivity.class);
		assertEquals("设备信息", text(info, R.id.textViewTitle));
		rows = rows(info);
		assertEquals(AppRunner.TERMINAL_ID, rows.get("设备编号"));
		assertEquals(AppRunner.COMPANY_ID, rows.get("单位编号"));
		assertEquals("V1.0", rows.get("软件版本"));
	}

	/** Activates the device (industry type) and adds an operator 张三-1001 the way UserAddActivity saves one. */
	static String addOperator(String industryType) {
		// Starts the app afresh and activates it before the operator is added; the returned id is
		// what records stores as F_OPERUSERID.
		AppRunner.start();
		AppRunner.activate(industryType);
		return AppRunner.operator("张三", "1001", null, OPERATOR_PWD);
	}

	static SQLiteDatabase db(String name) {
		// Opens one of the app's database files directly, read-write, under HDLAE/database on the
		// SD path; each caller closes it.
		return SQLiteDatabase.openDatabase(MyFile.getSDPath() + "HDLAE/database/" + name, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/** Rows of one record kind for one operator, one per upload state given. */
	static void records(String table, String idColumn, String operatorId, String... uploadStates) {
		SQLiteDatabase db = db("express.db3");
		// One row per upload state given; the random id keeps rows apart across calls.
		for (String state : uploadStates)
			db.execSQL("INSERT INTO " + table + " (" + idColumn + ", F_OPERUSERID, F_ISUPLOAD) VALUES (?, ?, ?)",
					new Object[] { "r" + Math.random(), operatorId, state });
		db.close();
	}

	/** The rows the info screen shows, label to value. */
	static Map<String, String> rows(SysInfoActivity info) {
		ListView list = (ListView) info.findViewById(R.id.listViewSysInfo);
		Map<String, String> rows = new HashMap<String, String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built through the adapter, one view per position, so every row is read
			// whether or not the list has laid it out; a repeated label keeps its last value.
			View row = list.getAdapter().getView(i, null, list);
			rows.put(text(row, R.id.textViewKey), text(row, R.id.textViewValue));
		}
		return rows;
	}
}
