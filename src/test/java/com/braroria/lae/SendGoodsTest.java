/*
 * Drives the 发货 screens as an operator would, on top of the list, query, delete and upload checks
 * that GoodsJobs runs with the table, columns, screen class and view ids passed up by the
 * constructor. seed writes a complete record straight through SendGoods, as the add screen would
 * save it, and returns its id. The detail and edit tests build on seed, while the add test fills
 * every field through the pickers in Steps. Each test then reads express.db3 with rows and
 * compares chosen columns, joined with "|", against one expected string, so a change in a saved
 * format shows as a single mismatch.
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
import com.braroria.lae.activity.sendGoods.SendGoodsAddActivity;
import com.braroria.lae.activity.sendGoods.SendGoodsDetailActivity;
import com.braroria.lae.activity.sendGoods.SendGoodsEditActivity;
import com.braroria.lae.activity.sendGoods.SendGoodsListActivity;
import com.braroria.lae.impls.SendGoods;
import com.braroria.lae.models.SendGoodsInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;

/** 发货 (T_WLSendGoods): the operator's jobs, from the home screen on (list, query, delete, upload: GoodsJobs). */
public class SendGoodsTest extends GoodsJobs {

	/**
	 * GoodsJobs gets the table, its key column, the column holding the card number, the module
	 * title, the list screen class, and the home and list view ids its shared tests tap or read.
	 */
	public SendGoodsTest() {
		super("T_WLSendGoods", "F_SENDID", "F_SENDIDCARD", "发货", SendGoodsListActivity.class, R.id.btnManageSendGoods,
				R.id.btnBatchUploadSendGoods, R.id.tvTipSendGoods, R.id.editSender, R.id.editSendCardId, R.id.editReceive);
	}

	@Override
	String seed(String sender, String receiver, String time, boolean photo) {
		// Every column the add screen fills is set, so a seeded row reads like a saved one on the
		// list, detail and edit screens.
		SendGoodsInfo info = new SendGoodsInfo();
		// The id comes from the app's own generator, so it has the shape that
		// addWithEveryPickerAndContinue checks for saved records.
		info.sendId = new SendGoods().createSendGoodsId(AppRunner.context());
		info.companyId = AppRunner.COMPANY_ID;
		info.terminalId = AppRunner.TERMINAL_ID;
		// Person and company take the same value, as the saved row in the add test shows for
		// F_SENDCOMPANY.
		info.sendPerson = info.sendCompany = sender;
		info.sendTel = "13800000001";
		info.sendRegion = "150102 内蒙古呼和浩特市新城区";
		info.sendAddress = "新城区一号";
		info.sendIdCard = CARD_ID;
		// Sex and birthday agree with what the keypad derives from CARD_ID in the add test ("1 男",
		// 1980-01-01).
		info.sendSex = "1 男";
		info.sendBirthday = "19800101";
		info.sendNation = "02 蒙古";
		info.sendHomeRegion = "150402 内蒙古赤峰市红山区";
		info.sendHomeAddress = "红山区二号";
		// Stored as yyyyMMddHHmm: "202405060830" shows as "2024-05-06 08:30" on the detail screen.
		info.sendTime = time;
		info.goodsNum = "3";
		info.goodsNote = "茶叶";
		info.receivePerson = info.receiveCompany = receiver;
		info.receiveTel = "13900000002";
		info.receiveRegion = "110101 北京市东城区";
		info.receiveAddress = "东城区三号";
		info.terminalType = "2";
		info.operateId = OPERATOR_ID;
		info.operatePerson = "张三";
		// Each call gets a distinct operate time: with serial at 0, the first call stores
		// "20240101000001" and the next "20240101000002".
		info.operateTime = String.format("20240101%06d", ++serial);
		// "0" keeps the record pending, which keeps 修改信息 in its long-press menu (see
		// editNotUploaded).
		info.isUpload = "0";
		if (photo)
			info.goodsPhoto = tempPhoto("photoGSendGoods.jpg");
		// A failed insert fails the test here rather than later as a missing row.
		assertTrue(new SendGoods().addSendGoods(info));
		return info.sendId;
	}

	@Test
	public void addWithEveryPickerAndContinue() {
		Activity list = openList(operator("1"));
		// The add screen is reached through the list's 更多 popup.
		more(list, R.id.btnAdd);
		SendGoodsAddActivity add = AppRunner.next(list, SendGoodsAddActivity.class);
		// The three views are the form's pages, each found by one of its fields, so every later
		// lookup searches the page that holds the field.
		View sender = page(add, R.id.editTextSendPerson), goods = page(add, R.id.editTextGoodsNum),
				receiver = page(add, R.id.editTextReceiver);
		// An empty form is refused with a toast naming the first required field.
		click(add.findViewById(R.id.buttonRight));
		assertEquals("请输入发货人", toast());

		type(sender, R.id.editTextSendPerson, "李四");
		type(sender, R.id.editTextSendTel, "13800000001");
		// Picking the send region also fills the address with the region's name, which the next
		// line then replaces.
		region(add, sender.findViewById(R.id.editTextSendRegion), "150102");
		assertEquals("内蒙古呼和浩特市新城区", text(sender, R.id.editTextSendAddress));
		type(sender, R.id.editTextSendAddress, "新城区一号");
		// The keypad fills sex, birthday and home region from the number; the pickers below then
		// override sex, birthday, nation and home region.
		cardId(add, sender.findViewById(R.id.editTextSendCardId), CARD_ID);
		assertEquals("1 男|1980-01-01|150102 内蒙古呼和浩特市新城区", text(sender, R.id.editTextSendSex) + "|"
				+ text(sender, R.id.editTextSendBirthday) + "|" + text(sender, R.id.editTextSendHomeRegion));
		dic(add, sender.findViewById(R.id.editTextSendSex), "2 女");
		// Months are given from 1: 1980, 2, 3 is saved as "19800203".
		date(add, sender.findViewById(R.id.editTextSendBirthday), 1980, 2, 3);
		dic(add, sender.findViewById(R.id.editTextSendNation), "02 蒙古");
		region(add, sender.findViewById(R.id.editTextSendHomeRegion), "150402");
		type(goods, R.id.editTextGoodsNum, "3");
		type(goods, R.id.editTextGoodsNote, "茶叶");
		// The date and time pickers fill two fields that are saved as one F_SENDTIME: 2024-05-06
		// and 08:30 give "202405060830".
		date(add, goods.findViewById(R.id.editTextSendTime), 2024, 5, 6);
		time(add, goods.findViewById(R.id.editTextAddTime), 8, 30);
		photo(add, goods.findViewById(R.id.imageViewGoodsPhoto), Color.BLACK);
		// The photo's delete icon appears only once a photo has been taken.
		assertEquals(View.VISIBLE, goods.findViewById(R.id.imageViewGoodsDelete).getVisibility());
		type(receiver, R.id.editTextReceiver, "王五");
		type(receiver, R.id.editTextReceiveTel, "13900000002");
		region(add, receiver.findViewById(R.id.editTextReceiveRegion), "110101");
		click(add.findViewById(R.id.buttonRight));
		// A saved record is answered with a question instead of the screen closing.
		question("登记成功，是否继续登记？");

		// "1=1" reads every row; only one exists at this point.
		Map<String, String> row = rows("T_WLSendGoods", "1=1").get(0);
		String id = row.get("F_SENDID");
		// Id shape: terminal id, today's date as MyDateTime gives it, "W" and six digits.
		assertTrue(id, id.matches(AppRunner.TERMINAL_ID + MyDateTime.getNowShort(false) + "W\\d{6}"));
		// F_SENDHOMEADDRESS holds the picked home region's name because no home address was typed,
		// and sex, birthday and home region are the pickers' values, not the keypad's.
		assertEquals("李四|13800000001|150102 内蒙古呼和浩特市新城区|新城区一号|李四|" + CARD_ID + "|2 女|19800203|02 蒙古"
				+ "|150402 内蒙古赤峰市红山区|内蒙古赤峰市红山区|3|茶叶|202405060830|王五|13900000002|王五|110101 北京市东城区|北京市东城区|0|"
				+ OPERATOR_ID, join(row::get, "F_SENDPERSON", "F_SENDTEL", "F_SENDREGION", "F_SENDADDRESS", "F_SENDCOMPANY",
						"F_SENDIDCARD", "F_SENDSEX", "F_SENDBIRTHDAY", "F_SENDNATION", "F_SENDHOMEREGION", "F_SENDHOMEADDRESS",
						"F_GOODSNUM", "F_GOODSNOTE", "F_SENDTIME", "F_RECEIVEPERSON", "F_RECEIVETEL", "F_RECEIVECOMPANY",
						"F_RECEIVEREGION", "F_RECEIVEADDRESS", "F_ISUPLOAD", "F_OPERUSERID"));
		// Saving moves the photo: it is found under the record's photo path and the temp file is
		// gone.
		assertTrue(MyFile.isExistFile(goodsPhoto(id)));
		assertFalse(MyFile.isExistFile(temp("photoGSendGoods.jpg")));

		press(dialog(), "是，继续登记");
		// Continuing clears the form for the next record, except that the nation resets to "01 汉"
		// rather than to blank.
		assertEquals("|01 汉|", text(sender, R.id.editTextSendPerson) + "|" + text(sender, R.id.editTextSendNation) + "|"
				+ text(receiver, R.id.editTextReceiveRegion));
		// The photo is cleared too, so its delete icon is hidden again.
		assertEquals(View.GONE, goods.findViewById(R.id.imageViewGoodsDelete).getVisibility());
		type(sender, R.id.editTextSendPerson, "赵六");
		type(sender, R.id.editTextSendTel, "13800000003");
		type(goods, R.id.editTextGoodsNum, "1");
		type(goods, R.id.editTextGoodsNote, "书");
		type(receiver, R.id.editTextReceiver, "钱七");
		type(receiver, R.id.editTextReceiveTel, "13900000004");
		region(add, receiver.findViewById(R.id.editTextReceiveRegion), "150103");
		click(add.findViewById(R.id.buttonRight));
		question("登记成功，是否继续登记？");
		// Declining closes the add screen; back on the list, both records are counted.
		press(dialog(), "稍后再说");
		AppRunner.back(list, add);
		assertEquals("当前共计：2条记录", count(list));
	}

	@Test
	public void detailIsReadOnlyWithPhoto() {
		HomeActivity home = operator("1");
		// Seeding comes before opening the list, so the list shows the record when it is built.
		seed("李四", "王五", "202405060830", true);
		Activity list = openList(home);
		// A plain tap opens the detail screen; editing is reached only through the long-press
		// menu.
		tapRow(list, 0);
		SendGoodsDetailActivity detail = AppRunner.next(list, SendGoodsDetailActivity.class);
		View sender = page(detail, R.id.editTextSendPerson), goods = page(detail, R.id.editTextGoodsNum),
				receiver = page(detail, R.id.editTextReceiver);
		// Stored values come back formatted: "19800101" as 1980-01-01 and "202405060830" as
		// 2024-05-06 08:30.
		assertEquals("李四|150102 内蒙古呼和浩特市新城区|新城区一号|1980-01-01|150402 内蒙古赤峰市红山区|红山区二号|2024-05-06 08:30|110101 北京市东城区",
				String.join("|", text(sender, R.id.editTextSendPerson), text(sender, R.id.editTextSendRegion),
						text(sender, R.id.editTextSendAddress), text(sender, R.id.editTextSendBirthday),
						text(sender, R.id.editTextSendHomeRegion), text(sender, R.id.editTextSendHomeAddress),
						text(goods, R.id.editTextSendTime), text(receiver, R.id.editTextReceiveRegion)));
		// The detail screen has no save button.
		assertEquals(View.GONE, detail.findViewById(R.id.buttonRight).getVisibility());
		readOnly(sender, goods, receiver);
		ImageView photo = (ImageView) goods.findViewById(R.id.imageViewGoodsPhoto);
		// The photo view holds a decoded bitmap 40 pixels wide.
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void editNotUploaded() throws Exception {
		HomeActivity home = operator("1");
		String id = seed("李四", "王五", "202405060830", true);
		String uploaded = seed("赵六", "钱七", "202405070900", false);
		// Marks the second record as uploaded directly in the table.
		execSQL("UPDATE T_WLSendGoods SET F_ISUPLOAD='1' WHERE F_SENDID='" + uploaded + "'");
		Activity list = openList(home);
		// An uploaded record's menu offers only deletion; passing null picks nothing.
		assertEquals("删除信息", menu(list, 1, null));
		// A photo that another screen left in the temp folder does not replace the stored one.
		byte[] photo = Files.readAllBytes(Paths.get(goodsPhoto(id)));
		write(temp("photoGSendGoods.jpg"), jpeg(Color.RED));
		// The pending record offers upload, edit and delete; picking 修改信息 opens the edit screen.
		assertEquals("上传信息,修改信息,删除信息", menu(list, 0, "修改信息"));
		SendGoodsEditActivity edit = AppRunner.next(list, SendGoodsEditActivity.class);
		View sender = page(edit, R.id.editTextSendPerson), goods = page(edit, R.id.editTextGoodsNum),
				receiver = page(edit, R.id.editTextReceiver);
		// On the edit screen the stored time is split: the date field shows "2024-05-06 " with a
		// trailing space, and the time field shows "08:30".
		assertEquals("150402 内蒙古赤峰市红山区|2024-05-06 |08:30", text(sender, R.id.editTextSendHomeRegion) + "|"
				+ text(goods, R.id.editTextSendTime) + "|" + text(goods, R.id.editTextAddTime));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.imageViewGoodsDelete).getVisibility());
		// A new card number derives sex, birthday, home region and home address again, as the
		// saved row below shows ("2 女", 19900215, 150402).
		cardId(edit, sender.findViewById(R.id.editTextSendCardId), "150402199002150028");
		type(goods, R.id.editTextGoodsNote, "红茶");
		// Only the time changes: 09:45 with the kept date gives "202405060945".
		time(edit, goods.findViewById(R.id.editTextAddTime), 9, 45);
		region(edit, receiver.findViewById(R.id.editTextReceiveRegion), "150103");
		click(edit.findViewById(R.id.buttonRight));
		// Polls until the confirmation toast appears.
		AppRunner.waitFor(() -> "发货信息修改成功".equals(toast()));
		// The send region and the upload flag survive the edit, and the receive address takes the
		// new region's name.
		assertEquals("150402199002150028|2 女|19900215|150402 内蒙古赤峰市红山区|内蒙古赤峰市红山区|红茶|202405060945|150103 内蒙古呼和浩特市回民区|内蒙古呼和浩特市回民区|150102 内蒙古呼和浩特市新城区|0",
				join(rows("T_WLSendGoods", "F_SENDID=?", id).get(0)::get, "F_SENDIDCARD", "F_SENDSEX", "F_SENDBIRTHDAY", "F_SENDHOMEREGION",
						"F_SENDHOMEADDRESS", "F_GOODSNOTE", "F_SENDTIME", "F_RECEIVEREGION", "F_RECEIVEADDRESS", "F_SENDREGION", "F_ISUPLOAD"));
		// The stored photo is byte for byte the one read before the edit.
		assertArrayEquals(photo, Files.readAllBytes(Paths.get(goodsPhoto(id))));
		// After leaving the edit screen, the list row's title is built from the sender and the new
		// note.
		click(edit.findViewById(R.id.buttonLeft));
		AppRunner.back(list, edit);
		assertEquals("李四—红茶", text(row(list, 0), R.id.txt_title));
	}
}
