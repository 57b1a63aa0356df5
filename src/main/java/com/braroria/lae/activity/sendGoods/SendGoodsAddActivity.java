/*
 * Collects one shipment's sender, goods and receiver details on three ViewPager pages and saves
 * them as a single SendGoodsInfo record through SendGoods. onCreate binds every view in setView
 * and then clears the form in initView. Picker fields start other activities for a result under
 * distinct request codes, and onActivityResult writes the returned extras back into the fields.
 * The save button runs check(), then SaveInfoTask reads the form on the UI thread, stores it in
 * the background and offers to continue or finish. isEdit, set by a successful save, picks the
 * result code whenever the activity finishes.
 */
package com.braroria.lae.activity.sendGoods;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.activity.CardIdActivity;
import com.braroria.lae.activity.DateTimeActivity;
import com.braroria.lae.activity.DicListActivity;
import com.braroria.lae.activity.RegionListActivity;
import com.braroria.lae.activity.TimePickerActivity;
import com.braroria.lae.impls.SendGoods;
import com.braroria.lae.impls.Settings;
import com.braroria.lae.models.SendGoodsInfo;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyText;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流发货录入界面
 */
public class SendGoodsAddActivity extends Activity implements View.OnClickListener {
	
	
	
	/**
	 * Top bar save button; setView labels it and routes its clicks to onClick, which starts the
	 * save.
	 */
	private Button buttonRight;
	private TextView textViewTitle;
	
	/**
	 * Sender page fields, bound from the sender page view in setView, not from the activity
	 * layout.
	 */
	private EditText editTextGoodsSender;
	private EditText editTextGoodsSendTel;
	private EditText editTextGoodsSendRegion;
	private EditText editTextGoodsSendAddress;
	private EditText editTextGoodsSendCompany;
	
	/**
	 * The card result fills these six fields at once; all but the home address also open their own
	 * picker when clicked.
	 */
	private EditText editTextGoodsIdCard;//证件号
	private EditText editTextGoodsSex;//性别
	private EditText editTextGoodsBirthday;//出生日期
	private EditText editTextGoodsRegion;//户籍地区
	private EditText editTextGoodsNation;//民族
	private EditText editTextGoodsAddress;//家庭地址
	
	/**
	 * Goods page fields; goods number, note, date and time are required by check().
	 */
	private EditText editTextGoodsNum;
	private EditText editTextGoodsNote;
	/**
	 * Clicking the photo goes to shootOrDelete, which either opens the camera or offers to delete
	 * the current photo.
	 */
	private ImageView imageViewGoodsPhoto;
	private EditText editTextSendGoodsDate;
	private EditText editTextSendGoodsTime;	
	
	/**
	 * Receiver page fields; only the region field opens a picker, and the region fills the
	 * address.
	 */
	private EditText editTextGoodsReceiver;
	private EditText editTextGoodsReceiveTel;
	private EditText editTextGoodsReceiveCompany;
	private EditText editTextGoodsReceiveRegion;
	private EditText editTextGoodsReceiveAddress;
	
	/**
	 * Its visibility doubles as the "photo taken" flag: shootOrDelete, initView, deletePhoto and
	 * SaveInfoTask all read or set it.
	 */
	private ImageView imageViewGoodsDelete;
	
	/**
	 * Each code must stay distinct, because onActivityResult routes every returned result by this
	 * value alone.
	 */
	private static final int REQ_CODE_CARDID       = 1; //身份证核验
	private static final int REQ_CODE_NATION       = 2; //民族
	private static final int REQ_CODE_REGION       = 3; //操作员区划
	private static final int REQ_CODE_SEND_DATE    = 4; //发货日期
	private static final int REQ_CODE_SEND_TIME    = 5; //发货时间
	private static final int REQ_CODE_GOODS_CAMERA = 6; //物品拍照
	private static final int REQ_CODE_RECEIVE_REGION	 = 7; //收货区划
	private static final int REQ_CODE_BIRTHDAY	 	 	 = 8; //发件人生日
	private static final int REQ_CODE_SEX	 				 = 9; //发件人性别
	private static final int REQ_CODE_HOMEREGION		 = 10; //户籍地区
	
	/**
	 * Shared helper used for the card region name lookup, for creating the record id and for
	 * storing the record.
	 */
	SendGoods mPersonObj;
	
	/**
	 * Starts false and turns true after the first successful save, even if the user then keeps
	 * entering more records.
	 */
	private boolean isEdit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because setView looks up the tab and pager views in it.
		setContentView(R.layout.activity_sendgoods);
		
		mPersonObj = new SendGoods();
		// setView must run before initView, since initView writes into the views that setView
		// binds.
		setView();
		initView();
		
	}


	@Override
	public void onClick(View v) {
		// Dropping a quick second tap keeps one tap from starting two pickers or two save tasks.
		if(MyClickUtils.isFastDoubleClick()) return;
		int viewId = v.getId();
		// Shared by the branches that only set a class and extras; the date, time and birthday
		// branches build their own.
		Intent intent = new Intent();
		if(R.id.buttonLeft== viewId){
						exit();
		}else if(editTextSendGoodsDate.getId() == viewId){
			// The date picker returns its choice in the "date" extra, read under
			// REQ_CODE_SEND_DATE.
			startActivityForResult(new Intent(this,DateTimeActivity.class), REQ_CODE_SEND_DATE);
		}else if(editTextSendGoodsTime.getId() == viewId){
			startActivityForResult(new Intent(this,TimePickerActivity.class), REQ_CODE_SEND_TIME);
			
		}else if(buttonRight.getId() == viewId){
			//保存
			if (check()) {
				// A new task is made on every save, since an AsyncTask instance can be executed
				// only once.
				SaveInfoTask task = new SaveInfoTask(this);
				try {
					task.execute();
				} catch (Exception x) {
					MyLog.e("SendGoodsAddActivity->saveInfo():"+x.getMessage());
				}
			}
		}else if(editTextGoodsSendRegion.getId() == viewId){
			// 发货地区
			intent.setClass(this, RegionListActivity.class);
			// Passes characters 3 to 6 of the company id as the region filter, so the id must be
			// at least 7 characters long or substring throws; level 4 here, whereas the home and
			// receive regions pass 0.
			intent.putExtra("region", Settings.getCompanyId(this).substring(3, 7));
			intent.putExtra("level", 4);
			startActivityForResult(intent,REQ_CODE_REGION);
		}else if(editTextGoodsIdCard.getId() == viewId){
			//身份验证
			intent.putExtra("cardid", editTextGoodsIdCard.getText().toString());
			intent.setClass(this, CardIdActivity.class);
			startActivityForResult(intent,REQ_CODE_CARDID);
		}else if(editTextGoodsSex.getId() == viewId){
			//性别
			intent.putExtra("title", "性别");
			// DicListActivity is told which dictionary table to list and returns the chosen entry
			// in its "value" extra.
			intent.putExtra("table", "T_Sex");
			intent.setClass(this, DicListActivity.class);
			startActivityForResult(intent,REQ_CODE_SEX);
		}else if(editTextGoodsBirthday.getId() == viewId){
			//出生日期
			Intent i = new Intent(this, DateTimeActivity.class);
			startActivityForResult(i,REQ_CODE_BIRTHDAY);
		}else if(editTextGoodsNation.getId() == viewId){
			//民族
			intent.putExtra("title", "民族");
			intent.putExtra("table", "T_Nation");
			intent.setClass(this, DicListActivity.class);
			startActivityForResult(intent,REQ_CODE_NATION);
		}else if(editTextGoodsRegion.getId() == viewId){
			//归属地区
			intent.setClass(this, RegionListActivity.class);
			intent.putExtra("region", Settings.getCompanyId(this).substring(3, 7));
			intent.putExtra("level", 0);
			// Same region filter as the send region, but level 0 and a different request code, so
			// the result goes to the home region fields.
			startActivityForResult(intent,REQ_CODE_HOMEREGION);
		}else if(editTextGoodsReceiveRegion.getId() == viewId){
			// 收货地区
			intent.setClass(this, RegionListActivity.class);
			intent.putExtra("region", Settings.getCompanyId(this).substring(3, 7));
			intent.putExtra("level", 0);
			// The receive region result fills both the region and the address field on the
			// receiver page.
			startActivityForResult(intent,REQ_CODE_RECEIVE_REGION);
		
		}else if(imageViewGoodsPhoto.getId() == viewId){
			//拍照或删除照片
			shootOrDelete();
		}
	}
	
	/**
	 * Confirms before leaving; the "是" (yes) button finishes, and "否" (no) just closes the dialog.
	 * RESULT_OK is returned only if a save succeeded during this visit.
	 */
	private void exit(){
		new AlertDialog.Builder(this).setTitle("确认")
				.setMessage("确定要放弃本次登记吗？")
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
						SendGoodsAddActivity.this.finish();
					}
				}).setPositiveButton("否", null).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch first checks RESULT_OK, so a cancelled picker leaves its field unchanged.
		switch (requestCode) {
		case REQ_CODE_CARDID:
			//货主身份证结果返回
			if (RESULT_OK == resultCode) {
				String cardId = data.getExtras().getString("cardid");
				editTextGoodsIdCard.setText(cardId);
				// From one card number: the region name comes from its first six characters, sex
				// "1" shows as "1 男" and any other value as "2 女", the birthday is converted with
				// MyDateTime.toLong, and the home address defaults to the region name.
				MyIDCard.ParseResult result = MyIDCard.parser(cardId);
				String region = mPersonObj.getRegionName(cardId.substring(0,6).toString());
				editTextGoodsSex.setText(result.sex.equals("1") ? "1 男" : "2 女");
				editTextGoodsBirthday.setText(MyDateTime.toLong(result.birthday));
				editTextGoodsRegion.setText(result.region + " " + region);
				editTextGoodsAddress.setText(region);//默认为户籍地址
			}
			break;
		case REQ_CODE_NATION:
			//民族
			if (RESULT_OK == resultCode) {
				editTextGoodsNation.setText(data.getExtras().getString(
						"value"));
			}
			break;
		case REQ_CODE_REGION:
			//操作员区划
			if (RESULT_OK == resultCode) {
				// The field holds "id name" joined by a space; the address is then derived from it
				// with MyText.getAfterStr using that space as separator.
				String regionInfo = data.getExtras().getString("region_id")+" "+data.getExtras().getString("region_name");
				editTextGoodsSendRegion.setText(regionInfo);
				editTextGoodsSendAddress.setText(MyText.getAfterStr(regionInfo, " "));
			}
			break;
		case REQ_CODE_SEND_DATE:
			//发货日期
			if(resultCode == RESULT_OK){
				editTextSendGoodsDate.setText(data.getExtras().getString("date"));
			}
			break;
		case REQ_CODE_SEND_TIME:
			//发货时间
			if(resultCode == RESULT_OK){
				editTextSendGoodsTime.setText(data.getExtras().getString("time"));
			}
			break;
		case REQ_CODE_GOODS_CAMERA:
			//物品拍照返回
			if (RESULT_OK == resultCode && data.hasExtra("src")) {
				String tmpPath = data.getStringExtra("src");
				Bitmap tmp = BitmapFactory.decodeFile(tmpPath);
				imageViewGoodsPhoto.setImageBitmap(tmp);
				imageViewGoodsDelete.setVisibility(View.VISIBLE);
				
				//备份照片
				String sdPath = MyFile.getSDPath();
				// The copy must come before the delete, because the temp file is the only source;
				// the backup path is the one deletePhoto removes and SaveInfoTask records.
				MyFile.copyFile(tmpPath, sdPath + "HDLAE/temp/" + "photoGSendGoods.jpg");
				MyFile.deleteFile(tmpPath);
			}
			break;
		case REQ_CODE_RECEIVE_REGION:
			//收货区划返回
			if(RESULT_OK == resultCode){
				String regionInfo = data.getExtras().getString("region_id")+" "+
						data.getExtras().getString("region_name");
				editTextGoodsReceiveRegion.setText(regionInfo);
				editTextGoodsReceiveAddress.setText(MyText.getAfterStr(regionInfo, " "));
			}
			break;
		case REQ_CODE_BIRTHDAY:
			//发件人生日
			if(resultCode == RESULT_OK){
				editTextGoodsBirthday.setText(data.getExtras().getString("date"));
			}
			break;
		case REQ_CODE_SEX:
			//性别
			if (RESULT_OK == resultCode) {
				editTextGoodsSex.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_HOMEREGION:
			
			//归属地区返回
			if(RESULT_OK == resultCode){
				String regionInfo = data.getExtras().getString("region_id")+" "+
						data.getExtras().getString("region_name");
				editTextGoodsRegion.setText(regionInfo);
				editTextGoodsAddress.setText(MyText.getAfterStr(regionInfo, " "));
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * Shown after a successful save. Continuing resets the form for another record in the same
	 * activity; isEdit stays true, so a later exit still returns RESULT_OK.
	 */
	private void continueAdd() {
		new AlertDialog.Builder(this).setTitle("确认").setMessage("登记成功，是否继续登记？")
				.setNegativeButton("是，继续登记", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// initView hides the delete icon, so the next record does not reference
						// the previous photo unless a new one is taken.
						initView();
					}
				}).setPositiveButton("稍后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
						SendGoodsAddActivity.this.finish();
					}
				}).show();
	}
	/**
	 * Moves the pager when a tab is clicked; the page change listener below then highlights the
	 * tab, so tabs follow both clicks and swipes.
	 */
	private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(mTabGoodsSender.getId() == id){
				mViewPager.setCurrentItem(VIEW_SENDER);
			}else if(mTabGoods.getId() == id){
				mViewPager.setCurrentItem(VIEW_GOODS);
			}else if(mTabGoodsReceiver.getId() == id){
				mViewPager.setCurrentItem(VIEW_RECEIVE);
			}
		}
	};
	/**
	 * Only page selection matters here; the scroll callbacks do nothing.
	 */
	private class PagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Maps the page index back to its tab, using the same VIEW_* indexes the pages were
			// added under.
			if(position == VIEW_SENDER){
				setTabItemState(mTabGoodsSender);
			}
			else if(VIEW_GOODS == position){
				setTabItemState(mTabGoods);
			}
			else if(VIEW_RECEIVE == position){
				setTabItemState(mTabGoodsReceiver);
			}
			
		}
		
	}
	/**
	 * Pager state: the three page views are inflated once and kept in mListViews for the whole
	 * activity.
	 */
	private ViewPager mViewPager;
	
	private SendGoodsPagerAdapter mPagerAdapter;
	private List<View> mListViews;
	private LayoutInflater mPagerInflater;
	private TextView mTabGoodsSender;
	private View mTabVGoodsSender;
	private TextView mTabGoods;
	private View mTabVGoods;
	private TextView mTabGoodsReceiver;
	private View mTabVGoodsReceiver;
	/**
	 * Page indexes; they must match the order in which setView adds the pages to mListViews.
	 */
	private static final int VIEW_SENDER	=0;
	private static final int VIEW_GOODS		= 1;
	private static final int VIEW_RECEIVE = 2;
	/**
	 * Binds the top bar, the tabs and the pager, then looks up each page's fields inside that
	 * page's own inflated view.
	 */
	private void setView() {
		buttonRight = (Button) findViewById(R.id.buttonRight);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		buttonRight.setText(getString(R.string.btn_save));
		textViewTitle.setText("发货登记");
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);
		
		
		//tab view
		mTabGoodsSender = (TextView) findViewById(R.id.tvSender);
		mTabVGoodsSender = findViewById(R.id.vSender);
		mTabGoods =  (TextView) findViewById(R.id.tvGoods);
		mTabVGoods =  findViewById(R.id.vGoods);
		mTabGoodsReceiver = (TextView) findViewById(R.id.tvReceiver);
		mTabVGoodsReceiver = findViewById(R.id.vReceiver);
		mTabGoodsSender.setOnClickListener(mTabItemClickListener);
		mTabGoods.setOnClickListener(mTabItemClickListener);
		mTabGoodsReceiver.setOnClickListener(mTabItemClickListener);
		//setView, and add view
		mListViews = new ArrayList<View>();
		mPagerInflater = getLayoutInflater();
		mListViews.add(mPagerInflater.inflate(R.layout.activity_sendgoods_page_sender, null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_sendgoods_page_goods, null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_sendgoods_page_receiver, null));
		
		mPagerAdapter = new SendGoodsPagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With the limit equal to the page count, no page is detached while the user swipes
		// between the three.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());
		
		//获取sender view
		View v = mListViews.get(VIEW_SENDER);
		editTextGoodsSender = (EditText) v.findViewById(R.id.editTextSendPerson);
		editTextGoodsSendTel = (EditText) v.findViewById(R.id.editTextSendTel);
		editTextGoodsSendRegion = (EditText) v.findViewById(R.id.editTextSendRegion);
		editTextGoodsSendAddress = (EditText) v.findViewById(R.id.editTextSendAddress);
		editTextGoodsSendCompany = (EditText) v.findViewById(R.id.editTextSendCompany);
		
		editTextGoodsIdCard = (EditText) v.findViewById(R.id.editTextSendCardId);
		editTextGoodsSex = (EditText) v.findViewById(R.id.editTextSendSex);
		editTextGoodsBirthday = (EditText) v.findViewById(R.id.editTextSendBirthday);
		editTextGoodsNation = (EditText) v.findViewById(R.id.editTextSendNation);
		editTextGoodsRegion = (EditText) v.findViewById(R.id.editTextSendHomeRegion);
		editTextGoodsAddress = (EditText) v.findViewById(R.id.editTextSendHomeAddress);
		
		// Only these fields open pickers; the other sender fields are typed directly.
		editTextGoodsIdCard.setOnClickListener(this);
		editTextGoodsSendRegion.setOnClickListener(this);
		editTextGoodsSex.setOnClickListener(this);
		editTextGoodsBirthday.setOnClickListener(this);
		editTextGoodsNation.setOnClickListener(this);
		editTextGoodsRegion.setOnClickListener(this);
		//获取goods view
		v = mListViews.get(VIEW_GOODS);
		editTextGoodsNum = (EditText) v.findViewById(R.id.editTextGoodsNum);
		editTextGoodsNote = (EditText) v.findViewById(R.id.editTextGoodsNote);
		imageViewGoodsPhoto = (ImageView) v.findViewById(R.id.imageViewGoodsPhoto);
		imageViewGoodsDelete = (ImageView) v.findViewById(R.id.imageViewGoodsDelete);
		editTextSendGoodsDate = (EditText) v.findViewById(R.id.editTextSendTime);
		editTextSendGoodsTime = (EditText) v.findViewById(R.id.editTextAddTime);
		editTextSendGoodsDate.setOnClickListener(this);
		editTextSendGoodsTime.setOnClickListener(this);
		imageViewGoodsPhoto.setOnClickListener(this);
		
		//获取receiver view
		v = mListViews.get(VIEW_RECEIVE);
		editTextGoodsReceiver = (EditText)v.findViewById(R.id.editTextReceiver);
		editTextGoodsReceiveTel = (EditText)v.findViewById(R.id.editTextReceiveTel);
		editTextGoodsReceiveCompany = (EditText)v.findViewById(R.id.editTextReceiveCompany);
		editTextGoodsReceiveRegion = (EditText)v.findViewById(R.id.editTextReceiveRegion);
		editTextGoodsReceiveAddress = (EditText)v.findViewById(R.id.editTextReceiveAddress);
		editTextGoodsReceiveRegion.setOnClickListener(this);
		
		
	}

	/**
	 * Resets the form for a new record, both on first start and after "continue" in continueAdd,
	 * and shows the sender page first.
	 */
	private void initView(){
		//默认发货人选项显示
		setTabItemState(mTabGoodsSender);
		mViewPager.setCurrentItem(VIEW_SENDER);
		editTextGoodsSender.setText("");
		editTextGoodsSendTel.setText("");
		editTextGoodsSendRegion.setText("");
		editTextGoodsSendAddress.setText("");
		editTextGoodsSendCompany.setText("");
		editTextGoodsIdCard.setText("");
		editTextGoodsSex.setText("");;
		editTextGoodsBirthday.setText("");
		// Nation starts on a fixed default entry rather than empty.
		editTextGoodsNation.setText("01 汉");
		editTextGoodsRegion.setText("");
		editTextGoodsAddress.setText("");
		editTextGoodsNum.setText("");
		editTextGoodsNote.setText("");
		// Date and time come from one getNowLong string: characters 0 to 10 go to the date field,
		// the rest to the time field.
		editTextSendGoodsDate.setText(MyDateTime.getNowLong().substring(0, 11));;
		editTextSendGoodsTime.setText(MyDateTime.getNowLong().substring(11));
		imageViewGoodsPhoto.setImageResource(R.drawable.photo_camera);
		imageViewGoodsDelete.setVisibility(View.GONE);
		editTextGoodsReceiver.setText("");
		editTextGoodsReceiveTel.setText("");
		editTextGoodsReceiveCompany.setText("");
		editTextGoodsReceiveRegion.setText("");
		editTextGoodsReceiveAddress.setText("");
		
	}
	
	/**
	 * Checks the sender page, then goods, then receiver; each page is only checked if the earlier
	 * ones passed, the first empty required field is reported, and the pager jumps to that page.
	 * Fields not listed here, such as the ID card, are optional.
	 */
	private boolean check() {
		boolean ret = true;
		//验证
		if (editTextGoodsSender.getText().length() <= 0) {
			showMsg("请输入发货人");
			ret = false;
		} else if (editTextGoodsSendTel.getText().length() <= 0) {
			showMsg("请输入联系电话");
			ret = false;
		}
		if(!ret){
			mListViews.get(VIEW_SENDER).requestFocus();
			mViewPager.setCurrentItem(VIEW_SENDER);
		}else{
			if(editTextGoodsNum.getText().length() <=0){
				showMsg("请输入物品数量");
				ret= false;
			}else if(editTextGoodsNote.getText().length() <= 0){
				showMsg("请输入物品描述");
				ret = false;
			}else if(editTextSendGoodsDate.getText().length() <= 0){
				showMsg("请选择发货时间");
				ret = false;
			}else if(editTextSendGoodsTime.getText().length() <= 0){
				// Date and time share one message, so an empty time field is reported the same as
				// an empty date.
				showMsg("请选择发货时间");
				ret = false;
			}
			if(!ret){
				mListViews.get(VIEW_GOODS).requestFocus();
				mViewPager.setCurrentItem(VIEW_GOODS);
			}else{
				if(editTextGoodsReceiver.getText().length() <= 0){
					showMsg("请输入收货人");
					ret = false;
				}else if(editTextGoodsReceiveTel.getText().length() <=0){
					showMsg("请输入联系电话");
					ret = false;
				}else if(editTextGoodsReceiveRegion.getText().length() <= 0){
					showMsg("请选择收货地区");
					ret = false;
				}else if(editTextGoodsReceiveAddress.getText().length() <= 0){
					showMsg("请选择收货地址");
					ret = false;
				}
				if(!ret){
					mListViews.get(VIEW_RECEIVE).requestFocus();
					mViewPager.setCurrentItem(VIEW_RECEIVE);
				}
			}
		}
						
		return ret;
	}
	private void showMsg(String msg) {
		MyMsg.toastS(this, msg);
	}
	/**
	 * Serves the pre-inflated pages; each page's view is its own key, so isViewFromObject is a
	 * plain identity check.
	 */
	private class SendGoodsPagerAdapter extends PagerAdapter {
		@Override
	    public int getCount() {
	        return mListViews.size();
	    }
		@Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }
		@Override
	    // 这个方法用来实例化页卡
	    public Object instantiateItem(View container, int position) {
	        ((ViewPager) container).addView(mListViews.get(position), 0);
	        return mListViews.get(position);
	    }
		@Override
	    // 这个方法用来销毁页卡
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView(mListViews.get(position));
	    }
		
	}
	/**
	 * When the delete icon is not GONE a photo exists and the delete prompt is shown; otherwise
	 * the camera opens.
	 */
	private void shootOrDelete() {
		if (View.GONE != imageViewGoodsDelete.getVisibility() &&  View.GONE != imageViewGoodsDelete.getVisibility()) {
			deletePhoto();
		} else {
			shootPhoto();
		}
	}
	
	/**
	 * Needs storage; makes sure the temp folder exists and removes any old temp file first, so the
	 * camera result never shows a stale image.
	 */
	private void shootPhoto(){
		if (!MyDevice.isHasSD()) {
			MyMsg.info(SendGoodsAddActivity.this, "请插入存储卡");
		} else {
			//取得设备存储路径（有卡有外置卡）
			String sdPath = MyFile.getSDPath();
			if(!MyFile.isExistPath(sdPath + "HDLAE/temp/")){
				MyFile.createDirectory(sdPath + "HDLAE/temp/");
			}
			String tmpPath = sdPath + "HDLAE/temp/" + "tempphoto.jpg";
			//删除原临时文件
			MyFile.deleteFile(tmpPath);
			//拍照
			Intent intent = new Intent(
					SendGoodsAddActivity.this,
					MyCameraPic.class);
			// The camera activity gets the target path in "src" and hands it back in the same
			// extra.
			intent.putExtra("src", tmpPath);
			startActivityForResult(intent, REQ_CODE_GOODS_CAMERA);
		}
	}
	/**
	 * After confirmation removes the backup photo, restores the camera icon and hides the delete
	 * icon, so the next save records no photo.
	 */
	private void deletePhoto(){
		MyMsg.confirm(SendGoodsAddActivity.this, "确定要删除照片吗？", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//删除照片
				String sdPath = MyFile.getSDPath();
				String tmpPath = sdPath + "HDLAE/temp/" + "photoGSendGoods.jpg";
				MyFile.deleteFile(tmpPath);
				imageViewGoodsPhoto.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.photo_camera));
				imageViewGoodsDelete.setVisibility(View.GONE);
				
			}
		});
	}
	/**
	 * Clears all six tab views, then selects the text and marker pair whose id matches; an unknown
	 * view leaves every tab unselected.
	 */
	private void setTabItemState(TextView v) {
		mTabGoodsSender.setSelected(false);
		mTabVGoodsSender.setSelected(false);
		mTabGoods.setSelected(false);
		mTabVGoods.setSelected(false);
		mTabGoodsReceiver.setSelected(false);
		mTabVGoodsReceiver.setSelected(false);
		if (mTabGoodsSender.getId() == v.getId()) {
			mTabGoodsSender.setSelected(true);
			mTabVGoodsSender.setSelected(true);
		} else if (mTabGoods.getId() == v.getId()) {
			mTabGoods.setSelected(true);
			mTabVGoods.setSelected(true);
		} else if (mTabGoodsReceiver.getId() == v.getId()) {
			mTabGoodsReceiver.setSelected(true);
			mTabVGoodsReceiver.setSelected(true);
		}
	}
	/**
	 * Builds the record from the form in onPreExecute, on the UI thread, because the views can
	 * only be read there. doInBackground only calls addSendGoods. The outcome is kept in taskRet
	 * and in the activity's isEdit field rather than the task's result type.
	 */
	class SaveInfoTask extends AsyncTask<Void, String, Void> {

		/**
		 * Task state: the context for settings and messages, the record being built, the spinner,
		 * and the save outcome.
		 */
		private Context context;
		private SendGoodsInfo send;
		private ProgressDialog progressDialog;
		private boolean taskRet;
		/**
		 * The spinner cannot be cancelled, so the user cannot touch the form while the save runs.
		 */
		public SaveInfoTask(Context context) {
			this.context = context;
			send = null;
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("正在保存发货信息...");
			progressDialog.show();
			send = new SendGoodsInfo();
			try {
				// The record id is created before any field is read, so a failure here also
				// discards the whole record.
				send.sendId = mPersonObj.createSendGoodsId(SendGoodsAddActivity.this);
				send.companyId = Settings.getCompanyId(context);
				send.terminalId = Settings.getTerminalId(context);
				
				send.sendPerson = editTextGoodsSender.getText().toString().trim();
				send.sendTel = editTextGoodsSendTel.getText().toString().trim();
				send.sendRegion = editTextGoodsSendRegion.getText().toString().trim();
				send.sendAddress = editTextGoodsSendAddress.getText().toString().trim();
				
				// A blank sender company falls back to the sender's name; for example an empty
				// company with sender "Li" stores "Li" in both.
				String sendCompany = editTextGoodsSendCompany.getText().toString().trim();
				if(sendCompany.length() <= 0){
					send.sendCompany = editTextGoodsSender.getText().toString().trim();
				}else{
					send.sendCompany = sendCompany;
				}
				send.sendIdCard = editTextGoodsIdCard.getText().toString().trim();
				send.sendSex = editTextGoodsSex.getText().toString().trim();
				// The birthday shown in the field is converted with MyDateTime.toShort before
				// storing.
				send.sendBirthday = MyDateTime.toShort(editTextGoodsBirthday.getText().toString().trim());
				send.sendHomeRegion = editTextGoodsRegion.getText().toString().trim();
				send.sendNation = editTextGoodsNation.getText().toString().trim();
				send.sendHomeAddress = editTextGoodsAddress.getText().toString().trim();
				
				send.goodsNum = editTextGoodsNum.getText().toString().trim();
				send.goodsNote = editTextGoodsNote.getText().toString().trim();
				// The send time is toShort of the date followed by the time with its colons
				// removed; for example a time of "14:30" adds "1430".
				send.sendTime = String.format("%s%s", 
						MyDateTime.toShort(editTextSendGoodsDate.getText().toString().trim()),
						editTextSendGoodsTime.getText().toString().trim().replace(":", ""));
				send.receivePerson = editTextGoodsReceiver.getText().toString().trim();
				send.receiveTel = editTextGoodsReceiveTel.getText().toString().trim();
				send.receiveRegion = editTextGoodsReceiveRegion.getText().toString().trim();
				send.receiveAddress = editTextGoodsReceiveAddress.getText().toString().trim();
				String receiveCompany = editTextGoodsReceiveCompany.getText().toString().trim();
				// A blank receiver company falls back to the receiver's name, as on the sender
				// side.
				if(receiveCompany.length() <=0){
					send.receiveCompany = editTextGoodsReceiver.getText().toString().trim();
				}else{
					send.receiveCompany = receiveCompany;
				}
				
				
				// Fixed values for every record saved here, with operator data taken from
				// Settings.
				send.terminalType = "2";
				send.operateId = Settings.getUserId(context);
				send.operateTime = MyDateTime.getNowShort(true);
				send.operatePerson = Settings.getUserName(context);
				send.operateIdCard = Settings.getCardId(context);
				send.isUpload = "0";
				
				// The photo path is stored only while the delete icon is visible, which tracks
				// whether the backup file was written.
				if(imageViewGoodsDelete.getVisibility() == View.VISIBLE){
					
					String sdPath = MyFile.getSDPath();
					String photoPath = sdPath + "HDLAE/temp/" + "photoGSendGoods.jpg";
					send.goodsPhoto = photoPath;
				}
				
			} catch (Exception ex) {
				MyLog.e("SendGoodsAddActivity->save()" + ex.getMessage());
				// A partly built record is not saved.
				send = null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// addSendGoods' result becomes taskRet. onPostExecute reads it to choose between
				// the continue dialog and the failure message. isEdit stays true once any save
				// succeeded, and exit() reads it to choose the activity result.
				taskRet = mPersonObj.addSendGoods(send);
				isEdit = isEdit || taskRet;
				
				
			} catch (Exception x) {
				MyLog.e("SendGoodsAddActivity->SaveInfoTask:"+x.getMessage());
			}finally {
				// Clearing the record in finally stops the task from holding it once the call
				// returns or throws.
				send = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// taskRet keeps its default false when addSendGoods threw, so that case also shows the
			// failure message.
			progressDialog.dismiss();
			if (taskRet) {
				continueAdd();
			} else {
				MyMsg.info(this.context, "发货信息登记失败");
			}
		}

		
	}
	
}
