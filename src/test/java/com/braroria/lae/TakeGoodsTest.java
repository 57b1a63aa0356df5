/*
 * Drives the receive-goods (收货) screens under Robolectric, from the operator's home screen through
 * add, detail and edit, while the shared jobs inherited from GoodsJobs get everything specific to
 * this module from the constructor's arguments. seed puts records straight into the store through
 * TakeGoods, so the detail and edit tests start from known rows without typing them, whereas the
 * add test checks what the screens themselves save. The tests read the table back with rows and
 * compare selected columns joined by "|", so one assertion covers many fields and the column order
 * in each call matters.
 */
package com.braroria.lae;

import static com.braroria.lae.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.activity.takeGoods.TakeGoodsAddActivity;
import com.braroria.lae.activity.takeGoods.TakeGoodsDetailActivity;
import com.braroria.lae.activity.takeGoods.TakeGoodsEditActivity;
import com.braroria.lae.activity.takeGoods.TakeGoodsListActivity;
import com.braroria.lae.impls.TakeGoods;
import com.braroria.lae.models.TakeGoodsInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 收货 (T_WLReceiveGoods): the operator's jobs, from the home screen on (list, query, delete, upload: GoodsJobs). */
public class TakeGoodsTest extends GoodsJobs {

	/**
	 * The inherited jobs learn the table, its key and ID-card columns, the label, the list screen
	 * and the view ids on the home and list screens only from these arguments, so their order has
	 * to match GoodsJobs' constructor.
	 */
	public TakeGoodsTest() {
		super("T_WLReceiveGoods", "F_RECEIVEID", "F_RECEIVEIDCARD", "收货", TakeGoodsListActivity.class, R.id.btnManageTakeGoods,
				R.id.btnBatchUploadTakeGoods, R.id.tvTipTakeGoods, R.id.editTaker, R.id.editTakeCardId, R.id.editSender);
	}

	/**
	 * Inserts one complete, not-yet-uploaded record and returns its generated receive ID. Receiver
	 * and sender each fill both the person and the company field, and the card fields (sex,
	 * birthday, nation, home region) are set directly rather than derived from the card number.
	 */
	@Override
	String seed(String receiver, String sender, String time, boolean photo) {
		TakeGoodsInfo info = new TakeGoodsInfo();
		info.receiveId = new TakeGoods().createTakeGoodsId(AppRunner.context());
		info.companyId = AppRunner.COMPANY_ID;
		info.terminalId = AppRunner.TERMINAL_ID;
		info.receivePerson = info.receiveCompany = receiver;
		info.receiveTel = "13900000002";
		info.receiveRegion = "150102 内蒙古呼和浩特市新城区";
		info.receiveAddress = "新城区一号";
		info.receiveIdCard = CARD_ID;
		info.receiveSex = "1 男";
		info.receiveBirthday = "19800101";
		info.receiveNation = "02 蒙古";
		info.receiveHomeRegion = "150102";
		info.receiveHomeAddress = "新城区二号";
		info.receiveTime = time;
		info.goodsNum = "3";
		info.goodsNote = "茶叶";
		info.sendPerson = info.sendCompany = sender;
		info.sendTel = "13800000001";
		info.sendRegion = "110101 北京市东城区";
		info.sendAddress = "东城区三号";
		info.terminalType = "2";
		info.operateId = OPERATOR_ID;
		info.operatePerson = "张三";
		// serial is incremented before formatting, so each seeded row gets its own operate time:
		// if serial stood at 4, the value is 20240101000005.
		info.operateTime = String.format("20240101%06d", ++serial);
		info.isUpload = "0";
		// goodsPhoto is set only when photo is true, pointing at a temp file under the same name
		// the add screen saves from; without photo the record has no photo path at all.
		if (photo)
			info.goodsPhoto = tempPhoto("photoGTakeGoods.jpg");
		// Asserting here stops the test at the seed if the insert fails, instead of letting it
		// show up later as a missing list row.
		assertTrue(new TakeGoods().addTakeGoods(info));
		return info.receiveId;
	}

	/**
	 * Fills one record through every kind of picker, saves it, then enters a second record on the
	 * cleared form and returns to the list; most fields are checked in the table rather than on
	 * screen.
	 */
	@Test
	public void addWithEveryPickerAndContinue() {
		Activity list = openList(operator("3"));
		more(list, R.id.btnAdd);
		TakeGoodsAddActivity add = AppRunner.next(list, TakeGoodsAddActivity.class);
		// The add screen's fields are found within these three views, each located through one
		// field it contains.
		View taker = page(add, R.id.editTextTakePerson), goods = page(add, R.id.editTextGoodsNum),
				sender = page(add, R.id.editTextSender);
		type(taker, R.id.editTextTakePerson, "李四");
		type(taker, R.id.editTextTakeTel, "13900000002");
		// Saving with only a name and a phone is refused with a toast asking for the ID card
		// number, and no row is written.
		click(add.findViewById(R.id.buttonRight));
		assertEquals("请输入身份证号", toast());

		// Picking region 150103 also fills the still-empty address with that region's name.
		region(add, taker.findViewById(R.id.editTextTakeRegion), "150103");
		assertEquals("内蒙古呼和浩特市回民区", text(taker, R.id.editTextTakeAddress));
		// Entering the card number also fills the home address, and the saved row shows the sex,
		// birthday and home region derived from it: 1 男, 19800101 and 150102 for CARD_ID.
		cardId(add, taker.findViewById(R.id.editTextTakeCardId), CARD_ID);
		assertEquals("内蒙古呼和浩特市新城区", text(taker, R.id.editTextTakeHomeAddress));
		dic(add, taker.findViewById(R.id.editTextTakeNation), "02 蒙古");
		type(goods, R.id.editTextGoodsNum, "2");
		type(goods, R.id.editTextGoodsNote, "煤");
		// The helper's month is 1-based: 2024, 5, 6 together with 08:30 from the time picker is
		// saved as F_RECEIVETIME 202405060830.
		date(add, goods.findViewById(R.id.editTextReceiveTime), 2024, 5, 6);
		time(add, goods.findViewById(R.id.editTextAddTime), 8, 30);
		photo(add, goods.findViewById(R.id.imageViewGoodsPhoto), Color.BLACK);
		type(sender, R.id.editTextSender, "王五");
		type(sender, R.id.editTextSendTel, "13800000001");
		type(sender, R.id.editTextSendAddress, "东城区三号");
		// Picking the send region after the address has been typed keeps the typed address, unlike
		// the empty taker address above, which the region filled.
		region(add, sender.findViewById(R.id.editTextSendRegion), "110101");
		assertEquals("东城区三号", text(sender, R.id.editTextSendAddress));
		click(add.findViewById(R.id.buttonRight));
		question("登记成功，是否继续登记？");

		// "1=1" selects every row, and this record is the only one so far.
		Map<String, String> row = rows("T_WLReceiveGoods", "1=1").get(0);
		String id = row.get("F_RECEIVEID");
		// The key is the terminal ID, today's date as MyDateTime.getNowShort(false) writes it, "L"
		// and six digits.
		assertTrue(id, id.matches(AppRunner.TERMINAL_ID + MyDateTime.getNowShort(false) + "L\\d{6}"));
		// Besides the typed values, the row must show the company copied from the person, the
		// region code together with its name, the address taken from the region, the card-derived
		// fields, the picked nation and time, isUpload 0 and OPERATOR_ID.
		assertEquals("李四|13900000002|李四|150103 内蒙古呼和浩特市回民区|内蒙古呼和浩特市回民区|" + CARD_ID
				+ "|1 男|19800101|02 蒙古|150102|内蒙古呼和浩特市新城区|2|煤|202405060830|王五|13800000001|王五|110101 北京市东城区|东城区三号|0|"
				+ OPERATOR_ID, join(row::get, "F_RECEIVEPERSON", "F_RECEIVETEL", "F_RECEIVECOMPANY", "F_RECEIVEREGION",
						"F_RECEIVEADDRESS", "F_RECEIVEIDCARD", "F_RECEIVESEX", "F_RECEIVEBIRTHDAY", "F_RECEIVENATION",
						"F_RECEIVEHOMEREGION", "F_RECEIVEHOMEADDRESS", "F_GOODSNUM", "F_GOODSNOTE", "F_RECEIVETIME", "F_SENDPERSON",
						"F_SENDTEL", "F_SENDCOMPANY", "F_SENDREGION", "F_SENDADDRESS", "F_ISUPLOAD", "F_OPERUSERID"));
		// Saving moves the photo out of the temp file: the record's own photo file must exist and
		// the temp copy must be gone.
		assertTrue(MyFile.isExistFile(goodsPhoto(id)));
		assertFalse(MyFile.isExistFile(temp("photoGTakeGoods.jpg")));

		// Continuing clears the taker's name and the send region, but sets the nation back to 01 汉
		// instead of leaving it blank.
		press(dialog(), "是，继续登记");
		assertEquals("|01 汉|", text(taker, R.id.editTextTakePerson) + "|" + text(taker, R.id.editTextTakeNation) + "|"
				+ text(sender, R.id.editTextSendRegion));
		type(taker, R.id.editTextTakePerson, "赵六");
		type(taker, R.id.editTextTakeTel, "13900000004");
		// 150402199002150028 gives sex 2 女, birthday 19900215 and home region 150402, which the
		// row check below expects.
		cardId(add, taker.findViewById(R.id.editTextTakeCardId), "150402199002150028");
		type(goods, R.id.editTextGoodsNum, "1");
		type(goods, R.id.editTextGoodsNote, "书");
		type(sender, R.id.editTextSender, "钱七");
		type(sender, R.id.editTextSendTel, "13800000003");
		click(add.findViewById(R.id.buttonRight));
		question("登记成功，是否继续登记？");
		assertEquals("2 女|19900215|150402", join(rows("T_WLReceiveGoods", "F_RECEIVEPERSON='赵六'").get(0)::get,
				"F_RECEIVESEX", "F_RECEIVEBIRTHDAY", "F_RECEIVEHOMEREGION"));
		// After declining to continue, going back from the add screen must show both records in
		// the list.
		press(dialog(), "稍后再说");
		AppRunner.back(list, add);
		assertEquals("当前共计：2条记录", count(list));
		assertEquals("当前共计：2条记录", count(list));
	}

	/**
	 * A seeded record opened from the list shows its stored values formatted for display, hides
	 * the save button and has no editable field.
	 */
	@Test
	public void detailIsReadOnlyWithPhoto() {
		HomeActivity home = operator("1");
		// The record is seeded before openList, so it is already there when the list first loads.
		seed("李四", "王五", "202405060830", true);
		Activity list = openList(home);
		tapRow(list, 0);
		TakeGoodsDetailActivity detail = AppRunner.next(list, TakeGoodsDetailActivity.class);
		View taker = page(detail, R.id.editTextTakePerson), goods = page(detail, R.id.editTextGoodsNum),
				sender = page(detail, R.id.editTextSender);
		// The stored 202405060830 appears as 2024-05-06 08:30, and the send region keeps both its
		// code and its name.
		assertEquals("李四|" + CARD_ID + "|02 蒙古|新城区二号|2024-05-06 08:30|王五|110101 北京市东城区",
				String.join("|", text(taker, R.id.editTextTakePerson), text(taker, R.id.editTextTakeCardId),
						text(taker, R.id.editTextTakeNation), text(taker, R.id.editTextTakeHomeAddress),
						text(goods, R.id.editTextReceiveTime), text(sender, R.id.editTextSender), text(sender, R.id.editTextSendRegion)));
		assertEquals(View.GONE, detail.findViewById(R.id.buttonRight).getVisibility());
		readOnly(taker, goods, sender);
		ImageView photo = (ImageView) goods.findViewById(R.id.imageViewGoodsPhoto);
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * Only a record that has not been uploaded can be edited. The edit saves card-derived fields,
	 * picked values and a new photo, and a later edit without a new photo keeps the stored one.
	 */
	@Test
	public void editNotUploaded() throws Exception {
		HomeActivity home = operator("1");
		String id = seed("李四", "王五", "202405060830", false);
		String uploaded = seed("赵六", "钱七", "202405070900", false);
		// Marking the second record uploaded by SQL gives the list one row in each state.
		execSQL("UPDATE T_WLReceiveGoods SET F_ISUPLOAD='1' WHERE F_RECEIVEID='" + uploaded + "'");
		Activity list = openList(home);
		// The uploaded record in row 1 offers only deletion, while row 0 offers upload, edit and
		// delete, and edit is chosen.
		assertEquals("删除信息", menu(list, 1, null));
		assertEquals("上传信息,修改信息,删除信息", menu(list, 0, "修改信息"));
		TakeGoodsEditActivity edit = AppRunner.next(list, TakeGoodsEditActivity.class);
		View taker = page(edit, R.id.editTextTakePerson), goods = page(edit, R.id.editTextGoodsNum),
				sender = page(edit, R.id.editTextSender);
		// The stored time is split into a date with a trailing space, 2024-05-06, and a time,
		// 08:30.
		assertEquals("2024-05-06 |08:30", text(goods, R.id.editTextReceiveTime) + "|" + text(goods, R.id.editTextAddTime));
		cardId(edit, taker.findViewById(R.id.editTextTakeCardId), "150402199002150028");
		dic(edit, taker.findViewById(R.id.editTextTakeNation), "03 回");
		// Only the date changes, so the saved time becomes 202406070830 and keeps the old 08:30.
		date(edit, goods.findViewById(R.id.editTextReceiveTime), 2024, 6, 7);
		// Picking send region 150402 here also replaces the seeded send address with the region's
		// name, as the row check shows.
		region(edit, sender.findViewById(R.id.editTextSendRegion), "150402");
		photo(edit, goods.findViewById(R.id.imageViewGoodsPhoto), Color.BLACK);
		click(edit.findViewById(R.id.buttonRight));
		// The test waits for the success toast rather than reading it at once.
		AppRunner.waitFor(() -> "收货信息修改成功".equals(toast()));
		assertEquals("150402199002150028|2 女|19900215|150402|内蒙古赤峰市红山区|03 回|202406070830|150402 内蒙古赤峰市红山区|内蒙古赤峰市红山区|0",
				join(rows("T_WLReceiveGoods", "F_RECEIVEID=?", id).get(0)::get, "F_RECEIVEIDCARD", "F_RECEIVESEX", "F_RECEIVEBIRTHDAY",
						"F_RECEIVEHOMEREGION", "F_RECEIVEHOMEADDRESS", "F_RECEIVENATION", "F_RECEIVETIME", "F_SENDREGION",
						"F_SENDADDRESS", "F_ISUPLOAD"));
		assertTrue(MyFile.isExistFile(goodsPhoto(id)));
		// After buttonLeft and going back, the list's first row shows the new time followed by the
		// label.
		click(edit.findViewById(R.id.buttonLeft));
		AppRunner.back(list, edit);
		assertEquals("2024-06-07 08:30 收货", text(row(list, 0), R.id.txt_memo));

		// Edited again without a new photo: one that another screen left in the temp folder does not replace it.
		byte[] photo = Files.readAllBytes(Paths.get(goodsPhoto(id)));
		write(temp("photoGReceiverGoods.jpg"), jpeg(Color.RED));
		menu(list, 0, "修改信息");
		edit = AppRunner.next(list, TakeGoodsEditActivity.class);
		// Clearing the toasts first keeps the earlier success toast from satisfying the wait
		// below.
		ShadowToast.reset();
		click(edit.findViewById(R.id.buttonRight));
		AppRunner.waitFor(() -> "收货信息修改成功".equals(toast()));
		// The stored photo keeps exactly the same bytes.
		assertArrayEquals(photo, Files.readAllBytes(Paths.get(goodsPhoto(id))));
	}
}
