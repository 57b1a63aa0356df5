/*
 * Runs a four-page form for registering a received express item: receiver, taker (the person
 * collecting it), goods, and postal address. setView binds every control and must run before
 * initView, which resets the form and is also reused to start a new entry after a save. Clicks
 * open picker activities with startActivityForResult, and onActivityResult writes each result back
 * into its field. Photos live as fixed files under HDLAE/temp on the SD card, and the visibility
 * of each delete icon records whether a photo is present. Saving runs check(), then SaveInfoTask
 * builds a TakeExpressInfo on the UI thread, stores it through Take in the background, and may
 * also store a ClientInfo. continueAdd then either clears the form or finishes with a result based
 * on isEdit.
 */
package com.braroria.lae.activity.take;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braroria.lae.R;
import com.braroria.lae.activity.CardIdActivity;
import com.braroria.lae.activity.DateTimeActivity;
import com.braroria.lae.activity.DicListActivity;
import com.braroria.lae.activity.RegionListActivity;
import com.braroria.lae.activity.TimePickerActivity;
import com.braroria.lae.activity.client.ClientSelectorActivity;
import com.braroria.lae.impls.Client;
import com.braroria.lae.impls.Settings;
import com.braroria.lae.impls.Take;
import com.braroria.lae.models.ClientInfo;
import com.braroria.lae.models.IDCard;
import com.braroria.lae.models.TakeExpressInfo;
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
 * 收件信息登记
 * */

public class TakeAddActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Request codes must all differ, because onActivityResult tells results apart only by this
	 * number. The client camera and goods camera requests both open MyCameraPic and differ only in
	 * which code they use.
	 */
	private static final int REQ_CODE_CAMERA = 3; // 拍照
	private static final int REQ_CODE_READCARD = 5; // 读卡
	private static final int REQ_CODE_CARDID = 1; // 身份证号
	private static final int REQ_CODE_NATION = 2; // 民族
	private static final int REQ_CODE_REGION = 4; // 收件人省市区
	private static final int REQ_CODE_TRANSPORT = 11; // 运输方式
	private static final int REQ_CODE_POST_REGION = 12; // 邮寄地址
	private static final int REQ_CODE_TAKE_DATE = 6; // 收件日期
	private static final int REQ_CODE_TAKE_TIME = 7; // 收件时间
	private static final int REQ_CODE_TAKE_FIND = 8; // 查找客户
	private static final int REQ_CODE_GOODS_CAMERA = 10; // 货物拍照

	// 界面控件
	private Button btnFindReceivePerson; // 查找客户
	private Button buttonReader; // 读卡
	private Button buttonRight; // 保存
	private CheckBox checkSaveCompany; // 保存为企业客户
	private CheckBox checkSavePerson; // 保存为个人客户
	private CheckBox checkInstead; // 代领
	private EditText editTextAddress; // 住址
	private EditText editTextExpressId; // 快递单号
	private EditText editTextGoodsNote; // 货物描述
	private EditText editTextGoodsNum; // 货物数量
	private EditText editTextIdCard; // 身份证号
	private EditText editTextNation; // 民族
	private EditText editTextPersonName; // 领件人姓名
	private EditText editTextPostAddress; // 邮寄地址
	private EditText editTextPostCompany; // 邮寄人公司名称
	private EditText editTextPostPerson; // 邮寄人姓名
	private EditText editTextPostRegion; // 邮寄省市区
	private EditText editTextPostTel;// 邮寄人电话
	private EditText editTextReceiveAddress; // 收件人地址
	private EditText editTextReceiveCompany; // 收件人公司名称
	private EditText editTextReceiveDate; // 收件日期
	private EditText editTextReceivePerson; // 收件人
	private EditText editTextReceiveRegion; // 收件人省市区
	private EditText editTextReceiveTel; // 收件人联系电话
	private EditText editTextReceiveTime; // 收件时间
	private EditText editTextTel; // 联系电话
	private EditText editTextTransMode; // 运输方式
	/**
	 * The visibility of this icon doubles as the "client photo present" flag. shootOrDelete,
	 * saveClient and SaveInfoTask all read it, so showing or hiding it changes what gets saved.
	 */
	private ImageView imageViewDelete; // 客户照片删除按钮
	/**
	 * The goods-photo flag works the same way: shootOrDelete and SaveInfoTask read its visibility
	 * to decide whether photoGTake.jpg belongs to the record.
	 */
	private ImageView imageViewGoodsDelete; // 物品照片删除按钮
	private ImageView imageViewGoodsPhoto; // 物品照片显示
	private ImageView imageViewPhoto; // 客户照片显示
	private TextView textViewTitle;// 标题

	/**
	 * Each tab label is paired with an indicator view (mTabV*). setTabItemState toggles the
	 * selected state of both together.
	 */
	private TextView mTabReceiver; // 收件信息
	private TextView mTabTaker; // 领件人
	private TextView mTabGoods; // 物品
	private TextView mTabPost; // 邮寄地址

	private View mTabVReceiver;
	private View mTabVTaker;
	private View mTabVGoods;
	private View mTabVPost;

	/**
	 * The pager hosts the four page views in mListViews, which are inflated once in setView and
	 * never recreated.
	 */
	private ViewPager mViewPager;
	private LayoutInflater mPagerInflater;
	private List<View> mListViews;
	private TakePagerAdapter mPagerAdapter;
	/**
	 * mPersonObj supplies take ids, region names looked up by ID card prefix, and addTake.
	 * mClientObj supplies client lookup, client photos, client ids and addClient.
	 */
	Take mPersonObj;// 领取信息对象
	Client mClientObj;// 客户信息对象

	/**
	 * These constants are both pager positions and indexes into mListViews, so they must match the
	 * order in which setView inflates the pages.
	 */
	private static final int VIEW_RECEIVER = 0;
	private static final int VIEW_TAKE = 1;
	private static final int VIEW_GOODS = 2;
	private static final int VIEW_POST = 3;

	/** 标记记录是否有修改 */
	private boolean isEdit = false;

	/**
	 * setView has to come before initView, because initView writes to the controls that setView
	 * finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take);
		// 领件人信息对象
		mPersonObj = new Take();
		// 客户信息对象
		mClientObj = new Client();
		setView();
		initView();
	}

	@Override
	public void onClick(View v) {
		// Every branch below is skipped while isFastDoubleClick() reports true, including save and
		// all picker launches.
		if (MyClickUtils.isFastDoubleClick()) {
			return;
		}

		int id = v.getId();

		// Most branches share this one Intent and set their own target class on it. The client
		// finder and the card reader build their own.
		Intent intent = new Intent();
		if (R.id.buttonLeft == id) {// 退出
			exit();
		} else if (editTextReceiveDate.getId() == id) {// 日期控件
			intent.setClass(TakeAddActivity.this, DateTimeActivity.class);
			startActivityForResult(intent, REQ_CODE_TAKE_DATE);
		} else if (editTextReceiveTime.getId() == id) {// 时间控件
			intent.setClass(TakeAddActivity.this, TimePickerActivity.class);
			startActivityForResult(intent, REQ_CODE_TAKE_TIME);
		} else if (buttonRight.getId() == id) {// 保存按钮
			// check() already shows the message and moves to the failing page, so nothing more is
			// needed here.
			if (!check()) {
				return;
			}
			// 保存收件人信息
			SaveInfoTask task = new SaveInfoTask(TakeAddActivity.this);
			// AsyncTask runs onPreExecute synchronously inside execute() on this thread. Any
			// exception escaping it therefore ends up here and is only logged.
			try {
				task.execute();
			} catch (Exception x) {
				MyLog.e("TakeAddActivity->saveInfo():" + x.getMessage());
			}
		} else if (editTextReceiveRegion.getId() == id) {// 收件人省市区
			intent.setClass(TakeAddActivity.this, RegionListActivity.class);
			// The region picker gets four characters of the company id, from index 3 to 6; for
			// example "ABCDEFGH" yields "DEFG". substring throws if the id is shorter than 7
			// characters. The receiver picker asks for level 4, while the postal picker further
			// down asks for level 0.
			intent.putExtra("region", Settings.getCompanyId(TakeAddActivity.this)
					.substring(3, 7));
			intent.putExtra("level", 4);
			startActivityForResult(intent, REQ_CODE_REGION);
		} else if (editTextIdCard.getId() == id) {// 领件人身份证号码
			// The current text is passed in so CardIdActivity starts from it. The result returns
			// under the "cardid" extra.
			intent.putExtra("cardid", editTextIdCard.getText().toString());
			intent.setClass(TakeAddActivity.this, CardIdActivity.class);
			startActivityForResult(intent, REQ_CODE_CARDID);
		} else if (editTextNation.getId() == id) {// 领件人民族
			// DicListActivity is driven only by a title and a table name, and its pick comes back
			// in the "value" extra. Transport mode uses the same pattern.
			intent.putExtra("title", "民族");
			intent.putExtra("table", "T_Nation");
			intent.setClass(TakeAddActivity.this, DicListActivity.class);
			startActivityForResult(intent, REQ_CODE_NATION);
		} else if (btnFindReceivePerson.getId() == id) {// 搜索企业个人
			// ClientSelectorActivity returns the chosen client id as "value", which findClient
			// then loads.
			Intent intentClient = new Intent(TakeAddActivity.this,
					ClientSelectorActivity.class);
			intentClient.putExtra("title", "客户");
			intentClient.putExtra("table", "T_ClientInfo");
			startActivityForResult(intentClient, REQ_CODE_TAKE_FIND);
		} else if (editTextTransMode.getId() == id) {// 运输方式
			intent.putExtra("title", "运输方式");
			intent.putExtra("table", "T_TransportMode");
			intent.setClass(TakeAddActivity.this, DicListActivity.class);
			startActivityForResult(intent, REQ_CODE_TRANSPORT);
		} else if (editTextPostRegion.getId() == id) {// 邮寄省市区
			intent.setClass(TakeAddActivity.this, RegionListActivity.class);
			intent.putExtra("region", Settings.getCompanyId(TakeAddActivity.this)
					.substring(3, 7));
			intent.putExtra("level", 0);
			startActivityForResult(intent, REQ_CODE_POST_REGION);
		} else if (imageViewPhoto.getId() == id) {// 拍照
			// "0" selects the client photo and "1" the goods photo. shootOrDelete either takes a
			// new photo or offers to delete the current one.
			shootOrDelete("0");
		} else if (buttonReader.getId() == id) {// 读卡
			try {
				// This is an implicit action that some installed reader app must handle. When
				// nothing handles it, startActivityForResult throws ActivityNotFoundException,
				// which is reported as the reader not being installed.
				Intent intentReadCard = new Intent("com.braroria.action.CVR");
				startActivityForResult(intentReadCard, REQ_CODE_READCARD);
			} catch (Exception e) {
				MyMsg.info(TakeAddActivity.this, "未安装读卡器");
			}
		} else if (imageViewGoodsPhoto.getId() == id) {// 货物拍照
			shootOrDelete("1");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same confirmation dialog as the title-bar button.
		// Returning true stops the default immediate finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_POST_REGION:// 邮寄省市区县
			if (RESULT_OK == resultCode) {
				// The region field holds the id and name joined by a single space; for example
				// "A1" and "North" give "A1 North". The address field is prefilled with what
				// getAfterStr returns for that text split on a space.
				String region = data.getExtras().getString("region_id") + " "
						+ data.getExtras().getString("region_name");
				editTextPostRegion.setText(region);
				editTextPostAddress.setText(MyText.getAfterStr(region, " "));
			}
			break;
		case REQ_CODE_REGION:// 收件人省市区
			if (RESULT_OK == resultCode) {
				String region = data.getExtras().getString("region_id") + " "
						+ data.getExtras().getString("region_name");
				editTextReceiveRegion.setText(region);
				editTextReceiveAddress.setText(MyText.getAfterStr(region, " "));
			}
			break;
		case REQ_CODE_CARDID:
			if (RESULT_OK == resultCode) {
				String cardId = data.getExtras().getString("cardid");
				editTextIdCard.setText(cardId);
				// The first six characters of the card number are looked up as a region name to
				// prefill the address. substring throws if the returned number is shorter than six
				// characters.
				String regionName = mPersonObj.getRegionName(cardId.substring(0, 6).toString());
				editTextAddress.setText(regionName);
			}
			break;
		case REQ_CODE_NATION:
			if (RESULT_OK == resultCode) {
				editTextNation.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_TRANSPORT:
			if (RESULT_OK == resultCode) {
				editTextTransMode.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_TAKE_DATE:
			if (resultCode == RESULT_OK) {
				editTextReceiveDate.setText(data.getExtras().getString("date"));
			}
			break;
		case REQ_CODE_TAKE_TIME:
			if (resultCode == RESULT_OK) {
				editTextReceiveTime.setText(data.getExtras().getString("time"));
			}
			break;
		case REQ_CODE_TAKE_FIND:// 查找客户
			if (RESULT_OK == resultCode) {
				findClient(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_READCARD:// 读卡
			// Any result other than RESULT_CANCELED counts as a read. The card arrives as JSON in
			// the "idcard" extra and is mapped onto IDCard by Gson.
			if (RESULT_CANCELED != resultCode) {
				String idcardJson = data.getStringExtra("idcard");
				if (idcardJson != null && idcardJson.trim().length() > 0) {
					Gson gson = new Gson();
					IDCard idcard = gson.fromJson(idcardJson, IDCard.class);
					if (idcard != null) {
						editTextIdCard.setText(idcard.id.trim());
						editTextPersonName.setText(idcard.name.trim());
						// The nation is shown as code, space, name, the same form as the "01 汉"
						// default set by initView.
						editTextNation.setText(idcard.nationCode + " "
								+ idcard.nation);
						editTextAddress.setText(idcard.address.trim());
						// Order matters here. The card photo is copied to photoTake.jpg first and
						// only then moved to photoClient.jpg, because the move removes the source
						// file. The take record uses the first file and the client record uses the
						// second.
						if (MyFile.isExistFile(idcard.photoPath.trim())) {
							Bitmap bt = BitmapFactory.decodeFile(idcard.photoPath);
							imageViewPhoto.setImageBitmap(bt);
							MyFile.copyFile(idcard.photoPath, MyFile.getSDPath()
									+ "HDLAE/temp/" + "photoTake.jpg");
							MyFile.moveFile(idcard.photoPath, MyFile.getSDPath()
									+ "HDLAE/temp/" + "photoClient.jpg");
							imageViewDelete.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			break;
		case REQ_CODE_CAMERA:// 拍照
			// The camera returns the path it wrote to in "src". That file is copied to both temp
			// names and then deleted, so the next shot starts without a leftover file.
			if ((RESULT_OK == resultCode) && (data.hasExtra("src"))) {
				String src = data.getStringExtra("src");
				// 显示图片
				Bitmap bt = BitmapFactory.decodeFile(src);
				imageViewPhoto.setImageBitmap(bt);
				// 显示删除图标，标记照片有效
				imageViewDelete.setVisibility(View.VISIBLE);
				// 拍摄照片复制到临时文件夹以便操作
				MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/"
						+ "photoTake.jpg");
				// 处理照片
				MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/"
						+ "photoClient.jpg");
				MyFile.deleteFile(src);
			}
			break;
		case REQ_CODE_GOODS_CAMERA:// 货物拍照
			// A goods photo is copied only to photoGTake.jpg, the single file the take record uses
			// for goods.
			if ((RESULT_OK == resultCode) && (data.hasExtra("src"))) {
				String src = data.getStringExtra("src");
				// 显示图片
				Bitmap bt = BitmapFactory.decodeFile(src);
				imageViewGoodsPhoto.setImageBitmap(bt);
				// 显示删除图标，标记照片有效
				imageViewGoodsDelete.setVisibility(View.VISIBLE);
				// 拍摄照片复制到临时文件夹以便操作
				MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/"
						+ "photoGTake.jpg");
				MyFile.deleteFile(src);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// This keeps the two save-as-client boxes mutually exclusive. Checking one clears the
		// other, and unchecking leaves the other alone, so both may be off. The nested
		// setChecked(false) re-enters this method with an unchecked box and does nothing further.
		switch (buttonView.getId()) {
		case R.id.ckSavePerson:
			if (checkSavePerson.isChecked()) {
				checkSaveCompany.setChecked(false);
			}
			break;
		case R.id.ckSaveCompany:
			if (checkSaveCompany.isChecked()) {
				checkSavePerson.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	/** 取消登记 */
	private void exit() {
		// The button labelled "是" (yes) finishes the activity. It returns RESULT_OK if any take
		// was stored during this session (isEdit), otherwise RESULT_CANCELED. The "否" (no) button
		// only closes the dialog.
		new AlertDialog.Builder(this).setTitle("确认")
				.setMessage("确定要放弃本次登记吗？")
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TakeAddActivity.this.setResult(isEdit ? RESULT_OK
								: RESULT_CANCELED);
						TakeAddActivity.this.finish();
					}
				}).setPositiveButton("否", null).show();
	}

	/**
	 * 询问是否继续登记
	 * 
	 * @param msg
	 *            提示信息
	 * */
	private void continueAdd(String msg) {
		// Shown after a successful save. "Continue" calls initView to clear the form for another
		// entry. "Later" finishes with the same isEdit-based result that exit uses.
		new AlertDialog.Builder(TakeAddActivity.this).setTitle("确认")
				.setMessage(msg)
				.setNegativeButton("是，继续登记", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initView();
					}
				}).setPositiveButton("稍后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TakeAddActivity.this.setResult(isEdit ? RESULT_OK
								: RESULT_CANCELED);
						TakeAddActivity.this.finish();
					}
				}).show();
	}

	/** 设置控件 */
	private void setView() {
		// 标题栏按钮初始化
		buttonRight = (Button) findViewById(R.id.buttonRight);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		// 显示按钮
		buttonRight.setText(getString(R.string.btn_save));
		textViewTitle.setText("收件登记");
		// The left title button is not kept in a field; onClick recognises it by R.id.buttonLeft.
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		// 新增页面控件初始化
		// 切换卡
		mTabReceiver = (TextView) findViewById(R.id.tvReceiver);
		mTabVReceiver = findViewById(R.id.vReceiver);

		mTabTaker = (TextView) findViewById(R.id.tvTaker);
		mTabVTaker = findViewById(R.id.vTaker);

		mTabGoods = (TextView) findViewById(R.id.tvGoods);
		mTabVGoods = findViewById(R.id.vGoods);

		mTabPost = (TextView) findViewById(R.id.tvPost);
		mTabVPost = findViewById(R.id.vPost);

		// Tab clicks only move the pager. The highlight follows through
		// PagerChangeListener.onPageSelected.
		mTabReceiver.setOnClickListener(mTabItemClickListener);
		mTabTaker.setOnClickListener(mTabItemClickListener);
		mTabGoods.setOnClickListener(mTabItemClickListener);
		mTabPost.setOnClickListener(mTabItemClickListener);

		// 初始化各个分页界面
		mListViews = new ArrayList<View>();
		mPagerInflater = getLayoutInflater();
		// The inflation order fixes the page positions used by the VIEW_* constants. Pages are
		// inflated without a parent because the adapter attaches them later.
		mListViews.add(mPagerInflater.inflate(
				R.layout.activity_take_page_receiver, null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_take_page_take,
				null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_page_goods,
				null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_take_page_post,
				null));

		mPagerAdapter = new TakePagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The offscreen limit equals the page count, so all four pages stay attached and keep
		// their entered text while the user swipes between them.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		// 页面View控件初始化
		// 收件信息
		View vReceiver = mListViews.get(VIEW_RECEIVER);
		// Controls are looked up inside each page view, not the activity, because the pages are
		// not yet part of the activity's view tree.
		editTextExpressId = (EditText) vReceiver
				.findViewById(R.id.editTextExpressId);
		// 收件人姓名
		editTextReceivePerson = (EditText) vReceiver
				.findViewById(R.id.editTextReceivePerson);
		// 收件人联系电话
		editTextReceiveTel = (EditText) vReceiver
				.findViewById(R.id.editTextReceiveTel);
		// 收件人省市区
		editTextReceiveRegion = (EditText) vReceiver
				.findViewById(R.id.editTextReceiveRegion);
		// 收件人详细地址
		editTextReceiveAddress = (EditText) vReceiver
				.findViewById(R.id.editTextReceiveAddress);
		// 收件人公司名称
		editTextReceiveCompany = (EditText) vReceiver
				.findViewById(R.id.editTextReceiveCompany);
		// 收件日期
		editTextReceiveDate = (EditText) vReceiver
				.findViewById(R.id.editTextReceiveTime);
		// 收件时间
		editTextReceiveTime = (EditText) vReceiver
				.findViewById(R.id.editTextAddTime);
		// 保存个人，保存企业
		checkSavePerson = (CheckBox) vReceiver.findViewById(R.id.ckSavePerson);
		// The date field is bound to layout id editTextReceiveTime and the time field to
		// editTextAddTime, as the lookups above show.
		checkSaveCompany = (CheckBox) vReceiver.findViewById(R.id.ckSaveCompany);
		// 查找收件人
		btnFindReceivePerson = (Button) vReceiver.findViewById(R.id.btnFindReceiver);

		// 保存客户选项绑定事件
		checkSavePerson.setOnCheckedChangeListener(this);
		checkSaveCompany.setOnCheckedChangeListener(this);
		// 省市区、日期、时间绑定点击事件
		editTextReceiveRegion.setOnClickListener(this);
		// Clicking the date or time field opens DateTimeActivity or TimePickerActivity, and the
		// choice is written back in onActivityResult.
		editTextReceiveDate.setOnClickListener(this);
		editTextReceiveTime.setOnClickListener(this);
		// 查找收件人绑定点击事件
		btnFindReceivePerson.setOnClickListener(this);
		// 领件人信息
		View vTake = mListViews.get(VIEW_TAKE);
		// Taker page. The card number and nation fields open pickers on click, and the photo and
		// reader button also go through onClick.
		editTextPersonName = (EditText) vTake
				.findViewById(R.id.editTextTakeName);
		editTextIdCard = (EditText) vTake.findViewById(R.id.editTextIdCard);
		editTextNation = (EditText) vTake.findViewById(R.id.editTextNation);
		editTextAddress = (EditText) vTake.findViewById(R.id.editTextAddress);
		editTextTel = (EditText) vTake.findViewById(R.id.editTextTel);
		imageViewPhoto = (ImageView) vTake.findViewById(R.id.imageViewPhoto);
		imageViewDelete = (ImageView) vTake.findViewById(R.id.imageViewDelete);
		buttonReader = (Button) vTake.findViewById(R.id.btnReadCard);
		checkInstead = (CheckBox) vTake.findViewById(R.id.ckInstead);

		// The client photo view acts as a button: it shoots when there is no photo and offers
		// deletion when there is one.
		editTextIdCard.setOnClickListener(this);
		editTextNation.setOnClickListener(this);
		imageViewPhoto.setOnClickListener(this);
		buttonReader.setOnClickListener(this);

		// 物品信息
		View vGoods = mListViews.get(VIEW_GOODS);
		// Goods page. Only transport mode and the goods photo react to clicks; the count and note
		// fields are free text.
		editTextGoodsNum = (EditText) vGoods.findViewById(R.id.editTextGoodsNum);
		editTextGoodsNote = (EditText) vGoods.findViewById(R.id.editTextGoodsNote);
		editTextTransMode = (EditText) vGoods.findViewById(R.id.editTextTransMode);
		imageViewGoodsPhoto = (ImageView) vGoods.findViewById(R.id.imageViewGoodsPhoto);
		imageViewGoodsDelete = (ImageView) vGoods.findViewById(R.id.imageViewGoodsDelete);
		editTextTransMode.setOnClickListener(this);
		imageViewGoodsPhoto.setOnClickListener(this);

		// 邮寄地址
		View vPost = mListViews.get(VIEW_POST);
		// Postal page. Only the region field is clickable; its result also prefills the postal
		// address.
		editTextPostPerson = (EditText) vPost.findViewById(R.id.editTextPostPerson);
		editTextPostTel = (EditText) vPost.findViewById(R.id.editTextPostTel);
		editTextPostCompany = (EditText) vPost.findViewById(R.id.editTextPostCompany);
		editTextPostRegion = (EditText) vPost.findViewById(R.id.editTextPostRegion);
		editTextPostAddress = (EditText) vPost.findViewById(R.id.editTextPostAddress);
		editTextPostRegion.setOnClickListener(this);
	}

	/** 初始化控件 */
	private void initView() {
		// The highlight is set directly, because the pager does not report a page change when it
		// is already on the first page.
		setTabItemState(mTabReceiver);
		mViewPager.setCurrentItem(VIEW_RECEIVER);
		editTextExpressId.setText("");
		editTextReceivePerson.setText("");
		editTextReceiveTel.setText("");
		editTextReceiveRegion.setText("");
		editTextReceiveAddress.setText("");
		editTextReceiveCompany.setText("");
		editTextPersonName.setText("");
		editTextIdCard.setText("");
		editTextNation.setText("01 汉");
		editTextAddress.setText("");
		editTextTel.setText("");
		// Hiding both delete icons marks the form as having no photos, so files left in HDLAE/temp
		// are no longer attached to the next save.
		imageViewPhoto.setImageResource(R.drawable.photo_camera);
		imageViewDelete.setVisibility(View.GONE);
		editTextGoodsNum.setText("");
		editTextGoodsNote.setText("");
		editTextTransMode.setText("");
		// The current time text is split at index 11. Characters 0 to 10 go to the date field and
		// the rest to the time field. SaveInfoTask later joins the two back into takeTime.
		editTextReceiveDate
				.setText(MyDateTime.getNowLong().substring(0, 11));
		editTextReceiveTime.setText(MyDateTime.getNowLong().substring(11));
		imageViewGoodsPhoto
				.setImageResource(R.drawable.photo_camera);
		imageViewGoodsDelete.setVisibility(View.GONE);
		editTextPostPerson.setText("");
		editTextPostTel.setText("");
		editTextPostCompany.setText("");
		editTextPostRegion.setText("");
		editTextPostAddress.setText("");
		// Clearing both boxes does not trigger the mutual-exclusion logic, which reacts only when
		// a box is checked.
		checkSaveCompany.setChecked(false);
		checkSavePerson.setChecked(false);
	}

	/** 必填项判断 */
	private boolean check() {
		// Validation is page by page. The receiver page is checked first, and the taker page only
		// if the receiver page passes, so at most one message appears. The goods and postal pages
		// have no required fields.
		boolean ret = true;
		String cardId = editTextIdCard.getText().toString().trim();
		// Non-empty numbers that are not 18 characters long are converted with toCardId18, but
		// only into this local copy. It is used only for the emptiness test below, and the saved
		// record keeps the text as entered.
		if (cardId.length() > 0 && cardId.length() != 18) {
			cardId = MyIDCard.toCardId18(editTextIdCard.getText().toString()
					.trim());
		}

		// The first empty required field wins. Date and time share the same prompt.
		if (editTextExpressId.getText().length() <= 0) {// 快递单号
			showMsg("请输入快递单号");
			ret = false;
		} else if (editTextReceivePerson.getText().length() <= 0) {// 收件人姓名
			showMsg("请输入收件人");
			ret = false;
		} else if (editTextReceiveTel.getText().length() <= 0) {// 收件人联系电话
			showMsg("请输入联系电话");
			ret = false;
		} else if (editTextReceiveDate.getText().length() <= 0) {// 收件日期
			showMsg("请选择收件时间");
			ret = false;
		} else if (editTextReceiveTime.getText().length() <= 0) {// 收件时间
			showMsg("请选择收件时间");
			ret = false;
		}
		// On failure the pager returns to the receiver page so the missing field is visible.
		if (!ret) {
			mListViews.get(VIEW_RECEIVER).requestFocus();
			mViewPager.setCurrentItem(VIEW_RECEIVER);
		} else {
			// The taker must have a name and a card number; all other taker fields are optional.
			if (editTextPersonName.getText().length() <= 0) {// 签收人
				showMsg("请输入签收人");
				ret = false;
			} else if (cardId.length() <= 0) {// 身份证号
				showMsg("请输入身份证号");
				ret = false;
			}
			if (!ret) {
				mViewPager.setCurrentItem(VIEW_TAKE);
				mListViews.get(VIEW_TAKE).requestFocus();
			} else if (!ret) {
				mViewPager.setCurrentItem(VIEW_POST);
				mListViews.get(VIEW_POST).requestFocus();
			}
		}
		return ret;
	}

	/**
	 * 提示消息
	 * 
	 * @param msg
	 *            提示信息文字
	 */
	private void showMsg(String msg) {
		MyMsg.toastS(TakeAddActivity.this, msg);
	}

	/**
	 * 照片操作，拍照或删除
	 * 
	 * @param type
	 *            照片类型，0-客户照片，1-货物照片
	 * */
	private void shootOrDelete(String type) {
		// && binds tighter than ||, so each type checks only its own icon. For example, type "1"
		// with a client photo present but no goods photo still opens the goods camera.
		if ((imageViewDelete.getVisibility() == View.GONE) && type.equals("0")
				|| ((imageViewGoodsDelete.getVisibility() == View.GONE) && type
						.equals("1"))) {
			shootPhoto(type);
		} else {
			if (type.equals("0")) {
				deletePhoto();
			} else if (type.equals("1")) {
				deleteGoodsPhoto();
			}
		}
	}

	/**
	 * 照片拍摄
	 * 
	 * @param type
	 *            照片类型，0-客户照片，1-货物照片
	 * */
	private void shootPhoto(String type) {
		// A storage card is required, and the HDLAE/temp folder is created on first use.
		if (!MyDevice.isHasSD()) {
			MyMsg.info(TakeAddActivity.this, "请插入存储卡");
			return;
		}
		// 判断临时照片文件夹是否存在，若不存在则新建
		String sdPath = MyFile.getSDPath();
		if (!MyFile.isExistPath(sdPath + "HDLAE/temp/")) {
			MyFile.createDirectory(sdPath + "HDLAE/temp/");
		}
		// The camera is told to write to this fixed path through the "src" extra, and
		// onActivityResult reads "src" back.
		String tempPhoto = sdPath + "HDLAE/temp/" + "tempphoto.jpg";
		// 删除临时照片，避免照片错乱
		MyFile.deleteFile(tempPhoto);

		int cameraType;
		Intent intent = new Intent();

		// Any type other than "0" uses the goods camera request code.
		if (type.equals("0")) {// 客户照片
			cameraType = REQ_CODE_CAMERA;
		} else {// 物品照片
			cameraType = REQ_CODE_GOODS_CAMERA;
		}

		intent.setClass(this, MyCameraPic.class);
		intent.putExtra("src", tempPhoto);
		startActivityForResult(intent, cameraType);
	}

	/** 删除客户照片 */
	private void deletePhoto() {
		// On confirmation, only photoTake.jpg is deleted. photoClient.jpg may remain, but hiding
		// the icon stops saveClient from referencing it.
		MyMsg.confirm(TakeAddActivity.this, "确定要删除照片吗？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyFile.deleteFile(MyFile.getSDPath()
								+ "HDLAE/temp/" + "photoTake.jpg");
						imageViewPhoto.setImageBitmap(BitmapFactory
								.decodeResource(getResources(),
										R.drawable.photo_camera));
						imageViewDelete.setVisibility(View.GONE);
					}
				});
	}

	/** 删除物品照片 */
	private void deleteGoodsPhoto() {
		// On confirmation, photoGTake.jpg is deleted and the icon hidden, so SaveInfoTask leaves
		// goodsPhoto unset.
		MyMsg.confirm(TakeAddActivity.this, "确定要删除照片吗？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyFile.deleteFile(MyFile.getSDPath()
								+ "HDLAE/temp/" + "photoGTake.jpg");
						imageViewGoodsPhoto.setImageBitmap(BitmapFactory
								.decodeResource(getResources(),
										R.drawable.photo_camera));
						imageViewGoodsDelete.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 查找客户信息
	 * 
	 * @param clientId
	 *            客户ID
	 * */
	private void findClient(String clientId) {
		// A client counts as found only when it has a non-empty clientId. Its data fills both the
		// receiver and taker pages, and a stored photo is copied to both temp names, the same as a
		// camera shot.
		ClientInfo client = mClientObj.getClientDetail(clientId);
		if (client != null && client.clientId != null
				&& client.clientId.length() > 0) {
			// 收件人信息
			editTextReceiveCompany.setText(client.clientCompany);
			editTextReceivePerson.setText(client.clientName);
			editTextReceiveTel.setText(client.clientTel);
			editTextReceiveRegion.setText(client.clientRegion);
			editTextReceiveAddress.setText(client.clientAddress);

			// 客户信息
			editTextPersonName.setText(client.personName);
			editTextIdCard.setText(client.idCard);
			editTextNation.setText(client.nation);
			editTextAddress.setText(client.address);

			Bitmap bt = mClientObj.getPhoto(clientId);
			if (bt != null && bt.getHeight() > 0) {
				imageViewPhoto.setImageBitmap(bt);
				// The stored photo path is the client's save folder, then the id, then ".jpg"; for
				// example folder "/p/" and id "C9" give "/p/C9.jpg".
				String photoFile = String.format("%s%s.jpg",
						mClientObj.getSavePhotoPath(clientId), clientId);
				MyFile.copyFile(photoFile, MyFile.getSDPath()
						+ "HDLAE/temp/" + "photoTake.jpg");
				MyFile.copyFile(photoFile, MyFile.getSDPath()
						+ "HDLAE/temp/" + "photoClient.jpg");
				imageViewDelete.setVisibility(View.VISIBLE);
			} else {
				// Without a photo, bg_photo_normal is shown instead of the photo_camera image used
				// by initView. The icon is hidden, so the next tap shoots a new photo.
				imageViewPhoto.setImageResource(R.drawable.bg_photo_normal);
				imageViewDelete.setVisibility(View.GONE);
			}
		} else {
			MyMsg.toastSC(TakeAddActivity.this, "该客户不存在或已被删除");
			// An unknown client finishes the whole activity, without the exit dialog and without
			// calling setResult.
			this.finish();
		}
	}

	/**
	 * 切换卡点击事件
	 */
	private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the page changes here; onPageSelected then updates the highlight.
			int id = v.getId();
			if (mTabReceiver.getId() == id) {
				mViewPager.setCurrentItem(VIEW_RECEIVER);
			} else if (mTabTaker.getId() == id) {
				mViewPager.setCurrentItem(VIEW_TAKE);
			} else if (mTabGoods.getId() == id) {
				mViewPager.setCurrentItem(VIEW_GOODS);
			} else if (mTabPost.getId() == id) {
				mViewPager.setCurrentItem(VIEW_POST);
			}
		}
	};

	/**
	 * 切换卡背景
	 * 
	 * @param v
	 *            当前切换卡
	 */
	private void setTabItemState(TextView v) {
		// All eight views are cleared first. A view that is none of the four tabs leaves nothing
		// selected.
		mTabReceiver.setSelected(false);
		mTabVReceiver.setSelected(false);
		mTabTaker.setSelected(false);
		mTabVTaker.setSelected(false);
		mTabGoods.setSelected(false);
		mTabVGoods.setSelected(false);
		mTabPost.setSelected(false);
		mTabVPost.setSelected(false);

		if (mTabReceiver.getId() == v.getId()) {
			mTabReceiver.setSelected(true);
			mTabVReceiver.setSelected(true);
		} else if (mTabTaker.getId() == v.getId()) {
			mTabTaker.setSelected(true);
			mTabVTaker.setSelected(true);
		} else if (mTabGoods.getId() == v.getId()) {
			mTabGoods.setSelected(true);
			mTabVGoods.setSelected(true);
		} else if (mTabPost.getId() == v.getId()) {
			mTabPost.setSelected(true);
			mTabVPost.setSelected(true);
		}
	}

	/** 保存企业或个人客户 */
	private boolean saveClient() {
		// This method runs from SaveInfoTask.doInBackground, off the UI thread. It returns
		// addClient's result, or false if anything inside the try throws.
		boolean ret = false;
		ClientInfo client = new ClientInfo();
		// The card is parsed outside the try, so a failure here propagates to doInBackground's
		// catch rather than the one below.
		MyIDCard.ParseResult cardIdInfo = MyIDCard.parser(editTextIdCard
				.getText().toString().trim());
		try {
			client.clientId = mClientObj.createClientId(TakeAddActivity.this);
			client.companyId = Settings.getCompanyId(TakeAddActivity.this);
			client.terminalId = Settings.getTerminalId(TakeAddActivity.this);
			// Only called when one box is checked. Type "0" gets a fixed company label; type "1"
			// uses the receiver company, or a fixed label when that field is blank.
			if (checkSavePerson.isChecked()) {// 个人客户
				client.clientType = "0";
				client.clientCompany = "个人客户";
			} else if (checkSaveCompany.isChecked()) {// 企业客户
				client.clientType = "1";
				if (editTextReceiveCompany.getText().toString().trim().length() <= 0) {
					client.clientCompany = "企业客户";
				} else {
					client.clientCompany = editTextReceiveCompany.getText()
							.toString().trim();
				}
			}

			client.clientName = editTextReceivePerson.getText().toString()
					.trim();// 联系人
			client.clientTel = editTextReceiveTel.getText().toString().trim();// 电话
			client.clientRegion = editTextReceiveRegion.getText().toString()
					.trim();// 省市区
			client.clientAddress = editTextReceiveAddress.getText().toString()
					.trim();// 详细地址
			client.memo = "由收件信息管理添加";
			client.personName = editTextPersonName.getText().toString().trim();// 客户姓名
			client.idCard = editTextIdCard.getText().toString().trim();// 身份证号
			// A parsed sex of "1" becomes "1 男"; any other value becomes "2 女".
			client.sex = cardIdInfo.sex.equals("1") ? "1 男" : "2 女";// 性别
			client.birthday = cardIdInfo.birthday;// 生日
			client.region = cardIdInfo.region;// 省市区
			client.nation = editTextNation.getText().toString().trim();// 民族
			client.address = editTextAddress.getText().toString().trim();// 详细地址
			client.terminalType = "2";
			client.useNum = "0";
			client.operateTime = MyDateTime.getNowShort(true);
			client.operatePerson = Settings.getUserName(TakeAddActivity.this);
			client.operateIdCard = Settings.getCardId(TakeAddActivity.this);
			// The client record uses photoClient.jpg, and only while the client photo icon is
			// visible.
			if (imageViewDelete.getVisibility() == View.VISIBLE) {
				client.photo = MyFile.getSDPath() + "HDLAE/temp/"
						+ "photoClient.jpg";
			}
			ret = mClientObj.addClient(client);
		} catch (Exception ex) {
			MyLog.e("TakeAddActivity->saveClient()" + ex.getMessage());
		}
		return ret;
	}

	/**
	 * 领件信息表页面Adapter
	 */
	private class TakePagerAdapter extends PagerAdapter {
		/**
		 * The page count comes from mListViews, so adding a page means inflating it in setView and
		 * adding a VIEW_* constant.
		 */
		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so plain identity is enough
			// here.
			return (view == object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}
	}

	/**
	 * 领件信息表页面滑动监听
	 */
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Only onPageSelected does work; the other callbacks are required by the interface.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == VIEW_RECEIVER) {
				setTabItemState(mTabReceiver);
			} else if (VIEW_TAKE == position) {
				setTabItemState(mTabTaker);
			} else if (VIEW_GOODS == position) {
				setTabItemState(mTabGoods);
			} else if (VIEW_POST == position) {
				setTabItemState(mTabPost);
			}
		}
	}

	/** 保存收件信息 */
	class SaveInfoTask extends AsyncTask<Void, String, Void> {
		/**
		 * take is built on the UI thread in onPreExecute and consumed in doInBackground. msg and
		 * taskRet are written in the background and read in onPostExecute.
		 */
		private Context context;
		private ProgressDialog progressDialog;
		private TakeExpressInfo take;
		private String msg;
		private boolean taskRet;

		/**
		 * The spinner cannot be cancelled, so it stays until onPostExecute dismisses it.
		 */
		public SaveInfoTask(Context context) {
			this.context = context;
			take = null;
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("正在保存收件信息...");
			progressDialog.show();
			take = new TakeExpressInfo();
			// Parsing happens outside the try, so a failure here escapes onPreExecute and reaches
			// the catch around execute() in onClick.
			MyIDCard.ParseResult cardIdInfo = MyIDCard
					.parser(editTextIdCard.getText().toString().trim());
			// The record is assembled from every page. The order id is upper-cased ("ab12" becomes
			// "AB12"). takeTime is toShort of the date followed by the time without colons
			// ("08:30" becomes "0830"). takeType is "1" when the proxy box is checked.
			try {
				// 领件信息ID
				take.takeId = mPersonObj.createTakeId(TakeAddActivity.this);
				// 公司ID
				take.companyId = Settings.getCompanyId(context);
				// 终端ID
				take.terminalId = Settings.getTerminalId(context);
				// 快递单号
				take.expressOrderId = editTextExpressId.getText().toString()
						.trim().toUpperCase();
				// 收件人姓名
				take.receivePerson = editTextReceivePerson.getText().toString()
						.trim();
				// 收件人联系电话
				take.receiveTel = editTextReceiveTel.getText().toString()
						.trim();
				// 收件人省市区县ID和名称
				take.receiveRegion = editTextReceiveRegion.getText().toString()
						.trim();
				// 收件人详细地址
				take.receiveAddress = editTextReceiveAddress.getText()
						.toString().trim();
				// 收件公司名称
				take.receiveCompany = editTextReceiveCompany.getText()
						.toString().trim();
				// 收件日期时间
				take.takeTime = String.format("%s%s",
						MyDateTime.toShort(editTextReceiveDate.getText()
								.toString().trim()), editTextReceiveTime
								.getText().toString().trim().replace(":", ""));
				// 签收人姓名
				take.takePerson = editTextPersonName.getText().toString().trim();
				// 签收人身份证号
				take.takeIdCard = editTextIdCard.getText().toString().trim();
				// 签收人性别
				take.takeSex = cardIdInfo.sex.equals("1") ? "1 男" : "2 女";
				// 签收人生日
				take.takeBirthday = cardIdInfo.birthday;
				// 签收人省市区县
				take.takeRegion = cardIdInfo.region;
				// 签收人民族
				take.takeNation = editTextNation.getText().toString().trim();
				// 签收人详细地址
				take.takeAddress = editTextAddress.getText().toString().trim();
				// 签收人电话
				take.takeTel = editTextTel.getText().toString().trim();
				// 是否代领件
				take.takeType = checkInstead.isChecked() ? "1" : "0"; // 0-否，1-是
				// 货物数量
				take.goodsNum = editTextGoodsNum.getText().toString().trim();
				// 货物描述
				take.goodsNote = editTextGoodsNote.getText().toString().trim();
				// 运输方式
				take.transportMode = editTextTransMode.getText().toString()
						.trim();
				// 邮寄地址人姓名
				take.postPerson = editTextPostPerson.getText().toString()
						.trim();
				// 邮寄地址电话
				take.postTel = editTextPostTel.getText().toString().trim();
				// 邮寄地址公司
				take.postCompany = editTextPostCompany.getText().toString()
						.trim();
				// 邮寄地址省市区县
				take.postRegion = editTextPostRegion.getText().toString()
						.trim();
				// 邮寄地址详细地址
				take.postAddress = editTextPostAddress.getText().toString()
						.trim();
				// 终端类型
				take.terminalType = "2";
				// 操作用户ID
				take.operateId = Settings.getUserId(context);
				// 操作时间
				take.operateTime = MyDateTime.getNowShort(true);
				// 操作用户名称
				take.operatePerson = Settings.getUserName(context);
				// 操作人员身份证号
				take.operateIdCard = Settings.getCardId(context);
				// 是否已上传
				take.isUpload = "0";
				// Photo paths are set only when the matching delete icon is visible; otherwise
				// they stay unset.
				if (imageViewDelete.getVisibility() == View.VISIBLE) {
					// 客户照片--全路径名
					take.takePhoto = MyFile.getSDPath() + "HDLAE/temp/"
							+ "photoTake.jpg";
				}
				if (imageViewGoodsDelete.getVisibility() == View.VISIBLE) {
					// 物品照片--全路径名
					take.goodsPhoto = MyFile.getSDPath() + "HDLAE/temp/"
							+ "photoGTake.jpg";
				}
			} catch (Exception ex) {
				MyLog.e("TakeAddActivity->save()" + ex.getMessage());
				// A partly built record is not saved.
				take = null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// taskRet records whether the take was stored, and isEdit whether any was. A client
				// record is attempted only after that succeeds, and a client failure leaves the
				// stored take in place with a different message.
				taskRet = mPersonObj.addTake(take);
				isEdit = isEdit || taskRet;
				// The default success text stays unless a client save is attempted.
				msg = "登记成功，是否继续登记？";
				if (taskRet) {
					if (checkSaveCompany.isChecked()
							|| checkSavePerson.isChecked()) {
						boolean isSaveClient = saveClient();
						if (!isSaveClient) {
							msg = "登记成功，企业客户添加失败，是否继续登记？";
						} else if (checkSaveCompany.isChecked()) {
							msg = "登记成功，并保存为企业客户，是否继续登记？";
						} else if (checkSavePerson.isChecked()) {
							msg = "登记成功，并保存为个人客户，是否继续登记？";
						}
					}
				}
			} catch (Exception x) {
				MyLog.e("TakeAddActivity->SaveInfoTask:" + x.getMessage());
			} finally {
				// Clearing take in the finally block means a finished task never holds the record.
				take = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On failure the form is left untouched so the user can correct it and save again; on
			// success continueAdd asks what to do next.
			progressDialog.dismiss();
			if (taskRet) {
				continueAdd(msg);
			} else {
				MyMsg.info(context, "收件信息登记失败");
			}
		}
	}
}
