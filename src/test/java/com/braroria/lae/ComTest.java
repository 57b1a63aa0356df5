/*
 * Checks the app's web-service client against local servers started through AppRunner. The
 * activation and time-sync tests go through the UI with the shared Steps helpers. The round-trip
 * test calls CallWebservice directly to check the reply code of each method. LAEService stores
 * what it receives in the rule's temporary folder, which the tests then read.
 */
package com.braroria.lae;

import static com.braroria.lae.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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

/** The web service: activation, time sync, and the SOAP round trip through CallWebservice. */
@RunWith(RobolectricTestRunner.class)
public class ComTest {

	/**
	 * A new folder for each test, deleted afterwards, so files stored by one test never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Presses 激活 on the system settings and checks the communication screen it opens. */
	static ComActivity activate(SettingsSystemActivity system) {
		// On the system settings buttonRight is labelled 激活, as the test below asserts.
		click(system, R.id.buttonRight);
		ComActivity com = AppRunner.next(system, ComActivity.class);
		assertEquals("设备激活", text(com, R.id.textViewTitle));
		assertEquals("确定要激活吗？", text(com, R.id.textViewMessage));
		return com;
	}

	@Test
	public void activationIsRefusedAndNeedsTheServer() throws Exception {
		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		// The server starts after the login, so the login itself needs no server.
		HttpServer server = AppRunner.service(folder.getRoot());
		SettingsSystemActivity system = open(home, R.id.tvPage3, "系统设置", SettingsSystemActivity.class);
		assertEquals("激活", text(system, R.id.buttonRight));

		ComActivity com = activate(system);
		assertEquals("软件未注册", communicate(com));
		assertTrue(com.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(com).getResultCode());
		// A refused activation leaves the company id empty, and Home.validate stays false.
		assertEquals("", Settings.getCompanyId(system));
		assertFalse(Home.validate(system));

		// With the server stopped, the same flow ends with the network-failure message instead.
		server.stop(0);
		assertEquals("网络连接失败,请检查您的网络设置", communicate(activate(system)));
		assertFalse(Home.validate(system));
	}

	@Test
	public void syncTimeShowsThePhoneAndTheServerTime() throws Exception {
		AppRunner.start();
		AppRunner.activate("3");
		HttpServer server = AppRunner.service(folder.getRoot());
		HomeActivity home = AppRunner.login(AppRunner.ADMIN, AppRunner.ADMIN_PWD);
		ComActivity com = open(home, R.id.tvPage3, "同步时间", ComActivity.class);
		assertEquals("时间校准", text(com, R.id.textViewTitle));
		assertEquals("确定校准时间吗？", text(com, R.id.textViewMessage));
		// Continue sends the time request; the screen relabels the button 设置时间 once the reply is
		// shown.
		click(com, R.id.buttonContinue);
		AppRunner.waitFor(() -> "设置时间".equals(text(com, R.id.buttonContinue)));
		// The remaining steps need no server.
		server.stop(0);

		// One time as yyyy-MM-dd HH:mm:ss; the message joins the phone's and the server's with two
		// CRLFs.
		String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
		String message = text(com, R.id.textViewMessage);
		assertTrue(message, message.matches("本手机时间:" + time + "\r\n\r\n服务器时间:" + time));
		assertEquals("暂不设置", text(com, R.id.buttonCancel));
		// Pressing continue again opens the system date settings and finishes the screen.
		click(com, R.id.buttonContinue);
		assertEquals(android.provider.Settings.ACTION_DATE_SETTINGS, shadowOf(com).getNextStartedActivity().getAction());
		assertTrue(com.isFinishing());
	}

	@Test
	public void soapRoundTripThroughCallWebservice() throws Exception {
		AppRunner.start();
		AppRunner.activate("3");
		HttpServer server = AppRunner.service(folder.getRoot());
		CallWebservice ws = new CallWebservice(AppRunner.context(), null);
		String json = "{\"sendId\":\"S-1\",\"sendPerson\":\"李四\"}";
		// The JSON goes Base64-encoded, and "102" means it was stored; sendId S-1 lands at
		// UploadSend/S-1.json.
		assertEquals("102", ws.call("UploadSend", "src", Base64.encode(json)));
		File kept = new File(folder.getRoot(), "UploadSend/S-1.json");
		assertEquals(json, new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
		assertEquals("102", ws.call("UploadTakeGoods", "src", Base64.encode("{\"receiveId\":\"R-1\"}")));
		assertTrue(new File(folder.getRoot(), "UploadTakeGoods/R-1.json").isFile());

		// "101" comes back both for a body that is not Base64 and for one that decodes to an array
		// rather than an object.
		assertEquals("101", ws.call("UploadTake", "src", "not base64!"));
		assertEquals("101", ws.call("UploadSendGoods", "src", Base64.encode("[1]")));
		// ActiveDevice answers "1", which the activation test shows as 软件未注册.
		assertEquals("1", ws.call("ActiveDevice", null, null));
		// SyncTime answers "102+" followed by 14 digits.
		assertTrue(ws.call("SyncTime", null, null).matches("102\\+\\d{14}"));

		server.stop(0);
		// Once the server is down the call returns "-1" instead of throwing.
		assertEquals("-1", ws.call("SyncTime", null, null));
	}

	/** A record that is gone when its upload starts counts as failed, with no server refusal shown. */
	@Test
	public void uploadOfAMissingRecordCountsAsFailed() {
		AppRunner.start();
		AppRunner.activate("3");
		String[] nouns = { "寄件", "收件", "发货", "收货" };
		// Loops over four consecutive type constants; nouns is indexed by type - UPLOAD_SEND, so
		// the constants must stay consecutive and in this order.
		for (int type = ComActivity.UPLOAD_SEND; type <= ComActivity.UPLOAD_TAKE_GOODS; type++) {
			// No record with this id is ever seeded, so the upload finds nothing to send.
			ComActivity com = com(type, AppRunner.TERMINAL_ID + "20240501S000001");
			assertEquals("共上传 1 条" + nouns[type - ComActivity.UPLOAD_SEND] + "信息 ,成功 0 条,失败 1 条", communicate(com));
		}
	}
}
