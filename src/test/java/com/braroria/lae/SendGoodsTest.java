package com.braroria.lae;

import static com.braroria.lae.GoodsUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.braroria.lae.activity.ComActivity;
import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.lae.activity.sendGoods.SendGoodsAddActivity;
import com.braroria.lae.activity.sendGoods.SendGoodsDetailActivity;
import com.braroria.lae.activity.sendGoods.SendGoodsEditActivity;
import com.braroria.lae.activity.sendGoods.SendGoodsListActivity;
import com.braroria.lae.impls.SendGoods;
import com.braroria.lae.models.SendGoodsInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 发货 (T_WLSendGoods): the operator's jobs, from the home screen on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhotoCamera.class)
public class SendGoodsTest {

	private static SendGoodsListActivity openList(HomeActivity home) {
		click(home.findViewById(R.id.btnManageSendGoods));
		return AppRunner.next(home, SendGoodsListActivity.class);
	}

	@Test
	public void addWithEveryPickerAndContinue() {
		SendGoodsListActivity list = openList(operator("1"));
		assertEquals("当前共计：0条记录", count(list));
		more(list, R.id.btnAdd);
		SendGoodsAddActivity add = started(list, null, SendGoodsAddActivity.class);
		View sender = page(add, R.id.editTextSendPerson), goods = page(add, R.id.editTextGoodsNum),
				receiver = page(add, R.id.editTextReceiver);
		assertEquals("01 汉", text(sender, R.id.editTextSendNation));

		click(add.findViewById(R.id.buttonRight));
		assertEquals("请输入发货人", ShadowToast.getTextOfLatestToast());

		type(sender, R.id.editTextSendPerson, "李四");
		type(sender, R.id.editTextSendTel, "13800000001");
		region(add, sender.findViewById(R.id.editTextSendRegion), "150102");
		assertEquals("150102 内蒙古呼和浩特市新城区", text(sender, R.id.editTextSendRegion));
		assertEquals("内蒙古呼和浩特市新城区", text(sender, R.id.editTextSendAddress));
		type(sender, R.id.editTextSendAddress, "新城区一号");
		cardId(add, sender.findViewById(R.id.editTextSendCardId), CARD_ID);
		assertEquals(CARD_ID, text(sender, R.id.editTextSendCardId));
		assertEquals("1 男", text(sender, R.id.editTextSendSex));
		assertEquals("1980-01-01", text(sender, R.id.editTextSendBirthday));
		assertEquals("150102 内蒙古呼和浩特市新城区", text(sender, R.id.editTextSendHomeRegion));
		dic(add, sender.findViewById(R.id.editTextSendSex), "2 女");
		date(add, sender.findViewById(R.id.editTextSendBirthday), 1980, 2, 3);
		dic(add, sender.findViewById(R.id.editTextSendNation), "02 蒙古");
		region(add, sender.findViewById(R.id.editTextSendHomeRegion), "150402");
		assertEquals("内蒙古赤峰市红山区", text(sender, R.id.editTextSendHomeAddress));

		type(goods, R.id.editTextGoodsNum, "3");
		type(goods, R.id.editTextGoodsNote, "茶叶");
		date(add, goods.findViewById(R.id.editTextSendTime), 2024, 5, 6);
		time(add, goods.findViewById(R.id.editTextAddTime), 8, 30);
		photo(add, goods.findViewById(R.id.imageViewGoodsPhoto));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.imageViewGoodsDelete).getVisibility());

		click(add.findViewById(R.id.buttonRight));
		assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
		type(receiver, R.id.editTextReceiver, "王五");
		type(receiver, R.id.editTextReceiveTel, "13900000002");
		region(add, receiver.findViewById(R.id.editTextReceiveRegion), "110101");
		click(add.findViewById(R.id.buttonRight));
		AppRunner.waitFor(() -> "登记成功，是否继续登记？".equals(shadowOf(dialog()).getMessage()));

		List<Map<String, String>> rows = rows("T_WLSendGoods", "1=1");
		assertEquals(1, rows.size());
		Map<String, String> row = rows.get(0);
		String id = row.get("F_SENDID");
		assertTrue(id, id.matches(AppRunner.TERMINAL_ID + MyDateTime.getNowShort(false) + "W\\d{6}"));
		assertEquals("李四|13800000001|150102 内蒙古呼和浩特市新城区|新城区一号|李四|" + CARD_ID + "|2 女|19800203|02 蒙古"
				+ "|150402 内蒙古赤峰市红山区|内蒙古赤峰市红山区|3|茶叶|202405060830|王五|13900000002|王五|110101 北京市东城区|北京市东城区|0|"
				+ OPERATOR_ID, join(row, "F_SENDPERSON", "F_SENDTEL", "F_SENDREGION", "F_SENDADDRESS", "F_SENDCOMPANY",
						"F_SENDIDCARD", "F_SENDSEX", "F_SENDBIRTHDAY", "F_SENDNATION", "F_SENDHOMEREGION", "F_SENDHOMEADDRESS",
						"F_GOODSNUM", "F_GOODSNOTE", "F_SENDTIME", "F_RECEIVEPERSON", "F_RECEIVETEL", "F_RECEIVECOMPANY",
						"F_RECEIVEREGION", "F_RECEIVEADDRESS", "F_ISUPLOAD", "F_OPERUSERID"));
		assertTrue(MyFile.isExistFile(goodsPhoto(id)));
		assertFalse(MyFile.isExistFile(temp("photoGSendGoods.jpg")));

		press(dialog(), "是，继续登记");
		assertEquals("", text(sender, R.id.editTextSendPerson));
		assertEquals("", text(receiver, R.id.editTextReceiveRegion));
		assertEquals(View.GONE, goods.findViewById(R.id.imageViewGoodsDelete).getVisibility());
		type(sender, R.id.editTextSendPerson, "赵六");
		type(sender, R.id.editTextSendTel, "13800000003");
		type(goods, R.id.editTextGoodsNum, "1");
		type(goods, R.id.editTextGoodsNote, "书");
		type(receiver, R.id.editTextReceiver, "钱七");
		type(receiver, R.id.editTextReceiveTel, "13900000004");
		region(add, receiver.findViewById(R.id.editTextReceiveRegion), "150103");
		click(add.findViewById(R.id.buttonRight));
		AppRunner.waitFor(() -> rows("T_WLSendGoods", "1=1").size() == 2);
		AppRunner.waitFor(() -> "登记成功，是否继续登记？".equals(shadowOf(dialog()).getMessage()) && dialog().isShowing());
		press(dialog(), "稍后再说");
		back(list, add);
		assertEquals("当前共计：2条记录", count(list));
		assertEquals("李四—茶叶,赵六—书", titles(list));
	}

	private static int serial;

	/** A record as the add screen saves it, through the app's own SendGoods; the time is yyyyMMddHHmm. */
	static String seed(String sender, String receiver, String time, boolean photo) {
		SendGoodsInfo info = new SendGoodsInfo();
		info.sendId = new SendGoods().createSendGoodsId(AppRunner.context());
		info.companyId = AppRunner.COMPANY_ID;
		info.terminalId = AppRunner.TERMINAL_ID;
		info.sendPerson = info.sendCompany = sender;
		info.sendTel = "13800000001";
		info.sendRegion = "150102 内蒙古呼和浩特市新城区";
		info.sendAddress = "新城区一号";
		info.sendIdCard = CARD_ID;
		info.sendSex = "1 男";
		info.sendBirthday = "19800101";
		info.sendNation = "02 蒙古";
		info.sendHomeRegion = "150402 内蒙古赤峰市红山区";
		info.sendHomeAddress = "红山区二号";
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
		info.operateTime = String.format("20240101%06d", ++serial);
		info.isUpload = "0";
		if (photo)
			info.goodsPhoto = tempPhoto("photoGSendGoods.jpg");
		assertTrue(new SendGoods().addSendGoods(info));
		return info.sendId;
	}

	@Test
	public void listPagesAndQueries() {
		HomeActivity home = operator("1");
		for (int i = 0; i < 55; i++)
			seed("发货人" + i, i % 5 == 0 ? "王五" : "收货人", "2024050" + (1 + i % 9) + "0800", false);
		SendGoodsListActivity list = openList(home);
		assertEquals("当前共计：50条记录", count(list));
		assertEquals("发货人5—茶叶", text(row(list, 0), R.id.txt_title));
		assertEquals("2024-05-01 08:00发货", text(row(list, 0), R.id.txt_memo));
		assertEquals("3件", text(row(list, 0), R.id.txt_memo_right));
		assertEquals("未上传", text(row(list, 0), R.id.txt_memo_bottom));
		loadMore(list);
		assertEquals("当前共计：55条记录", count(list));
		pull(list);
		assertEquals("当前共计：50条记录", count(list));

		more(list, R.id.btnQuery);
		AlertDialog query = dialog();
		type(query.getWindow().getDecorView(), R.id.editReceive, "王五");
		date(list, query.findViewById(R.id.editTextStartDate), 2024, 5, 1);
		date(list, query.findViewById(R.id.editTextEndDate), 2024, 5, 1);
		press(query, "确定");
		assertEquals("当前共计：2条记录", count(list));
		more(list, R.id.btnQuery);
		press(query, "清空");
		assertTrue(query.isShowing());
		assertEquals("", text(query.getWindow().getDecorView(), R.id.editTextStartDate));
		press(query, "确定");
		assertEquals("当前共计：50条记录", count(list));
	}

	@Test
	public void queryFilters() {
		HomeActivity home = operator("1");
		seed("李四", "王五", "202405010000", false);
		String quoted = seed("O'Neil", "钱七", "202405022359", false);
		seed("赵六", "王五", "202405030000", false);
		String other = seed("孙八", "王五", "202405020800", false);
		execSQL("UPDATE T_WLSendGoods SET F_SENDIDCARD='150402199002150028', F_ISUPLOAD='1' WHERE F_SENDID='" + quoted + "'");
		execSQL("UPDATE T_WLSendGoods SET F_OPERUSERID='" + OPERATOR_ID + "2' WHERE F_SENDID='" + other + "'");
		SendGoodsListActivity list = openList(home);
		assertEquals("当前共计：3条记录", count(list));
		assertEquals("1,1,1,2,2,1,2,2,1", String.join(",", query(list, R.id.editSender, "李"), query(list, R.id.editSender, "O'N"),
				query(list, R.id.editSendCardId, "150402"), query(list, R.id.editReceive, "王五"), query(list, R.id.rbtNoUpload, null),
				query(list, R.id.rbtUpload, null), query(list, R.id.editTextStartDate, "2024-05-02"),
				query(list, R.id.editTextEndDate, "2024-05-02"),
				query(list, R.id.editTextStartDate, "2024-05-02", R.id.editTextEndDate, "2024-05-02")));
	}

	@Test
	public void detailIsReadOnlyWithPhoto() {
		HomeActivity home = operator("1");
		seed("李四", "王五", "202405060830", true);
		SendGoodsListActivity list = openList(home);
		tapRow(list, 0);
		SendGoodsDetailActivity detail = AppRunner.next(list, SendGoodsDetailActivity.class);
		View sender = page(detail, R.id.editTextSendPerson), goods = page(detail, R.id.editTextGoodsNum),
				receiver = page(detail, R.id.editTextReceiver);
		assertEquals("李四|150102 内蒙古呼和浩特市新城区|新城区一号|1980-01-01|150402 内蒙古赤峰市红山区|红山区二号",
				String.join("|", text(sender, R.id.editTextSendPerson), text(sender, R.id.editTextSendRegion),
						text(sender, R.id.editTextSendAddress), text(sender, R.id.editTextSendBirthday),
						text(sender, R.id.editTextSendHomeRegion), text(sender, R.id.editTextSendHomeAddress)));
		assertEquals("2024-05-06 08:30", text(goods, R.id.editTextSendTime));
		assertEquals("110101 北京市东城区", text(receiver, R.id.editTextReceiveRegion));
		assertEquals(View.GONE, detail.findViewById(R.id.buttonRight).getVisibility());
		readOnly(sender, goods, receiver);
		Bitmap shown = ((BitmapDrawable) ((ImageView) goods.findViewById(R.id.imageViewGoodsPhoto)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
	}

	@Test
	public void editNotUploaded() {
		HomeActivity home = operator("1");
		String id = seed("李四", "王五", "202405060830", true);
		String uploaded = seed("赵六", "钱七", "202405070900", false);
		execSQL("UPDATE T_WLSendGoods SET F_ISUPLOAD='1' WHERE F_SENDID='" + uploaded + "'");
		SendGoodsListActivity list = openList(home);
		assertEquals("上传信息,修改信息,删除信息", menu(list, 0));
		assertEquals("删除信息", menu(list, 1));
		choose(list, 0, "修改信息");
		SendGoodsEditActivity edit = started(list, null, SendGoodsEditActivity.class);
		View sender = page(edit, R.id.editTextSendPerson), goods = page(edit, R.id.editTextGoodsNum),
				receiver = page(edit, R.id.editTextReceiver);
		assertEquals("150402 内蒙古赤峰市红山区", text(sender, R.id.editTextSendHomeRegion));
		assertEquals("2024-05-06 |08:30", text(goods, R.id.editTextSendTime) + "|" + text(goods, R.id.editTextAddTime));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.imageViewGoodsDelete).getVisibility());
		cardId(edit, sender.findViewById(R.id.editTextSendCardId), "150402199002150028");
		assertEquals("2 女|1990-02-15", text(sender, R.id.editTextSendSex) + "|" + text(sender, R.id.editTextSendBirthday));
		type(goods, R.id.editTextGoodsNote, "红茶");
		time(edit, goods.findViewById(R.id.editTextAddTime), 9, 45);
		region(edit, receiver.findViewById(R.id.editTextReceiveRegion), "150103");
		click(edit.findViewById(R.id.buttonRight));
		AppRunner.waitFor(() -> "发货信息修改成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> row = rows("T_WLSendGoods", "F_SENDID=?", id).get(0);
		assertEquals("150402199002150028|2 女|19900215|150402 内蒙古赤峰市红山区|内蒙古赤峰市红山区|红茶|202405060945|150103 内蒙古呼和浩特市回民区|内蒙古呼和浩特市回民区|150102 内蒙古呼和浩特市新城区|0",
				join(row, "F_SENDIDCARD", "F_SENDSEX", "F_SENDBIRTHDAY", "F_SENDHOMEREGION", "F_SENDHOMEADDRESS", "F_GOODSNOTE",
						"F_SENDTIME", "F_RECEIVEREGION", "F_RECEIVEADDRESS", "F_SENDREGION", "F_ISUPLOAD"));
		assertTrue(MyFile.isExistFile(goodsPhoto(id)));
		click(edit.findViewById(R.id.buttonLeft));
		back(list, edit);
		assertEquals("李四—红茶", text(row(list, 0), R.id.txt_title));
	}

	@Test
	public void deleteWithPhoto() {
		HomeActivity home = operator("1");
		seed("赵六", "钱七", "202405070900", false);
		String id = seed("李四", "王五", "202405060830", true);
		SendGoodsListActivity list = openList(home);
		assertTrue(MyFile.isExistFile(goodsPhoto(id)));
		choose(list, 0, "删除信息");
		assertEquals("确定删除李四—茶叶的信息吗？", shadowOf(dialog()).getMessage());
		press(dialog(), "确定");
		AppRunner.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("当前共计：1条记录", count(list));
		assertEquals(0, rows("T_WLSendGoods", "F_SENDID=?", id).size());
		assertFalse(MyFile.isExistFile(goodsPhoto(id)));
	}

	@Test
	public void uploadOneThenBatchFromHome() throws Exception {
		HomeActivity home = operator("1");
		File folder = Files.createTempDirectory("laeservice").toFile();
		HttpServer server = AppRunner.service(folder);
		try {
			seed("赵六", "钱七", "202405070900", false);
			seed("孙八", "周九", "202405080900", false);
			String id = seed("李四", "王五", "202405060830", true);
			SendGoodsListActivity list = openList(home);
			choose(list, 0, "上传信息");
			ComActivity upload = started(list, null, ComActivity.class);
			assertEquals("确定要上传发货信息吗？", text(upload.getWindow().getDecorView(), R.id.textViewMessage));
			assertEquals("共上传 1 条发货信息 ,成功 1 条,失败 0 条", communicate(upload));
			click(upload.findViewById(R.id.buttonFinish));
			back(list, upload);
			assertEquals("当前共计：2条记录", count(list));
			assertEquals("1", rows("T_WLSendGoods", "F_SENDID=?", id).get(0).get("F_ISUPLOAD"));
			assertTrue(new File(folder, "UploadSendGoods/" + id + ".json").isFile());

			click(home.findViewById(R.id.btnBatchUploadSendGoods));
			upload = started(home, null, ComActivity.class);
			assertEquals("共上传 2 条发货信息 ,成功 2 条,失败 0 条", communicate(upload));
			click(upload.findViewById(R.id.buttonFinish));
			back(home, upload);
			assertEquals(3, new File(folder, "UploadSendGoods").list().length);
			assertEquals(0, rows("T_WLSendGoods", "F_ISUPLOAD='0' OR F_UPLOADTIME IS NULL").size());
			assertEquals("共登记发货信息 3 条，已上传 3 条，未上传 0 条", text(home.getWindow().getDecorView(), R.id.tvTipSendGoods));
		} finally {
			server.stop(0);
		}
	}
}
