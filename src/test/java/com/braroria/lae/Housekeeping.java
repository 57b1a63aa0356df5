package com.braroria.lae;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.lae.activity.CardIdActivity;
import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.impls.User;
import com.braroria.lae.models.AppInfo;
import com.braroria.lae.models.UserInfo;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the user does on the clients, operators, settings, backup and log screens. */
final class Housekeeping {

	private Housekeeping() {
	}

	/** A tap, one after the other: the app drops taps within 800 ms of the last one. */
	static void click(View view) {
		reset();
		view.performClick();
		AppRunner.idle();
	}

	private static void reset() {
		try {
			for (Class<?> type : new Class<?>[] { MyClickUtils.class, MyCameraPic.class }) {
				Field last = type.getDeclaredField("lastClickTime");
				last.setAccessible(true);
				last.setLong(null, 0L);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void click(Object root, int id) {
		click(find(root, id));
	}

	/** The view {@code id} on a screen (Activity), in a dialog or inside a view. */
	static View find(Object root, int id) {
		View view = root instanceof Activity ? ((Activity) root).findViewById(id)
				: root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
		if (view == null)
			throw new AssertionError("no view " + id);
		return view;
	}

	/** The id of a view by its name in the layouts. */
	static int id(String name) {
		return AppRunner.context().getResources().getIdentifier(name, "id", AppRunner.context().getPackageName());
	}

	static void type(Object root, int id, String text) {
		((EditText) find(root, id)).setText(text);
	}

	static String text(Object root, int id) {
		return ((TextView) find(root, id)).getText().toString();
	}

	/** Opens the cell with this title on the home screen's app (tvPage2) or settings (tvPage3) page. */
	static <T extends Activity> T open(HomeActivity home, int tab, String title, Class<T> type) {
		click(home, tab);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		ViewGroup pager = (ViewGroup) home.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			AdapterView<?> grid = (AdapterView<?>) pager.getChildAt(i).findViewById(R.id.grid);
			for (int j = 0; grid != null && grid.getAdapter() != null && j < grid.getAdapter().getCount(); j++)
				if (title.equals(((AppInfo) grid.getAdapter().getItem(j)).getAppName())) {
					reset();
					grid.performItemClick(null, j, j);
					AppRunner.idle();
					return AppRunner.next(home, type);
				}
		}
		throw new AssertionError("no cell " + title);
	}

	/** Presses 更多 on a list screen, then the popup's button. */
	static void more(Activity list, int button) {
		click(list, R.id.buttonRight);
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button));
	}

	/** The dialog shown last. */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the dialog shown last. */
	static void press(int which) {
		dialog().getButton(which).performClick();
		AppRunner.idle();
	}

	/** Hands the result of a screen that has finished back to the screen that started it. */
	static void back(Activity from, Activity child) {
		if (!child.isFinishing())
			throw new AssertionError(child.getClass().getSimpleName() + " is still open");
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		AppRunner.idle();
	}

	/** Types a number on the ID keypad that a tap on the field opened, and presses OK. */
	static void keypad(Activity from, View field, String number) {
		click(field);
		CardIdActivity pad = AppRunner.next(from, CardIdActivity.class);
		int[] keys = { R.id.buttonNum0, R.id.buttonNum1, R.id.buttonNum2, R.id.buttonNum3, R.id.buttonNum4,
				R.id.buttonNum5, R.id.buttonNum6, R.id.buttonNum7, R.id.buttonNum8, R.id.buttonNum9 };
		for (char c : number.toCharArray())
			pad.findViewById(c == 'X' ? R.id.buttonX : keys[c - '0']).performClick();
		click(pad, R.id.buttonOK);
		back(from, pad);
	}

	/** Takes a photo with the camera screen that a tap on the photo opened, and keeps it. */
	static void photo(Activity from, View photo) {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		ShadowPhotoCamera.picture = jpeg.toByteArray();
		click(photo);
		MyCameraPic camera = AppRunner.next(from, MyCameraPic.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		click(camera, R.id.tvShoot);
		click(camera, R.id.tvSave);
		back(from, camera);
	}

	/** A long press on data row {@code index} of the list, then the context menu's item {@code item}. */
	static void longPress(Activity activity, int index, int item) {
		View row = row(activity, index);
		((ListView) activity.findViewById(R.id.listView)).showContextMenuForChild(row);
		AppRunner.idle();
		reset();
		shadowOf(dialog()).clickOnItem(item);
		AppRunner.idle();
	}

	/** A tap on data row {@code index} of the list. */
	static void tap(Activity activity, int index) {
		View row = row(activity, index);
		reset();
		((ListView) activity.findViewById(R.id.listView)).performItemClick(row, index + 1, index + 1);
		AppRunner.idle();
	}

	/** Opens the picker that a tap on {@code field} starts, taps the row whose item shows {@code text}. */
	static <T extends Activity> void pick(Activity from, View field, Class<T> type, int listId, String text) {
		click(field);
		T picker = AppRunner.next(from, type);
		ListView list = (ListView) picker.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).toString().contains(text)) {
				list.performItemClick(null, i, i);
				back(from, picker);
				return;
			}
		throw new AssertionError("no row " + text);
	}

	/** Waits for the message dialog that a task or thread shows at its end. */
	static void waitMessage(String message) {
		AppRunner.waitFor(() -> {
			Dialog shown = ShadowDialog.getLatestDialog();
			return shown instanceof AlertDialog && !(shown instanceof ProgressDialog) && shown.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()));
		});
	}

	/** Stores an operator through the app's user store (User.addUser, as UserAddActivity saves one). */
	static void operator(String name, String jobNum, String card, String password) {
		UserInfo user = new UserInfo();
		user.userId = new User().createUserId(AppRunner.context());
		user.jobNum = jobNum;
		user.name = name;
		user.idCard = card;
		user.linkTel = "13800000000";
		user.isSystem = "N";
		user.userPass = password;
		user.addTime = MyDateTime.getNowShort(true);
		if (!new User().addUser(user))
			throw new AssertionError("operator not stored");
	}

	/** Whether the photo field shows a photo the camera took (320 x 240), not the camera icon. */
	static boolean shot(Object root) {
		Drawable shown = ((ImageView) find(root, R.id.imageViewPhoto)).getDrawable();
		return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 320;
	}

	/** The list row for data row {@code index}, laid out as on the screen (the list has one header). */
	static View row(Activity activity, int index) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}
}
