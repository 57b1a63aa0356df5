/*
 * Loads one existing client record by the id passed in the launching intent, fills a two-page form
 * with it, and saves the edited values through Client on a background task. setView inflates both
 * pages and binds every widget before initView reads the record, so that order is required. Photos
 * go through one temp file under HDLAE/temp on the SD path: camera and card reader results are
 * copied or moved there, deleting removes it, and the save points the record at it while the
 * delete icon is visible. Other fields are filled by helper screens started for a result and told
 * apart by request code.
 */
package com.braroria.lae.activity.client;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braroria.lae.R;
import com.braroria.lae.activity.CardIdActivity;
import com.braroria.lae.activity.DicListActivity;
import com.braroria.lae.activity.RegionListActivity;
import com.braroria.lae.impls.Client;
import com.braroria.lae.impls.Settings;
import com.braroria.lae.models.ClientInfo;
import com.braroria.lae.models.IDCard;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyText;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the header buttons, the picker fields, the photo and the reader
 * button, and as the listener for the client type radio group. Across the class, the visibility of
 * imageViewDelete serves as the flag for whether a photo is present.
 */
public class ClientEditActivity extends Activity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private Button buttonRight;
	private TextView textViewTitle;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so each must
	 * be distinct.
	 */
	private static final int REQ_CODE_CARDID = 0X01;
	private static final int REQ_CODE_NATION = 0X02;
	private static final int REQ_CODE_CAMERA = 0X03;
	private static final int REQ_CODE_REGION = 0X04;
	private static final int REQ_CODE_READCARD = 0x05;
	/**
	 * Page indexes into both mListViews and the ViewPager; they match the order in which setView
	 * adds the pages.
	 */
	private static final int VIEW_BASIC = 0X00;
	private static final int VIEW_POST = 0X01;

	private EditText editTextPersonName;
	private EditText editTextClietCompany;
	private EditText editTextClientName;
	private EditText editTextClientTel;
	private EditText editTextClientRegion;
	private EditText editTextClientAddress;
	private EditText editTextClientMemo;
	private EditText editTextIdCard;
	private EditText editTextNation;
	private EditText editTextAddress;

	private RadioButton radioButtonCompany;
	private RadioButton radioButtonPerson;
	private RadioGroup radioGroupType;

	private TextView mTabBasic;
	private View mTabVBasic;
	private TextView mTabPost;
	private View mTabVPost;

	private ImageView imageViewPhoto;
	private ImageView imageViewDelete;

	private Button buttonReader;

	private ViewPager mViewPager;
	private List<View> mListViews;
	private ClientPagerAdapter mPagerAdapter;
	private LayoutInflater mPagerInflater;
	/**
	 * Filled from the "clientId" extra in onCreate and used both to load the record and as the id
	 * written back on save.
	 */
	private String clientId = "";
	/**
	 * Read when leaving through the left button or Back to choose the result code.
	 */
	private boolean isEdit = false;

	Client mPersonObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client);
		mPersonObj = new Client();
		Intent intent = getIntent();
		// getExtras() must not be null here, so a launcher that omits the extras makes this line
		// throw.
		clientId = intent.getExtras().getString("clientId");
		// setView must run first because initView writes into the widgets it binds.
		setView();
		initView();
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		// Every branch is skipped when MyClickUtils reports a fast double click.
		if (!MyClickUtils.isFastDoubleClick()) {
			int id = v.getId();
			intent = new Intent();
			if (R.id.buttonLeft == id) {
				setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
				finish();
			} else if (buttonRight.getId() == id) {
				// When validation fails, check has already switched to the page with the missing
				// field, and no task is started.
				if (check()) {
					EditInfoTask task = new EditInfoTask(this);
					try {
						// The try only covers starting the task; errors during the save are caught
						// inside EditInfoTask.
						task.execute();
					} catch (Exception x) {
						MyLog.e("ClientEditActivity->editInfo():"
								+ x.getMessage());
					}
				}
			} else if (editTextClientRegion.getId() == id) {
				intent.setClass(this, RegionListActivity.class);
				// Passes characters 3 to 6 of the company id (the end index is exclusive) as the
				// region filter; an id shorter than 7 characters makes substring throw.
				intent.putExtra("region", Settings.getCompanyId(this)
						.substring(3, 7));
				intent.putExtra("level", 4);
				startActivityForResult(intent, REQ_CODE_REGION);
			} else if (editTextIdCard.getId() == id) {

				intent.putExtra("cardid", editTextIdCard.getText().toString());
				intent.setClass(this, CardIdActivity.class);
				startActivityForResult(intent, REQ_CODE_CARDID);
			} else if (editTextNation.getId() == id) {
				intent.putExtra("title", "民族");
				intent.putExtra("table", "T_Nation");
				intent.setClass(this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_NATION);
			} else if (imageViewPhoto.getId() == id) {
				shootOrDelete();
			} else  if (buttonReader.getId() == id) {
				// startActivityForResult throws ActivityNotFoundException when nothing handles
				// this action, and catching that exception is how the missing reader is detected.
				try {
					// 判断是否已安装读卡器
					Intent intentReadCard = new Intent("com.braroria.action.CVR");
					startActivityForResult(intentReadCard, REQ_CODE_READCARD);
				} catch (Exception e) {
					// 未安装读卡器
					MyMsg.info(this, "未安装读卡器");
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the left button, returning RESULT_OK only if some save succeeded.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(isEdit ? RESULT_OK : RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case REQ_CODE_CARDID:
			if (RESULT_OK == resultCode) {
				String cardId = data.getExtras().getString("cardid");
				editTextIdCard.setText(cardId);
				// The address is only prefilled while the field is empty, so an address the user
				// typed is kept.
				if (editTextAddress.getText().length() <= 0) {
					// Ids shorter than 15 characters give no region; for longer ids only the first
					// six characters are looked up.
					if (cardId.length() >= 15) {
						String regionName = mPersonObj.getRegionName(cardId
								.substring(0, 6));
						editTextAddress.setText(regionName);
					}
				}
			}
			break;
		case REQ_CODE_NATION:
			if (RESULT_OK == resultCode) {
				String nation = data.getExtras().getString("value");
				editTextNation.setText(nation);
			}
			break;
		case REQ_CODE_CAMERA:
			if (RESULT_OK == resultCode) {
				if (data.hasExtra("src")) {
					String src = data.getStringExtra("src");
					imageViewPhoto.setImageBitmap(BitmapFactory
							.decodeFile(src));
					imageViewDelete.setVisibility(View.VISIBLE);
					// The camera's file is copied to the fixed name that the save task reads and
					// is then removed.
					MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/"
							+ "photoClient.jpg");
					MyFile.deleteFile(src);
				}
			}
			break;
		case REQ_CODE_REGION:
			if (RESULT_OK == resultCode) {
				// The region text is the id and the name joined by one space; the client address
				// is prefilled from the text after that space, via MyText.getAfterStr, only if the
				// address is empty.
				String region = data.getExtras().getString("region_id") + " "
						+ data.getExtras().getString("region_name");
				editTextClientRegion.setText(region);
				if (editTextClientAddress.getText().length() <= 0) {
					editTextClientAddress.setText(MyText.getAfterStr(region,
							" "));
				}
			}
			break;
		case REQ_CODE_READCARD:
			// Any result other than RESULT_CANCELED is accepted, including custom codes from the
			// reader app.
			if(Activity.RESULT_CANCELED!=resultCode){
				String idcardjson = data.getStringExtra("idcard");
				// A null or blank payload is ignored and leaves the form unchanged.
				if (idcardjson!=null&&idcardjson.trim().length()>0){
					Gson gson=new Gson();
					IDCard idcard = gson.fromJson(idcardjson,IDCard.class);
					if (idcard!=null){
						editTextIdCard.setText(idcard.id);
						editTextPersonName.setText(idcard.name);
						// Nation is written as the code and the name joined by a space.
						editTextNation.setText(idcard.nationCode+" "+idcard.nation);
						editTextAddress.setText(idcard.address);

						// The photo is shown and moved into the temp slot only if the reader's
						// file exists; otherwise the current photo stays.
						if (MyFile.isExistFile(idcard.photoPath)){
							imageViewPhoto.setImageBitmap(BitmapFactory
									.decodeFile(idcard.photoPath));
							MyFile.moveFile(idcard.photoPath, MyFile.getSDPath() + "HDLAE/temp/"
									+ "photoClient.jpg");
							imageViewDelete.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the company field's visibility changes here; the save task takes clientType from
		// that visibility, not from which button is checked.
		if (group == radioGroupType) {
			if (checkedId == R.id.rbtPerson) {
				editTextClietCompany.setVisibility(View.GONE);

			} else if (checkedId == R.id.rbtCompany) {
				editTextClietCompany.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setView() {
		buttonRight = (Button) findViewById(R.id.buttonRight);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		buttonRight.setText(getString(R.string.btn_modify));
		textViewTitle.setText("客户修改");

		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		mTabBasic = (TextView) findViewById(R.id.tvBasic);
		mTabVBasic = findViewById(R.id.vBasic);

		mTabPost = (TextView) findViewById(R.id.tvPost);
		mTabVPost = findViewById(R.id.vPost);

		mTabBasic.setOnClickListener(mTabItemClickListener);
		mTabPost.setOnClickListener(mTabItemClickListener);

		// Both pages are inflated once and kept for the activity's lifetime; the adapter adds and
		// removes these same instances.
		mListViews = new ArrayList<View>();

		mPagerInflater = getLayoutInflater();

		mListViews.add(mPagerInflater.inflate(
				R.layout.activity_client_page_basic, null));
		mListViews.add(mPagerInflater
				.inflate(R.layout.activity_client_page_post, null));

		mPagerAdapter = new ClientPagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// A limit equal to the page count keeps both pages attached, so input on the hidden page
		// is not lost while paging.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		// Widgets are looked up in each inflated page rather than through the activity, because
		// the pages are not yet part of the activity's layout here.
		View vBasic = mListViews.get(VIEW_BASIC);
		editTextClietCompany = (EditText) vBasic
				.findViewById(R.id.editTextClientCompany);
		editTextClientName = (EditText) vBasic
				.findViewById(R.id.editTextClientName);
		editTextClientTel = (EditText) vBasic
				.findViewById(R.id.editTextClientTel);
		editTextClientRegion = (EditText) vBasic
				.findViewById(R.id.editTextClientRegion);
		editTextClientAddress = (EditText) vBasic
				.findViewById(R.id.editTextClientAddress);
		editTextClientMemo = (EditText) vBasic
				.findViewById(R.id.editTextClientMemo);
		radioButtonCompany = (RadioButton) vBasic.findViewById(R.id.rbtCompany);
		radioButtonPerson = (RadioButton) vBasic.findViewById(R.id.rbtPerson);
		radioGroupType = (RadioGroup) vBasic.findViewById(R.id.rbtGroupType);
		editTextClientRegion.setOnClickListener(this);
		radioGroupType.setOnCheckedChangeListener(this);

		View vPost = mListViews.get(VIEW_POST);
		editTextPersonName = (EditText) vPost
				.findViewById(R.id.editTextPersonName);
		editTextIdCard = (EditText) vPost.findViewById(R.id.editTextIdCard);
		editTextNation = (EditText) vPost.findViewById(R.id.editTextNation);
		editTextAddress = (EditText) vPost.findViewById(R.id.editTextAddress);
		imageViewPhoto = (ImageView) vPost.findViewById(R.id.imageViewPhoto);
		imageViewDelete = (ImageView) vPost.findViewById(R.id.imageViewDelete);
		buttonReader=(Button)vPost.findViewById(R.id.btnReadCard);
		editTextIdCard.setOnClickListener(this);
		editTextNation.setOnClickListener(this);
		imageViewPhoto.setOnClickListener(this);
		buttonReader.setOnClickListener(this);
	}

	private void initView() {
		setTabItemState(mTabBasic);
		mViewPager.setCurrentItem(VIEW_BASIC);

		// An unknown client gives null or an empty clientId, and in either case the screen closes.
		ClientInfo client = mPersonObj.getClientDetail(clientId);
		if (client != null && client.clientId != null
				&& client.clientId.length() > 0) {
			editTextClietCompany.setText(client.clientCompany);
			editTextClientName.setText(client.clientName);
			editTextClientTel.setText(client.clientTel);
			editTextClientRegion.setText(client.clientRegion);
			editTextClientAddress.setText(client.clientAddress);
			editTextClientMemo.setText(client.memo);
			editTextPersonName.setText(client.personName);
			editTextIdCard.setText(client.idCard);
			editTextNation.setText(client.nation);
			editTextAddress.setText(client.address);
			
			// clientType must not be null here or equals throws; "0" selects the person form and
			// hides the company field, and any other value selects company.
			if(client.clientType.equals("0")) {
				radioButtonPerson.setChecked(true);
				editTextClietCompany.setVisibility(View.GONE);
			}
			else {
				radioButtonCompany.setChecked(true);
			}
			
			// A bitmap with positive height counts as an existing photo; the delete icon then
			// shows, so a tap on the photo offers deletion instead of the camera.
			Bitmap bt = mPersonObj.getPhoto(clientId);
			if (bt != null && bt.getHeight() > 0) {
				imageViewPhoto.setImageBitmap(bt);
				imageViewDelete.setVisibility(View.VISIBLE);
				// A temp photo left by another screen would replace the stored one on save.
				MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/" + "photoClient.jpg");
			} else {
				imageViewDelete.setVisibility(View.GONE);
			}
		} else {
			MyMsg.toastSC(this, "该客户不存在或已被删除");
			finish();
		}
	}

	/**
	 * Checks fields in page order and returns false at the first page with a problem, switching
	 * the pager to that page. An id that is not 18 characters long is passed through toCardId18,
	 * and only the converted value is tested for emptiness; the saved idCard is read again from
	 * the field text in onPreExecute.
	 */
	private boolean check() {
		boolean ret = true;
		String cardId = editTextIdCard.getText().toString().trim();
		if (cardId.length() > 0 && cardId.length() != 18) {
			cardId = MyIDCard.toCardId18(editTextIdCard.getText().toString()
					.trim());
		}
		// The company name is required only for company clients and is checked before any other
		// field.
		if (radioButtonCompany.isChecked()) {
			if (editTextClietCompany.length() <= 0) {
				showMsg("请输入客户公司");
				mViewPager.setCurrentItem(VIEW_BASIC);
				mListViews.get(VIEW_BASIC).requestFocus();
				return false;
			}
		}

		// Name is checked before phone, so only the first missing one is reported.
		if (editTextClientName.getText().length() <= 0) {
			showMsg("请输入客户姓名");
			ret = false;
		} else if (editTextClientTel.getText().length() <= 0) {
			showMsg("请输入客户电话");
			ret = false;
		}
		if (!ret) {
			mListViews.get(VIEW_BASIC).requestFocus();
			mViewPager.setCurrentItem(VIEW_BASIC);
			return ret;
		}

		// Same pattern on the second page: the person name comes first, then the id number.
		if (editTextPersonName.getText().length() <= 0) {
			showMsg("请输入收寄件人");
			ret = false;
		} else if (cardId.length() <= 0) {
			showMsg("请输入身份证号");
			ret = false;
		}

		if (!ret) {
			mViewPager.setCurrentItem(VIEW_POST);
			mListViews.get(VIEW_POST).requestFocus();
			return ret;
		}

		return ret;
	}

	private void showMsg(String msg) {
		MyMsg.toastS(this, msg);
	}

	private void shootOrDelete() {
		// A hidden delete icon means there is no photo, so a tap shoots a new one; otherwise the
		// tap offers deletion.
		if (View.GONE == imageViewDelete.getVisibility()) {
			shootPhoto();
		} else {
			deletePhoto();
		}
	}

	private void shootPhoto() {
		if (!MyDevice.isHasSD()) {
			MyMsg.info(this, "请插入存储卡");
		} else {
			String sdPath = MyFile.getSDPath();
			if (!MyFile.isExistPath(sdPath + "HDLAE/temp/")) {
				MyFile.createDirectory(sdPath + "HDLAE/temp/");
			}
			String tempPhoto = sdPath + "HDLAE/temp/" + "tempphoto.jpg";
			// The old shot is removed so the camera screen starts with no file at this path.
			MyFile.deleteFile(tempPhoto);
			Intent intent = new Intent(this, MyCameraPic.class);
			intent.putExtra("src", tempPhoto);
			startActivityForResult(intent, REQ_CODE_CAMERA);
		}
	}

	private void deletePhoto() {
		MyMsg.confirm(this, "确定要删除照片吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removing the temp file and hiding the icon is enough for the save task to send
				// no photo path.
				MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/"
						+ "photoClient.jpg");
				imageViewPhoto.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.photo_camera));
				imageViewDelete.setVisibility(View.GONE);
			}
		});
	}

	private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (mTabBasic.getId() == id) {
				mViewPager.setCurrentItem(VIEW_BASIC);
			} else if (mTabPost.getId() == id) {
				mViewPager.setCurrentItem(VIEW_POST);
			}
		}
	};

	/**
	 * Clears both tabs first so that only the pair matching v ends up selected.
	 */
	private void setTabItemState(TextView v) {
		mTabBasic.setSelected(false);
		mTabVBasic.setSelected(false);

		mTabPost.setSelected(false);
		mTabVPost.setSelected(false);

		if (mTabBasic.getId() == v.getId()) {
			mTabBasic.setSelected(true);
			mTabVBasic.setSelected(true);
		} else if (mTabPost.getId() == v.getId()) {
			mTabPost.setSelected(true);
			mTabVPost.setSelected(true);
		}
	}

	/**
	 * Serves the fixed views in mListViews; isViewFromObject can compare by identity because
	 * instantiateItem returns the page view itself as its key.
	 */
	private class ClientPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class PagerChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab highlight in step with swipes and with setCurrentItem calls from the
			// tabs and from check.
			if (position == VIEW_BASIC) {
				setTabItemState(mTabBasic);
			} else if (VIEW_POST == position) {
				setTabItemState(mTabPost);
			}
		}
	}

	/**
	 * Reads all fields on the UI thread in onPreExecute, calls editClient in doInBackground and
	 * reports the outcome in onPostExecute; the client field carries the data between these steps.
	 */
	class EditInfoTask extends AsyncTask<Void, String, Void> {

		private Context context;
		private ProgressDialog progressDialog;
		private ClientInfo client;
		private boolean taskRet;

		public EditInfoTask(Context context) {
			this.context = context;
			this.client = null;
			// The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it.
			progressDialog = new ProgressDialog(context);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("正在修改客户信息...");
			progressDialog.show();
			client = new ClientInfo();
			// If sex in the parse result is null, the equals call below throws, and the catch then
			// sets client to null.
			MyIDCard.ParseResult cardIdInfo = MyIDCard.parser(editTextIdCard
					.getText().toString().trim());
			try {
				client.clientId = clientId;
				// The type follows the company field's visibility; a person client gets a fixed
				// company label instead of the field text.
				if (editTextClietCompany.getVisibility() != View.VISIBLE) {
					client.clientType = "0";
					client.clientCompany = "个人客户";
				} else {
					client.clientType = "1";
					client.clientCompany = editTextClietCompany.getText()
							.toString().trim();
				}
				client.clientName = editTextClientName.getText().toString()
						.trim();
				client.clientTel = editTextClientTel.getText().toString()
						.trim();
				client.clientRegion = editTextClientRegion.getText().toString()
						.trim();
				client.clientAddress = editTextClientAddress.getText()
						.toString().trim();
				client.memo = editTextClientMemo.getText().toString().trim();

				client.personName = editTextPersonName.getText().toString()
						.trim();
				client.idCard = editTextIdCard.getText().toString().trim();
				// A sex of "1" maps to "1 男" and any other value maps to "2 女".
				client.sex = cardIdInfo.sex.equals("1") ? "1 男" : "2 女";
				client.birthday = cardIdInfo.birthday;
				client.region = cardIdInfo.region;
				client.nation = editTextNation.getText().toString().trim();
				client.address = editTextAddress.getText().toString().trim();

				// A photo path is set only while the delete icon shows; otherwise client.photo
				// stays unset.
				if (imageViewDelete.getVisibility() == View.VISIBLE) {
					client.photo = MyFile.getSDPath() + "HDLAE/temp/"
							+ "photoClient.jpg";
				}
			} catch (Exception ex) {
				// On failure no object is passed to editClient, so nothing is changed.
				MyLog.e("ClientAddActivity->save()" + ex.getMessage());
				client = null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// taskRet is this save's outcome. isEdit stays true once any save succeeded, and
				// decides the result code returned on leaving the screen.
				taskRet = mPersonObj.editClient(client);
				isEdit = isEdit || taskRet;
			} catch (Exception x) {
				MyLog.e("ClientAddActivity->SaveInfoTask:" + x.getMessage());
			} finally {
				// client is cleared after every run, whether the save worked or threw.
				client = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// taskRet stays false when editClient threw, so an exception is reported as a failure.
			if(taskRet){
				MyMsg.toastS(context, "客户信息修改成功");
			}else{
				MyMsg.info(context, "客户信息修改失败");
			}
		}
	}
}
