/*
 * Shows a searchable list of rows from a table in a local SQLite dictionary file and returns the
 * one chosen. The table and title come from the intent. Each query joins F_ID and F_NAME into one
 * F_DIC column, and every edit in the search box re-queries with a LIKE filter on that column.
 * Tapping a row returns its text as the "value" extra with RESULT_OK; Back or the back button
 * leaves without a value.
 */
package com.braroria.lae.activity;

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

import com.braroria.lae.R;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DicListActivity extends Activity implements View.OnClickListener
{
	private Button btnBack = null;
	private EditText editFind = null;
	private ListView lstDic = null;
	/**
	 * Taken from the "table" extra and passed to every query as the table to read, so it must name
	 * a table in dic.db3.
	 */
	private String tableName = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_dic);

		Intent data = getIntent();
		tableName = data.getExtras().getString("table");
		this.setTitle(data.getExtras().getString("title"));

		setView();
	}

	@Override
	public void onClick(View v)
	{

		// Presses that MyClickUtils reports as a fast repeat are ignored.
		if (MyClickUtils.isFastDoubleClick())
		{
			return;
		}

		final int id = v.getId();
		if (btnBack.getId() == id)
		{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setView()
	{

		btnBack = (Button) findViewById(R.id.buttonBack);
		btnBack.setOnClickListener(this);

		editFind = (EditText) findViewById(R.id.editTextFindDic);

		editFind.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Blank or whitespace-only text reloads the full list. Any other text, untrimmed,
				// is wrapped in % for a substring match on the joined "id name" value, so typing
				// 12 matches rows whose ID or name contains 12.
				if (s != null && !s.toString().trim().equals(""))
				{
					bindDicList("F_DIC LIKE ?", new String[] { "%" + s.toString() + "%" });
				}
				else
				{
					bindDicList(null, null);
				}
			}

		});

		lstDic = (ListView) findViewById(R.id.listDic);
		lstDic.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
			{
				Intent data = new Intent();
				// item text has the form "{F_DIC=...}"
				final String value = lstDic.getItemAtPosition(position).toString().substring(7);
				data.putExtra("value", value.substring(0, value.length() - 1));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		bindDicList(null, null);

	}

	private void bindDicList(String selection, String[] selectionArgs)
	{
		// The database is opened on each call and closed in finally, so every keystroke runs a
		// full open-query-close cycle. If open fails, the list keeps its previous rows.
		final MySqlite sqlite = MySqlite.getInstance("HDLAE/database/dic.db3");

		if (sqlite.open())
		{
			try
			{
				List<Map<String, String>> dicList = sqlite.query(tableName, new String[] { "F_ID||' '||F_NAME AS F_DIC" }, selection, selectionArgs,
						"F_ID ASC", null);
				// A null query result becomes an empty list, so the adapter still replaces the old
				// rows and the list shows nothing.
				if (dicList == null)
				{
					dicList = new ArrayList<Map<String, String>>();
				}
				final SimpleAdapter adapter = new SimpleAdapter(this, dicList, R.layout.item_list_dic, new String[] { "F_DIC" }, new int[] { R.id.textViewDic });
				lstDic.setAdapter(adapter);
			}
			catch (Exception e)
			{
				// Errors are only logged; the previous adapter stays in place.
				MyLog.e("DicListActivity->bindDicList()" + e.getMessage());
			}
			finally
			{
				sqlite.close();
			}

		}

	}
}
