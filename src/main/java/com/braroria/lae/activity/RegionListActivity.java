/*
 * Shows a searchable list of region rows from a local SQLite file and returns the tapped one to
 * the caller. onCreate cuts the id prefix from the extras once, and setView wires the views. Every
 * edit of the search box calls bindRegionList, which reruns the query and replaces both regionList
 * and the adapter. The item-click handler indexes regionList by position, so it relies on the list
 * and the adapter always being replaced together.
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

/**
 * 行政区划选择
 * Lists T_Region rows whose F_ID starts with the first "level" characters of the "region" extra
 * (level 4: the company's own city, level 0: all). Tapping a row returns "region_id" (F_ID) and
 * "region_name" (F_Name).
 */
public class RegionListActivity extends Activity implements View.OnClickListener
{
	private Button btnBack = null;
	private EditText editFind = null;
	private ListView lstRegion = null;
	/**
	 * Fixed for the screen's lifetime. With region "430102" and level 4 it is "4301"; with level 0
	 * it is empty, and the LIKE then matches every F_ID.
	 */
	private String regionPrefix = "";
	private List<Map<String, String>> regionList = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_region);

		Intent data = getIntent();
		regionPrefix = data.getExtras().getString("region").substring(0, data.getExtras().getInt("level"));
		this.setTitle("选择行政区划");

		setView();
	}

	@Override
	public void onClick(View v)
	{
		if (MyClickUtils.isFastDoubleClick())
		{
			return;
		}

		if (btnBack.getId() == v.getId())
		{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key reports a cancel with no extras, so the caller receives no region.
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
				// Runs on every edit and reopens the database each time. Clearing the box restores
				// the unfiltered list.
				bindRegionList(s.toString().trim());
			}
		});

		lstRegion = (ListView) findViewById(R.id.listViewRegion);
		lstRegion.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
			{
				Intent data = new Intent();
				data.putExtra("region_id", regionList.get(position).get("F_ID"));
				data.putExtra("region_name", regionList.get(position).get("F_Name"));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		// The initial fill uses an empty term, so the screen opens showing every row under the
		// prefix.
		bindRegionList("");
	}

	private void bindRegionList(String find)
	{
		// The database is opened and closed around each query. If open() fails, nothing changes
		// and the previous list and adapter stay on screen.
		final MySqlite sqlite = MySqlite.getInstance("HDLAE/database/region.db3");

		if (sqlite.open())
		{
			try
			{
				// Both filters are bound as parameters. The first keeps ids that start with the
				// prefix. The second matches the term anywhere in the id and name joined by a
				// space, so "01" hits id "430102" and any name containing "01". Rows come back
				// ordered by F_ID.
				regionList = sqlite.query("T_Region", new String[] { "F_ID", "F_Name" }, "F_ID LIKE ? AND F_ID||' '||F_Name LIKE ?",
						new String[] { regionPrefix + "%", "%" + find + "%" }, "F_ID ASC", null);
				// A null result becomes an empty list, so neither the adapter nor the click
				// handler sees null.
				if (regionList == null)
				{
					regionList = new ArrayList<Map<String, String>>();
				}
				final SimpleAdapter adapter = new SimpleAdapter(this, regionList, R.layout.item_list_region, new String[] { "F_ID", "F_Name" },
						new int[] { R.id.textViewId, R.id.textViewName });
				lstRegion.setAdapter(adapter);
			}
			catch (Exception e)
			{
				MyLog.e("RegionListActivity->bindRegionList()" + e.getMessage());
			}
			finally
			{
				sqlite.close();
			}
		}
	}
}
