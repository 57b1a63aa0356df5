/*
 * Lists the current user's shipment records in pages and lets the user add, query, upload, edit
 * and delete them. Every reload goes through MyOnRefreshListener.onNoticeBindList, which packs an
 * operation flag and a row count into a Bundle for MyListView.bindList. onBindList receives them,
 * picks a row window, fetches rows from SendGoods using the WHERE fragment in mQuerySql, and
 * refills mData, the list the adapter also holds. query() rebuilds mQuerySql from the query
 * dialog's fields. Child-activity results, dialog buttons, the delete task and list gestures each
 * choose which flag to send.
 */
package com.braroria.lae.activity.sendGoods;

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
import com.braroria.lae.impls.SendGoods;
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
 * Implements View.OnClickListener so the two title buttons and both date fields of the query view
 * share one onClick.
 */
public class SendGoodsListActivity extends Activity implements View.OnClickListener{
	//列表显示记录数
	private static final int PAGE_RECORDS = 50;	
	//定义查询记录集SQL
	private static String mQuerySql ;
	//发货信息操作类
	private SendGoods mPersonObj;	
	//编辑对话框窗口
	private View mQueryView;
	//查询对话框
	private AlertDialog mAlertDlgQuery;
	
	/**
	 * Offset of the first row passed to getSendGoodsList; every branch of onBindList resets it.
	 */
	private int mStartRowIndex;		//开始行号
	/**
	 * Load-more sets this to PAGE_RECORDS while moving the start to mData.size(), so after 50
	 * loaded rows the call gets 50 and 50.
	 */
	private int mEndRowIndex;		//结束行号
	/**
     * 列表控件
     */
    private MyListView mListView;    
    /**
     * Handed to MyListView.setAdapter together with the adapter.
     */
    private Handler mHandler;    
    /**
     * Sole entry point for reloading the list; it must exist before onCreate asks for the first
     * refresh.
     */
    private MyOnRefreshListener mListener;
	private MyListViewAdapter mAdapter;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place rather than
	 * replaced, and notifyDataSetChanged then shows the change.
	 */
	private List<Map<String, String>> mData;	
	
	//请求代码常量
	private static final int REQ_CODE_ADD_SEND = 1;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each must
	 * stay distinct.
	 */
	private static final int REQ_CODE_EDIT_SEND = 2;
	private static final int REQ_CODE_DATE_MIN=3;
	private static final int REQ_CODE_DATE_MAX=4;	
	private static final int REQ_CODE_UPLOAD_SEND = 5;
	//上下文菜单
	private final static int LIST_CONTEXT_MENU_UPLOAD = 0;
	/**
	 * Item ids switched on in onContextItemSelected; the order argument in onCreateContextMenu
	 * keeps upload, edit and delete in this sequence.
	 */
	private final static int LIST_CONTEXT_MENU_EDIT= 1;
	private final static int LIST_CONTEXT_MENU_DELETE = 2;	
	
	private Button buttonRight;	
	private TextView textViewTitle;
	private TextView mTxtListMsg;
    /**
     * Popup anchored under buttonRight, opened both from that button and from the options-menu
     * key.
     */
    private MoreMenuView mMoreView;	
	//发货人查询
	private EditText editTextSendName;
	//发货人身份证号码查询
	private EditText editTextSendCardId;
	//收货人查询
	private EditText editTextReceiver;
	//起始发货时间查询
	private EditText editTextStartDate;
	//截至发货时间查询
	private EditText editTextEndDate;
	//单选按钮
	private RadioButton radioButtonAll;
	private RadioButton radioButtonNoUpload;
	private RadioButton radioButtonUpload;
	//用户编号过滤条件
	private String filterStr;
    //上下文
    private Context mContext; 
		
	/** 当活动首次创建时被调用 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters below: filterStr must be set before query(), which starts from it, and
		// setView must inflate the query fields before query() reads them. A user id U1 gives the
		// filter " F_OPERUSERID='U1'".
		super.onCreate(savedInstanceState);
		//设置窗体布局文件
		setContentView(R.layout.activity_user_list);
		//实例化操作类
		mPersonObj = new SendGoods();
		//实例化数据集容器
		mData= new ArrayList<Map<String, String>>();
		//上下文环境
		mContext =this;
		//设置过滤条件，只允许查询、修改当前登录用户的发货信息
		filterStr=" F_OPERUSERID='"+Settings.getUserId(this)+"'";
		/**初始化界面元素*/
		setView();
		//初始化列表
		setListView();
		//固定查询记录集SQL
		mQuerySql = query();
        //通知列表绑定数据（刷新）
        mListener.onNoticeBindList(MyConstant.LIST_REFRESH);	
	}	

	/**
	 * 设置功能按钮及事件
	 */
	@Override
	public void onClick(View v) {
         // Ignores a second tap arriving too quickly, so one tap cannot open two date pickers or
         // two popups.
         if(MyClickUtils.isFastDoubleClick())
              return;  
         int id = v.getId();   
         if(R.id.buttonLeft == id){ 
        	 finish();
         }else if(R.id.buttonRight == id){ 
        	 //更多
        	 mMoreView.showPopupMenu();
         }else if(id == R.id.editTextStartDate){	
        	 //起始日期
        	 Intent intentDateTimeMin=new Intent(this,DateTimeActivity.class);
      		 // The picked date comes back in onActivityResult under REQ_CODE_DATE_MIN as the
      		 // "date" extra.
      		 startActivityForResult(intentDateTimeMin,REQ_CODE_DATE_MIN);         	
         }else if(id == R.id.editTextEndDate){
        	 //结束日期
        	 Intent intentDateTimeMax=new Intent(this,DateTimeActivity.class);
       		 startActivityForResult(intentDateTimeMax,REQ_CODE_DATE_MAX);           	 
         }          
	}

	/**
	 * 可根据调用的REQUEST_CODE和返回的RESULT_CODE的值来判断其返回值的来源
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For add, edit and upload, mQuerySql is rebuilt from the current dialog fields before
		// reloading; the length check passes whenever filterStr is non-empty, since query() always
		// starts from it.
		String sqlstr="";
		switch(requestCode)
		{
			case REQ_CODE_ADD_SEND:
				// 添加返回
				if (RESULT_OK== resultCode) {
					// The LIST_REFRESH that follows resets mQuerySql to filterStr and clears the
					// dialog, so after an add the first page is shown without filters.
					sqlstr = query();
					//判断条件是否有效 
	    		    if(sqlstr!=null&&sqlstr.length()>0){										
		               //刷新列表
			           mListener.onNoticeBindList(MyConstant.LIST_REFRESH);	
	    		    }
				}
				break;
			case REQ_CODE_EDIT_SEND:
				// 编辑返回	
				if (RESULT_OK== resultCode) {
					// LIST_EDIT keeps the filter and refetches as many rows as were shown, so the
					// edited row is redrawn and the list keeps its length.
					sqlstr = query();
					//判断条件是否有效 
					if(sqlstr!=null&&sqlstr.length()>0){
						//重新查询
						mListener.onNoticeBindList(MyConstant.LIST_EDIT);
					}	
				}					
				break;
			case REQ_CODE_DATE_MIN:
				if(RESULT_OK== resultCode){
					// Only a RESULT_OK return is read, so data is expected to be non-null here.
					editTextStartDate.setText(data.getExtras().getString("date"));
				}
				break;
			case REQ_CODE_DATE_MAX:
				if(RESULT_OK== resultCode){
					editTextEndDate.setText(data.getExtras().getString("date"));
				}
				break;			
			case REQ_CODE_UPLOAD_SEND:
				// 上传返回	
				if (RESULT_OK== resultCode) {
					sqlstr = query();
					//判断条件是否有效 
					if(sqlstr!=null&&sqlstr.length()>0){
						// Missing extra defaults to 0. With 30 rows shown and 1 uploaded,
						// LIST_UPLOAD refetches 29 rows.
						int uploadRownum = data.getIntExtra("rownum", 0);
						//按上传的行数减少记录数后重新查询
						mListener.onNoticeBindList(MyConstant.LIST_UPLOAD,uploadRownum);
					}	
				}					
				break;				
		 }
	}	
	
	/**
	 * 菜单键响应
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
		// One item keeps the options menu non-empty so that onMenuOpened is reached.
		menu.add("menu");	
        return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onMenuOpened(int featureId, Menu menu) 
	{
		//显示菜单
		if(mMoreView.isShowing()){
			mMoreView.dismiss();
		}else{
			mMoreView.showPopupMenu();
		}		
	    // Returning false suppresses the system menu; the popup toggled above is shown in its
	    // place.
	    return false;
    }

	/**
	* 初始化各界面元素
	*/
	private void setView()
	{
		//标题按钮
		buttonRight=(Button)findViewById(R.id.buttonRight);
		textViewTitle=(TextView)findViewById(R.id.textViewTitle);	
		mTxtListMsg = (TextView)findViewById(R.id.txt_list_msg);
		
		// Reuses the shared title bar: the right button opens the more menu and the left button
		// finishes the activity.
		buttonRight.setText("更多");
		textViewTitle.setText("发货信息管理");
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);
		
        //发货信息更多菜单
        mMoreView = new MoreMenuView(this);
        // Must run before any showPopupMenu call, since it sets the anchor and the popup content.
        mMoreView.setView(buttonRight);//创建布局	

		//查询框
		mQueryView = LayoutInflater.from(mContext).inflate(R.layout.activity_sendgoods_query, null);
	    editTextSendName=(EditText) mQueryView.findViewById(R.id.editSender);
	    editTextSendCardId=(EditText) mQueryView.findViewById(R.id.editSendCardId);
	    editTextReceiver=(EditText) mQueryView.findViewById(R.id.editReceive);
		editTextStartDate=(EditText) mQueryView.findViewById(R.id.editTextStartDate);
		editTextEndDate=(EditText) mQueryView.findViewById(R.id.editTextEndDate);
		radioButtonAll=(RadioButton) mQueryView.findViewById(R.id.rbtAll);
		radioButtonNoUpload=(RadioButton) mQueryView.findViewById(R.id.rbtNoUpload);
		radioButtonUpload=(RadioButton) mQueryView.findViewById(R.id.rbtUpload);
	    // Needs mQueryView already inflated, because the dialog embeds it.
	    createQueryDialog();
	    editTextStartDate.setOnClickListener(this);
	    editTextEndDate.setOnClickListener(this);   			
	}

	//初始化发货信息列表
	private void setListView() {
        mListView = (MyListView) findViewById(R.id.listView);
        mHandler = new Handler();
		mAdapter = new MyListViewAdapter(this, mData);
        mListener = new MyOnRefreshListener();
		/** 为ListView上下文菜单注册 */
		registerForContextMenu(mListView);
		// The list view receives the handler together with the adapter.
		mListView.setAdapter(mAdapter, mHandler);
        // Pull-to-refresh and load-more from the list view both arrive in this listener.
        mListView.setonRefreshListener(mListener);
        mListView.setOnItemClickListener(new MyListItemOnClickListener());
        // 启用快速滚动
        mListView.setFastScrollEnabled(true);
	}	
	
	//查询记录集
	private final class MyOnRefreshListener implements MyListView.OnUpdateListListener {

		/**
		 * Every operation except upload needs no row count, so 0 is passed.
		 */
		public void onNoticeBindList(int operFlag) {
			 onNoticeBindList(operFlag,0);
		}
		
		public void onNoticeBindList(int operFlag,int rownum) {
			// Progress shown here is closed in onBindList's finally block.
			mListView.startProgressDialog();
	         Bundle data = new Bundle();
	         // Keys "operFlag" and "rownum" carry the request to the list view.
	         data.putInt("operFlag", operFlag); 
	         data.putInt("rownum", rownum); 
	         mListView.bindList(data);				
		}

		@Override
		public void onRefresh() {
			 // Gestures take the same path as explicit reloads, so all loading stays in
			 // onBindList.
			 mListener.onNoticeBindList(MyConstant.LIST_REFRESH);
		}		

		@Override
		public void onLoadMore() {
			 mListener.onNoticeBindList(MyConstant.LIST_LOAD_MORE);
		}

    //查询数据 
		@Override
	    public void onBindList(int operFlag,int rownum) {
	         try { 
		         // Each flag sets the row window and whether mData is emptied; an unrecognised
		         // flag changes neither and still queries. Branches that use mData.size() read it
		         // before clearing.
		         if(MyConstant.LIST_REFRESH==operFlag){
		            //刷新
		            mStartRowIndex = 0;
		            mEndRowIndex = PAGE_RECORDS;
		            // A refresh drops any filters: mQuerySql goes back to the user restriction and
		            // the dialog fields are reset.
		            mQuerySql = filterStr;
		            mData.clear();
		            clearDialog();
		         }else if(MyConstant.LIST_LOAD_MORE==operFlag){
		            //加载更多
		            mStartRowIndex = mData.size();
		            mEndRowIndex = PAGE_RECORDS;
		         }else if(MyConstant.LIST_ADD==operFlag){
		            mStartRowIndex = 0;
		            // Fewer than 50 rows loaded asks for 50; with 80 loaded it asks for 81,
		            // leaving room for the added row.
		            mEndRowIndex = mData.size()<PAGE_RECORDS ? PAGE_RECORDS : mData.size()+1;
		            mQuerySql = filterStr;
		            mData.clear();
		            clearDialog();
		         }else if(MyConstant.LIST_EDIT==operFlag){
		            //重新查询
		            mStartRowIndex = 0;
		            // Asks for exactly the number of rows shown before the edit.
		            mEndRowIndex = mData.size();
		            mData.clear();
		         }else if(MyConstant.LIST_DELETE==operFlag){
			        //删除
			        mStartRowIndex = 0;
			        // One row fewer than before, for example 20 shown becomes 19 after a delete.
			        mEndRowIndex = mData.size()-1;
			        mData.clear();
		         }
		         else if(MyConstant.LIST_QUERY==operFlag){
		            //查询
		            mStartRowIndex = 0;
		            // Keeps the mQuerySql that query() just built and returns to the first page.
		            mEndRowIndex = PAGE_RECORDS;
		            mData.clear();
		         } 
		         else if(MyConstant.LIST_UPLOAD==operFlag){
				    //上传
				    mStartRowIndex = 0;
				    // Shrinks the window by the number of rows the upload reported.
				    mEndRowIndex = mData.size()-rownum;
				    mData.clear();
		         }			
				// The current mQuerySql is always passed, so load-more and edit stay within the
				// last query's conditions.
				List<Map<String, String>> elist = mPersonObj.getSendGoodsList(mQuerySql, null, 
						mStartRowIndex, mEndRowIndex);
				
				// A null or empty result leaves mData as it is, which after a clearing branch
				// means an empty list and a count of 0.
				if (elist != null && elist.size() > 0) {
					// Load-more appends to the existing rows; the other branches fill a list they
					// just emptied.
					if(MyConstant.LIST_LOAD_MORE==operFlag){
						//加载更多			
						for(Map<String,String> map: elist){
							mData.add(map);
						}
					}else{
						mData.addAll(elist);
					}
				}		
				//设置当前共计记录数
				mTxtListMsg.setText("当前共计："+mData.size()+"条记录");					
				//刷新列表						
				mAdapter.notifyDataSetChanged();
	            //通知listView刷新数据完毕；  
	            mListView.onRefreshComplete();
	            // Only refresh and query jump back to the top; edit, delete and upload keep the
	            // scroll position.
	            if(MyConstant.LIST_REFRESH==operFlag||
	            		MyConstant.LIST_QUERY==operFlag){
	            	mListView.setSelectionFromTop(0, 0);
	            }				
			} finally{
				// Closes the progress even if the fetch throws; the exception itself still
				// propagates.
				mListView.finishProgressDialog();
			}
		}		
	}

	//查询
	private String query(){
		//获取查询输入数据，单引号转义
	    String strSendName=editTextSendName.getText().toString().replace("'", "''");
	    // Doubling single quotes keeps input inside the SQL string literal, so O'Neil is sent as
	    // O''Neil.
	    String strSendCardId=editTextSendCardId.getText().toString().replace("'", "''");
	    String strReceiver=editTextReceiver.getText().toString().replace("'", "''");
	    // Every query starts from the user restriction; each text field that is not empty adds a
	    // substring match through LIKE '%value%'.
	    mQuerySql=filterStr;
	    if(strSendName.length()>0){
	    	mQuerySql +=" AND F_SENDPERSON LIKE '%"+strSendName+"%'";
	    }
	    if(strSendCardId.length()>0){
	    	mQuerySql +=" AND F_SENDIDCARD LIKE '%"+strSendCardId+"%'";
	    }
	    if(strReceiver.length()>0){
	    	mQuerySql +=" AND F_RECEIVEPERSON LIKE '%"+strReceiver+"%'";
	    }
    	//判断上传状态按钮
    	if(radioButtonNoUpload.isChecked()){
    		// The "all" radio button adds no upload condition.
    		mQuerySql +=" AND F_ISUPLOAD = '0'";
    	}else if(radioButtonUpload.isChecked()){
    		mQuerySql +=" AND F_ISUPLOAD = '1'";
    	}
	    //发货时间
	    String startDate=MyDateTime.toShort(editTextStartDate.getText().toString().trim()).replace("'", "''");
	    // Both dates go through MyDateTime.toShort; the start bound gets the suffix 0000 and the
	    // end bound 2359. With both dates set, a BETWEEN is used; with only one, a one-sided
	    // comparison.
	    String endDate=MyDateTime.toShort(editTextEndDate.getText().toString().trim()).replace("'", "''");
	    if(startDate.trim().length() > 0 && endDate.trim().length() > 0){
            mQuerySql += " AND (F_SENDTIME BETWEEN '"+startDate+"0000' AND '"+endDate+"2359')";
        }else{
            if(startDate.trim().length() > 0)
                mQuerySql += " AND F_SENDTIME>='"+startDate+"0000'";
            if(endDate.trim().length() > 0)
                mQuerySql += " AND F_SENDTIME<='"+endDate+"2359'";
        }
	    // The result is also left in mQuerySql, the field onBindList reads; callers only test it
	    // for emptiness.
	    return mQuerySql;
	}	
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){    	
    	// The code treats position as one ahead of mData's index, so row position 3 reads
    	// mData.get(2).
    	AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	int selectRow = acmi.position-1;  		    	
    	menu.setHeaderTitle(mData.get(selectRow).get("F_GOODSNOTE").toString());// 设置菜单显示的标题
    	// 参数：int groupId:组别, int itemId:项目编号, int order:显示顺序, CharSequence title:菜单文字,
    	if(mData.get(selectRow).get("F_ISUPLOAD").toString().equals("0")){
			// 上下文菜单加入上传选项
	    	menu.add(0, LIST_CONTEXT_MENU_UPLOAD, 0, "上传信息");	    		
	    	//未上传状态，才能修改信息    	
	    	menu.add(0, LIST_CONTEXT_MENU_EDIT, 1, "修改信息");
	    	// Rows not yet uploaded get upload, edit and delete; uploaded rows get delete only.
	    	menu.add(0, LIST_CONTEXT_MENU_DELETE, 2, "删除信息");
    	}else{
    		menu.add(0, LIST_CONTEXT_MENU_DELETE, 2, "删除信息");
    	}    	
    	super.onCreateContextMenu(menu, v, menuInfo);    	
    }
    
	@Override
    public boolean onContextItemSelected(MenuItem item) {
    	// Stays false when the row shows no id, so nothing is handled.
    	boolean ret=false;
    	AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	//显示行对应View 赋予ID的组件显示的文字
    	final String sendGoodsid = ((TextView) menuInfo.targetView.findViewById(R.id.txt_id)).getText().toString();
    	// The id and name are read back from the row's txt_id and txt_title views, which getView
    	// filled, rather than from mData.
    	final String name = ((TextView) menuInfo.targetView.findViewById(R.id.txt_title)).getText().toString();
    	if(sendGoodsid!=null && sendGoodsid.length() > 0){
	    	switch (item.getItemId()) {
                case LIST_CONTEXT_MENU_UPLOAD: {
                    //上传信息
					Intent intent = new Intent(SendGoodsListActivity.this, ComActivity.class);
                    // ComActivity gets the UPLOAD_SEND_GOODS type and the record id; its result
                    // arrives as REQ_CODE_UPLOAD_SEND carrying a "rownum" extra.
                    intent.putExtra("type", ComActivity.UPLOAD_SEND_GOODS);
                    intent.putExtra("key", sendGoodsid);
					startActivityForResult(intent, REQ_CODE_UPLOAD_SEND);
                    break;
                }
                //修改信息
    	        case LIST_CONTEXT_MENU_EDIT: {
    	        	Intent intent = new Intent(SendGoodsListActivity.this,SendGoodsEditActivity.class);
	        		// On a RESULT_OK return the edit triggers a LIST_EDIT reload.
	        		intent.putExtra("sendGoodsId", sendGoodsid);
				    startActivityForResult(intent,REQ_CODE_EDIT_SEND);
    	        	break;
    	        }
    	        case LIST_CONTEXT_MENU_DELETE:
    	        	// The delete itself runs only from the confirmation dialog's click listener.
    	        	MyMsg.confirm(mContext, "确定删除" + name + "的信息吗？", new DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(DialogInterface dialog, int whichButton) {  
                            // A new task is created for each confirmation, since an AsyncTask
                            // instance can be executed only once.
                            DelInfoTask task = new DelInfoTask(SendGoodsListActivity.this);  
                            try{
                                task.execute(sendGoodsid);  
                            }catch(Exception e){
                                MyLog.e("SendGoodsListActivity->onContextItemSelected()" + e.getMessage());
                            }
                        }  
                    });
    	        	break;
    	        default:
    	        	break;	        
    		}
	    	// The selection result is taken from the superclass call, even after one of the cases
	    	// above has run.
	    	ret=super.onContextItemSelected(item);
    	}
    	return ret;
    }
    
    //创建查询对话框
    private void createQueryDialog(){
    	// Built once and reused; the 取消 and 确定 buttons close it through controlDialog(dialog,
    	// true), while 清空 passes false so it stays open.
    	mAlertDlgQuery=new AlertDialog.Builder(this).create();
    	mAlertDlgQuery.setTitle("发货信息查询");
    	mAlertDlgQuery.setView(mQueryView, 0, 0, 0, 0);
    	mAlertDlgQuery.setButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				controlDialog(dialog,true);
			}
    	});
    	mAlertDlgQuery.setButton2("确定",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//查询
				String sql = query();
				//判断条件是否有效 
    		    if(sql!=null&&sql.length()>0){
					// Reloads the first page under the mQuerySql that query() has just stored.
					mListener.onNoticeBindList(MyConstant.LIST_QUERY);
    		    }
				controlDialog(dialog,true);
			}
    	});
    	mAlertDlgQuery.setButton3("清空", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				clearDialog();
				// Keeps the dialog on screen after clearing, so the user can enter new conditions.
				controlDialog(dialog,false);
			}
    	});
    }
    
	//删除
	class DelInfoTask extends AsyncTask<String, Void, Void> {
		/**
		 * The progress dialog shows in onPreExecute, the delete runs off the UI thread, and
		 * onPostExecute either reloads the list or reports failure.
		 */
		private Context context = null;
		private MyProgressDlg progress = null;
		private boolean taskRet = false;

		public DelInfoTask(Context context) {
		    this.context = context;
		    progress = new MyProgressDlg(context, "");
		}

		@Override
		protected void onPreExecute() {
		    progress.setMessage("正在删除发货信息...");
		    progress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
		    try {
			    // An exception leaves taskRet false, which produces the failure toast.
			    taskRet = mPersonObj.deleteSendGoods(params[0]);
		    } catch (Exception e) {
			    MyLog.e ("SendGoodsListActivity->doInBackground()" + e.getMessage());
		    }
		    return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (taskRet) {
		    	// LIST_DELETE refetches one row fewer than were shown, dropping the deleted
		    	// record.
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
    
	//清空查询框数据
	private void clearDialog(){
	    // Resets every condition and selects "all", so the next query() yields only the user
	    // restriction.
	    editTextSendName.setText(R.string.lab_empty);
	    editTextSendCardId.setText(R.string.lab_empty);
	    editTextReceiver.setText(R.string.lab_empty);
	    editTextStartDate.setText(R.string.lab_empty);
	    editTextEndDate.setText(R.string.lab_empty);
	    radioButtonAll.setChecked(true);
	}
    
	//控制关闭对话框
    private void controlDialog(DialogInterface dialog,boolean isClose){
   	   try{
           // Sets the private mShowing flag of the dialog's superclass; Dialog skips dismissing
           // while that flag is false, so false keeps the dialog open after a button click and
           // true lets it close. If the reflection fails, the trace is printed and the dialog
           // closes as usual.
           Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
           field.setAccessible(true);
           // 通过mShowing变量控制按钮点击后对话框是否关闭
           field.set(dialog,isClose);
   	   }catch(Exception e){
   		   e.printStackTrace();
   	   }
    }
    
    /**
     * 适配器
     */
	private final class MyListViewAdapter extends BaseAdapter {
		/**
		 * Holds the same list as mData, so the activity's changes show up here after
		 * notifyDataSetChanged.
		 */
		Context context;
		List<Map<String, String>> data;
		
		public MyListViewAdapter(Context context, List<Map<String, String>> data) {
			super();
			this.context = context;
			this.data = data;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated for every position.
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_express, null);
			// txt_id receives F_SENDID; the context menu and the item click read the record id
			// back from this view.
			TextView txtId = (TextView) view.findViewById(R.id.txt_id);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtMemo = (TextView) view.findViewById(R.id.txt_memo);
			TextView txtMemoRight = (TextView) view.findViewById(R.id.txt_memo_right);
			TextView txtMemoBottom = (TextView) view.findViewById(R.id.txt_memo_bottom);
			ImageView imgListImg = (ImageView) view.findViewById(R.id.img_list_img);
			try {
				String sendGoodsId = data.get(position).get("F_SENDID");
				String goodsNum = data.get(position).get("F_GOODSNUM");
				String goodsNote = data.get(position).get("F_GOODSNOTE");
				// F_SENDTIME is reformatted for display by MyDateTime.toLong.
				String sendGoodsTime = MyDateTime.toLong(data.get(position).get("F_SENDTIME"));
				String sendPerson = data.get(position).get("F_SENDPERSON");
				String upload;
				// Any value other than "0" is shown as uploaded.
				if(data.get(position).get("F_ISUPLOAD").equals("0")){
					upload = "未上传";
				}else{
					upload = "已上传";
				}
				// A sender name longer than 4 characters is cut to its first 4, so a 6-character
				// name shows 4.
				if(sendPerson.length()>4)
				   sendPerson = sendPerson.substring(0, 4);
				txtId.setText(sendGoodsId);
				txtTitle.setText(sendPerson + "—" + goodsNote);
				txtMemoRight.setText(goodsNum+"件");
				txtMemoRight.setVisibility(View.VISIBLE);
				txtMemo.setText(sendGoodsTime+"发货");
				txtMemoBottom.setText(upload);
				if(upload.equals("未上传")){
					imgListImg.setImageResource(R.drawable.goods);
				}else{
				    imgListImg.setImageResource(R.drawable.goods_upload);
				}
			} catch (Exception e) {
		        // A missing field throws inside the try, leaving the row with only the texts set
		        // before the failure.
		        MyLog.e("MyListViewAdapter->getView()" + e.getMessage());
			}
			return view;
		}
	}	
	
    /**
     * 列表项单击事件监听器
     */
    private final class MyListItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {          
            // Guards against opening the detail screen twice from one quick double tap.
            if (!MyClickUtils.isFastDoubleClick()) {
                Intent intent = new Intent(mContext,SendGoodsDetailActivity.class);
                // The row's txt_id text is passed as "sendId".
                intent.putExtra("sendId", ((TextView) view.findViewById(R.id.txt_id)).getText());
                startActivity(intent);
                // Scrolls the clicked row back to its current offset so the list keeps its place.
                mListView.setSelectionFromTop(position, view.getTop());
            }
        }
    }	   
    
	/**
	 * Popup offering 发货登记, which opens the add screen, and 发货查询, which shows the query dialog.
	 */
	private final class MoreMenuView extends PopupWindow {
		private Context mContext;
		private Button mAdd, mQuery;
		private View mAnchorView;
    
	    public MoreMenuView(Context context) {
		    super(context);
		    mContext = context;
	    }

	    public void setView(View anchorView) {
		    mAnchorView = anchorView;
    	    LayoutInflater inflater = 
					(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    //将指定的XML布局文件转化为View对象
		    View view = inflater.inflate(R.layout.activity_popup_more, null);
		    // Lets the content view take focus in touch mode, so the key listener receives the
		    // menu key.
		    view.setFocusableInTouchMode(true);
		    view.setOnKeyListener(mKeyListener);
		    setContentView(view);
		    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		    setFocusable(true);
		    setOutsideTouchable(true);
		    //使PopupWindow可以接受Touch Event：
		    setBackgroundDrawable(new BitmapDrawable());
		    //设置动画
		    setAnimationStyle(R.style.PopupMenuAnimation);
		    mAdd = (Button) view.findViewById(R.id.btnAdd);
		    mQuery = (Button) view.findViewById(R.id.btnQuery);
		    mAdd.setOnClickListener(mClickListener);
		    mQuery.setOnClickListener(mClickListener);
		    //发货信息业务功能
		    mAdd.setText("发货登记");
		    mQuery.setText("发货查询");
	    }

	    /** 
	     * 显示弹出菜单 
	     */  
	    public void showPopupMenu(){
	    	// Drops the popup 5 pixels below the anchor button.
	    	showAsDropDown(mAnchorView, 0, 5);
	    }
	    
	    /** 
	     * 隐藏弹出菜单 
	     */  
	    public void hidePopupMenu(){
		    if (isShowing()) {
		        dismiss();
		    }
	    }
    
	    /**
	     * 菜单事件监听器
	     */
	    private View.OnClickListener mClickListener = new View.OnClickListener(){
		    @Override
		    public void onClick(View v){
			    int id = v.getId();
			    // Compares against the two buttons' ids to tell which one was tapped.
			    if (mAdd.getId() == id) {
	                Intent sendGoodsIntent=new Intent(mContext,SendGoodsAddActivity.class);
	                startActivityForResult(sendGoodsIntent,REQ_CODE_ADD_SEND);
			    }else if(mQuery.getId() == id){
			    	//查询
			    	mAlertDlgQuery.show();
			    }
			    // Closes the popup after either action.
			    hidePopupMenu();
		    }
	    };
    
	    private View.OnKeyListener mKeyListener = new View.OnKeyListener(){
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event){
		    // The menu key closes the open popup; returning true marks every key event as handled.
		    if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()){
		        hidePopupMenu();
		    } 
	    	    return true;
	    	}
	    };
	}	
}
