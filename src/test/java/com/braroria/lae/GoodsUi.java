package com.braroria.lae;

import static org.junit.Assert.assertEquals;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Test helper for the goods modules (发货, 收货): an operator behind activation, taps as a user makes
 * them (slower than the 800 ms double-tap guard), the pickers a screen starts, and the list rows.
 */
final class GoodsUi {

	static final String OPERATOR = "张三-0001";
	static final String OPERATOR_ID = AppRunner.TERMINAL_ID + "00001";
	/** 呼和浩特市新城区, male, born 1980-01-01, valid at check level 3. */
	static final String CARD_ID = "150102198001011236";

	private GoodsUi() {
	}

	/** First start on a touch screen, activation, an operator added by the app's own User, his login. */
	static HomeActivity operator(String industryType) {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// A phone with its IMEI and SIM serial, which the web service's SOAP header carries.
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
		user.addTime = "20240101000000";
		assertTrue(new User().addUser(user));
		LoginActivity login = AppRunner.start();
		AppRunner.typeLogin(login, OPERATOR, "1");
		AppRunner.waitFor(login::isFinishing);
		return AppRunner.next(login, HomeActivity.class);
	}

	/** A tap, after the pause that the screens' double-tap guards ask for. */
	static void click(View view) {
		pause(MyClickUtils.class);
		pause(MyCameraPic.class);
		assertTrue(view.performClick());
		AppRunner.idle();
	}

	private static void pause(Class<?> guarded) {
		try {
			Field last = guarded.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, 0);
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

	/** Taps the view and builds the activity the screen started for a result. */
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

	/** Types the number on the keypad (after deleting what the field held) and presses OK. */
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
		tapRow((ListView) picker.findViewById(R.id.listDic), "{F_DIC=" + value + "}");
		back(from, picker);
	}

	/** Picks the region row with this code. */
	static void region(Activity from, View field, String code) {
		RegionListActivity picker = started(from, field, RegionListActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.listViewRegion);
		tapRow(list, code);
		back(from, picker);
	}

	private static void tapRow(ListView list, String key) {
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

	/** Taps the photo, shoots with the camera (which hands over a small JPEG) and saves. */
	static void photo(Activity from, View photo) {
		ShadowPhotoCamera.picture = jpeg();
		MyCameraPic camera = started(from, photo, MyCameraPic.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		click(camera.findViewById(R.id.tvShoot));
		click(camera.findViewById(R.id.tvSave));
		back(from, camera);
	}

	static byte[] jpeg() {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the dialog's button with this text. */
	static void press(AlertDialog dialog, String text) {
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL })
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

	// ---- lists

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listView);
	}

	static String count(Activity screen) {
		return text(screen.getWindow().getDecorView(), R.id.txt_list_msg);
	}

	/** The view of data row {@code row} (the list's header comes first). */
	static View row(Activity screen, int row) {
		ListView list = list(screen);
		return list.getAdapter().getView(row + 1, null, list);
	}

	/** The titles of the rows shown, sorted. */
	static String titles(Activity screen) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list(screen).getCount() - 2; i++)
			titles.add(text(row(screen, i), R.id.txt_title));
		Collections.sort(titles);
		return String.join(",", titles);
	}

	static void tapRow(Activity screen, int row) {
		ListView list = list(screen);
		pause(MyClickUtils.class);
		list.performItemClick(row(screen, row), row + 1, row + 1);
		AppRunner.idle();
	}

	/** The list's query dialog: 清空, these fields (id, text; a radio button's id, null), 确定; the count shown. */
	static String query(Activity list, Object... fields) {
		more(list, R.id.btnQuery);
		AlertDialog query = dialog();
		press(query, "清空");
		View form = query.getWindow().getDecorView();
		for (int i = 0; i < fields.length; i += 2)
			if (fields[i + 1] == null)
				((RadioButton) form.findViewById((Integer) fields[i])).setChecked(true);
			else
				type(form, (Integer) fields[i], (String) fields[i + 1]);
		press(query, "确定");
		return count(list).replaceAll("\\D", "");
	}

	/** Taps the list footer's 加载更多. */
	static void loadMore(Activity screen) {
		ListView list = list(screen);
		click(list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.loadMoreButton));
	}

	/** Pulls the list down past its header and lets go. */
	static void pull(Activity screen) {
		ListView list = list(screen);
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 1500, 0));
		AppRunner.idle();
	}

	/** Presses 继续 on the communication screen and waits for its end; returns its message. */
	static String communicate(ComActivity com) {
		click(com.findViewById(R.id.buttonContinue));
		AppRunner.waitFor(() -> "知道了".equals(text(com.getWindow().getDecorView(), R.id.buttonFinish)));
		return text(com.getWindow().getDecorView(), R.id.textViewMessage);
	}

	/** Long-presses data row {@code row}: the titles its context menu offers. */
	static String menu(Activity screen, int row) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, list(screen), new AdapterView.AdapterContextMenuInfo(row(screen, row), row + 1, row + 1));
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); i++)
			titles.append(i > 0 ? "," : "").append(menu.getItem(i).getTitle());
		return titles.toString();
	}

	/** Long-presses data row {@code row} and chooses the menu item with this title. */
	static void choose(Activity screen, int row, String title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(screen, row), row + 1, row + 1);
		screen.onCreateContextMenu(menu, list(screen), info);
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				RoboMenuItem item = new RoboMenuItem(menu.getItem(i).getItemId()) {
					@Override
					public ContextMenu.ContextMenuInfo getMenuInfo() {
						return info;
					}
				};
				screen.onContextItemSelected(item);
				AppRunner.idle();
				return;
			}
		throw new AssertionError(title + " not offered");
	}

	/** Taps 更多 and the popup's button with this text (登记 or 查询). */
	static void more(Activity screen, int button) {
		click(screen.findViewById(R.id.buttonRight));
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button));
	}

	// ---- storage

	static List<Map<String, String>> rows(String table, String where, String... args) {
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		assertTrue(db.open());
		try {
			return db.query(table, null, where, args, null, null);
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

	static void execSQL(String sql) {
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		assertTrue(db.open());
		try {
			assertTrue(db.execSQL(sql));
		} finally {
			db.close();
		}
	}

	/** A camera shot left where the screen keeps it before the save moves it. */
	static String tempPhoto(String name) {
		File file = new File(temp(name));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg());
		} catch (IOException e) {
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
