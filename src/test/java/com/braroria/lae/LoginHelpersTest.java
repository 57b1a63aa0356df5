/*
 * Checks the utility and record classes the start, login and record screens call, using the
 * argument forms those callers pass. The first test removes and mounts the card through
 * ShadowEnvironment to show that logging, opening a database or writing config never create files
 * before AppRunner.start copies them. The others call MySqlite, MyDateTime, MyText, MyIDCard and
 * MyFile directly, with worked inputs and edge cases such as null, empty, wrong lengths and
 * missing paths. The MyFile test copies and moves temp photos in the order the backup and record
 * screens use them.
 */
package com.braroria.lae;

import static com.braroria.lae.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.braroria.lae.impls.Log;
import com.braroria.lae.impls.Send;
import com.braroria.lae.impls.Settings;
import com.braroria.lae.impls.User;
import com.braroria.lae.models.SendExpressInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MyText;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The rules of the helpers that the start, the login and the records rest on, in their callers' forms. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelpersTest {

	/** Before the first start nothing may create a database or the config, or Login would never copy them. */
	@Test
	public void nothingCreatesMissingDatabasesOrConfigBeforeTheFirstStart() {
		Context ctx = AppRunner.context();
		// With the card removed, the SD path is empty, and both logging and opening a database
		// must fail without creating anything.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", MyFile.getSDPath());
		MyLog.v("no card");
		assertFalse(MySqlite.getInstance("HDLAE/database/user.db3").open());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The database folder exists but holds no files. A log write and both opens still fail, so
		// opening never creates a missing database file.
		MyFile.createDirectory(MyFile.getSDPath() + "HDLAE/database/");
		MyLog.e("no database yet");
		assertFalse(new MySqlite("HDLAE/database/log.db3").openLog());
		assertFalse(MySqlite.getInstance("HDLAE/database/user.db3").open());
		for (String db : LoginTest.DATABASES)
			assertFalse(db, new File(MyFile.getSDPath() + "HDLAE/database/" + db + ".db3").exists());
		// Fetching the preferences object alone does not make the config count as existing. A
		// setter refuses while it is missing, and the getter returns 0.
		ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		assertFalse(MyFile.isExistConfig(ctx, "config"));
		assertFalse(Settings.setMaxLogNum(ctx, 7));
		assertEquals(0, Settings.getMaxLogNum(ctx));

		// The first start seeds the config with 5000 and copies the databases, including the admin
		// row in user.db3.
		AppRunner.start();
		assertTrue(MyFile.isExistConfig(ctx, "config"));
		assertEquals(5000, Settings.getMaxLogNum(ctx));
		assertEquals("管理员", query("user", "T_UserInfo", "F_NAME", null, null).get(0).get("F_NAME"));
		MyLog.v("logged");
		assertEquals("logged", query("log", "Log", "Content", null, "LogId DESC").get(0).get("Content"));
	}

	@Test
	public void mySqliteQueriesAsItsCallersDo() {
		AppRunner.start();
		AppRunner.activate("3");
		Context ctx = AppRunner.context();
		// Columns keep their declared case: getRegionName selects F_NAME and reads F_Name.
		assertEquals("内蒙古呼和浩特市新城区", new Send().getRegionName("150102"));
		// DicListActivity: an aliased expression, filtered by its alias; the row's toString is {F_DIC=...}.
		// open() again on an open instance and close() twice are harmless.
		MySqlite dic = MySqlite.getInstance("HDLAE/database/dic.db3");
		assertTrue(dic.open());
		// A second open() on an already open instance still returns true.
		assertTrue(dic.open());
		// The column is an aliased expression, and the WHERE filters on that alias.
		List<Map<String, String>> rows = dic.query("T_Nation", new String[] { "F_ID||' '||F_NAME AS F_DIC" }, "F_DIC LIKE ?",
				new String[] { "%汉%" }, "F_ID ASC", null);
		dic.close();
		dic.close();
		// The row map is keyed by the alias, and the ID and name are joined by one space.
		assertEquals("{F_DIC=01 汉}", rows.get(0).toString());

		// LIMIT is "offset,count"; a count of -1 means no limit.
		for (int i = 1; i <= 4; i++)
			MyLog.v("t" + i);
		Log log = new Log();
		// Offset 1 and count 2 over the newest-first rows t4 t3 t2 t1 skip t4, giving t3 then t2.
		List<Map<String, String>> page = log.getLogList("Content LIKE ?", new String[] { "t%" }, 1, 2);
		assertEquals("t3 t2", page.get(0).get("Content") + " " + page.get(1).get("Content"));
		assertEquals(4, log.getLogList("Content LIKE ?", new String[] { "t%" }, 0, -1).size());

		// SQL NULL: MAX over no rows comes back as null, so the first operator id ends in 00001;
		// a null field is written and read back as NULL.
		assertEquals(AppRunner.TERMINAL_ID + "00001", new User().createUserId(ctx));
		SendExpressInfo send = new SendExpressInfo();
		send.sendId = new Send().createSendId(ctx);
		// A null field must be stored as SQL NULL and come back as a present key with a null
		// value.
		send.postIdCard = null;
		assertTrue(new Send().addSend(send));
		Map<String, String> row = new Send().getSendList("F_SENDID=?", new String[] { send.sendId }, 0, 50).get(0);
		assertTrue(row.containsKey("F_POSTIDCARD"));
		assertNull(row.get("F_POSTIDCARD"));
		// isExist, with the job-number form of isExistUser.
		assertTrue(new User().isExistUser("2", "admin", "0"));
		assertFalse(new User().isExistUser("1", "admin", "0"));

		// Ending a transaction that never began, on an open or a never opened instance, does nothing.
		MySqlite express = MySqlite.getInstance("HDLAE/database/express.db3");
		// Called on an instance that was never opened, and then again after open(), without a
		// transaction in either case.
		express.endTransaction();
		express.close();
		assertTrue(express.open());
		express.endTransaction();
		express.close();
	}

	@Test
	public void myDateTimeForms() {
		// false gives the date alone as yyyyMMdd (8 digits), and true adds the time (14 digits).
		String day = MyDateTime.getNowShort(false);
		assertTrue(day, day.matches("\\d{8}"));
		assertTrue(MyDateTime.getNowShort(true).matches("\\d{14}"));
		String backupFolder = MyDateTime.getNowShort();
		// The no-argument form, used for backup folder names, survives a round trip through toLong
		// and back.
		assertEquals(backupFolder, MyDateTime.toShort(MyDateTime.toLong(backupFolder)));
		// The record screens split getNowLong at 11 and store date + time without ':'.
		String now = MyDateTime.getNowLong();
		assertTrue(now, now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		// Worked example: "2024-01-05 14:30" gives substring(0,11) "2024-01-05 ", trimmed and
		// shortened to "20240105", plus "14:30" without ':' as "1430", which makes "202401051430".
		String stored = MyDateTime.toShort(now.substring(0, 11).trim()) + now.substring(11).replace(":", "");
		assertTrue(stored.matches("\\d{12}"));
		assertEquals(now, MyDateTime.toLong(stored));
		assertTrue(MyDateTime.getNowLong(true).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

		// toLong accepts exactly 8, 12 or 14 digits. toShort accepts the matching dashed forms
		// with zero-padded parts.
		assertEquals("2024-01-05", MyDateTime.toLong("20240105"));
		assertEquals("14:30", MyDateTime.toLong("202401051430").substring(11));
		assertEquals("2024-01-05 14:30:25", MyDateTime.toLong("20240105143025"));
		assertEquals("20240105", MyDateTime.toShort("2024-01-05"));
		assertEquals("202401051430", MyDateTime.toShort("2024-01-05 14:30"));
		assertEquals("20240105143025", MyDateTime.toShort("2024-01-05 14:30:25"));
		// Any other input comes back unchanged, including 7 digits, an already long date, and
		// unpadded "2024-1-5" for toShort.
		for (String other : new String[] { "没有备份文件", "", "2024-01-05", "2024010", "102+abc" })
			assertEquals(other, MyDateTime.toLong(other));
		for (String other : new String[] { "没有备份文件", "", "20240105", "2024-1-5" })
			assertEquals(other, MyDateTime.toShort(other));
		assertEquals("", MyDateTime.toLong(null));
		assertEquals("", MyDateTime.toShort(null));
		// Read as HHmmss: 0 at midnight, at most 235959.
		int seed = MyDateTime.getIntByTime();
		assertTrue(seed >= 0 && seed <= 235959);
	}

	@Test
	public void myTextSplitsAtTheFirstSeparator() {
		// Splits at the first "+" only, so the part after keeps its later "+".
		assertEquals("102", MyText.getBeforeStr("102+eyJhIjoi+In0=", "+"));
		assertEquals("eyJhIjoi+In0=", MyText.getAfterStr("102+eyJhIjoi+In0=", "+"));
		assertEquals("管理员", MyText.getBeforeStr(AppRunner.ADMIN, "-"));
		assertEquals("admin", MyText.getAfterStr(AppRunner.ADMIN, "-"));
		assertEquals("内蒙古 新城区", MyText.getAfterStr("150102 内蒙古 新城区", " "));
		assertEquals("150102", MyText.getBeforeStr("150102", " "));
		// When the separator is missing, getAfterStr gives "" and getBeforeStr gives the whole
		// string. null gives "" for both.
		assertEquals("", MyText.getAfterStr("102", "+"));
		assertEquals("", MyText.getBeforeStr(null, "-"));
		assertEquals("", MyText.getAfterStr(null, "-"));
		// User numbers operators on from the digits after the terminal id.
		User user = new User();
		// "00041" parses to 41, giving 42. Empty, non-digit, signed, decimal, space-led or
		// out-of-int-range text all restart at 1.
		assertEquals(42, user.getNextOrderId("00041"));
		for (String other : new String[] { "", "4a", "-1", "1.5", " 1", "99999999999" })
			assertEquals(other, 1, user.getNextOrderId(other));
		// Each of the two Chinese characters counts 2 and each Latin letter 1: 2+2+1+1 = 6.
		assertEquals(6, MyText.length("张三ab"));
	}

	@Test
	public void myIdCardChecksAtThreeLevelsAndConverts() {
		String good = "150102199003071237";
		String wrongCheckDigit = "150102199003071238";
		// Level 3 also checks the last digit, and a lowercase x is accepted there.
		assertTrue(MyIDCard.check(good, 3));
		assertTrue(MyIDCard.check("15010219900307004x", 3));
		assertFalse(MyIDCard.check(wrongCheckDigit, 3));
		// Level 2 skips the last-digit check but still checks the content.
		assertTrue(MyIDCard.check(wrongCheckDigit, 2));
		// A 15-digit number has no check digit and passes level 3.
		assertTrue(MyIDCard.check("150102800101123", 3));
		// Each of these has the right length, so it passes level 1, which only counts digits, but
		// fails level 2's content checks.
		for (String level1Only : new String[] { "1501021990030A1237", "150102199002301237", "990102199003071237",
				"150102209901011237", "150102180001011237", "15010280013112X" }) {
			assertTrue(level1Only, MyIDCard.check(level1Only, 1));
			assertFalse(level1Only, MyIDCard.check(level1Only, 2));
		}
		// Empty, 17 or 19 characters fail even at level 1.
		for (String wrongLength : new String[] { "", "15010219900307123", "1501021990030712377" })
			assertFalse(wrongLength, MyIDCard.check(wrongLength, 1));

		// Worked example: "150102" + "19" + "800101123" = "15010219800101123", and the computed
		// check digit 6 is appended.
		assertEquals("150102198001011236", MyIDCard.toCardId18("150102800101123"));
		// Input that is not 15 digits comes back unchanged.
		assertEquals("15010219900307123", MyIDCard.toCardId18("15010219900307123"));
		assertEquals("1501028001011A3", MyIDCard.toCardId18("1501028001011A3"));

		// The result holds region (6 digits), birthday (8 digits, the century added for 15-digit
		// numbers) and sex: an odd sequence digit gives 1 and an even one gives 2.
		MyIDCard.ParseResult r = MyIDCard.parser(good);
		assertEquals("150102 19900307 1", r.region + " " + r.birthday + " " + r.sex);
		r = MyIDCard.parser("150102800101122");
		assertEquals("150102 19800101 2", r.region + " " + r.birthday + " " + r.sex);
		// null, empty, wrong length or non-digit input gives empty parts, not an exception.
		for (String bad : new String[] { null, "", "15010219900307123", "1501021990030712A7" }) {
			r = MyIDCard.parser(bad);
			assertEquals(bad, "", r.region + r.birthday + r.sex);
		}
	}

	/** Backup copies the databases and the photo tree into a folder whose sub-folders do not exist yet. */
	@Test
	public void myFileCopiesAndMovesAsBackupAndThePhotosNeed() throws Exception {
		AppRunner.start();
		String sd = MyFile.getSDPath();
		String backup = sd + "HDLAE/BACKUP/20240105/";
		// The sub-folders below this backup folder do not exist yet. copyFile and copyFolder must
		// create them.
		MyFile.createDirectory(backup);
		assertTrue(MyFile.isExistFile(backup));
		assertFalse(MyFile.isExistFile(""));
		assertFalse(MyFile.isExistFile(null));
		// The target's HDLAE/database/ folder is missing, so copyFile creates parent folders and
		// copies the bytes exactly.
		assertTrue(MyFile.copyFile(sd + "HDLAE/database/user.db3", backup + "HDLAE/database/user.db3"));
		assertArrayEquals(read(sd + "HDLAE/database/user.db3"), read(backup + "HDLAE/database/user.db3"));
		// A missing source gives false.
		assertFalse(MyFile.copyFile(sd + "HDLAE/temp/none.jpg", sd + "HDLAE/temp/photoSend.jpg"));

		// The temp photo names are reused: copies and moves overwrite, and a move takes the source away.
		write(sd + "HDLAE/temp/tempphoto.jpg", (byte) 1);
		write(sd + "HDLAE/temp/photoSend.jpg", (byte) 9);
		assertTrue(MyFile.copyFile(sd + "HDLAE/temp/tempphoto.jpg", sd + "HDLAE/temp/photoSend.jpg"));
		// The copy overwrote the old byte 9, and the source is still there.
		assertArrayEquals(new byte[] { 1 }, read(sd + "HDLAE/temp/photoSend.jpg"));
		assertTrue(new File(sd + "HDLAE/temp/tempphoto.jpg").isFile());
		write(sd + "HDLAE/photo/20240105/A.jpg", (byte) 9);
		// moveFile overwrites the existing target and removes the source.
		MyFile.moveFile(sd + "HDLAE/temp/photoSend.jpg", sd + "HDLAE/photo/20240105/A.jpg");
		assertArrayEquals(new byte[] { 1 }, read(sd + "HDLAE/photo/20240105/A.jpg"));
		assertFalse(new File(sd + "HDLAE/temp/photoSend.jpg").exists());
		// The client/ folder does not exist, so moveFile also creates the target's folders.
		MyFile.moveFile(sd + "HDLAE/temp/tempphoto.jpg", sd + "HDLAE/photo/client/B.jpg");
		assertArrayEquals(new byte[] { 1 }, read(sd + "HDLAE/photo/client/B.jpg"));
		MyFile.deleteFile(sd + "HDLAE/temp/tempphoto.jpg");

		// copyFolder copies the whole tree, including nested day folders, into a missing target. A
		// missing source folder gives false.
		assertTrue(MyFile.copyFolder(sd + "HDLAE/photo/", backup + "HDLAE/photo/"));
		assertTrue(new File(backup + "HDLAE/photo/20240105/A.jpg").isFile());
		assertTrue(new File(backup + "HDLAE/photo/client/B.jpg").isFile());
		assertFalse(MyFile.copyFolder(sd + "HDLAE/none/", backup + "HDLAE/none/"));
		// deleteFolder removes the whole tree, while the backup copy stays.
		MyFile.deleteFolder(sd + "HDLAE/photo/");
		assertFalse(MyFile.isExistPath(sd + "HDLAE/photo/"));
		assertTrue(MyFile.isExistPath(backup + "HDLAE/photo/client/"));
	}

	private static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}
}
