/*
 * Runs the take (收件) screens under Robolectric, with ShadowPhotoCamera configured as a shadow.
 * TAKE bundles everything specific to this module: the label, table, key and time columns, upload
 * method, home and list view ids, the three activity classes and seed. Most tests just call one of
 * Kind's shared scenarios on it; the add flow, the detail checks and the upload field check are
 * specific to this module. The scenarios get their rows from seed, so the express numbers, names
 * and card IDs they look for follow from its n.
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
import android.widget.CheckBox;

import com.braroria.lae.activity.client.ClientSelectorActivity;
import com.braroria.lae.activity.take.TakeAddActivity;
import com.braroria.lae.activity.take.TakeDetailActivity;
import com.braroria.lae.activity.take.TakeEditActivity;
import com.braroria.lae.activity.take.TakeListActivity;
import com.braroria.lae.impls.Settings;
import com.braroria.lae.impls.Take;
import com.braroria.lae.models.TakeExpressInfo;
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

/** The take module (取件/收件) as the operator uses it, industry type "2". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhotoCamera.class)
public class TakeTest {

	/**
	 * The fields follow the order of Kind's constructor; "UploadTake" names the upload method, and
	 * TakeTest::seed supplies the rows for the scenarios.
	 */
	static final Kind TAKE = new Kind("收件", "T_TakeExperss", "F_TAKEID", "F_TAKETIME", "UploadTake", R.id.btnManageTake,
			R.id.btnBatchUploadTake, R.id.tvTipTake, TakeListActivity.class, TakeEditActivity.class, TakeDetailActivity.class,
			TakeTest::seed);

	/**
	 * Enters a first record through every picker, photo and checkbox, then a second on the cleared
	 * form, and checks both rows and their photo files.
	 */
	@Test
	public void addsRecordsWithEveryPicker() {
		Activity list = TAKE.openList(operatorHome("2"));
		more(list, R.id.btnAdd);
		TakeAddActivity add = AppRunner.next(list, TakeAddActivity.class);
		View root = add.getWindow().getDecorView();
		type(root, R.id.editTextExpressId, "zt001");
		type(root, R.id.editTextReceivePerson, "李四");
		// Saving without a contact phone is refused with a toast asking for it.
		click(add, R.id.buttonRight);
		assertEquals("请输入联系电话", toast());

		type(root, R.id.editTextReceiveTel, "13800000001");
		date(add, find(add, R.id.editTextReceiveTime), 2024, 3, 5);
		time(add, find(add, R.id.editTextAddTime), 9, 30);
		region(add, find(add, R.id.editTextReceiveRegion), "150102");
		// Ticking ckSaveCompany also saves the receiver as a company client, which the success
		// message confirms and the client picker for the second record depends on.
		click(add, R.id.ckSaveCompany);
		type(root, R.id.editTextTakeName, "王五");
		// ID1 yields sex 1 男, birthday 19900307 and home region 150102 in the row, with the home
		// address taken from that region.
		cardId(add, find(add, R.id.editTextIdCard), ID1);
		dic(add, find(add, R.id.editTextNation), "03 回");
		type(root, R.id.editTextTel, "13700000003");
		// A ticked ckInstead is stored as F_TAKETYPE 1.
		click(add, R.id.ckInstead);
		photo(add, find(add, R.id.imageViewPhoto), Color.RED);
		dic(add, find(add, R.id.editTextTransMode), "1 挂号信");
		photo(add, find(add, R.id.imageViewGoodsPhoto), Color.BLUE);
		type(root, R.id.editTextPostPerson, "赵六");
		region(add, find(add, R.id.editTextPostRegion), "110101");
		click(add, R.id.buttonRight);
		assertEquals("登记成功，并保存为企业客户，是否继续登记？", message(question(null)));
		// The negative button keeps the add screen open with a cleared form, as the empty express
		// number shows.
		press(question(null), DialogInterface.BUTTON_NEGATIVE);

		// The second record: the receiver from the client saved with the first, the taker from the card reader.
		assertEquals("", text(root, R.id.editTextExpressId));
		pick(add, find(add, R.id.btnFindReceiver), ClientSelectorActivity.class, "李四");
		assertEquals("13800000001", text(root, R.id.editTextReceiveTel));
		type(root, R.id.editTextExpressId, "zt002");
		readCard(add);
		assertEquals("钱七", text(root, R.id.editTextTakeName));
		click(add, R.id.buttonRight);
		// Here the positive button ends entry, and the list then counts both records.
		press(question(null), DialogInterface.BUTTON_POSITIVE);
		AppRunner.back(list, add);
		assertEquals("当前共计：2条记录", count(list));

		// The express number typed as zt001 is stored in upper case, so it is looked up as ZT001.
		Map<String, String> first = rows("T_TakeExperss", "F_EXPERSSORDERID=?", "ZT001").get(0);
		String id = first.get("F_TAKEID");
		// The key is the terminal ID, eight digits, "T" and six digits.
		assertTrue(id, id.matches(AppRunner.TERMINAL_ID + "\\d{8}T\\d{6}"));
		assertEquals("202403050930|150102 内蒙古呼和浩特市新城区|内蒙古呼和浩特市新城区|1 男|19900307|150102|03 回|13700000003|1",
				join(first::get, "F_TAKETIME", "F_RECEIVEREGION", "F_TAKEHOMEADDRESS", "F_TAKESEX", "F_TAKEBIRTHDAY",
						"F_TAKEHOMEREGION", "F_TAKENATION", "F_TAKETEL", "F_TAKETYPE"));
		assertEquals("1 挂号信|110101 北京市东城区|0", join(first::get, "F_TRANSPORTMODE", "F_POSTREGION", "F_ISUPLOAD"));
		// The taker photo lies at photoPath(id, "") and the goods photo at photoPath(id, "G").
		assertTrue(new File(photoPath(id, "")).exists());
		assertTrue(new File(photoPath(id, "G")).exists());
		Map<String, String> second = rows("T_TakeExperss", "F_EXPERSSORDERID=?", "ZT002").get(0);
		assertEquals("李四|钱七|" + ID2 + "|2 女|02 蒙古",
				join(second::get, "F_RECEIVEPERSON", "F_TAKEPERSON", "F_TAKEIDCARD", "F_TAKESEX", "F_TAKENATION"));
		// The second record also has a taker photo file, although photo was never called for it.
		assertTrue(new File(photoPath(second.get("F_TAKEID"), "")).exists());
	}

	@Test
	public void listsInPagesAndQueries() {
		TAKE.listsInPagesAndQueries();
	}

	@Test
	public void showsDetailReadOnlyWithPhotos() {
		View root = TAKE.opensDetail();
		// The record is seed number 1, as 取件人1 shows, and its 202403021200 is shown as 2024-03-02
		// 12:00.
		assertEquals("2024-03-02 12:00", text(root, R.id.editTextReceiveTime));
		assertEquals("取件人1", text(root, R.id.editTextTakeName));
		// takeType "1" from seed shows as a ticked ckInstead; none of the listed fields may take
		// focus.
		assertTrue(((CheckBox) root.findViewById(R.id.ckInstead)).isChecked());
		for (int field : new int[] { R.id.editTextTel, R.id.editTextReceiveTel, R.id.editTextPostRegion })
			assertFalse(root.findViewById(field).isFocusable());
	}

	@Test
	public void editsRecordNotUploaded() {
		TAKE.edits();
	}

	@Test
	public void deletesRecordWithPhotos() {
		TAKE.deletes();
	}

	@Test
	public void uploadsOneThenBatchFromHome() throws Exception {
		JsonObject sent = TAKE.uploads();
		String id = sent.get("takeId").getAsString();
		// The upload sends the record as JSON of seed number 1 (SF001), with coded fields cut down
		// to the code before the space: 110101 北京市东城区 becomes 110101, 1 男 becomes 1, 03 回 becomes
		// 03 and 2 快件 becomes 2.
		assertEquals("SF001|110101|1|03|150102|150102|2|1|202403021200", join(key -> sent.get(key).getAsString(), "expressOrderId",
				"postRegion", "takeSex", "takeNation", "takeRegion", "receiveRegion", "transportMode", "takeType", "takeTime"));
		// Both photos are sent Base64-encoded and must decode to the stored files' exact bytes.
		assertArrayEquals(Files.readAllBytes(Paths.get(photoPath(id, ""))), Base64.getDecoder().decode(sent.get("takePhoto").getAsString()));
		assertArrayEquals(Files.readAllBytes(Paths.get(photoPath(id, "G"))), Base64.getDecoder().decode(sent.get("goodsPhoto").getAsString()));
	}

	@Test
	public void queriesByEachField() {
		// The search texts include part of a card number and one containing an apostrophe.
		TAKE.queries(new int[] { R.id.editExpressId, R.id.editReceiver, R.id.editTakePerson, R.id.editTakeCardId, R.id.editPost },
				"sf002", "收件人3", "取件人4", "224X", "寄件人1", "o'k");
	}

	@Test
	public void refusedUploadKeepsRecordPending() throws Exception {
		TAKE.refusals();
	}

	/**
	 * Builds record number n: SF plus n in three digits (n = 2 gives SF002), names ending in n,
	 * phones "1380000" or "1370000" plus n, ID1 for odd n and ID2 for even, and operate time
	 * 20240301 plus n in six digits (n = 12 gives 20240301000012). Every record is not uploaded
	 * and belongs to the user Settings reports.
	 */
	static String seed(int n, String takeTime, boolean photos) {
		Take take = new Take();
		TakeExpressInfo info = new TakeExpressInfo();
		info.takeId = take.createTakeId(AppRunner.context());
		info.expressOrderId = String.format("SF%03d", n);
		info.receivePerson = "收件人" + n;
		info.receiveTel = "1380000" + n;
		info.receiveRegion = "150102 内蒙古呼和浩特市新城区";
		info.takePerson = "取件人" + n;
		info.takeIdCard = n % 2 == 1 ? ID1 : ID2;
		info.takeSex = "1 男";
		info.takeNation = "03 回";
		info.takeRegion = "150102";
		info.takeTel = "1370000" + n;
		info.takeType = "1";
		info.takeTime = takeTime;
		info.transportMode = "2 快件";
		info.postPerson = "寄件人" + n;
		info.postRegion = "110101 北京市东城区";
		info.operateId = Settings.getUserId(AppRunner.context());
		info.operateTime = String.format("20240301%06d", n);
		info.isUpload = "0";
		// With photos, a red and a blue JPEG are written to the temp paths first, so addTake is
		// given files that exist.
		if (photos) {
			info.takePhoto = MyFile.getSDPath() + "HDLAE/temp/photoTake.jpg";
			info.goodsPhoto = MyFile.getSDPath() + "HDLAE/temp/photoGTake.jpg";
			write(info.takePhoto, jpeg(Color.RED));
			write(info.goodsPhoto, jpeg(Color.BLUE));
		}
		// The insert is asserted here, so a failed one stops the test at once.
		assertTrue(take.addTake(info));
		return info.takeId;
	}
}
