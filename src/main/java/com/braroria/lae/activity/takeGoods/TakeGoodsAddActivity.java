/*
 * Collects one goods-receipt record across a three-page ViewPager (receiver, goods, sender) and
 * stores it through TakeGoods. Fields are typed in or filled from picker activities, whose results
 * come back through onActivityResult keyed by the REQ_CODE constants. Saving first runs check()
 * page by page. SaveInfoTask then builds a TakeGoodsInfo from the views on the UI thread, stores
 * it in the background and offers to start another entry. The goods photo lives at one fixed temp
 * path shared by the camera result, the delete action and the save. Whether the delete icon is
 * visible is the only record that a photo exists.
 */
package com.braroria.lae.activity.takeGoods;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class TakeGoodsAddActivity extends Activity implements OnClickListener {
	private Button buttonRight;
	private TextView textViewTitle;
	// 控件
	// 收货人
	private EditText editTextGoodsReceiver, editTextGoodsReceiveTel,
			editTextGoodsReceiveRegion, editTextGoodsReceiveAddress,
			editTextGoodsReceiveCompany, editTextGoodsIdCard,
			editTextGoodsNation, editTextGoodsAddress;
	// 货物信息
	private EditText editTextGoodsNum, editTextGoodsNote,
			editTextReceiveGoodsDate, editTextReceiveGoodsTime;
	private ImageView imageViewGoodsPhoto, imageViewGoodsDelete;
	// 发货人
	private EditText editTextGoodsSender, editTextGoodsSendTel,
			editTextGoodsSendCompany, editTextGoodsSendRegion,
			editTextGoodsSendAddress;

	/**
	 * Set by SaveInfoTask after a successful save and never cleared, so one good save makes every
	 * later close return RESULT_OK.
	 */
	private boolean isEdit = false;
	/**
	 * onActivityResult switches on these request codes, so each must stay distinct, and a new
	 * picker needs a new unused value.
	 */
	private static final int REQ_CODE_CARDID = 1;
	private static final int REQ_CODE_NATION = 2;
	private static final int REQ_CODE_RECEIVE_REGION = 3;
	private static final int REQ_CODE_TAKE_DATE = 4;
	private static final int REQ_CODE_TAKE_TIME = 5;
	private static final int REQ_CODE_GOODS_CAMERA = 6;
	private static final int REQ_CODE_SEND_REGION = 7;

	private ViewPager mViewPager;
	private TakeGoodsPagerAdapter mPagerAdapter;

	// view容器
	private List<View> mListViews;
	private LayoutInflater mPagerInflater;

	/**
	 * Page indexes; they must match the order in which setView adds the inflated pages to
	 * mListViews.
	 */
	private final static int VIEW_RECEIVE = 0, VIEW_GOODS = 1, VIEW_SEND = 2;// 取件人、货物、发件人

	// Tab文字
	private TextView mTabGoodsReceiver, mTabGoods, mTabGoodsSender;
	// Tab下划线
	private View mTabVGoodsReceiver, mTabVGoods, mTabVGoodsSender;

	/**
	 * Created in onCreate and used for the ID-card region lookup, the new record id and the save
	 * itself.
	 */
	TakeGoods mPersonObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takegoods);

		// setView must run before initView, because initView writes to the controls that setView
		// looks up.
		mPersonObj = new TakeGoods();
		setView();
		initView();
	}

	/**
	 * Only switches the pager; the tab highlight follows through
	 * PagerChangeListener.onPageSelected.
	 */
	private OnClickListener mTabItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (mTabGoodsReceiver.getId() == id) {
				mViewPager.setCurrentItem(VIEW_RECEIVE);
			} else if (mTabGoods.getId() == id) {
				mViewPager.setCurrentItem(VIEW_GOODS);
			} else if (mTabGoodsSender.getId() == id) {
				mViewPager.setCurrentItem(VIEW_SEND);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Drops rapid repeat taps so a save task or a picker activity is not started twice.
		if (MyClickUtils.isFastDoubleClick()) {
			return;
		}

		int id = v.getId();
		// Shared by the region, ID-card and nation branches; each branch sets its own target class
		// and extras.
		Intent intent = new Intent();

		if (R.id.buttonLeft == id) {
			exit();
		} else if (editTextReceiveGoodsDate.getId() == id) {
			startActivityForResult(new Intent(this, DateTimeActivity.class),
					REQ_CODE_TAKE_DATE);
		} else if (editTextReceiveGoodsTime.getId() == id) {
			startActivityForResult(new Intent(this, TimePickerActivity.class),
					REQ_CODE_TAKE_TIME);
		} else if (buttonRight.getId() == id) {
			// 保存
			if (check()) {
				// A new task is built for every save because an AsyncTask instance can be executed
				// only once.
				SaveInfoTask task = new SaveInfoTask(this);
				try {
					task.execute();
				} catch (Exception x) {
					MyLog.e("TakeGoodsAddActivity->saveInfo():" + x.getMessage());
				}
			}
		} else if (editTextGoodsReceiveRegion.getId() == id) {
			// 取件人地区
			intent.setClass(this, RegionListActivity.class);
			// Passes characters 3 to 6 of the company id (four characters), so the id must have at
			// least 7 characters or substring throws. The receiver picker asks for level 4, the
			// sender picker for level 0.
			intent.putExtra("region", Settings.getCompanyId(this).substring(3, 7));
			intent.putExtra("level", 4);
			startActivityForResult(intent, REQ_CODE_RECEIVE_REGION);
		} else if (editTextGoodsIdCard.getId() == id) {
			// 身份证号码
			intent.putExtra("cardid", editTextGoodsIdCard.getText().toString());
			intent.setClass(this, CardIdActivity.class);
			startActivityForResult(intent, REQ_CODE_CARDID);
		} else if (editTextGoodsNation.getId() == id) {
			// 民族
			intent.putExtra("title", "民族");
			// Names the dictionary table that DicListActivity lists under the given title.
			intent.putExtra("table", "T_Nation");
			intent.setClass(this, DicListActivity.class);
			startActivityForResult(intent, REQ_CODE_NATION);
		} else if (editTextGoodsSendRegion.getId() == id) {
			// 发货人地区
			intent.setClass(this, RegionListActivity.class);
			intent.putExtra("region", Settings.getCompanyId(this).substring(3, 7));
			intent.putExtra("level", 0);
			startActivityForResult(intent, REQ_CODE_SEND_REGION);
		} else if (imageViewGoodsPhoto.getId() == id) {
			// 拍照
			shootOrDelete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back goes through the same confirm dialog as the left button; returning true consumes
		// the key so the activity is not finished directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_CARDID:
			// 身份证号码
			if (RESULT_OK == resultCode) {
				// Each picker result assumes data and its extras are present whenever the result
				// is RESULT_OK.
				Bundle bundle = data.getExtras();
				String cardId = bundle.getString("cardid");
				editTextGoodsIdCard.setText(cardId);

				// The first six characters of the returned card number are looked up as a region
				// name, which fills the home-address field; a number shorter than six characters
				// would throw here.
				String region = mPersonObj.getRegionName(cardId.substring(0, 6).toString());
				editTextGoodsAddress.setText(region);
			}
			break;
		case REQ_CODE_RECEIVE_REGION:
			// 取件人地址
			if (RESULT_OK == resultCode) {
				Bundle bundle = data.getExtras();
				// The region is stored as id and name joined by one space. The receiver address is
				// always overwritten from this text, unlike the sender address below.
				String region = bundle.getString("region_id") + " " + bundle.getString("region_name");
				editTextGoodsReceiveRegion.setText(region);
				editTextGoodsReceiveAddress.setText(MyText.getAfterStr(region, " "));
			}
			break;
		case REQ_CODE_NATION:
			// 民族
			if (RESULT_OK == resultCode) {
				Bundle bundle = data.getExtras();
				editTextGoodsNation.setText(bundle.getString("value"));
			}
			break;
		case REQ_CODE_TAKE_DATE:
			// 收货时间
			if (resultCode == RESULT_OK) {
				String date = data.getExtras().getString("date");
				editTextReceiveGoodsDate.setText(date);
			}
			break;
		case REQ_CODE_TAKE_TIME:
			if (resultCode == RESULT_OK) {
				String time = data.getExtras().getString("time");
				editTextReceiveGoodsTime.setText(time);
			}
			break;
		case REQ_CODE_GOODS_CAMERA:
			// A result without a "src" extra is ignored, so the placeholder image and hidden
			// delete icon stay as they were.
			if (RESULT_OK == resultCode && data.hasExtra("src")) {
				// 显示并保存照片
				String src = data.getStringExtra("src");

				imageViewGoodsPhoto.setImageBitmap(BitmapFactory.decodeFile(src));
				// Showing the delete icon marks that a photo exists; shootOrDelete and
				// SaveInfoTask both read this flag.
				imageViewGoodsDelete.setVisibility(View.VISIBLE);
				// The shot is copied to the fixed name that deletePhoto removes and SaveInfoTask
				// records, then the camera's temp file is removed.
				MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/" + "photoGTakeGoods.jpg");
				MyFile.deleteFile(src);
			}
			break;
		case REQ_CODE_SEND_REGION:
			// 发货人地址
			if (RESULT_OK == resultCode) {
				Bundle bundle = data.getExtras();
				String region = bundle.getString("region_id") + " " + bundle.getString("region_name");
				editTextGoodsSendRegion.setText(region);
				// The sender address is filled only when empty, so an address the user already
				// typed is kept.
				if (editTextGoodsSendAddress.getText().length() <= 0) {
					editTextGoodsSendAddress.setText(MyText.getAfterStr(region, " "));
				}
			}
			break;
		}
	}

	/**
	 * 退出
	 */
	private void exit() {
		// Confirming abandonment is the negative button labelled yes; the positive "no" button has
		// no listener and only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("确认")
				.setMessage("确定要放弃本次登记吗？")
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// isEdit is true once any save succeeded, so the caller gets RESULT_OK
						// and reloads even if the current form is abandoned.
						setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
						finish();
					}
				}).setPositiveButton("否", null).show();
	}

	/**
	 * 继续录入
	 */
	private void continueAdd() {
		// Shown only after a successful save.
		new AlertDialog.Builder(this)
				.setTitle("确认")
				.setMessage("登记成功，是否继续登记？")
				.setNegativeButton("是，继续登记", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Continuing clears the form for a new entry. isEdit keeps its value,
						// so a later exit still reports earlier saves.
						initView();
					}
				})
				.setPositiveButton("稍后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
						finish();
					}
				}).show();
	}

	/**
	 * 初始化控件
	 */
	private void setView() {
		// Looks up the title-bar controls and tabs, inflates the three pages and wires the click
		// listeners; it runs once, before initView.
		buttonRight = (Button) findViewById(R.id.buttonRight);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);

		buttonRight.setText(getString(R.string.btn_save));
		textViewTitle.setText("收货登记");

		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		// 初始化Tab
		mTabGoodsReceiver = (TextView) findViewById(R.id.tvReceiver);
		mTabVGoodsReceiver = findViewById(R.id.vReceiver);
		mTabGoods = (TextView) findViewById(R.id.tvGoods);
		mTabVGoods = findViewById(R.id.vGoods);
		mTabGoodsSender = (TextView) findViewById(R.id.tvSender);
		mTabVGoodsSender = findViewById(R.id.vSender);

		mTabGoodsSender.setOnClickListener(mTabItemClickListener);
		mTabGoods.setOnClickListener(mTabItemClickListener);
		mTabGoodsReceiver.setOnClickListener(mTabItemClickListener);

		mListViews = new ArrayList<View>();
		
		mPagerInflater = getLayoutInflater();

		// 加载真正的view
		mListViews.add(mPagerInflater.inflate(R.layout.activity_takegoods_page_taker, null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_takegoods_page_goods, null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_takegoods_page_sender, null));

		mPagerAdapter = new TakeGoodsPagerAdapter();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With the limit equal to the page count, all three pages stay attached, so the adapter
		// does not remove and re-add them while the user swipes.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		// 收货人
		View vGoodsReceiver = mListViews.get(VIEW_RECEIVE);
		editTextGoodsReceiver = (EditText) vGoodsReceiver.findViewById(R.id.editTextTakePerson);
		editTextGoodsReceiveTel = (EditText) vGoodsReceiver.findViewById(R.id.editTextTakeTel);
		editTextGoodsReceiveRegion = (EditText) vGoodsReceiver
				.findViewById(R.id.editTextTakeRegion);
		editTextGoodsReceiveAddress = (EditText) vGoodsReceiver
				.findViewById(R.id.editTextTakeAddress);
		editTextGoodsReceiveCompany = (EditText) vGoodsReceiver
				.findViewById(R.id.editTextTakeCompany);
		editTextGoodsIdCard = (EditText) vGoodsReceiver.findViewById(R.id.editTextTakeCardId);
		editTextGoodsNation = (EditText) vGoodsReceiver.findViewById(R.id.editTextTakeNation);
		editTextGoodsAddress = (EditText) vGoodsReceiver.findViewById(R.id.editTextTakeHomeAddress);

		editTextGoodsIdCard.setOnClickListener(this);
		editTextGoodsReceiveRegion.setOnClickListener(this);
		editTextGoodsNation.setOnClickListener(this);

		// 货物
		View vGoods = mListViews.get(VIEW_GOODS);

		editTextGoodsNum = (EditText) vGoods.findViewById(R.id.editTextGoodsNum);
		editTextGoodsNote = (EditText) vGoods.findViewById(R.id.editTextGoodsNote);
		imageViewGoodsPhoto = (ImageView) vGoods.findViewById(R.id.imageViewGoodsPhoto);
		imageViewGoodsDelete = (ImageView) vGoods.findViewById(R.id.imageViewGoodsDelete);
		editTextReceiveGoodsDate = (EditText) vGoods.findViewById(R.id.editTextReceiveTime);
		editTextReceiveGoodsTime = (EditText) vGoods.findViewById(R.id.editTextAddTime);

		editTextReceiveGoodsDate.setOnClickListener(this);
		editTextReceiveGoodsTime.setOnClickListener(this);
		imageViewGoodsPhoto.setOnClickListener(this);

		View vSender = mListViews.get(VIEW_SEND);

		// 发货人
		editTextGoodsSender = (EditText) vSender.findViewById(R.id.editTextSender);
		editTextGoodsSendTel = (EditText) vSender.findViewById(R.id.editTextSendTel);
		editTextGoodsSendCompany = (EditText) vSender.findViewById(R.id.editTextSendCompany);
		editTextGoodsSendRegion = (EditText) vSender.findViewById(R.id.editTextSendRegion);
		editTextGoodsSendAddress = (EditText) vSender.findViewById(R.id.editTextSendAddress);

		editTextGoodsSendRegion.setOnClickListener(this);
	}

	/**
	 * 清空输入，回到第一页
	 */
	private void initView() {
		// Resets every field and returns to the first page; it is called on create and when the
		// user chooses to continue. The tab is set directly rather than left to onPageSelected, so
		// the highlight is right even when the pager does not report a page change.
		setTabItemState(mTabGoodsReceiver);
		mViewPager.setCurrentItem(VIEW_RECEIVE);

		// 收货人
		editTextGoodsReceiver.setText("");
		editTextGoodsReceiveTel.setText("");
		editTextGoodsReceiveRegion.setText("");
		editTextGoodsReceiveAddress.setText("");
		editTextGoodsReceiveCompany.setText("");
		editTextGoodsIdCard.setText("");
		// The nation field starts with this default entry instead of being empty.
		editTextGoodsNation.setText("01 汉");
		editTextGoodsAddress.setText("");

		// 货物
		editTextGoodsNum.setText("");
		editTextGoodsNote.setText("");
		// The first 11 characters of MyDateTime.getNowLong() go to the date field and the rest to
		// the time field, so this split depends on that method's fixed format.
		editTextReceiveGoodsDate.setText(MyDateTime.getNowLong().substring(0, 11));
		editTextReceiveGoodsTime.setText(MyDateTime.getNowLong().substring(11));
		imageViewGoodsPhoto.setImageResource(R.drawable.photo_camera);
		// Hiding the delete icon resets the "no photo" state, so the next tap on the photo starts
		// the camera.
		imageViewGoodsDelete.setVisibility(View.GONE);

		// 发货人
		editTextGoodsSender.setText("");
		editTextGoodsSendTel.setText("");
		editTextGoodsSendCompany.setText("");
		editTextGoodsSendRegion.setText("");
		editTextGoodsSendAddress.setText("");
	}

	/**
	 * Validates the pages in order and stops at the first page with a missing field. Only that
	 * page's first missing field is reported, and later pages are not checked. Example: an empty
	 * receiver name and an empty goods count give just the receiver-name message and a jump to
	 * page 0.
	 */
	private boolean check() {
		boolean ret = true;
		if (editTextGoodsReceiver.getText().length() <= 0) {
			showMsg("请输入收货人");
			ret = false;
		} else {
			if (editTextGoodsReceiveTel.getText().length() <= 0) {
				showMsg("请输入联系电话");
				ret = false;
			} else {
				if (editTextGoodsIdCard.getText().length() <= 0) {
					showMsg("请输入身份证号");
					ret = false;
				}
			}
		}

		if (!ret) { // 第1页的输入没有通过
			// Focus is moved to the failing page, and the pager switches to it so the user sees
			// the field the message refers to.
			mListViews.get(VIEW_RECEIVE).requestFocus();
			mViewPager.setCurrentItem(VIEW_RECEIVE);
		} else {

			if (editTextGoodsNum.getText().length() <= 0) {
				showMsg("请输入物品数量");
				ret = false;
			} else {
				if (editTextGoodsNote.getText().length() <= 0) {
					showMsg("请输入物品描述");
					ret = false;
				} else {
					if (editTextReceiveGoodsDate.getText().length() <= 0) {
						showMsg("请选择收货时间");
						ret = false;
					} else {
						if (editTextReceiveGoodsTime.getText().length() <= 0) {
							showMsg("请选择收货时间");
							ret = false;
						}
					}
				}
			}

			if (!ret) { // 第2页的输入没有通过
				mListViews.get(VIEW_GOODS).requestFocus();
				mViewPager.setCurrentItem(VIEW_GOODS);
			} else {
				if (editTextGoodsSender.getText().length() <= 0) {
					showMsg("请输入发货人");
					ret = false;
				} else {
					if (editTextGoodsSendTel.getText().length() <= 0) {
						showMsg("请输入联系电话");
						ret = false;
					}
				}

				if (!ret) { // 第3页的输入没有通过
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
	 * 拍照或者删除
	 */
	private void shootOrDelete() {
		// A visible delete icon means a photo exists, so a tap offers to delete it; otherwise the
		// tap starts the camera.
		if (View.GONE != imageViewGoodsDelete.getVisibility()
				&& View.GONE != imageViewGoodsDelete.getVisibility()) {
			deletePhoto();
		} else {
			shootPhoto();
		}
	}

	private void shootPhoto() {
		// The camera writes to a temp file whose path goes in the "src" extra; onActivityResult
		// then copies it to the fixed photo name.
		String PicName = "tempphoto.jpg";
		if (MyDevice.isHasSD()) {// 判断是否插入SD卡
			String SD_Path = MyFile.getSDPath();
			String tempPath = SD_Path + "HDLAE/temp/";// 文件夹名称

			if (!MyFile.isExistPath(tempPath)) {
				MyFile.createDirectory(tempPath);
			}
			String tempPhoto = tempPath + PicName;
			// 删除上次拍照存在的图像
			MyFile.deleteFile(tempPhoto);
			Intent intent = new Intent(this, MyCameraPic.class);
			intent.putExtra("src", tempPhoto);
			startActivityForResult(intent, REQ_CODE_GOODS_CAMERA);
		} else {
			// Without an SD card no camera is started and the photo state is unchanged.
			MyMsg.info(this, "请插入存储卡");
		}
	}

	private void deletePhoto() {
		// After confirmation, the fixed photo file is deleted, the placeholder is restored and the
		// delete icon is hidden, so the next save records no photo.
		MyMsg.confirm(this, "确定要删除照片吗？", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/" + "photoGTakeGoods.jpg");

				imageViewGoodsPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.photo_camera));
				imageViewGoodsDelete.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Serves the prebuilt views in mListViews. Each page's key object is its view, which
	 * isViewFromObject compares by identity.
	 */
	private class TakeGoodsPagerAdapter extends PagerAdapter {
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
	 * Clears the text and underline of all three tabs, then selects the pair whose tab id matches
	 * v. A view that is none of the tabs leaves all three unselected.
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
	 * Keeps the tab highlight in step with the page, whether the page changed by a swipe, a tab
	 * click or the page jumps in check().
	 */
	private class PagerChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == VIEW_RECEIVE) {
				setTabItemState(mTabGoodsReceiver);
			} else if (VIEW_GOODS == position) {
				setTabItemState(mTabGoods);
			} else if (VIEW_SEND == position) {
				setTabItemState(mTabGoodsSender);
			}
		}
	}

	/**
	 * 提交
	 */
	class SaveInfoTask extends AsyncTask<Void, String, Void> {
		/**
		 * The activity; used for the progress dialog, the Settings lookups and the failure
		 * message.
		 */
		private Context context; // 记录当前活动
		private ProgressDialog progressDialog; // 进度条对话框

		private TakeGoodsInfo take;
		private boolean taskRet;

		public SaveInfoTask(Context context) {
			this.context = context;
			take = null;
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss the spinner and edit the form while a
			// save is running.
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread, which is why all reading of the EditTexts happens here and
			// not in doInBackground.
			progressDialog.setMessage("正在保存收货信息...");
			progressDialog.show();
			take = new TakeGoodsInfo();

			// Sex, birthday and home region come from parsing the card number. A sex value of "1"
			// maps to "1 男"; any other value maps to "2 女".
			MyIDCard.ParseResult cardIdInfo = MyIDCard.parser(editTextGoodsIdCard.getText()
					.toString().trim());
			
			try {
				// Any exception while building, including in id creation or parsing, leaves take
				// null; the record is not half-filled.
				take.receiveId = mPersonObj.createTakeGoodsId(TakeGoodsAddActivity.this);
				take.companyId = Settings.getCompanyId(context);
				take.terminalId = Settings.getTerminalId(context);
				take.receivePerson = editTextGoodsReceiver.getText().toString().trim();
				take.receiveTel = editTextGoodsReceiveTel.getText().toString().trim();
				take.receiveRegion = editTextGoodsReceiveRegion.getText().toString().trim();
				take.receiveAddress = editTextGoodsReceiveAddress.getText().toString().trim();

				// An empty company field falls back to the person's name; the sender side does the
				// same below.
				String company = editTextGoodsReceiveCompany.getText().toString().trim();
				if (company.length() <= 0) {
					take.receiveCompany = editTextGoodsReceiver.getText().toString().trim();
				} else {
					take.receiveCompany = company;
				}
				take.receiveIdCard = editTextGoodsIdCard.getText().toString().trim();
				take.receiveSex = cardIdInfo.sex.equals("1") ? "1 男" : "2 女";
				take.receiveBirthday = cardIdInfo.birthday;
				take.receiveHomeRegion = cardIdInfo.region;
				take.receiveNation = editTextGoodsNation.getText().toString().trim();
				take.receiveHomeAddress = editTextGoodsAddress.getText().toString().trim();

				// 物品
				take.goodsNum = editTextGoodsNum.getText().toString().trim();
				take.goodsNote = editTextGoodsNote.getText().toString().trim();
				// Joins the shortened date with the time minus its colons; a time of "10:30"
				// contributes "1030" after the date part.
				take.receiveTime = String.format(
						"%s%s",
						MyDateTime.toShort(editTextReceiveGoodsDate.getText().toString().trim()),
						editTextReceiveGoodsTime.getText().toString().trim().replace(":", ""));

				// 发货人
				take.sendPerson = editTextGoodsSender.getText().toString().trim();
				take.sendTel = editTextGoodsSendTel.getText().toString().trim();

				company = editTextGoodsSendCompany.getText().toString().trim();
				if (company.length() <= 0) {
					take.sendCompany = editTextGoodsSender.getText().toString().trim();
				} else {
					take.sendCompany = company;
				}

				take.sendRegion = editTextGoodsSendRegion.getText().toString().trim();
				take.sendAddress = editTextGoodsSendAddress.getText().toString().trim();

				// 操作信息
				take.terminalType = "2"; // 终端类型
				take.operateId = Settings.getUserId(context);
				take.operateTime = MyDateTime.getNowShort(true);
				take.operatePerson = Settings.getUserName(context);
				take.operateIdCard = Settings.getCardId(context);
				take.isUpload = "0";

				// A photo path is stored only while the delete icon is visible, meaning a photo
				// was taken and not deleted.
				if (imageViewGoodsDelete.getVisibility() == View.VISIBLE) {
					take.goodsPhoto = MyFile.getSDPath() + "HDLAE/temp/" + "photoGTakeGoods.jpg";
				}
			} catch (Exception x) {
				MyLog.e("TakeGoodsAddActivity->save()" + x.getMessage());
				// A partly built record is not saved.
				take = null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// taskRet is written here and read in onPostExecute. If addTakeGoods throws, it
				// stays false. isEdit stays true once any save succeeded.
				taskRet = mPersonObj.addTakeGoods(take);
				isEdit = isEdit || taskRet;
			} catch (Exception x) {
				MyLog.e("TakeGoodsAddActivity->SaveInfoTask:" + x.getMessage());
			} finally {
				// take is cleared whether or not the save succeeded, so each task's record is used
				// once.
				take = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The spinner is dismissed before either follow-up dialog is shown.
			progressDialog.dismiss();

			// On failure the form is left as it is, so the user can correct it and save again.
			if (taskRet) { // 登记成功
				continueAdd();
			} else { // 登记失败
				MyMsg.info(context, "收货信息登记失败");
			}
		}
	}
}
