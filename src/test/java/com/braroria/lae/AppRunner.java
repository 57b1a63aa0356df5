package com.braroria.lae;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.activity.login.LoginActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import laeservice.LAEService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: runs the app as a user does, from the launcher's login screen on a device whose SD
 * card is mounted. Activation stays the web service's: tests that work behind it write the company
 * settings into the config preferences themselves, as the issue says.
 */
public final class AppRunner {

	public static final String ADMIN = "管理员-admin";
	public static final String ADMIN_PWD = "123456";
	/** Chars 3..6 name the seeded city 1501 (呼和浩特市); the terminal id has the 17 chars the ids need. */
	public static final String COMPANY_ID = "0001501001";
	public static final String TERMINAL_ID = "T0000000000000001";

	private AppRunner() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher activity, built as the device starts it: first start copies the databases. */
	public static LoginActivity start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** What the licence server would have written on a successful activation. */
	public static void activate(String industryType) {
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("company_id", COMPANY_ID).putString("company_name", "测试物流公司")
				.putString("terminal_id", TERMINAL_ID).putString("industry_type", industryType).commit();
	}

	/** Picks the user in the spinner, types the password and presses 登录. */
	public static void typeLogin(LoginActivity login, String user, String password) {
		Spinner spinner = (Spinner) login.findViewById(R.id.spinnerUser);
		for (int i = 0; i < spinner.getCount(); i++)
			if (user.equals(spinner.getItemAtPosition(i)))
				spinner.setSelection(i);
		idle();
		((EditText) login.findViewById(R.id.edtPwd)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		idle();
	}

	/** Starts the app, logs in and returns the home screen that the login opened. */
	public static HomeActivity login(String user, String password) {
		LoginActivity login = start();
		typeLogin(login, user, password);
		waitFor(login::isFinishing);
		return next(login, HomeActivity.class);
	}

	/** Builds the activity that {@code from} started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the web-service stand-in on a free local port and points the system settings at it. */
	public static HttpServer service(File folder) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		HttpServer server = LAEService.start(port, folder.getPath());
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("server_ip", "127.0.0.1").putString("server_port", String.valueOf(port))
				.putInt("server_timeout", 5).commit();
		return server;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: AsyncTasks and threads post back to it. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
