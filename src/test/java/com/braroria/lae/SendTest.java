/*
 * Covers the 寄件 module, with industry type "2". SEND describes the module (title, table
 * T_SendExperss, key and time columns, the "UploadSend" name, home and list view ids, the three
 * screen classes and seed) so that the shared ExpressSteps routines can run the list, detail,
 * edit, delete, upload, query and refusal checks. This class adds the assertions special to this
 * module's fields. ShadowPhotoCamera is installed so the photo steps get a picture.
 */
package com.braroria.lae;

import static com.braroria.lae.ExpressSteps.*;
import static com.braroria.lae.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import com.braroria.lae.activity.CardIdActivity;
import com.braroria.lae.activity.client.ClientSelectorActivity;
import com.braroria.lae.activity.send.SendAddActivity;
import com.braroria.lae.activity.send.SendDetailActivity;
import com.braroria.lae.activity.send.SendEditActivity;
import com.braroria.lae.activity.send.SendListActivity;
import com.braroria.lae.impls.Send;
import com.braroria.lae.impls.Settings;
import com.braroria.lae.models.SendExpressInfo;
import com.braroria.utils.MyFile;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The send module (寄件) as the operator uses it, industry type "2". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhotoCamera.class)
public class SendTest {

	/**
	 * seed goes in as a method reference, so the shared routines can create numbered records, with
	 * or without photos.
	 */
	static final Kind SEND = new Kind("寄件", "T_SendExperss", "F_SENDID", "F_POSTTIME", "UploadSend", R.id.btnManageSend,
			R.id.btnBatchUploadSend, R.id.tvTipSend, SendListActivity.class, SendEditActivity.class, SendDetailActivity.class,
			SendTest::seed);

	@Test
	public void addsRecordsWithEveryPicker() {
		Activity list = SEND.openList(operatorHome("2"));
		more(list, R.id.btnAdd);
		SendAddActivity add = AppRunner.next(list, SendAddActivity.class);
		View root = add.getWindow().getDecorView();
		click(add, R.id.buttonRight);
		// The first required field checked is the express number.
		assertEquals("请输入快递单号", toast());

		type(root, R.id.editTextExpressId, "sf001");
		type(root, R.id.editTextSendPerson, "李四");
		type(root, R.id.editTextSendTel, "13800000001");
		date(add, find(add, R.id.editTextSendTime), 2024, 3, 5);
		time(add, find(add, R.id.editTextAddTime), 9, 30);
		region(add, find(add, R.id.editTextSendRegion), "150102");
		// Ticking ckSavePerson makes saving store the sender as a client; the confirmation text
		// and the second record's client pick rely on it.
		click(add, R.id.ckSavePerson);
		click(add, R.id.buttonRight);
		// With the express number given, the post person is the next required field.
		assertEquals("请输入经办人", toast());

		type(root, R.id.editTextPostName, "王五");
		// This number is refused: a toast appears and the keypad stays open, so cardId returns it
		// without going back.
		CardIdActivity pad = cardId(add, find(add, R.id.editTextIdCard), "150102199003071230");
		assertEquals("身份证号码有误,请检查", toast());
		assertFalse(pad.isFinishing());
		// A valid number fills sex, birthday and home region; the nation is then picked by hand.
		cardId(add, find(add, R.id.editTextIdCard), ID1);
		dic(add, find(add, R.id.editTextNation), "03 回");
		photo(add, find(add, R.id.imageViewPhoto), Color.RED);
		type(root, R.id.editTextGoodsNum, "2");
		type(root, R.id.editTextGoodsNote, "书");
		dic(add, find(add, R.id.editTextTransMode), "2 快件");
		photo(add, find(add, R.id.imageViewGoodsPhoto), Color.BLUE);
		type(root, R.id.editTextReceiver, "赵六");
		type(root, R.id.editTextReceiveTel, "13900000002");
		region(add, find(add, R.id.editTextReceiveRegion), "110101");
		click(add, R.id.buttonRight);
		assertEquals("登记成功，并保存为个人客户，是否继续登记？", message(question(null)));
		// The negative button continues registering: the form stays open with the express number
		// cleared.
		press(question(null), DialogInterface.BUTTON_NEGATIVE);

		// The second record: the sender from the client saved with the first, the post person from the card reader.
		assertEquals("", text(root, R.id.editTextExpressId));
		pick(add, find(add, R.id.btnFindSender), ClientSelectorActivity.class, "李四");
		// The post person and their photo (delete icon visible) carry over to the next record.
		assertEquals("王五", text(root, R.id.editTextPostName));
		assertEquals(View.VISIBLE, root.findViewById(R.id.imageViewDelete).getVisibility());
		type(root, R.id.editTextExpressId, "sf002");
		// readCard replaces the post person and the nation.
		readCard(add);
		assertEquals("钱七", text(root, R.id.editTextPostName));
		assertEquals("02 蒙古", text(root, R.id.editTextNation));
		click(add, R.id.buttonRight);
		// The positive button ends registering; back on the list, two rows are counted.
		press(question(null), DialogInterface.BUTTON_POSITIVE);
		AppRunner.back(list, add);
		assertEquals("当前共计：2条记录", count(list));

		// Express numbers are saved in upper case: "sf001" is found as "SF001".
		Map<String, String> first = rows("T_SendExperss", "F_EXPERSSORDERID=?", "SF001").get(0);
		String id = first.get("F_SENDID");
		// Id shape: terminal id, eight digits, "S" and six digits.
		assertTrue(id, id.matches(AppRunner.TERMINAL_ID + "\\d{8}S\\d{6}"));
		// F_POSTHOMEREGION keeps only the code "150102" while F_POSTHOMEADDRESS holds the region's
		// name; sex and birthday 19900307 come from the keypad.
		assertEquals("202403050930|150102 内蒙古呼和浩特市新城区|内蒙古呼和浩特市新城区|1 男|19900307|150102|03 回|2 快件|110101 北京市东城区|0",
				join(first::get, "F_POSTTIME", "F_SENDREGION", "F_POSTHOMEADDRESS", "F_POSTSEX", "F_POSTBIRTHDAY", "F_POSTHOMEREGION",
						"F_POSTNATION", "F_TRANSPORTMODE", "F_RECEIVEREGION", "F_ISUPLOAD"));
		// Both photos are kept: the person's with no prefix, the goods' with prefix "G".
		assertTrue(new File(photoPath(id, "")).exists());
		assertTrue(new File(photoPath(id, "G")).exists());
		Map<String, String> second = rows("T_SendExperss", "F_EXPERSSORDERID=?", "SF002").get(0);
		assertEquals("李四|钱七|" + ID2 + "|2 女|02 蒙古",
				join(second::get, "F_SENDPERSON", "F_POSTPERSON", "F_POSTIDCARD", "F_POSTSEX", "F_POSTNATION"));
		// The second record keeps the person photo carried over from the first.
		assertTrue(new File(photoPath(second.get("F_SENDID"), "")).exists());
	}

	/** A record as the add screen saves it: number n, posted at {@code postTime}, with both photos if asked. */
	static String seed(int n, String postTime, boolean photos) {
		Send send = new Send();
		SendExpressInfo info = new SendExpressInfo();
		// Uses the same id generator as the add screen.
		info.sendId = send.createSendId(AppRunner.context());
		// For n = 3 this gives "SF003", sender 寄件人3 and tel "13800003".
		info.expressOrderId = String.format("SF%03d", n);
		info.sendPerson = "寄件人" + n;
		info.sendTel = "1380000" + n;
		info.sendRegion = "150102 内蒙古呼和浩特市新城区";
		info.postPerson = "经办人" + n;
		// Odd numbers get ID1, even numbers ID2.
		info.postIdCard = n % 2 == 1 ? ID1 : ID2;
		info.postSex = "1 男";
		info.postNation = "03 回";
		info.postRegion = "150102";
		info.postTime = postTime;
		info.transportMode = "2 快件";
		info.receivePerson = "收件人" + n;
		info.receiveRegion = "110101 北京市东城区";
		info.operateId = Settings.getUserId(AppRunner.context());
		// A distinct operate time per number: n = 3 gives "20240301000003".
		info.operateTime = String.format("20240301%06d", n);
		info.isUpload = "0";
		if (photos) {
			// The photos are written to the temp folder first, and addSend is left to store them
			// from those paths.
			info.postPhoto = MyFile.getSDPath() + "HDLAE/temp/photoSend.jpg";
			info.goodsPhoto = MyFile.getSDPath() + "HDLAE/temp/photoGSend.jpg";
			write(info.postPhoto, jpeg(Color.RED));
			write(info.goodsPhoto, jpeg(Color.BLUE));
		}
		assertTrue(send.addSend(info));
		return info.sendId;
	}

	@Test
	public void listsInPagesAndQueries() {
		SEND.listsInPagesAndQueries();
	}

	@Test
	public void showsDetailReadOnlyWithPhotos() {
		View root = SEND.opensDetail();
		// The stored time is shown with a dash and a colon.
		assertEquals("2024-03-02 12:00", text(root, R.id.editTextSendTime));
		assertEquals("经办人1", text(root, R.id.editTextPostName));
		// Detail fields cannot take focus, so they cannot be typed into.
		assertFalse(root.findViewById(R.id.editTextReceiver).isFocusable());
	}

	@Test
	public void editsRecordNotUploaded() {
		SEND.edits();
	}

	@Test
	public void deletesRecordWithPhotos() {
		SEND.deletes();
	}

	@Test
	public void uploadsOneThenBatchFromHome() throws Exception {
		JsonObject sent = SEND.uploads();
		String id = sent.get("sendId").getAsString();
		// The upload JSON carries only the code part of coded values: "1 男" goes as "1", "03 回" as
		// "03", "2 快件" as "2", and "110101 北京市东城区" as "110101".
		assertEquals("SF001|110101|150102|1|03|150102|2|202403021200", join(key -> sent.get(key).getAsString(), "expressOrderId",
				"receiveRegion", "sendRegion", "postSex", "postNation", "postRegion", "transportMode", "postTime"));
		// The photos travel base64-encoded and decode to the stored files' bytes.
		assertArrayEquals(Files.readAllBytes(Paths.get(photoPath(id, ""))), Base64.getDecoder().decode(sent.get("postPhoto").getAsString()));
		assertArrayEquals(Files.readAllBytes(Paths.get(photoPath(id, "G"))), Base64.getDecoder().decode(sent.get("goodsPhoto").getAsString()));
	}

	@Test
	public void queriesByEachField() {
		// The five query fields, with values that include a partial card number "224X" and a quote
		// in "o'k".
		SEND.queries(new int[] { R.id.editSendExpressId, R.id.editSender, R.id.editPostPerson, R.id.editPostCardId, R.id.editReceive },
				"sf002", "寄件人3", "经办人4", "224X", "收件人1", "o'k");
	}

	@Test
	public void refusedUploadKeepsRecordPending() throws Exception {
		SEND.refusals();
	}
}
