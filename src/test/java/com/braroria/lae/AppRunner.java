/*
 * Drives the app under Robolectric the way a user would. start() prepares the shadowed device and
 * builds the launcher. activate() and operator() seed the config preferences and the user table,
 * and typeLogin()/login() walk the login screen through to the home activity. Robolectric never
 * launches activities by itself, so next() and back() replay the intents and results the shadows
 * recorded. service() and answering() start local HTTP servers, and pointAt() writes their port
 * into the same "config" preferences the app reads. Asynchronous work is settled by idle() or
 * waitFor(), which pump the paused main looper.
 */
package com.braroria.lae;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.activity.login.LoginActivity;
import com.braroria.lae.impls.Settings;
import com.braroria.lae.impls.User;
import com.braroria.lae.models.UserInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import laeservice.LAEService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Test helper: runs the app as a user does, from the launcher's login screen on a device whose SD
 * card is mounted. Activation stays the web service's: tests that work behind it write the company
 * settings into the config preferences themselves.
 */
public final class AppRunner {

	/**
	 * The label exactly as the login spinner lists it, since typeLogin matches spinner items by
	 * equals; operators follow the same name-jobNum form.
	 */
	public static final String ADMIN = "管理员-admin";
	public static final String ADMIN_PWD = "123456";
	/** Chars 3..6 name the seeded city 1501 (呼和浩特市); the terminal id has the 17 chars the ids need. */
	public static final String COMPANY_ID = "0001501001";
	/**
	 * Also the prefix of operator ids (GoodsJobs.OPERATOR_ID) and of the record ids the tests
	 * build.
	 */
	public static final String TERMINAL_ID = "T0000000000000001";

	/**
	 * Only static helpers; no instances.
	 */
	private AppRunner() {
	}

	/**
	 * The one application every helper uses, so the preferences and databases written here are the
	 * ones the activities read.
	 */
	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The launcher activity, built as the device starts it: first start copies the databases. The device is
	 * a touch-screen phone (MyListView's pull works in touch mode) with an IMEI and a SIM serial, which
	 * CallWebservice puts in every SOAP header.
	 */
	public static LoginActivity start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId("860000000000001");
		phone.setSimSerialNumber("89860000000000000001");
		// setup() runs the whole create-to-resume sequence, so the returned screen is resumed with
		// its views inflated.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * What the licence server would have written on a successful activation. Call it after the first
	 * {@link #start()}: Login.initConfig writes its defaults only while the config file is missing, so
	 * activating before would leave the app without them.
	 */
	public static void activate(String industryType) {
		// Fails at once on the wrong call order instead of leaving the app without
		// Login.initConfig's defaults.
		if (!MyFile.isExistConfig(context(), "config"))
			throw new AssertionError("activate after the first start()");
		// commit() writes synchronously, so the values are stored before the next screen reads
		// them.
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("company_id", COMPANY_ID).putString("company_name", "测试物流公司")
				.putString("terminal_id", TERMINAL_ID).putString("industry_type", industryType).commit();
	}

	/** Picks the user in the spinner, types the password and presses 登录. */
	public static void typeLogin(LoginActivity login, String user, String password) {
		Spinner spinner = (Spinner) login.findViewById(R.id.spinnerUser);
		// With no matching item the selection stays where it was; with duplicates the last match
		// wins.
		for (int i = 0; i < spinner.getCount(); i++)
			if (user.equals(spinner.getItemAtPosition(i)))
				spinner.setSelection(i);
		// Lets the selection work the spinner posted run before the password is typed.
		idle();
		((EditText) login.findViewById(R.id.edtPwd)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		// Runs the work the click posted to the main looper.
		idle();
	}

	/** Starts the app, logs in and returns the home screen that the login opened. */
	public static HomeActivity login(String user, String password) {
		LoginActivity login = start();
		typeLogin(login, user, password);
		// The login screen finishes itself once the login goes through; waitFor pumps the looper
		// for up to 20 seconds until it does.
		waitFor(login::isFinishing);
		return next(login, HomeActivity.class);
	}

	/** Stores an operator as UserAddActivity saves one (User.addUser); gives his user id. */
	public static String operator(String name, String jobNum, String idCard, String password) {
		UserInfo user = new UserInfo();
		// The id comes from the app's own User, so it follows the app's scheme.
		user.userId = new User().createUserId(context());
		// Company and terminal are read back from the config preferences, so this needs activate()
		// first; before activation the company id is "".
		user.companyId = Settings.getCompanyId(context());
		user.terminalId = Settings.getTerminalId(context());
		user.jobNum = jobNum;
		user.name = name;
		user.idCard = idCard;
		user.linkTel = "13800000000";
		user.isSystem = "N";
		user.userPass = password;
		user.addTime = MyDateTime.getNowShort(true);
		// addUser reports failure as false; the assertion stops the test here rather than at the
		// login.
		if (!new User().addUser(user))
			throw new AssertionError("operator not stored");
		return user.userId;
	}

	/** First start, activation, an operator stored by the app's own User, and his home screen after login. */
	public static HomeActivity operatorHome(String industryType, String name, String jobNum, String idCard, String password) {
		start();
		activate(industryType);
		operator(name, jobNum, idCard, password);
		// The spinner label is name and job number joined by "-", e.g. 张三 with 007 gives "张三-007".
		return login(name + "-" + jobNum, password);
	}

	/** Builds the activity that {@code from} started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each start can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null intent means nothing was started; otherwise the component's class must be the
		// expected type.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		// Building from the started intent hands its extras to the new screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result of a screen that has finished back to the screen that started it. */
	public static void back(Activity from, Activity done) {
		if (!done.isFinishing())
			throw new AssertionError(done.getClass().getSimpleName() + " is still open");
		// The shadow looks up the request code by the intent done was built from, so done must
		// come from next() on that same from.
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	/** Starts the web-service stand-in on a free local port and points the system settings at it. */
	public static HttpServer service(File folder) throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket closes at the end of the try so
		// LAEService.start can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		return pointAt(LAEService.start(port, folder.getPath()));
	}

	/** A web service that answers every call with the reply of the moment, on a free local port. */
	public static HttpServer answering(Supplier<String> reply) throws Exception {
		// Bound to loopback on port 0; the real port is read back from getAddress() in pointAt.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/LAEService.asmx", exchange -> {
			// The request is read and ignored: every method gets the same envelope.
			exchange.getRequestBody().readAllBytes();
			// reply.get() runs on each request, so a test can change the answer between calls.
			byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Body><R xmlns=\"HDTY.Phone.Android.LAE.WebService\"><Result>" + reply.get() + "</Result></R></soap:Body></soap:Envelope>")
							.getBytes(StandardCharsets.UTF_8);
			// The length is that of the UTF-8 bytes, not of the string, because the reply may hold
			// non-ASCII text.
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		return pointAt(server);
	}

	/** Points the system settings at the server. */
	private static HttpServer pointAt(HttpServer server) {
		// Writes the loopback address and the bound port, which only exists after the server has
		// bound.
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("server_ip", "127.0.0.1")
				.putString("server_port", String.valueOf(server.getAddress().getPort())).putInt("server_timeout", 5).commit();
		return server;
	}

	public static void idle() {
		// Runs every task queued on the paused main looper, including tasks posted while it runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: AsyncTasks and threads post back to it. */
	public static void waitFor(BooleanSupplier condition) {
		// The condition is checked after each pump, before the deadline, so a condition that holds
		// just at the deadline still passes.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// Gives background threads time to post their results before the next pump.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
