package com.braroria.lae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.braroria.lae.activity.CardIdActivity;
import com.braroria.lae.activity.ComActivity;
import com.braroria.lae.activity.DateTimeActivity;
import com.braroria.lae.activity.DicListActivity;
import com.braroria.lae.activity.RegionListActivity;
import com.braroria.lae.activity.TimePickerActivity;
import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.activity.login.LoginActivity;
import com.braroria.lae.impls.User;
import com.braroria.lae.models.UserInfo;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyFile;
import com.braroria.utils.MySqlite;
import com.braroria.widgets.MyHintEditText;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The goods modules (发货, 收货): the list, query, delete and upload jobs they share (run once a module by
 * SendGoodsTest and TakeGoodsTest), and the helpers that work their screens as an operator does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhotoCamera.class)
public abstract class GoodsJobs {

	static final String OPERATOR_ID = AppRunner.TERMINAL_ID + "00001";
	/** 呼和浩特市新城区, male, born 1980-01-01, valid at check level 3. */
	static final String CARD_ID = "150102198001011236";
	static int serial;

	final String table, key, card, name, method;
	final Class<? extends Activity> listType;
	final int manage, batch, tip, personQuery, cardQuery, otherQuery;

	GoodsJobs(String table, String key, String card, String name, Class<? extends Activity> listType, int manage, int batch,
			int tip, int personQuery, int cardQuery, int otherQuery) {
		this.table = table;
		this.key = key;
		this.card = card;
		this.name = name;
		this.method = table.equals("T_WLSendGoods") ? "UploadSendGoods" : "UploadTakeGoods";
		this.listType = listType;
		this.manage = manage;
		this.batch = batch;
		this.tip = tip;
		this.personQuery = personQuery;
		this.cardQuery = cardQuery;
		this.otherQuery = otherQuery;
	}

	/** A record of the module's own person and the other party, saved by the app's impl; time yyyyMMddHHmm. */
	abstract String seed(String person, String other, String time, boolean photo);

	Activity openList(HomeActivity home) {
		click(home.findViewById(manage));
		return AppRunner.next(home, listType);
	}

	@Test
	public void listPagesAndQueries() {
		HomeActivity home = operator("1");
		for (int i = 0; i < 55; i++)
			seed("收发人员" + i, i % 5 == 0 ? "王五" : "某人", "2024050" + (1 + i % 9) + "0800", false);
		Activity list = openList(home);
		assertEquals("当前共计：50条记录", count(list));
		assertEquals("收发人员—茶叶|3件|未上传", text(row(list, 0), R.id.txt_title) + "|" + text(row(list, 0), R.id.txt_memo_right)
				+ "|" + text(row(list, 0), R.id.txt_memo_bottom));
		assertEquals("2024-05-0108:00" + name, text(row(list, 0), R.id.txt_memo).replace(" ", ""));
		loadMore(list);
		assertEquals("当前共计：55条记录", count(list));
		pull(list);
		assertEquals("当前共计：50条记录", count(list));

		more(list, R.id.btnQuery);
		AlertDialog query = dialog();
		type(query.getWindow().getDecorView(), otherQuery, "王五");
		date(list, query.findViewById(R.id.editTextStartDate), 2024, 5, 1);
		date(list, query.findViewById(R.id.editTextEndDate), 2024, 5, 1);
		press(query, "确定");
		assertEquals("当前共计：2条记录", count(list));
	}

	@Test
	public void queryFilters() {
		HomeActivity home = operator("1");
		seed("李四", "王五", "202405010000", false);
		String quoted = seed("O'Neil", "钱七", "202405022359", false);
		seed("赵六", "王五", "202405030000", false);
		String other = seed("孙八", "王五", "202405020800", false);
		execSQL("UPDATE " + table + " SET " + card + "='150402199002150028', F_ISUPLOAD='1' WHERE " + key + "='" + quoted + "'");
		execSQL("UPDATE " + table + " SET F_OPERUSERID='" + OPERATOR_ID + "2' WHERE " + key + "='" + other + "'");
		Activity list = openList(home);
		assertEquals("当前共计：3条记录", count(list));
		assertEquals("1,1,1,2,2,1,2,2,1", String.join(",", query(list, personQuery, "李"), query(list, personQuery, "O'N"),
				query(list, cardQuery, "150402"), query(list, otherQuery, "王五"), query(list, R.id.rbtNoUpload, null),
				query(list, R.id.rbtUpload, null), query(list, R.id.editTextStartDate, "2024-05-02"),
				query(list, R.id.editTextEndDate, "2024-05-02"),
				query(list, R.id.editTextStartDate, "2024-05-02", R.id.editTextEndDate, "2024-05-02")));
	}

	@Test
	public void deleteWithPhoto() {
		HomeActivity home = operator("1");
		seed("赵六", "钱七", "202405070900", false);
		String id = seed("李四", "王五", "202405060830", true);
		Activity list = openList(home);
		assertTrue(MyFile.isExistFile(goodsPhoto(id)));
		menu(list, 0, "删除信息");
		assertEquals("确定删除李四—茶叶的信息吗？", shadowOf(dialog()).getMessage());
		press(dialog(), "确定");
		AppRunner.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("当前共计：1条记录", count(list));
		assertEquals(0, rows(table, key + "=?", id).size());
		assertFalse(MyFile.isExistFile(goodsPhoto(id)));
	}

	@Test
	public void uploadOneThenBatchFromHome() throws Exception {
		HomeActivity home = operator("1");
		File folder = new File(MyFile.getSDPath(), "laeservice");
		HttpServer server = AppRunner.service(folder);
		try {
			seed("赵六", "钱七", "202405070900", false);
			seed("孙八", "周九", "202405080900", false);
			String id = seed("李四", "王五", "202405060830", true);
			Activity list = openList(home);
			menu(list, 0, "上传信息");
			ComActivity upload = started(list, null, ComActivity.class);
			assertEquals("确定要上传" + name + "信息吗？", text(upload.getWindow().getDecorView(), R.id.textViewMessage));
			assertEquals("共上传 1 条" + name + "信息 ,成功 1 条,失败 0 条", communicate(upload));
			click(upload.findViewById(R.id.buttonFinish));
			back(list, upload);
			assertEquals("当前共计：2条记录", count(list));
			assertEquals("1", rows(table, key + "=?", id).get(0).get("F_ISUPLOAD"));
			assertTrue(new File(folder, method + "/" + id + ".json").isFile());

			click(home.findViewById(batch));
			upload = started(home, null, ComActivity.class);
			assertEquals("共上传 2 条" + name + "信息 ,成功 2 条,失败 0 条", communicate(upload));
			click(upload.findViewById(R.id.buttonFinish));
			back(home, upload);
			assertEquals(3, new File(folder, method).list().length);
			assertEquals(0, rows(table, "F_ISUPLOAD='0' OR F_UPLOADTIME IS NULL").size());
			assertEquals("共登记" + name + "信息 3 条，已上传 3 条，未上传 0 条", text(home.getWindow().getDecorView(), tip));
		} finally {
			server.stop(0);
		}
	}

	/** First start on a touch-screen phone, activation, an operator added by the app's own User, his login. */
	static HomeActivity operator(String industryType) {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// The phone's IMEI and SIM serial, which the web service's SOAP header carries.
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) AppRunner.context().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId("860000000000001");
		phone.setSimSerialNumber("89860000000000000001");
		AppRunner.start();
		AppRunner.activate(industryType);
		UserInfo user = new UserInfo();
		user.userId = OPERATOR_ID;
		user.jobNum = "0001";
		user.name = "张三";
		user.isSystem = "N";
		user.userPass = "1";
		assertTrue(new User().addUser(user));
		LoginActivity login = AppRunner.start();
		AppRunner.typeLogin(login, "张三-0001", "1");
		AppRunner.waitFor(login::isFinishing);
		return AppRunner.next(login, HomeActivity.class);
	}

	/** A tap, after the pause that the screens' 800 ms double-tap guards ask for. */
	static void click(View view) {
		pause();
		assertTrue(view.performClick());
		AppRunner.idle();
	}

	private static void pause() {
		try {
			for (Class<?> guarded : new Class<?>[] { MyClickUtils.class, MyCameraPic.class }) {
				Field last = guarded.getDeclaredField("lastClickTime");
				last.setAccessible(true);
				last.setLong(null, 0);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The pager page of an add/edit/detail screen that holds this field. */
	static View page(Activity screen, int field) {
		ViewGroup pager = (ViewGroup) screen.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).findViewById(field) != null)
				return pager.getChildAt(i);
		throw new AssertionError("no page holds " + field);
	}

	static void type(View page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Taps the view (if any) and builds the activity the screen started for a result. */
	static <T extends Activity> T started(Activity from, View view, Class<T> type) {
		if (view != null)
			click(view);
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands the finished activity's result back to the screen that started it. */
	static void back(Activity from, Activity done) {
		assertTrue(done.isFinishing());
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		AppRunner.idle();
	}

	static void date(Activity from, View field, int year, int month, int day) {
		DateTimeActivity picker = started(from, field, DateTimeActivity.class);
		((DatePicker) picker.findViewById(R.id.datePickerDate)).updateDate(year, month - 1, day);
		click(picker.findViewById(R.id.buttonOK));
		back(from, picker);
	}

	static void time(Activity from, View field, int hour, int minute) {
		TimePickerActivity picker = started(from, field, TimePickerActivity.class);
		TimePicker timePicker = (TimePicker) picker.findViewById(R.id.timePickerTime);
		timePicker.setHour(hour);
		timePicker.setMinute(minute);
		click(picker.findViewById(R.id.buttonOK));
		back(from, picker);
	}

	/** Clears the keypad, types the number and presses OK; the result goes back if it was accepted. */
	static CardIdActivity cardId(Activity from, View field, String number) {
		CardIdActivity keypad = started(from, field, CardIdActivity.class);
		while (text(keypad.getWindow().getDecorView(), R.id.editTextCardId).length() > 0)
			click(keypad.findViewById(R.id.buttonDel));
		int[] digits = { R.id.buttonNum0, R.id.buttonNum1, R.id.buttonNum2, R.id.buttonNum3, R.id.buttonNum4,
				R.id.buttonNum5, R.id.buttonNum6, R.id.buttonNum7, R.id.buttonNum8, R.id.buttonNum9 };
		for (char c : number.toCharArray())
			click(keypad.findViewById(c == 'X' ? R.id.buttonX : digits[c - '0']));
		click(keypad.findViewById(R.id.buttonOK));
		if (keypad.isFinishing())
			back(from, keypad);
		return keypad;
	}

	/** Picks the dictionary row shown as {@code value} ("02 蒙古"). */
	static void dic(Activity from, View field, String value) {
		DicListActivity picker = started(from, field, DicListActivity.class);
		pick((ListView) picker.findViewById(R.id.listDic), "{F_DIC=" + value + "}");
		back(from, picker);
	}

	static void region(Activity from, View field, String code) {
		RegionListActivity picker = started(from, field, RegionListActivity.class);
		pick((ListView) picker.findViewById(R.id.listViewRegion), code);
		back(from, picker);
	}

	private static void pick(ListView list, String key) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item.toString().equals(key) || key.equals(((Map<?, ?>) item).get("F_ID"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				AppRunner.idle();
				return;
			}
		}
		throw new AssertionError(key + " not offered");
	}

	/** Taps the photo, shoots (the camera hands over a small JPEG) and saves. */
	static void photo(Activity from, View photo) {
		ShadowPhotoCamera.picture = jpeg();
		MyCameraPic camera = started(from, photo, MyCameraPic.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		click(camera.findViewById(R.id.tvShoot));
		click(camera.findViewById(R.id.tvSave));
		back(from, camera);
	}

	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, String text) {
		for (int which = AlertDialog.BUTTON_NEUTRAL; which <= AlertDialog.BUTTON_POSITIVE; which++)
			if (dialog.getButton(which) != null && text.equals(dialog.getButton(which).getText().toString())) {
				dialog.getButton(which).performClick();
				AppRunner.idle();
				return;
			}
		throw new AssertionError(text + " not in dialog");
	}

	/** Every caption field of these pages is read-only (the detail screens). */
	static void readOnly(View... pages) {
		for (View page : pages)
			for (View field : page.getTouchables())
				if (field instanceof MyHintEditText)
					assertTrue(((MyHintEditText) field).getKeyListener() == null && !field.isFocusable());
	}

	/** Presses 继续 on the communication screen and waits for its end; returns its message. */
	static String communicate(ComActivity com) {
		click(com.findViewById(R.id.buttonContinue));
		AppRunner.waitFor(() -> "知道了".equals(text(com.getWindow().getDecorView(), R.id.buttonFinish)));
		return text(com.getWindow().getDecorView(), R.id.textViewMessage);
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listView);
	}

	static String count(Activity screen) {
		return text(screen.getWindow().getDecorView(), R.id.txt_list_msg);
	}

	/** The view of data row {@code row} (the list's header comes first). */
	static View row(Activity screen, int row) {
		return list(screen).getAdapter().getView(row + 1, null, list(screen));
	}

	static void tapRow(Activity screen, int row) {
		pause();
		list(screen).performItemClick(row(screen, row), row + 1, row + 1);
		AppRunner.idle();
	}

	/** Long-presses data row {@code row}: chooses the menu item {@code choice} if given; the titles offered. */
	static String menu(Activity screen, int row, String choice) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(screen, row), row + 1, row + 1);
		screen.onCreateContextMenu(menu, list(screen), info);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
			if (titles.get(i).equals(choice))
				screen.onContextItemSelected(new RoboMenuItem(menu.getItem(i).getItemId()) {
					@Override
					public ContextMenu.ContextMenuInfo getMenuInfo() {
						return info;
					}
				});
		}
		AppRunner.idle();
		return String.join(",", titles);
	}

	/** Taps 更多 and the popup's button (btnAdd 登记, btnQuery 查询). */
	static void more(Activity screen, int button) {
		click(screen.findViewById(R.id.buttonRight));
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button));
	}

	/** The query dialog: 清空, these fields (id, text; a radio button: id, null), 确定; the count shown. */
	static String query(Activity list, Object... fields) {
		more(list, R.id.btnQuery);
		AlertDialog query = dialog();
		press(query, "清空");
		assertTrue(query.isShowing());
		View form = query.getWindow().getDecorView();
		for (int i = 0; i < fields.length; i += 2)
			if (fields[i + 1] == null)
				((RadioButton) form.findViewById((Integer) fields[i])).setChecked(true);
			else
				type(form, (Integer) fields[i], (String) fields[i + 1]);
		press(query, "确定");
		return count(list).replaceAll("\\D", "");
	}

	static void loadMore(Activity screen) {
		ListView list = list(screen);
		click(list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.loadMoreButton));
	}

	static void pull(Activity screen) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			list(screen).onTouchEvent(MotionEvent.obtain(t, t + action, action, 10, action == 0 ? 10 : 1500, 0));
		AppRunner.idle();
	}

	static List<Map<String, String>> rows(String table, String where, String... args) {
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		assertTrue(db.open());
		try {
			return db.query(table, null, where, args, null, null);
		} finally {
			db.close();
		}
	}

	static void execSQL(String sql) {
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		assertTrue(db.open());
		try {
			assertTrue(db.execSQL(sql));
		} finally {
			db.close();
		}
	}

	static String join(Map<String, String> row, String... columns) {
		StringBuilder s = new StringBuilder();
		for (String c : columns)
			s.append(s.length() > 0 ? "|" : "").append(row.get(c));
		return s.toString();
	}

	/** A camera shot where the add screen keeps it until the save moves it. */
	static String tempPhoto(String name) {
		File file = new File(temp(name));
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), jpeg());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return file.getPath();
	}

	static String goodsPhoto(String id) {
		return MyFile.getSDPath() + "HDLAE/photo/" + id.substring(17, 25) + "/G" + id + ".jpg";
	}

	static String temp(String name) {
		return MyFile.getSDPath() + "HDLAE/temp/" + name;
	}
}
