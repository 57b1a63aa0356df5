/*
 * Drives the admin and operator screens under Robolectric, feeding each form a table of bad inputs
 * and checking the toast, dialog text or list that answers. Each test builds its own app state
 * through AppRunner (start, activate, add operators, login) and moves between activities with the
 * Steps helpers. Screens opened from the home screen stay alive together, so a setting changed in
 * one is seen by another that is already open. The backup test renames files under the SD path to
 * force the failure branches. The log test rewrites stored times directly in the log database
 * before it queries.
 */
package com.braroria.lae;

import static com.braroria.lae.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.Spinner;

import com.braroria.lae.activity.CardIdActivity;
import com.braroria.lae.activity.client.ClientAddActivity;
import com.braroria.lae.activity.client.ClientListActivity;
import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.activity.settings.BackupActivity;
import com.braroria.lae.activity.settings.LogActivity;
import com.braroria.lae.activity.settings.SettingsSystemActivity;
import com.braroria.lae.activity.user.UserAddActivity;
import com.braroria.lae.activity.user.UserEditActivity;
import com.braroria.lae.activity.user.UserListActivity;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the housekeeping jobs rest on: checks, messages, branches and filters. */
@RunWith(RobolectricTestRunner.class)
public class HousekeepingRulesTest {

	/**
	 * Starts the app, activates it with "3" and logs in with the admin's name and password,
	 * returning the home screen that login opens.
	 */
	private static HomeActivity admin() {
		AppRunner.start();
		AppRunner.activate("3");
		return AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
	}

	@Test
	public void operatorJobNumberAndIdNumberMustBeOthersUnused() {
		AppRunner.start();
		AppRunner.activate("3");
		// Two operators are registered before the admin logs in, so their job numbers and ID
		// numbers are the ones the add and edit forms must refuse as taken.
		AppRunner.operator("张三", "1001", "150102199001011230", "abc");
		AppRunner.operator("李四", "1002", "150103198512150023", "xyz");
		UserListActivity list = open(admin(), R.id.tvPage2, "用户管理", UserListActivity.class);
		more(list, R.id.btnAdd);
		UserAddActivity add = AppRunner.next(list, UserAddActivity.class);
		// Each row is job number, ID number and expected toast. The rows follow the form's order
		// of checks: the job number first (empty, 21 characters too long, already used), then the
		// ID number (empty, already used), then the name. The last row passes both numbers, so its
		// only complaint is the empty name.
		String[][] cases = { { "", "", "请输入用户工号" }, { "123456789012345678901", "", "用户工号过长" },
				{ "1001", "", "用户工号已经存在" }, { "1003", "", "请输入身份证号码" },
				{ "1003", "150102199001011230", "身份证号已经存在" },
				// a 15-digit number counts as its 18-digit form
				{ "1003", "150102900101123", "身份证号已经存在" }, { "1003", "150104197506060058", "请输入真实姓名" } };
		// Both fields are retyped on every round, so no row depends on what an earlier row left
		// behind.
		for (String[] c : cases) {
			type(add, R.id.editTextJobNum, c[0]);
			type(add, R.id.editTextCardId, c[1]);
			click(add, R.id.buttonRight);
			assertEquals(c[0] + "/" + c[1], c[2], toast());
		}
		// No row got past validation, so the add screen must still be open.
		assertFalse(add.isFinishing());

		// Querying by name narrows the list to one operator, so the first row's context menu edits
		// that operator.
		more(list, R.id.btnQuery);
		type(dialog(), R.id.editName, "张三");
		press(DialogInterface.BUTTON_NEGATIVE);
		menu(list, 0, "修改信息");
		UserEditActivity edit = AppRunner.next(list, UserEditActivity.class);
		// Takes the other operator's job number, which must be refused even on the edit form.
		type(edit, R.id.editTextJobNum, "1002");
		click(edit, R.id.buttonRight);
		assertEquals("用户工号已经存在", toast());
		// Restores the operator's own job number, so the next refusal can only come from the ID
		// number.
		type(edit, R.id.editTextJobNum, "1001");
		type(edit, R.id.editTextCardId, "150103198512150023");
		click(edit, R.id.buttonRight);
		assertEquals("身份证号已经存在", toast());
		// the operator's own job number and ID number are no duplicates
		type(edit, R.id.editTextCardId, "150102199001011230");
		click(edit, R.id.buttonRight);
		// The success toast can come later than the click, so this polls with waitFor instead of
		// asserting at once.
		AppRunner.waitFor(() -> "用户信息修改成功".equals(toast()));
	}

	@Test
	public void settingsRefuseEmptyAndZeroEntries() {
		SettingsSystemActivity settings = open(admin(), R.id.tvPage3, "系统设置", SettingsSystemActivity.class);
		// Snapshot of the config preferences, compared at the end to prove that no refused entry
		// was written.
		SharedPreferences config = settings.getSharedPreferences("config", 0);
		Map<String, ?> before = new HashMap<>(config.getAll());
		// Each row holds the row view's id name, the typed text and the expected toast. A blank "
		// " IP counts as empty. "00" counts as zero, so the number is parsed and not compared as
		// text.
		String[][] cases = { { "rlServerIP", "", "请输入服务器IP" }, { "rlServerIP", " ", "请输入服务器IP" },
				{ "rlServerPort", "", "请输入服务器端口" }, { "rlTimeOut", "", "请输入服务器连接超时" },
				{ "rlTimeOut", "0", "服务器超时时间必须大于零" }, { "rlUpload", "", "请输入批量上传条数" },
				{ "rlUpload", "00", "批量上传条数必须大于零" }, { "rlUploadStay", "", "请输入历史记录保存条数" },
				{ "rlUploadStay", "0", "历史记录保存天数必须大于零" }, { "rlLog", "", "请输入日志保存条数" },
				{ "rlLog", "0", "日志保存条数必须大于零" } };
		for (String[] c : cases) {
			// id() turns the row's name into its view id, so the table can name the rows as
			// strings.
			click(settings, id(c[0]));
			type(dialog(), R.id.edit_text, c[1]);
			// In these dialogs the negative button confirms. It runs the check that raises the
			// toast.
			press(DialogInterface.BUTTON_NEGATIVE);
			assertEquals(c[0] + " " + c[1], c[2], toast());
			// The positive button leaves the dialog before the next row opens its own.
			press(DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(before, config.getAll());
		// The summaries still show the first-start values (20 seconds, 5000 log rows), so nothing
		// refused reached the screen either.
		assertEquals("20秒", text(settings, R.id.tvTimeOutMed));
		assertEquals("最多保存5000条日志记录", text(settings, R.id.tvLogMed));
	}

	@Test
	public void idCheckLevelDecidesWhatTheKeypadTakes() {
		HomeActivity home = admin();
		SettingsSystemActivity settings = open(home, R.id.tvPage3, "系统设置", SettingsSystemActivity.class);
		// The settings screen and the add screen are both opened from the same home screen and
		// stay alive, so a level change reaches the keypad that is already open.
		UserAddActivity add = open(home, R.id.tvPage2, "用户登记", UserAddActivity.class);
		// wrong check digit: refused at the high level, taken at the low one
		click(add, R.id.editTextCardId);
		CardIdActivity pad = AppRunner.next(add, CardIdActivity.class);
		// Eighteen digits whose last digit fails the check, so the default level 3 refuses them
		// and the keypad stays open.
		type(pad, R.id.editTextCardId, "150102199001011231");
		click(pad, R.id.buttonOK);
		assertEquals("身份证号码有误,请检查", toast());
		assertFalse(pad.isFinishing());
		// Lowers the check level while the keypad is still open. The same keypad then accepts the
		// same number, so the level is read again at each OK press.
		click(settings, R.id.rlLevel);
		click(dialog(), R.id.rbtLow);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("低级(只验证位数是否正确)", text(settings, R.id.tvLevelMed));
		click(pad, R.id.buttonOK);
		// Going back hands the accepted number to the add screen's ID field.
		AppRunner.back(add, pad);
		assertEquals("150102199001011231", text(add, R.id.editTextCardId));
	}

	@Test
	public void passwordChangeRules() {
		SettingsSystemActivity settings = open(admin(), R.id.tvPage3, "系统设置", SettingsSystemActivity.class);
		String pwd = AppRunner.ADMIN_PWD;
		// Each row holds old password, new password, repeat and expected toast. The old password
		// with a trailing space counts as wrong, so it is not trimmed. A repeat of " " counts as
		// empty, yet "a " does not match "a", so only the empty check trims.
		String[][] cases = { { "", "a", "a", "请输入旧密码" }, { "654321", "a", "a", "旧密码错误，请重新输入旧密码" },
				{ pwd + " ", "a", "a", "旧密码错误，请重新输入旧密码" }, { pwd, "", "a", "请输入新密码" },
				{ pwd, "a", " ", "请再次输入新密码" }, { pwd, "a", "b", "新密码两次输入不一致，请重新输入" },
				{ pwd, "a", "a ", "新密码两次输入不一致，请重新输入" } };
		// The dialog is opened once and reused for every row, because a refused change leaves it
		// open.
		click(settings, R.id.rlUserPwd);
		for (String[] c : cases) {
			type(dialog(), R.id.edit_user_old_pwd, c[0]);
			type(dialog(), R.id.edit_user_new_pwd1, c[1]);
			type(dialog(), R.id.edit_user_new_pwd2, c[2]);
			press(DialogInterface.BUTTON_NEGATIVE);
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], toast());
		}
		// the password is kept: the same login works again
		AppRunner.login(AppRunner.ADMIN, pwd);
	}

	@Test
	public void backupAndRestoreBranches() throws Exception {
		HomeActivity home = admin();
		// Root of the card storage. The database and photo paths below are built on it.
		String sd = MyFile.getSDPath();
		BackupActivity backup = open(home, R.id.tvPage3, "备份与恢复", BackupActivity.class);
		Spinner spinner = (Spinner) find(backup, R.id.spinnerBakupFile);
		// With no backups yet, the spinner shows a placeholder and is disabled, the restore button
		// is off, and a dialog says no backup exists.
		assertEquals("没有备份文件", spinner.getSelectedItem());
		assertEquals("您还没有进行过数据备份", message(dialog()));
		assertFalse(spinner.isEnabled());
		assertFalse(find(backup, R.id.buttonComeback).isEnabled());

		// a database that is missing fails the backup half way
		File client = new File(sd + "HDLAE/database/Client.db3");
		File away = new File(sd + "Client.db3");
		// Moving Client.db3 away makes the backup fail part way, and a partial backup folder is
		// left behind.
		assertTrue(client.renameTo(away));
		click(backup, R.id.buttonBackup);
		press(DialogInterface.BUTTON_POSITIVE);
		question("数据备份失败");
		// Puts the database back so the later backup is complete.
		assertTrue(away.renameTo(client));
		// restoring from that half backup fails too
		backup = open(home, R.id.tvPage3, "备份与恢复", BackupActivity.class);
		click(backup, R.id.buttonComeback);
		press(DialogInterface.BUTTON_POSITIVE);
		question("数据恢复失败");

		// a full backup; restore puts back the backup's photos only
		File kept = new File(sd + "HDLAE/photo/a.jpg");
		File later = new File(sd + "HDLAE/photo/b.jpg");
		kept.getParentFile().mkdirs();
		assertTrue(kept.createNewFile());
		click(backup, R.id.buttonBackup);
		press(DialogInterface.BUTTON_POSITIVE);
		question("数据备份成功");
		// After the backup, a.jpg is deleted and b.jpg is created. A restore that brings back
		// a.jpg and removes b.jpg replaces the photo folder instead of merging into it.
		assertTrue(kept.delete() && later.createNewFile());
		click(backup, R.id.buttonComeback);
		press(DialogInterface.BUTTON_POSITIVE);
		question("数据恢复成功");
		assertTrue(kept.isFile());
		assertFalse(later.exists());
	}

	@Test
	public void logQueryByLevelAndTimeAndPaging() {
		HomeActivity home = admin();
		MyLog.v("v-old");
		MyLog.e("e-old");
		MySqlite db = new MySqlite("HDLAE/database/log.db3");
		// The UPDATE has no WHERE, so every log row written so far is redated to 2020-01-01
		// 12:00:00 (stored as yyyyMMddHHmmss) and becomes the "old" pair.
		assertTrue(db.open() && db.execSQL("UPDATE Log SET Time='20200101120000'"));
		db.close();
		MyLog.v("v-new");
		MyLog.e("e-new");
		LogActivity log = open(home, R.id.tvPage3, "日志管理", LogActivity.class);
		// The list shows the newest rows first.
		assertEquals("[e-new, v-new, e-old, v-old]", contents(log).toString());
		// Each row holds level radio, minimum date, maximum date and expected contents. A maximum
		// of 2020-01-01 still takes that day's 12:00 rows, so the bound covers the whole day. A
		// minimum of 2020-01-02 drops them.
		String[][] cases = { { "rbtVLog", "", "", "[v-new, v-old]" }, { "rbtELog", "", "", "[e-new, e-old]" },
				{ "rbtAll", "", "2020-01-01", "[e-old, v-old]" }, { "rbtAll", "2020-01-02", "", "[e-new, v-new]" },
				{ "rbtELog", "2020-01-01", "2020-01-01", "[e-old]" }, { "rbtVLog", "2019-12-01", "2019-12-31", "[]" } };
		for (String[] c : cases) {
			click(log, R.id.buttonRight);
			click(dialog(), id(c[0]));
			type(dialog(), R.id.editLogQueryMinTime, c[1]);
			type(dialog(), R.id.editLogQueryMaxTime, c[2]);
			press(DialogInterface.BUTTON_NEGATIVE);
			assertEquals(String.join(" ", c), c[3], contents(log).toString());
		}
		click(log, R.id.buttonRight);
		// Neutral clears the previous filter and negative runs the query, so all four rows return.
		press(DialogInterface.BUTTON_NEUTRAL);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, contents(log).size());

		// 56 more rows plus the 4 make 60. The first page loads 50, and load-more brings the other
		// 10.
		for (int i = 0; i < 56; i++)
			MyLog.v("more " + i);
		log = open(home, R.id.tvPage3, "日志管理", LogActivity.class);
		assertEquals("当前共计：50条记录", count(log));
		click(log, R.id.loadMoreButton);
		assertEquals("当前共计：60条记录", count(log));
		// Index 59 is the last row, the oldest one logged.
		assertEquals("v-old", contents(log).get(59));
	}

	@Test
	public void clientFormAndQueryRules() {
		// Logs in as an operator with id "2" and an empty ID number, so the client screens are
		// tested outside the admin account.
		ClientListActivity list = open(AppRunner.operatorHome("2", "王五", "2001", "", "pw"), R.id.tvPage2, "客户管理",
				ClientListActivity.class);
		more(list, R.id.btnAdd);
		ClientAddActivity add = AppRunner.next(list, ClientAddActivity.class);
		int[] fields = { R.id.editTextClientCompany, R.id.editTextClientName, R.id.editTextClientTel,
				R.id.editTextPersonName, R.id.editTextIdCard };
		String[] values = { "宏达商贸", "赵六", "0471-1234567", "孙八", "150104197506060058" };
		String[] messages = { "请输入客户公司", "请输入客户姓名", "请输入客户电话", "请输入收寄件人", "请输入身份证号" };
		// Save is pressed before each field is filled, so each toast names the first empty field
		// in form order. After the fifth field is filled, the save goes through.
		for (int i = 0; i < fields.length; i++) {
			click(add, R.id.buttonRight);
			assertEquals(messages[i], toast());
			type(add, fields[i], values[i]);
		}
		click(add, R.id.buttonRight);
		question("登记成功，是否继续登记？");
		press(DialogInterface.BUTTON_POSITIVE);
		// Back returns from the add screen to the client list, which now holds the one new client.
		AppRunner.back(list, add);
		// each query field filters its own column
		int[] query = { R.id.editClientCompany, R.id.editClientName, R.id.editClientTel, R.id.editPersonName,
				R.id.editCardId };
		// Each hit matches only its own column of the new client. Each miss is either text found
		// in another column (a name in the company field) or text not stored at all, so a filter
		// on the wrong column gives zero rows.
		String[] hits = { "宏达", "赵", "1234", "孙", "19750606" };
		String[] misses = { "赵", "宏达", "0000", "赵", "150103" };
		for (int i = 0; i < query.length; i++)
			for (int found = 1; found >= 0; found--) {
				more(list, R.id.btnQuery);
				// Neutral clears the fields left by the previous query before the new text is
				// typed.
				press(DialogInterface.BUTTON_NEUTRAL);
				type(dialog(), query[i], found == 1 ? hits[i] : misses[i]);
				press(DialogInterface.BUTTON_NEGATIVE);
				assertEquals(hits[i], "当前共计：" + found + "条记录", count(list));
			}
	}

	/** The contents of the log rows the list holds, top down. */
	private static List<String> contents(LogActivity log) {
		// Only positions strictly between the first and the last are read as log rows. Each one is
		// a map whose "Content" value is the logged text.
		ListView list = list(log);
		List<String> shown = new ArrayList<>();
		for (int i = 1; i < list.getCount() - 1; i++)
			shown.add(((Map<?, ?>) list.getItemAtPosition(i)).get("Content").toString());
		return shown;
	}
}
