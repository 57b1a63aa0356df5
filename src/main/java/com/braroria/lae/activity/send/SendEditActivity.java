/*
 * Loads one stored send record, chosen by the "sendId" extra of the launching intent, and spreads
 * its fields over four pager pages: sender, handler, goods and receiver. The user can change the
 * fields by typing, through picker activities, a card reader or the camera, and then saves them
 * back in a background task. onCreate binds the views in setView and then fills them in initView.
 * onClick starts each picker with its own request code, and onActivityResult routes the result
 * back to the matching field by that code. Photos travel as files in the HDLAE/temp folder under
 * the SD path, and the visibility of each delete icon is what marks a photo as set. isEdit records
 * whether any save succeeded and becomes the activity result on exit.
 */
package com.braroria.lae.activity.send;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.braroria.lae.impls.Send;
import com.braroria.lae.impls.Settings;
import com.braroria.lae.models.ClientInfo;
import com.braroria.lae.models.IDCard;
import com.braroria.lae.models.SendExpressInfo;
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
 * Edit screen for an existing send record. Field values live only in the views until EditInfoTask
 * copies them into a SendExpressInfo.
 */
public class SendEditActivity extends Activity implements View.OnClickListener {
	// Views
	private TextView mTabSender, mTabPost, mTabGoods, mTabReceiver;
	/**
	 * Indicator views that are selected and cleared together with the tab text of the same name in
	 * setTabItemState.
	 */
	private View mTabVSender, mTabVPost, mTabVGoods, mTabVReceiver;
	private TextView textViewTitle;
	private Button buttonRight, buttonReader, btnFindSender;
	private ViewPager mViewPager;
	private SendPagerAdapter mPagerAdapter;
	/**
	 * The four inflated page views, in the order VIEW_SENDER, VIEW_POST, VIEW_GOODS, VIEW_RECEIVE.
	 * The pager adapter serves pages straight from this list.
	 */
	private List<View> mListViews;
	private LayoutInflater mPagerInflater;
	// page1
	private EditText editTextExpressId, editTextSender, editTextSendTel, editTextSendAddress, editTextSendCompany,
			editTextSendDate, editTextSendTime;
	private EditText editTextSendRegion;
	private RadioGroup radioGroup;
	// page2
	private EditText editTextPersonName, editTextIdCard, editTextAddress;
	private EditText editTextNation;
	private ImageView imageViewPhoto, imageViewDelete;
	// page3
	private EditText editTextGoodsNum, editTextGoodsNote, editTextTransMode;
	private ImageView imageViewGoodsPhoto, imageViewGoodsDelete;
	// page4
	private EditText editTextReceiver, editTextReceiveTel, editTextReceiveCompany, editTextReceiveRegion,
			editTextReceiveAddress;

	// Request codes for other activities
	private static final int REQ_CODE_NATION = 2;
	/**
	 * Each picker gets its own code so onActivityResult can tell the results apart. Both camera
	 * codes open the same camera activity; the code alone decides whether the handler photo or the
	 * goods photo is updated.
	 */
	private static final int REQ_CODE_REGION = 4;
	private static final int REQ_CODE_TRANSPORT = 11;
	private static final int REQ_CODE_RECEIVE_REGION = 12;
	private static final int REQ_CODE_SEND_DATE = 6;
	private static final int REQ_CODE_SEND_TIME = 7;
	private static final int REQ_CODE_SEND_FIND = 8;
	private static final int REQ_CODE_CARDID = 1;
	private static final int REQ_CODE_READCARD = 5;
	private static final int REQ_CODE_CAMERA = 3;
	private static final int REQ_CODE_GOODS_CAMERA = 10;
	/**
	 * Pager positions. They must match the order in which setView adds pages to mListViews.
	 */
	private static final int VIEW_SENDER = 0;
	private static final int VIEW_POST = 1;
	private static final int VIEW_GOODS = 2;
	private static final int VIEW_RECEIVE = 3;
	/**
	 * mClientObj looks up clients for findClient. mPersonObj loads the send record, its photos and
	 * region names, and performs the save.
	 */
	Client mClientObj;
	Send mPersonObj;
	/**
	 * Key of the record being edited, read from the intent in onCreate. It is reused as the key of
	 * the saved record.
	 */
	private String sendId = "";
	/**
	 * Becomes true after the first successful save and never goes back to false.
	 */
	private boolean isEdit = false;
	/**
	 * Moves the pager to the tapped tab. The tab highlight is updated by PagerChangeListener when
	 * the page actually changes.
	 */
	private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (mTabSender.getId() == id) {
				mViewPager.setCurrentItem(VIEW_SENDER);
			} else if (mTabPost.getId() == id) {
				mViewPager.setCurrentItem(VIEW_POST);
			} else if (mTabGoods.getId() == id) {
				mViewPager.setCurrentItem(VIEW_GOODS);
			} else if (mTabReceiver.getId() == id) {
				mViewPager.setCurrentItem(VIEW_RECEIVE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send);
		mClientObj = new Client();
		mPersonObj = new Send();
		Intent intent = this.getIntent();
		// The launching intent must carry extras, and "sendId" is read from them.
		this.sendId = intent.getExtras().getString("sendId");
		// setView must come first, because initView writes into the fields that setView binds.
		setView();
		initView();
	}

	/**
	 * View click handler
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		// Any click that MyClickUtils.isFastDoubleClick reports is ignored as a whole.
		if (!MyClickUtils.isFastDoubleClick()) {
			int id = v.getId();
			// Shared by the branches below, each of which sets its own target class and extras.
			Intent intent = new Intent();
			if (R.id.buttonLeft == id) {
				// The result tells the caller whether at least one save succeeded while this screen
				// was open. The back key at onKeyDown returns the same codes.
				setResult(isEdit ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
				finish();
			} else if (buttonRight.getId() == id) {
				// check shows its own message and switches to the failing page, so a failed check
				// needs no extra handling here.
				if (check()) {
					// A new task is built for every save, because an AsyncTask instance can be
					// executed only once.
					EditInfoTask task = new EditInfoTask(this);
					try {
						task.execute();
					} catch (Exception x) {
						MyLog.e("SendEditActivity->editInfo():" + x.getMessage());
					}
				}
			} else if (editTextSendDate.getId() == id) {// send date
				startActivityForResult(new Intent(this, DateTimeActivity.class), REQ_CODE_SEND_DATE);
			} else if (editTextSendTime.getId() == id) {// send time
				startActivityForResult(new Intent(this, TimePickerActivity.class), REQ_CODE_SEND_TIME);
			} else if (editTextSendRegion.getId() == id) {// sender region
				intent.setClass(this, RegionListActivity.class);
				// Passes characters 3 through 6 of the company id, so that id must be at least 7
				// characters long. The level is 4 here and 0 for the receiver region.
				intent.putExtra("region", Settings.getCompanyId(this).substring(3, 7));
				intent.putExtra("level", 4);
				startActivityForResult(intent, REQ_CODE_REGION);
			} else if (editTextIdCard.getId() == id) {// handler ID card
				// The current text is passed along so the card id screen starts from the value
				// already entered.
				intent.putExtra("cardid", editTextIdCard.getText().toString());
				intent.setClass(this, CardIdActivity.class);
				startActivityForResult(intent, REQ_CODE_CARDID);
			} else if (editTextNation.getId() == id) {// handler nation
				// Title and table name pick the dictionary list to show. The choice comes back in
				// the "value" extra.
				intent.putExtra("title", "\u6c11\u65cf");
				intent.putExtra("table", "T_Nation");
				intent.setClass(this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_NATION);
			} else if (btnFindSender.getId() == id) {// find sender client
				// Uses a separate intent, so extras from the shared intent cannot leak into this
				// request.
				Intent intentClient = new Intent(this, ClientSelectorActivity.class);
				intentClient.putExtra("title", "\u5ba2\u6237");
				intentClient.putExtra("table", "T_ClientInfo");
				startActivityForResult(intentClient, REQ_CODE_SEND_FIND);
			} else if (editTextTransMode.getId() == id) {// transport mode
				intent.putExtra("title", "\u8fd0\u8f93\u65b9\u5f0f");
				intent.putExtra("table", "T_TransportMode");
				intent.setClass(this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_TRANSPORT);
			} else if (editTextReceiveRegion.getId() == id) {// receiver region
				intent.setClass(this, RegionListActivity.class);
				intent.putExtra("region", Settings.getCompanyId(this).substring(3, 7));
				intent.putExtra("level", 0);
				startActivityForResult(intent, REQ_CODE_RECEIVE_REGION);
			} else if (imageViewPhoto.getId() == id) {
				// "0" selects the handler photo and "1" the goods photo.
				shootOrDelete("0");
			} else if (buttonReader.getId() == id) {
				try {
					// This is an implicit intent by action. If no installed activity handles it,
					// startActivityForResult throws, and the catch shows a message instead.
					Intent intentReadCard = new Intent("com.braroria.action.CVR");
					startActivityForResult(intentReadCard, REQ_CODE_READCARD);
				} catch (Exception e) {
					MyMsg.info(this, "\u672a\u5b89\u88c5\u8bfb\u5361\u5668");
				}
			} else if (imageViewGoodsPhoto.getId() == id) {
				shootOrDelete("1");
			}
		}
	}

	/**
	 * Back key handling
	 * 
	 * @param keyCode
	 * @param event
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same result rule as the left button, so both ways out report saves the same way.
			setResult(isEdit ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
			finish();
			isConsumed = true;
		} else {
			// Other keys keep their default behavior.
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}

	/**
	 * Results returned by started activities
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Most cases act only on RESULT_OK. The card reader case accepts any result other than
		// RESULT_CANCELED.
		switch (requestCode) {
		case REQ_CODE_CARDID:// handler ID card
			if (Activity.RESULT_OK == resultCode) {
				String cardId = data.getExtras().getString("cardid");
				editTextIdCard.setText(cardId);
				// The first six characters of the chosen card id are used to look up a region name
				// for the address field, so the returned id needs at least six characters.
				String regionName = mPersonObj.getRegionName(cardId.substring(0, 6).toString());
				editTextAddress.setText(regionName);
			}
			break;
		case REQ_CODE_SEND_FIND:// find sender client
			if (Activity.RESULT_OK == resultCode) {
				// The selector returns a client id in "value", and findClient fills both the
				// sender and handler pages from it.
				findClient(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_NATION:// handler nation
			if (Activity.RESULT_OK == resultCode) {
				editTextNation.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_SEND_DATE:// send date
			if (resultCode == Activity.RESULT_OK) {
				editTextSendDate.setText(data.getExtras().getString("date"));
			}
			break;
		case REQ_CODE_SEND_TIME:// send time
			if (resultCode == Activity.RESULT_OK) {
				editTextSendTime.setText(data.getExtras().getString("time"));
			}
			break;
		case REQ_CODE_REGION:// sender region
			if (Activity.RESULT_OK == resultCode) {
				// The field shows the id and the name joined by one space; for example, region_id
				// "A" and region_name "B" give "A B". The address field gets MyText.getAfterStr
				// applied to that text with a space separator.
				String region = (data.getExtras().getString("region_id") + " " + data.getExtras().getString(
						"region_name"));
				editTextSendRegion.setText(region);
				editTextSendAddress.setText(MyText.getAfterStr(region, " "));
			}
			break;
		case REQ_CODE_TRANSPORT:// transport mode
			if (Activity.RESULT_OK == resultCode) {
				editTextTransMode.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_RECEIVE_REGION:// receiver region
			if (Activity.RESULT_OK == resultCode) {
				String region = (data.getExtras().getString("region_id") + " " + data.getExtras().getString(
						"region_name"));
				editTextReceiveRegion.setText(region);
				editTextReceiveAddress.setText(MyText.getAfterStr(region, " "));
			}
			break;
		case REQ_CODE_CAMERA:
			// The camera activity returns the path of the file it wrote in "src".
			if (Activity.RESULT_OK == resultCode && data.hasExtra("src")) {
				String src = data.getStringExtra("src");
				imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(src));
				imageViewDelete.setVisibility(View.VISIBLE);
				// photoSend.jpg is the file EditInfoTask passes as the handler photo. A second
				// copy goes to photoClient.jpg.
				MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/" + "photoSend.jpg");
				MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/" + "photoClient.jpg");
				// The shot file is removed after copying, so shootPhoto starts each time from an
				// empty path.
				MyFile.deleteFile(src);
			}
			break;
		case REQ_CODE_GOODS_CAMERA:
			if (Activity.RESULT_OK == resultCode && data.hasExtra("src")) {
				String src = data.getStringExtra("src");
				imageViewGoodsPhoto.setImageBitmap(BitmapFactory.decodeFile(src));
				imageViewGoodsDelete.setVisibility(View.VISIBLE);
				MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/" + "photoGSend.jpg");
				MyFile.deleteFile(src);
			}
			break;
		case REQ_CODE_READCARD:
			if (resultCode != Activity.RESULT_CANCELED) {
				String idcardJson = data.getStringExtra("idcard");
				// A missing or blank JSON payload leaves every field unchanged.
				if (idcardJson != null && idcardJson.trim().length() > 0) {
					Gson gson = new Gson();
					IDCard idcard = gson.fromJson(idcardJson, IDCard.class);
					if (idcard != null) {
						editTextIdCard.setText(idcard.id);
						editTextPersonName.setText(idcard.name.trim());
						editTextNation.setText(idcard.nationCode + " " + idcard.nation);
						editTextAddress.setText(idcard.address.trim());
						// The photo is used only if the reader's file exists. It is moved rather
						// than copied, so it becomes photoSend.jpg, the handler photo that is
						// saved.
						if (MyFile.isExistFile(idcard.photoPath.trim())) {
							imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
							MyFile.moveFile(idcard.photoPath, MyFile.getSDPath() + "HDLAE/temp/" + "photoSend.jpg");
							imageViewDelete.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Initializes the views
	 */
	private void setView() {
		buttonRight = (Button) findViewById(R.id.buttonRight);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		// Title and right button text mark this as the modify screen.
		buttonRight.setText(getString(R.string.btn_modify));
		textViewTitle.setText("\u5bc4\u4ef6\u4fe1\u606f\u4fee\u6539");
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);
		// tab navigation
		mTabSender = (TextView) findViewById(R.id.tvSender);
		mTabVSender = findViewById(R.id.vSender);
		mTabPost = (TextView) findViewById(R.id.tvPost);
		mTabVPost = findViewById(R.id.vPost);
		mTabGoods = (TextView) findViewById(R.id.tvGoods);
		mTabVGoods = findViewById(R.id.vGoods);
		mTabReceiver = (TextView) findViewById(R.id.tvReceiver);
		mTabVReceiver = findViewById(R.id.vReceiver);
		mTabSender.setOnClickListener(mTabItemClickListener);
		mTabPost.setOnClickListener(mTabItemClickListener);
		mTabGoods.setOnClickListener(mTabItemClickListener);
		mTabReceiver.setOnClickListener(mTabItemClickListener);
		// pages
		this.mListViews = new ArrayList<View>();
		mPagerInflater = getLayoutInflater();
		// The order of these adds fixes the page positions used by the VIEW_ constants.
		this.mListViews.add(mPagerInflater.inflate(R.layout.activity_send_page_sender, null));
		this.mListViews.add(mPagerInflater.inflate(R.layout.activity_send_page_post, null));
		this.mListViews.add(mPagerInflater.inflate(R.layout.activity_page_goods, null));
		this.mListViews.add(mPagerInflater.inflate(R.layout.activity_send_page_receiver, null));
		this.mPagerAdapter = new SendPagerAdapter();
		this.mViewPager = (ViewPager) findViewById(R.id.pager);
		// Setting the limit to the page count keeps all four pages alive. The views looked up
		// below therefore stay attached and keep their text while the user swipes.
		this.mViewPager.setOffscreenPageLimit(this.mListViews.size());
		this.mViewPager.setAdapter(this.mPagerAdapter);
		this.mViewPager.setOnPageChangeListener(new PagerChangeListener());
		// views of each page
		View vSender = this.mListViews.get(VIEW_SENDER);
		editTextExpressId = (EditText) vSender.findViewById(R.id.editTextExpressId);
		editTextSender = (EditText) vSender.findViewById(R.id.editTextSendPerson);
		editTextSendTel = (EditText) vSender.findViewById(R.id.editTextSendTel);
		editTextSendRegion = (EditText) vSender.findViewById(R.id.editTextSendRegion);
		editTextSendAddress = (EditText) vSender.findViewById(R.id.editTextSendAddress);
		editTextSendCompany = (EditText) vSender.findViewById(R.id.editTextSendCompany);
		// The date field is bound to the layout id editTextSendTime, and the time field to
		// editTextAddTime.
		editTextSendDate = (EditText) vSender.findViewById(R.id.editTextSendTime);
		editTextSendTime = (EditText) vSender.findViewById(R.id.editTextAddTime);
		btnFindSender = (Button) vSender.findViewById(R.id.btnFindSender);
		radioGroup = (RadioGroup) vSender.findViewById(R.id.ckGroup);
		editTextSendRegion.setOnClickListener(this);
		editTextSendDate.setOnClickListener(this);
		editTextSendTime.setOnClickListener(this);
		btnFindSender.setOnClickListener(this);

		View vPost = this.mListViews.get(VIEW_POST);
		editTextPersonName = (EditText) vPost.findViewById(R.id.editTextPostName);
		editTextIdCard = (EditText) vPost.findViewById(R.id.editTextIdCard);
		editTextNation = (EditText) vPost.findViewById(R.id.editTextNation);
		editTextAddress = (EditText) vPost.findViewById(R.id.editTextAddress);
		imageViewPhoto = (ImageView) vPost.findViewById(R.id.imageViewPhoto);
		imageViewDelete = (ImageView) vPost.findViewById(R.id.imageViewDelete);
		buttonReader = (Button) vPost.findViewById(R.id.btnReadCard);
		editTextIdCard.setOnClickListener(this);
		editTextNation.setOnClickListener(this);
		imageViewPhoto.setOnClickListener(this);
		buttonReader.setOnClickListener(this);

		View vGoods = this.mListViews.get(VIEW_GOODS);
		editTextGoodsNum = (EditText) vGoods.findViewById(R.id.editTextGoodsNum);
		editTextGoodsNote = (EditText) vGoods.findViewById(R.id.editTextGoodsNote);
		editTextTransMode = (EditText) vGoods.findViewById(R.id.editTextTransMode);
		imageViewGoodsPhoto = (ImageView) vGoods.findViewById(R.id.imageViewGoodsPhoto);
		imageViewGoodsDelete = (ImageView) vGoods.findViewById(R.id.imageViewGoodsDelete);
		editTextTransMode.setOnClickListener(this);
		imageViewGoodsPhoto.setOnClickListener(this);

		View vReceive = this.mListViews.get(VIEW_RECEIVE);
		editTextReceiver = (EditText) vReceive.findViewById(R.id.editTextReceiver);
		editTextReceiveTel = (EditText) vReceive.findViewById(R.id.editTextReceiveTel);
		editTextReceiveCompany = (EditText) vReceive.findViewById(R.id.editTextReceiveCompany);
		editTextReceiveRegion = (EditText) vReceive.findViewById(R.id.editTextReceiveRegion);
		editTextReceiveAddress = (EditText) vReceive.findViewById(R.id.editTextReceiveAddress);
		editTextReceiveRegion.setOnClickListener(this);
	}

	/**
	 * Fills the input fields from the stored send record
	 */
	private void initView() {
		// Set explicitly because moving the pager to the page it already shows does not fire
		// onPageSelected.
		setTabItemState(mTabSender);
		mViewPager.setCurrentItem(VIEW_SENDER);
		SendExpressInfo send = mPersonObj.getSendDetail(sendId);
		// The record counts as found only when it exists and has a non-empty sendId. Otherwise a
		// message is shown and the screen closes.
		if (send != null && send.sendId != null && send.sendId.length() > 0) {
			editTextExpressId.setText(send.expressOrderId);
			editTextSender.setText(send.sendPerson);
			editTextSendTel.setText(send.sendTel);
			editTextSendRegion.setText(send.sendRegion);
			editTextSendAddress.setText(send.sendAddress);
			editTextSendCompany.setText(send.sendCompany);
			// The radio group is hidden whenever an existing record is edited.
			radioGroup.setVisibility(View.GONE);
			editTextPersonName.setText(send.postPerson);
			editTextIdCard.setText(send.postIdCard);
			editTextNation.setText(send.postNation);
			editTextAddress.setText(send.postAddress);
			editTextGoodsNum.setText(send.goodsNum);
			editTextGoodsNote.setText(send.goodsNote);
			editTextTransMode.setText(send.transportMode);
			// The long form of postTime is split at index 11: characters 0 to 10 go to the date
			// field and the rest to the time field. On save, EditInfoTask rebuilds postTime from
			// these two fields.
			editTextSendDate.setText(com.braroria.utils.MyDateTime.toLong(send.postTime).substring(0, 11));
			editTextSendTime.setText(com.braroria.utils.MyDateTime.toLong(send.postTime).substring(11));
			editTextReceiver.setText(send.receivePerson);
			editTextReceiveTel.setText(send.receiveTel);
			editTextReceiveCompany.setText(send.receiveCompany);
			editTextReceiveRegion.setText(send.receiveRegion);
			editTextReceiveAddress.setText(send.receiveAddress);
			// A photo counts as present only if it decodes to a bitmap with a positive height.
			// That decides whether the delete icon shows.
			Bitmap bt = mPersonObj.getPhoto(sendId);
			if (bt != null && bt.getHeight() > 0) {
				imageViewPhoto.setImageBitmap(bt);
				imageViewDelete.setVisibility(View.VISIBLE);
				// A temp photo left by another screen would replace the stored one on save.
				MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/" + "photoSend.jpg");
			} else {
				imageViewDelete.setVisibility(View.GONE);
			}
			// The goods photo follows the same rule, using its own temp file photoGSend.jpg.
			bt = mPersonObj.getGoodsPhoto(sendId);
			if (bt != null && bt.getHeight() > 0) {
				imageViewGoodsPhoto.setImageBitmap(bt);
				imageViewGoodsDelete.setVisibility(View.VISIBLE);
				MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/" + "photoGSend.jpg");
			} else {
				imageViewGoodsDelete.setVisibility(View.GONE);
			}
		} else {
			MyMsg.toastSC(this, "\u8be5\u5bc4\u4ef6\u4fe1\u606f\u4e0d\u5b58\u5728\u6216\u5df2\u88ab\u5220\u9664");
			// finish is queued here, but onCreate still returns normally afterwards.
			finish();
		}
	}

	/**
	 * Validates the input
	 */
	private boolean check() {
		// Fields are checked in page order. Only the first empty field is reported, and the pager
		// moves to its page.
		boolean ret = true;
		String cardId = editTextIdCard.getText().toString().trim();
		// An id that is not 18 characters long is converted with MyIDCard.toCardId18 first. Only
		// whether the result is empty matters below.
		if (cardId.length() > 0 && cardId.length() != 18) {
			cardId = MyIDCard.toCardId18(editTextIdCard.getText().toString().trim());
		}
		if (editTextExpressId.getText().length() <= 0) {
			showMsg("\u8bf7\u8f93\u5165\u5feb\u9012\u5355\u53f7");
			ret = false;
		} else if (editTextSender.getText().length() <= 0) {
			showMsg("\u8bf7\u8f93\u5165\u5bc4\u4ef6\u4eba");
			ret = false;
		} else if (editTextSendTel.getText().length() <= 0) {
			showMsg("\u8bf7\u8f93\u5165\u8054\u7cfb\u7535\u8bdd");
			ret = false;
		} else if (editTextSendDate.getText().length() <= 0) {
			showMsg("\u8bf7\u9009\u62e9\u5bc4\u4ef6\u65f6\u95f4");
			ret = false;
		} else if (editTextSendTime.getText().length() <= 0) {
			showMsg("\u8bf7\u9009\u62e9\u5bc4\u4ef6\u65f6\u95f4");
			ret = false;
		}
		if (ret == false) {
			// The first failure is on the sender page, so the pager is moved back to it.
			this.mListViews.get(VIEW_SENDER).requestFocus();
			this.mViewPager.setCurrentItem(VIEW_SENDER);
		} else {
			// Handler fields are checked only after every sender field has passed.
			if (editTextPersonName.getText().length() <= 0) {
				showMsg("\u8bf7\u8f93\u5165\u7ecf\u529e\u4eba");
				ret = false;
			} else if (cardId.length() <= 0) {
				showMsg("\u8bf7\u8f93\u5165\u8eab\u4efd\u8bc1\u53f7");
				ret = false;
			}
			if (ret == false) {
				this.mViewPager.setCurrentItem(VIEW_POST);
				this.mListViews.get(VIEW_POST).requestFocus();
			} else {
				if (ret == false) {
					this.mViewPager.setCurrentItem(VIEW_RECEIVE);
					this.mListViews.get(VIEW_RECEIVE).requestFocus();
				}
			}
		}
		// True lets onClick start EditInfoTask.
		return ret;
	}

	/**
	 * Shows an error message
	 * 
	 * @param msg
	 */
	private void showMsg(String msg) {
		MyMsg.toastS(this, msg);
	}

	/**
	 * Takes a photo if none is set, otherwise asks to delete it
	 * 
	 * @param type "0" for the handler photo, "1" for the goods photo
	 */
	private void shootOrDelete(String type) {
		// A GONE delete icon means no photo is set, so the camera opens. Otherwise deletion is
		// offered. A type other than "0" or "1" does nothing.
		if ((imageViewDelete.getVisibility() == View.GONE && type.equals("0"))
				|| (imageViewGoodsDelete.getVisibility() == View.GONE && type.equals("1"))) {
			shootPhoto(type);
		} else {
			if (type.equals("0")) {
				deletePhoto();
			} else if (type.equals("1")) {
				deleteGoodsPhoto();
			}

		}
	}

	private void shootPhoto(String type) {
		// Without an SD card only a message is shown, since the photo files live under the SD
		// path.
		if (!MyDevice.isHasSD()) {
			MyMsg.info(this, "\u8bf7\u63d2\u5165\u5b58\u50a8\u5361");
		} else {
			String sdPath = MyFile.getSDPath();
			// The temp folder is created on first use, because the camera writes into it.
			if (!MyFile.isExistPath(sdPath + "HDLAE/temp/")) {
				MyFile.createDirectory(sdPath + "HDLAE/temp/");
			}
			String tempPhoto = sdPath + "HDLAE/temp/" + "tempphoto.jpg";
			// Clears any file left at the path the camera will be told to write to.
			MyFile.deleteFile(tempPhoto);
			// The request code carries the photo type through the camera round trip.
			int requestCode = type.equals("0") ? REQ_CODE_CAMERA : REQ_CODE_GOODS_CAMERA;
			Intent intent = new Intent(this, MyCameraPic.class);
			intent.putExtra("src", tempPhoto);
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Deletes the handler photo
	 */
	private void deletePhoto() {
		// Runs only when the user confirms. It removes the temp file and hides the delete icon,
		// and the hidden icon makes EditInfoTask leave postPhoto unset.
		MyMsg.confirm(SendEditActivity.this, "\u786e\u5b9a\u8981\u5220\u9664\u7167\u7247\u5417\uff1f", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/" + "photoSend.jpg");
				imageViewPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
				imageViewDelete.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Deletes the goods photo
	 */
	private void deleteGoodsPhoto() {
		// The goods photo counterpart of deletePhoto: once confirmed, goodsPhoto is left unset on
		// save.
		MyMsg.confirm(SendEditActivity.this, "\u786e\u5b9a\u8981\u5220\u9664\u7167\u7247\u5417\uff1f", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/" + "photoGSend.jpg");
				imageViewGoodsPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera));
				imageViewGoodsDelete.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Fills the sender fields from a client
	 * 
	 * @param clientId
	 */
	private void findClient(String clientId) {
		// Fills fields only for a client that exists with a non-empty clientId.
		ClientInfo client = mClientObj.getClientDetail(clientId);
		if (client != null && client.clientId != null && client.clientId.length() > 0) {
			editTextSendCompany.setText(client.clientCompany);
			editTextSender.setText(client.clientName);
			editTextSendTel.setText(client.clientTel);
			editTextSendRegion.setText(client.clientRegion);
			editTextSendAddress.setText(client.clientAddress);
			// A client also carries handler details, so the handler page is overwritten too.
			editTextPersonName.setText(client.personName);
			editTextIdCard.setText(client.idCard);
			editTextNation.setText(client.nation);
			editTextAddress.setText(client.address);
			Bitmap bt = mClientObj.getPhoto(clientId);
			if (bt != null && bt.getHeight() > 0) {
				imageViewPhoto.setImageBitmap(bt);
				// The stored photo file is the save path followed by the client id and ".jpg"; for
				// path "P/" and id "7" that gives "P/7.jpg". It is copied to photoSend.jpg so it
				// is saved as the handler photo.
				String photoFile = String.format("%s%s.jpg", mClientObj.getSavePhotoPath(clientId), clientId);
				MyFile.copyFile(photoFile, MyFile.getSDPath() + "HDLAE/temp/" + "photoSend.jpg");
				imageViewDelete.setVisibility(View.VISIBLE);
			} else {
				// With no client photo, the handler image is reset and the delete icon hidden, so
				// no photo path is saved.
				imageViewPhoto.setImageResource(R.drawable.bg_photo_normal);
				imageViewDelete.setVisibility(View.GONE);
			}
		} else {
			MyMsg.toastSC(this, "\u8be5\u5ba2\u6237\u4e0d\u5b58\u5728\u6216\u5df2\u88ab\u5220\u9664");
			// An unknown client closes the whole edit screen.
			finish();
		}
	}

	/**
	 * Sets the selected state of the tabs
	 * 
	 * @param v
	 */
	private void setTabItemState(TextView v) {
		// Clears all four tab pairs, then selects only the pair that matches v. A view that
		// matches no tab leaves them all cleared.
		mTabSender.setSelected(false);
		mTabVSender.setSelected(false);
		mTabPost.setSelected(false);
		mTabVPost.setSelected(false);
		mTabGoods.setSelected(false);
		mTabVGoods.setSelected(false);
		mTabReceiver.setSelected(false);
		mTabVReceiver.setSelected(false);
		if (mTabSender.getId() == v.getId()) {
			mTabSender.setSelected(true);
			mTabVSender.setSelected(true);
		} else if (mTabPost.getId() == v.getId()) {
			mTabPost.setSelected(true);
			mTabVPost.setSelected(true);
		} else if (mTabGoods.getId() == v.getId()) {
			mTabGoods.setSelected(true);
			mTabVGoods.setSelected(true);
		} else if (mTabReceiver.getId() == v.getId()) {
			mTabReceiver.setSelected(true);
			mTabVReceiver.setSelected(true);
		}
	}

	/**
	 * Saves the edited send record
	 */
	class EditInfoTask extends AsyncTask<Void, String, Void> {
		private Context context;
		private ProgressDialog progressDialog;
		private SendExpressInfo send;
		/**
		 * Stays false unless editSend returns true, so an exception during the save counts as a
		 * failure.
		 */
		private boolean taskRet;

		/**
		 * The spinner cannot be cancelled by the user, so it stays up until onPostExecute
		 * dismisses it.
		 */
		public EditInfoTask(Context context) {
			this.context = context;
			this.send = null;
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		/**
		 * Collects the input before execution
		 */
		@Override
		protected void onPreExecute() {
			// Views are read here on the UI thread, so doInBackground works only with the finished
			// send object.
			progressDialog.setMessage("\u6b63\u5728\u4fee\u6539\u5bc4\u4ef6\u4fe1\u606f...");
			progressDialog.show();
			send = new SendExpressInfo();
			// The parse result supplies sex, birthday and region. None of these are typed by the
			// user.
			MyIDCard.ParseResult cardIdInfo = MyIDCard.parser(editTextIdCard.getText().toString().trim());
			try {
				send.sendId = SendEditActivity.this.sendId;
				// The express order id is stored trimmed and upper-cased.
				send.expressOrderId = editTextExpressId.getText().toString().trim().toUpperCase();
				send.sendPerson = editTextSender.getText().toString().trim();
				send.sendTel = editTextSendTel.getText().toString().trim();
				send.sendRegion = editTextSendRegion.getText().toString().trim();
				send.sendAddress = editTextSendAddress.getText().toString().trim();
				send.sendCompany = editTextSendCompany.getText().toString().trim();
				// postTime is the short form of the date followed by the time without colons; for
				// example, the time "09:30" contributes "0930".
				send.postTime = String.format("%s%s",
						MyDateTime.toShort(editTextSendDate.getText().toString().trim()), editTextSendTime.getText()
								.toString().trim().replace(":", ""));
				send.postPerson = editTextPersonName.getText().toString().trim();
				send.postIdCard = editTextIdCard.getText().toString().trim();
				// Only a parsed sex of "1" gives the value starting with "1 ". Anything else gives
				// the value starting with "2 ".
				send.postSex = cardIdInfo.sex.equals("1") ? "1 \u7537" : "2 \u5973";
				send.postBirthday = cardIdInfo.birthday;
				send.postRegion = cardIdInfo.region;
				send.postNation = editTextNation.getText().toString().trim();
				send.postAddress = editTextAddress.getText().toString().trim();
				send.goodsNum = editTextGoodsNum.getText().toString().trim();
				send.goodsNote = editTextGoodsNote.getText().toString().trim();
				send.transportMode = editTextTransMode.getText().toString().trim();
				send.receivePerson = editTextReceiver.getText().toString().trim();
				send.receiveTel = editTextReceiveTel.getText().toString().trim();
				send.receiveCompany = editTextReceiveCompany.getText().toString().trim();
				send.receiveRegion = editTextReceiveRegion.getText().toString().trim();
				send.receiveAddress = editTextReceiveAddress.getText().toString().trim();
				// A visible delete icon is the only sign that photoSend.jpg holds the handler
				// photo to save.
				if (imageViewDelete.getVisibility() == View.VISIBLE) {
					send.postPhoto = MyFile.getSDPath() + "HDLAE/temp/" + "photoSend.jpg";
				}
				if (imageViewGoodsDelete.getVisibility() == View.VISIBLE) {
					send.goodsPhoto = MyFile.getSDPath() + "HDLAE/temp/" + "photoGSend.jpg";
				}
			} catch (Exception ex) {
				MyLog.e("SendAddActivity->save()" + ex.getMessage());
				// A partly built record is not saved.
				send = null;
			}
		}

		/**
		 * Saves the record
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The result is written on the background thread and read in onPostExecute. isEdit
				// stays true once a save succeeded, so an earlier successful save still counts.
				taskRet = mPersonObj.editSend(send);
				isEdit = isEdit || taskRet;
			} catch (Exception x) {
				MyLog.e("SendAddActivity->SaveInfoTask:" + x.getMessage());
			} finally {
				// send is cleared whether or not the save succeeded.
				send = null;
			}
			return null;
		}

		/**
		 * Reports the result
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the save and removes the spinner before reporting.
			progressDialog.dismiss();
			// A success shows a short toast; a failure shows an info message instead.
			if (taskRet) {
				MyMsg.toastS(context, "\u5bc4\u4ef6\u4fe1\u606f\u4fee\u6539\u6210\u529f");
			} else {
				MyMsg.info(context, "\u5bc4\u4ef6\u4fe1\u606f\u4fee\u6539\u5931\u8d25");
			}
		}
	}

	/**
	 * Pager adapter for the send pages
	 */
	private class SendPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count is always the size of mListViews.
			return mListViews.size();
		}

		/**
		 * Adds the prebuilt view for the position and returns that same view as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		/**
		 * Detaches the view without discarding it, so it can be added again later with its
		 * contents intact.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		/**
		 * A page key is the view itself, so an identity check is enough.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}
	}

	/**
	 * Updates the tabs when the page changes
	 */
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Positions outside the four page constants leave the tab state unchanged.
		 */
		public void onPageSelected(int position) {
			if (position == VIEW_SENDER) {
				setTabItemState(mTabSender);
			} else if (VIEW_POST == position) {
				setTabItemState(mTabPost);
			} else if (VIEW_GOODS == position) {
				setTabItemState(mTabGoods);
			} else if (VIEW_RECEIVE == position) {
				setTabItemState(mTabReceiver);
			}
		}

		public void onPageScrollStateChanged(int state) {

		}
	}
}
