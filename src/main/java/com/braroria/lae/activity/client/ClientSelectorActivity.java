/*
 * Shows a searchable list of clients read from a SQLite database file and returns the chosen
 * client's ID to the calling activity. onCreate takes the table name and title from the launching
 * Intent, then setView wires the back button, the search box and the list. Each text change in the
 * search box re-runs bindDicList, which opens the database, queries the table and replaces the
 * list adapter. Tapping a row finishes with RESULT_OK and a "value" extra, and the back key
 * finishes with RESULT_CANCELED.
 */
package com.braroria.lae.activity.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClientSelectorActivity extends Activity implements View.OnClickListener {
	private Button btnBack = null;
	private EditText editFind = null;
	private ListView lstDic = null;
	/**
	 * Table queried by every bindDicList call; it is filled in onCreate before setView triggers
	 * the first query.
	 */
	private String tableName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_client);

		Intent intent = this.getIntent();
		// The launching Intent must carry extras, or getExtras() returns null and this line fails
		// before any view is set up.
		tableName = intent.getExtras().getString("table");
		this.setTitle(intent.getExtras().getString("title"));
		setView();
	}

	@Override
	public void onClick(View v) {
		// Taps that MyClickUtils reports as too close to the previous one are dropped.
		if (MyClickUtils.isFastDoubleClick()) {
			return;
		}
		int id = v.getId();
		if (btnBack.getId() == id) {

			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key sets RESULT_CANCELED explicitly, so the caller receives no data, and
			// returning true stops the default back handling.
			setResult(RESULT_CANCELED);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 设置控件
	 */
	private void setView() {
		btnBack = (Button) findViewById(R.id.buttonBack);
		btnBack.setOnClickListener(this);

		editFind = (EditText) findViewById(R.id.editTextFindDic);
		editFind.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only text removes the filter. Otherwise the untrimmed text
				// is wrapped in % wildcards and bound as a parameter, so typing "li" matches any
				// F_DIC that contains "li".
				if (s == null || s.toString().trim().equals("")) {
					bindDicList(null, null);
				} else {
					bindDicList("F_DIC LIKE ?", new String[]{"%" + s.toString() + "%"});
				}
			}
		});
		lstDic = (ListView) findViewById(R.id.listDic);
		lstDic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The caller receives the text of textViewKey, which the adapter fills from
				// F_CLIENTID, so the result is the client ID as a CharSequence, not the displayed
				// name.
				data.putExtra("value", ((TextView) view.findViewById(R.id.textViewKey)).getText());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		// The first load is unfiltered.
		bindDicList(null, null);
	}

	/**
	 * 绑定字典列表
	 *
	 * @param where 查询条件
	 * @param args  条件参数
	 */
	private void bindDicList(String where, String[] args) {
		// The database is opened and closed on every call, including each keystroke in the search
		// box.
		MySqlite sqlite = MySqlite.getInstance("HDLAE/database/Client.db3");
		if (sqlite.open()) {
			try {
				// F_DIC is built in SQL as name, dash, company, so name "Li" and company "Acme"
				// show as "Li—Acme". The LIKE filter runs against this alias, so a search can
				// match either part.
				List<Map<String, String>> dataList = sqlite.query(tableName, new String[]{"F_CLIENTNAME||'—'||F_CLIENTCOMPANY AS F_DIC", "F_CLIENTID"}, where, args, "F_CLIENTID ASC", null);
				if (dataList == null) {
					// A null query result becomes an empty list, so the list is cleared instead of
					// keeping the earlier rows.
					dataList = new ArrayList<Map<String, String>>();
				}
				SimpleAdapter adapter = new SimpleAdapter(this, dataList, R.layout.item_list_dic, new String[]{"F_DIC", "F_CLIENTID"}, new int[]{R.id.textViewDic, R.id.textViewKey});
				lstDic.setAdapter(adapter);
			} catch (Exception e) {
				// A failed query is only logged, and the list keeps its previous adapter.
				MyLog.e("ClientSelectorActivity->bindDicList()" + e.getMessage());
			} finally {
				// Closing in finally runs after both success and failure; if open() fails, nothing
				// is queried and the list is left unchanged.
				sqlite.close();
			}
		}
	}
}
