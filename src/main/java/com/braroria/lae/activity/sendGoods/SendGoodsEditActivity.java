/*
 * Edits one existing shipment record, loaded by the id passed in the launch intent. onCreate
 * builds the three pager pages (sender, goods, receiver) and then fills their fields from
 * SendGoods. Field clicks open picker screens, and onActivityResult writes each picker's answer
 * back into the matching fields, grouped by request code. The goods photo goes through a fixed
 * file in the HDLAE/temp folder. The visibility of the delete icon records whether a photo is
 * present. Saving validates the fields, then EditInfoTask builds a SendGoodsInfo on the UI thread
 * and stores it in the background, setting isEdit so that leaving the screen reports RESULT_OK.
 */
package com.braroria.lae.activity.sendGoods;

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
 * Serves as the click listener for the title buttons and for every picker-backed field and the
 * photo. Tab headers use the separate mTabItemClickListener instead.
 */
public class SendGoodsEditActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Page indices into mListViews and the ViewPager; they must match the order in which setView
	 * inflates and adds the three pages.
	 */
	private final static int VIEW_SENDER = 0;
	private final static int VIEW_GOODS = 1;
	private final static int VIEW_RECEIVE = 2;

	/**
	 * Request codes for startActivityForResult. Each value must stay distinct because
	 * onActivityResult routes each result by this code alone.
	 */
	private final static int REQ_CODE_CARDID = 1;
	private final static int REQ_CODE_NATION = 2;
	private final static int REQ_CODE_REGION = 3;
	private final static int REQ_CODE_SEND_DATE = 4;
	private final static int REQ_CODE_SEND_TIME = 5;
	private final static int REQ_CODE_GOODS_CAMERA = 6;
	private final static int REQ_CODE_RECEIVE_REGION = 7;
	private final static int REQ_CODE_BIRTHDAY = 8;
	private final static int REQ_CODE_SEX = 9;
	private final static int REQ_CODE_HOMEREGION = 10;

	private Button buttonRight;
	private TextView textViewTitle;

	private TextView mTabGoodsSender;
	private View mTabVGoodsSender;

	private TextView mTabGoods;
	private View mTabVGoods;

	private TextView mTabGoodsReceiver;
	private View mTabVGoodsReceiver;

	/**
	 * Holds the three inflated page views for the whole activity lifetime. The adapter adds and
	 * removes these same instances, so the field references found in setView stay valid.
	 */
	private List<View> mListViews;

	private ViewPager mViewPager;

	private SendGoodsPagerAdapter mPagerAdapter;
	private LayoutInflater mPagerInflater;

	private EditText editTextGoodsSender;
	private EditText editTextGoodsSendTel;
	private EditText editTextGoodsSendRegion;
	private EditText editTextGoodsSendAddress;
	private EditText editTextGoodsSendCompany;
	private EditText editTextGoodsIdCard;
	private EditText editTextGoodsBirthday;
	private EditText editTextGoodsSex;
	private EditText editTextGoodsNation;
	private EditText editTextGoodsRegion;
	private EditText editTextGoodsAddress;

	private EditText editTextGoodsNum;
	private EditText editTextGoodsNote;
	private EditText editTextSendGoodsDate;
	private EditText editTextSendGoodsTime;
	private ImageView imageViewGoodsPhoto;
	private ImageView imageViewGoodsDelete;

	private EditText editTextGoodsReceiver;
	private EditText editTextGoodsReceiveTel;
	private EditText editTextGoodsReceiveRegion;
	private EditText editTextGoodsReceiveAddress;
	private EditText editTextGoodsReceiveCompany;

	/**
	 * Data access object, created in onCreate, that loads the record and photo, looks up region
	 * names by ID-card prefix, and performs the save.
	 */
	SendGoods mPersonObj;

	/**
	 * Key of the record being edited, read from the "sendGoodsId" extra. It is used both to load
	 * the record and as the sendId of the saved record.
	 */
	private String sendId = "";
	/**
	 * Starts false and becomes true after any successful save. The left button and the back key
	 * then return RESULT_OK, so the caller knows the record changed even if a later save failed.
	 */
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sendgoods);
		// Must exist before initView, which uses it to load the record and photo.
		mPersonObj = new SendGoods();
		Intent intent = getIntent();
		sendId = intent.getExtras().getString("sendGoodsId");
		// setView must run first, because initView writes into the EditText fields that setView
		// looks up from the inflated pages.
		this.setView();
		this.initView();
	}

	/*
	 * onClick
	 */
	@Override
	public void onClick(View v) {
		// Drops a rapid second tap so that a double tap cannot start two saves or open a picker
		// twice.
		if (MyClickUtils.isFastDoubleClick()) {
			return;
		}
		int viewId = v.getId();
		// Shared intent used only by the branches that call setClass on it. The date, time and
		// birthday branches build their own intents.
		Intent intent = new Intent();
		if (R.id.buttonLeft == viewId) {
			// Same exit path as the back key: the result reflects whether any save succeeded, not
			// whether the fields were changed.
			this.setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
			this.finish();
		} else if (this.buttonRight.getId() == viewId) {
			// The save task runs only when every required field on all three pages is filled.
			// check has already shown a message and switched pages otherwise.
			if (this.check()) {
				EditInfoTask task = new EditInfoTask(this);
				try {
					task.execute();
				} catch (Exception x) {
					MyLog.e("GoodsSendEditActivity->editInfo():"
							+ x.getMessage());
				}
			}
		}

		else if (this.editTextSendGoodsDate.getId() == viewId) {
			// Send date and send time use separate pickers. Their results land in separate fields
			// that EditInfoTask joins into one sendTime.
			Intent intentDate = new Intent(this, DateTimeActivity.class);
			this.startActivityForResult(intentDate, REQ_CODE_SEND_DATE);
		} else if (this.editTextSendGoodsTime.getId() == viewId) {
			Intent intentTime = new Intent(this, TimePickerActivity.class);
			this.startActivityForResult(intentTime, REQ_CODE_SEND_TIME);
		} else if (this.editTextGoodsSendRegion.getId() == viewId) {
			intent.setClass(this, RegionListActivity.class);
			// Limits the region list to the four characters at indices 3 to 6 of the company id.
			// For an id of at least 7 characters, substring(3, 7) yields exactly those 4. The
			// sender region asks for level 4, while the home and receiver regions below ask for
			// level 0.
			intent.putExtra("region",
					Settings.getCompanyId(this).substring(3, 7));
			intent.putExtra("level", 4);
			this.startActivityForResult(intent, REQ_CODE_REGION);
		} else if (this.editTextGoodsIdCard.getId() == viewId) {
			// Passes the current ID card text to the card screen, whose result (REQ_CODE_CARDID)
			// also fills sex, birthday, home region and address.
			intent.putExtra("cardid", this.editTextGoodsIdCard.getText()
					.toString());
			intent.setClass(this, CardIdActivity.class);
			startActivityForResult(intent, REQ_CODE_CARDID);
		} else if (this.editTextGoodsSex.getId() == viewId) {
			// Sex and nation both use DicListActivity, differing only in the title and the
			// dictionary table passed. The picked entry comes back as the "value" extra.
			intent.putExtra("title", "性别");
			intent.putExtra("table", "T_Sex");
			intent.setClass(this, DicListActivity.class);
			startActivityForResult(intent, REQ_CODE_SEX);
		} else if (this.editTextGoodsBirthday.getId() == viewId) {
			Intent intentTime = new Intent(this, DateTimeActivity.class);
			this.startActivityForResult(intentTime, REQ_CODE_BIRTHDAY);
		} else if (this.editTextGoodsNation.getId() == viewId) {
			intent.putExtra("title", "民族");
			intent.putExtra("table", "T_Nation");
			intent.setClass(this, DicListActivity.class);
			startActivityForResult(intent, REQ_CODE_NATION);
		} else if (this.editTextGoodsRegion.getId() == viewId) {
			intent.setClass(this, RegionListActivity.class);
			intent.putExtra("region",
					Settings.getCompanyId(this).substring(3, 7));
			intent.putExtra("level", 0);
			this.startActivityForResult(intent, REQ_CODE_HOMEREGION);
		} else if (this.editTextGoodsReceiveRegion.getId() == viewId) {
			intent.setClass(this, RegionListActivity.class);
			intent.putExtra("region",
					Settings.getCompanyId(this).substring(3, 7));
			intent.putExtra("level", 0);
			this.startActivityForResult(intent, REQ_CODE_RECEIVE_REGION);
		}

		else if (this.imageViewGoodsPhoto.getId() == viewId) {
			// One tap target for both actions; shootOrDelete picks between them by the delete
			// icon's visibility.
			this.shootOrDelete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so that the result code reflects isEdit; other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch except the camera checks only the result code. The camera branch also
		// requires the "src" extra before reading the photo path.
		switch (requestCode) {
		case REQ_CODE_CARDID:
			if (RESULT_OK == resultCode) {
				// Besides the card number, this fills sex, birthday, home region and home address,
				// overwriting anything typed there earlier.
				String cardID = data.getExtras().getString("cardid");
				this.editTextGoodsIdCard.setText(cardID);
				MyIDCard.ParseResult cardIdInfo = MyIDCard.parser(cardID);
				// The region name is looked up from the first 6 characters of the card number. The
				// same name goes into the home region field (after the parsed region code and a
				// space) and into the home address field.
				String regionName = mPersonObj.getRegionName(cardID.substring(0,
						6).toString());
				// Only a parsed sex of "1" gives the "1" option; any other value, including an
				// empty one, gives the "2" option.
				this.editTextGoodsSex.setText(cardIdInfo.sex.equals("1") ? "1 男"
						: "2 女");
				this.editTextGoodsBirthday.setText(MyDateTime
						.toLong(cardIdInfo.birthday));
				this.editTextGoodsRegion.setText(cardIdInfo.region + " " + regionName);
				this.editTextGoodsAddress.setText(regionName);
			}
			break;
		case REQ_CODE_SEX:
			if (RESULT_OK == resultCode) {
				this.editTextGoodsSex.setText(data.getExtras().getString(
						"value"));
			}
			break;
		case REQ_CODE_NATION:
			if (RESULT_OK == resultCode) {
				this.editTextGoodsNation.setText(data.getExtras().getString(
						"value"));
			}
			break;
		case REQ_CODE_REGION:
			if (RESULT_OK == resultCode) {
				// Region results are stored as "region_id region_name", for example an id and a
				// name joined by one space. The address field is then seeded from that text with
				// MyText.getAfterStr using a space as the separator.
				String region = data.getExtras().getString("region_id") + " "
						+ data.getExtras().getString("region_name");
				this.editTextGoodsSendRegion.setText(region);
				this.editTextGoodsSendAddress.setText(MyText.getAfterStr(
						region, " "));
			}
			break;
		case REQ_CODE_HOMEREGION:
			if (RESULT_OK == resultCode) {
				String region = data.getExtras().getString("region_id") + " "
						+ data.getExtras().getString("region_name");
				this.editTextGoodsRegion.setText(region);
				this.editTextGoodsAddress.setText(MyText.getAfterStr(region,
						" "));
			}
			break;
		case REQ_CODE_SEND_DATE:
			if (resultCode == Activity.RESULT_OK) {
				this.editTextSendGoodsDate.setText(data.getExtras().getString(
						"date"));
			}
			break;
		case REQ_CODE_SEND_TIME:
			if (resultCode == Activity.RESULT_OK) {
				this.editTextSendGoodsTime.setText(data.getExtras().getString(
						"time"));
			}
			break;
		case REQ_CODE_BIRTHDAY:
			if (resultCode == Activity.RESULT_OK) {
				this.editTextGoodsBirthday.setText(data.getExtras().getString(
						"date"));
			}
			break;
		case REQ_CODE_GOODS_CAMERA:
			// The camera screen returns the path it wrote to in the "src" extra. That file is
			// shown, copied to the fixed photoGSendGoods.jpg in HDLAE/temp, and then deleted. Save
			// and delete both work only with that fixed file.
			if (Activity.RESULT_OK == resultCode && data.hasExtra("src")) {
				String src = data.getStringExtra("src");
				Bitmap bmp = BitmapFactory.decodeFile(src);
				this.imageViewGoodsPhoto.setImageBitmap(bmp);
				// Making the delete icon visible marks a photo as present: the next photo tap
				// offers deletion, and save attaches the temp photo path.
				this.imageViewGoodsDelete.setVisibility(View.VISIBLE);
				MyFile.copyFile(
						src,
						MyFile.getSDPath() + "HDLAE/temp/"
								+ "photoGSendGoods.jpg");
				MyFile.deleteFile(src);
			}
			break;
		case REQ_CODE_RECEIVE_REGION:
			if (RESULT_OK == resultCode) {
				String region = data.getExtras().getString("region_id") + " "
						+ data.getExtras().getString("region_name");
				this.editTextGoodsReceiveRegion.setText(region);
				this.editTextGoodsReceiveAddress.setText(MyText.getAfterStr(
						region, " "));
			}
			break;

		}
	}

	/**
	 * Finds the title views, wires the listeners, inflates the three pages and looks up every
	 * field inside them. Fields are found on the page views, not the activity, because they live
	 * in the pager pages.
	 */
	private void setView() {
		this.buttonRight = (Button) this.findViewById(R.id.buttonRight);
		this.textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);
		this.buttonRight.setText(this.getString(R.string.btn_modify));
		this.textViewTitle.setText("发货信息修改");
		this.findViewById(R.id.buttonLeft).setOnClickListener(this);
		this.buttonRight.setOnClickListener(this);

		this.mTabGoodsSender = (TextView) findViewById(R.id.tvSender);
		this.mTabVGoodsSender = findViewById(R.id.vSender);

		this.mTabGoods = (TextView) findViewById(R.id.tvGoods);
		this.mTabVGoods = findViewById(R.id.vGoods);

		this.mTabGoodsReceiver = (TextView) findViewById(R.id.tvReceiver);
		this.mTabVGoodsReceiver = findViewById(R.id.vReceiver);

		this.mTabGoodsSender.setOnClickListener(mTabItemClickListener);
		this.mTabGoods.setOnClickListener(mTabItemClickListener);
		this.mTabGoodsReceiver.setOnClickListener(mTabItemClickListener);

		// Pages are added in the order sender, goods, receiver, which the VIEW_* constants depend
		// on.
		this.mListViews = new ArrayList<View>();
		this.mPagerInflater = this.getLayoutInflater();
		this.mListViews.add(mPagerInflater.inflate(
				R.layout.activity_sendgoods_page_sender, null));
		this.mListViews.add(mPagerInflater.inflate(
				R.layout.activity_sendgoods_page_goods, null));
		this.mListViews.add(mPagerInflater.inflate(
				R.layout.activity_sendgoods_page_receiver, null));
		this.mPagerAdapter = new SendGoodsPagerAdapter();
		this.mViewPager = (ViewPager) findViewById(R.id.pager);
		// With a limit of 3 and three pages, the pager keeps every page attached, so fields on
		// pages not shown are not removed while the user switches tabs.
		this.mViewPager.setOffscreenPageLimit(mListViews.size());
		this.mViewPager.setAdapter(mPagerAdapter);
		this.mViewPager.setOnPageChangeListener(new PagerChangeListener());

		// Only fields backed by a picker get this activity as their click listener. The name,
		// phone, company and address fields are typed directly.
		View vGoodsSender = this.mListViews.get(VIEW_SENDER);
		this.editTextGoodsSender = (EditText) vGoodsSender
				.findViewById(R.id.editTextSendPerson);
		this.editTextGoodsSendTel = (EditText) vGoodsSender
				.findViewById(R.id.editTextSendTel);
		this.editTextGoodsSendRegion = (EditText) vGoodsSender
				.findViewById(R.id.editTextSendRegion);
		this.editTextGoodsSendAddress = (EditText) vGoodsSender
				.findViewById(R.id.editTextSendAddress);
		this.editTextGoodsSendCompany = (EditText) vGoodsSender
				.findViewById(R.id.editTextSendCompany);
		this.editTextGoodsIdCard = (EditText) vGoodsSender
				.findViewById(R.id.editTextSendCardId);
		this.editTextGoodsSex = (EditText) vGoodsSender
				.findViewById(R.id.editTextSendSex);
		this.editTextGoodsBirthday = (EditText) vGoodsSender
				.findViewById(R.id.editTextSendBirthday);
		this.editTextGoodsNation = (EditText) vGoodsSender
				.findViewById(R.id.editTextSendNation);
		this.editTextGoodsRegion = (EditText) vGoodsSender
				.findViewById(R.id.editTextSendHomeRegion);
		this.editTextGoodsAddress = (EditText) vGoodsSender
				.findViewById(R.id.editTextSendHomeAddress);

		// Clicks on these fields open pickers whose results come back through onActivityResult.
		this.editTextGoodsIdCard.setOnClickListener(this);
		this.editTextGoodsSendRegion.setOnClickListener(this);
		this.editTextGoodsSex.setOnClickListener(this);
		this.editTextGoodsBirthday.setOnClickListener(this);
		this.editTextGoodsNation.setOnClickListener(this);
		this.editTextGoodsRegion.setOnClickListener(this);

		View vGoods = this.mListViews.get(VIEW_GOODS);
		this.editTextGoodsNum = (EditText) vGoods
				.findViewById(R.id.editTextGoodsNum);
		this.editTextGoodsNote = (EditText) vGoods
				.findViewById(R.id.editTextGoodsNote);
		this.imageViewGoodsPhoto = (ImageView) vGoods
				.findViewById(R.id.imageViewGoodsPhoto);
		this.imageViewGoodsDelete = (ImageView) vGoods
				.findViewById(R.id.imageViewGoodsDelete);
		this.editTextSendGoodsDate = (EditText) vGoods
				.findViewById(R.id.editTextSendTime);
		this.editTextSendGoodsTime = (EditText) vGoods
				.findViewById(R.id.editTextAddTime);
		this.editTextSendGoodsDate.setOnClickListener(this);
		this.editTextSendGoodsTime.setOnClickListener(this);
		this.imageViewGoodsPhoto.setOnClickListener(this);

		View vReceive = this.mListViews.get(VIEW_RECEIVE);
		this.editTextGoodsReceiver = (EditText) vReceive
				.findViewById(R.id.editTextReceiver);
		this.editTextGoodsReceiveTel = (EditText) vReceive
				.findViewById(R.id.editTextReceiveTel);
		this.editTextGoodsReceiveCompany = (EditText) vReceive
				.findViewById(R.id.editTextReceiveCompany);
		this.editTextGoodsReceiveRegion = (EditText) vReceive
				.findViewById(R.id.editTextReceiveRegion);
		this.editTextGoodsReceiveAddress = (EditText) vReceive
				.findViewById(R.id.editTextReceiveAddress);
		this.editTextGoodsReceiveRegion.setOnClickListener(this);
	}

	/**
	 * Selects the first tab, then either fills all fields from the stored record or, if no record
	 * with a non-empty sendId is found, shows a message and closes the screen.
	 */
	private void initView() {
		// The tab highlight is set directly here. Setting the pager to the page it already shows
		// does not change pages, so onPageSelected would not run.
		this.setTabItemState(this.mTabGoodsSender);
		this.mViewPager.setCurrentItem(VIEW_SENDER);

		SendGoodsInfo send = mPersonObj.getSendGoodsDetail(this.sendId);
		// A record counts as found only when both it and its sendId are non-null and the sendId is
		// non-empty.
		if (send != null && send.sendId != null && send.sendId.length() > 0) {
			this.editTextGoodsSender.setText(send.sendPerson);
			this.editTextGoodsSendTel.setText(send.sendTel);
			this.editTextGoodsSendRegion.setText(send.sendRegion);
			this.editTextGoodsSendAddress.setText(send.sendAddress);
			this.editTextGoodsSendCompany.setText(send.sendCompany);
			this.editTextGoodsIdCard.setText(send.sendIdCard);
			this.editTextGoodsSex.setText(send.sendSex);
			this.editTextGoodsBirthday
					.setText(MyDateTime.toLong(send.sendBirthday));
			this.editTextGoodsNation.setText(send.sendNation);
			this.editTextGoodsRegion.setText(send.sendHomeRegion);
			this.editTextGoodsAddress.setText(send.sendHomeAddress);

			this.editTextGoodsNum.setText(send.goodsNum);
			this.editTextGoodsNote.setText(send.goodsNote);
			// The stored send time is formatted once per field by MyDateTime.toLong. The first 11
			// characters go to the date field and the rest, from index 11 on, go to the time
			// field. EditInfoTask later joins the two fields back into one value.
			this.editTextSendGoodsDate.setText(MyDateTime.toLong(send.sendTime)
					.substring(0, 11));
			this.editTextSendGoodsTime.setText(MyDateTime.toLong(send.sendTime)
					.substring(11));

			this.editTextGoodsReceiver.setText(send.receivePerson);
			this.editTextGoodsReceiveTel.setText(send.receiveTel);
			this.editTextGoodsReceiveCompany.setText(send.receiveCompany);
			this.editTextGoodsReceiveRegion.setText(send.receiveRegion);
			this.editTextGoodsReceiveAddress.setText(send.receiveAddress);

			// A missing photo, or one with a height of 0 or less, leaves the delete icon hidden,
			// so a tap on the photo starts the camera instead.
			Bitmap bt = mPersonObj.getGoodsPhoto(this.sendId);
			if (bt == null || bt.getHeight() <= 0) {
				this.imageViewGoodsDelete.setVisibility(View.GONE);
			} else {
				this.imageViewGoodsPhoto.setImageBitmap(bt);
				this.imageViewGoodsDelete.setVisibility(View.VISIBLE);
				// A temp photo left by another screen would replace the stored one on save.
				MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/" + "photoGSendGoods.jpg");
			}
		} else {
			// The toast is shown before finish, and onCreate gets no other way to stop, so the
			// screen closes right after opening.
			MyMsg.toastSC(this, "该发货信息不存在或已被删除");
			this.finish();
		}
	}

	/*
	 * 非空检查
	 */
	private boolean check() {
		// Checks the pages in order: sender, then goods, then receiver. Within a page only the
		// first empty field gets a message. At the first failing page the pager switches to that
		// page and the method returns false, so later pages are not checked. The company fields,
		// ID card fields and sender address are not required here.
		boolean ret = true;
		if (this.editTextGoodsSender.getText().length() <= 0) {
			this.showMsg("请输入发货人");
			ret = false;
		} else if (this.editTextGoodsSendTel.getText().length() <= 0) {
			this.showMsg("请输入联系电话");
			ret = false;
		}
		// Switching to the page with the empty field lets the user see which field the message
		// refers to.
		if (!ret) {
			this.mListViews.get(VIEW_SENDER).requestFocus();
			this.mViewPager.setCurrentItem(VIEW_SENDER);
			return ret;
		}

		// The send date and send time are checked separately, but both use the same message.
		if (this.editTextGoodsNum.getText().length() <= 0) {
			this.showMsg("请输入物品数量");
			ret = false;
		} else if (this.editTextGoodsNote.getText().length() <= 0) {
			this.showMsg("请输入物品描述");
			ret = false;
		} else if (this.editTextSendGoodsDate.getText().length() <= 0) {
			this.showMsg("请选择发货时间");
			ret = false;
		} else if (this.editTextSendGoodsTime.getText().length() <= 0) {
			this.showMsg("请选择发货时间");
			ret = false;
		}
		if (!ret) {
			this.mListViews.get(VIEW_GOODS).requestFocus();
			this.mViewPager.setCurrentItem(VIEW_GOODS);
			return ret;
		}

		// Receiver region and address are required here, while the sender region and address are
		// optional.
		if (this.editTextGoodsReceiver.getText().length() <= 0) {
			this.showMsg("请输入收货人");
			ret = false;
		} else if (this.editTextGoodsReceiveTel.getText().length() <= 0) {
			this.showMsg("请输入联系电话");
			ret = false;
		} else if (this.editTextGoodsReceiveRegion.getText().length() <= 0) {
			this.showMsg("请选择收货地区");
			ret = false;
		} else if (this.editTextGoodsReceiveAddress.getText().length() <= 0) {
			this.showMsg("请选择收货地址");
			ret = false;
		}
		if (!ret) {
			this.mListViews.get(VIEW_RECEIVE).requestFocus();
			this.mViewPager.setCurrentItem(VIEW_RECEIVE);
			return ret;
		}

		return ret;
	}

	/*
	 * ToastS 信息提示
	 */
	private void showMsg(String msg) {
		MyMsg.toastS(this, msg);
	}

	/*
	 * ImageView-商品照片点击事件
	 */
	private void shootOrDelete() {
		// The delete icon's visibility is the only record of whether a photo is present: GONE
		// means no photo, so a tap shoots one; otherwise a tap asks to delete it.
		if (View.GONE == this.imageViewGoodsDelete.getVisibility()) {
			this.shootPhoto();
		} else {
			this.deletePhoto();
		}
	}

	/*
	 * 照片拍摄
	 */
	private void shootPhoto() {
		// Stops with a message when MyDevice.isHasSD reports no storage card, since the photo
		// files all live under the SD path.
		if (!MyDevice.isHasSD()) {
			MyMsg.info(this, "请插入存储卡");
			return;
		}
		// 根目录HDLAE是否存在
		String sdPath = MyFile.getSDPath();

		String tempPath = sdPath + "HDLAE/temp/";

		if (!MyFile.isExistPath(tempPath))
			MyFile.createDirectory(tempPath);

		// The camera writes to tempphoto.jpg, not straight to photoGSendGoods.jpg. The earlier
		// photo stays in place until a new shot succeeds, and onActivityResult copies the new one
		// over it.
		String tempPhoto = tempPath + "tempphoto.jpg";
		// Any older temp shot is removed first, so the camera screen starts with no file at that
		// path.
		MyFile.deleteFile(tempPhoto);
		Intent intent = new Intent(this, MyCameraPic.class);
		intent.putExtra("src", tempPhoto);
		this.startActivityForResult(intent, REQ_CODE_GOODS_CAMERA);
	}

	/*
	 * 照片删除
	 */
	private void deletePhoto() {
		// The file is deleted only after the user confirms. The photo view then shows the camera
		// placeholder drawable again, and hiding the delete icon makes save send no photo path.
		MyMsg.confirm(this, "确定要删除照片吗？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String file = MyFile.getSDPath()
								+ "HDLAE/temp/"
								+ "photoGSendGoods.jpg";
						MyFile.deleteFile(file);
						imageViewGoodsPhoto.setImageBitmap(BitmapFactory
								.decodeResource(getResources(),
										R.drawable.photo_camera));
						imageViewGoodsDelete.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Clears the selected state of every tab label and its underline view, then selects only the
	 * pair whose label id matches v. A view that matches no tab leaves all of them unselected.
	 */
	private void setTabItemState(TextView v) {
		this.mTabGoodsSender.setSelected(false);
		this.mTabVGoodsSender.setSelected(false);
		this.mTabGoods.setSelected(false);
		this.mTabVGoods.setSelected(false);

		this.mTabGoodsReceiver.setSelected(false);
		this.mTabVGoodsReceiver.setSelected(false);

		if (this.mTabGoodsSender.getId() == v.getId()) {
			this.mTabGoodsSender.setSelected(true);
			this.mTabVGoodsSender.setSelected(true);
		} else if (this.mTabGoods.getId() == v.getId()) {
			this.mTabGoods.setSelected(true);
			this.mTabVGoods.setSelected(true);
		} else if (this.mTabGoodsReceiver.getId() == v.getId()) {
			this.mTabGoodsReceiver.setSelected(true);
			this.mTabVGoodsReceiver.setSelected(true);
		}
	}

	/**
	 * Tab clicks only move the pager; the highlight is updated afterwards by
	 * PagerChangeListener.onPageSelected, so swipes and taps share one path.
	 */
	private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (mTabGoodsSender.getId() == id) {
				mViewPager.setCurrentItem(VIEW_SENDER);
			} else if (mTabGoods.getId() == id) {
				mViewPager.setCurrentItem(VIEW_GOODS);
			} else if (mTabGoodsReceiver.getId() == id) {
				mViewPager.setCurrentItem(VIEW_RECEIVE);
			}
		}
	};

	/*
	 * SendGoodsPagerAdapter
	 */
	private class SendGoodsPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the page view itself at child index 0 and returns that same view as the page key,
		 * which is why isViewFromObject can compare by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		/**
		 * Removes the stored view for that position. The view stays in mListViews, so it can be
		 * added again later with its field contents.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/*
	 * PagerChangeListener
	 */
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Keeps the tab highlight in step with the shown page, whether the page changed by a swipe
		 * or by a tab click.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position == VIEW_SENDER) {
				setTabItemState(mTabGoodsSender);
			} else if (VIEW_GOODS == position) {
				setTabItemState(mTabGoods);
			} else if (VIEW_RECEIVE == position) {
				setTabItemState(mTabGoodsReceiver);
			}
		}
	}

	/*
	 * 保存数据
	 */
	class EditInfoTask extends AsyncTask<Void, String, Void> {

		/**
		 * The dialog blocks the screen during the save. The record is built in onPreExecute and
		 * cleared after the background save. taskRet carries the outcome to onPostExecute.
		 */
		private ProgressDialog progressDialog;
		private SendGoodsInfo send;
		private Context context;
		private boolean taskRet;

		public EditInfoTask(Context context) {
			this.context = context;
			this.send = null;
			// Not cancelable, so the user cannot dismiss the spinner and edit fields while the
			// save is running.
			this.progressDialog = new ProgressDialog(context);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setIndeterminate(false);
			this.progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			this.progressDialog.setMessage("正在修改发货信息...");
			this.progressDialog.show();

			// The record is built here on the UI thread, because reading EditText contents belongs
			// on the UI thread and not in doInBackground.
			this.send = new SendGoodsInfo();

			try {
				this.send.sendId = sendId;
				this.send.companyId = Settings.getCompanyId(context);
				this.send.terminalId = Settings.getTerminalId(context);
				this.send.sendPerson = editTextGoodsSender.getText().toString()
						.trim();
				this.send.sendTel = editTextGoodsSendTel.getText().toString()
						.trim();
				this.send.sendRegion = editTextGoodsSendRegion.getText()
						.toString().trim();
				this.send.sendAddress = editTextGoodsSendAddress.getText()
						.toString().trim();
				// An empty sender company falls back to the trimmed sender name. The receiver
				// company below follows the same rule.
				String company = editTextGoodsSendCompany.getText().toString()
						.trim();
				if (company.length() <= 0) {
					this.send.sendCompany = editTextGoodsSender.getText()
							.toString().trim();
				} else {
					this.send.sendCompany = company;
				}
				this.send.sendIdCard = editTextGoodsIdCard.getText().toString()
						.trim();
				this.send.sendSex = editTextGoodsSex.getText().toString().trim();
				// The birthday field text is converted back with MyDateTime.toShort, the reverse
				// of the toLong used when loading it.
				this.send.sendBirthday = MyDateTime
						.toShort(editTextGoodsBirthday.getText().toString()
								.trim());
				this.send.sendHomeRegion = editTextGoodsRegion.getText()
						.toString().trim();
				this.send.sendNation = editTextGoodsNation.getText().toString()
						.trim();
				this.send.sendHomeAddress = editTextGoodsAddress.getText()
						.toString().trim();
				this.send.goodsNum = editTextGoodsNum.getText().toString()
						.trim();
				this.send.goodsNote = editTextGoodsNote.getText().toString()
						.trim();
				// The stored send time is the converted date followed straight by the time with
				// its colons removed. For example, a time field of "08:30" adds "0830" after the
				// date.
				this.send.sendTime = String
						.format("%s%s",
								MyDateTime.toShort(editTextSendGoodsDate
										.getText().toString().trim()),
								editTextSendGoodsTime.getText().toString()
										.trim().replace(":", ""));
				this.send.receivePerson = editTextGoodsReceiver.getText()
						.toString().trim();
				this.send.receiveTel = editTextGoodsReceiveTel.getText()
						.toString().trim();
				this.send.receiveRegion = editTextGoodsReceiveRegion.getText()
						.toString().trim();
				this.send.receiveAddress = editTextGoodsReceiveAddress
						.getText().toString().trim();
				String receiveCompany = editTextGoodsReceiveCompany.getText()
						.toString().trim();
				if (receiveCompany.length() <= 0) {
					this.send.receiveCompany = editTextGoodsReceiver.getText()
							.toString().trim();
				} else {
					this.send.receiveCompany = receiveCompany;
				}
				// The photo path is attached only while the delete icon is visible. With no photo
				// the goodsPhoto field keeps whatever default SendGoodsInfo gives it.
				if (imageViewGoodsDelete.getVisibility() == View.VISIBLE) {
					this.send.goodsPhoto = MyFile.getSDPath()
							+ "HDLAE/temp/"
							+ "photoGSendGoods.jpg";
				}

			} catch (Exception ex) {
				MyLog.e("SendGoodsAddActivity->save()" + ex.getMessage());
				// A partly built record is not saved.
				this.send = null;
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// taskRet holds the outcome of this edit; if editSendGoods throws, it stays false.
				// isEdit stays true once an edit succeeded. The back key and left button return
				// RESULT_OK only while it is true.
				this.taskRet = mPersonObj.editSendGoods(this.send);
				isEdit = isEdit || this.taskRet;
			} catch (Exception x) {
				MyLog.e("GoodsSendAddActivity->SaveInfoTask:" + x.getMessage());
			} finally {
				this.send = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the save and closes the spinner before showing a success
			// toast or a failure message. The screen stays open either way.
			this.progressDialog.dismiss();
			if (this.taskRet) {
				MyMsg.toastS(context, "发货信息修改成功");
			} else {
				MyMsg.info(context, "发货信息修改失败");
			}
		}
	}

}
