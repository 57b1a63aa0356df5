/*
 * Loads one stored TakeGoodsInfo record by the id in the launching intent, spreads it over three
 * pager pages (receiver, goods, sender), lets the user change it, and writes it back through
 * TakeGoods.editTakeGoods. Tapping a picker field opens another activity for a result, and
 * onActivityResult copies the reply into the matching fields. setView must run before initView,
 * because initView fills the EditText fields that setView finds in the pre-inflated pages. On
 * save, check validates the pages in order; EditInfoTask then gathers the fields and runs the
 * edit, and the isEdit flag it sets picks the result code returned on exit.
 */
package com.braroria.lae.activity.takeGoods;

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
import com.braroria.lae.impls.Settings;
import com.braroria.lae.impls.TakeGoods;
import com.braroria.lae.models.TakeGoodsInfo;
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
 * 取件信息编辑界面；
 */
public class TakeGoodsEditActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each must
	 * stay distinct even though they are not in numeric order.
	 */
	private static final int REQ_CODE_CARDID = 1;
	private static final int REQ_CODE_NATION = 2;
	private static final int REQ_CODE_SEND_REGION = 3;
	private static final int REQ_CODE_RECEIVE_REGION = 7;
	private static final int REQ_CODE_RECEIVER_DATE = 4;
	private static final int REQ_CODE_RECEIVER_TIME = 5;
	private static final int REQ_CODE_GOODS_CAMERA = 6;
	/**
	 * Pager positions that are also indexes into mListViews, so they must match the order in which
	 * setView adds the three inflated pages.
	 */
	private static final int VIEW_RECEIVER = 0;
	private static final int VIEW_GOODS = 1;
	private static final int VIEW_SEND = 2;

	private TextView textViewTitle;
	private Button buttonRight;

	// 切换标签
	// 收件人标签
	private TextView mTabGoodsReceiver;
	/**
	 * Each tab is a text label paired with an indicator view; setTabItemState selects or clears
	 * both of a pair together.
	 */
	private View mTabVGoodsReceiver;
	// 物品标签
	private TextView mTabGoods;
	private View mTabVGoods;
	// 发件人标签
	private TextView mTabGoodsSender;
	private View mTabVGoodsSender;

	// 多页面切换
	private LayoutInflater mPagerInflater;
	/**
	 * The three page views, inflated once in setView and reused by the adapter, so field lookups
	 * made on them stay valid for the activity's life.
	 */
	private List<View> mListViews;
	private ReceiverGoodsPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;

	/**
	 * Data-access object used to load the record and its photo, resolve a region name from an ID
	 * card prefix, and save the edits.
	 */
	TakeGoods mPersonObj;
	/**
	 * Record key from the launching intent, used both to load the record and as receiveId when
	 * saving.
	 */
	private String takeId = "";
	private boolean isEdit = false;

	// 本页面组件
	private EditText editTextGoodsReceiver;// 接件人
	private EditText editTextGoodsReceiveTel;// 接件人电话
	private EditText editTextGoodsReceiveRegion;// 接件人地区
	private EditText editTextGoodsReceiveAddress;// 接件人地址
	private EditText editTextGoodsReceiveCompany;// 接件人公司

	private EditText editTextGoodsNum;// 物品件数
	private EditText editTextGoodsNote;// 物品描述
	private ImageView imageViewGoodsPhoto;
	/**
	 * Besides offering deletion, this icon's visibility is the screen's marker of an attached
	 * photo: VISIBLE means one is attached, GONE means none.
	 */
	private ImageView imageViewGoodsDelete;
	private EditText editTextReceiveGoodsDate;// 收货日期
	private EditText editTextReceiveGoodsTime;// 收货时间

	private EditText editTextGoodsSender;// 送件人
	private EditText editTextGoodsSendTel;// 送件人电话
	private EditText editTextGoodsSendRegion;// 送件人地区
	private EditText editTextGoodsSendCompany;// 送件人公司
	private EditText editTextGoodsSendAddress;// 送件人地址
	private EditText editTextGoodsIdCard;
	private EditText editTextGoodsNation;
	private EditText editTextGoodsAddress;

	/**
	 * The launching intent must carry extras holding takeGoodsId; with no extras getExtras()
	 * returns null and the lookup throws. setView runs before initView so the views exist before
	 * they are filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takegoods);
		mPersonObj = new TakeGoods();
		Intent intent = getIntent();
		takeId = intent.getExtras().getString("takeGoodsId");
		setView();
		initView();
	}

	@Override
	public void onClick(View v) {
		// Drops a tap that MyClickUtils reports as too soon after the previous one, so a double
		// tap cannot start two saves or open two pickers.
		if (MyClickUtils.isFastDoubleClick()) {
			return;
		} else {
			int id = v.getId();
			Intent intent = new Intent();
			if (R.id.buttonLeft == id) {
				// Tells the caller whether a save on this screen succeeded. The back key below
				// does the same.
				setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
				finish();
			} else if (buttonRight.getId() == id) {
				if (check()) {
					// A fresh task is created per tap because an AsyncTask instance can be
					// executed only once.
					EditInfoTask task = new EditInfoTask(this);
					try {
						task.execute();
					} catch (Exception x) {
						MyLog.e("GoodsReceiverEditActivity->editInfo():"
								+ x.getMessage());
					}
				}
			} else if (editTextReceiveGoodsDate.getId() == id) {
				startActivityForResult(new Intent(this,
						DateTimeActivity.class), REQ_CODE_RECEIVER_DATE);
			} else if (editTextReceiveGoodsTime.getId() == id) {
				startActivityForResult(new Intent(this,
						TimePickerActivity.class), REQ_CODE_RECEIVER_TIME);
			} else if (editTextGoodsReceiveRegion.getId() == id) {
				intent.setClass(this, RegionListActivity.class);
				// Both region pickers pass characters 3 to 6 of the company id (the substring end
				// is exclusive), so the id must be at least seven characters long or substring
				// throws.
				intent.putExtra("region",
						Settings.getCompanyId(this).substring(3, 7));
				// The receiver picker is sent level 4 and the sender picker level 0;
				// RegionListActivity decides what these values mean.
				intent.putExtra("level", 4);
				startActivityForResult(intent, REQ_CODE_RECEIVE_REGION);
			} else if (editTextGoodsIdCard.getId() == id) {
				// Passes the current text so the card-entry screen starts from it; the reply
				// returns under REQ_CODE_CARDID.
				intent.putExtra("cardid", editTextGoodsIdCard.getText()
						.toString());
				intent.setClass(this, CardIdActivity.class);
				startActivityForResult(intent, REQ_CODE_CARDID);
			} else if (editTextGoodsNation.getId() == id) {
				intent.putExtra("title", "民族");
				intent.putExtra("table", "T_Nation");
				intent.setClass(this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_NATION);
			} else if (editTextGoodsSendRegion.getId() == id) {
				intent.setClass(this, RegionListActivity.class);
				intent.putExtra("region",
						Settings.getCompanyId(this).substring(3, 7));
				intent.putExtra("level", 0);
				startActivityForResult(intent, REQ_CODE_SEND_REGION);
			} else if (imageViewGoodsPhoto.getId() == id) {
				shootOrDelete();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// Back is handled like the left button, and returning true keeps the key from being passed
		// on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
			finish();
			isConsumed = true;
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch acts only on RESULT_OK, so a cancelled picker leaves the fields untouched.
		switch (requestCode) {
		case REQ_CODE_CARDID:
			if (RESULT_OK == resultCode) {
				String cardId = data.getExtras().getString("cardid");
				editTextGoodsIdCard.setText(cardId);
				// The first six characters of the returned card number go to getRegionName, whose
				// result fills the home address field; a reply shorter than six characters would
				// throw here.
				String regionName = mPersonObj.getRegionName(cardId.substring(0, 6)
						.toString());
				editTextGoodsAddress.setText(regionName);
			}
			break;
		case REQ_CODE_NATION:
			if (RESULT_OK == resultCode) {
				String value = data.getExtras().getString("value");
				editTextGoodsNation.setText(value);
			}
			break;
		case REQ_CODE_SEND_REGION:
			if (RESULT_OK == resultCode) {
				// The region text is built as id, a space, then name; id A and name B give "A B".
				// The address field is then overwritten with what MyText.getAfterStr yields for
				// that text and a space, discarding any address typed earlier.
				String region = data.getExtras().getString("region_id") + " "
						+ data.getExtras().getString("region_name");
				editTextGoodsSendRegion.setText(region);
				editTextGoodsSendAddress.setText(MyText
						.getAfterStr(region, " "));
			}
			break;
		case REQ_CODE_RECEIVER_DATE:
			if (resultCode == RESULT_OK) {
				String receiverDate = data.getExtras().getString("date");
				editTextReceiveGoodsDate.setText(receiverDate);
			}
			break;
		case REQ_CODE_RECEIVER_TIME:
			if (resultCode == RESULT_OK) {
				String receiverTime = data.getExtras().getString("time");
				editTextReceiveGoodsTime.setText(receiverTime);
			}
			break;
		case REQ_CODE_GOODS_CAMERA:
			// Checks for the src extra first, since the path is read only when the camera screen
			// returned one.
			if (RESULT_OK == resultCode && data.hasExtra("src")) {
				String src = data.getStringExtra("src");
				imageViewGoodsPhoto.setImageBitmap(BitmapFactory.decodeFile(src));
				imageViewGoodsDelete.setVisibility(View.VISIBLE);
				// The shot is copied to the fixed file photoGReceiverGoods.jpg and the camera's
				// file removed; the save task sends that fixed path as long as the delete icon is
				// visible.
				MyFile.copyFile(src, MyFile.getSDPath()
						+ "HDLAE/temp/" + "photoGReceiverGoods.jpg");
				MyFile.deleteFile(src);
			}
			break;
		case REQ_CODE_RECEIVE_REGION:
			if (RESULT_OK == resultCode) {
				String region = data.getExtras().getString("region_id") + " "
						+ data.getExtras().getString("region_name");
				editTextGoodsReceiveRegion.setText(region);
				editTextGoodsReceiveAddress.setText(MyText
						.getAfterStr(region, " "));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Tab taps only move the pager; the tab highlight is updated afterwards by
	 * PagerChangeListener.onPageSelected.
	 */
	private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (mTabGoodsReceiver.getId() == id) {
				mViewPager.setCurrentItem(VIEW_RECEIVER);
			} else if (mTabGoods.getId() == id) {
				mViewPager.setCurrentItem(VIEW_GOODS);
			} else if (mTabGoodsSender.getId() == id) {
				mViewPager.setCurrentItem(VIEW_SEND);
			}
		}
	};

	/**
	 * Finds each form field through its own page view rather than through the activity, because
	 * the pages are inflated without a parent and join the activity's hierarchy only when the
	 * pager adds them.
	 */
	private void setView() {
		buttonRight = (Button) findViewById(R.id.buttonRight);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		buttonRight.setText(getString(R.string.btn_modify));
		textViewTitle.setText("收货信息修改");
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		mTabGoodsReceiver = (TextView) findViewById(R.id.tvReceiver);
		mTabVGoodsReceiver = findViewById(R.id.vReceiver);
		mTabGoods = (TextView) findViewById(R.id.tvGoods);
		mTabVGoods = findViewById(R.id.vGoods);
		mTabGoodsSender = (TextView) findViewById(R.id.tvSender);
		mTabVGoodsSender = findViewById(R.id.vSender);
		mTabGoodsReceiver.setOnClickListener(mTabItemClickListener);
		mTabGoods.setOnClickListener(mTabItemClickListener);
		mTabGoodsSender.setOnClickListener(mTabItemClickListener);
		mListViews = new ArrayList<View>();
		mPagerInflater = getLayoutInflater();
		mListViews.add(mPagerInflater.inflate(
				R.layout.activity_takegoods_page_taker, null));
		mListViews.add(mPagerInflater.inflate(
				R.layout.activity_takegoods_page_goods, null));
		mListViews.add(mPagerInflater.inflate(
				R.layout.activity_takegoods_page_sender, null));
		mPagerAdapter = new ReceiverGoodsPagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// A limit equal to the page count keeps every page attached, so none is destroyed and
		// re-added while the user swipes.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		View vGoodsReceiverer = mListViews.get(VIEW_RECEIVER);
		editTextGoodsReceiver = (EditText) vGoodsReceiverer
				.findViewById(R.id.editTextTakePerson);
		editTextGoodsReceiveTel = (EditText) vGoodsReceiverer
				.findViewById(R.id.editTextTakeTel);
		editTextGoodsReceiveRegion = (EditText) vGoodsReceiverer
				.findViewById(R.id.editTextTakeRegion);
		editTextGoodsReceiveAddress = (EditText) vGoodsReceiverer
				.findViewById(R.id.editTextTakeAddress);
		editTextGoodsReceiveCompany = (EditText) vGoodsReceiverer
				.findViewById(R.id.editTextTakeCompany);
		editTextGoodsIdCard = (EditText) vGoodsReceiverer
				.findViewById(R.id.editTextTakeCardId);
		editTextGoodsNation = (EditText) vGoodsReceiverer
				.findViewById(R.id.editTextTakeNation);
		editTextGoodsAddress = (EditText) vGoodsReceiverer
				.findViewById(R.id.editTextTakeHomeAddress);

		// The ID card, nation and region fields open pickers on tap rather than being typed into.
		editTextGoodsIdCard.setOnClickListener(this);
		editTextGoodsReceiveRegion.setOnClickListener(this);
		editTextGoodsNation.setOnClickListener(this);

		View vGoods = mListViews.get(VIEW_GOODS);
		editTextGoodsNum = (EditText) vGoods.findViewById(R.id.editTextGoodsNum);
		editTextGoodsNote = (EditText) vGoods
				.findViewById(R.id.editTextGoodsNote);
		imageViewGoodsPhoto = (ImageView) vGoods
				.findViewById(R.id.imageViewGoodsPhoto);
		imageViewGoodsDelete = (ImageView) vGoods
				.findViewById(R.id.imageViewGoodsDelete);
		editTextReceiveGoodsDate = (EditText) vGoods
				.findViewById(R.id.editTextReceiveTime);
		editTextReceiveGoodsTime = (EditText) vGoods
				.findViewById(R.id.editTextAddTime);

		editTextReceiveGoodsDate.setOnClickListener(this);
		editTextReceiveGoodsTime.setOnClickListener(this);
		imageViewGoodsPhoto.setOnClickListener(this);

		View vSender = mListViews.get(VIEW_SEND);
		editTextGoodsSender = (EditText) vSender
				.findViewById(R.id.editTextSender);
		editTextGoodsSendTel = (EditText) vSender
				.findViewById(R.id.editTextSendTel);
		editTextGoodsSendCompany = (EditText) vSender
				.findViewById(R.id.editTextSendCompany);
		editTextGoodsSendRegion = (EditText) vSender
				.findViewById(R.id.editTextSendRegion);
		editTextGoodsSendAddress = (EditText) vSender
				.findViewById(R.id.editTextSendAddress);
		editTextGoodsSendRegion.setOnClickListener(this);
	}

	/**
	 * Highlights the first tab directly, then fills every field from the record. The record counts
	 * as found only when it is non-null with a non-empty receiveId; otherwise a toast is shown and
	 * the activity finishes with all fields left empty.
	 */
	private void initView() {
		setTabItemState(mTabGoodsReceiver);
		mViewPager.setCurrentItem(VIEW_RECEIVER);
		
		TakeGoodsInfo take = mPersonObj.getTakeGoodsDetail(takeId);
		if (take != null && take.receiveId != null
				&& take.receiveId.length() > 0) {
			editTextGoodsReceiver.setText(take.receivePerson);
			editTextGoodsReceiveTel.setText(take.receiveTel);
			editTextGoodsReceiveRegion.setText(take.receiveRegion);
			editTextGoodsReceiveAddress.setText(take.receiveAddress);
			editTextGoodsReceiveCompany.setText(take.receiveCompany);
			editTextGoodsIdCard.setText(take.receiveIdCard);
			editTextGoodsNation.setText(take.receiveNation);
			editTextGoodsAddress.setText(take.receiveHomeAddress);

			editTextGoodsNum.setText(take.goodsNum);
			editTextGoodsNote.setText(take.goodsNote);

			// The text from MyDateTime.toLong is split at index 11: the first eleven characters
			// fill the date field and the rest the time field. EditInfoTask rebuilds the stored
			// value from these two fields.
			editTextReceiveGoodsDate.setText(MyDateTime.toLong(
					take.receiveTime).substring(0, 11));
			editTextReceiveGoodsTime.setText(MyDateTime.toLong(
					take.receiveTime).substring(11));

			editTextGoodsSender.setText(take.sendPerson);
			editTextGoodsSendTel.setText(take.sendTel);
			editTextGoodsSendCompany.setText(take.sendCompany);
			editTextGoodsSendRegion.setText(take.sendRegion);
			editTextGoodsSendAddress.setText(take.sendAddress);

			Bitmap bt = mPersonObj.getGoodsPhoto(takeId);
			// A photo counts as present only if a bitmap came back with a positive height;
			// otherwise the delete icon is hidden so that the next tap on the image shoots a new
			// photo.
			if (bt != null && bt.getHeight() > 0) {
				imageViewGoodsPhoto.setImageBitmap(bt);
				imageViewGoodsDelete.setVisibility(View.VISIBLE);
				// A temp photo left by another screen would replace the stored one on save.
				MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/" + "photoGReceiverGoods.jpg");
			} else {
				imageViewGoodsDelete.setVisibility(View.GONE);
			}
		} else {
			MyMsg.toastSC(this, "该收货信息不存在或已被删除");
			finish();
		}
	}

	/**
	 * Checks the receiver, goods and sender pages in that order and stops at the first page with
	 * an empty required field, showing one message for that field and switching the pager to its
	 * page. With both the receiver name and the goods count empty, only the receiver-name message
	 * appears, because the goods page is checked only after the receiver page passes.
	 */
	private boolean check() {
		boolean ret = true;
		if (editTextGoodsReceiver.getText().length() <= 0) {
			showMsg("请输入收货人");
			ret = false;
		} else if (editTextGoodsReceiveTel.getText().length() <= 0) {
			showMsg("请输入联系电话");
			ret = false;
		} else if (editTextGoodsIdCard.getText().length() <= 0) {
			showMsg("请输入身份证号");
			ret = false;
		}
		if (!ret) {
			mListViews.get(VIEW_RECEIVER).requestFocus();
			mViewPager.setCurrentItem(VIEW_RECEIVER);
		} else {
			if (editTextGoodsNum.getText().length() <= 0) {
				showMsg("请输入物品数量");
				ret = false;
			} else if (editTextGoodsNote.getText().length() <= 0) {
				showMsg("请输入物品描述");
				ret = false;
			} else if (editTextReceiveGoodsDate.getText().length() <= 0) {
				// Date and time share one message because together they form the single receive
				// time.
				showMsg("请选择收货时间");
				ret = false;
			} else if (editTextReceiveGoodsTime.getText().length() <= 0) {
				showMsg("请选择收货时间");
				ret = false;
			}
			if (!ret) {
				mListViews.get(VIEW_GOODS).requestFocus();
				mViewPager.setCurrentItem(VIEW_GOODS);
			} else {
				if (editTextGoodsSender.getText().length() <= 0) {
					showMsg("请输入发货人");
					ret = false;
				} else if (editTextGoodsSendTel.getText().length() <= 0) {
					showMsg("请输入联系电话");
					ret = false;
				}
				if (!ret) {
					mListViews.get(VIEW_SEND).requestFocus();
					mViewPager.setCurrentItem(VIEW_SEND);
				}
			}
		}
		return ret;
	}

	private void showMsg(String msg) {
		MyMsg.toastS(this, msg);
	}

	/**
	 * The tap toggles on the delete icon's state: GONE starts the camera, and any other state asks
	 * to delete.
	 */
	private void shootOrDelete() {
		if (View.GONE == imageViewGoodsDelete.getVisibility()) {
			shootPhoto();
		} else {
			deletePhoto();
		}
	}

	/**
	 * Needs external storage. Creates the temp folder if it is missing and deletes any old
	 * tempphoto.jpg before handing that path to the camera screen, so the path starts empty for
	 * the new shot.
	 */
	private void shootPhoto() {
		if (!MyDevice.isHasSD()) {
			MyMsg.info(this, "请插入存储卡");
		} else {
			String sdPath = MyFile.getSDPath();
			if (!MyFile.isExistPath(sdPath + "HDLAE/temp/"))
				MyFile.createDirectory(sdPath + "HDLAE/temp/");

			String tempPhoto = sdPath + "HDLAE/temp/" + "tempphoto.jpg";// 临时照片

			// 删除临时照片
			MyFile.deleteFile(tempPhoto);

			// 调用摄像功能
			Intent intent = new Intent(this, MyCameraPic.class);
			intent.putExtra("src", tempPhoto);
			startActivityForResult(intent, REQ_CODE_GOODS_CAMERA);
		}
	}

	/**
	 * Nothing changes until the user confirms. Then the stored photo is deleted, the placeholder
	 * image is restored and the icon is hidden, so the next save sends no photo path and the next
	 * tap shoots again.
	 */
	private void deletePhoto() {
		MyMsg.confirm(this, "确定要删除照片吗？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/"
								+ "photoGReceiverGoods.jpg");
						imageViewGoodsPhoto.setImageBitmap(BitmapFactory
								.decodeResource(getResources(),
										R.drawable.photo_camera));
						imageViewGoodsDelete.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Serves the pre-inflated views in mListViews by position; each view is also its own page key,
	 * which is why isViewFromObject compares by identity.
	 */
	private class ReceiverGoodsPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		/**
		 * Detaches the view from the pager but keeps it in mListViews, so its fields and their
		 * text survive and the view can be added back later.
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

	private class PagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Keeps the tab highlight in step with the page, whether a swipe or a tab tap changed it.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position == VIEW_RECEIVER) {
				setTabItemState(mTabGoodsReceiver);
			} else if (VIEW_GOODS == position) {
				setTabItemState(mTabGoods);
			} else if (VIEW_SEND == position) {
				setTabItemState(mTabGoodsSender);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Clears all six tab views, then selects the label and indicator whose label id matches v's
	 * id; a view matching no tab leaves every tab unselected.
	 */
	private void setTabItemState(TextView v) {
		mTabGoodsReceiver.setSelected(false);
		mTabVGoodsReceiver.setSelected(false);
		mTabGoods.setSelected(false);
		mTabVGoods.setSelected(false);
		mTabGoodsSender.setSelected(false);
		mTabVGoodsSender.setSelected(false);

		if (mTabGoodsReceiver.getId() == v.getId()) {
			mTabGoodsReceiver.setSelected(true);
			mTabVGoodsReceiver.setSelected(true);
		} else if (mTabGoods.getId() == v.getId()) {
			mTabGoods.setSelected(true);
			mTabVGoods.setSelected(true);
		} else if (mTabGoodsSender.getId() == v.getId()) {
			mTabGoodsSender.setSelected(true);
			mTabVGoodsSender.setSelected(true);
		}
	}

	/**
	 * Reads every field on the UI thread in onPreExecute and runs only the edit call in the
	 * background. The result is kept in taskRet, and a success in isEdit, which onClick and
	 * onKeyDown later report to the caller.
	 */
	class EditInfoTask extends AsyncTask<Void, String, Void> {
		private Context context;
		private ProgressDialog progressDialog;
		private TakeGoodsInfo take;
		/**
		 * Result of the latest editTakeGoods call; it stays false if that call threw.
		 */
		private boolean taskRet;

		/**
		 * Builds the spinner dialog as non-cancelable, so the user cannot dismiss it while the
		 * save runs.
		 */
		public EditInfoTask(Context context) {
			this.context = context;
			take = null;
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("正在修改收货信息...");
			progressDialog.show();
			take = new TakeGoodsInfo();
			// Parsed from the trimmed ID card text; its sex, birthday and region fill record
			// fields that have no input of their own.
			MyIDCard.ParseResult cardIdInfo = MyIDCard.parser(editTextGoodsIdCard.getText()
						.toString().trim());
			try {
				take.receiveId = takeId; 
				take.companyId = Settings.getCompanyId(context);
				take.terminalId = Settings.getTerminalId(context);
				take.receivePerson = editTextGoodsReceiver.getText().toString()
						.trim();
				take.receiveTel = editTextGoodsReceiveTel.getText().toString()
						.trim();
				take.receiveRegion = editTextGoodsReceiveRegion.getText()
						.toString().trim();
				take.receiveAddress = editTextGoodsReceiveAddress.getText()
						.toString().trim();
				String company = editTextGoodsReceiveCompany.getText()
						.toString().trim();
				// An empty receiver company falls back to the receiver's name; the sender company
				// below falls back to the sender's name in the same way.
				if (company.length() <= 0) {
					take.receiveCompany = editTextGoodsReceiver.getText()
							.toString().trim();
				} else {
					take.receiveCompany = company;
				}
				take.receiveIdCard = editTextGoodsIdCard.getText().toString()
						.trim();
				// A sex value of "1" maps to "1 男" and any other value maps to "2 女". A null parse
				// result or null sex throws here and lands in the catch below.
				take.receiveSex = cardIdInfo.sex.equals("1") ? "1 男" : "2 女";
				take.receiveBirthday = cardIdInfo.birthday;
				take.receiveHomeRegion = cardIdInfo.region;
				take.receiveNation = editTextGoodsNation.getText().toString()
						.trim();
				take.receiveHomeAddress = editTextGoodsAddress.getText()
						.toString().trim();

				take.goodsNum = editTextGoodsNum.getText().toString().trim();
				take.goodsNote = editTextGoodsNote.getText().toString().trim();
				// Joins MyDateTime.toShort of the date text with the time text stripped of colons;
				// a time of 12:30, for example, contributes 1230.
				take.receiveTime = String.format("%s%s", MyDateTime
						.toShort(editTextReceiveGoodsDate.getText().toString()
								.trim()), editTextReceiveGoodsTime.getText()
						.toString().trim().replace(":", ""));

				take.sendPerson = editTextGoodsSender.getText().toString()
						.trim();
				take.sendTel = editTextGoodsSendTel.getText().toString().trim();
				String sendCompany = editTextGoodsSendCompany.getText()
						.toString().trim();
				if (sendCompany.length() <= 0) {
					take.sendCompany = editTextGoodsSender.getText().toString()
							.trim();
				} else {
					take.sendCompany = sendCompany;
				}
				take.sendRegion = editTextGoodsSendRegion.getText().toString()
						.trim();
				take.sendAddress = editTextGoodsSendAddress.getText()
						.toString().trim();

				// The photo path is set only while the delete icon marks a photo as attached;
				// otherwise goodsPhoto keeps whatever default TakeGoodsInfo gives it.
				if (imageViewGoodsDelete.getVisibility() == View.VISIBLE) {
					take.goodsPhoto = MyFile.getSDPath() + "HDLAE/temp/"
							+ "photoGReceiverGoods.jpg";
				}
			} catch (Exception ex) {
				MyLog.e("ReceiverGoodsAddActivity->save()" + ex.getMessage());
				// A partly built record is not saved.
				take = null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				taskRet = mPersonObj.editTakeGoods(take);
				// OR-ing keeps isEdit true after an earlier success even when this save fails, so
				// the caller is still told that something changed.
				isEdit = isEdit || taskRet;
			} catch (Exception x) {
				MyLog.e("GoodsReceiverAddActivity->SaveInfoTask:"
						+ x.getMessage());
			} finally {
				// Drops the record once the call has finished, whether it succeeded or threw.
				take = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// taskRet was set by doInBackground just before this runs, so it reflects this save.
			if (taskRet) {
				MyMsg.toastS(context, "收货信息修改成功");
			} else {
				MyMsg.info(context, "收货信息修改失败");
			}
		}
	}
}
