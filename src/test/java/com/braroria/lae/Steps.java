/*
 * Gathers the user actions the tests share, all driven on Robolectric's main looper. Every tap
 * first resets the app's double-tap guards and then idles the looper, so each step sees the result
 * of the one before. Picker helpers tap a field, build the screen it started with AppRunner.next,
 * act on it, and hand the result back with AppRunner.back, so the calling screen receives it as
 * from a real picker. List helpers lay the screen out at a fixed size so row views exist. The
 * database helpers open and close MySqlite around each read or write.
 */
package com.braroria.lae;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braroria.lae.activity.CardIdActivity;
import com.braroria.lae.activity.ComActivity;
import com.braroria.lae.activity.DateTimeActivity;
import com.braroria.lae.activity.DicListActivity;
import com.braroria.lae.activity.RegionListActivity;
import com.braroria.lae.activity.TimePickerActivity;
import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyFile;
import com.braroria.utils.MySqlite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What a user does on the app's screens, shared by the test classes: taps spaced as a user's, typing, the
 * pickers an add/edit screen starts (built from the started intent, their result handed back), the camera,
 * dialogs, record lists and the communication screen; and reading what the databases hold.
 */
final class Steps {

	private Steps() {
	}

	/** A tap that the app's 800 ms double-tap guards take as a new one; a tap nothing handles fails. */
	static void click(View view) {
		// Without the reset, a second tap within 800 ms of the first would be dropped by the app.
		spaceTaps();
		// performClick returns false when no listener handles the tap; a CompoundButton is
		// accepted anyway, since performClick still toggles it.
		assertTrue(view.performClick() || view instanceof CompoundButton);
		// Runs what the tap posted, such as a started screen or a toast, before the next step.
		AppRunner.idle();
	}

	/** Lets the app's double-tap guards see the next tap as a new one (a user taps slower than a test). */
	static void spaceTaps() {
		try {
			// Both classes keep their last tap time in a static lastClickTime field; setting it to
			// 0 makes the next tap look long after the previous one.
			for (Class<?> guard : new Class<?>[] { MyClickUtils.class, MyCameraPic.class }) {
				Field last = guard.getDeclaredField("lastClickTime");
				last.setAccessible(true);
				last.setLong(null, 0L);
			}
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test rather than letting taps be dropped.
			throw new AssertionError(e);
		}
	}

	static void click(Object root, int id) {
		click(find(root, id));
	}

	/** The view {@code id} on a screen (Activity), in a dialog or inside a view. */
	static View find(Object root, int id) {
		// An Activity, a Dialog and a View each have their own findViewById; any other root fails
		// the cast.
		View view = root instanceof Activity ? ((Activity) root).findViewById(id)
				: root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
		if (view == null)
			throw new AssertionError("no view " + id);
		return view;
	}

	/** The id of a view by its name in the layouts. */
	static int id(String name) {
		// Returns 0 when no view has this name.
		return AppRunner.context().getResources().getIdentifier(name, "id", AppRunner.context().getPackageName());
	}

	static void type(Object root, int id, String text) {
		((TextView) find(root, id)).setText(text);
	}

	static String text(Object root, int id) {
		// Fails with a ClassCastException when the view is not a TextView.
		return ((TextView) find(root, id)).getText().toString();
	}

	static String toast() {
		// Null when no toast has been shown since the test began.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The values of {@code keys}, joined with "|". */
	static String join(Function<String, String> values, String... keys) {
		// Keys are looked up in order, and a missing key gives "null": join(map::get, "a", "b")
		// gives "1|2" when a is 1 and b is 2.
		return Stream.of(keys).map(values).collect(Collectors.joining("|"));
	}

	/** Selects the home screen's tab (App tvPage2 or Settings tvPage3); its grid once built (300 ms later). */
	static GridView grid(HomeActivity home, int tab) {
		home.findViewById(tab).performClick();
		// The grid is built 300 ms after the tab is selected, so 400 ms of idling is enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		ViewGroup pager = (ViewGroup) home.findViewById(R.id.pager);
		// Any tab other than tvPage2 is taken as the settings tab.
		String page = tab == R.id.tvPage2 ? "PageViewApp" : "PageViewSetting";
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.grid);
			// Pages are matched by the class enclosing their adapter, since every page's grid has
			// the same id.
			if (grid.getAdapter() != null && grid.getAdapter().getClass().getEnclosingClass().getSimpleName().equals(page))
				return grid;
		}
		throw new AssertionError("no grid on " + page);
	}

	static List<String> titles(HomeActivity home, int tab) {
		return titles(grid(home, tab));
	}

	static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++)
			titles.add(text(grid.getAdapter().getView(i, null, grid), R.id.tvTitle));
		return titles;
	}

	/** Taps the cell with this title on the tab's grid. */
	static void click(HomeActivity home, int tab, String title) {
		GridView grid = grid(home, tab);
		int position = titles(grid).indexOf(title);
		// A missing title fails with the title as the message.
		assertTrue(title, position >= 0);
		spaceTaps();
		// The position is also passed as the id, since the adapter's ids are not read.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		AppRunner.idle();
	}

	/** Taps the cell and builds the screen it started. */
	static <T extends Activity> T open(HomeActivity home, int tab, String title, Class<T> type) {
		click(home, tab, title);
		// The tapped cell must have started an Activity of this type.
		return AppRunner.next(home, type);
	}

	/** The alert dialog shown last. */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		// String.valueOf turns a dialog without a message into "null".
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits for the question the screen asks (with this message, if given; progress dialogs are none). */
	static AlertDialog question(String message) {
		AppRunner.waitFor(() -> {
			AlertDialog d = dialog();
			// A progress dialog is also an AlertDialog, so it is skipped; otherwise the wait could
			// end while the work behind it is still running.
			return d != null && d.isShowing() && !(d instanceof ProgressDialog) && (message == null || message.equals(message(d)));
		});
		return dialog();
	}

	static void press(AlertDialog dialog, int which) {
		click(dialog.getButton(which));
	}

	/** Presses a button of the dialog shown last. */
	static void press(int which) {
		press(dialog(), which);
	}

	/** Presses the dialog's button with this caption. */
	static void press(AlertDialog dialog, String caption) {
		// The button constants run from BUTTON_NEUTRAL (-3) to BUTTON_POSITIVE (-1), so the loop
		// tries all three buttons.
		for (int which = AlertDialog.BUTTON_NEUTRAL; which <= AlertDialog.BUTTON_POSITIVE; which++)
			if (dialog.getButton(which) != null && caption.equals(dialog.getButton(which).getText().toString())) {
				press(dialog, which);
				return;
			}
		// A caption on no button fails the test.
		throw new AssertionError(caption + " not in dialog");
	}

	/** Taps the date field and picks the day on the date screen it opens. */
	static void date(Activity from, View field, int year, int month, int day) {
		click(field);
		DateTimeActivity picker = AppRunner.next(from, DateTimeActivity.class);
		((DatePicker) picker.findViewById(R.id.datePickerDate)).updateDate(year, month - 1, day);
		click(picker, R.id.buttonOK);
		// Returns to the calling screen with the picker's result.
		AppRunner.back(from, picker);
	}

	static void time(Activity from, View field, int hour, int minute) {
		click(field);
		TimePickerActivity picker = AppRunner.next(from, TimePickerActivity.class);
		TimePicker time = (TimePicker) picker.findViewById(R.id.timePickerTime);
		// setHour takes a 24-hour value.
		time.setHour(hour);
		time.setMinute(minute);
		click(picker, R.id.buttonOK);
		AppRunner.back(from, picker);
	}

	/** Taps the field, types the number on the ID keypad and presses OK; gives the keypad (still open if refused). */
	static CardIdActivity cardId(Activity from, View field, String number) {
		click(field);
		CardIdActivity pad = AppRunner.next(from, CardIdActivity.class);
		// Clears what the keypad shows, one delete tap per character.
		while (text(pad, R.id.editTextCardId).length() > 0)
			click(pad, R.id.buttonDel);
		for (char c : number.toCharArray())
			click(pad, c == 'X' ? R.id.buttonX : DIGITS[c - '0']);
		click(pad, R.id.buttonOK);
		// An accepted number finishes the keypad and its result goes back; a refused one leaves it
		// open for the test to inspect.
		if (pad.isFinishing())
			AppRunner.back(from, pad);
		return pad;
	}

	private static final int[] DIGITS = { R.id.buttonNum0, R.id.buttonNum1, R.id.buttonNum2, R.id.buttonNum3, R.id.buttonNum4,
			R.id.buttonNum5, R.id.buttonNum6, R.id.buttonNum7, R.id.buttonNum8, R.id.buttonNum9 };

	/** Taps the field and, on the list picker it opens (region, dictionary, client), the row whose item holds {@code row}. */
	static void pick(Activity from, View field, Class<? extends Activity> type, String row) {
		click(field);
		Activity picker = AppRunner.next(from, type);
		// Region pickers use listViewRegion; dictionary and client pickers use listDic.
		ListView list = (ListView) picker.findViewById(type == RegionListActivity.class ? R.id.listViewRegion : R.id.listDic);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).toString().contains(row)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				AppRunner.back(from, picker);
				return;
			}
		// A value found in no row fails, naming the picker.
		throw new AssertionError(row + " not in " + type.getSimpleName());
	}

	static void region(Activity from, View field, String code) {
		pick(from, field, RegionListActivity.class, code);
	}

	/** Picks the dictionary row shown as {@code value} ("02 蒙古"). */
	static void dic(Activity from, View field, String value) {
		pick(from, field, DicListActivity.class, value);
	}

	/** A small JPEG, as the device's camera would deliver it. */
	static byte[] jpeg(int color) {
		// 40 by 30 pixels of one colour, compressed at quality 90, so photos stay small and each
		// colour gives different bytes.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Taps the photo, shoots with MyCameraPic (needs ShadowPhotoCamera) a picture of this colour and saves it. */
	static void photo(Activity from, View photo, int color) {
		// Set before the tap, since the shadow camera hands over whatever picture holds when the
		// shutter fires.
		ShadowPhotoCamera.picture = jpeg(color);
		click(photo);
		MyCameraPic camera = AppRunner.next(from, MyCameraPic.class);
		// Lets the camera screen's delayed start-up run before shooting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		click(camera, R.id.tvShoot);
		// Shooting alone leaves nothing with the caller; tvSave hands the picture back.
		click(camera, R.id.tvSave);
		AppRunner.back(from, camera);
	}

	/** Where a record's photo is kept (prefix "" the person's, "G" the goods'). */
	static String photoPath(String id, String prefix) {
		// The folder is named by characters 17 to 24 of the id, and the file by the prefix and the
		// whole id; an id shorter than 25 characters fails.
		return MyFile.getSDPath() + "HDLAE/photo/" + id.substring(17, 25) + "/" + prefix + id + ".jpg";
	}

	/** Writes the file, with its folders; gives its path. */
	static String write(String path, byte... bytes) {
		try {
			File file = new File(path);
			// Creates the missing folders first; fails when the path has no parent folder.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), bytes);
			return path;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listView);
	}

	/** The list's 当前共计 line. */
	static String count(Activity screen) {
		return text(screen, R.id.txt_list_msg);
	}

	/** The view of data row {@code row}, laid out as on the screen (the list's header is row view 0). */
	static View row(Activity screen, int row) {
		View root = screen.getWindow().getDecorView();
		// Measures and lays out the whole screen at 480 by 1600 so the ListView creates its row
		// views.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
		// The list's header takes child 0, and children exist only for visible rows, so data row 2
		// with the first visible position 0 is child 3.
		return list(screen).getChildAt(row + 1 - list(screen).getFirstVisiblePosition());
	}

	static void tapRow(Activity screen, int row) {
		View view = row(screen, row);
		spaceTaps();
		// The header shifts adapter positions by one, so data row 0 is item 1.
		list(screen).performItemClick(view, row + 1, row + 1);
		AppRunner.idle();
	}

	/** Long-presses data row {@code row} and picks {@code item} in the context menu, if given; gives the items offered. */
	static String menu(Activity screen, int row, String item) {
		// The long press is expected to show the context menu as the latest alert dialog.
		row(screen, row).performLongClick();
		AppRunner.idle();
		AlertDialog menu = dialog();
		Adapter items = shadowOf(menu).getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++)
			titles.add(items.getItem(i).toString());
		if (item != null) {
			// An item the menu does not offer fails, listing the items that were offered.
			assertTrue(item + " not in " + titles, titles.contains(item));
			spaceTaps();
			shadowOf(menu).clickOnItem(titles.indexOf(item));
			AppRunner.idle();
		}
		// The items are joined with commas, for example "上传信息,修改信息,删除信息".
		return String.join(",", titles);
	}

	/** Taps 更多 on a list and then a button of its popup (btnAdd 登记, btnQuery 查询). */
	static void more(Activity list, int button) {
		click(list, R.id.buttonRight);
		// The 更多 tap shows a popup window; the button is looked up in the latest one.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button));
	}

	/** Presses the list's 加载更多 footer. */
	static void loadMore(Activity screen) {
		ListView list = list(screen);
		// The footer is the adapter's last view; it is built afresh to reach its button.
		click(list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.loadMoreButton));
	}

	/** Pulls the list down past its header and lets go. */
	static void pull(Activity screen) {
		long t = SystemClock.uptimeMillis();
		// Down at y 0, move to y 900 and up there, all at one timestamp: a drag long enough to
		// pass the header.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } })
			list(screen).onTouchEvent(MotionEvent.obtain(t, t, step[0], 10, step[1], 0));
		AppRunner.idle();
	}

	/** The communication screen as the lists (5, 6: one record) and the home screen (9, 10: a batch) start it. */
	static ComActivity com(int type, String key) {
		// 5 and 6 upload one record and 9 and 10 a batch; the key names what is sent.
		Intent intent = new Intent(AppRunner.context(), ComActivity.class).putExtra("type", type).putExtra("key", key);
		// setup runs the screen up to resumed, so it is showing before continuing.
		return Robolectric.buildActivity(ComActivity.class, intent).setup().get();
	}

	/** Presses 继续, waits for the communication's end and presses 知道了; gives the message shown. */
	static String communicate(ComActivity com) {
		click(com, R.id.buttonContinue);
		// The finish button's caption changes to 知道了 only when the communication has ended.
		AppRunner.waitFor(() -> "知道了".equals(text(com, R.id.buttonFinish)));
		// The message is read before the finish button closes the screen.
		String message = text(com, R.id.textViewMessage);
		click(com, R.id.buttonFinish);
		return message;
	}

	/** Rows of a table of database {@code db} ("express" for express.db3), read as the app reads them. */
	static List<Map<String, String>> query(String db, String table, String column, String where, String orderBy, String... args) {
		// The path lies under the storage root, as the app's own reads use it.
		MySqlite sqlite = MySqlite.getInstance("HDLAE/database/" + db + ".db3");
		assertTrue(sqlite.open());
		try {
			// A null column reads every column.
			return sqlite.query(table, column == null ? null : new String[] { column }, where, args, orderBy, null);
		} finally {
			// Closed even when the query throws, so the next helper can open the database again.
			sqlite.close();
		}
	}

	/** Rows of an express.db3 table. */
	static List<Map<String, String>> rows(String table, String where, String... args) {
		// Every column, in the table's order.
		return query("express", table, null, where, null, args);
	}

	static void execSQL(String sql) {
		MySqlite db = MySqlite.getInstance("HDLAE/database/express.db3");
		assertTrue(db.open());
		try {
			// A statement that fails to run fails the test.
			assertTrue(db.execSQL(sql));
		} finally {
			db.close();
		}
	}
}
