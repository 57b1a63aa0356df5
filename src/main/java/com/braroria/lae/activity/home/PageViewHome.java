/*
 * Builds the home page of a tabbed home screen from an inflated layout, and routes taps on its
 * rows to list, settings and batch-upload screens. The class extends View but acts only as a
 * holder. getView inflates the layout and creates the Handler. initView then posts a task that
 * looks up every control, attaches one shared click listener, adjusts buttons for system users and
 * calls refreshView. refreshView writes each row's summary text from Home, then calls showView,
 * which hides rows according to the industry type from Settings. Each step reads fields the
 * previous one sets, so the calls must come in that order.
 */
package com.braroria.lae.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.activity.ComActivity;
import com.braroria.lae.activity.client.ClientListActivity;
import com.braroria.lae.activity.send.SendListActivity;
import com.braroria.lae.activity.sendGoods.SendGoodsListActivity;
import com.braroria.lae.activity.settings.SettingsSystemActivity;
import com.braroria.lae.activity.take.TakeListActivity;
import com.braroria.lae.activity.takeGoods.TakeGoodsListActivity;
import com.braroria.lae.activity.user.UserListActivity;
import com.braroria.lae.impls.Home;
import com.braroria.lae.impls.Settings;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyImageView;

public class PageViewHome extends View {
	
	/**
	 * Context given to the constructor; the click listener casts it to Activity, so it must be an
	 * Activity for any click to work.
	 */
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Root of the inflated layout; null until getView runs, and every findViewById in this class
	 * goes through it.
	 */
	private FrameLayout mLayout = null;
	/**
	 * Created in getView on the calling thread's Looper, so initView's task runs on that thread
	 * after the current message finishes.
	 */
	private Handler mHandler = null;
	
	/**
	 * Request code shared by all four batch-upload launches, so a result handler in the host
	 * activity cannot tell send, take, send-goods and take-goods uploads apart by this code alone.
	 */
	public static final int REQ_CODE_BATCH_UPLOAD = 1;
	
	// 公司信息
	private MyImageView mCompanyIcon;
	private Button mCompanySetting;
	private TextView mCompanyTip;
	
	// 用户信息
	private MyImageView mUserIcon;
	private Button mUserManage;
	private TextView mUserTip;
	
	// 客户信息
	private MyImageView mClientIcon;
	private Button mClientManage;
	private TextView mClientTip;
	
	// 寄件信息
	private MyImageView mSendIcon;
	private Button mSendManage,mSendBatchUpload;
	private TextView mSendTip;
	
	// 件件信息
	private MyImageView mTakeIcon;
	private Button mTakeManage,mTakeBatchUpload;
	private TextView mTakeTip;
	
	// 行邮寄件信息
	private MyImageView mSendGoodsIcon;
	private Button mSendGoodsManage,mSendGoodsBatchUpload;
	private TextView mSendGoodsTip;
	
	// 行邮件件信息
	private MyImageView mTakeGoodsIcon;
	private Button mTakeGoodsManage,mTakeGoodsBatchUpload;
	private TextView mTakeGoodsTip;
	
	public PageViewHome(Context context) {
		super(context);
		mContext = context;
	}
	
    public PageViewHome(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
    
    public PageViewHome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
    
    /**
     * Inflates with a null parent, so no parent layout params are applied until the caller
     * attaches the view. Calling it again replaces mLayout and mHandler, leaving controls found
     * earlier bound to the old layout.
     */
    public View getView() {
		mInflater = LayoutInflater.from(mContext);
    	mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_home, null);
		mHandler = new Handler();
    	return mLayout;
    }
    
    // 初始化控件
    public void initView(){
    	// Posting defers the lookups to a later turn of the message loop. Until this runs, every
    	// control field is null, and refreshView or a click would throw.
    	mHandler.post(new Runnable() {

			@Override
			public void run() {
				// 公司信息
				mCompanyIcon = (MyImageView)mLayout.findViewById(R.id.imgCompany);
				mCompanySetting = (Button)mLayout.findViewById(R.id.btnSettingCompany);
				mCompanyTip = (TextView)mLayout.findViewById(R.id.tvTipCompany);
				// The icon is given the same listener as the buttons; the listener tells the
				// sources apart only by view id.
				mCompanyIcon.setOnClickIntent(mOnClickListener);
				mCompanySetting.setOnClickListener(mOnClickListener);
				
				// 用户信息
				mUserIcon = (MyImageView)mLayout.findViewById(R.id.imgUser);
				mUserManage = (Button)mLayout.findViewById(R.id.btnManageUser);
				mUserTip = (TextView)mLayout.findViewById(R.id.tvTipUser);
				mUserIcon.setOnClickIntent(mOnClickListener);
				mUserManage.setOnClickListener(mOnClickListener);
				
				// 客户信息
				mClientIcon = (MyImageView)mLayout.findViewById(R.id.imgClient);
				mClientManage = (Button)mLayout.findViewById(R.id.btnManageClient);
				mClientTip = (TextView)mLayout.findViewById(R.id.tvTipClient);
				mClientIcon.setOnClickIntent(mOnClickListener);
				mClientManage.setOnClickListener(mOnClickListener);
				
				
				// 寄件信息
				mSendIcon = (MyImageView)mLayout.findViewById(R.id.imgSend);
				mSendManage = (Button)mLayout.findViewById(R.id.btnManageSend);
				mSendBatchUpload = (Button)mLayout.findViewById(R.id.btnBatchUploadSend);
				mSendTip = (TextView)mLayout.findViewById(R.id.tvTipSend);
				mSendIcon.setOnClickIntent(mOnClickListener);
				mSendManage.setOnClickListener(mOnClickListener);
				mSendBatchUpload.setOnClickListener(mOnClickListener);


				// 件件信息
				mTakeIcon = (MyImageView)mLayout.findViewById(R.id.imgTake);
				mTakeManage = (Button)mLayout.findViewById(R.id.btnManageTake);
				mTakeBatchUpload = (Button)mLayout.findViewById(R.id.btnBatchUploadTake);
				mTakeTip = (TextView)mLayout.findViewById(R.id.tvTipTake);
				mTakeIcon.setOnClickIntent(mOnClickListener);
				mTakeManage.setOnClickListener(mOnClickListener);
				mTakeBatchUpload.setOnClickListener(mOnClickListener);



				// 行邮寄件信息
				mSendGoodsIcon = (MyImageView)mLayout.findViewById(R.id.imgSendGoods);
				mSendGoodsManage = (Button)mLayout.findViewById(R.id.btnManageSendGoods);
				mSendGoodsBatchUpload = (Button)mLayout.findViewById(R.id.btnBatchUploadSendGoods);
				mSendGoodsTip = (TextView)mLayout.findViewById(R.id.tvTipSendGoods);
				mSendGoodsIcon.setOnClickIntent(mOnClickListener);
				mSendGoodsManage.setOnClickListener(mOnClickListener);
				mSendGoodsBatchUpload.setOnClickListener(mOnClickListener);

				// 行邮件件信息
				mTakeGoodsIcon = (MyImageView)mLayout.findViewById(R.id.imgTakeGoods);
				mTakeGoodsManage = (Button)mLayout.findViewById(R.id.btnManageTakeGoods);
				mTakeGoodsBatchUpload = (Button)mLayout.findViewById(R.id.btnBatchUploadTakeGoods);
				mTakeGoodsTip = (TextView)mLayout.findViewById(R.id.tvTipTakeGoods);
				mTakeGoodsIcon.setOnClickIntent(mOnClickListener);
				mTakeGoodsManage.setOnClickListener(mOnClickListener);
				mTakeGoodsBatchUpload.setOnClickListener(mOnClickListener);
				
				
				// 显示根据系统类型显示内容
				mLayout.findViewById(R.id.llWait).setVisibility(View.GONE);
				// Swaps the waiting placeholder for the scrollable body once all controls are
				// bound.
				mLayout.findViewById(R.id.svBody).setVisibility(View.VISIBLE);
				// "Y" marks a system user: the user row is shown and every manage and batch-upload
				// button is hidden, which leaves the company settings button. Any other value,
				// including lower-case "y", hides only the company settings button. A null return
				// would throw here.
				if(Settings.getIsSystem(mContext).equals("Y")){
					// 系统用户,显示用户信息并隐藏管理和批量上传按钮
					mLayout.findViewById(R.id.rlUser).setVisibility(View.VISIBLE);
					mClientManage.setVisibility(View.GONE);
					mSendManage.setVisibility(View.GONE);
					mTakeManage.setVisibility(View.GONE);
					mSendGoodsManage.setVisibility(View.GONE);
					mTakeGoodsManage.setVisibility(View.GONE);
					mTakeBatchUpload.setVisibility(View.GONE);
					mSendBatchUpload.setVisibility(View.GONE);
					mSendGoodsBatchUpload.setVisibility(View.GONE);
					mTakeGoodsBatchUpload.setVisibility(View.GONE);
				} else {
					// 隐藏公司设置
					mCompanySetting.setVisibility(View.GONE);
				}

				// 刷新数据
				refreshView();

			}
		});
    }
    
    // 显示视图
    public void showView(){
		// 显示业务范围
		String type = Settings.getIndustryType(mContext);
		// All five rows are made visible first, so a later call after the industry type changes
		// undoes rows that were hidden earlier.
		mLayout.findViewById(R.id.rlSend).setVisibility(View.VISIBLE);
		mLayout.findViewById(R.id.rlTake).setVisibility(View.VISIBLE);
		mLayout.findViewById(R.id.rlSendGoods).setVisibility(View.VISIBLE);
		mLayout.findViewById(R.id.rlTakeGoods).setVisibility(View.VISIBLE);
		mLayout.findViewById(R.id.rlClient).setVisibility(View.VISIBLE);
		// Type "1" keeps only the two goods rows. Type "2" keeps send, take and client and hides
		// the goods rows. Any other value, such as "3", leaves all five rows shown.
		if (type.equals("1")) {
			mLayout.findViewById(R.id.rlSend).setVisibility(View.GONE);
			mLayout.findViewById(R.id.rlTake).setVisibility(View.GONE);
			mLayout.findViewById(R.id.rlClient).setVisibility(View.GONE);
		}else if (type.equals("2")) {
			mLayout.findViewById(R.id.rlSendGoods).setVisibility(View.GONE);
			mLayout.findViewById(R.id.rlTakeGoods).setVisibility(View.GONE);
		}
    }
    
    // 刷新信息
    public void refreshView(){
    	// 刷新公司信息
    	mCompanyTip.setText(Home.getCompangInfo(mContext));
    	// 刷新寄件信息
    	mSendTip.setText(Home.getSendInfo(mContext));
		// 刷新件件信息
		mTakeTip.setText(Home.getTakeInfo(mContext));
		// 刷新行邮寄件信息
		mSendGoodsTip.setText(Home.getSendGoodsInfo(mContext));
		// 刷新行邮件件信息
		mTakeGoodsTip.setText(Home.getTakeGoodsInfo(mContext));
    	// 刷新用户信息
    	mUserTip.setText(Home.getUserInfo(mContext));
    	// 刷新客户信息
    	mClientTip.setText(Home.getClientInfo(mContext));

		// 显示视图
		showView();
    }

	/**
	 * One listener serves every button and icon. It compares the clicked view's id against each
	 * control's id, so the controls must have distinct ids in the layout.
	 */
	private final OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks that MyClickUtils judges to be a fast repeat are dropped entirely, with no
			// toast.
			if (!MyClickUtils.isFastDoubleClick()) { // 判断是否是重复连续点击
				int id = v.getId();
				// The cast happens before any branch, so a non-Activity context throws even for
				// the company controls.
				Activity act = (Activity)mContext;
				// 点击公司缩略图
				if(id == mCompanyIcon.getId()){
				}
				// 点击公司设置
				else if(id == mCompanySetting.getId()){
					// Company settings opens without Home.validate, so it works even when other
					// functions are blocked. The company icon matches the branch before this one
					// and does nothing.
					Intent i = new Intent(mContext,SettingsSystemActivity.class);
					mContext.startActivity(i);
				}else{
					// 验证功能是否能用
					if(!Home.validate(act)){
						// Shows Home.getMsg() as a short toast and stops, so no user, client, send
						// or take control opens anything when validation fails.
						MyMsg.toastS(act, Home.getMsg());
						return;
					}
					// 点击管理用户
					if(id == mUserIcon.getId()){
						
					}else if(id == mUserManage.getId()){
						// Separate if-chains follow rather than one else-if chain. Because the ids
						// differ, at most one chain matches, and icon ids land in empty branches
						// that open nothing.
						Intent i = new Intent(mContext,UserListActivity.class);
						mContext.startActivity(i);
					}
					// 点击客户列表
					if(id == mClientIcon.getId()){
						
					}else if(id == mClientManage.getId()){
						Intent i = new Intent(mContext,ClientListActivity.class);
						mContext.startActivity(i);
					}
					// 点击寄件
					if(id == mSendIcon.getId()){
						
					}
					else if(id == mSendManage.getId()){
						Intent i = new Intent(mContext,SendListActivity.class);
						mContext.startActivity(i);
					}
					// 点击寄件 - 批量导出
					else if(id == mSendBatchUpload.getId()){
						// Batch upload runs through ComActivity, which is chosen by the type extra
						// and started for a result on the host activity, so REQ_CODE_BATCH_UPLOAD
						// comes back to it.
						Intent i = new Intent(mContext,ComActivity.class);
						i.putExtra("type", ComActivity.UPLOAD_BATCH_SEND);
						i.putExtra("key", "");
				        act.startActivityForResult(i, REQ_CODE_BATCH_UPLOAD);
					}


					// 点击件件
					if(id == mTakeIcon.getId()) {

					}
					else if(id == mTakeManage.getId()){
						Intent i = new Intent(mContext,TakeListActivity.class);
						mContext.startActivity(i);
					}
					// 点击件件 - 批量导出
					else if(id == mTakeBatchUpload.getId()){
						// Same launch as the send upload, differing only in the UPLOAD_BATCH_TAKE
						// type constant.
						Intent i = new Intent(mContext,ComActivity.class);
						i.putExtra("type", ComActivity.UPLOAD_BATCH_TAKE);
						i.putExtra("key", "");
				        act.startActivityForResult(i, REQ_CODE_BATCH_UPLOAD);
					}



					// 点击行邮寄件
					if(id == mSendGoodsIcon.getId()){

					}
					else if(id == mSendGoodsManage.getId()){
						Intent i = new Intent(mContext,SendGoodsListActivity.class);
						mContext.startActivity(i);
					}
					// 点击行邮寄件 - 批量导出
					else if(id == mSendGoodsBatchUpload.getId()){
						// Same launch again, with the UPLOAD_BATCH_SEND_GOODS type constant.
						Intent i = new Intent(mContext,ComActivity.class);
						i.putExtra("type", ComActivity.UPLOAD_BATCH_SEND_GOODS);
						i.putExtra("key", "");
				        act.startActivityForResult(i, REQ_CODE_BATCH_UPLOAD);
					}


					// 点击行邮件件
					if(id == mTakeGoodsIcon.getId()) {

					}
					else if(id == mTakeGoodsManage.getId()){
						Intent i = new Intent(mContext,TakeGoodsListActivity.class);
						mContext.startActivity(i);
					}
					// 点击行邮件件 - 批量导出
					else if(id == mTakeGoodsBatchUpload.getId()){
						// Same launch again, with the UPLOAD_BATCH_TAKE_GOODS type constant.
						Intent i = new Intent(mContext,ComActivity.class);
						i.putExtra("type", ComActivity.UPLOAD_BATCH_TAKE_GOODS);
						i.putExtra("key", "");
				        act.startActivityForResult(i, REQ_CODE_BATCH_UPLOAD);
					}
				}
			}
		}
	};
    
    
}
