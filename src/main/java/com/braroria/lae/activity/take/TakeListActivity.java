/*
 * Shows the signed-in user's parcel intake records in a paged list and lets the user search, add,
 * edit, upload and delete them. A query dialog's fields are turned by query() into a SQL filter in
 * mQuerySql. Every reload passes an operation flag through MyOnRefreshListener.onNoticeBindList
 * into mListView. onBindList then sets the row bounds for that flag, fetches rows from
 * Take.getTakeList into mData and refreshes the adapter. Child activities for add, edit, upload
 * and date picking report back through onActivityResult, which triggers the matching reload.
 * Deletes run on an AsyncTask.
 */
package com.braroria.lae.activity.take;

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
import com.braroria.lae.impls.Take;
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

public class TakeListActivity extends Activity implements View.OnClickListener {
	private Context mContext = null;
	/**
	 * Handed to mListView together with the adapter in setListView.
	 */
	private Handler mHandler=null;
	private Button buttonRight = null;
	private TextView textViewTitle = null;
	private TextView mTxtListMsg = null;
	private MyOnRefreshListener mListener=null;
	private MoreMenuView mMoreView = null;
	private MyListView mListView = null;
	private MyListViewAdapter mAdapter = null;

	private static final int REQ_CODE_ADD_TAKE = 1;
	private static final int REQ_CODE_EDIT_TAKE = 2;
	private static final int REQ_CODE_DATE_MIN = 3;
	private static final int REQ_CODE_DATE_MAX = 4;
	private static final int REQ_CODE_UPLOAD_TAKE = 5;	
	private static final int LIST_CONTEXT_MENU_UPLOAD = 0;
	private static final int LIST_CONTEXT_MENU_EDIT = 1;
	private static final int LIST_CONTEXT_MENU_DELETE = 2;

	/**
	 * Row bounds passed to Take.getTakeList on each bind; onBindList recomputes both from the
	 * operation flag before fetching.
	 */
	private int mStartRowIndex=0;
	private int mEndRowIndex=0;
	/**
	 * Static, so it is shared by every instance of this activity. It is written by query() and
	 * reset to filterStr by the REFRESH and ADD binds.
	 */
	private static String mQuerySql=null;
	/**
	 * Base WHERE clause that limits rows to the current user's F_OPERUSERID; every query built by
	 * query() starts from it.
	 */
	private String filterStr=null;
	/**
	 * The same list object is shared with mAdapter, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<Map<String, String>> mData = null;

	/**
	 * Data access object used for both listing and deleting intake records.
	 */
	private Take mPersonObj = null;

	private View mQueryView = null;
	private AlertDialog mAlertDlgQuery = null;
	
	private EditText editTextExpressId = null;
	private EditText editTextTaker = null;
	private EditText editTextReceiver = null;
	private EditText editTextTakeCardId = null;
	private EditText editTextPostPerson = null;
	private EditText editTextStartDate = null;
	private EditText editTextEndDate = null;
	
	private RadioButton radioButtonAll = null;
	private RadioButton radioButtonNoUpload = null;
	private RadioButton radioButtonUpload = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);
		
		// setView must run before query(), because query() reads the dialog's EditTexts and
		// RadioButtons. setListView must run before the first bind, because it creates mListener.
		mPersonObj=new Take();
		mData = new ArrayList<Map<String, String>>();
		mContext=this;
		filterStr=" F_OPERUSERID='"+Settings.getUserId(this)+"'";
		
		setView();
		setListView();

		// The REFRESH bind below resets mQuerySql to filterStr, so the first page shows all of the
		// user's rows regardless of this result.
		mQuerySql=query();
		mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
	}

	@Override
	public void onClick(View v) {
		// Returns early when the click utility reports a rapid repeat, so a double tap cannot open
		// two date pickers or two popups.
		if (MyClickUtils.isFastDoubleClick()) {
			return;
		}

		int itemId = v.getId();

		if (R.id.buttonLeft == itemId) {
			finish();
		} else if (R.id.buttonRight == itemId) {
			mMoreView.showPopupMenu();
		} else if (itemId == R.id.editTextStartDate) {
			Intent intent = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_DATE_MIN);
		} else if (itemId == R.id.editTextEndDate) {
			Intent intent = new Intent(this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_DATE_MAX);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Because the REFRESH bind resets mQuerySql to filterStr and clears the dialog, a
			// newly added record is shown in the unfiltered first page.
			case REQ_CODE_ADD_TAKE:// 收件登记返回
				if (Activity.RESULT_OK == resultCode) {
					String sqlstr = query();
					if (sqlstr != null && sqlstr.length() > 0) {
						mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
					}
				}
				break;				
			// EDIT keeps the current filter from query() and reloads as many rows as were already
			// loaded, so the user's scroll range survives the edit.
			case REQ_CODE_EDIT_TAKE:// 修改收件返回				
				if (Activity.RESULT_OK == resultCode) {
					String sqlstr = query();
					if (sqlstr != null && sqlstr.length() > 0) {
						mListener.onNoticeBindList(MyConstant.LIST_EDIT);
					}
				}
				break;
			case REQ_CODE_DATE_MIN :// 最小日期
				if (Activity.RESULT_OK == resultCode) {
					editTextStartDate.setText(data.getExtras().getString("date"));
				}
				break;
			case REQ_CODE_DATE_MAX :// 最大日期
				if (Activity.RESULT_OK == resultCode) {
					editTextEndDate.setText(data.getExtras().getString("date"));
				}
				break;
			case REQ_CODE_UPLOAD_TAKE :// 上传收件信息	
				if (Activity.RESULT_OK == resultCode) {
					String sqlstr = query();
					if (sqlstr != null && sqlstr.length() > 0) {
						// The upload screen returns a row count in "rownum"; the UPLOAD bind
						// subtracts it from the loaded row count. For example, 20 loaded rows and
						// a rownum of 1 reload 19.
						int uploadRownum=data.getIntExtra("rownum", 0);						
						mListener.onNoticeBindList(MyConstant.LIST_UPLOAD,uploadRownum);
					}
				}				
				break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu needs at least one item for onMenuOpened to be called; the item itself is never
		// shown.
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
		return false;
	}
	
	private void setView() {
		buttonRight = (Button) findViewById(R.id.buttonRight);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		mTxtListMsg=(TextView)findViewById(R.id.txt_list_msg);
		
		buttonRight.setText("更多");
		textViewTitle.setText("收件信息管理");

		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);
		
		mMoreView = new MoreMenuView(this);
		mMoreView.setView(buttonRight);

		// Inflated once and reused by the query dialog, so field contents persist between openings
		// until clearDialog runs.
		mQueryView = LayoutInflater.from(mContext).inflate(R.layout.activity_take_query, null);
		
		editTextExpressId = (EditText)mQueryView.findViewById(R.id.editExpressId);
		editTextReceiver = (EditText)mQueryView.findViewById(R.id.editReceiver);
		editTextTaker = (EditText)mQueryView.findViewById(R.id.editTakePerson);
		editTextTakeCardId = (EditText)mQueryView.findViewById(R.id.editTakeCardId);
		editTextPostPerson = (EditText)mQueryView.findViewById(R.id.editPost);
		
		editTextStartDate = (EditText)mQueryView.findViewById(R.id.editTextStartDate);
		editTextEndDate = (EditText)mQueryView.findViewById(R.id.editTextEndDate);

		radioButtonAll = (RadioButton)mQueryView.findViewById(R.id.rbtAll);
		radioButtonNoUpload = (RadioButton)mQueryView.findViewById(R.id.rbtNoUpload);
		radioButtonUpload = (RadioButton)mQueryView.findViewById(R.id.rbtUpload);
		
		createQueryDialog();
		
		editTextStartDate.setOnClickListener(this);
		editTextEndDate.setOnClickListener(this);
	}

	private void setListView() {
		mListView = (MyListView) findViewById(R.id.listView);
		mHandler=new Handler();
		mAdapter = new MyListViewAdapter(this, mData);
		mListener = new MyOnRefreshListener();

		registerForContextMenu(mListView);

		mListView.setAdapter(mAdapter, mHandler);
		mListView.setonRefreshListener(mListener); 
		mListView.setOnItemClickListener(new MyListItemOnClickListener());
		mListView.setFastScrollEnabled(true);
	}

	/**
	 * Builds the WHERE clause from the query dialog, stores it in mQuerySql and returns it. Each
	 * non-empty text field adds a LIKE '%value%' condition. The radio buttons add an upload-state
	 * condition, and the "all" button adds none.
	 */
	private String query() {
		// 单引号转义，防止拼接SQL时被注入
		String expressId = editTextExpressId.getText().toString().replace("'", "''");
		String takeName = editTextTaker.getText().toString().replace("'", "''");
		String takeCareId = editTextTakeCardId.getText().toString().replace("'", "''");		
		String PostName = editTextPostPerson.getText().toString().replace("'", "''");
		String receiver = editTextReceiver.getText().toString().replace("'", "''");

		mQuerySql = filterStr;
		
		if (expressId.length() > 0) {
			mQuerySql += " AND F_EXPERSSORDERID LIKE '%" + expressId + "%'";
		}
		
		if (takeName.length() > 0) {
			mQuerySql += " AND F_TAKEPERSON LIKE '%" + takeName + "%'";
		}		

		if (takeCareId.length() > 0) {
			mQuerySql += " AND F_TAKEIDCARD LIKE '%" + takeCareId + "%'";
		}

		if (PostName.length() > 0) {
			mQuerySql += " AND F_POSTPERSON LIKE '%" + PostName + "%'";
		}

		if (receiver.length() > 0) {
			mQuerySql += " AND F_RECEIVEPERSON LIKE '%" + receiver + "%'";
		}

		if (radioButtonNoUpload.isChecked()) {
			mQuerySql += " AND F_ISUPLOAD = '0'";
		}else if(radioButtonUpload.isChecked()){
			mQuerySql += " AND F_ISUPLOAD = '1'";
		}
		
		// Both dates are shortened by MyDateTime.toShort. The start bound gets "0000" appended and
		// the end bound "2359", and they are compared with F_TAKETIME as strings. With only one
		// date set, a single >= or <= condition is added instead of BETWEEN.
		String startDate = MyDateTime.toShort(editTextStartDate.getText().toString().trim());
		String endDate = MyDateTime.toShort(editTextEndDate.getText().toString().trim());

		if (startDate.trim().length() > 0 && endDate.trim().length() > 0) {
			mQuerySql+=" AND (F_TAKETIME BETWEEN '"+startDate+"0000' AND '"+endDate+"2359')";
		} else if (startDate.trim().length() > 0) {
			mQuerySql += " AND F_TAKETIME>='" + startDate + "0000'";
		} else if (endDate.trim().length() > 0) {
			mQuerySql += " AND F_TAKETIME<='" + endDate + "2359'";
		}

		return mQuerySql;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;	
		// Subtracts one from the position the list reports before indexing mData; a reported
		// position of 1 reads mData index 0.
		int position=(info.position)-1;

		menu.setHeaderTitle(mData.get(position).get("F_EXPERSSORDERID").toString());

		// A row with F_ISUPLOAD "0" gets upload, edit and delete options; any other value gets
		// delete only.
		if (mData.get(position).get("F_ISUPLOAD").toString().equals("0")) {
			menu.add(0, LIST_CONTEXT_MENU_UPLOAD, 0, "上传信息");
			menu.add(0, LIST_CONTEXT_MENU_EDIT, 1, "修改信息");
			menu.add(0, LIST_CONTEXT_MENU_DELETE, 2, "删除信息");
		}else{
			menu.add(0, LIST_CONTEXT_MENU_DELETE, 2, "删除信息");
		}
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info =(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The record key is read back from the hidden txt_id view that getView filled, not from
		// mData. An empty key cancels the action by returning false.
		final String takeid = ((TextView) info.targetView.findViewById(R.id.txt_id)).getText().toString();// 获取选中记录的收件ID
		String name = ((TextView) info.targetView.findViewById(R.id.txt_title)).getText().toString();// 获取选中记录名字

		if (takeid == null || takeid.length() <= 0) {
			return false;
		}
	
		switch (item.getItemId()) {
			case LIST_CONTEXT_MENU_UPLOAD: {
				Intent uploadIntent = new Intent(this, ComActivity.class);
				uploadIntent.putExtra("type", ComActivity.UPLOAD_TAKE);
				uploadIntent.putExtra("key", takeid);
				startActivityForResult(uploadIntent, REQ_CODE_UPLOAD_TAKE);
				break;
			}	
			case LIST_CONTEXT_MENU_EDIT: {
				Intent editIntent = new Intent(this, TakeEditActivity.class);
				editIntent.putExtra("takeId", takeid);
				startActivityForResult(editIntent, REQ_CODE_EDIT_TAKE);				
				break;
			}
			case LIST_CONTEXT_MENU_DELETE: {
				// Deletion runs only after the user confirms. The task is started from the
				// dialog's callback, and the take id is captured through the final local.
				MyMsg.confirm(mContext, "确定删除" + name + "的信息吗？",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						DelInfoTask task = new DelInfoTask(TakeListActivity.this);
						try {
							task.execute(new String[] { takeid});
						} catch (Exception x) {
							MyLog.e("TakeListActivity->onContextItemSelected()"+ x.getMessage());
						}
					}
				});
				break;
			}
		}
		
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Deletes one record by id off the UI thread while a progress dialog is shown. On success it
	 * reloads the list with the DELETE flag.
	 */
	class DelInfoTask extends AsyncTask<String, Void, Void> {
		private Context context = null;
		private MyProgressDlg progress = null;
		private boolean taskRet=false;

		public DelInfoTask(Context context) {
			this.context = context;
			this.progress = new MyProgressDlg(context, "");
		}

		@Override
		protected void onPreExecute() {
			progress.setMessage("正在删除收件信息...");
			progress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// If deleteTake throws, the exception is logged and taskRet stays false, so
				// onPostExecute reports failure.
				taskRet=mPersonObj.deleteTake(params[0]);
			} catch (Exception x) {
				MyLog.e("TakeListActivity->doInBackground()" + x.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread. The reload is started before the progress dialog closes, and
			// both branches close and drop the dialog before showing the toast.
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
	 * Renders each map in mData as one row. F_TAKEID goes into the hidden-key view, the order
	 * number into the title, the receiver on the right, the formatted time with a suffix, and the
	 * upload state as text and icon.
	 */
	private final class MyListViewAdapter extends BaseAdapter {
		List<Map<String, String>> data = null;
		Context context = null;

		public MyListViewAdapter(Context context,
				List<Map<String, String>> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.list_item_express, null);

			TextView txtId = (TextView) view.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView) view.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView) view.findViewById(R.id.txt_memo_right);
			TextView txtMemoBottom = (TextView) view.findViewById(R.id.txt_memo_bottom);			
			ImageView imgListImg = (ImageView) view.findViewById(R.id.img_list_img);

			// Any exception while reading or formatting a row is logged, and the partly filled
			// view is still returned.
			try {
				String takeId = data.get(position).get("F_TAKEID");
				String takePerson = data.get(position).get("F_RECEIVEPERSON");// 收件人
				String expressId = data.get(position).get("F_EXPERSSORDERID");// 快递单号
				String takeTime = MyDateTime.toLong(data.get(position).get("F_TAKETIME"));// 收件时间
				String upload = "";//是否上传
				
				// "0" is shown as not uploaded; any other value is shown as uploaded, matching the
				// rule in onCreateContextMenu.
				if (data.get(position).get("F_ISUPLOAD").equals("0")) {
					upload="未上传";
				}else{
					upload="已上传";
				}
				
				txtId.setText(takeId);				
				txtTitle.setText(expressId);
				
				txtMemoRight.setText(takePerson);
				txtMemoRight.setVisibility(View.VISIBLE);

				txtMemo.setText(takeTime+" 收件");
				txtMemoBottom.setText(upload);	

				if (upload.equals("未上传")) {				
					imgListImg.setImageResource(R.drawable.mail);
				} else {
					imgListImg.setImageResource(R.drawable.mail_upload);
				}
		
			} catch (Exception ex) {
				MyLog.e("MyListViewAdapter->getView()" + ex.getMessage());
			}

			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public int getCount() {
			return data.size();
		}
	}
	
	private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}
			
			Intent intent = new Intent(mContext, TakeDetailActivity.class);
			// The detail screen receives the id as a CharSequence extra under "takeId", read from
			// the row's txt_id view.
			CharSequence takeId = ((TextView) view.findViewById(R.id.txt_id)).getText();
			intent.putExtra("takeId", takeId);
			startActivity(intent);
			// Keeps the tapped row at the same offset on screen when the user returns from the
			// detail screen.
			mListView.setSelectionFromTop(position, view.getTop());
		}
	}
	
	/**
	 * Bridges between reload requests and the list view. onNoticeBindList shows the list's
	 * progress indicator and packs operFlag and rownum into a Bundle for mListView.bindList.
	 * onBindList takes the same pair and does the fetch.
	 */
	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {
		/**
		 * Single-argument form for flags that need no row count; it passes 0.
		 */
		public void onNoticeBindList(int operFlag){
			onNoticeBindList(operFlag,0);
		}
		
		public void onNoticeBindList(int operFlag,int rownum) {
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

		/**
		 * Each flag sets the start and second bound for getTakeList and decides whether to clear
		 * mData first. LOAD_MORE starts at the current size and appends; every other flag clears
		 * and reloads from row 0.
		 */
		@Override
		public void onBindList(int operFlag,int rownum) {
			try {
				if (MyConstant.LIST_REFRESH == operFlag) {
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mQuerySql=filterStr;
					mData.clear();
					clearDialog();
				} else if (MyConstant.LIST_LOAD_MORE == operFlag) {
					mStartRowIndex = mData.size();
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
				} else if (MyConstant.LIST_ADD == operFlag) {
					mStartRowIndex = 0;
					// ADD reloads one more row than is loaded when at least a page is loaded,
					// otherwise one page. For example, 30 loaded rows (at or above the page size)
					// ask for 31.
					mEndRowIndex = mData.size() >= MyConstant.LIST_PAGE_SIZE ? mData.size() + 1: MyConstant.LIST_PAGE_SIZE;
					mQuerySql=filterStr;
					mData.clear();
					clearDialog();
				} else if (MyConstant.LIST_EDIT == operFlag) {
					mStartRowIndex = 0;
					mEndRowIndex = mData.size();
					mData.clear();
				} else if (MyConstant.LIST_DELETE == operFlag) {
					mStartRowIndex = 0;
					// After a delete, one fewer row than was loaded is requested.
					mEndRowIndex = mData.size()-1;
					mData.clear();
				} else if (MyConstant.LIST_QUERY == operFlag) {
					mStartRowIndex = 0;
					mEndRowIndex = MyConstant.LIST_PAGE_SIZE;
					mData.clear();
				} else if (MyConstant.LIST_UPLOAD == operFlag) {
					mStartRowIndex = 0;
					mEndRowIndex = mData.size()-rownum;
					mData.clear();
				}

				// An empty or null result leaves mData as set above, so a cleared list stays empty
				// and the count shows zero.
				List<Map<String, String>> result = mPersonObj.getTakeList(mQuerySql,null,mStartRowIndex, mEndRowIndex);
				if (result != null && result.size() > 0) {
					if (MyConstant.LIST_LOAD_MORE == operFlag) {
						for (Map<String, String> aResult : result) {
							mData.add(aResult);
						}
					} else {
						mData.addAll(result);
					}
				}

				mTxtListMsg.setText("当前共计："+mData.size()+"条记录");
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();

				// Only full reloads scroll back to the top; EDIT, DELETE, UPLOAD and LOAD_MORE
				// keep the position.
				if (MyConstant.LIST_REFRESH == operFlag||MyConstant.LIST_QUERY == operFlag) {
					mListView.setSelectionFromTop(0, 0);
				}
			} finally {
				// In finally so that the progress indicator is dismissed even if the fetch or the
				// UI update throws.
				mListView.finishProgressDialog();
			}
		}
	}
	
	/**
	 * Drop-down menu anchored under the right title button, offering "register" (opens
	 * TakeAddActivity) and "query" (shows the query dialog). setView must be called before
	 * showPopupMenu, because it sets the anchor and builds the content.
	 */
	private final class MoreMenuView extends PopupWindow {
		private Context mContext = null;
		private Button mAdd = null;
		private Button mQuery = null;
		private View mAnchorView;

		public MoreMenuView(Context c) {
			super(c);
			mContext = c;
		}

		public void setView(View anchor) {
			mAnchorView = anchor;

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.activity_popup_more, null);

			// The content view takes focus so that its key listener receives the MENU key and can
			// close the popup.
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(mKeyListener);
			setContentView(view);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setOutsideTouchable(true);
			
			// PopupWindow only dismisses on outside touches and back presses when a background
			// drawable is set.
			setBackgroundDrawable(new BitmapDrawable());
			setAnimationStyle(R.style.PopupMenuAnimation);
			
			mAdd = (Button) view.findViewById(R.id.btnAdd);
			mQuery = (Button) view.findViewById(R.id.btnQuery);

			mAdd.setOnClickListener(mClickListener);
			mQuery.setOnClickListener(mClickListener);

			mAdd.setText("收件登记");
			mQuery.setText("收件查询");
		}

		public void showPopupMenu() {
			showAsDropDown(mAnchorView, 0, 5);
		}

		public void hidePopupMenu() {
			if (isShowing()) {
				dismiss();
			}
		}

		private View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int item = v.getId();

				// Both actions also close the popup afterwards.
				if (mAdd.getId() == item) {
					Intent takeIntent=new Intent(mContext,TakeAddActivity.class);
					startActivityForResult(takeIntent,REQ_CODE_ADD_TAKE);
				}else if (mQuery.getId() == item) {
					mAlertDlgQuery.show();
				}
				
				hidePopupMenu();
			}
		};

		private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (isShowing())
						hidePopupMenu();
				}
				// Returns true for every key, so all key events that reach the popup content are
				// consumed, not just MENU.
				return true;
			}
		};
	}	
	
	/**
	 * Builds the search dialog around mQueryView. "确定" runs query() and a QUERY reload and then
	 * closes. "取消" closes without changing the list. "清空" resets the fields and keeps the dialog
	 * open.
	 */
	private void createQueryDialog(){
		mAlertDlgQuery = new AlertDialog.Builder(this).create();
		mAlertDlgQuery.setTitle("收件信息查询");  
		mAlertDlgQuery.setView(mQueryView,0,0,0,0);
		mAlertDlgQuery.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				controlDialog(dialog, true);
			}
		});

		mAlertDlgQuery.setButton2("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sqlstr = query();
				if (sqlstr != null && sqlstr.length() > 0) {
					mListener.onNoticeBindList(MyConstant.LIST_QUERY);
				}
				// Passing true restores the showing flag, so the dialog closes normally even after
				// an earlier "清空" held it open.
				controlDialog(dialog, true);
			}
		});
		
		mAlertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearDialog();
				controlDialog(dialog, false);
			}
		});
	}
	
	/**
	 * Resets every query field to the empty-label resource and selects the "all" upload option. It
	 * is called by the REFRESH and ADD binds as well as by the clear button.
	 */
	private void clearDialog(){
		editTextExpressId.setText(R.string.lab_empty);
		editTextTaker.setText(R.string.lab_empty);
		editTextTakeCardId.setText(R.string.lab_empty);
		editTextPostPerson.setText(R.string.lab_empty);
		editTextReceiver.setText(R.string.lab_empty);
		editTextStartDate.setText(R.string.lab_empty);
		editTextEndDate.setText(R.string.lab_empty);
		radioButtonAll.setChecked(true);
	}

	// 通过反射修改mShowing，控制按钮点击后对话框是否关闭
	private void controlDialog(DialogInterface dialog, boolean isClose) {
		try {
			// mShowing is declared on AlertDialog's superclass, Dialog. Setting it to false makes
			// the button's automatic dismiss act as if the dialog were already hidden, so it stays
			// open. Setting it to true lets dismiss close it. Failures are only printed, and the
			// dialog then keeps its default behaviour.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isClose);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}	
}
