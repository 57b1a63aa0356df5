/*
 * JUnit base for the two goods modules. Each concrete subclass passes its table, key and card
 * columns, display name, list screen and view ids to the constructor and supplies seed(); the
 * @Test methods here then run once for each subclass. The upload method is derived from the table
 * name. The static helpers (operator, page, readOnly, query and the photo paths) serve the
 * subclasses' own screen tests too. ShadowPhotoCamera is installed for every test.
 */
package com.braroria.lae;

import static com.braroria.lae.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.braroria.lae.activity.ComActivity;
import com.braroria.lae.activity.home.HomeActivity;
import com.braroria.utils.MyFile;
import com.braroria.widgets.MyHintEditText;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The goods modules (发货, 收货): the list, query, delete and upload jobs they share (run once a module by
 * SendGoodsTest and TakeGoodsTest), and the steps of their own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhotoCamera.class)
public abstract class GoodsJobs {

	static final String OPERATOR_ID = AppRunner.TERMINAL_ID + "00001";
	/** 呼和浩特市新城区, male, born 1980-01-01, valid at check level 3. */
	static final String CARD_ID = "150102198001011236";
	static int serial;

	final String table, key, card, name, method;
	final Class<? extends Activity> listType;
	final int manage, batch, tip, personQuery, cardQuery, otherQuery;

	GoodsJobs(String table, String key, String card, String name, Class<? extends Activity> listType, int manage, int batch,
			int tip, int personQuery, int cardQuery, int otherQuery) {
		this.table = table;
		this.key = key;
		this.card = card;
		this.name = name;
		// Any table other than T_WLSendGoods maps to UploadTakeGoods.
		this.method = table.equals("T_WLSendGoods") ? "UploadSendGoods" : "UploadTakeGoods";
		this.listType = listType;
		this.manage = manage;
		this.batch = batch;
		this.tip = tip;
		this.personQuery = personQuery;
		this.cardQuery = cardQuery;
		this.otherQuery = otherQuery;
	}

	/** A record of the module's own person and the other party, saved by the app's impl; time yyyyMMddHHmm. */
	abstract String seed(String person, String other, String time, boolean photo);

	Activity openList(HomeActivity home) {
		click(home.findViewById(manage));
		return AppRunner.next(home, listType);
	}

	@Test
	public void listPagesAndQueries() {
		HomeActivity home = operator("1");
		for (int i = 0; i < 55; i++)
			seed("收发人员" + i, i % 5 == 0 ? "王五" : "某人", "2024050" + (1 + i % 9) + "0800", false);
		Activity list = openList(home);
		assertEquals("当前共计：50条记录", count(list));
		assertEquals("收发人员—茶叶|3件|未上传", text(row(list, 0), R.id.txt_title) + "|" + text(row(list, 0), R.id.txt_memo_right)
				+ "|" + text(row(list, 0), R.id.txt_memo_bottom));
		// Spaces are removed first, so the memo's spacing does not matter.
		assertEquals("2024-05-0108:00" + name, text(row(list, 0), R.id.txt_memo).replace(" ", ""));
		loadMore(list);
		assertEquals("当前共计：55条记录", count(list));
		pull(list);
		assertEquals("当前共计：50条记录", count(list));

		more(list, R.id.btnQuery);
		AlertDialog query = dialog();
		type(query, otherQuery, "王五");
		date(list, query.findViewById(R.id.editTextStartDate), 2024, 5, 1);
		date(list, query.findViewById(R.id.editTextEndDate), 2024, 5, 1);
		press(query, "确定");
		assertEquals("当前共计：2条记录", count(list));
	}

	@Test
	public void queryFilters() {
		HomeActivity home = operator("1");
		seed("李四", "王五", "202405010000", false);
		String quoted = seed("O'Neil", "钱七", "202405022359", false);
		seed("赵六", "王五", "202405030000", false);
		String other = seed("孙八", "王五", "202405020800", false);
		// The quote-named record gets its own card number and is marked uploaded.
		execSQL("UPDATE " + table + " SET " + card + "='150402199002150028', F_ISUPLOAD='1' WHERE " + key + "='" + quoted + "'");
		execSQL("UPDATE " + table + " SET F_OPERUSERID='" + OPERATOR_ID + "2' WHERE " + key + "='" + other + "'");
		Activity list = openList(home);
		// Four seeded, three shown: the record moved to another operator is hidden.
		assertEquals("当前共计：3条记录", count(list));
		// Counts in order: 李, O'N and 150402 match one each. 王五 matches 李四 and 赵六 (孙八 is hidden),
		// not uploaded leaves 2, and uploaded leaves the quoted one. From day 02 gives the quoted
		// record and 赵六, and up to day 02 gives 李四 and the quoted 23:59 record, so the end day
		// counts whole. Both bounds leave 1.
		assertEquals("1,1,1,2,2,1,2,2,1", String.join(",", query(list, personQuery, "李"), query(list, personQuery, "O'N"),
				query(list, cardQuery, "150402"), query(list, otherQuery, "王五"), query(list, R.id.rbtNoUpload, null),
				query(list, R.id.rbtUpload, null), query(list, R.id.editTextStartDate, "2024-05-02"),
				query(list, R.id.editTextEndDate, "2024-05-02"),
				query(list, R.id.editTextStartDate, "2024-05-02", R.id.editTextEndDate, "2024-05-02")));
	}

	@Test
	public void deleteWithPhoto() {
		HomeActivity home = operator("1");
		seed("赵六", "钱七", "202405070900", false);
		String id = seed("李四", "王五", "202405060830", true);
		Activity list = openList(home);
		// The photo exists before the delete, so its absence afterwards proves the delete removed
		// it.
		assertTrue(MyFile.isExistFile(goodsPhoto(id)));
		menu(list, 0, "删除信息");
		assertEquals("确定删除李四—茶叶的信息吗？", message(dialog()));
		press(dialog(), "确定");
		AppRunner.waitFor(() -> "删除成功".equals(toast()));
		assertEquals("当前共计：1条记录", count(list));
		assertEquals(0, rows(table, key + "=?", id).size());
		assertFalse(MyFile.isExistFile(goodsPhoto(id)));
	}

	@Test
	public void uploadOneThenBatchFromHome() throws Exception {
		HomeActivity home = operator("1");
		// A folder under the SD path; the server stores each upload as method/id.json.
		File folder = new File(MyFile.getSDPath(), "laeservice");
		HttpServer server = AppRunner.service(folder);
		try {
			seed("赵六", "钱七", "202405070900", false);
			seed("孙八", "周九", "202405080900", false);
			String id = seed("李四", "王五", "202405060830", true);
			Activity list = openList(home);
			menu(list, 0, "上传信息");
			ComActivity upload = AppRunner.next(list, ComActivity.class);
			assertEquals("确定要上传" + name + "信息吗？", text(upload, R.id.textViewMessage));
			assertEquals("共上传 1 条" + name + "信息 ,成功 1 条,失败 0 条", communicate(upload));
			AppRunner.back(list, upload);
			assertEquals("当前共计：2条记录", count(list));
			assertEquals("1", rows(table, key + "=?", id).get(0).get("F_ISUPLOAD"));
			assertTrue(new File(folder, method + "/" + id + ".json").isFile());

			click(home.findViewById(batch));
			upload = AppRunner.next(home, ComActivity.class);
			assertEquals("共上传 2 条" + name + "信息 ,成功 2 条,失败 0 条", communicate(upload));
			AppRunner.back(home, upload);
			assertEquals(3, new File(folder, method).list().length);
			// No row is left pending or without an upload time.
			assertEquals(0, rows(table, "F_ISUPLOAD='0' OR F_UPLOADTIME IS NULL").size());
			assertEquals("共登记" + name + "信息 3 条，已上传 3 条，未上传 0 条", text(home, tip));
		} finally {
			server.stop(0);
		}
	}

	/** The operator 张三, stored by the app's own User after activation, logged in. */
	static HomeActivity operator(String industryType) {
		// Job number "0001" and no ID card; the login label is "张三-0001".
		return AppRunner.operatorHome(industryType, "张三", "0001", null, "1");
	}

	/** The pager page of an add/edit/detail screen that holds this field. */
	static View page(Activity screen, int field) {
		ViewGroup pager = (ViewGroup) screen.findViewById(R.id.pager);
		// The first pager page holding the field wins.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).findViewById(field) != null)
				return pager.getChildAt(i);
		throw new AssertionError("no page holds " + field);
	}

	/** Every caption field of these pages is read-only (the detail screens). */
	static void readOnly(View... pages) {
		// Only touchable views are checked, so fields the screen hides are not checked.
		for (View page : pages)
			for (View field : page.getTouchables())
				if (field instanceof MyHintEditText)
					assertTrue(((MyHintEditText) field).getKeyListener() == null && !field.isFocusable());
	}

	/** The query dialog: 清空, these fields (id, text; a radio button: id, null), 确定; the count shown. */
	static String query(Activity list, Object... fields) {
		more(list, R.id.btnQuery);
		AlertDialog query = dialog();
		press(query, "清空");
		assertTrue(query.isShowing());
		// Fields come in pairs; a null text means the id is a radio button to check.
		for (int i = 0; i < fields.length; i += 2)
			if (fields[i + 1] == null)
				((RadioButton) find(query, (Integer) fields[i])).setChecked(true);
			else
				type(query, (Integer) fields[i], (String) fields[i + 1]);
		press(query, "确定");
		// Keeps the digits of the count line, e.g. "当前共计：2条记录" gives "2".
		return count(list).replaceAll("\\D", "");
	}

	/** A camera shot where the add screen keeps it until the save moves it. */
	static String tempPhoto(String name) {
		return write(temp(name), jpeg(Color.BLACK));
	}

	static String goodsPhoto(String id) {
		return photoPath(id, "G");
	}

	static String temp(String name) {
		// Under HDLAE/temp on the SD path.
		return MyFile.getSDPath() + "HDLAE/temp/" + name;
	}
}
