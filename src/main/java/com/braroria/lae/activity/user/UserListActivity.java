/*
 * An Android screen that lists user records, filters them by job number, name and ID-card number,
 * and lets the user add, view, edit or delete a record. Each reload goes through
 * MyOnRefreshListener: a caller passes an operation flag to onNoticeBindList, which shows progress
 * and hands the flag to MyListView in a Bundle. onBindList, the listener callback that takes the
 * same flag and row number, sets the row window and clears or keeps mData as the flag requires. It
 * then fetches rows from the User object using the filter in mQuerySql and refreshes the adapter
 * that shares mData. The More popup opens the add screen or the query dialog, and the context menu
 * edits a row or deletes it through DelInfoTask, which reloads with LIST_DELETE when the delete
 * succeeds.
 */
package com.braroria.lae.activity.user;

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
import com.braroria.lae.impls.User;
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
 * 用户管理
 * 
 */
public class UserListActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private Button buttonRight;
	private TextView textViewTitle;
	private TextView mTxtListMsg;

	private Handler mHandler;
	private MyListView mListView;
	private MyListViewAdapter mAdapter;
	private MyOnRefreshListener mListener;
	/**
	 * The same list instance is handed to the adapter, so onBindList changes it in place and then
	 * calls notifyDataSetChanged instead of replacing it.
	 */
	private List<Map<String, String>> mData;
	private User mPersonObj;

	/** 实现下拉刷新，上拉加载处理对象 */
	private static String mQuerySql;
	/**
	 * First row and second bound handed to getUserList; onBindList sets both from the operation
	 * flag before each fetch.
	 */
	private int mStartRowIndex;
	private int mEndRowIndex;

	private MoreMenuView mMoreView;
	private View mQueryView;
	private AlertDialog mAlertDlgQuery;
	private EditText mQueryJobNum;
	private EditText mQueryName;
	private EditText mQueryCardId;

	private static final int REQ_CODE_ADD_USER = 1;
	private static final int REQ_CODE_EDIT_USER = 2;

	/** 实现长按事件处理对象 */
	private final static int LIST_CONTEXT_MENU_EDIT = 0;
	private final static int LIST_CONTEXT_MENU_DELETE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_list);
		// Views are bound before query() runs, because query() reads the dialog's edit texts and
		// would fail on null fields. setListView creates mListener, so it must come before the
		// first load.
		mPersonObj = new User();
		mData = new ArrayList<Map<String, String>>();
		mContext = this;
		setView();
		setListView();
		mQuerySql = query();
		// Initial load; LIST_REFRESH sets mQuerySql to null inside onBindList, so the filter built
		// just above is not passed to getUserList.
		mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	}

	@Override
	public void onClick(View v) {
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
		case REQ_CODE_ADD_USER: // 用户添加
			if (Activity.RESULT_OK == resultCode) {
				// query() always returns at least "1=1", so every OK result from the add screen
				// triggers a full refresh.
				if (query() != null && query().length() > 0) {
					mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
				}
			}
			break;
		case REQ_CODE_EDIT_USER: // 用户信息修改
			if (Activity.RESULT_OK == resultCode) {
				String sqlstr = query();
				if (sqlstr != null && sqlstr.length() > 0) {
					// LIST_EDIT reloads from row 0 as many rows as are currently shown, so the
					// edited row is redrawn without losing rows loaded by earlier pages.
					mListener.onNoticeBindList(MyConstant.LIST_EDIT);
				}
			}
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single placeholder item keeps the options menu non-empty, so the menu key reaches
		// onMenuOpened.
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
		// Returning false stops the system menu from opening; the popup is used in its place.
		return false;
	}

	private void setView() {
		buttonRight = (Button) this.findViewById(R.id.buttonRight);
		textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);
		mTxtListMsg = (TextView) this.findViewById(R.id.txt_list_msg);

		buttonRight.setText("更多");
		textViewTitle.setText("用户管理");
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		mMoreView = new MoreMenuView(this);
		mMoreView.setView(buttonRight);

		// The query layout is inflated once and reused by the dialog, so the filter text persists
		// between openings.
		mQueryView = LayoutInflater.from(mContext).inflate(R.layout.activity_user_query, null);
		mQueryJobNum = (EditText) mQueryView.findViewById(R.id.editJobNum);
		mQueryName = (EditText) mQueryView.findViewById(R.id.editName);
		mQueryCardId = (EditText) mQueryView.findViewById(R.id.editCardId);

		createQueryDialog();
	}

	private void setListView() {
		mListView = (MyListView) this.findViewById(R.id.listView);
		mHandler = new Handler();
		mAdapter = new MyListViewAdapter(this, mData);
		mListener = new MyOnRefreshListener();
		this.registerForContextMenu(mListView);

		mListView.setAdapter(mAdapter, mHandler);
		mListView.setonRefreshListener(mListener);
		mListView.setOnItemClickListener(new MyListItemOnClickListener());
		mListView.setFastScrollEnabled(true);
	}

	private String query() {
		// 单引号转义，避免拼接 SQL 时被注入
		String jobNum = mQueryJobNum.getText().toString().replace("'", "''");
		String name = mQueryName.getText().toString().replace("'", "''");
		String cardId = mQueryCardId.getText().toString().replace("'", "''");
		mQuerySql = "1=1";
		if (jobNum.length() > 0) {
			mQuerySql += " AND F_JOBNUM LIKE '%" + jobNum + "%'";
		}
		if (name.length() > 0) {
			mQuerySql += " AND F_NAME LIKE '%" + name + "%'";
		}

		if (cardId.length() > 0) {
			mQuerySql += " AND F_IDCARD LIKE '%" + cardId + "%'";
		}
		return mQuerySql;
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
			// A new row view is inflated on every call and each view lookup is repeated;
			// convertView is not reused.
			View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_client, null);
			TextView txtId = (TextView) view.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView) view.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView) view.findViewById(R.id.txt_memo_right);
			ImageView imgListImg = (ImageView) view.findViewById(R.id.img_list_img);
			TextView txtMemoBottom = (TextView) view.findViewById(R.id.txt_memo_bottom);

			try {
				// Keys read from each row map are F_ID, F_NAME, F_IDCARD and F_JOBNUM. The id goes
				// into the hidden-purpose txt_id view, which the click and context-menu handlers
				// read back.
				String userId = this.data.get(position).get("F_ID");
				String name = this.data.get(position).get("F_NAME");
				String cardId = this.data.get(position).get("F_IDCARD");
				String jobNum = this.data.get(position).get("F_JOBNUM");

				txtId.setText(userId);
				txtTitle.setText(name);
				txtMemo.setText(cardId);
				txtMemoRight.setText(jobNum);
				txtMemoRight.setVisibility(View.VISIBLE);
				txtMemoBottom.setVisibility(View.GONE);

				// After the texts, so a number whose sex digit will not parse still shows them.
				int sex = getSexByCardId(cardId);
				if (1 == sex) {
					imgListImg.setImageResource(R.drawable.man);
				} else if (2 == sex) {
					imgListImg.setImageResource(R.drawable.woman);
				}
			} catch (Exception ex) {
				MyLog.e("MyListViewAdapter->getView()" + ex.getMessage());
			}
			return view;
		}
	}

	/**
	 * Returns 1 for an odd sex digit, 2 for an even one, and -1 for null, empty or any length
	 * other than 15 or 18. The digit is the character at index 13 for 15-character numbers and at
	 * index 16 for 18-character numbers. For example, an 18-character number whose index-16
	 * character is 3 gives 1. A non-numeric digit makes parseInt throw, which getView catches.
	 */
	private int getSexByCardId(String cardId) {
		int ret = -1;
		if (cardId != null && cardId.length() > 0) {
			if ((cardId.length() == 15) || (cardId.length() == 18)) {
				int i = 0;
				if (cardId.length() == 15) {
					i = Integer.parseInt(cardId.substring(13, 14));
				} else if (cardId.length() == 18) {
					i = Integer.parseInt(cardId.substring(16, 17));
				}
				// 性别位为单数是男，双数是女
				if (checkIsOdd(i)) {
					ret = 1;
				} else {
					ret = 2;
				}
			}
		}

		return ret;
	}

	private boolean checkIsOdd(int number) {
		// 取出性别判断是否是单数
		if (number % 2 != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// 标题名称
		int position = info.position - 1;
		String text = mData.get(position).get("F_NAME").toString();
		menu.setHeaderTitle(text);
		// 创建菜单项
		menu.add(Menu.NONE, LIST_CONTEXT_MENU_EDIT, LIST_CONTEXT_MENU_EDIT, "修改信息");
		menu.add(Menu.NONE, LIST_CONTEXT_MENU_DELETE, LIST_CONTEXT_MENU_DELETE, "删除信息");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The id and name are taken from the pressed row's text views rather than from mData. An
		// empty id ends handling with false before any item is run.
		final String userid = ((TextView) info.targetView.findViewById(R.id.txt_id)).getText().toString();
		final String name = ((TextView) info.targetView.findViewById(R.id.txt_title)).getText().toString();
		if (userid == null || userid.length() <= 0) {
			return ret;
		}
		Intent editIntent;
		switch (item.getItemId()) {
		case LIST_CONTEXT_MENU_EDIT:
			editIntent = new Intent(UserListActivity.this, UserEditActivity.class);
			editIntent.putExtra("userId", userid);
			startActivityForResult(editIntent, REQ_CODE_EDIT_USER);
			break;
		case LIST_CONTEXT_MENU_DELETE:
			// Deletion runs only after the confirm dialog's positive button, on an AsyncTask so
			// the UI thread is not blocked by deleteUser.
			MyMsg.confirm(mContext, "确定删除" + name + "的信息吗？", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					DelInfoTask task = new DelInfoTask(UserListActivity.this);
					try {
						task.execute(userid);
					} catch (Exception x) {
						MyLog.e("UserListActivity->onContextItemSelected()" + x.getMessage());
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
				Intent intent = new Intent(mContext, UserDetailActivity.class);
				// The extra is the TextView's CharSequence, not a String.
				intent.putExtra("userId", ((TextView) view.findViewById(R.id.txt_id)).getText());
				startActivity(intent);

				// Keeps the tapped row at its current offset so the list does not jump when the
				// user returns.
				mListView.setSelectionFromTop(position, view.getTop());
			}
		}
	}

	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {

		public void onNoticeBindList(int operFlag) {
			// Row number 0 is passed because only LIST_UPLOAD uses it.
			onNoticeBindList(operFlag, 0);
		}

		public void onNoticeBindList(int operFlag, int rownum) {
			mListView.startProgressDialog();
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", rownum);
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

		@SuppressWarnings("static-access")
		@Override
		public void onBindList(int operFlag, int rownum) {
			try {
				// Each flag picks a row window. REFRESH and ADD also drop the filter by setting
				// mQuerySql to null, while EDIT, DELETE and QUERY keep it. Unknown flags keep the
				// previous indices and do not clear mData.
				if (MyConstant.LIST_REFRESH == operFlag) {
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mQuerySql = null;
					mData.clear();
				} else if (MyConstant.LIST_LOAD_MORE == operFlag) {
					// Paging continues from the number of rows already held; for example, with 20
					// shown and a page size of 20, start is 20 and the bound is 20.
					mStartRowIndex = mData.size();
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
				} else if (MyConstant.LIST_ADD == operFlag) {
					mStartRowIndex = 0;
					// With a page size of 20, 25 shown rows reload 26 and 10 shown rows reload 20,
					// leaving room for the new record.
					mEndRowIndex = mData.size() >= MyConstant.LIST_PAGE_SIZE ? mData.size() + 1
							: MyConstant.LIST_PAGE_SIZE;
					mQuerySql = null;
					mData.clear();
				} else if (MyConstant.LIST_EDIT == operFlag) {
					mStartRowIndex = 0;
					mEndRowIndex = mData.size();
					mData.clear();
				} else if (MyConstant.LIST_DELETE == operFlag) {
					mStartRowIndex = 0;
					// One fewer row than before is reloaded, because one record was removed. For
					// example, 20 shown rows reload 19.
					mEndRowIndex = mData.size() - 1;
					mData.clear();
				} else if (MyConstant.LIST_QUERY == operFlag) {
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mData.clear();
				} else if (MyConstant.LIST_UPLOAD == operFlag) {
					mStartRowIndex = 0;
					// The window shrinks by the rownum count passed in by the caller.
					mEndRowIndex = mData.size() - rownum;
					mData.clear();
				}
				List<Map<String, String>> list = mPersonObj.getUserList(mQuerySql, null, mStartRowIndex, mEndRowIndex);
				// A null or empty result leaves mData as set above, cleared for every flag except
				// LOAD_MORE, so the count shows 0 after an empty search.
				if (list != null && list.size() > 0) {
					if (MyConstant.LIST_LOAD_MORE == operFlag) {
						for (Map<String, String> map : list) {
							mData.add(map);
						}
					} else {
						mData.addAll(list);
					}
				}
				mTxtListMsg.setText("当前共计：" + mData.size() + "条记录");

				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				// Only a fresh refresh or a query scrolls back to the top; edits and deletes keep
				// the scroll position.
				if (MyConstant.LIST_REFRESH == operFlag
						|| MyConstant.LIST_QUERY == operFlag) {
					mListView.setSelectionFromTop(0, 0);
				}

			} finally {
				// Runs even if getUserList throws, so the progress indicator never stays up.
				mListView.finishProgressDialog();
			}
		}
	}

	/**
	 * A drop-down menu anchored under the More button; setView must be called before
	 * showPopupMenu, since it sets the anchor and the buttons.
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
			// Making the content focusable in touch mode lets it receive the Menu key through
			// mKeyListener.
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(mKeyListener);
			setContentView(view);
			setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setOutsideTouchable(true);
			// A background drawable is set so that setOutsideTouchable can dismiss the popup when
			// the user touches outside it.
			setBackgroundDrawable(new BitmapDrawable());
			setAnimationStyle(R.style.PopupMenuAnimation);
			mAdd = (Button) view.findViewById(R.id.btnAdd);
			mQuery = (Button) view.findViewById(R.id.btnQuery);
			mAdd.setOnClickListener(mClickListener);
			mQuery.setOnClickListener(mClickListener);

			mAdd.setText("用户登记");
			mQuery.setText("用户查询");
		}

		private View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (mAdd.getId() == id) {
					Intent userIntent = new Intent(MoreMenuView.this.mContext, UserAddActivity.class);
					startActivityForResult(userIntent, REQ_CODE_ADD_USER);
				} else if (mQuery.getId() == id) {
					mAlertDlgQuery.show();
				}
				// The popup is hidden after either button, including when the id matches neither.
				hidePopupMenu();
			}
		};

		private View.OnKeyListener mKeyListener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && MoreMenuView.this.isShowing()) {
					hidePopupMenu();
				}
				// Returning true consumes every key while the popup has focus, not only the Menu
				// key.
				return true;
			}
		};

		public void showPopupMenu() {
			// Shown 5 pixels below the anchor with no horizontal offset.
			showAsDropDown(mAnchorView, 0, 5);
		}

		public void hidePopupMenu() {
			if (isShowing()) {
				dismiss();
			}
		}
	}

	private void createQueryDialog() {
		mAlertDlgQuery = new AlertDialog.Builder(this).create();
		mAlertDlgQuery.setTitle("用户信息查询");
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
				// query() rebuilds the filter from the dialog fields; LIST_QUERY keeps that filter
				// in onBindList and fetches the first page.
				String sql = query();
				if (sql != null && sql.length() > 0) {
					mListener.onNoticeBindList(MyConstant.LIST_QUERY);
				}
				controlDialog(dialog, true);
			}
		});

		mAlertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The three fields are reset to the lab_empty string resource.
				mQueryJobNum.setText(R.string.lab_empty);
				mQueryName.setText(R.string.lab_empty);
				mQueryCardId.setText(R.string.lab_empty);
				// 清空后不关闭窗口
				controlDialog(dialog, false);
			}
		});
	}

	/** 通过反射修改 mShowing，控制点击按钮后对话框是否关闭 */
	private void controlDialog(DialogInterface dialog, boolean isClose) {
		try {
			// The field is looked up on the superclass of the dialog's own class, so this depends
			// on that class hierarchy. Any exception is only printed, and the dialog then keeps
			// its usual close-on-click behaviour.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isClose);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	class DelInfoTask extends AsyncTask<String, Void, Void> {
		/**
		 * Each instance deletes one user, passed as params[0], and is executed once from the
		 * delete confirmation.
		 */
		private Context context = null;
		private MyProgressDlg progress = null;
		private boolean taskRet = false;

		public DelInfoTask(Context context) {
			this.context = context;
			this.progress = new MyProgressDlg(context, "");
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("正在删除用户信息...");
			progress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// If deleteUser throws, taskRet stays false and onPostExecute reports failure.
				taskRet = mPersonObj.deleteUser(params[0]);
			} catch (Exception x) {
				MyLog.e("UserListActivity->doInBackground()" + x.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (taskRet) {
				// Runs on the UI thread. The reload with LIST_DELETE starts before the progress
				// dialog is closed, and the progress reference is cleared in both branches.
				mListener.onNoticeBindList(MyConstant.LIST_DELETE);
				progress.close();
				progress = null;
				MyMsg.toastSC(context, "删除成功");
			} else {
				progress.close();
				progress = null;
				MyMsg.toastSC(context, "删除失败");
			}
		}
	}
}
