/*
 * Lists clients page by page in a pull-to-refresh MyListView and lets the user register, search,
 * view, edit and delete them. Every change to the list goes through
 * MyOnRefreshListener.onNoticeBindList, which packs an operation flag into a Bundle for
 * mListView.bindList. onBindList then recomputes the row window from that flag, reloads mData from
 * Client and notifies the adapter. The filter built by query() lives in mQuerySql and mQueryArgs,
 * and later page loads reuse it until a refresh clears it. Results from the add and edit screens,
 * and a successful delete task, all re-enter this same path with their own flags.
 */
package com.braroria.lae.activity.client;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.impls.Client;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyConstant;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyProgressDlg;
import com.braroria.widgets.MyListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 客户管理
 * 内容包括：登记、查询、修改、删除
 */
public class ClientListActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private Button buttonRight;
	private TextView textViewTitle;
	private TextView mTxtListMsg;

	private Handler mHandler;
	private MyListView mListView;
	private MyListViewAdapter mAdapter;
	private MyOnRefreshListener mListener;
	private List<Map<String, String>> mData;
	/**
	 * A single Client instance serves both the list loads on the UI thread and the delete task's
	 * background work.
	 */
	private Client mPersonObj;

	/** 查询条件及其参数，null 表示全部 */
	private String mQuerySql;
	/**
	 * Bound in order to the ? placeholders of mQuerySql. It is null, together with mQuerySql, when
	 * no filter is active.
	 */
	private String[] mQueryArgs;
	/**
	 * The row window passed to getClientList. onBindList recomputes it from the operation flag
	 * before every load.
	 */
	private int mStartRowIndex;
	private int mEndRowIndex;

	private MoreMenuView mMoreView;
	private View mQueryView;
	private AlertDialog mAlertDlgQuery;
	private EditText mQueryCompany;
	private EditText mQueryName;
	private EditText mQueryTel;
	private EditText mQueryPersonName;
	private EditText mQueryCardId;

	/**
	 * Matched in onActivityResult to choose between a full refresh and a same-length reload.
	 */
	private static final int REQ_CODE_ADD_CLIENT = 1;
	private static final int REQ_CODE_EDIT_CLIENT = 2;

	/** 实现长按事件处理对象 */
	private final static int LIST_CONTEXT_MENU_EDIT = 0;
	private final static int LIST_CONTEXT_MENU_DELETE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_list);
		mPersonObj = new Client();
		mData = new ArrayList<Map<String, String>>();
		mContext = this;
		setView();
		setListView();
		// The first load uses the refresh flag, which also resets the window and the filter.
		mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	}

	@Override
	public void onClick(View v) {
		// A tap that comes too soon after the previous one is dropped, so the popup or finish
		// cannot fire twice.
		if (!MyClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.buttonLeft:
				this.finish();
				break;
			case R.id.buttonRight:
				mMoreView.showPopupMenu();
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_ADD_CLIENT: // 客户登记
			if (Activity.RESULT_OK == resultCode) {
				// A new client may sort anywhere in the list, so the list restarts from the first
				// page without a filter.
				mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
			}
			break;
		case REQ_CODE_EDIT_CLIENT: // 客户信息修改
			if (Activity.RESULT_OK == resultCode) {
				// An edit keeps the row count the same, so this flag reloads as many rows as are
				// shown. Unlike a refresh, it does not scroll back to the top.
				mListener.onNoticeBindList(MyConstant.LIST_EDIT);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The placeholder item makes the menu key reach onMenuOpened, which toggles the popup.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (mMoreView.isShowing()) {
			mMoreView.dismiss();
		} else {
			mMoreView.showPopupMenu();
		}
		// Returning false keeps the system options menu hidden, so only the popup toggles.
		return false;
	}

	private void setView() {
		buttonRight = (Button) this.findViewById(R.id.buttonRight);
		textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);
		mTxtListMsg = (TextView) this.findViewById(R.id.txt_list_msg);

		buttonRight.setText("更多");
		textViewTitle.setText("客户管理");
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		mMoreView = new MoreMenuView(this);
		mMoreView.setView(buttonRight);

		// The query layout is inflated once and reused by the dialog, so its fields keep their
		// text between openings until clearDialog runs.
		mQueryView = LayoutInflater.from(mContext).inflate(R.layout.activity_client_query, null);
		mQueryCompany = (EditText) mQueryView.findViewById(R.id.editClientCompany);
		mQueryName = (EditText) mQueryView.findViewById(R.id.editClientName);
		mQueryTel = (EditText) mQueryView.findViewById(R.id.editClientTel);
		mQueryPersonName = (EditText) mQueryView.findViewById(R.id.editPersonName);
		mQueryCardId = (EditText) mQueryView.findViewById(R.id.editCardId);

		createQueryDialog();
	}

	private void setListView() {
		mListView = (MyListView) this.findViewById(R.id.listView);
		mHandler = new Handler();
		mAdapter = new MyListViewAdapter(this, mData);
		mListener = new MyOnRefreshListener();
		// Enables the long-press menu built in onCreateContextMenu.
		this.registerForContextMenu(mListView);

		mListView.setAdapter(mAdapter, mHandler);
		mListView.setonRefreshListener(mListener);
		mListView.setOnItemClickListener(new MyListItemOnClickListener());
		mListView.setFastScrollEnabled(true);
	}

	/** 按查询对话框的内容生成条件，值以参数传入 */
	private void query() {
		// Each pair holds a column name and the raw text of its field. The text is not trimmed, so
		// a lone space still becomes a condition.
		String[][] fields = { { "F_CLIENTCOMPANY", mQueryCompany.getText().toString() },
				{ "F_CLIENTNAME", mQueryName.getText().toString() }, { "F_CLIENTTEL", mQueryTel.getText().toString() },
				{ "F_PERSONNAME", mQueryPersonName.getText().toString() }, { "F_IDCARD", mQueryCardId.getText().toString() } };
		List<String> args = new ArrayList<String>();
		// Starting from "1=1" lets every condition be appended with AND. With company "abc" and
		// tel "138" filled, the SQL becomes "1=1 AND F_CLIENTCOMPANY LIKE ? AND F_CLIENTTEL LIKE
		// ?" with args "%abc%" and "%138%". With every field empty, it stays "1=1" with no args
		// and matches all rows.
		mQuerySql = "1=1";
		for (String[] field : fields) {
			if (field[1].length() > 0) {
				mQuerySql += " AND " + field[0] + " LIKE ?";
				args.add("%" + field[1] + "%");
			}
		}
		// Rebuilt on every call, so the array always holds exactly one arg per placeholder.
		mQueryArgs = args.toArray(new String[args.size()]);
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
			// A new row view is inflated for every position, and convertView is not reused.
			View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_client, null);
			TextView txtId = (TextView) view.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView) view.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView) view.findViewById(R.id.txt_memo_right);
			ImageView imgListImg = (ImageView) view.findViewById(R.id.img_list_img);
			TextView txtMemoBottom = (TextView) view.findViewById(R.id.txt_memo_bottom);

			// If filling the row fails, the row is still returned partly filled, so the list keeps
			// its length.
			try {
				Map<String, String> map = this.data.get(position);
				txtId.setText(map.get("F_CLIENTID"));
				txtTitle.setText(map.get("F_CLIENTNAME"));
				txtMemo.setText(map.get("F_CLIENTTEL"));
				// 个人客户的单位名称为"个人客户"
				txtMemoRight.setText(map.get("F_CLIENTCOMPANY"));
				txtMemoRight.setVisibility(View.VISIBLE);
				txtMemoBottom.setVisibility(View.GONE);
				// Client type "1" gets the company icon. Any other value, including null, gets the
				// person icon.
				imgListImg.setImageResource("1".equals(map.get("F_CLIENTTYPE")) ? R.drawable.ic_app_client : R.drawable.man);
			} catch (Exception ex) {
				MyLog.e("MyListViewAdapter->getView()" + ex.getMessage());
			}
			return view;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// 列表头占一行
		int position = info.position - 1;
		// The title comes from mData, while the item handler later reads the row's text views;
		// both describe the same long-pressed row.
		menu.setHeaderTitle(mData.get(position).get("F_CLIENTNAME"));
		// The item ids also serve as menu order, so edit is listed before delete.
		menu.add(Menu.NONE, LIST_CONTEXT_MENU_EDIT, LIST_CONTEXT_MENU_EDIT, "修改信息");
		menu.add(Menu.NONE, LIST_CONTEXT_MENU_DELETE, LIST_CONTEXT_MENU_DELETE, "删除信息");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The id and name are read back from the long-pressed row's views, so they match what
		// getView displayed.
		final String clientId = ((TextView) info.targetView.findViewById(R.id.txt_id)).getText().toString();
		final String name = ((TextView) info.targetView.findViewById(R.id.txt_title)).getText().toString();
		// A blank id leaves nothing to act on, so the item is reported as not handled.
		if (clientId == null || clientId.length() <= 0) {
			return ret;
		}
		switch (item.getItemId()) {
		case LIST_CONTEXT_MENU_EDIT:
			Intent editIntent = new Intent(ClientListActivity.this, ClientEditActivity.class);
			editIntent.putExtra("clientId", clientId);
			// When the edit screen returns OK, onActivityResult runs the same-length reload.
			startActivityForResult(editIntent, REQ_CODE_EDIT_CLIENT);
			break;
		case LIST_CONTEXT_MENU_DELETE:
			MyMsg.confirm(mContext, "确定删除" + name + "的信息吗？", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A new task is created for each confirmation, because an AsyncTask instance
					// can run only once.
					DelInfoTask task = new DelInfoTask(ClientListActivity.this);
					try {
						task.execute(clientId);
					} catch (Exception x) {
						MyLog.e("ClientListActivity->onContextItemSelected()" + x.getMessage());
					}
				}
			});
			break;
		}
		ret = super.onContextItemSelected(item);

		return ret;
	}

	private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!MyClickUtils.isFastDoubleClick()) {
				Intent intent = new Intent(mContext, ClientDetailActivity.class);
				// The client id comes from the tapped row's id view.
				intent.putExtra("clientId", ((TextView) view.findViewById(R.id.txt_id)).getText().toString());
				startActivity(intent);

				// Pins the tapped row at its current offset so the list does not jump while the
				// detail screen opens.
				mListView.setSelectionFromTop(position, view.getTop());
			}
		}
	}

	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {

		public void onNoticeBindList(int operFlag) {
			// The progress indicator is shown before the list is asked to rebind. The finally
			// block in onBindList closes it.
			mListView.startProgressDialog();
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", 0);
			mListView.bindList(data);
		}

		@Override
		public void onRefresh() {
			// Pull-to-refresh drops any active filter, because the refresh flag clears the query.
			mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
		}

		@Override
		public void onLoadMore() {
			// Reaching the end asks for the next page, with the current filter still applied.
			mListener.onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

		@Override
		public void onBindList(int operFlag, int rownum) {
			// Flags: 1 first page with no filter; 2 next page; 4 same count after an edit; 5 one
			// fewer after a delete; 6 first page with the query dialog's filter.
			try {
				if (MyConstant.LIST_REFRESH == operFlag) {
					// Refresh loads the first page, clears the filter and the dialog fields, and
					// drops the old rows.
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mQuerySql = null;
					mQueryArgs = null;
					clearDialog();
					mData.clear();
				} else if (MyConstant.LIST_LOAD_MORE == operFlag) {
					// Load more starts the window after the rows already shown and keeps the
					// page-size bound. mData is not cleared, so the new rows are appended.
					mStartRowIndex = mData.size();
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
				} else if (MyConstant.LIST_EDIT == operFlag) {
					mStartRowIndex = 0;
					// Edit reloads from row 0 as many rows as are shown; with 40 rows on screen it
					// reloads 40.
					mEndRowIndex = mData.size();
					mData.clear();
				} else if (MyConstant.LIST_DELETE == operFlag) {
					mStartRowIndex = 0;
					// Delete reloads one row fewer than shown; with 40 rows on screen it reloads
					// 39, matching the row just removed.
					mEndRowIndex = mData.size() - 1;
					mData.clear();
				} else if (MyConstant.LIST_QUERY == operFlag) {
					// Query loads the first page with the filter that query() has just set, which
					// is why the OK button calls query() before sending this flag.
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mData.clear();
				}
				List<Map<String, String>> list = mPersonObj.getClientList(mQuerySql, mQueryArgs, mStartRowIndex, mEndRowIndex);
				// A null or empty page leaves mData as the step above left it. A refresh that
				// finds nothing therefore shows an empty list and a count of 0.
				if (list != null && list.size() > 0) {
					mData.addAll(list);
				}
				// The count is of the rows loaded so far, not of every matching row in the table.
				mTxtListMsg.setText("当前共计：" + mData.size() + "条记录");

				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				// Only a new first page scrolls to the top; load more, edit and delete keep the
				// scroll position.
				if (MyConstant.LIST_REFRESH == operFlag || MyConstant.LIST_QUERY == operFlag) {
					mListView.setSelectionFromTop(0, 0);
				}
			} finally {
				// Runs even if loading throws, so the progress indicator never stays up.
				mListView.finishProgressDialog();
			}
		}
	}

	/**
	 * A drop-down under the right title button that offers register and search.
	 */
	private final class MoreMenuView extends PopupWindow {
		private Context mContext;
		private Button mAdd;
		private Button mQuery;
		private View mAnchorView;

		public MoreMenuView(Context context) {
			super(context);
			mContext = context;
		}

		public void setView(View v) {
			mAnchorView = v;
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.activity_popup_more, null);
			// Made focusable in touch mode so the content view receives key events and the menu
			// key can close the popup.
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(mKeyListener);
			setContentView(view);
			setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setOutsideTouchable(true);
			// An empty background is set together with outside-touchable so that a touch outside
			// the popup closes it.
			setBackgroundDrawable(new BitmapDrawable());
			setAnimationStyle(R.style.PopupMenuAnimation);
			mAdd = (Button) view.findViewById(R.id.btnAdd);
			mQuery = (Button) view.findViewById(R.id.btnQuery);
			mAdd.setOnClickListener(mClickListener);
			mQuery.setOnClickListener(mClickListener);

			mAdd.setText("客户登记");
			mQuery.setText("客户查询");
		}

		private View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (mAdd.getId() == id) {
					Intent addIntent = new Intent(MoreMenuView.this.mContext, ClientAddActivity.class);
					// The add screen's OK result brings the list back to a full refresh through
					// onActivityResult.
					startActivityForResult(addIntent, REQ_CODE_ADD_CLIENT);
				} else if (mQuery.getId() == id) {
					mAlertDlgQuery.show();
				}
				// The popup closes after either choice.
				hidePopupMenu();
			}
		};

		private View.OnKeyListener mKeyListener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && MoreMenuView.this.isShowing()) {
					hidePopupMenu();
				}
				// Every key is consumed while the popup has focus; only the menu key does
				// anything.
				return true;
			}
		};

		public void showPopupMenu() {
			// Drops down under the anchor button, offset 5 pixels below it.
			showAsDropDown(mAnchorView, 0, 5);
		}

		public void hidePopupMenu() {
			if (isShowing()) {
				dismiss();
			}
		}
	}

	private void createQueryDialog() {
		// Cancel and OK always pass true to controlDialog, which undoes the false that clear sets,
		// so the dialog can still close after a clear.
		mAlertDlgQuery = new AlertDialog.Builder(this).create();
		mAlertDlgQuery.setTitle("客户信息查询");
		// Zero spacing lets the inflated query view fill the dialog.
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
		// Each field is reset from the lab_empty resource.
		mQueryCompany.setText(R.string.lab_empty);
		mQueryName.setText(R.string.lab_empty);
		mQueryTel.setText(R.string.lab_empty);
		mQueryPersonName.setText(R.string.lab_empty);
		mQueryCardId.setText(R.string.lab_empty);
	}

	/** 通过反射修改 mShowing，控制点击按钮后对话框是否关闭 */
	private void controlDialog(DialogInterface dialog, boolean isClose) {
		try {
			// The field is looked up on the dialog class's direct superclass. If the lookup or the
			// write fails, the exception is only printed and the button's normal closing is left
			// as it is.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isClose);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	class DelInfoTask extends AsyncTask<String, Void, Void> {
		private Context context = null;
		private MyProgressDlg progress = null;
		/**
		 * Stays false unless deleteClient returns true, so an exception in the background counts
		 * as a failure.
		 */
		private boolean taskRet = false;

		public DelInfoTask(Context context) {
			this.context = context;
			this.progress = new MyProgressDlg(context, "");
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("正在删除客户信息...");
			progress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Runs off the UI thread, and only the first id passed to execute is used.
				taskRet = mPersonObj.deleteClient(params[0]);
			} catch (Exception x) {
				MyLog.e("ClientListActivity->doInBackground()" + x.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, which is why the list can be rebound here.
			progress.close();
			progress = null;
			if (taskRet) {
				// On success the delete flag reloads one row fewer than before.
				mListener.onNoticeBindList(MyConstant.LIST_DELETE);
				MyMsg.toastSC(context, "删除成功");
			} else {
				MyMsg.toastSC(context, "删除失败");
			}
		}
	}
}
