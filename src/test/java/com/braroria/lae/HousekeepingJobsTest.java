/*
 * Runs six housekeeping jobs through their own screens under Robolectric: client and operator
 * registration, system settings, the system password, backup and restore, and logs. Each test
 * starts the app, activates and logs in through AppRunner, then reaches the job from the home
 * grid. It drives the screens with the Steps helpers: typing, picking from the region,
 * card-number, nation and date screens, pressing dialog buttons and reading list counts.
 * ShadowPhotoCamera replaces the camera and shoots whatever picture a test sets. Saves and deletes
 * that finish after a click are awaited with AppRunner.waitFor on their toast before the next
 * step.
 */
package com.braroria.lae;

import static com.braroria.lae.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.braroria.lae.activity.client.ClientAddActivity;
import com.braroria.lae.activity.client.ClientDetailActivity;
import com.braroria.lae.activity.client.ClientEditActivity;
import com.braroria.lae.activity.client.ClientListActivity;
import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.activity.settings.BackupActivity;
import com.braroria.lae.activity.login.LoginActivity;
import com.braroria.lae.activity.settings.LogActivity;
import com.braroria.lae.activity.settings.SettingsSystemActivity;
import com.braroria.lae.activity.user.UserAddActivity;
import com.braroria.lae.activity.user.UserDetailActivity;
import com.braroria.lae.activity.user.UserEditActivity;
import com.braroria.lae.activity.user.UserListActivity;
import com.braroria.lae.impls.User;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The six housekeeping jobs, each run as the user runs it from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhotoCamera.class)
public class HousekeepingJobsTest {

	@Test
	public void clients() throws Exception {
		// Industry type 2 puts the client cell on the operator's grid.
		ClientListActivity list = open(AppRunner.operatorHome("2", "王五", "2001", "", "pw"), R.id.tvPage2, "客户管理",
				ClientListActivity.class);
		more(list, R.id.btnAdd);
		ClientAddActivity add = AppRunner.next(list, ClientAddActivity.class);
		type(add, R.id.editTextClientCompany, "宏达商贸");
		type(add, R.id.editTextClientName, "赵六");
		type(add, R.id.editTextClientTel, "0471-1234567");
		// Picking region 150102 fills the region field with code and name, and fills the address
		// with the name alone.
		region(add, find(add, R.id.editTextClientRegion), "150102");
		assertEquals("150102 内蒙古呼和浩特市新城区", text(add, R.id.editTextClientRegion));
		assertEquals("内蒙古呼和浩特市新城区", text(add, R.id.editTextClientAddress));
		type(add, R.id.editTextPersonName, "赵六");
		// The accepted card number closes the keypad and fills the home address from the region in
		// the number.
		assertTrue(cardId(add, find(add, R.id.editTextIdCard), "150104197506060058").isFinishing());
		assertEquals("内蒙古呼和浩特市玉泉区", text(add, R.id.editTextAddress));
		dic(add, find(add, R.id.editTextNation), "02 蒙古");
		// The user leaves the camera screen briefly before shooting: the camera opens again on return.
		ShadowPhotoCamera.picture = jpeg(Color.BLACK);
		click(add, R.id.imageViewPhoto);
		MyCameraPic camera = AppRunner.next(add, MyCameraPic.class);
		// The short idles let the camera screen open before the pause and again after the resume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Instrumentation device = ShadowInstrumentation.getInstrumentation();
		// Pause, stop, restart, start and resume, in the order Android calls them when the user
		// leaves a screen and comes back.
		device.callActivityOnPause(camera);
		device.callActivityOnStop(camera);
		device.callActivityOnRestart(camera);
		device.callActivityOnStart(camera);
		device.callActivityOnResume(camera);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Shooting and then saving hands the photo back to the add screen.
		click(camera, R.id.tvShoot);
		click(camera, R.id.tvSave);
		AppRunner.back(add, camera);
		click(add, R.id.buttonRight);
		question("登记成功，是否继续登记？");
		// The negative answer keeps the add screen open for a second client, a personal one; after
		// the positive answer the test goes back to the list.
		press(DialogInterface.BUTTON_NEGATIVE);
		click(add, R.id.rbtPerson);
		type(add, R.id.editTextClientName, "钱七");
		type(add, R.id.editTextClientTel, "13700000000");
		type(add, R.id.editTextPersonName, "钱七");
		assertTrue(cardId(add, find(add, R.id.editTextIdCard), "150103198512150023").isFinishing());
		click(add, R.id.buttonRight);
		question("登记成功，是否继续登记？");
		press(DialogInterface.BUTTON_POSITIVE);
		AppRunner.back(list, add);
		// One company client and one personal client.
		assertEquals("当前共计：2条记录", count(list));

		more(list, R.id.btnQuery);
		// The query dialog's negative button runs the search; a one-character name filter keeps
		// only the personal client.
		type(dialog(), R.id.editClientName, "钱");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("当前共计：1条记录", count(list));
		assertEquals("个人客户", text(row(list, 0), R.id.txt_memo_right));
		more(list, R.id.btnQuery);
		// Neutral clears the earlier filter before the company filter is typed, so row 0 is the
		// company client.
		press(DialogInterface.BUTTON_NEUTRAL);
		type(dialog(), R.id.editClientCompany, "宏达");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("赵六", text(row(list, 0), R.id.txt_title));

		tapRow(list, 0);
		ClientDetailActivity detail = AppRunner.next(list, ClientDetailActivity.class);
		assertEquals("宏达商贸", text(detail, R.id.editTextClientCompany));
		assertEquals("02 蒙古", text(detail, R.id.editTextNation));
		assertTrue(shot(detail));
		// A photo that another screen left in the temp folder does not replace the stored one.
		File stored = new File(MyFile.getSDPath() + "HDLAE/photo/client/").listFiles()[0];
		byte[] photo = Files.readAllBytes(stored.toPath());
		write(MyFile.getSDPath() + "HDLAE/temp/photoClient.jpg", jpeg(Color.RED));
		// Saving the edit must leave the stored photo as it was, despite the file in the temp
		// folder.
		menu(list, 0, "修改信息");
		ClientEditActivity edit = AppRunner.next(list, ClientEditActivity.class);
		type(edit, R.id.editTextClientTel, "0471-7654321");
		click(edit, R.id.buttonRight);
		// Polls until the save's toast shows; only then are the stored bytes compared.
		AppRunner.waitFor(() -> "客户信息修改成功".equals(toast()));
		assertArrayEquals(photo, Files.readAllBytes(stored.toPath()));
		click(edit, R.id.buttonLeft);
		AppRunner.back(list, edit);
		tapRow(list, 0);
		assertEquals("0471-7654321", text(AppRunner.next(list, ClientDetailActivity.class), R.id.editTextClientTel));
		menu(list, 0, "删除信息");
		press(DialogInterface.BUTTON_POSITIVE);
		AppRunner.waitFor(() -> "删除成功".equals(toast()));
		// After the deletion the list refreshes to zero rows.
		assertEquals("当前共计：0条记录", count(list));
	}

	@Test
	public void operators() {
		AppRunner.start();
		AppRunner.activate("3");
		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		UserListActivity list = open(home, R.id.tvPage2, "用户管理", UserListActivity.class);
		// Each operator goes through the add screen with a card number and a black photo.
		addOperator(list, "1001", "150102199001011230", "张三", "abc");
		addOperator(list, "1002", "150103198512150023", "李四", "xyz");
		assertEquals("当前共计：2条记录", count(list));
		// the new operator logs in
		HomeActivity operator = AppRunner.login("张三-1001", "abc");
		// Logging in stores the operator's name in config under user_name.
		assertEquals("张三", operator.getSharedPreferences("config", 0).getString("user_name", ""));

		// Back to the admin, to query, edit and delete.
		list = open(AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD), R.id.tvPage2, "用户管理", UserListActivity.class);
		more(list, R.id.btnQuery);
		type(dialog(), R.id.editName, "李");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("当前共计：1条记录", count(list));
		assertEquals("李四", text(row(list, 0), R.id.txt_title));
		tapRow(list, 0);
		UserDetailActivity detail = AppRunner.next(list, UserDetailActivity.class);
		assertEquals("1002", text(detail, R.id.editTextJobNum));
		assertEquals("150103198512150023", text(detail, R.id.editTextCardId));
		assertTrue(shot(detail));

		menu(list, 0, "修改信息");
		UserEditActivity edit = AppRunner.next(list, UserEditActivity.class);
		assertEquals("李四", text(edit, R.id.editTextName));
		// the saved photo is shown with its delete icon
		assertTrue(shot(edit));
		assertEquals(View.VISIBLE, find(edit, R.id.imageViewDelete).getVisibility());
		type(edit, R.id.editTextLinkTel, "13911112222");
		click(edit, R.id.buttonRight);
		AppRunner.waitFor(() -> "用户信息修改成功".equals(toast()));
		click(edit, R.id.buttonLeft);
		AppRunner.back(list, edit);
		tapRow(list, 0);
		assertEquals("13911112222", text(AppRunner.next(list, UserDetailActivity.class), R.id.editTextLinkTel));

		menu(list, 0, "删除信息");
		assertEquals("确定删除李四的信息吗？", message(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		AppRunner.waitFor(() -> "删除成功".equals(toast()));
		assertEquals("当前共计：0条记录", count(list));
		// Neutral clears the name filter, so the query shows the remaining operator again.
		more(list, R.id.btnQuery);
		press(DialogInterface.BUTTON_NEUTRAL);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("当前共计：1条记录", count(list));
	}

	@Test
	public void systemSettings() {
		AppRunner.start();
		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		SettingsSystemActivity settings = open(home, R.id.tvPage3, "系统设置", SettingsSystemActivity.class);
		// Before activation the company id row reads as not activated.
		assertEquals("设备未激活", text(settings, R.id.tvCompanyIdMed));
		// Each pair is a row id, looked up by name through id, and the value typed into its
		// dialog; the negative button saves it.
		String[][] rows = { { "rlServerIP", "10.1.2.3" }, { "rlServerPort", "8080" }, { "rlTimeOut", "30" },
				{ "rlUpload", "25" }, { "rlUploadStay", "300" }, { "rlLog", "1200" } };
		for (String[] row : rows) {
			click(settings, id(row[0]));
			type(dialog(), R.id.edit_text, row[1]);
			press(DialogInterface.BUTTON_NEGATIVE);
		}
		click(settings, R.id.rlLevel);
		// The middle level, which is stored as 2.
		click(dialog(), R.id.rbtMiddle);
		press(DialogInterface.BUTTON_NEGATIVE);
		// The expected labels add units and wording to the typed values, e.g. 30 shows as 30秒.
		String[] shown = { "10.1.2.3", "8080", "30秒", "每次最多上传25条记录", "最多保存300条历史记录", "最多保存1200条日志记录",
				"中级(验证除校验位以外的所有条件)" };
		int[] labels = { R.id.tvServerIPMed, R.id.tvServerPortMed, R.id.tvTimeOutMed, R.id.tvUploadMed,
				R.id.tvUploadStayMed, R.id.tvLogMed, R.id.tvLevelMed };
		// shown at once, and again when the screen is opened anew from what was stored
		SettingsSystemActivity again = open(home, R.id.tvPage3, "系统设置", SettingsSystemActivity.class);
		for (int i = 0; i < labels.length; i++) {
			assertEquals(shown[i], text(settings, labels[i]));
			assertEquals(shown[i], text(again, labels[i]));
		}
		// These are the values the freshly opened screen read back.
		SharedPreferences config = settings.getSharedPreferences("config", 0);
		assertEquals("10.1.2.3", config.getString("server_ip", ""));
		assertEquals(30, config.getInt("server_timeout", 0));
		assertEquals(2, config.getInt("cardId_check_level", 0));
	}

	@Test
	public void systemPassword() {
		AppRunner.start();
		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		SettingsSystemActivity settings = open(home, R.id.tvPage3, "系统设置", SettingsSystemActivity.class);
		click(settings, R.id.rlUserPwd);
		type(dialog(), R.id.edit_user_old_pwd, AppRunner.ADMIN_PWD);
		type(dialog(), R.id.edit_user_new_pwd1, "s3cret");
		type(dialog(), R.id.edit_user_new_pwd2, "s3cret");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("系统登录密码修改成功", toast());
		// After a restart the old admin password is refused and the login screen stays open; the
		// new password then logs in.
		LoginActivity login = AppRunner.start();
		AppRunner.typeLogin(login, AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		assertEquals("登录密码错误", toast());
		assertFalse(login.isFinishing());
		AppRunner.login(AppRunner.ADMIN, "s3cret");
	}

	@Test
	public void backupAndRestore() throws Exception {
		AppRunner.start();
		AppRunner.activate("3");
		String sd = MyFile.getSDPath();
		// A client photo, so the backup must copy photo files as well as the four databases.
		File photo = new File(write(sd + "HDLAE/photo/client/c1.jpg", new byte[] { 1, 2, 3 }));
		BackupActivity backup = open(AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD), R.id.tvPage3, "备份与恢复",
				BackupActivity.class);
		click(backup, R.id.buttonBackup);
		press(DialogInterface.BUTTON_POSITIVE);
		question("数据备份成功");
		// Copies go under BACKUP, in a folder named by today's short date, then under HDLAE,
		// mirroring the data folder's layout.
		String day = MyDateTime.getNowShort();
		for (String copy : new String[] { "database/express.db3", "database/user.db3", "database/Client.db3",
				"database/log.db3", "photo/client/c1.jpg" })
			assertTrue(copy, new File(sd + "HDLAE/BACKUP/" + day + "/HDLAE/" + copy).isFile());
		Spinner spinner = (Spinner) find(backup, R.id.spinnerBakupFile);
		// The spinner offers the new backup as today's date in long form, selected, and restoring
		// is enabled.
		assertEquals(MyDateTime.toLong(day), spinner.getSelectedItem());
		assertTrue(find(backup, R.id.buttonComeback).isEnabled());

		// An operator added after the backup and a photo deleted: restoring brings back the
		// backed-up state, so the operator list is empty and the photo is back.
		AppRunner.operator("赵六", "3001", "", "pw");
		assertTrue(photo.delete());
		click(backup, R.id.buttonComeback);
		press(DialogInterface.BUTTON_POSITIVE);
		question("数据恢复成功");
		assertEquals(0, new User().getUserList(null, null, 0, 50).size());
		assertTrue(photo.isFile());

		// Leaving the screen while a backup runs takes its progress dialog along.
		ActivityController<BackupActivity> screen = Robolectric.buildActivity(BackupActivity.class).setup();
		click(screen.get(), R.id.buttonBackup);
		// The threads running now, so that any thread started by the confirm can be told apart and
		// joined for up to 20 seconds each.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!running.contains(thread))
				thread.join(20000);
		// Runs main-looper tasks one at a time, at most 20, until a ProgressDialog is the latest
		// dialog.
		for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Destroying the screen must dismiss the progress dialog it showed.
		screen.pause().stop().destroy();
		assertFalse(progress.isShowing());
		// Drains the tasks still queued, so nothing runs after the test ends.
		AppRunner.idle();
	}

	@Test
	public void logs() {
		AppRunner.start();
		AppRunner.activate("3");
		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		// Three entries logged as the admin: two operation logs and one error log.
		MyLog.v("寄件登记成功");
		MyLog.e("上传失败");
		MyLog.v("客户登记成功");
		LogActivity log = open(home, R.id.tvPage3, "日志管理", LogActivity.class);
		assertEquals("当前共计：3条记录", count(log));
		// The newest entry comes first: the last one logged heads the list, labelled as an
		// operation log and dated today.
		assertEquals("客户登记成功", text(row(log, 0), R.id.txt_title));
		assertEquals("操作日志", text(row(log, 0), R.id.txt_memo_right));
		assertEquals(MyDateTime.getNowLong().substring(0, 10), text(row(log, 0), R.id.txt_memo).substring(0, 10));
		click(log, R.id.buttonRight);
		// The error-log filter, limited to today, leaves one entry.
		click(dialog(), R.id.rbtELog);
		today(log, R.id.editLogQueryMinTime);
		today(log, R.id.editLogQueryMaxTime);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("当前共计：1条记录", count(log));
		tapRow(log, 0);
		// Tapping the entry shows its level, its user and its content.
		assertEquals("级别：错误日志\n用户：管理员\n内容：上传失败", message(dialog()));
	}

	/** Picks today on the date screen that a tap on the query dialog's field opens. */
	private static void today(LogActivity log, int field) {
		// Calendar.MONTH counts January as 0, so one is added before the month is passed to date.
		Calendar day = Calendar.getInstance();
		date(log, find(dialog(), field), day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
	}

	/** Whether the photo field shows a photo the camera took (320 x 240), not the camera icon. */
	private static boolean shot(Object root) {
		// Any other drawable, or a bitmap of another width, counts as no photo.
		Drawable shown = ((ImageView) find(root, R.id.imageViewPhoto)).getDrawable();
		return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 320;
	}

	private static void addOperator(UserListActivity list, String jobNum, String card, String name, String pwd) {
		more(list, R.id.btnAdd);
		UserAddActivity add = AppRunner.next(list, UserAddActivity.class);
		type(add, R.id.editTextJobNum, jobNum);
		// The keypad must close, which means the card number was accepted.
		assertTrue(cardId(add, find(add, R.id.editTextCardId), card).isFinishing());
		type(add, R.id.editTextName, name);
		type(add, R.id.editTextLinkTel, "13800000000");
		type(add, R.id.editTextPass, pwd);
		photo(add, find(add, R.id.imageViewPhoto), Color.BLACK);
		click(add, R.id.buttonRight);
		// Waits for the add screen to finish after saving, then checks its toast and returns to
		// the refreshed list.
		AppRunner.waitFor(add::isFinishing);
		assertEquals("用户信息登记成功", toast());
		AppRunner.back(list, add);
	}
}
