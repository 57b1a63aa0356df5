/*
 * Shared steps for the send and take test classes. Kind bundles everything the two modules differ
 * in: table, key and time columns, service method, view ids, screen classes and a Seeder. Each
 * Kind method is a whole scenario that starts from a fresh operator home built by home() or
 * operatorHome(). Records are seeded through the Seeder rather than the UI, and the screens are
 * then driven with the Steps helpers and AppRunner.next/back. readCard stands in for the external
 * card reader by delivering a JSON IDCard as an activity result.
 */
package com.braroria.lae;

import static com.braroria.lae.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.braroria.lae.activity.ComActivity;
import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.models.IDCard;
import com.braroria.utils.MyFile;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/** Steps of the send and take tests: the operator's home screen, the card reader, and the jobs their lists share. */
final class ExpressSteps {

	/** Valid at check level 3: 内蒙古呼和浩特市新城区, born 1990-03-07, male. */
	static final String ID1 = "150102199003071237";
	/** Valid at check level 3: 北京市东城区, born 1985-11-20, female. */
	static final String ID2 = "11010119851120224X";

	/**
	 * Only static helpers; no instances.
	 */
	private ExpressSteps() {
	}

	/** The operator 张三 (the admin cannot open the record modules), logged in after activation. */
	static HomeActivity operatorHome(String industryType) {
		// Job number 007 makes the login label "张三-007"; the password is "1".
		return AppRunner.operatorHome(industryType, "张三", "007", ID2, "1");
	}

	/**
	 * Taps 读卡 first on a device without the reader app (未安装读卡器), then with it, and hands back
	 * the card it reads: ID2, 钱七, 02 蒙古, with a head photo.
	 */
	static void readCard(Activity add) {
		// With checkActivities(true), starting an intent that nothing resolves throws, so the
		// first tap finds no reader and the app asks about it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(add, R.id.btnReadCard);
		assertEquals("未安装读卡器", message(question(null)));
		press(question(null), DialogInterface.BUTTON_POSITIVE);
		// Turned off again so the second tap can start the reader intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		click(add, R.id.btnReadCard);
		IDCard card = new IDCard();
		card.id = ID2;
		card.name = "钱七 ";
		card.nationCode = "02";
		card.nation = "蒙古";
		card.address = "北京市东城区某街1号";
		// The photo file is written before the result arrives, so the app finds it when it reads
		// the card.
		card.photoPath = MyFile.getSDPath() + "reader.bmp";
		write(card.photoPath, jpeg(Color.GREEN));
		// The card comes back as RESULT_OK with the IDCard as JSON in the extra "idcard".
		shadowOf(add).receiveResult(new Intent("com.braroria.action.CVR"), Activity.RESULT_OK,
				new Intent().putExtra("idcard", new Gson().toJson(card)));
		AppRunner.idle();
	}

	/** Saves a record as the add screen does: number n, at {@code time}, with both photos if asked; gives its id. */
	interface Seeder {
		String seed(int n, String time, boolean photos);
	}

	/** What the send and take modules differ in along the jobs their lists share. */
	record Kind(String noun, String table, String key, String time, String method, int manage, int batch, int tip,
			Class<? extends Activity> list, Class<? extends Activity> edit, Class<? extends Activity> detail, Seeder seeder) {

		/** The operator's home screen with the records 1..n (each at noon on day n % 28 + 1 of March 2024). */
		HomeActivity home(int n, boolean photos) {
			// Industry type "2"; refusals() uses "3" instead.
			HomeActivity home = operatorHome("2");
			for (int i = 1; i <= n; i++)
				seeder.seed(i, String.format("202403%02d1200", i % 28 + 1), photos);
			return home;
		}

		Activity openList(HomeActivity home) {
			click(home, manage);
			return AppRunner.next(home, list);
		}

		/** 50 rows a page, 加载更多, pull to refresh, and the query dialog's date range. */
		void listsInPagesAndQueries() {
			Activity list = openList(home(55, false));
			// 55 records seeded, 50 on the first page.
			assertEquals("当前共计：50条记录", count(list));
			assertEquals("SF055", text(row(list, 0), R.id.txt_title));
			loadMore(list);
			assertEquals("当前共计：55条记录", count(list));
			pull(list);
			// Pull to refresh goes back to the first page only.
			assertEquals("当前共计：50条记录", count(list));
			more(list, R.id.btnQuery);
			AlertDialog query = dialog();
			// The range covers day 5 only, which holds records 4 (4 % 28 + 1) and 32 (32 % 28 +
			// 1). That is why two rows remain, with SF032 first.
			date(list, query.findViewById(R.id.editTextStartDate), 2024, 3, 5);
			date(list, query.findViewById(R.id.editTextEndDate), 2024, 3, 5);
			// Here the dialog's negative button runs the query.
			press(query, DialogInterface.BUTTON_NEGATIVE);
			assertEquals("当前共计：2条记录", count(list));
			assertEquals("SF032", text(row(list, 0), R.id.txt_title));
			assertEquals("2024-03-05 12:00 " + noun, text(row(list, 1), R.id.txt_memo));
		}

		/** A tapped row opens its detail, read-only and with both photos; gives the detail's view. */
		View opensDetail() {
			Activity list = openList(home(1, true));
			// The id is read from the table before the tap, so the photo paths can be checked
			// against it.
			String id = rows(table, null).get(0).get(key);
			tapRow(list, 0);
			View root = AppRunner.next(list, detail).getWindow().getDecorView();
			assertEquals("SF001", text(root, R.id.editTextExpressId));
			// Every shown field must refuse focus on the detail screen.
			for (int field : new int[] { R.id.editTextExpressId, R.id.editTextIdCard, R.id.editTextNation, R.id.editTextTransMode })
				assertFalse(root.findViewById(field).isFocusable());
			assertEquals(View.GONE, root.findViewById(R.id.btnReadCard).getVisibility());
			// Photos are compared by the file each bitmap was decoded from: suffix "" for the
			// person, "G" for the goods.
			assertEquals(photoPath(id, ""), shownPhoto(root, R.id.imageViewPhoto));
			assertEquals(photoPath(id, "G"), shownPhoto(root, R.id.imageViewGoodsPhoto));
			return root;
		}

		/** 修改信息 on a record not uploaded, a new number and time, saved; the list shows it. */
		void edits() {
			Activity list = openList(home(1, false));
			menu(list, 0, "修改信息");
			Activity edit = AppRunner.next(list, edit());
			View root = edit.getWindow().getDecorView();
			// Record 1 sits on day 02; the time column picks which field shows it, with a trailing
			// space.
			assertEquals("2024-03-02 ", text(root, time.equals("F_POSTTIME") ? R.id.editTextSendTime : R.id.editTextReceiveTime));
			type(root, R.id.editTextExpressId, "yt777");
			// Sets 18:05. The saved time keeps day 02 and gives "202403021805", as asserted below.
			Steps.time(edit, find(edit, R.id.editTextAddTime), 18, 5);
			click(edit, R.id.buttonRight);
			AppRunner.waitFor(() -> (noun + "信息修改成功").equals(toast()));
			click(edit, R.id.buttonLeft);
			// Delivers the edit screen's result, which makes the list reload.
			AppRunner.back(list, edit);
			assertEquals("YT777", text(row(list, 0), R.id.txt_title));
			assertEquals("202403021805", rows(table, null).get(0).get(time));
		}

		/** 删除信息, confirmed; the row and both its photos are gone. */
		void deletes() {
			Activity list = openList(home(2, true));
			// With two records, list row 1 is the record rows() gives first, as the asserts below
			// confirm.
			String id = rows(table, null).get(0).get(key);
			menu(list, 1, "删除信息");
			press(question(null), DialogInterface.BUTTON_POSITIVE);
			AppRunner.waitFor(() -> "删除成功".equals(toast()));
			assertEquals("当前共计：1条记录", count(list));
			assertTrue(rows(table, key + "=?", id).isEmpty());
			assertFalse(new File(photoPath(id, "")).exists());
			assertFalse(new File(photoPath(id, "G")).exists());
		}

		/**
		 * 上传信息 on the oldest record, then 批量上传 of the other two from the home screen; gives
		 * the JSON the stand-in got for the first.
		 */
		JsonObject uploads() throws Exception {
			HomeActivity home = home(3, true);
			// A plain temporary directory, since Kind has no rule of its own; server.stop in the
			// finally frees the port.
			File folder = Files.createTempDirectory("laeservice").toFile();
			HttpServer server = AppRunner.service(folder);
			try {
				String first = rows(table, null).get(0).get(key);
				Activity list = openList(home);
				// Of three records, list row 2 is the one rows() gave first.
				menu(list, 2, "上传信息");
				ComActivity com = AppRunner.next(list, ComActivity.class);
				assertEquals("共上传 1 条" + noun + "信息 ,成功 1 条,失败 0 条", communicate(com));
				AppRunner.back(list, com);
				assertEquals("当前共计：2条记录", count(list));
				// An accepted upload sets F_ISUPLOAD to "1".
				assertEquals("1", rows(table, key + "=?", first).get(0).get("F_ISUPLOAD"));

				// The home screen's batch button uploads the two records still pending.
				click(home, batch);
				com = AppRunner.next(home, ComActivity.class);
				assertEquals("共上传 2 条" + noun + "信息 ,成功 2 条,失败 0 条", communicate(com));
				AppRunner.back(home, com);
				// One JSON file per uploaded record under the method's folder.
				assertEquals(3, new File(folder, method).list().length);
				assertTrue(text(home, tip).endsWith("已上传 3 条，未上传 0 条"));
				return JsonParser.parseString(new String(Files.readAllBytes(new File(folder, method + "/" + first + ".json").toPath()),
						StandardCharsets.UTF_8)).getAsJsonObject();
			} finally {
				server.stop(0);
			}
		}

		/** A server's refusals and failures stop the upload with their messages; the record stays pending (type "3"). */
		void refusals() throws Exception {
			HomeActivity home = operatorHome("3");
			seeder.seed(1, "202403021200", false);
			Activity list = openList(home);
			// Each reply is paired by index with the message it must show; "101" shows the network
			// failure.
			String[] replies = { "1", "2", "3", "4", "6", "101" };
			String[] messages = { "软件未注册", "SIM卡未注册", "软件已停用", "SIM已更换", "安装类别不一致", "网络连接失败,请检查您的网络设置" };
			for (int i = 0; i < replies.length; i++) {
				String reply = replies[i];
				// A fresh server for each reply; the lambda captures the loop's own copy.
				HttpServer server = AppRunner.answering(() -> reply);
				try {
					menu(list, 0, "上传信息");
					ComActivity com = AppRunner.next(list, ComActivity.class);
					assertEquals(messages[i], communicate(com));
					assertEquals(Activity.RESULT_CANCELED, shadowOf(com).getResultCode());
					// After any refusal the record stays at F_ISUPLOAD "0".
					assertEquals("0", rows(table, null).get(0).get("F_ISUPLOAD"));
				} finally {
					server.stop(0);
				}
			}
		}

		/**
		 * The query dialog's filters on records 1..4 (3 uploaded): the text fields (number, three names and the
		 * ID number in dialog order, then a number with a quote), the upload state and each end of the date range.
		 */
		void queries(int[] fields, String... values) {
			Activity list = openList(home(4, false));
			// SF003 is marked uploaded directly in the table.
			execSQL("UPDATE " + table + " SET F_ISUPLOAD='1' WHERE F_EXPERSSORDERID='SF003'");
			// Expected counts by value index; fields repeat in cycle through i % fields.length.
			int[] counts = { 1, 1, 1, 2, 1, 0 };
			for (int i = 0; i < values.length; i++) {
				AlertDialog query = query(list);
				type(query, fields[i % fields.length], values[i]);
				press(query, DialogInterface.BUTTON_NEGATIVE);
				// The value tried is the assertion message, so a failure names its filter.
				assertEquals(values[i], "当前共计：" + counts[i] + "条记录", count(list));
			}
			AlertDialog query = query(list);
			// Not uploaded leaves 3 of the 4 records; uploaded, below, leaves only SF003.
			click(query.findViewById(R.id.rbtNoUpload));
			press(query, DialogInterface.BUTTON_NEGATIVE);
			assertEquals("当前共计：3条记录", count(list));
			query = query(list);
			click(query.findViewById(R.id.rbtUpload));
			press(query, DialogInterface.BUTTON_NEGATIVE);
			assertEquals("SF003", text(row(list, 0), R.id.txt_title));
			query = query(list);
			// From day 4 on leaves records 3 and 4 (days 04 and 05).
			date(list, query.findViewById(R.id.editTextStartDate), 2024, 3, 4);
			press(query, DialogInterface.BUTTON_NEGATIVE);
			assertEquals("当前共计：2条记录", count(list));
			query = query(list);
			// Up to day 3 leaves records 1 and 2 (days 02 and 03), SF002 first.
			date(list, query.findViewById(R.id.editTextEndDate), 2024, 3, 3);
			press(query, DialogInterface.BUTTON_NEGATIVE);
			assertEquals("当前共计：2条记录", count(list));
			assertEquals("SF002", text(row(list, 0), R.id.txt_title));
		}

		/** Opens the query dialog and presses 清空. */
		private AlertDialog query(Activity list) {
			// The neutral button (清空) resets the filters left from the previous query.
			more(list, R.id.btnQuery);
			AlertDialog query = dialog();
			press(query, DialogInterface.BUTTON_NEUTRAL);
			return query;
		}
	}

	static String shownPhoto(View root, int id) {
		// The path Robolectric recorded when the shown bitmap was decoded; the drawable must be a
		// BitmapDrawable.
		return shadowOf(((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromPath();
	}
}
