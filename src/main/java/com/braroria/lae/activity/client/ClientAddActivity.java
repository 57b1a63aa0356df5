/*
 * Runs a two-page form for registering a client: a basic page with client type, company, name,
 * phone, region, address and memo, and a second page with a contact person's name, ID number,
 * nation, home address and photo. onCreate finds the views of both pages, then initView fills in
 * the defaults. Taps on fields open picker screens, and their results come back through
 * onActivityResult by request code and are written into the fields. Save runs check(), then
 * SaveInfoTask builds a ClientInfo from the fields on the UI thread and stores it through the
 * Client object in the background. The photo sits in one fixed file on the storage card, and the
 * delete icon's visibility marks whether that file belongs to the form.
 */
package com.braroria.lae.activity.client;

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
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyText;

import java.util.ArrayList;
import java.util.List;

public class ClientAddActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * which field a returned value goes into.
	 */
	private static final int REQ_CODE_CARDID = 1;

	private static final int REQ_CODE_NATION = 2;

	private static final int REQ_CODE_CAMERA = 3;

	private static final int REQ_CODE_REGION = 4;

	private static final int REQ_CODE_READCARD = 5;

	/**
	 * Page indices, used both as positions in mListViews and as ViewPager items, so the inflation
	 * order in setView must match them.
	 */
	private static final int VIEW_BASIC = 0;
	private static final int VIEW_POST =1;

	private Button buttonRight;
	private TextView textViewTitle;

	/**
	 * Becomes true after the first successful save and stays true across form resets by initView,
	 * so it reflects the whole session rather than the current form.
	 */
	private boolean isEdit = false;

	private List<View> mListViews;

	private ViewPager mViewPager;

	private ClientPagerAdapter mPagerAdapter;
	private LayoutInflater mPagerInflater;

	private TextView mTabBasic;
	private TextView mTabPost;
	private View mTabVBasic;
	private View mTabVPost;

	private RadioGroup radioGroupType;
	private RadioButton radioButtonCompany;
	private Button buttonReader;
	private EditText editTextClientName;
	private EditText editTextClientCompany;
	private EditText editTextClientTel;
	private EditText editTextClientRegion;
	private EditText editTextClientAddress;
	private EditText editTextClientMemo;
	private EditText editTextPersonName;
	private EditText editTextIdCard;
	private EditText editTextNation;
	private EditText editTextAddress;
	private ImageView imageViewPhoto;
	private ImageView imageViewDelete;


	/**
	 * Created once in onCreate and shared by the region lookup, client id creation and the
	 * background addClient call.
	 */
	Client mPersonObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client);

		// setView must run before initView, because initView writes to the view fields that
		// setView looks up.
		mPersonObj = new Client();
		setView();
		initView();
	}

	/**
	 * 绑定页面事件
	 */
	public void onClick(View v){
		// The click is ignored when MyClickUtils.isFastDoubleClick returns true, so a quick second
		// tap on Save cannot start a second SaveInfoTask.
		if(!MyClickUtils.isFastDoubleClick()){	//判断触发时间间隔
			int id = v.getId();
			// One Intent serves every branch below; only the branch that matches the view id fills
			// it in and starts it.
			Intent intent = new Intent();
			if(R.id.buttonLeft == id){
				exit();
			}else if(buttonRight.getId() == id){
				// Nothing is saved when check() fails; check() has already shown a message and
				// switched to the page that holds the missing field.
				if(check()){
					SaveInfoTask task = new SaveInfoTask(this);
					try{
						task.execute();
					} catch (Exception x){
						MyLog.e("ClientAddActivity->saveInfo():" + x.getMessage());
					}
				}
			}
			// This chain is separate from the one above, but the ids tested here never match
			// buttonLeft or buttonRight, so at most one branch runs per click.
			if(editTextClientRegion.getId() == id){//选择行政区
				intent.setClass(this, RegionListActivity.class);
				// Passes the four characters at positions 3 to 6 of the company id, so the company
				// id must have at least seven characters or substring throws.
				intent.putExtra("region",Settings.getCompanyId(this).substring(3, 7));
				intent.putExtra("level", 4);
				startActivityForResult(intent, REQ_CODE_REGION);
			}else if(editTextIdCard.getId() == id){ //读身份证
				intent.putExtra("cardid", editTextIdCard.getText().toString());
				intent.setClass(this, CardIdActivity.class);
				startActivityForResult(intent, REQ_CODE_CARDID);
			}else if (editTextNation.getId() == id){//选择民族
				intent.putExtra("title", "民族");
				intent.putExtra("table", "T_Nation");
				intent.setClass(this, DicListActivity.class);
				startActivityForResult(intent, REQ_CODE_NATION);
			}
			else if(imageViewPhoto.getId() == id){//拍摄照片
				shootOrDelete();
			}else if(buttonReader.getId() == id){//点击读卡器按钮，启动读卡器上传身份证信息
				try{
					// Implicit action intent; when no installed app handles it,
					// startActivityForResult throws ActivityNotFoundException, and the catch turns
					// that into a message.
					Intent i = new Intent("com.braroria.action.CVR");
					startActivityForResult(i,REQ_CODE_READCARD);
				}catch(Exception x){
					MyMsg.info(this, "未安装读卡器");
				}
			}
		}
	}
	/**
	 * The back key is consumed and sent to the exit confirmation, so it never closes the screen
	 * directly; every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exit();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
		case REQ_CODE_CARDID://身份证回传值处理
			if(RESULT_OK == resultCode){
				String cardId = data.getExtras().getString("cardid");
				editTextIdCard.setText(cardId);
				//如果身份证号填写后，根据号码查找户籍地区
				if(editTextAddress.getText().length()<=0)
					if(cardId.length() >= 15){
						// The first six characters of the number, positions 0 to 5, are looked up
						// through mPersonObj to get a region name.
						String region = mPersonObj.getRegionName(cardId.substring(0,6));
						editTextAddress.setText(region);
					}
			}
			break;
		case REQ_CODE_NATION://民族回传值处理
			if(RESULT_OK == resultCode){
				editTextNation.setText(data.getExtras().getString("value"));
			}
			break;
		case REQ_CODE_CAMERA:
			if(RESULT_OK == resultCode && data.hasExtra("src")){
				String src = data.getStringExtra("src");
				imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(src));
				imageViewDelete.setVisibility(View.VISIBLE);
				// The shot is copied to the fixed photoClient.jpg, which SaveInfoTask later
				// attaches, and the temporary file is removed; the visible delete icon now marks
				// that this file exists.
				MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/" + "photoClient.jpg");
				MyFile.deleteFile(src);
			}
			break;
		case REQ_CODE_REGION:
			if(RESULT_OK == resultCode){
				// Region is stored as "id name"; when the address is empty, MyText.getAfterStr is
				// given this text and a space, and its result fills the address.
				String region = data.getExtras().getString("region_id") + " " + data.getExtras().getString("region_name");
				editTextClientRegion.setText(region);
				//客户地址为空时，用行政区名称填充
				if(editTextClientAddress.getText().length()<=0)
					editTextClientAddress.setText(MyText.getAfterStr(region, " "));
			}
			break;
		case REQ_CODE_READCARD://读卡返回
			// Any result other than RESULT_CANCELED is read, including custom result codes, so
			// data must still carry the "idcard" extra.
			if(RESULT_CANCELED != resultCode){//读卡结果不为空，加载数据
				String idCardJson = data.getStringExtra("idcard");
				if(idCardJson!=null && idCardJson.trim().length()>0){
					Gson gson = new Gson();
					IDCard idcard = gson.fromJson(idCardJson, IDCard.class);
					if(idcard!=null){
						editTextIdCard.setText(idcard.id.trim());
						editTextPersonName.setText(idcard.name.trim());
						// Nation is written in the same "code name" form as the default set in
						// initView.
						editTextNation.setText(idcard.nationCode + " " + idcard.nation);
						editTextAddress.setText(idcard.address.trim());
						if(MyFile.isExistFile(idcard.photoPath)){
							imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
							// The reader's photo is moved to the same photoClient.jpg used by the
							// camera path, so the save step finds it at the same place whichever
							// way it was taken.
							MyFile.moveFile(idcard.photoPath, MyFile.getSDPath() + "HDLAE/temp/" + "photoClient.jpg");
							imageViewDelete.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * 退出前提示
	 */
	private void exit(){
		// The negative button confirms leaving and finishes the screen; the positive button has no
		// listener and only closes the dialog.
		new AlertDialog.Builder(ClientAddActivity.this)
		.setTitle("确认")
		.setMessage("确定要放弃本次登记吗？")
		.setNegativeButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Returns RESULT_OK when any save in this session succeeded, even if the
				// current form is abandoned. The caller can then tell whether anything was added.
				setResult(isEdit ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
				finish();
			}
		})
		.setPositiveButton("否", null)
		.show();
	}
	/**
	 * 保存成功后提示是否继续
	 */
	private void continueAdd(){
		// Continuing resets the form with initView and stays on this screen; the other choice
		// finishes with the same result rule as exit().
		new AlertDialog.Builder(ClientAddActivity.this)
		.setTitle("确认")
		.setMessage("登记成功，是否继续登记？")
		.setNegativeButton("是，继续登记", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				initView();
			}
		})
		.setPositiveButton("稍后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setResult(isEdit ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
				finish();
			}
		}).show();
	}
	/**
	 * 设置界面元素
	 */
	private void setView() {
		buttonRight = (Button) this.findViewById(R.id.buttonRight);
		textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);
		buttonRight.setText(getString(R.string.btn_save));
		textViewTitle.setText("客户登记");

		this.findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		mTabBasic = (TextView) this.findViewById(R.id.tvBasic);
		mTabVBasic = this.findViewById(R.id.vBasic);
		mTabPost = (TextView) this.findViewById(R.id.tvPost);
		mTabVPost = this.findViewById(R.id.vPost);

		mTabBasic.setOnClickListener(mTabItemClickListener);
		mTabPost.setOnClickListener(mTabItemClickListener);

		mListViews = new ArrayList<View>();
		mPagerInflater = getLayoutInflater();
		mListViews.add(mPagerInflater.inflate(R.layout.activity_client_page_basic, null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_client_page_post, null));

		mPagerAdapter = new ClientPagerAdapter();
		mViewPager = (ViewPager)this.findViewById(R.id.pager);
		// The limit equals the page count, so neither page is removed while the other is shown.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		//BasicPage
		View vBasic = mListViews.get(VIEW_BASIC);
		this.editTextClientCompany = (EditText)vBasic.findViewById(R.id.editTextClientCompany);
		this.editTextClientName = (EditText)vBasic.findViewById(R.id.editTextClientName);
		this.editTextClientTel = (EditText)vBasic.findViewById(R.id.editTextClientTel);
		this.editTextClientRegion = (EditText)vBasic.findViewById(R.id.editTextClientRegion);
		this.editTextClientAddress = (EditText)vBasic.findViewById(R.id.editTextClientAddress);
		this.editTextClientMemo = (EditText)vBasic.findViewById(R.id.editTextClientMemo);
		this.radioButtonCompany = (RadioButton)vBasic.findViewById(R.id.rbtCompany);
		this.radioGroupType = (RadioGroup)vBasic.findViewById(R.id.rbtGroupType);
		//绑定事件
		this.editTextClientRegion.setOnClickListener(this);
		this.radioGroupType.setOnCheckedChangeListener(this);
		
		//PostPage
		View vPost = mListViews.get(VIEW_POST);
		this.editTextPersonName = (EditText)vPost.findViewById(R.id.editTextPersonName);
		this.editTextIdCard = (EditText)vPost.findViewById(R.id.editTextIdCard);
		this.editTextNation = (EditText)vPost.findViewById(R.id.editTextNation);
		this.editTextAddress = (EditText)vPost.findViewById(R.id.editTextAddress);
		this.imageViewPhoto = (ImageView)vPost.findViewById(R.id.imageViewPhoto);
		this.imageViewDelete = (ImageView)vPost.findViewById(R.id.imageViewDelete);
		this.buttonReader = (Button)vPost.findViewById(R.id.btnReadCard);
		//绑定事件
		this.editTextIdCard.setOnClickListener(this);
		this.editTextNation.setOnClickListener(this);
		this.imageViewPhoto.setOnClickListener(this);
		this.buttonReader.setOnClickListener(this);
	}

	/**
	 * 初始化界面值
	 */
	private void initView(){
		// Resets the tab highlight and returns to the basic page, then clears every field; nation
		// gets its default and the company radio button is checked, which makes the company field
		// visible through onCheckedChanged.
		setTabItemState(mTabBasic);
		mViewPager.setCurrentItem(VIEW_BASIC);

		editTextClientCompany.setText("");
		editTextClientName.setText("");
		editTextClientTel.setText("");
		editTextClientRegion.setText("");
		editTextClientAddress.setText("");
		editTextClientMemo.setText("");

		editTextPersonName.setText("");
		editTextIdCard.setText("");
		editTextNation.setText("01 汉");
		editTextAddress.setText("");
		radioButtonCompany.setChecked(true);
		// Restoring the camera image and hiding the delete icon together mark that the form has no
		// photo, which decides both what a photo tap does and whether a photo is saved.
		imageViewPhoto.setImageResource(R.drawable.photo_camera);
		imageViewDelete.setVisibility(View.GONE);
	}

	/**
	 * 验证登记信息是否正确
	 */
	private boolean check(){
		boolean result = true;
		// A non-empty number that is not 18 characters long is passed to MyIDCard.toCardId18, and
		// the ID test below checks the length of that result.
		String idCard = editTextIdCard.getText().toString().trim();
		if(idCard.length() > 0){
			if (idCard.length() != 18) {
				idCard = MyIDCard.toCardId18(editTextIdCard.getText().toString().trim());
			}
		}
		// Checks run in a fixed order and stop at the first failure: company (only when the
		// company type is chosen), name, phone, then person name and ID number. For example, with
		// the company type chosen and the company field empty, only the company message is shown
		// and the basic page is brought forward.
		if(this.radioButtonCompany.isChecked() && editTextClientCompany.length() <= 0){
			showMsg("请输入客户公司");
			mViewPager.setCurrentItem(VIEW_BASIC);
			this.mListViews.get(VIEW_BASIC).requestFocus();
			result = false;
		}else{

			if(editTextClientName.getText().length() <= 0){
				showMsg("请输入客户姓名");
				result = false;
			}else if(editTextClientTel.getText().length() <= 0){
				showMsg("请输入客户电话");
				result = false;
			}
			if(!result){
				this.mListViews.get(VIEW_BASIC).requestFocus();
				mViewPager.setCurrentItem(VIEW_BASIC);
			}else{
				// The second page is checked only after every basic field has passed.
				if(editTextPersonName.getText().length() <= 0){
					showMsg("请输入收寄件人");
					result = false;
				}else if(idCard.length() <= 0){
					showMsg("请输入身份证号");
					result = false;
				}
				if(!result){
					mViewPager.setCurrentItem(VIEW_POST);
					this.mListViews.get(VIEW_POST).requestFocus();
				}
			}
		}
		return result;
	}
	/**
	 * 显示消息
	 */
	private void showMsg(String m){
		MyMsg.toastS(this,m);
	}

	/**
	 * 拍摄或删除照片
	 */
	private void shootOrDelete(){
		// The delete icon's visibility decides the action: hidden means no photo yet, so the
		// camera opens; visible means a photo exists, so a tap offers to delete it.
		if(View.GONE == imageViewDelete.getVisibility()){
			shootPhoto();
		}else{
			deletePhoto();
		}
	}
	/**
	 * 拍摄照片
	 */
	private void shootPhoto(){
		// A storage card is required because both the temporary shot and photoClient.jpg are kept
		// under MyFile.getSDPath().
		if(!MyDevice.isHasSD()){
			MyMsg.info(this, "请插入存储卡");
		}else{
			String sdPath = MyFile.getSDPath();
			if(!MyFile.isExistPath(sdPath + "HDLAE/temp/")){
				MyFile.createDirectory(sdPath + "HDLAE/temp/");
			}
			String tempPhoto = sdPath + "HDLAE/temp/" + "tempphoto.jpg";
			// Any earlier tempphoto.jpg is removed, so no file sits at that path before the camera
			// screen writes to it.
			MyFile.deleteFile(tempPhoto);

			Intent intent = new Intent(this,MyCameraPic.class);
			// The same "src" key is read back from the result in onActivityResult.
			intent.putExtra("src",tempPhoto);
			startActivityForResult(intent, REQ_CODE_CAMERA);
		}
	}
	/**
	 * 删除照片
	 */
	private void deletePhoto(){
		MyMsg.confirm(this, "确定要删除照片吗？",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// On confirmation the kept photo file is removed and the icon hidden, so the next
				// tap on the photo opens the camera again.
				MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/" + "photoClient.jpg");
				imageViewPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.photo_camera));
				imageViewDelete.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * tab点击切换页面，标签状态由页面切换事件设置
	 */
	private View.OnClickListener mTabItemClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			int id = v.getId();
			if(mTabBasic.getId() == id){
				mViewPager.setCurrentItem(VIEW_BASIC);
			}else if(mTabPost.getId() == id){
				mViewPager.setCurrentItem(VIEW_POST);
			}
		}
	};

	/**
	 * 设置标签状态
	 * @param v
	 */
	private void setTabItemState(TextView v){
		// All four markers are cleared first, then the text and the indicator that match v are
		// selected; a view matching neither tab leaves both unselected.
		mTabBasic.setSelected(false);
		mTabVBasic.setSelected(false);
		mTabPost.setSelected(false);
		mTabVPost.setSelected(false);
		if(mTabBasic.getId() == v.getId()){
			mTabBasic.setSelected(true);
			mTabVBasic.setSelected(true);
		}else if(mTabPost.getId() == v.getId()){
			mTabPost.setSelected(true);
			mTabVPost.setSelected(true);
		}
	}

	/**
	 * 页面载入数据源
	 *
	 */
	private class ClientPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mListViews.size();
		}
		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager)collection).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager)collection).removeView(mListViews.get(position));
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
	}

	/**
	 * 页面切换事件
	 */
	private class PagerChangeListener implements ViewPager.OnPageChangeListener{
		public void onPageScrollStateChanged(int state) {}
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		/**
		 * Called both for swipes and for setCurrentItem calls, so tab state follows the page
		 * however it was changed.
		 */
		public void onPageSelected(int position) {
			if(position == VIEW_BASIC){
				setTabItemState(mTabBasic);
			}else if(VIEW_POST == position){
				setTabItemState(mTabPost);
			}
		}
	}

	/**
	 * 单选框状态变化事件
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The company field's visibility is read again in SaveInfoTask to choose the client type,
		// so this listener also decides what type is saved.
		if(group == radioGroupType){
			if(checkedId == R.id.rbtPerson){
				editTextClientCompany.setVisibility(View.GONE);
			}else if(checkedId == R.id.rbtCompany){
				editTextClientCompany.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 异步保存数据，防止用户多次点击，页面假死
	 * 保存时不可以点击返回按钮，否则后台照样执行
	 *
	 */
	class SaveInfoTask extends AsyncTask<Void,String,Void>{
		private Context context;
		private ClientInfo client;
		private boolean taskRet;

		private ProgressDialog progressDialog;
		
		/**
		 * The dialog cannot be cancelled, so it stays on screen until onPostExecute dismisses it.
		 */
		public SaveInfoTask(Context context){
			this.context = context;
			client = null;
			
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("正在保存客户信息...");
			progressDialog.show();
			
			client = new ClientInfo();
			// The ID number is parsed first; its sex, birthday and region fields are copied into
			// the client below.
			MyIDCard.ParseResult idInfo = MyIDCard.parser(editTextIdCard.getText().toString().trim());
			try{
				// Runs on the UI thread, so the views can be read here. If a step throws, it is
				// logged and no client is saved.
				client.clientId = mPersonObj.createClientId(ClientAddActivity.this);
				client.companyId = Settings.getCompanyId(context);
				client.terminalId = Settings.getTerminalId(context);
				// A hidden company field means the personal type was chosen: the type becomes "0"
				// with a fixed company label; otherwise the type is "1" and the typed company is
				// used.
				if(editTextClientCompany.getVisibility() != View.VISIBLE){
					client.clientType = "0";
					client.clientCompany = "个人客户";
				}else{
					client.clientType = "1";
					client.clientCompany = editTextClientCompany.getText().toString().trim();
				}
				client.clientName = editTextClientName.getText().toString().trim();
				client.clientTel = editTextClientTel.getText().toString().trim();
				client.clientRegion = editTextClientRegion.getText().toString().trim();
				client.clientAddress = editTextClientAddress.getText().toString().trim();
				client.memo = editTextClientMemo.getText().toString().trim();
				client.personName = editTextPersonName.getText().toString().trim();
				client.idCard = editTextIdCard.getText().toString().trim();
				// A parsed sex of "1" maps to the first label; any other value maps to the second.
				client.sex =(idInfo.sex.equals("1") ? "1 男" : "2 女");
				client.birthday = idInfo.birthday;
				client.region =idInfo.region;
				client.nation = editTextNation.getText().toString().trim();
				client.address = editTextAddress.getText().toString().trim();
				client.terminalType = "2";
				client.useNum = "0";
				client.operateTime = MyDateTime.getNowShort(true);
				client.operatePerson = Settings.getUserName(context);
				client.operateIdCard = Settings.getCardId(context);

				// The photo path is attached only when the delete icon shows, because that is the
				// only sign that photoClient.jpg belongs to this form.
				if(imageViewDelete.getVisibility() ==View.VISIBLE){
					client.photo = MyFile.getSDPath() + "HDLAE/temp/" + "photoClient.jpg";
				}
			}catch(Exception x){
				MyLog.e("ClientAddActivity->save()" + x.getMessage());
				client = null;
			}
		}
		@Override
		protected Void doInBackground(Void... params) {

			try{
				// Runs on the background thread. taskRet, this save's result, is read in
				// onPostExecute; isEdit, set once any save succeeded, by the exit dialogs.
				taskRet = mPersonObj.addClient(client);
				isEdit = isEdit || taskRet;
			}catch(Exception x){
				MyLog.e("ClientAddActivity->SaveInfoTask:" + x.getMessage());
			}finally{
				// The client is cleared whether or not addClient threw; taskRet then keeps its
				// default of false after an exception, because each save uses a new task.
				client = null;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// On success the user is asked whether to register another client; on failure a
			// message is shown and the form stays filled in for another try.
			if(taskRet){
				continueAdd();
			}else{
				MyMsg.info(context, "客户信息登记失败");
			}

		}
	}
}
