package com.braroria.lae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.braroria.lae.activity.ComActivity;
import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.activity.settings.SettingsSystemActivity;
import com.braroria.lae.impls.CallWebservice;
import com.braroria.lae.impls.Home;
import com.braroria.lae.impls.Settings;
import com.sun.net.httpserver.HttpServer;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web service (issue 3, jobs 5 and 6): activation, time sync, and the SOAP round trip through CallWebservice. */
@RunWith(RobolectricTestRunner.class)
public class ComTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The phone's identity, which the SOAP header carries (a device with telephony has them). */
	static void phone() {
		TelephonyManager tm = (TelephonyManager) AppRunner.context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSimSerialNumber("89860000000000000001");
	}

	static void pause() {
		try {
			Thread.sleep(850); // the app's double-tap guard
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Presses 继续 and waits for the thread's outcome to reach the screen. */
	static void run(ComActivity com, String doneButton, int doneId) {
		com.findViewById(R.id.buttonContinue).performClick();
		AppRunner.waitFor(() -> doneButton.equals(HomeTest.text(com, doneId)));
	}

	static ComActivity activate(SettingsSystemActivity system) {
		pause();
		system.findViewById(R.id.buttonRight).performClick();
		ComActivity com = AppRunner.next(system, ComActivity.class);
		assertEquals("设备激活", HomeTest.text(com, R.id.textViewTitle));
		assertEquals("确定要激活吗？", HomeTest.text(com, R.id.textViewMessage));
		run(com, "知道了", R.id.buttonFinish);
		return com;
	}

	@Test
	public void activationIsRefusedAndNeedsTheServer() throws Exception {
		phone();
		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		HttpServer server = AppRunner.service(folder.getRoot());
		HomeTest.click(home, R.id.tvPage3, "系统设置");
		SettingsSystemActivity system = AppRunner.next(home, SettingsSystemActivity.class);
		assertEquals("激活", HomeTest.text(system, R.id.buttonRight));

		ComActivity com = activate(system);
		assertEquals("软件未注册", HomeTest.text(com, R.id.textViewMessage));
		com.findViewById(R.id.buttonFinish).performClick();
		assertTrue(com.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(com).getResultCode());
		assertEquals("", Settings.getCompanyId(system));
		assertFalse(Home.validate(system));

		server.stop(0);
		com = activate(system);
		assertEquals("网络连接失败,请检查您的网络设置", HomeTest.text(com, R.id.textViewMessage));
		assertFalse(Home.validate(system));
	}

	@Test
	public void syncTimeShowsThePhoneAndTheServerTime() throws Exception {
		phone();
		AppRunner.start();
		AppRunner.activate("3");
		HttpServer server = AppRunner.service(folder.getRoot());
		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		HomeTest.click(home, R.id.tvPage3, "同步时间");
		ComActivity com = AppRunner.next(home, ComActivity.class);
		assertEquals("时间校准", HomeTest.text(com, R.id.textViewTitle));
		assertEquals("确定校准时间吗？", HomeTest.text(com, R.id.textViewMessage));
		run(com, "设置时间", R.id.buttonContinue);
		server.stop(0);

		String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
		String message = HomeTest.text(com, R.id.textViewMessage);
		assertTrue(message, message.matches("本手机时间:" + time + "\r\n\r\n服务器时间:" + time));
		assertEquals("暂不设置", HomeTest.text(com, R.id.buttonCancel));
		com.findViewById(R.id.buttonContinue).performClick();
		assertEquals(android.provider.Settings.ACTION_DATE_SETTINGS, shadowOf(com).getNextStartedActivity().getAction());
		assertTrue(com.isFinishing());
	}

	@Test
	public void soapRoundTripThroughCallWebservice() throws Exception {
		phone();
		AppRunner.start();
		AppRunner.activate("3");
		HttpServer server = AppRunner.service(folder.getRoot());
		CallWebservice ws = new CallWebservice(AppRunner.context(), null);
		String json = "{\"sendId\":\"S-1\",\"sendPerson\":\"李四\"}";
		assertEquals("102", ws.call("UploadSend", "src", Base64.encode(json)));
		File kept = new File(folder.getRoot(), "UploadSend/S-1.json");
		assertEquals(json, new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
		assertEquals("102", ws.call("UploadTakeGoods", "src", Base64.encode("{\"receiveId\":\"R-1\"}")));
		assertTrue(new File(folder.getRoot(), "UploadTakeGoods/R-1.json").isFile());

		assertEquals("101", ws.call("UploadTake", "src", "not base64!"));
		assertEquals("101", ws.call("UploadSendGoods", "src", Base64.encode("[1]")));
		assertEquals("1", ws.call("ActiveDevice", null, null));
		assertTrue(ws.call("SyncTime", null, null).matches("102\\+\\d{14}"));

		server.stop(0);
		assertEquals("-1", ws.call("SyncTime", null, null));
	}
}
