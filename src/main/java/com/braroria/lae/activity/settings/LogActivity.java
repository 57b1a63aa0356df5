/*
 * Shows log records page by page in a MyListView. A query dialog filters them by level and by a
 * day range picked through DateTimeActivity. Every reload goes through onNoticeBindList with an
 * operation flag, and onBindList resets or extends mData. The filter stays in mQuerySql and
 * mQueryArgs for later pages until a refresh clears it. Tapping a row fetches that record's
 * details by LogId and shows them in a message box.
 */
package com.braroria.lae.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.activity.DateTimeActivity;
import com.braroria.lae.impls.Log;
import com.braroria.lae.models.LogInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 日志管理
 * 按 LogId 倒序分页显示日志，可按级别(V/E)和时间段查询，点击查看详情
 */
public class LogActivity extends Activity implements View.OnClickListener {
	/**
	 * Tells onActivityResult which dialog field a DateTimeActivity result fills.
	 */
	private static final int REQ_CODE_DATE_MIN = 1;
	private static final int REQ_CODE_DATE_MAX = 2;

	private Context mContext;
	private TextView mTxtListMsg;
	private Handler mHandler;
	private MyListView mListView;
	private MyListViewAdapter mAdapter;
	private MyOnRefreshListener mListener;
	private List<Map<String, String>> mData;
	private Log mLogObj;

	/** 查询条件及其参数，null 表示全部 */
	private String mQuerySql;
	private String[] mQueryArgs;
	private int mStartRowIndex;
	private int mEndRowIndex;

	private View mQueryView;
	private AlertDialog mAlertDlgQuery;
	private EditText editTextMinTime;
	private EditText editTextMaxTime;
	private RadioButton radioButtonAll;
	private RadioButton radioButtonV;
	private RadioButton radioButtonE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_log);
		mLogObj = new Log();
		mData = new ArrayList<Map<String, String>>();
		mContext = this;
		setView();
		setListView();
		// The first load uses the refresh flag, so it starts with no filter and a reset dialog.
		mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	}

	@Override
	public void onClick(View v) {
		if (MyClickUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.buttonLeft:
			finish();
			break;
		case R.id.buttonRight:
			// The dialog keeps its values between openings, because mQueryView is inflated only
			// once.
			mAlertDlgQuery.show();
			break;
		case R.id.editLogQueryMinTime:
			// The time fields open the picker screen instead of being typed into.
			startActivityForResult(new Intent(this, DateTimeActivity.class), REQ_CODE_DATE_MIN);
			break;
		case R.id.editLogQueryMaxTime:
			startActivityForResult(new Intent(this, DateTimeActivity.class), REQ_CODE_DATE_MAX);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the field unchanged.
		if (RESULT_OK != resultCode) {
			return;
		}
		if (REQ_CODE_DATE_MIN == requestCode) {
			editTextMinTime.setText(data.getExtras().getString("date"));
		} else if (REQ_CODE_DATE_MAX == requestCode) {
			editTextMaxTime.setText(data.getExtras().getString("date"));
		}
	}

	private void setView() {
		Button buttonRight = (Button) findViewById(R.id.buttonRight);
		mTxtListMsg = (TextView) findViewById(R.id.txt_list_msg);

		buttonRight.setText(R.string.btn_query);
		((TextView) findViewById(R.id.textViewTitle)).setText(R.string.title_activity_log);
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		mQueryView = LayoutInflater.from(mContext).inflate(R.layout.log_query, null);
		editTextMinTime = (EditText) mQueryView.findViewById(R.id.editLogQueryMinTime);
		editTextMaxTime = (EditText) mQueryView.findViewById(R.id.editLogQueryMaxTime);
		radioButtonAll = (RadioButton) mQueryView.findViewById(R.id.rbtAll);
		radioButtonV = (RadioButton) mQueryView.findViewById(R.id.rbtVLog);
		radioButtonE = (RadioButton) mQueryView.findViewById(R.id.rbtELog);
		editTextMinTime.setOnClickListener(this);
		editTextMaxTime.setOnClickListener(this);

		createQueryDialog();
	}

	private void setListView() {
		mListView = (MyListView) findViewById(R.id.listView);
		mHandler = new Handler();
		mAdapter = new MyListViewAdapter(this, mData);
		mListener = new MyOnRefreshListener();

		mListView.setAdapter(mAdapter, mHandler);
		mListView.setonRefreshListener(mListener);
		mListView.setOnItemClickListener(new MyListItemOnClickListener());
		mListView.setFastScrollEnabled(true);
	}

	/** 按查询对话框的内容生成条件，值以参数传入；Time 为 yyyyMMddHHmmss */
	private void query() {
		List<String> args = new ArrayList<String>();
		mQuerySql = "1=1";
		// The "all" option adds no level condition; V and E each bind their own letter.
		if (radioButtonV.isChecked()) {
			mQuerySql += " AND Level=?";
			args.add("V");
		} else if (radioButtonE.isChecked()) {
			mQuerySql += " AND Level=?";
			args.add("E");
		}
		// An empty result adds no bound for that end.
		String minDate = MyDateTime.toShort(editTextMinTime.getText().toString().trim());
		String maxDate = MyDateTime.toShort(editTextMaxTime.getText().toString().trim());
		if (minDate.length() > 0) {
			mQuerySql += " AND Time>=?";
			// A day D becomes D+"000000" here and D+"235959" below, so both end days are included
			// in full. Time is stored as fixed-width digits, so comparing the strings with >= and
			// <= orders them like the times they encode.
			args.add(minDate + "000000");
		}
		if (maxDate.length() > 0) {
			mQuerySql += " AND Time<=?";
			args.add(maxDate + "235959");
		}
		// Args follow the order in which the placeholders were appended: level first, then the
		// minimum, then the maximum.
		mQueryArgs = args.toArray(new String[args.size()]);
	}

	private void createQueryDialog() {
		mAlertDlgQuery = new AlertDialog.Builder(this).create();
		mAlertDlgQuery.setTitle(R.string.lab_log_query);
		mAlertDlgQuery.setView(mQueryView, 0, 0, 0, 0);
		mAlertDlgQuery.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				controlDialog(dialog, true);
			}
		});
		mAlertDlgQuery.setButton2("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				query();
				mListener.onNoticeBindList(MyConstant.LIST_QUERY);
				// Passing true undoes the false that the clear button sets, so OK and cancel
				// always close the dialog.
				controlDialog(dialog, true);
			}
		});
		mAlertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearDialog();
				// 清空后不关闭窗口
				controlDialog(dialog, false);
			}
		});
	}

	private void clearDialog() {
		editTextMinTime.setText(R.string.lab_empty);
		editTextMaxTime.setText(R.string.lab_empty);
		// Checking "all" means the next query adds no level condition.
		radioButtonAll.setChecked(true);
	}

	/** 通过反射修改 mShowing，控制点击按钮后对话框是否关闭 */
	private void controlDialog(DialogInterface dialog, boolean isClose) {
		try {
			// If the reflective write fails, the exception is only printed and the dialog closes
			// as it normally would.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isClose);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	private final class MyListViewAdapter extends BaseAdapter {
		Context context;
		List<Map<String, String>> data;

		public MyListViewAdapter(Context context, List<Map<String, String>> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position and filled from that position's map.
			View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_log, null);
			Map<String, String> map = this.data.get(position);
			((TextView) view.findViewById(R.id.txt_id)).setText(map.get("LogId"));
			((TextView) view.findViewById(R.id.txt_title)).setText(map.get("Content"));
			((TextView) view.findViewById(R.id.txt_memo)).setText(MyDateTime.toLong(map.get("Time")));
			((TextView) view.findViewById(R.id.txt_memo_right)).setText("E".equals(map.get("Level")) ? R.string.lab_log_e : R.string.lab_log_v);
			return view;
		}
	}

	private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}
			// The detail lookup runs on the UI thread and is keyed by the LogId text in the tapped
			// row.
			LogInfo info = mLogObj.getLogDetails(((TextView) view.findViewById(R.id.txt_id)).getText().toString());
			// A null result shows nothing, and a null user name shows as empty.
			if (info != null) {
				MyMsg.info(mContext, "级别：" + getString("E".equals(info.level) ? R.string.lab_log_e : R.string.lab_log_v) + "\n用户：" + (info.userName == null ? "" : info.userName) + "\n内容：" + info.content);
			}
		}
	}

	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {

		public void onNoticeBindList(int operFlag) {
			mListView.startProgressDialog();
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", 0);
			mListView.bindList(data);
		}

		@Override
		public void onRefresh() {
			mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
		}

		@Override
		public void onLoadMore() {
			mListener.onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

		@Override
		public void onBindList(int operFlag, int rownum) {
			// Flags: 1 first page with no filter; 2 next page; 6 first page with the query filter.
			try {
				// Only load more keeps the shown rows and starts after them; refresh and query
				// clear mData and start at row 0.
				if (MyConstant.LIST_LOAD_MORE == operFlag) {
					mStartRowIndex = mData.size();
				} else {
					mStartRowIndex = 0;
					mData.clear();
				}
				// Every load asks with the same page-size bound.
				mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
				// Refresh drops the filter and resets the dialog. Query keeps the filter that
				// query() has just built.
				if (MyConstant.LIST_REFRESH == operFlag) {
					mQuerySql = null;
					mQueryArgs = null;
					clearDialog();
				}
				List<Map<String, String>> list = mLogObj.getLogList(mQuerySql, mQueryArgs, mStartRowIndex, mEndRowIndex);
				if (list != null && list.size() > 0) {
					mData.addAll(list);
				}
				// The count is of the rows loaded so far.
				mTxtListMsg.setText("当前共计：" + mData.size() + "条记录");

				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				// Only a new first page scrolls back to the top.
				if (MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag) {
					mListView.setSelectionFromTop(0, 0);
				}
			} finally {
				// Runs even if loading throws, so the progress indicator never stays up.
				mListView.finishProgressDialog();
			}
		}
	}
}
