/*
 * Loads one stored take record, chosen by the "takeId" intent extra, and spreads its fields over
 * four ViewPager pages: receiver, taker, goods and post. The user can refill fields by typing or
 * through picker activities, the camera, an ID card reader or a client lookup, and the edited
 * record is saved on an AsyncTask. setView must run before initView, because initView writes into
 * the widgets that setView looks up. Photos pass through fixed files in the HDLAE/temp folder of
 * the SD path, and the visibility of each delete icon tells the save task whether to attach that
 * file. isEdit remembers whether any save succeeded, so leaving reports RESULT_OK or
 * RESULT_CANCELED.
 */
package com.braroria.lae.activity.take;

import android.app.Activity;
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
 * 修改收件信息
 */
public class TakeEditActivity extends Activity implements OnClickListener {
	/**
	 * Header button, relabelled as "modify" in setView; a click runs check() and then starts an
	 * EditInfoTask.
	 */
	private Button buttonRight;
	private TextView textViewTitle;

	// ViewPager相关变量
	private final static int VIEW_RECEIVER = 0;
	/**
	 * These page indexes, with VIEW_RECEIVER at 0, must match the order in which setView adds the
	 * page views to mListViews.
	 */
	private final static int VIEW_TAKE = 1;
	private final static int VIEW_GOODS = 2;
	private final static int VIEW_POST = 3;
	private ViewPager mViewPager;
	private TextView mTabReceiver;
	private TextView mTabTaker;
	private TextView mTabGoods;
	private TextView mTabPost;
	private View mTabVReceiver;
	private View mTabVTaker;
	private View mTabVGoods;
	private View mTabVPost;

	private LayoutInflater mPagerInflater;
	/**
	 * Holds the four page views, inflated once; the adapter attaches and detaches these same
	 * instances, so the widget fields found in setView stay valid.
	 */
	private List<View> mListViews;
	private TakePagerAdapter mPagerAdapter;

	// 各标签主要组件变量
	// receiver
	private EditText editTextExpressId;
	private EditText editTextReceivePerson;
	private EditText editTextReceiveTel;
	private EditText editTextReceiveRegion;
	private EditText editTextReceiveAddress;
	private EditText editTextReceiveCompany;
	private EditText editTextReceiveDate;
	private EditText editTextReceiveTime;
	private Button btnFindReceivePerson;
	private RadioGroup radioGroup;
	// taker
	private EditText editTextPersonName;
	private EditText editTextIdCard;
	private EditText editTextNation;
	private EditText editTextAddress;
	private EditText editTextTel;
	private ImageView imageViewPhoto;
	private ImageView imageViewDelete;
	private Button buttonReader;
	private CheckBox checkInstead;
	// goods
	private EditText editTextGoodsNum;
	private EditText editTextGoodsNote;
	private EditText editTextTransMode;
	private ImageView imageViewGoodsPhoto;
	private ImageView imageViewGoodsDelete;
	// post
	private EditText editTextPostPerson;
	private EditText editTextPostTel;
	private EditText editTextPostCompany;
	private EditText editTextPostRegion;
	private EditText editTextPostAddress;

	/**
	 * Request codes let onActivityResult tell apart the activity that returned; each value must
	 * stay distinct.
	 */
	private static final int REQ_CODE_CARDID = 1;
	private static final int REQ_CODE_NATION = 2;
	private static final int REQ_CODE_CAMERA = 3;
	private static final int REQ_CODE_REGION = 4;
	private static final int REQ_CODE_READCARD = 5;
	private static final int REQ_CODE_TAKE_DATE = 6;
	private static final int REQ_CODE_TAKE_TIME = 7;
	private static final int REQ_CODE_TAKE_FIND = 8;
	private static final int REQ_CODE_GOODS_CAMERA = 10;
	private static final int REQ_CODE_TRANSPORT = 11;
	private static final int REQ_CODE_POST_REGION = 12;

	/**
	 * Id of the record being edited, read from the launching intent; initView loads by it and the
	 * save task writes it back into the record.
	 */
	private String takeId = "";
	/**
	 * Stays false until a save task's editTake call returns true, and it is never reset after
	 * that.
	 */
	private boolean isEdit = false;

	/**
	 * Loads the record and its photos, looks up region names and saves the edit; mClientObj serves
	 * the client lookup.
	 */
	Take mPersonObj;
	Client mClientObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take);
		mClientObj = new Client();
		mPersonObj = new Take();

		Intent intent = getIntent();
		// The caller must pass extras with "takeId"; getExtras() returns null when the intent has
		// none, and this line would then throw.
		takeId = intent.getExtras().getString("takeId");
		// Widgets must exist before initView fills them.
		setView();
		initView();
	}

	@Override
	public void onClick(View v) {
		// Clicks that MyClickUtils.isFastDoubleClick reports as too quick are dropped whole.
		if (!MyClickUtils.isFastDoubleClick()) {
			int id = v.getId();
			// Shared intent, used only by the branches that call setClass on it.
			Intent intent = new Intent();
			if (R.id.buttonLeft == id) {
				// Reports RESULT_OK once any save in this screen succeeded, so the caller can tell
				// whether the record changed.
				setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
				finish();
			} else if (buttonRight.getId() == id) {
				// check() shows its own message and switches to the failing page, so a false
				// result needs nothing more here.
				if (check()) {
					EditInfoTask task = new EditInfoTask(this);
					try {
						task.execute();
					} catch (Exception x) {
						// An exception thrown while starting the task is only logged, with no
						// message to the user.
						MyLog.e("TakeEditActivity->editInfo():"
								+ x.getMessage());
					}
				}
			} else if (editTextReceiveDate.getId() == id) {
				startActivityForResult(new Intent(this, DateTimeActivity.class),
						REQ_CODE_TAKE_DATE);
			} else if (editTextReceiveTime.getId() == id) {
				startActivityForResult(new Intent(this,
						TimePickerActivity.class), REQ_CODE_TAKE_TIME);
			} else if (editTextReceiveRegion.getId() == id) {
				intent.setClass(this, RegionListActivity.class);
				// Passes characters 3 to 6 of the company id, so that id must be at least 7
				// characters long; for "ABC1234XYZ" the extra is "1234". The post-region picker
				// below passes the same value but level 0 instead of 4.
				intent.putExtra("region",
						Settings.getCompanyId(this).substring(3, 7));
				intent.putExtra("level", 4);
				startActivityForResult(intent, REQ_CODE_REGION);
			} else if (editTextIdCard.getId() == id) {
				// Sends the current number so CardIdActivity opens with it.
				intent.putExtra("cardid", editTextIdCard.getText().toString());
				intent.setClass(this, CardIdActivity.class);
				startActivityForResult(intent, REQ_CODE_CARDID);
			} else if (editTextNation.getId() == id) {
				intent.putExtra("title", "民族");
				intent.putExtra("table", "T_Nation");
				intent.setClass(this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_NATION);
			} else if (btnFindReceivePerson.getId() == id) {
				Intent intentClient = new Intent(this,
						ClientSelectorActivity.class);
				intentClient.putExtra("title", "客户");
				intentClient.putExtra("table", "T_ClientInfo");
				startActivityForResult(intentClient, REQ_CODE_TAKE_FIND);
			} else if (editTextTransMode.getId() == id) {
				intent.putExtra("title", "运输方式");
				intent.putExtra("table", "T_TransportMode");
				intent.setClass(this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_TRANSPORT);
			} else if (editTextPostRegion.getId() == id) {
				intent.setClass(this, RegionListActivity.class);
				intent.putExtra("region",
						Settings.getCompanyId(this).substring(3, 7));
				intent.putExtra("level", 0);
				startActivityForResult(intent, REQ_CODE_POST_REGION);
			} else if (imageViewPhoto.getId() == id) {
				// "0" selects the taker photo and "1" the goods photo; shootOrDelete decides
				// between shooting and deleting.
				shootOrDelete("0");
			} else if (buttonReader.getId() == id) {
				try {
					// Implicit intent to an external reader app; when nothing handles it,
					// startActivityForResult throws, and the catch shows the "no reader installed"
					// message.
					Intent intentReadCard = new Intent("com.braroria.action.CVR");
					startActivityForResult(intentReadCard, REQ_CODE_READCARD);
				} catch (Exception e) {
					MyMsg.info(this, "未安装读卡器");
				}
			} else if (imageViewGoodsPhoto.getId() == id) {
				shootOrDelete("1");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same result as the left button; all other keys go to the default
		// handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(this.isEdit ? RESULT_OK : RESULT_CANCELED);
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch ignores a cancelled result, except the card reader branch, which takes any
		// result other than RESULT_CANCELED.
		switch (requestCode) {
		case REQ_CODE_CARDID:
			// 输入身份证号
			if (RESULT_OK == resultCode) {
				String cardId = data.getExtras().getString("cardid");
				editTextIdCard.setText(cardId);
				// Needs at least 6 characters; the first six go to getRegionName, and the name it
				// returns replaces the address field.
				String regionName = mPersonObj.getRegionName(cardId.substring(0, 6)
						.toString());
				editTextAddress.setText(regionName);
			}
			break;
		case REQ_CODE_NATION:
			// 民族
			if (RESULT_OK == resultCode) {
				editTextNation.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_CAMERA:
			// 拍照
			if (RESULT_OK == resultCode) {
				if (data.hasExtra("src")) {
					String src = data.getStringExtra("src");
					// The shot is shown, copied to both photoTake.jpg and photoClient.jpg, and
					// then removed from its source path; the save task only reads photoTake.jpg.
					Bitmap bit = BitmapFactory.decodeFile(src);
					imageViewPhoto.setImageBitmap(bit);
					// A visible delete icon marks that a taker photo is present, so the save task
					// attaches photoTake.jpg.
					imageViewDelete.setVisibility(View.VISIBLE);
					MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/"
							+ "photoTake.jpg");
					MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/"
							+ "photoClient.jpg");
					MyFile.deleteFile(src);
				}
			}
			break;
		case REQ_CODE_REGION:
			// 选择收件地址
			if (RESULT_OK == resultCode) {
				// Joins id and name with a space, e.g. "R1" and "Town" give "R1 Town";
				// MyText.getAfterStr with a space separator then derives the address field from
				// that text.
				String region = data.getExtras().getString("region_id") + " "
						+ data.getExtras().getString("region_name");
				editTextReceiveRegion.setText(region);
				editTextReceiveAddress.setText(MyText.getAfterStr(region, " "));
			}
			break;
		case REQ_CODE_READCARD:
			// 读身份证
			if (RESULT_CANCELED != resultCode) {
				// The reader returns the card as JSON; id, name, address and photoPath must be
				// present, since each is trimmed.
				String idcardJson = data.getStringExtra("idcard");
				if (idcardJson != null && idcardJson.trim().length() > 0) {
					Gson gson = new Gson();
					IDCard idcard = gson.fromJson(idcardJson, IDCard.class);
					if (idcard != null) {
						editTextIdCard.setText(idcard.id.trim());
						editTextPersonName.setText(idcard.name.trim());
						editTextNation.setText(idcard.nationCode + " "
								+ idcard.nation);
						editTextAddress.setText(idcard.address.trim());
						if (MyFile.isExistFile(idcard.photoPath.trim())) {
							Bitmap bitmap = BitmapFactory
									.decodeFile(idcard.photoPath);
							imageViewPhoto.setImageBitmap(bitmap);
							// The photo is moved, not copied, into photoTake.jpg, so the save task
							// picks up the read photo.
							MyFile.moveFile(idcard.photoPath, MyFile
									.getSDPath()
									+ "HDLAE/temp/" + "photoTake.jpg");
							imageViewDelete.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			break;
		case REQ_CODE_TAKE_DATE:
			// 收件日期
			if (resultCode == RESULT_OK) {
				editTextReceiveDate.setText(data.getExtras().getString("date"));
			}
			break;
		case REQ_CODE_TAKE_TIME:
			// 收件时间
			if (resultCode == RESULT_OK) {
				editTextReceiveTime.setText(data.getExtras().getString("time"));
			}
			break;
		case REQ_CODE_TAKE_FIND:
			// 选择常用顾客
			if (RESULT_OK == resultCode) {
				String clientId = data.getExtras().getString("value");
				// findClient may finish this activity when the client is not found.
				findClient(clientId);
			}
			break;
		case REQ_CODE_GOODS_CAMERA:
			// 货物拍照
			if (RESULT_OK == resultCode) {
				if (data.hasExtra("src")) {
					String src = data.getStringExtra("src");
					Bitmap bit = BitmapFactory.decodeFile(src);
					imageViewGoodsPhoto.setImageBitmap(bit);
					imageViewGoodsDelete.setVisibility(View.VISIBLE);
					// Only the goods file photoGTake.jpg is written here; the source shot is
					// deleted afterwards.
					MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/"
							+ "photoGTake.jpg");
					MyFile.deleteFile(src);
				}
			}
			break;
		case REQ_CODE_TRANSPORT:
			// 选择运输方式
			if (RESULT_OK == resultCode) {
				editTextTransMode.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_POST_REGION:
			// 选择邮寄地址
			if (RESULT_OK == resultCode) {
				String region = data.getExtras().getString("region_id") + " "
						+ data.getExtras().getString("region_name");
				editTextPostRegion.setText(region);
				editTextPostAddress.setText(MyText.getAfterStr(region, " "));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化UI
	 */
	private void setView() {
		buttonRight = (Button) findViewById(R.id.buttonRight);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		// Reuses the add layout, relabelled as an edit screen.
		buttonRight.setText(getString(R.string.btn_modify));
		textViewTitle.setText("收件信息修改");

		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		mTabReceiver = (TextView) findViewById(R.id.tvReceiver);
		mTabVReceiver = findViewById(R.id.vReceiver);
		mTabTaker = (TextView) findViewById(R.id.tvTaker);
		mTabVTaker = findViewById(R.id.vTaker);
		mTabGoods = (TextView) findViewById(R.id.tvGoods);
		mTabVGoods = findViewById(R.id.vGoods);
		mTabPost = (TextView) findViewById(R.id.tvPost);
		mTabVPost = findViewById(R.id.vPost);

		mTabReceiver.setOnClickListener(mTabItemClickListener);
		mTabTaker.setOnClickListener(mTabItemClickListener);
		mTabGoods.setOnClickListener(mTabItemClickListener);
		mTabPost.setOnClickListener(mTabItemClickListener);

		mListViews = new ArrayList<View>();
		mPagerInflater = getLayoutInflater();
		// Pages are inflated without a parent, and the order of these adds defines the VIEW_*
		// indexes.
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
		// A limit equal to the page count keeps all four pages attached, so destroyItem does not
		// detach pages that still hold fields being edited.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		// Lookups go through each page view, because the pages are not part of the activity layout
		// until the adapter attaches them.
		View vReceiver = mListViews.get(VIEW_RECEIVER);
		this.editTextExpressId = (EditText) vReceiver
				.findViewById(R.id.editTextExpressId);
		this.editTextReceivePerson = (EditText) vReceiver
				.findViewById(R.id.editTextReceivePerson);
		this.editTextReceiveTel = (EditText) vReceiver
				.findViewById(R.id.editTextReceiveTel);
		this.editTextReceiveRegion = (EditText) vReceiver
				.findViewById(R.id.editTextReceiveRegion);
		this.editTextReceiveAddress = (EditText) vReceiver
				.findViewById(R.id.editTextReceiveAddress);
		this.editTextReceiveCompany = (EditText) vReceiver
				.findViewById(R.id.editTextReceiveCompany);
		// The date field is the layout view editTextReceiveTime, and the time field is the view
		// editTextAddTime.
		this.editTextReceiveDate = (EditText) vReceiver
				.findViewById(R.id.editTextReceiveTime);
		this.editTextReceiveTime = (EditText) vReceiver
				.findViewById(R.id.editTextAddTime);
		this.btnFindReceivePerson = (Button) vReceiver
				.findViewById(R.id.btnFindReceiver);
		this.radioGroup = (RadioGroup) vReceiver.findViewById(R.id.ckGroup);
		// 事件
		this.editTextReceiveRegion.setOnClickListener(this);
		this.editTextReceiveDate.setOnClickListener(this);
		this.editTextReceiveTime.setOnClickListener(this);
		this.btnFindReceivePerson.setOnClickListener(this);

		View vTake = mListViews.get(VIEW_TAKE);
		editTextPersonName = (EditText) vTake.findViewById(R.id.editTextTakeName);
		editTextIdCard = (EditText) vTake.findViewById(R.id.editTextIdCard);
		editTextNation = (EditText) vTake.findViewById(R.id.editTextNation);
		editTextAddress = (EditText) vTake.findViewById(R.id.editTextAddress);
		editTextTel = (EditText) vTake.findViewById(R.id.editTextTel);
		this.imageViewPhoto = (ImageView) vTake
				.findViewById(R.id.imageViewPhoto);
		this.imageViewDelete = (ImageView) vTake
				.findViewById(R.id.imageViewDelete);
		this.buttonReader = (Button) vTake.findViewById(R.id.btnReadCard);
		this.checkInstead = (CheckBox) vTake.findViewById(R.id.ckInstead);
		// 事件
		this.editTextIdCard.setOnClickListener(this);
		this.editTextNation.setOnClickListener(this);
		this.imageViewPhoto.setOnClickListener(this);
		this.buttonReader.setOnClickListener(this);

		View vGoods = mListViews.get(VIEW_GOODS);
		this.editTextGoodsNum = (EditText) vGoods
				.findViewById(R.id.editTextGoodsNum);
		this.editTextGoodsNote = (EditText) vGoods
				.findViewById(R.id.editTextGoodsNote);
		this.editTextTransMode = (EditText) vGoods
				.findViewById(R.id.editTextTransMode);
		this.imageViewGoodsPhoto = (ImageView) vGoods
				.findViewById(R.id.imageViewGoodsPhoto);
		this.imageViewGoodsDelete = (ImageView) vGoods
				.findViewById(R.id.imageViewGoodsDelete);
		// 事件
		this.editTextTransMode.setOnClickListener(this);
		this.imageViewGoodsPhoto.setOnClickListener(this);

		View vPost = mListViews.get(VIEW_POST);
		this.editTextPostPerson = (EditText) vPost
				.findViewById(R.id.editTextPostPerson);
		this.editTextPostTel = (EditText) vPost
				.findViewById(R.id.editTextPostTel);
		this.editTextPostCompany = (EditText) vPost
				.findViewById(R.id.editTextPostCompany);
		this.editTextPostRegion = (EditText) vPost
				.findViewById(R.id.editTextPostRegion);
		this.editTextPostAddress = (EditText) vPost
				.findViewById(R.id.editTextPostAddress);
		// 事件
		this.editTextPostRegion.setOnClickListener(this);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Highlights the first tab and shows the first page before the data is loaded.
		this.setTabItemState(mTabReceiver);
		mViewPager.setCurrentItem(VIEW_RECEIVER);
		TakeExpressInfo take = mPersonObj.getTakeDetail(takeId);
		// A record counts as found only when it has a non-empty takeId; otherwise the screen shows
		// a message and closes.
		if (take != null && take.takeId != null && take.takeId.length() > 0) {
			this.editTextExpressId.setText(take.expressOrderId);
			this.editTextReceivePerson.setText(take.receivePerson);
			this.editTextReceiveTel.setText(take.receiveTel);
			this.editTextReceiveRegion.setText(take.receiveRegion);
			this.editTextReceiveAddress.setText(take.receiveAddress);
			this.editTextReceiveCompany.setText(take.receiveCompany);
			// The client lookup button and the radio group are hidden while a stored record is
			// shown.
			this.btnFindReceivePerson.setVisibility(View.GONE);
			this.radioGroup.setVisibility(View.GONE);

			this.editTextPersonName.setText(take.takePerson);
			this.editTextIdCard.setText(take.takeIdCard);
			this.editTextNation.setText(take.takeNation);
			this.editTextAddress.setText(take.takeAddress);
			this.editTextTel.setText(take.takeTel);
			this.editTextGoodsNum.setText(take.goodsNum);
			this.editTextGoodsNote.setText(take.goodsNote);
			this.editTextTransMode.setText(take.transportMode);
			// Splits the toLong text at index 11, so it must be at least 11 characters long; a
			// 16-character result gives 11 characters to the date field and 5 to the time field.
			// The save task joins them back with toShort and strips colons.
			this.editTextReceiveDate.setText(MyDateTime.toLong(take.takeTime)
					.substring(0, 11));
			this.editTextReceiveTime.setText(MyDateTime.toLong(take.takeTime)
					.substring(11));
			this.editTextPostPerson.setText(take.postPerson);
			this.editTextPostTel.setText(take.postTel);
			this.editTextPostCompany.setText(take.postCompany);
			this.editTextPostRegion.setText(take.postRegion);
			this.editTextPostAddress.setText(take.postAddress);
			// "0" leaves the box unchecked and any other value checks it; the save task writes
			// back only "1" or "0".
			if (take.takeType.equals("0"))
				this.checkInstead.setChecked(false);
			else
				this.checkInstead.setChecked(true);
			// 初始化照片
			Bitmap bt = mPersonObj.getPhoto(takeId);
			// A bitmap with zero height is treated like no photo, leaving the delete icon hidden.
			if (bt != null && bt.getHeight() > 0) {
				imageViewPhoto.setImageBitmap(bt);
				imageViewDelete.setVisibility(View.VISIBLE);
				// A temp photo left by another screen would replace the stored one on save.
				MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/" + "photoTake.jpg");
			} else
				imageViewDelete.setVisibility(View.GONE);
			// The goods photo follows the same steps, and its temp file photoGTake.jpg is cleared
			// the same way.
			bt = mPersonObj.getGoodsPhoto(takeId);
			if (bt != null && bt.getHeight() > 0) {
				imageViewGoodsPhoto.setImageBitmap(bt);
				imageViewGoodsDelete.setVisibility(View.VISIBLE);
				MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/" + "photoGTake.jpg");
			} else
				imageViewGoodsDelete.setVisibility(View.GONE);
		} else {
			MyMsg.toastSC(this, "该收件信息不存在或已被删除");
			// Closes the screen when the record was not found, so none of the edit paths run.
			finish();
		}
	}

	/**
	 * 非空验证
	 */
	private boolean check() {
		boolean ret = true;
		// A non-empty number of a length other than 18 goes through MyIDCard.toCardId18; here the
		// result only decides whether the number counts as empty, and the save task stores the raw
		// text.
		String cardId = this.editTextIdCard.getText().toString().trim();
		if (cardId.length() > 0 && cardId.length() != 18)
			cardId = MyIDCard
					.toCardId18(this.editTextIdCard.getText().toString().trim());

		// receiver页
		if (this.editTextExpressId.getText().length() <= 0) {
			showMsg("请输入快递单号");
			ret = false;
		} else if (this.editTextReceivePerson.getText().length() <= 0) {
			showMsg("请输入收件人");
			ret = false;
		} else if (this.editTextReceiveTel.getText().length() <= 0) {
			showMsg("请输入联系电话");
			ret = false;
		} else if (this.editTextReceiveDate.getText().length() <= 0) {
			showMsg("请选择收件时间");
			ret = false;
		} else if (this.editTextReceiveTime.getText().length() <= 0) {
			showMsg("请选择收件时间");
			ret = false;
		}
		if (!ret) {
			// On a receiver failure the first page is shown, whatever page the user is on.
			mListViews.get(VIEW_RECEIVER).requestFocus();
			mViewPager.setCurrentItem(VIEW_RECEIVER);
		} else {
			// 经办人信息
			if (this.editTextPersonName.getText().length() <= 0) {
				showMsg("请输入经办人");
				ret = false;
			} else if (cardId.length() <= 0) {
				showMsg("请输入身份证号");
				ret = false;
			}
			if (!ret) {
				mViewPager.setCurrentItem(VIEW_TAKE);
				mListViews.get(VIEW_TAKE).requestFocus();
			} else {
				// 邮寄信息
				if (!ret) {
					mViewPager.setCurrentItem(VIEW_POST);
					mListViews.get(VIEW_POST).requestFocus();
				}
			}
		}
		return ret;
	}

	private void showMsg(String msg) {
		// Short toast; every validation message goes through here.
		MyMsg.toastS(this, msg);
	}

	/**
	 * 拍照或删除照片
	 * 
	 * @param type 0取经办人照片，1取货物照片
	 */
	private void shootOrDelete(String type) {
		// The delete icon's visibility stands for photo presence: when it is GONE a tap shoots,
		// otherwise a tap asks to delete. For example, type "1" with the goods icon visible leads
		// to deleteGoodsPhoto.
		if ((View.GONE == this.imageViewDelete.getVisibility() && type
				.equals("0"))
				|| (View.GONE == this.imageViewGoodsDelete.getVisibility() && type
						.equals("1"))) {
			shootPhoto(type);
		} else {
			if (type.equals("0"))
				deletePhoto();
			else if (type.equals("1"))
				deleteGoodsPhoto();
		}
	}

	/**
	 * 拍照片
	 * 
	 * @param type 0取经办人照片，1取货物照片
	 */
	private void shootPhoto(String type) {
		// The camera writes to the SD card, so without one only a message is shown.
		if (!MyDevice.isHasSD()) {
			MyMsg.info(TakeEditActivity.this, "请插入存储卡");
		} else {
			String sdPath = MyFile.getSDPath();
			if (!MyFile.isExistPath(sdPath + "HDLAE/temp/"))
				MyFile.createDirectory(sdPath + "HDLAE/temp/");
			String tempPhoto = sdPath + "HDLAE/temp/" + "tempphoto.jpg";
			// Clears any earlier tempphoto.jpg before the camera activity is handed this path.
			MyFile.deleteFile(tempPhoto);

			// The request code decides whether onActivityResult stores the shot as the taker photo
			// or as the goods photo.
			int requestCode = type.equals("0") ? REQ_CODE_CAMERA
					: REQ_CODE_GOODS_CAMERA;
			Intent intent = new Intent(TakeEditActivity.this,
					MyCameraPic.class);
			intent.putExtra("src", tempPhoto);
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 删除照片
	 */
	private void deletePhoto() {
		// Nothing changes unless the user confirms.
		MyMsg.confirm(
				TakeEditActivity.this,
				"确定要删除照片吗？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deleting the temp file and hiding the icon together make the save task
						// leave takePhoto unset.
						MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/"
								+ "photoTake.jpg");
						imageViewPhoto.setImageBitmap(BitmapFactory
								.decodeResource(getResources(),
										R.drawable.photo_camera));
						imageViewDelete.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 删除货物照片
	 */
	private void deleteGoodsPhoto() {
		MyMsg.confirm(
				TakeEditActivity.this,
				"确定要删除照片吗？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same as deletePhoto, but for photoGTake.jpg and the goods icon.
						MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/"
								+ "photoGTake.jpg");
						imageViewGoodsPhoto.setImageBitmap(BitmapFactory
								.decodeResource(getResources(),
										R.drawable.photo_camera));
						imageViewGoodsDelete.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 选择顾客
	 */
	private void findClient(String clientId) {
		// Fills the receiver and taker fields from a stored client, and stages its photo as
		// photoTake.jpg for saving. A missing client closes the whole edit screen.
		ClientInfo client = mClientObj.getClientDetail(clientId);
		if (client != null && client.clientId != null
				&& client.clientId.length() > 0) {
			this.editTextReceiveCompany.setText(client.clientCompany);
			this.editTextReceivePerson.setText(client.clientName);
			this.editTextReceiveTel.setText(client.clientTel);
			this.editTextReceiveRegion.setText(client.clientRegion);
			this.editTextReceiveAddress.setText(client.clientAddress);

			this.editTextPersonName.setText(client.personName);
			this.editTextIdCard.setText(client.idCard);
			this.editTextNation.setText(client.nation);
			this.editTextAddress.setText(client.address);
			// 初始化照片
			Bitmap bt = mClientObj.getPhoto(clientId);
			if (bt != null && bt.getHeight() > 0) {
				imageViewPhoto.setImageBitmap(bt);
				// Builds getSavePhotoPath(clientId) + clientId + ".jpg"; for "dir/" and "C1" this
				// gives "dir/C1.jpg".
				String photoFile = String.format("%s%s.jpg",
						mClientObj.getSavePhotoPath(clientId), clientId);
				MyFile.copyFile(photoFile, MyFile.getSDPath() + "HDLAE/temp/"
						+ "photoTake.jpg");
				imageViewDelete.setVisibility(View.VISIBLE);
			} else {
				// With no client photo the image becomes bg_photo_normal, which differs from the
				// photo_camera image shown after a delete.
				imageViewPhoto.setImageResource(R.drawable.bg_photo_normal);
				imageViewDelete.setVisibility(View.GONE);
			}
		} else {
			MyMsg.toastSC(this, "该客户不存在或已被删除");
			finish();
		}
	}

	/**
	 * A tab click only moves the pager; the highlight then follows through
	 * PagerChangeListener.onPageSelected.
	 */
	private OnClickListener mTabItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (mTabReceiver.getId() == id)
				mViewPager.setCurrentItem(VIEW_RECEIVER);
			else if (mTabTaker.getId() == id)
				mViewPager.setCurrentItem(VIEW_TAKE);
			else if (mTabGoods.getId() == id)
				mViewPager.setCurrentItem(VIEW_GOODS);
			else if (mTabPost.getId() == id)
				mViewPager.setCurrentItem(VIEW_POST);
		}
	};

	/**
	 * onPreExecute reads every widget on the UI thread into a TakeExpressInfo, doInBackground
	 * passes it to editTake off that thread, and onPostExecute reports the outcome. Widget reads
	 * must stay in onPreExecute, because views are not to be touched from the worker thread.
	 */
	class EditInfoTask extends AsyncTask<Void, String, Void> {
		private Context context;
		private TakeExpressInfo take;
		private ProgressDialog progressDialog;
		private boolean taskRet;

		public EditInfoTask(Context context) {
			this.context = context;
			take = null;
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("正在修改收件信息...");
			progressDialog.show();
			take = new TakeExpressInfo();
			// Parses the raw trimmed text, not the 18-character form check() builds; sex, birthday
			// and region come from this result.
			MyIDCard.ParseResult cardIdInfo = MyIDCard
					.parser(editTextIdCard.getText().toString().trim());
			try {
				take.takeId = takeId;
				// The order id is stored uppercased, e.g. "ab12" becomes "AB12".
				take.expressOrderId = editTextExpressId.getText().toString()
						.trim().toUpperCase();
				take.receivePerson = editTextReceivePerson.getText().toString()
						.trim();
				take.receiveTel = editTextReceiveTel.getText().toString()
						.trim();
				take.receiveRegion = editTextReceiveRegion.getText().toString()
						.trim();
				take.receiveAddress = editTextReceiveAddress.getText()
						.toString().trim();
				take.receiveCompany = editTextReceiveCompany.getText()
						.toString().trim();
				// Joins toShort(date) with the time stripped of colons; a time of "08:30" adds
				// "0830".
				take.takeTime = String.format("%s%s", MyDateTime
						.toShort(editTextReceiveDate.getText().toString()
								.trim()), editTextReceiveTime.getText()
						.toString().trim().replace(":", ""));
				// 经办人
				take.takePerson = editTextPersonName.getText().toString()
						.trim();
				take.takeIdCard = editTextIdCard.getText().toString().trim();
				// Sex "1" maps to "1 男" and any other value to "2 女".
				take.takeSex = cardIdInfo.sex.equals("1") ? "1 男" : "2 女";
				take.takeBirthday = cardIdInfo.birthday;
				take.takeRegion = cardIdInfo.region;
				take.takeNation = editTextNation.getText().toString().trim();
				take.takeAddress = editTextAddress.getText().toString().trim();
				take.takeTel = editTextTel.getText().toString().trim();
				take.takeType = (checkInstead.isChecked() ? "1" : "0");
				// 运单货物
				take.goodsNum = editTextGoodsNum.getText().toString().trim();
				take.goodsNote = editTextGoodsNote.getText().toString().trim();
				take.transportMode = editTextTransMode.getText().toString()
						.trim();
				// 邮保地址
				take.postPerson = editTextPostPerson.getText().toString()
						.trim();
				take.postTel = editTextPostTel.getText().toString().trim();
				take.postCompany = editTextPostCompany.getText().toString()
						.trim();
				take.postRegion = editTextPostRegion.getText().toString()
						.trim();
				take.postAddress = editTextPostAddress.getText().toString()
						.trim();
				// Photo paths are set only while the matching delete icon is visible; otherwise
				// the fields keep their defaults.
				if (imageViewDelete.getVisibility() == View.VISIBLE)
					take.takePhoto = MyFile.getSDPath() + "HDLAE/temp/"
							+ "photoTake.jpg";
				if (imageViewGoodsDelete.getVisibility() == View.VISIBLE)
					take.goodsPhoto = MyFile.getSDPath() + "HDLAE/temp/"
							+ "photoGTake.jpg";
			} catch (Exception ex) {
				MyLog.e("TakeAddActivity->save()" + ex.getMessage());
				// A partly built record is not saved.
				take = null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// taskRet is written on the worker thread and read in onPostExecute; if editTake
				// throws, it stays false. isEdit, read when leaving, stays true once a save
				// succeeded.
				taskRet = mPersonObj.editTake(take);
				isEdit = isEdit || taskRet;
			} catch (Exception x) {
				MyLog.e("TakeAddActivity->SaveInfoTask:" + x.getMessage());
			} finally {
				take = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the spinner before showing either the success toast or the failure dialog.
			progressDialog.dismiss();
			if (taskRet) {
				MyMsg.toastS(context, "收件信息修改成功");
			} else {
				MyMsg.info(context, "收件信息修改失败");
			}
		}
	}

	/**
	 * ViewPager适配类
	 */
	private class TakePagerAdapter extends PagerAdapter {
		/**
		 * Pages come from the fixed mListViews list instead of being created on demand.
		 */
		@Override
		public int getCount() {
			return mListViews.size();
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

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * 页面改变事件处理
	 */
	private class PagerChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Only page selection matters here; it moves the tab highlight, whether the change came
		 * from a swipe or from a tab click.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position == VIEW_RECEIVER)
				setTabItemState(mTabReceiver);
			else if (VIEW_TAKE == position)
				setTabItemState(mTabTaker);
			else if (VIEW_GOODS == position)
				setTabItemState(mTabGoods);
			else if (VIEW_POST == position)
				setTabItemState(mTabPost);
		}
	}

	/**
	 * 设置各TAB标签状态
	 */
	private void setTabItemState(TextView v) {
		// Clears all four label and indicator pairs, then selects the pair whose label id matches
		// v; a view with any other id leaves every tab unselected.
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
}
