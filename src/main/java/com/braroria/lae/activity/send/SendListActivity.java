/*
 * Shows the current user's send records in a paged list, with a popup menu for registering or
 * searching and long-press actions to upload, edit or delete a record. Every reload goes through
 * MyOnRefreshListener: onNoticeBindList packs an operation flag and a row number for mListView,
 * and onBindList picks a row window, runs mPersonObj.getSendList with the shared mQuerySql and
 * refreshes the adapter over mData. query() rebuilds mQuerySql from the search dialog's fields, so
 * it must run before any bind that should use them. Child activities report back through
 * onActivityResult, which maps each request code to a rebind flag.
 */
package com.braroria.lae.activity.send;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.activity.ComActivity;
import com.braroria.lae.activity.DateTimeActivity;
import com.braroria.lae.impls.Send;
import com.braroria.lae.impls.Settings;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyProgressDlg;
import com.braroria.widgets.MyListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity：快递物流登记列表
 * 内容包括：登记、查询、删除、上传
 */
public class SendListActivity extends Activity implements View.OnClickListener
{
	/**
	 * Request codes let onActivityResult tell apart the add, edit, date-picker and upload screens
	 * that this activity starts.
	 */
	private static final int REQ_CODE_ADD_SEND = 1;
	private static final int REQ_CODE_EDIT_SEND = 2;
	private static final int REQ_CODE_DATE_MIN = 3;
	private static final int REQ_CODE_DATE_MAX = 4;
	private static final int REQ_CODE_UPLOAD_SEND = 5;

	/**
	 * Context menu item ids, also passed as the sort order, so upload, edit and delete appear in
	 * that order.
	 */
	private static final int LIST_CONTEXT_MENU_UPLOAD = 0;
	private static final int LIST_CONTEXT_MENU_EDIT = 1;
	private static final int LIST_CONTEXT_MENU_DELETE = 2;

	/**
	 * Data access object used for both the paged list query and deletion, including from the
	 * background delete task.
	 */
	private Send mPersonObj;

	private Context mContext;
	/**
	 * Row window passed to getSendList by onBindList; each operation flag sets both before the
	 * read.
	 */
	private int mStartRowIndex;
	private int mEndRowIndex;
	/**
	 * Base WHERE condition that limits rows to the logged-in user's id; every query string starts
	 * from it.
	 */
	private String filterStr;
	/**
	 * Static, so it is shared by every instance of this activity; query() rebuilds it and the
	 * refresh and add branches of onBindList reset it to filterStr.
	 */
	private static String mQuerySql;
	/**
	 * Handed to mListView together with the adapter.
	 */
	private Handler mHandler;

	// 数据项
	private List<Map<String, String>> mData;

	// 界面控件
	private MoreMenuView mMoreView;
	/**
	 * Built once in createQueryDialog around mQueryView, so typed search values stay in place
	 * between openings.
	 */
	private AlertDialog mAlertDlgQuery;
	private MyListView mListView;
	private TextView mTxtListMsg;
	private MyListViewAdapter mAdapter;
	private MyOnRefreshListener mListener;

	private View mQueryView;
	private EditText editTextExpressId;
	private EditText editTextSendName;
	private EditText editTextPostPerson;
	private EditText editTextPostCardId;
	private EditText editTextReceiver;
	private EditText editTextStartDate;
	private EditText editTextEndDate;
	private RadioButton radioButtonAll;
	private RadioButton radioButtonNoUpload;
	private RadioButton radioButtonUpload;

	private Button buttonRight;
	private TextView textViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Order matters: setView finds the search fields that query() reads, and setListView
		// creates mListener before the first bind.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);

		mPersonObj = new Send();
		mData = new ArrayList<Map<String, String>>();
		mContext = this;

		// Values are quoted as SQL string literals, so the user id is compared as text.
		filterStr = " F_OPERUSERID='"
				+ Settings.getUserId(SendListActivity.this) + "'";
		setView();
		setListView();

		mQuerySql = query();
		// LIST_REFRESH resets mQuerySql to filterStr and clears the dialog inside onBindList, so
		// the first page shows all of the user's records.
		mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	}

	@Override
	public void onClick(View v)
	{
		// 防止重复点击
		if (MyClickUtils.isFastDoubleClick())
		{
			return;
		}

		int id = v.getId();
		if (R.id.buttonLeft == id)
		{
			finish();
		}
		else if (R.id.buttonRight == id)
		{
			mMoreView.showPopupMenu();
		}
		else if (id == R.id.editTextStartDate)
		{
			// The start and end date fields open the same picker; the request code decides which
			// field receives the returned "date" extra.
			Intent intent = new Intent(SendListActivity.this,
					DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_DATE_MIN);
		}
		else if (id == R.id.editTextEndDate)
		{
			Intent intent = new Intent(SendListActivity.this,
					DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_DATE_MAX);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		String sqlstr;
		switch (requestCode)
		{
		case REQ_CODE_ADD_SEND:
			if (RESULT_OK == resultCode)
			{
				sqlstr = query();
				if (null != sqlstr && sqlstr.length() > 0)
				{
					mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
				}
			}
			break;
		case REQ_CODE_EDIT_SEND:
			if (RESULT_OK == resultCode)
			{
				sqlstr = query();
				if (null != sqlstr && sqlstr.length() > 0)
				{
					mListener.onNoticeBindList(MyConstant.LIST_EDIT);
				}
			}
			break;
		case REQ_CODE_DATE_MIN:
			if (RESULT_OK == resultCode)
			{
				// getExtras() is read without a null check, so the picker must return a "date"
				// extra with RESULT_OK.
				this.editTextStartDate.setText(data.getExtras().getString(
						"date"));
			}
			break;
		case REQ_CODE_DATE_MAX:
			if (RESULT_OK == resultCode)
			{
				this.editTextEndDate
						.setText(data.getExtras().getString("date"));
			}
			break;
		case REQ_CODE_UPLOAD_SEND:
			if (RESULT_OK == resultCode)
			{
				sqlstr = query();
				if (null != sqlstr && sqlstr.length() > 0)
				{
					// The upload screen returns a row number (0 when absent), which LIST_UPLOAD
					// subtracts from the current row count to set the reload size.
					int uploadRownum = data.getIntExtra("rownum", 0);
					mListener.onNoticeBindList(MyConstant.LIST_UPLOAD, uploadRownum);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// A single placeholder item makes the options menu non-empty, so pressing the menu key
		// reaches onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		// The menu key toggles the custom popup; returning false stops the system options menu
		// from opening.
		if (mMoreView.isShowing())
		{
			mMoreView.dismiss();
		}
		else
		{
			mMoreView.showPopupMenu();
		}
		return false;
	}

	private void setView()
	{
		buttonRight = (Button) findViewById(R.id.buttonRight);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		mTxtListMsg = (TextView) findViewById(R.id.txt_list_msg);

		// The right header button opens the popup with add and search entries.
		buttonRight.setText("更多");
		textViewTitle.setText("寄件信息管理");

		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		mMoreView = new MoreMenuView(this);
		mMoreView.setView(buttonRight);
		// The search form is inflated once, outside the activity layout, and later shown inside
		// mAlertDlgQuery.
		mQueryView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_send_query, null);

		editTextExpressId = (EditText) mQueryView
				.findViewById(R.id.editSendExpressId);
		editTextSendName = (EditText) mQueryView.findViewById(R.id.editSender);
		editTextPostPerson = (EditText) mQueryView
				.findViewById(R.id.editPostPerson);
		editTextPostCardId = (EditText) mQueryView
				.findViewById(R.id.editPostCardId);
		editTextReceiver = (EditText) mQueryView.findViewById(R.id.editReceive);
		editTextStartDate = (EditText) mQueryView
				.findViewById(R.id.editTextStartDate);
		editTextEndDate = (EditText) mQueryView
				.findViewById(R.id.editTextEndDate);
		radioButtonAll = (RadioButton) mQueryView.findViewById(R.id.rbtAll);
		radioButtonNoUpload = (RadioButton) mQueryView
				.findViewById(R.id.rbtNoUpload);
		radioButtonUpload = (RadioButton) mQueryView
				.findViewById(R.id.rbtUpload);

		// Must run after mQueryView is inflated, since the dialog takes that view as its content.
		createQueryDialog();

		editTextStartDate.setOnClickListener(this);
		editTextEndDate.setOnClickListener(this);
	}

	private void setListView()
	{
		mListView = (MyListView) findViewById(R.id.listView);

		mHandler = new Handler();
		mAdapter = new MyListViewAdapter(SendListActivity.this, mData);
		mListener = new MyOnRefreshListener();

		// Registering the list enables long-press, which leads to onCreateContextMenu and
		// onContextItemSelected.
		registerForContextMenu(mListView);
		mListView.setAdapter(mAdapter, mHandler);
		mListView.setonRefreshListener(mListener);
		mListView.setOnItemClickListener(new MyListItemOnClickListener());
		mListView.setFastScrollEnabled(true);
	}

	// 转义单引号，避免输入内容破坏SQL语句
	private static String escapeSql(String value)
	{
		// Doubles each single quote so typed text stays inside the quoted LIKE literal; for
		// example a'b becomes a''b.
		return value.replace("'", "''");
	}

	private String query()
	{
		String expressId = editTextExpressId.getText().toString();
		String sendName = editTextSendName.getText().toString();
		String PostName = editTextPostPerson.getText().toString();
		String PostCardId = editTextPostCardId.getText().toString();
		String receiver = editTextReceiver.getText().toString();

		// Starts again from filterStr on each call, so conditions never pile up across searches;
		// each non-empty field adds one AND clause.
		mQuerySql = filterStr;
		if (expressId.length() > 0)
		{
			// Each text field becomes a substring match; an input of 12 adds F_EXPERSSORDERID LIKE
			// '%12%'.
			mQuerySql += " AND F_EXPERSSORDERID LIKE '%" + escapeSql(expressId) + "%'";
		}
		if (sendName.length() > 0)
		{
			mQuerySql += " AND F_SENDPERSON LIKE '%" + escapeSql(sendName) + "%'";
		}
		if (PostName.length() > 0)
		{
			mQuerySql += " AND F_POSTPERSON LIKE '%" + escapeSql(PostName) + "%'";
		}
		if (PostCardId.length() > 0)
		{
			mQuerySql += " AND F_POSTIDCARD LIKE '%" + escapeSql(PostCardId) + "%'";
		}
		if (receiver.length() > 0)
		{
			mQuerySql += " AND F_RECEIVEPERSON LIKE '%" + escapeSql(receiver) + "%'";
		}
		// The "all" radio button adds no upload condition.
		if (radioButtonNoUpload.isChecked())
		{
			mQuerySql += " AND F_ISUPLOAD = '0'";// 只取未上传
		}
		else if (radioButtonUpload.isChecked())
		{
			mQuerySql += " AND F_ISUPLOAD = '1'";// 只取已上传
		}
		// Both dates are normalised by MyDateTime.toShort; when toShort yields S and E, the
		// suffixes make the filter F_POSTTIME BETWEEN 'S0000' AND 'E2359'.
		String startDate = MyDateTime.toShort(editTextStartDate.getText()
				.toString().trim());
		String endDate = MyDateTime.toShort(editTextEndDate.getText()
				.toString().trim());
		if (startDate.trim().length() > 0 && endDate.trim().length() > 0)
		{
			mQuerySql += " AND (F_POSTTIME BETWEEN '" + startDate
					+ "0000' AND '" + endDate + "2359')";
		}
		else if (startDate.trim().length() > 0)
		{
			mQuerySql += " AND F_POSTTIME>='" + startDate + "0000'";
		}
		else if (endDate.trim().length() > 0)
		{
			mQuerySql += " AND F_POSTTIME<='" + endDate + "2359'";
		}
		return mQuerySql;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		// The adapter position is one greater than the mData index, so list row 1 reads mData
		// index 0.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
		menu.setHeaderTitle(mData.get(position).get("F_EXPERSSORDERID")
				.toString());
		// Rows not yet uploaded ("0") offer upload, edit and delete; uploaded rows offer only
		// delete.
		if (mData.get(position).get("F_ISUPLOAD").toString().equals("0"))
		{
			menu.add(0, LIST_CONTEXT_MENU_UPLOAD, LIST_CONTEXT_MENU_UPLOAD,
					"上传信息");
			menu.add(0, LIST_CONTEXT_MENU_EDIT, LIST_CONTEXT_MENU_EDIT,
					"修改信息");
			menu.add(0, LIST_CONTEXT_MENU_DELETE, LIST_CONTEXT_MENU_DELETE,
					"删除信息");
		}
		else
		{
			menu.add(0, LIST_CONTEXT_MENU_DELETE, LIST_CONTEXT_MENU_DELETE,
					"删除信息");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result = false;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The record id is read from the row's txt_id view, which getView fills with F_SENDID,
		// rather than from mData.
		final String sendid = ((TextView) menuInfo.targetView
				.findViewById(R.id.txt_id)).getText().toString();
		String name = ((TextView) menuInfo.targetView
				.findViewById(R.id.txt_title)).getText().toString();
		// With no id, nothing is started and false is returned without calling the superclass.
		if (sendid != null && sendid.length() > 0)
		{
			Intent intent = null;
			switch (item.getItemId())
			{
			case LIST_CONTEXT_MENU_UPLOAD:// 上传
				intent = new Intent(SendListActivity.this, ComActivity.class);
				intent.putExtra("type", ComActivity.UPLOAD_SEND);
				intent.putExtra("key", sendid);
				startActivityForResult(intent, REQ_CODE_UPLOAD_SEND);
				break;

			case LIST_CONTEXT_MENU_EDIT:// 编辑
				intent = new Intent(SendListActivity.this,
						SendEditActivity.class);
				intent.putExtra("sendId", sendid);
				startActivityForResult(intent, REQ_CODE_EDIT_SEND);
				break;

			case LIST_CONTEXT_MENU_DELETE:// 删除
				MyMsg.confirm(mContext, "确定删除" + name + "的信息吗？",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								// Deletion runs off the UI thread; the task rebinds the list when
								// it finishes.
								DelInfoTask task = new DelInfoTask(
										SendListActivity.this);
								try
								{
									task.execute(sendid);
								}
								catch (Exception x)
								{
									// Only a failure to start the task is logged here; delete
									// errors are handled inside DelInfoTask.
									MyLog.e("SendListActivity->onContextItemSelected()"
											+ x.getMessage());
								}
							}
						});
				break;

			default:
				break;
			}
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	private void createQueryDialog()
	{
		mAlertDlgQuery = new AlertDialog.Builder(this).create();
		mAlertDlgQuery.setTitle("寄件信息查询");
		mAlertDlgQuery.setView(mQueryView, 0, 0, 0, 0);

		// Cancel and OK set mShowing back to true, so the dialog can close after a Clear left it
		// false.
		mAlertDlgQuery.setButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				controlDialog(dialog, true);
			}
		});

		mAlertDlgQuery.setButton2("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Rebuilds mQuerySql from the dialog fields; LIST_QUERY then loads the first page
				// with that filter without clearing the fields.
				String sql = query();
				if (null != sql && sql.length() > 0)
				{
					mListener.onNoticeBindList(MyConstant.LIST_QUERY);
				}
				controlDialog(dialog, true);
			}
		});

		mAlertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Clear resets the fields and keeps the dialog open so the user can type a new
				// search.
				clearDialog();
				controlDialog(dialog, false);
			}
		});
	}

	private void clearDialog()
	{
		// Also used by onBindList for the refresh and add flags, so those reloads drop any typed
		// search values; the "all" radio button is selected again.
		editTextExpressId.setText(R.string.lab_empty);
		editTextSendName.setText(R.string.lab_empty);
		editTextPostPerson.setText(R.string.lab_empty);
		editTextPostCardId.setText(R.string.lab_empty);
		editTextReceiver.setText(R.string.lab_empty);
		editTextStartDate.setText(R.string.lab_empty);
		editTextEndDate.setText(R.string.lab_empty);
		radioButtonAll.setChecked(true);
	}

	private void controlDialog(DialogInterface dialog, boolean isClose)
	{
		try
		{
			// 通过反射修改mShowing，控制点击按钮后对话框是否关闭
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isClose);
		}
		catch (Exception x)
		{
			x.printStackTrace();
		}
	}

	/**
	 * Deletes one record on a background thread; the id is the first execute argument.
	 */
	class DelInfoTask extends AsyncTask<String, Void, Void>
	{
		private Context context = null;
		private MyProgressDlg progress = null;
		/**
		 * Stays false if deleteSend throws, so an exception is reported to the user as a failed
		 * delete.
		 */
		private boolean taskRet = false;
		public DelInfoTask(Context context)
		{
			this.context = context;
			// The progress dialog is created in the constructor and shown in onPreExecute, before
			// the background work starts.
			this.progress = new MyProgressDlg(this.context, "");

		}

		@Override
		protected void onPreExecute()
		{
			progress.setMessage("正在删除寄件信息...");
			progress.show();
		}

		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				// deleteSend's boolean result decides which message onPostExecute shows.
				this.taskRet = mPersonObj.deleteSend(params[0]);
			}
			catch (Exception x)
			{
				MyLog.e("SendListActivity->doInBackground()" + x.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (this.taskRet)// 删除成功
			{
				// On success the list is rebound with LIST_DELETE, which reloads one row fewer
				// than were shown.
				mListener.onNoticeBindList(MyConstant.LIST_DELETE);
				progress.close();
				progress = null;
				MyMsg.toastSC(context, "删除成功");
			}
			else
			// 删除失败
			{
				progress.close();
				progress = null;
				MyMsg.toastSC(context, "删除失败");
			}
		}
	}

	/**
	 * Drop-down popup under the right header button holding the add and search buttons; setView
	 * must be called before showPopupMenu so the anchor and content exist.
	 */
	private final class MoreMenuView extends PopupWindow
	{
		private Context mContext;
		private View mAnchorView;
		private Button mQuery;
		private Button mAdd;
		/**
		 * Consumes every key event on the popup content, and the menu key also hides the popup
		 * while it is showing.
		 */
		private View.OnKeyListener mKeyListener = new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_MENU)
				{
					if (isShowing())
					{
						hidePopupMenu();
					}
				}
				return true;
			}
		};
		/**
		 * Add starts SendAddActivity for a result and search shows the query dialog; either way
		 * the popup then closes.
		 */
		private View.OnClickListener mClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int id = v.getId();
				if (mAdd.getId() == id)
				{
					Intent add = new Intent(mContext, SendAddActivity.class);
					startActivityForResult(add, REQ_CODE_ADD_SEND);
				}
				else if (mQuery.getId() == id)
				{
					mAlertDlgQuery.show();
				}
				hidePopupMenu();
			}
		};

		public MoreMenuView(Context context)
		{
			super(context);
			this.mContext = context;
		}

		public void setView(View v)
		{
			this.mAnchorView = v;
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Focusable in touch mode so the content view receives the key events handled by
			// mKeyListener.
			View view = inflater.inflate(R.layout.activity_popup_more, null);
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(mKeyListener);

			this.setContentView(view);
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			this.setOutsideTouchable(true);

			// A non-null background is set together with outside-touchable, so taps outside the
			// popup can dismiss it.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setAnimationStyle(R.style.PopupMenuAnimation);

			this.mAdd = (Button) view.findViewById(R.id.btnAdd);
			this.mQuery = (Button) view.findViewById(R.id.btnQuery);
			this.mAdd.setOnClickListener(mClickListener);
			this.mQuery.setOnClickListener(mClickListener);

			this.mAdd.setText("寄件登记");
			this.mQuery.setText("寄件查询");
		}

		public void showPopupMenu()
		{
			// Drops below the anchor with a 5-pixel vertical offset.
			this.showAsDropDown(mAnchorView, 0, 5);
		}

		public void hidePopupMenu()
		{
			if (this.isShowing())
			{
				this.dismiss();
			}
		}

	}

	/**
	 * Adapter over the activity's mData list, holding the same reference, so notifyDataSetChanged
	 * shows whatever onBindList last loaded.
	 */
	private final class MyListViewAdapter extends BaseAdapter
	{
		Context context;
		List<Map<String, String>> data;

		public MyListViewAdapter(Context context,
				List<Map<String, String>> data)
		{
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row view is inflated for every call; convertView is not reused.
			View view = LayoutInflater.from(this.context).inflate(
					R.layout.list_item_express, null);
			TextView txtId = (TextView) view.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView) view.findViewById(R.id.txt_memo); // 左下
			TextView txtMemoRight = (TextView) view
					.findViewById(R.id.txt_memo_right); // 右上
			TextView txtMemoBottom = (TextView) view
					.findViewById(R.id.txt_memo_bottom); // 右下
			ImageView imgListImg = (ImageView) view
					.findViewById(R.id.img_list_img);
			try
			{
				// Any missing key, for example a null F_ISUPLOAD, throws inside this try; the
				// error is logged and the row is returned partly filled.
				String sendId = data.get(position).get("F_SENDID");
				String sendPerson = data.get(position).get("F_SENDPERSON");
				String expressId = data.get(position).get("F_EXPERSSORDERID");
				String sendTime = MyDateTime.toLong(data.get(position)
						.get("F_POSTTIME"));
				String upload = "";
				// Only "0" counts as not uploaded; any other value shows as uploaded with the
				// uploaded icon.
				if (data.get(position).get("F_ISUPLOAD").equals("0"))
				{
					upload = "未上传";
				}
				else
				{
					upload = "已上传";
				}

				// txt_id carries the record id that the context menu and item click read back.
				txtId.setText(sendId);
				txtTitle.setText(expressId);
				txtMemoRight.setText(sendPerson);
				txtMemoRight.setVisibility(View.VISIBLE);
				txtMemo.setText(sendTime + " 寄件");
				txtMemoBottom.setText(upload);
				if (upload.equals("未上传"))
				{
					imgListImg.setImageResource(R.drawable.mail);
				}
				else
				{
					imgListImg.setImageResource(R.drawable.mail_upload);
				}
			}
			catch (Exception ex)
			{
				MyLog.e("MyListViewAdapter->getView()" + ex.getMessage());
			}
			return view;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public Object getItem(int position)
		{
			return this.data.get(position);
		}

		@Override
		public int getCount()
		{
			return this.data.size();
		}
	}

	private final class MyListItemOnClickListener implements
			AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// 防止重复点击
			if (MyClickUtils.isFastDoubleClick())
			{
				return;
			}

			Intent intent = new Intent(mContext, SendDetailActivity.class);
			// The extra is the TextView's CharSequence, taken from the row's txt_id.
			intent.putExtra("sendId",
					((TextView) view.findViewById(R.id.txt_id)).getText());
			startActivity(intent);
			// Restores the tapped row's position so the list keeps its place when the user
			// returns.
			mListView.setSelectionFromTop(position, view.getTop());
		}
	}

	/*
	 * MyListView下拉刷新、自动加载监听类
	 */
	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener
	{
		// 初始化绑定本地数据
		public void onNoticeBindList(int operFlag)
		{
			// Shortcut for flags that need no row number; rownum defaults to 0.
			onNoticeBindList(operFlag, 0);
		}
		// 初始化绑定本地数据
		public void onNoticeBindList(int operFlag, int rownum)
		{
			// 显示进度条
			mListView.startProgressDialog();

			// The flag and row number go to mListView.bindList under the keys "operFlag" and
			// "rownum"; onBindList takes the same pair of values.
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", rownum);

			mListView.bindList(data);
		}

		// 下拉刷新：绑定第一页
		@Override
		public void onRefresh()
		{
			// Pull-to-refresh reloads the first page and also resets the filter and the search
			// fields.
			mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
		}

		// 自动加载：下一页
		@Override
		public void onLoadMore()
		{
			// Loading the next page keeps the current filter and appends rows to mData.
			mListener.onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

		// 执行绑定数据操作
		@Override
		public void onBindList(int operFlag, int rownum)
		{
			List<Map<String, String>> list = null;
			try
			{

				// Each flag sets the row window before the shared read; the flags that clear mData
				// have their rows replaced by the read.
				if (MyConstant.LIST_REFRESH == operFlag)// 第一页
				{
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mQuerySql = filterStr;
					mData.clear();
					clearDialog();
				}
				else if (MyConstant.LIST_LOAD_MORE == operFlag)// 下一页
				{
					// The next page starts at the number of rows already loaded; with 20 rows
					// shown the read starts at 20 with a bound of LIST_PAGE_SIZE.
					mStartRowIndex = mData.size();
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
				}
				else if (MyConstant.LIST_ADD == operFlag)
				{
					mStartRowIndex = 0;
					// With at least a full page shown, the bound is one more than the current
					// count so a newly added row fits; with fewer rows a single page is read.
					mEndRowIndex = mData.size() >= MyConstant.LIST_PAGE_SIZE ? mData
							.size() + 1 : MyConstant.LIST_PAGE_SIZE;
					mQuerySql = filterStr;
					mData.clear();
					clearDialog();
				}
				else if (MyConstant.LIST_EDIT == operFlag)// 刷新
				{
					mStartRowIndex = 0;
					// Reloads the same number of rows with the current filter; with 25 rows shown,
					// the read uses 0 and 25.
					mEndRowIndex = mData.size();
					mData.clear();
				}
				else if (MyConstant.LIST_DELETE == operFlag)// 删除
				{
					mStartRowIndex = 0;
					// One row fewer than before; 25 rows shown gives 0 and 24.
					mEndRowIndex = mData.size() - 1;
					mData.clear();
				}
				else if (MyConstant.LIST_QUERY == operFlag)// 查询
				{
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mData.clear();
				}
				else if (MyConstant.LIST_UPLOAD == operFlag)// 刷新上传标记
				{
					mStartRowIndex = 0;
					// The returned row number is subtracted; 25 rows shown with rownum 3 gives 0
					// and 22, and a missing rownum of 0 keeps 25.
					mEndRowIndex = mData.size() - rownum;
					mData.clear();
				}

				// 读取数据
				list = mPersonObj.getSendList(mQuerySql, null, mStartRowIndex,
						mEndRowIndex);
				// A null or empty result leaves mData as the branch left it, which is empty for
				// every flag except LIST_LOAD_MORE.
				if (list != null && list.size() > 0)
				{
					// 下一页的数据追加到最后
					if (MyConstant.LIST_LOAD_MORE == operFlag)
					{
						for (Map<String, String> map : list)
						{
							mData.add(map);
						}
					}
					else
					{
						mData.addAll(list);
					}
				}

				// 影响记录个数
				mTxtListMsg.setText("当前共计：" + mData.size() + "条记录");
				// 刷新界面
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				// 初始化定位到顶部
				if (MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag)
				{
					mListView.setSelectionFromTop(0, 0);
				}
			}
			finally
			{
				// 隐藏进度条
				mListView.finishProgressDialog();
			}
		}
	}
}
