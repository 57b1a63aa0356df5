/*
 * Checks the rules that goods records in both directions depend on, using the app's own classes
 * and screens under Robolectric. It covers how send and take ids are numbered and where their
 * photos are filed, and which message and pager page each add screen shows for an empty field or a
 * bad card number. It also covers what a successful upload posts to a local HTTP server and how
 * refused uploads leave records pending. Each test first sets the industry type through operator,
 * then seeds records with the seed helpers of SendGoodsTest and TakeGoodsTest. The uploading tests
 * stop their server in a finally block, so a failed assertion does not leave it running.
 */
package com.braroria.lae;

import static com.braroria.lae.GoodsJobs.*;
import static com.braroria.lae.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.braroria.lae.activity.CardIdActivity;
import com.braroria.lae.activity.ComActivity;
import com.braroria.lae.activity.sendGoods.SendGoodsAddActivity;
import com.braroria.lae.activity.takeGoods.TakeGoodsAddActivity;
import com.braroria.lae.impls.SendGoods;
import com.braroria.lae.impls.Settings;
import com.braroria.lae.impls.TakeGoods;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the goods jobs rest on: ids and photo paths, the add screens' checks, upload payload and replies. */
@RunWith(RobolectricTestRunner.class)
public class GoodsRulesTest {

	@Test
	public void idsAndPhotoPaths() {
		operator("1");
		Context context = AppRunner.context();
		// An id is this prefix, a letter (W for send, L for take) and a six-digit counter; the
		// 32-character length means prefix plus letter take 26 characters, which is why the
		// counter is read from substring(26).
		String prefix = AppRunner.TERMINAL_ID + MyDateTime.getNowShort(false);
		String first = new SendGoods().createSendGoodsId(context), next = new SendGoods().createSendGoodsId(context);
		assertTrue(first, first.matches(prefix + "W\\d{6}") && next.length() == 32);
		// Consecutive calls raise the counter by one, e.g. an id ending W000007 is followed by one
		// ending W000008.
		assertEquals(Integer.parseInt(first.substring(26)) + 1, Integer.parseInt(next.substring(26)));
		// With the stored take counter at 999999, the next take id wraps to L000001 rather than
		// growing a seventh digit.
		context.getSharedPreferences("takeGoodsid", 0).edit().putInt("id", 999999).commit();
		assertEquals(prefix + "L000001", new TakeGoods().createTakeGoodsId(context));

		String send = new SendGoodsTest().seed("李四", "王五", "202405060830", true), take = new TakeGoodsTest().seed("李四", "王五", "202405060830", true);
		String folder = MyFile.getSDPath() + "HDLAE/photo/" + MyDateTime.getNowShort(false) + "/";
		// Each record's photo is filed in today's dated folder as G, then the id, then .jpg, for
		// either direction alike.
		assertTrue(new File(folder + "G" + send + ".jpg").isFile() && new File(folder + "G" + take + ".jpg").isFile());
		assertEquals(40, new SendGoods().getGoodsPhoto(send).getWidth());
		// An id missing its last character finds no photo, so the lookup does not match on a
		// shortened id.
		assertNull(new TakeGoods().getGoodsPhoto(take.substring(0, 31)));
		assertTrue(new SendGoods().deleteSendGoods(send) && new TakeGoods().deleteTakeGoods(take));
		// Deleting a record also deletes its photo; with both records gone the dated folder is
		// left empty.
		assertEquals(0, new File(folder).list().length);
	}

	@Test
	public void addScreensCheckEachRequiredFieldAndTheCardNumber() {
		operator("3");
		SendGoodsAddActivity send = Robolectric.buildActivity(SendGoodsAddActivity.class).setup().get();
		// Each triple is field id, expected message, pager page; the field ids show page 0 holds
		// the sender, 1 the goods and times, 2 the receiver.
		required(send, R.id.editTextSendPerson, "请输入发货人", 0, R.id.editTextSendTel, "请输入联系电话", 0,
				R.id.editTextGoodsNum, "请输入物品数量", 1, R.id.editTextGoodsNote, "请输入物品描述", 1,
				R.id.editTextSendTime, "请选择发货时间", 1, R.id.editTextAddTime, "请选择发货时间", 1,
				R.id.editTextReceiver, "请输入收货人", 2, R.id.editTextReceiveTel, "请输入联系电话", 2,
				R.id.editTextReceiveRegion, "请选择收货地区", 2, R.id.editTextReceiveAddress, "请选择收货地址", 2);
		TakeGoodsAddActivity take = Robolectric.buildActivity(TakeGoodsAddActivity.class).setup().get();
		required(take, R.id.editTextTakePerson, "请输入收货人", 0, R.id.editTextTakeTel, "请输入联系电话", 0,
				R.id.editTextTakeCardId, "请输入身份证号", 0, R.id.editTextGoodsNum, "请输入物品数量", 1,
				R.id.editTextGoodsNote, "请输入物品描述", 1, R.id.editTextReceiveTime, "请选择收货时间", 1,
				R.id.editTextAddTime, "请选择收货时间", 1, R.id.editTextSender, "请输入发货人", 2,
				R.id.editTextSendTel, "请输入联系电话", 2);
		// Every save above had one required field empty, so neither table received a row.
		assertEquals(0, rows("T_WLSendGoods", "1=1").size() + rows("T_WLReceiveGoods", "1=1").size());

		TextView card = (TextView) page(send, R.id.editTextSendCardId).findViewById(R.id.editTextSendCardId);
		// At the default check level all three are refused with the same toast, and the keypad
		// screen stays open.
		for (String wrong : new String[] { "150102198001011235", "15010219800101123", "990102198001011236" }) {
			CardIdActivity keypad = cardId(send, card, wrong);
			assertFalse(keypad.isFinishing());
			assertEquals("身份证号码有误,请检查", toast());
		}
		// Level 2 is the middle level, which the settings screen labels as checking every rule
		// except the check digit.
		Settings.setCardIdCheckLevel(AppRunner.context(), 2);
		// Still refused at level 2, so this number breaks a rule other than the check digit.
		assertFalse(cardId(send, card, "990102198001011236").isFinishing());
		// Refused earlier but accepted now, so only its check digit failed; the keypad closes and
		// the number lands in the field.
		cardId(send, card, "150102198001011235");
		assertEquals("150102198001011235", card.getText().toString());
		// A 15-digit number also fills sex, birthday and home region: its digits 900215 give
		// 1990-02-15 and its first six, 150402, give the region.
		cardId(send, card, "150402900215002");
		assertEquals("2 女|1990-02-15|150402 内蒙古赤峰市红山区", text(card.getRootView(), R.id.editTextSendSex) + "|"
				+ text(card.getRootView(), R.id.editTextSendBirthday) + "|" + text(card.getRootView(), R.id.editTextSendHomeRegion));
	}

	/** Empties each field in turn (the others filled) and saves: field id, the screen's message, the page it shows. */
	private static void required(Activity add, Object... checks) {
		// The first pass fills any empty field with "1" so that, in the second pass, exactly one
		// field is empty at each save.
		for (int i = 0; i < checks.length; i += 3)
			if (text(page(add, (Integer) checks[i]), (Integer) checks[i]).isEmpty())
				type(page(add, (Integer) checks[i]), (Integer) checks[i], "1");
		for (int i = 0; i < checks.length; i += 3) {
			TextView field = (TextView) page(add, (Integer) checks[i]).findViewById((Integer) checks[i]);
			String kept = field.getText().toString();
			// Emptying one field and saving must raise that field's message and move the pager to
			// its page; both are joined as message@page for a single comparison.
			field.setText("");
			click(add.findViewById(R.id.buttonRight));
			assertEquals(checks[i + 1] + "@" + checks[i + 2],
					toast() + "@" + ((ViewPager) add.findViewById(R.id.pager)).getCurrentItem());
			// Restoring the text lets the next field's check start again from a complete form.
			field.setText(kept);
		}
	}

	@Test
	public void uploadSendsEachRecordAsCodesWithItsPhoto() throws Exception {
		operator("1");
		// AppRunner.service writes each record it receives into this folder as method/id.json,
		// which json reads back below.
		File folder = new File(MyFile.getSDPath(), "laeservice");
		HttpServer server = AppRunner.service(folder);
		try {
			String send = new SendGoodsTest().seed("李四", "王五", "202405060830", true);
			String take = new TakeGoodsTest().seed("赵六", "钱七", "202405070900", true);
			// The photos are encoded before uploading so the goodsPhoto field can be compared with
			// the exact Base64 of each file.
			String sendPhoto = Base64.getEncoder().encodeToString(Files.readAllBytes(new File(goodsPhoto(send)).toPath()));
			String takePhoto = Base64.getEncoder().encodeToString(Files.readAllBytes(new File(goodsPhoto(take)).toPath()));
			// Type 5 uploads the one send record named by its id and type 6 the one take record;
			// communicate returns the result line the user sees.
			assertEquals("共上传 1 条发货信息 ,成功 1 条,失败 0 条", communicate(com(5, send)));
			assertEquals("共上传 1 条收货信息 ,成功 1 条,失败 0 条", communicate(com(6, take)));

			Function<String, String> json = json(folder, "UploadSendGoods", send);
			// join reads each named field as text and joins them with |, so the expected string
			// lists the seeded values in that same order.
			assertEquals(send + "|" + AppRunner.COMPANY_ID + "|" + AppRunner.TERMINAL_ID + "|李四|150102|新城区一号|" + CARD_ID
					+ "|1|19800101|02|150402|红山区二号|202405060830|3|茶叶|王五|东城区三号|2|张三|" + sendPhoto,
					join(json, "sendId", "companyId", "terminalId", "sendPerson", "sendRegion", "sendAddress", "sendIdCard", "sendSex",
							"sendBirthday", "sendNation", "sendHomeRegion", "sendHomeAddress", "sendTime", "goodsNum", "goodsNote",
							"receivePerson", "receiveAddress", "terminalType", "operatePerson", "goodsPhoto"));
			json = json(folder, "UploadTakeGoods", take);
			assertEquals(take + "|赵六|150102|" + CARD_ID + "|1|19800101|150102|新城区二号|202405070900|3|茶叶|钱七|110101|东城区三号|" + takePhoto,
					join(json, "receiveId", "receivePerson", "receiveRegion", "receiveIdCard", "receiveSex", "receiveBirthday",
							"receiveHomeRegion", "receiveHomeAddress", "receiveTime", "goodsNum", "goodsNote", "sendPerson",
							"sendRegion", "sendAddress", "goodsPhoto"));
			// A successful upload stamps F_UPLOADTIME on the row with a 14-digit time.
			assertTrue(rows("T_WLSendGoods", "F_SENDID=?", send).get(0).get("F_UPLOADTIME").matches("\\d{14}"));
			assertTrue(rows("T_WLReceiveGoods", "F_RECEIVEID=?", take).get(0).get("F_UPLOADTIME").matches("\\d{14}"));
		} finally {
			server.stop(0);
		}
	}

	/** The record the stand-in got: its fields as text. */
	private static Function<String, String> json(File folder, String method, String id) throws Exception {
		JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(new File(folder, method + "/" + id + ".json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		// Fields are read as strings; Gson returns null for a field that is absent, so getAsString
		// then throws and the test fails.
		return name -> json.get(name).getAsString();
	}

	/**
	 * The answering server's supplier reads this on every request, so changing it between uploads
	 * changes the reply the app gets.
	 */
	private static String reply;

	@Test
	public void refusedUploadsStayPending() throws Exception {
		operator("1");
		HttpServer server = AppRunner.answering(() -> reply);
		try {
			// With no rows yet, batch types 9 and 10 report that nothing is waiting to upload.
			assertEquals("没有待上传的发货信息", communicate(com(9, "")));
			assertEquals("没有待上传的收货信息", communicate(com(10, "")));
			// Seeded with false, the records stay pending, which the final row count relies on.
			String send = new SendGoodsTest().seed("李四", "王五", "202405060830", false);
			String take = new TakeGoodsTest().seed("赵六", "钱七", "202405070900", false);
			// Each pair is a reply code for the server to send and the message the app must show
			// for it.
			String[][] replies = { { "1", "软件未注册" }, { "2", "SIM卡未注册" }, { "3", "软件已停用" }, { "4", "SIM已更换" },
					{ "6", "安装类别不一致" }, { "101", "网络连接失败,请检查您的网络设置" } };
			for (String[] r : replies) {
				reply = r[0];
				ComActivity upload = com(5, send);
				assertEquals(r[1], communicate(upload));
				// A refused upload ends ComActivity with RESULT_CANCELED, and the batch upload of
				// take records must show the same message for the same reply.
				assertEquals(Activity.RESULT_CANCELED, shadowOf(upload).getResultCode());
				assertEquals(r[1], communicate(com(10, "")));
			}
			// No refusal marked a record uploaded: both seeded rows still have F_ISUPLOAD 0.
			assertEquals(2, rows("T_WLSendGoods", "F_ISUPLOAD='0'").size() + rows("T_WLReceiveGoods", "F_ISUPLOAD='0'").size());
		} finally {
			server.stop(0);
		}
	}
}
