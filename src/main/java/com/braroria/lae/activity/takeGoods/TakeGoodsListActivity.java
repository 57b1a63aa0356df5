/*
 * Shows the signed-in user's received-goods records in a paged, pull-to-refresh list and lets the
 * user register, search, edit, upload and delete them. A fixed condition on the user's id is the
 * base of every query. query() appends the search dialog's fields to it and stores the result in
 * the static mQuerySql. Each reload goes through MyOnRefreshListener.onNoticeBindList with an
 * operation flag. onBindList uses that flag to pick the row window and decide whether to reset the
 * filter, then fills the shared mData list that the adapter renders. Results from the add, edit,
 * upload and date-picker activities come back through onActivityResult, which starts the matching
 * reload; deletion runs in a background task and reloads when it succeeds.
 */
package com.braroria.lae.activity.takeGoods;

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
import com.braroria.lae.impls.Settings;
import com.braroria.lae.impls.TakeGoods;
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
 * 收货信息管理（查询，增加，更新，删除）
 */
public class TakeGoodsListActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult switches on, so each one must be distinct.
	 */
	private static final int REQ_CODE_ADD_TAKE = 1;
	private static final int REQ_CODE_EDIT_TAKE = 2;
	private static final int REQ_CODE_DATE_MIN = 3;
	private static final int REQ_CODE_DATE_MAX = 4;
	private static final int REQ_CODE_UPLOAD_TAKE = 5;

	/**
	 * Context menu item ids, also passed as the order argument, so the items appear as upload,
	 * edit, delete.
	 */
	private static final int LIST_CONTEXT_MENU_UPLOAD = 0;
	private static final int LIST_CONTEXT_MENU_EDIT = 1;
	private static final int LIST_CONTEXT_MENU_DELETE = 2;

	private AlertDialog mAlertDlgQuery;
	private MoreMenuView mMoreView;
	private Context mContext;
	private Handler mHandler;
	private View mQueryView;
	private MyListView mListView;
	private Button buttonRight;
	private TextView textViewTitle;
	private MyListViewAdapter mAdapter;
	private MyOnRefreshListener mListener;
	/**
	 * Static, so it is shared by every instance of this activity; it holds the condition text
	 * passed to getTakeGoodsList and is overwritten by query(), LIST_REFRESH and LIST_ADD.
	 */
	private static String mQuerySql;
	/**
	 * Data access object for the records, used both by onBindList and by the background delete
	 * task.
	 */
	private TakeGoods mPersonObj;

	/**
	 * Row maps keyed by column name (F_RECEIVEID, F_ISUPLOAD, ...); the adapter holds this same
	 * list instance, so clearing or adding here changes the list once notifyDataSetChanged runs.
	 */
	private List<Map<String, String>> mData;
	private EditText editTextStartDate;
	private EditText editTextEndDate;
	private EditText editTextSender;
	private EditText editTextReceiver;
	private EditText editTextTakeCardId;
	private RadioButton radioButtonAll;
	private RadioButton radioButtonNoUpload;
	private RadioButton radioButtonUpload;
	private TextView mTxtListMsg;

	// 分页查询的开始及结束行号
	private int mStartRowIndex;
	/**
	 * Both indexes are set anew by onBindList for each operation and are only read when calling
	 * getTakeGoodsList.
	 */
	private int mEndRowIndex;

	private String filterStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);

		mPersonObj = new TakeGoods();
		mData = new ArrayList<Map<String, String>>();
		mContext = this;
		// Built once per activity; every query condition starts from this user restriction, so
		// query() never returns an empty string.
		filterStr = " F_OPERUSERID='"
				+ Settings.getUserId(TakeGoodsListActivity.this) + "'";
		setView();
		setListView();
		// query() reads the edit texts created in setView, and the reload below needs mListener
		// from setListView, so this order is required.
		mQuerySql = query();
		mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	}

	@Override
	public void onClick(View v) {
		if (!MyClickUtils.isFastDoubleClick())// 防止快速重复点击
		{
			int id = v.getId();
			if (R.id.buttonLeft == id) {// 返回
				finish();

			} else if (R.id.buttonRight == id) {// 菜单
				// Opens the popup below buttonRight, the anchor given to MoreMenuView.setView.
				mMoreView.showPopupMenu();

			} else if (id == R.id.editTextStartDate) {// 开始日期
				Intent intent = new Intent(TakeGoodsListActivity.this,
						DateTimeActivity.class);
				// The picked value comes back under the "date" extra and is written into the
				// start-date field in onActivityResult.
				startActivityForResult(intent, REQ_CODE_DATE_MIN);

			} else if (id == R.id.editTextEndDate) {// 结束日期
				Intent intent = new Intent(TakeGoodsListActivity.this,
						DateTimeActivity.class);
				startActivityForResult(intent, REQ_CODE_DATE_MAX);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_ADD_TAKE:
			if (Activity.RESULT_OK == resultCode) {
				// query() runs here only for its side effect of rebuilding mQuerySql; LIST_REFRESH
				// then resets the condition to filterStr and clears the dialog, so a pending
				// search is dropped after an add.
				if ((query() != null) && (query().length() > 0)) {
					mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
				}
			}
			break;

		case REQ_CODE_EDIT_TAKE:
			if (Activity.RESULT_OK == resultCode) {
				String sqlstr = query();
				if ((sqlstr != null) && (sqlstr.length() > 0)) {
					// LIST_EDIT keeps the condition just rebuilt by query() and reloads as many
					// rows as are currently shown.
					mListener.onNoticeBindList(MyConstant.LIST_EDIT);
				}
			}
			break;

		case REQ_CODE_UPLOAD_TAKE:
			if (Activity.RESULT_OK == resultCode) {
				String sqlstr = query();
				if ((sqlstr != null) && (sqlstr.length() > 0)) {
					// The upload screen reports a row count under "rownum", 0 if absent;
					// onBindList subtracts it from the rows shown, e.g. 20 rows with rownum 1
					// reloads rows up to 19.
					int uploadRownum = data.getIntExtra("rownum", 0);
					mListener.onNoticeBindList(MyConstant.LIST_UPLOAD, uploadRownum);
				}
			}
			break;
		case REQ_CODE_DATE_MIN:
			if (Activity.RESULT_OK == resultCode) {
				editTextStartDate.setText(data.getExtras().getString("date"));
			}
			break;

		case REQ_CODE_DATE_MAX:
			if (Activity.RESULT_OK == resultCode) {
				editTextEndDate.setText(data.getExtras().getString("date"));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A placeholder item; the options menu needs at least one item before onMenuOpened is
		// called.
		menu.add("menu");// 必须创建一项
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (mMoreView.isShowing()) {
			mMoreView.dismiss();
		} else {
			mMoreView.showPopupMenu();
		}

		// Returning false keeps the system menu closed, so the menu key only toggles the popup.
		return false;
	}

	private void setView() {
		buttonRight = (Button) findViewById(R.id.buttonRight);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		mTxtListMsg = (TextView) findViewById(R.id.txt_list_msg);
		buttonRight.setText("更多");
		textViewTitle.setText("收货信息管理");

		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		mMoreView = new MoreMenuView(this);
		mMoreView.setView(buttonRight);

		// The query view is inflated once and kept, so its field values survive between dialog
		// openings and query() can read them while the dialog is closed.
		mQueryView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_takegoods_query, null);
		editTextSender = (EditText) mQueryView.findViewById(R.id.editSender);
		editTextTakeCardId = (EditText) mQueryView
				.findViewById(R.id.editTakeCardId);
		editTextReceiver = (EditText) mQueryView.findViewById(R.id.editTaker);
		editTextStartDate = (EditText) mQueryView
				.findViewById(R.id.editTextStartDate);
		editTextEndDate = (EditText) mQueryView
				.findViewById(R.id.editTextEndDate);
		radioButtonAll = (RadioButton) mQueryView.findViewById(R.id.rbtAll);
		radioButtonNoUpload = (RadioButton) mQueryView
				.findViewById(R.id.rbtNoUpload);
		radioButtonUpload = (RadioButton) mQueryView.findViewById(R.id.rbtUpload);

		// Must run after mQueryView is inflated, because the dialog takes it as its content.
		createQueryDialog();

		editTextStartDate.setOnClickListener(this);
		editTextEndDate.setOnClickListener(this);
	}

	private void setListView() {
		mListView = (MyListView) findViewById(R.id.listView);
		mHandler = new Handler();
		mAdapter = new MyListViewAdapter(this, mData);
		mListener = new MyOnRefreshListener();

		// Lets a long press on a row call onCreateContextMenu.
		registerForContextMenu(mListView);
		mListView.setAdapter(mAdapter, mHandler);
		mListView.setonRefreshListener(mListener);
		mListView.setOnItemClickListener(new MyListItemOnClickListener());
		mListView.setFastScrollEnabled(true);
	}

	/**
	 * Builds the condition from filterStr plus LIKE clauses for each non-empty text field, the
	 * upload filter and the date range, stores it in mQuerySql and returns it. For example, sender
	 * ab with "not uploaded" checked adds " AND F_SENDPERSON LIKE '%ab%' AND F_ISUPLOAD = '0'".
	 */
	private String query() {
		// 单引号转义，避免输入内容破坏查询语句
		String sender = editTextSender.getText().toString().replace("'", "''");
		String receiver = editTextReceiver.getText().toString().replace("'", "''");
		String takeIdCard = editTextTakeCardId.getText().toString().replace("'", "''");
		mQuerySql = filterStr;

		if (sender.length() > 0) {
			mQuerySql += " AND F_SENDPERSON LIKE '%" + sender
					+ "%'";
		}

		if (receiver.length() > 0) {
			mQuerySql += " AND F_RECEIVEPERSON LIKE '%" + receiver
					+ "%'";
		}

		if (takeIdCard.length() > 0) {
			mQuerySql += " AND F_RECEIVEIDCARD LIKE '%"
					+ takeIdCard + "%'";
		}

		// With "All" checked, no upload condition is added.
		if (radioButtonNoUpload.isChecked()) {
			mQuerySql += " AND F_ISUPLOAD = '0'";
		} else if (radioButtonUpload.isChecked()) {
			mQuerySql += " AND F_ISUPLOAD = '1'";
		}

		// 时间段查询语句
		String startDate = MyDateTime.toShort(editTextStartDate.getText()
				.toString().trim());
		String endDate = MyDateTime.toShort(editTextEndDate.getText()
				.toString().trim());

		// The start bound gets 0000 appended and the end bound 2359, so F_RECEIVETIME is compared
		// as text from the start of the first day to the last minute of the end day; a single
		// bound gives an open-ended range.
		if (startDate.trim().length() > 0 && endDate.trim().length() > 0) {
			mQuerySql += " AND (F_RECEIVETIME BETWEEN '" + startDate
					+ "0000' AND '" + endDate + "2359')";
		} else if (startDate.trim().length() > 0) {
			mQuerySql += " AND F_RECEIVETIME>='"
					+ startDate + "0000'";
		} else if (endDate.trim().length() > 0) {
			mQuerySql += " AND F_RECEIVETIME<='"
					+ endDate + "2359'";
		}

		return mQuerySql;
	}

	// 生成收货列表长按菜单
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu position is decreased by one before indexing mData, so list position 1 maps to
		// mData index 0.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
		menu.setHeaderTitle(mData.get(position).get("F_GOODSNOTE").toString());
		// Only records not yet uploaded (F_ISUPLOAD "0") offer upload and edit; any other value
		// offers delete only.
		if (mData.get(position).get("F_ISUPLOAD").toString().equals("0")) {
			menu.add(0, LIST_CONTEXT_MENU_UPLOAD, LIST_CONTEXT_MENU_UPLOAD,
					"上传信息");
			menu.add(0, LIST_CONTEXT_MENU_EDIT, LIST_CONTEXT_MENU_EDIT, "修改信息");
			menu.add(0, LIST_CONTEXT_MENU_DELETE, LIST_CONTEXT_MENU_DELETE,
					"删除信息");
		} else {
			menu.add(0, LIST_CONTEXT_MENU_DELETE, LIST_CONTEXT_MENU_DELETE,
					"删除信息");
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	// 收货列表长按菜单事件
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The id comes from the row's txt_id view, which getView fills with F_RECEIVEID; the name
		// is the title text, a shortened person name plus the goods note.
		final String takeGoodsid = ((TextView) adapterInfo.targetView
				.findViewById(R.id.txt_id)).getText().toString();
		String name = ((TextView) adapterInfo.targetView
				.findViewById(R.id.txt_title)).getText().toString();
		boolean ret = false;
		// An empty id skips every action and returns false.
		if ((takeGoodsid != null) && (takeGoodsid.length() > 0)) {
			switch (item.getItemId()) {

			case LIST_CONTEXT_MENU_UPLOAD:
				Intent uploadIntent = new Intent(TakeGoodsListActivity.this,
						ComActivity.class);
				// ComActivity is started in upload mode with the record id as "key"; its result
				// comes back under REQ_CODE_UPLOAD_TAKE.
				uploadIntent.putExtra("type", ComActivity.UPLOAD_TAKE_GOODS);
				uploadIntent.putExtra("key", takeGoodsid);
				startActivityForResult(uploadIntent, REQ_CODE_UPLOAD_TAKE);
				break;

			case LIST_CONTEXT_MENU_EDIT:
				Intent editIntent = new Intent(TakeGoodsListActivity.this,
						TakeGoodsEditActivity.class);
				editIntent.putExtra("takeGoodsId", takeGoodsid);
				startActivityForResult(editIntent, REQ_CODE_EDIT_TAKE);
				break;

			case LIST_CONTEXT_MENU_DELETE:
				MyMsg.confirm(mContext, "确定删除" + name + "的信息吗？",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// A new task is made on each confirmation, because an AsyncTask
								// instance can only be executed once.
								DelInfoTask task = new DelInfoTask(
										TakeGoodsListActivity.this);
								try {
									task.execute(takeGoodsid);
								} catch (Exception x) {
									MyLog.e("TakeGoodsListActivity->onContextItemSelected()"
											+ x.getMessage());
								}
							}
						});
				break;

			default:
				break;
			}

			ret = super.onContextItemSelected(item);
		}

		return ret;
	}

	// 创建查询窗口
	private void createQueryDialog() {
		// Built once from setView and reused; each button decides through controlDialog whether
		// the dialog closes.
		mAlertDlgQuery = new AlertDialog.Builder(this).create();
		mAlertDlgQuery.setTitle("收货信息查询");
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
				// LIST_QUERY keeps the condition that query() just stored and reloads the first
				// page.
				String sql = query();
				if ((sql != null) && (sql.length() > 0)) {
					mListener.onNoticeBindList(MyConstant.LIST_QUERY);
				}

				controlDialog(dialog, true);
			}
		});

		mAlertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearDialog();

				// Passing false keeps the dialog open after clearing, so the user can enter new
				// criteria.
				controlDialog(dialog, false);
			}
		});
	}

	/**
	 * Also called by LIST_REFRESH and LIST_ADD, so later query() calls start from an unfiltered
	 * dialog with "All" selected.
	 */
	private void clearDialog() {
		editTextSender.setText(R.string.lab_empty);
		editTextReceiver.setText(R.string.lab_empty);
		editTextTakeCardId.setText(R.string.lab_empty);
		editTextStartDate.setText(R.string.lab_empty);
		editTextEndDate.setText(R.string.lab_empty);
		radioButtonAll.setChecked(true);
	}

	/**
	 * Uses reflection to set the private mShowing field declared in the dialog's superclass. If
	 * the lookup or set fails, the exception is only printed and the button keeps the dialog's
	 * default closing behaviour.
	 */
	private void controlDialog(DialogInterface dialog, boolean isClose) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 通过mShowing变量控制点击按钮后对话框是否关闭
			field.set(dialog, isClose);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	// 删除收货信息
	class DelInfoTask extends AsyncTask<String, Void, Void> {
		private Context context = null;
		private MyProgressDlg progress = null;
		private boolean taskRet = false;

		public DelInfoTask(Context context) {
			this.context = context;
			progress = new MyProgressDlg(context, "");
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("正在删除收货信息...");
			progress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Only the first parameter, the record id, is used.
				taskRet = mPersonObj.deleteTakeGoods(params[0]);
			} catch (Exception x) {
				MyLog.e("TakeGoodsListActivity->doInBackground()"
						+ x.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog is closed on both paths; on success the reload is requested
			// before the toast.
			if (taskRet) {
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

	/**
	 * Renders mData rows; item ids are simply the positions.
	 */
	private final class MyListViewAdapter extends BaseAdapter {
		Context context;
		List<Map<String, String>> data;

		public MyListViewAdapter(Context context,
				List<Map<String, String>> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.list_item_express, null);

			// 定义列表说明标签数据
			TextView txtId = (TextView) view.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView) view.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView) view
					.findViewById(R.id.txt_memo_right);
			TextView txtMemoBottom = (TextView) view
					.findViewById(R.id.txt_memo_bottom);
			ImageView imgListImg = (ImageView) view
					.findViewById(R.id.img_list_img);

			// If a column is missing, its null value throws inside this block; the error is logged
			// and the row is returned partly filled.
			try {
				// 定义局部变量
				String takeGoodsId = data.get(position).get(
						"F_RECEIVEID");
				String goodsNum = data.get(position).get("F_GOODSNUM");
				String goodsNote = data.get(position).get(
						"F_GOODSNOTE");
				String takeGoodsTime = MyDateTime.toLong(data.get(position)
						.get("F_RECEIVETIME"));
				String takePerson = data.get(position).get(
						"F_RECEIVEPERSON");
				String upload = "";
				// Any F_ISUPLOAD value other than "0" is shown as uploaded.
				if (data.get(position).get("F_ISUPLOAD").equals("0")) {
					upload = "未上传";
				} else {
					upload = "已上传";
				}

				// The person name is cut to its first four characters, so a six-character name
				// shows as four.
				if(takePerson.length()>4){
					takePerson = takePerson.substring(0,4);
				}
				
				// txt_id holds the record id that the context menu and item click read back.
				txtId.setText(takeGoodsId);
				txtTitle.setText(takePerson + "—" + goodsNote);
				txtMemoRight.setText(goodsNum + "件");
				txtMemoRight.setVisibility(View.VISIBLE);
				txtMemo.setText(takeGoodsTime + " 收货");
				txtMemoBottom.setText(upload);
				if (upload.equals("未上传")) {
					imgListImg.setImageResource(R.drawable.goods);
				} else {
					imgListImg.setImageResource(R.drawable.goods_upload);
				}
			} catch (Exception ex) {
				MyLog.e("MyListViewAdapter->getView()" + ex.getMessage());
			}

			return view;
		}

	}

	// 弹出菜单事件
	private final class MoreMenuView extends PopupWindow {
		private View mAnchorView;
		private Context mContext;
		private Button mAdd;
		private Button mQuery;

		private View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();

				// Register opens TakeGoodsAddActivity, whose result comes back under
				// REQ_CODE_ADD_TAKE; search shows the query dialog. The popup closes after either.
				if (mAdd.getId() == id) {// 添加
					Intent takeGoodsIntent = new Intent(mContext,
							TakeGoodsAddActivity.class);
					startActivityForResult(takeGoodsIntent,
							REQ_CODE_ADD_TAKE);

				} else if (mQuery.getId() == id) {// 查询
					mAlertDlgQuery.show();
				}

				hidePopupMenu();
			}
		};

		private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true, so every key is consumed while the popup content has focus; the
				// menu key closes the popup.
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					hidePopupMenu();
				}

				return true;
			}
		};

		public MoreMenuView(Context context) {
			super(context);

			mContext = context;
		}

		public void setView(View v) {
			mAnchorView = v;
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取LayoutInflater实例
			View view = inflater.inflate(R.layout.activity_popup_more, null);// 获取布局
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(mKeyListener);

			setContentView(view);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 宽度
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 高度
			setFocusable(true); // 获取焦点
			setOutsideTouchable(true);// 单击窗口外部区域可关闭窗口
			// An empty background drawable lets outside touches and the back key dismiss the
			// popup.
			setBackgroundDrawable(new BitmapDrawable());// 设置背景
			setAnimationStyle(R.style.PopupMenuAnimation);// 设置动画效果

			mAdd = (Button) view.findViewById(R.id.btnAdd);
			mQuery = (Button) view.findViewById(R.id.btnQuery);

			mAdd.setOnClickListener(mClickListener);
			mQuery.setOnClickListener(mClickListener);

			mAdd.setText("收货登记");
			mQuery.setText("收货查询");
		}

		public void showPopupMenu() {
			// Drops the popup below the anchor with a 5-pixel vertical offset.
			showAsDropDown(mAnchorView, 0, 5);
		}

		public void hidePopupMenu() {
			if (isShowing()) {
				dismiss();
			}
		}
	}

	private final class MyListItemOnClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			if (!MyClickUtils.isFastDoubleClick())// 防止快速重复点击
			{
				Intent intent = new Intent(mContext,TakeGoodsDetailActivity.class);
				
				// Passes the row's txt_id text as a CharSequence extra named "takeId".
				intent.putExtra("takeId", ((TextView) view
						.findViewById(R.id.txt_id)).getText());
				startActivity(intent);

				// Keeps the clicked row at the same distance from the top of the list.
				mListView.setSelectionFromTop(position, view.getTop());
			}
		}
	}

	/**
	 * Handles every reload request: list gestures, activity results, the query dialog and the
	 * delete task.
	 */
	private final class MyOnRefreshListener implements
			MyListView.OnUpdateListListener {

		public void onNoticeBindList(int operFlag) {
			onNoticeBindList(operFlag, 0);
		}

		/**
		 * Packs the flag and the row count into a Bundle for MyListView.bindList; onBindList
		 * receives the same two values.
		 */
		public void onNoticeBindList(int operFlag, int rownum) {
			// 开启 ListView 数据填充进度对话框
			mListView.startProgressDialog();
			Bundle data = new Bundle();
			data.putInt("operFlag", operFlag);
			data.putInt("rownum", rownum);
			mListView.bindList(data);
		}

		/**
		 * Pull-to-refresh and load-more from the list map to LIST_REFRESH and LIST_LOAD_MORE.
		 */
		@Override
		public void onRefresh() {
			mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
		}

		@Override
		public void onLoadMore() {
			mListener.onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

		/**
		 * Each flag sets the window passed to getTakeGoodsList. REFRESH and ADD reset the
		 * condition to filterStr and clear the dialog, while EDIT, DELETE, QUERY and UPLOAD keep
		 * the current condition. Every flag except LOAD_MORE empties mData first, so its results
		 * replace the list.
		 */
		@Override
		public void onBindList(int operFlag, int rownum) {
			try {
				if (MyConstant.LIST_REFRESH == operFlag) {// 刷新列表
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mQuerySql = filterStr;
					clearDialog();
					mData.clear();
				} else if (MyConstant.LIST_LOAD_MORE == operFlag) {// 追加列表
					// Load-more starts at the number of rows already held, and the fetched rows
					// are appended.
					mStartRowIndex = mData.size();
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
				} else if (MyConstant.LIST_ADD == operFlag) {// 重置条件刷新列表
					mStartRowIndex = 0;
					// If LIST_PAGE_SIZE were 20 and 25 rows were shown, the end becomes 26 to take
					// in the added row; with fewer rows shown it stays at the page size.
					mEndRowIndex = (mData.size() >= MyConstant.LIST_PAGE_SIZE) ? (mData.size() + 1)
							: MyConstant.LIST_PAGE_SIZE;
					mQuerySql = filterStr;
					clearDialog();
					mData.clear();
				} else if (MyConstant.LIST_EDIT == operFlag) {// 修改刷新列表
					mStartRowIndex = 0;
					mEndRowIndex = mData.size();
					mData.clear();
				} else if (MyConstant.LIST_DELETE == operFlag) {// 删除刷新列表
					mStartRowIndex = 0;
					// After a delete, one row fewer is reloaded, e.g. 10 shown gives an end of 9.
					mEndRowIndex = mData.size() - 1;
					mData.clear();
				} else if (MyConstant.LIST_QUERY == operFlag) {// 查询列表
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mData.clear();
				} else if (MyConstant.LIST_UPLOAD == operFlag) {// 上传刷新列表
					mStartRowIndex = 0;
					mEndRowIndex = mData.size() - rownum;
					mData.clear();
				}

				List<Map<String, String>> list = mPersonObj.getTakeGoodsList(
						mQuerySql, null, mStartRowIndex, mEndRowIndex);
				// A null or empty result leaves mData empty for the replacing flags and unchanged
				// for load-more.
				if ((list != null) && (list.size() > 0)) {
					if (MyConstant.LIST_LOAD_MORE == operFlag) {
						for (Map<String, String> param : list) {
							mData.add(param);
						}
					} else {
						mData.addAll(list);
					}
				}

				mTxtListMsg.setText("当前共计：" + mData.size() + "条记录");
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();

				// Only a refresh or a new query scrolls back to the top; other reloads keep the
				// scroll position.
				if ((MyConstant.LIST_REFRESH == operFlag) || (MyConstant.LIST_QUERY == operFlag)) {// 刷新或查询后移动列表到顶部
					mListView.setSelectionFromTop(0, 0);
				}
			} finally {
				// 关闭 ListView 数据填充对话框
				mListView.finishProgressDialog();
			}
		}
	}
}
