package com.braroria.lae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braroria.lae.activity.CardIdActivity;
import com.braroria.lae.activity.ComActivity;
import com.braroria.lae.activity.DateTimeActivity;
import com.braroria.lae.activity.RegionListActivity;
import com.braroria.lae.activity.TimePickerActivity;
import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.activity.login.LoginActivity;
import com.braroria.lae.impls.User;
import com.braroria.lae.models.IDCard;
import com.braroria.lae.models.UserInfo;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyFile;
import com.braroria.utils.MySqlite;
import com.braroria.widgets.MyListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps of the send and take tests: an operator's home screen, taps spaced as a user's, and the
 * pickers an add/edit screen starts, built from the started intent and handed back as the system
 * would.
 */
final class ExpressSteps {

	static final String OPERATOR = "张三-007";
	/** Valid at check level 3: 内蒙古呼和浩特市新城区, born 1990-03-07, male. */
	static final String ID1 = "150102199003071237";
	/** Valid at check level 3: 北京市东城区, born 1985-11-20, female. */
	static final String ID2 = "11010119851120224X";

	private ExpressSteps() {
	}

	/**
	 * After the first start has written the default settings: activates, adds the operator 张三
	 * (the admin cannot open the record modules) and logs in.
	 */
	static HomeActivity operatorHome(String industryType) {
		// The phone's identity that every web-service call puts in its SOAP header.
		TelephonyManager phone = (TelephonyManager) AppRunner.context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("860000000000001");
		shadowOf(phone).setSimSerialNumber("89860000000000000001");
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		AppRunner.start();
		AppRunner.activate(industryType);
		UserInfo user = new UserInfo();
		user.userId = AppRunner.TERMINAL_ID + "00001";
		user.jobNum = "007";
		user.name = "张三";
		user.idCard = ID2;
		user.isSystem = "N";
		user.userPass = "1";
		user.addTime = "20240101000000";
		assertTrue(new User().addUser(user));
		LoginActivity login = AppRunner.start();
		AppRunner.typeLogin(login, OPERATOR, "1");
		AppRunner.waitFor(login::isFinishing);
		HomeActivity home = AppRunner.next(login, HomeActivity.class);
		AppRunner.idle();
		return home;
	}

	/** A tap after the 800 ms that the app's double-tap guards wait for. */
	static void click(View view) {
		spaceTaps();
		view.performClick();
		AppRunner.idle();
	}

	/** Lets the app's double-tap guards see the next tap as a new one (a user taps slower than a test). */
	static void spaceTaps() {
		try {
			for (Class<?> guard : new Class<?>[] { MyClickUtils.class, MyCameraPic.class }) {
				Field last = guard.getDeclaredField("lastClickTime");
				last.setAccessible(true);
				last.setLong(null, 0L);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps data row {@code row} of a record list. */
	static void tap(ListView list, int row) {
		spaceTaps();
		list.performItemClick(row(list, row), row + 1, 0);
		AppRunner.idle();
	}

	static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Builds the activity {@code from} started for a result. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands the finished picker's result back to the screen that started it. */
	static void handBack(Activity from, Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppRunner.idle();
	}

	static void pickDate(Activity from, int year, int month, int day) {
		DateTimeActivity picker = open(from, DateTimeActivity.class);
		((DatePicker) picker.findViewById(R.id.datePickerDate)).updateDate(year, month - 1, day);
		click(picker, R.id.buttonOK);
		handBack(from, picker);
	}

	static void pickTime(Activity from, int hour, int minute) {
		TimePickerActivity picker = open(from, TimePickerActivity.class);
		TimePicker time = (TimePicker) picker.findViewById(R.id.timePickerTime);
		time.setHour(hour);
		time.setMinute(minute);
		click(picker, R.id.buttonOK);
		handBack(from, picker);
	}

	/** Taps the row of a list picker (dictionary, region, client) whose text holds {@code row}. */
	static void pickRow(Activity from, Class<? extends Activity> type, String row) {
		Activity picker = open(from, type);
		ListView list = (ListView) picker.findViewById(type == RegionListActivity.class ? R.id.listViewRegion : R.id.listDic);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).toString().contains(row)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				handBack(from, picker);
				return;
			}
		throw new AssertionError(row + " not in " + type.getSimpleName());
	}

	/** Types the number on the ID keypad and presses OK; returns the keypad (still open if refused). */
	static CardIdActivity keypad(Activity from, String id) {
		CardIdActivity pad = open(from, CardIdActivity.class);
		while (text(pad.getWindow().getDecorView(), R.id.editTextCardId).length() > 0)
			click(pad, R.id.buttonDel);
		for (char c : id.toCharArray())
			click(pad, c == 'X' ? R.id.buttonX : DIGITS[c - '0']);
		click(pad, R.id.buttonOK);
		if (pad.isFinishing())
			handBack(from, pad);
		return pad;
	}

	private static final int[] DIGITS = { R.id.buttonNum0, R.id.buttonNum1, R.id.buttonNum2, R.id.buttonNum3, R.id.buttonNum4,
			R.id.buttonNum5, R.id.buttonNum6, R.id.buttonNum7, R.id.buttonNum8, R.id.buttonNum9 };

	/** A small JPEG, as the device's camera would deliver it. */
	static byte[] jpeg(int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Shoots with MyCameraPic (needs ShadowPhotoCamera) and saves the picture. */
	static void shoot(Activity from, int color) {
		ShadowPhotoCamera.picture = jpeg(color);
		MyCameraPic camera = open(from, MyCameraPic.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		click(camera, R.id.tvShoot);
		click(camera, R.id.tvSave);
		handBack(from, camera);
	}

	/**
	 * Taps 读卡 first on a device without the reader app (未安装读卡器), then with it, and hands back
	 * the card it reads: ID2, 钱七, 02 蒙古, with a head photo.
	 */
	static void readCard(Activity add) {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(add, R.id.btnReadCard);
		assertEquals("未安装读卡器", message(question()));
		press(question(), DialogInterface.BUTTON_POSITIVE);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		click(add, R.id.btnReadCard);
		IDCard card = new IDCard();
		card.id = ID2;
		card.name = "钱七 ";
		card.nationCode = "02";
		card.nation = "蒙古";
		card.address = "北京市东城区某街1号";
		card.photoPath = MyFile.getSDPath() + "reader.bmp";
		writeFile(card.photoPath, jpeg(Color.GREEN));
		shadowOf(add).receiveResult(new Intent("com.braroria.action.CVR"), Activity.RESULT_OK,
				new Intent().putExtra("idcard", new Gson().toJson(card)));
		AppRunner.idle();
	}

	/** The values of {@code keys}, joined with "|". */
	static String join(Function<String, String> values, String... keys) {
		return Stream.of(keys).map(values).collect(Collectors.joining("|"));
	}

	/** Waits for the next question the screen asks (progress dialogs are not questions). */
	static AlertDialog question() {
		AppRunner.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void press(Dialog dialog, int which) {
		click(((AlertDialog) dialog).getButton(which));
	}

	/** Measures and lays out the screen, so that its lists have row views. */
	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
	}

	/** Presses the list's 加载更多 footer. */
	static void loadMore(ListView list) {
		click(list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.loadMoreButton));
	}

	/** Pulls the list down past its header and lets go. */
	static void pull(ListView list) {
		long t = android.os.SystemClock.uptimeMillis();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } })
			list.onTouchEvent(MotionEvent.obtain(t, t, step[0], 10, step[1], 0));
		AppRunner.idle();
	}

	/** The view of data row {@code row} (the list's header is row view 0). */
	static View row(ListView list, int row) {
		layout((Activity) list.getContext());
		return list.getChildAt(row + 1 - list.getFirstVisiblePosition());
	}

	/** Long-presses data row {@code row} and picks {@code item} in the context menu. */
	static void menu(ListView list, int row, String item) {
		row(list, row).performLongClick();
		AppRunner.idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = shadowOf(menu).getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (item.equals(items.getItem(i).toString())) {
				shadowOf(menu).clickOnItem(i);
				AppRunner.idle();
				return;
			}
		throw new AssertionError(item + " not in the menu");
	}

	/** Rows of an express.db3 table, read as the app reads them. */
	static List<Map<String, String>> rows(String table, String where, String... args) {
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		assertTrue(db.open());
		try {
			return db.query(table, null, where, args, null, null);
		} finally {
			db.close();
		}
	}

	/** Runs the confirmed communication task to its end and presses 我知道了; returns the message. */
	static String communicate(ComActivity com) {
		click(com, R.id.buttonContinue);
		Button finish = (Button) com.findViewById(R.id.buttonFinish);
		AppRunner.waitFor(() -> finish.isEnabled() && finish.isShown());
		String message = text(com.getWindow().getDecorView(), R.id.textViewMessage);
		click(finish);
		return message;
	}

	static String photo(String id, String prefix) {
		return MyFile.getSDPath() + "HDLAE/photo/" + id.substring(17, 25) + "/" + prefix + id + ".jpg";
	}

	static String count(Activity list) {
		return text(list.getWindow().getDecorView(), R.id.txt_list_msg);
	}

	static MyListView listView(Activity list) {
		return (MyListView) list.findViewById(R.id.listView);
	}

	/** Taps 更多 on a list and then a button of its popup. */
	static void more(Activity list, int id) {
		click(list, R.id.buttonRight);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(popup.getContentView().findViewById(id));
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
			HomeActivity home = operatorHome("2");
			for (int i = 1; i <= n; i++)
				seeder.seed(i, String.format("202403%02d1200", i % 28 + 1), photos);
			return home;
		}

		Activity openList(HomeActivity home) {
			click(home, manage);
			return AppRunner.next(home, list);
		}

		/** Job 2: 50 rows a page, 加载更多, pull to refresh, and the query dialog's date range. */
		void listsInPagesAndQueries() {
			Activity list = openList(home(55, false));
			assertEquals("当前共计：50条记录", count(list));
			assertEquals("SF055", text(row(listView(list), 0), R.id.txt_title));
			loadMore(listView(list));
			assertEquals("当前共计：55条记录", count(list));
			pull(listView(list));
			assertEquals("当前共计：50条记录", count(list));
			more(list, R.id.btnQuery);
			AlertDialog query = ShadowAlertDialog.getLatestAlertDialog();
			click(query.findViewById(R.id.editTextStartDate));
			pickDate(list, 2024, 3, 5);
			click(query.findViewById(R.id.editTextEndDate));
			pickDate(list, 2024, 3, 5);
			press(query, DialogInterface.BUTTON_NEGATIVE);
			assertEquals("当前共计：2条记录", count(list));
			assertEquals("SF032", text(row(listView(list), 0), R.id.txt_title));
			assertEquals("2024-03-05 12:00 " + noun, text(row(listView(list), 1), R.id.txt_memo));
		}

		/** Job 3: a tapped row opens its detail, read-only and with both photos; gives the detail's view. */
		View opensDetail() {
			Activity list = openList(home(1, true));
			String id = rows(table, null).get(0).get(key);
			tap(listView(list), 0);
			View root = AppRunner.next(list, detail).getWindow().getDecorView();
			assertEquals("SF001", text(root, R.id.editTextExpressId));
			for (int field : new int[] { R.id.editTextExpressId, R.id.editTextIdCard, R.id.editTextNation, R.id.editTextTransMode })
				assertFalse(root.findViewById(field).isFocusable());
			assertEquals(View.GONE, root.findViewById(R.id.btnReadCard).getVisibility());
			assertEquals(photo(id, ""), shownPhoto(root, R.id.imageViewPhoto));
			assertEquals(photo(id, "G"), shownPhoto(root, R.id.imageViewGoodsPhoto));
			return root;
		}

		/** Job 4: 修改信息 on a record not uploaded, a new number and time, saved; the list shows it. */
		void edits() {
			Activity list = openList(home(1, false));
			menu(listView(list), 0, "修改信息");
			Activity edit = open(list, edit());
			View root = edit.getWindow().getDecorView();
			assertEquals("2024-03-02 ", text(root, time.equals("F_POSTTIME") ? R.id.editTextSendTime : R.id.editTextReceiveTime));
			type(root, R.id.editTextExpressId, "yt777");
			click(edit, R.id.editTextAddTime);
			pickTime(edit, 18, 5);
			click(edit, R.id.buttonRight);
			AppRunner.waitFor(() -> (noun + "信息修改成功").equals(toast()));
			click(edit, R.id.buttonLeft);
			handBack(list, edit);
			assertEquals("YT777", text(row(listView(list), 0), R.id.txt_title));
			assertEquals("202403021805", rows(table, null).get(0).get(time));
		}

		/** Job 5: 删除信息, confirmed; the row and both its photos are gone. */
		void deletes() {
			Activity list = openList(home(2, true));
			String id = rows(table, null).get(0).get(key);
			menu(listView(list), 1, "删除信息");
			press(question(), DialogInterface.BUTTON_POSITIVE);
			AppRunner.waitFor(() -> "删除成功".equals(toast()));
			assertEquals("当前共计：1条记录", count(list));
			assertTrue(rows(table, key + "=?", id).isEmpty());
			assertFalse(new File(photo(id, "")).exists());
			assertFalse(new File(photo(id, "G")).exists());
		}

		/**
		 * Job 6: 上传信息 on the oldest record, then 批量上传 of the other two from the home screen; gives
		 * the JSON the stand-in got for the first.
		 */
		JsonObject uploads() throws Exception {
			HomeActivity home = home(3, true);
			File folder = Files.createTempDirectory("laeservice").toFile();
			HttpServer server = AppRunner.service(folder);
			try {
				String first = rows(table, null).get(0).get(key);
				Activity list = openList(home);
				menu(listView(list), 2, "上传信息");
				ComActivity com = open(list, ComActivity.class);
				assertEquals("共上传 1 条" + noun + "信息 ,成功 1 条,失败 0 条", communicate(com));
				handBack(list, com);
				assertEquals("当前共计：2条记录", count(list));
				assertEquals("1", rows(table, key + "=?", first).get(0).get("F_ISUPLOAD"));

				click(home, batch);
				com = open(home, ComActivity.class);
				assertEquals("共上传 2 条" + noun + "信息 ,成功 2 条,失败 0 条", communicate(com));
				handBack(home, com);
				assertEquals(3, new File(folder, method).list().length);
				assertTrue(text(home.getWindow().getDecorView(), tip).endsWith("已上传 3 条，未上传 0 条"));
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
			String[] replies = { "1", "2", "3", "4", "6", "101" };
			String[] messages = { "软件未注册", "SIM卡未注册", "软件已停用", "SIM已更换", "安装类别不一致", "网络连接失败,请检查您的网络设置" };
			for (int i = 0; i < replies.length; i++) {
				HttpServer server = answering(replies[i]);
				try {
					menu(listView(list), 0, "上传信息");
					ComActivity com = open(list, ComActivity.class);
					assertEquals(messages[i], communicate(com));
					assertEquals(Activity.RESULT_CANCELED, shadowOf(com).getResultCode());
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
			MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
			db.open();
			db.execSQL("UPDATE " + table + " SET F_ISUPLOAD='1' WHERE F_EXPERSSORDERID='SF003'");
			db.close();
			int[] counts = { 1, 1, 1, 2, 1, 0 };
			for (int i = 0; i < values.length; i++) {
				AlertDialog query = query(list);
				type(query.getWindow().getDecorView(), fields[i % fields.length], values[i]);
				press(query, DialogInterface.BUTTON_NEGATIVE);
				assertEquals(values[i], "当前共计：" + counts[i] + "条记录", count(list));
			}
			AlertDialog query = query(list);
			click(query.findViewById(R.id.rbtNoUpload));
			press(query, DialogInterface.BUTTON_NEGATIVE);
			assertEquals("当前共计：3条记录", count(list));
			query = query(list);
			click(query.findViewById(R.id.rbtUpload));
			press(query, DialogInterface.BUTTON_NEGATIVE);
			assertEquals("SF003", text(row(listView(list), 0), R.id.txt_title));
			query = query(list);
			click(query.findViewById(R.id.editTextStartDate));
			pickDate(list, 2024, 3, 4);
			press(query, DialogInterface.BUTTON_NEGATIVE);
			assertEquals("当前共计：2条记录", count(list));
			query = query(list);
			click(query.findViewById(R.id.editTextEndDate));
			pickDate(list, 2024, 3, 3);
			press(query, DialogInterface.BUTTON_NEGATIVE);
			assertEquals("当前共计：2条记录", count(list));
			assertEquals("SF002", text(row(listView(list), 0), R.id.txt_title));
		}

		/** Opens the query dialog and presses 清空. */
		private AlertDialog query(Activity list) {
			more(list, R.id.btnQuery);
			AlertDialog query = ShadowAlertDialog.getLatestAlertDialog();
			press(query, DialogInterface.BUTTON_NEUTRAL);
			return query;
		}
	}

	/** A web service that answers every call with {@code reply}, on a free port the settings point at. */
	static HttpServer answering(String reply) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/LAEService.asmx", exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Body><R xmlns=\"HDTY.Phone.Android.LAE.WebService\"><Result>" + reply + "</Result></R></soap:Body></soap:Envelope>")
							.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		AppRunner.context().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("server_ip", "127.0.0.1")
				.putString("server_port", String.valueOf(server.getAddress().getPort())).putInt("server_timeout", 5).commit();
		return server;
	}

	static String shownPhoto(View root, int id) {
		return shadowOf(((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromPath();
	}

	static void writeFile(String path, byte[] bytes) {
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), bytes);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
