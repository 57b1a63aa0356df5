/*
 * Records one outgoing parcel in four ViewPager pages: sender, posting person, goods and receiver.
 * The pages are filled by typing, or by results from the date, time, region, dictionary,
 * ID-number, client-selector, card-reader and camera activities, and onActivityResult routes each
 * result by its request code. Photos are copied into fixed files under HDLAE/temp/, and the
 * visibility of each delete icon marks whether a photo is attached. Saving runs check() first,
 * then SaveInfoTask. The task builds a SendExpressInfo from the widgets on the UI thread, stores
 * it in the background, optionally adds a client record, and finally either resets the form
 * through initView or finishes. setView must run before initView because initView writes to
 * widgets that setView binds.
 */
package com.braroria.lae.activity.send;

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
 * 寄件信息登记,发送方信息登记,邮寄物品登记,接收方信息登记
 */
public class SendAddActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Request codes passed to startActivityForResult. onActivityResult switches on them, so each
	 * value must stay distinct from the others.
	 */
	private final static int REQ_CODE_CARDID = 1;	
	private final static int REQ_CODE_NATION = 2;
	private final static int REQ_CODE_CAMERA = 3;
	private final static int REQ_CODE_REGION = 4;	
	private final static int REQ_CODE_READCARD = 5;	
	private final static int REQ_CODE_SEND_DATE = 6;
	private final static int REQ_CODE_SEND_TIME = 7;
	private final static int REQ_CODE_SEND_FIND = 8;
	private final static int REQ_CODE_GOODS_CAMERA = 10;	
	private final static int REQ_CODE_TRANSPORT = 11;
	private final static int REQ_CODE_RECEIVE_REGION = 12;	
	
	/**
	 * Page positions in the ViewPager and indexes into mListViews. They hold only because setView
	 * adds the four page layouts in this same order.
	 */
	private final static int VIEW_SENDER = 0;
	private final static int VIEW_POST = 1;
	private final static int VIEW_GOODS = 2;
	private final static int VIEW_RECEIVE = 3;

	private Button btnFindSender;	
	private EditText editTextExpressId;
	private EditText editTextSender;
	private EditText editTextSendTel;
	private EditText editTextSendRegion;
	private EditText editTextSendAddress;
	private EditText editTextSendCompany;
	private EditText editTextSendDate;
	private EditText editTextSendTime;
	private CheckBox checkSavePerson;
	private CheckBox checkSaveCompany;
	
	private EditText editTextPersonName;
	private EditText editTextIdCard;
	private EditText editTextNation;
	private EditText editTextAddress;
	private ImageView imageViewPhoto;
	private ImageView imageViewDelete;
	private Button buttonReader;
	
	private EditText editTextGoodsNum;
	private EditText editTextGoodsNote;
	private EditText editTextTransMode;
	private ImageView imageViewGoodsPhoto;
	private ImageView imageViewGoodsDelete;
	
	private EditText editTextReceiver;
	private EditText editTextReceiveTel;
	private EditText editTextReceiveCompany;
	private EditText editTextReceiveRegion;
	private EditText editTextReceiveAddress;	
	
	private Button buttonRight;
	private TextView textViewTitle;
	
	/**
	 * Set by SaveInfoTask.doInBackground once any addSend call succeeds, and never cleared. exit
	 * and continueAdd use it to return RESULT_OK instead of RESULT_CANCELED.
	 */
	private boolean isEdit=false;
	
	private TextView mTabSender;
	private View mTabVSender;
	private TextView mTabPost;
	private View mTabVPost;
	private TextView mTabGoods;
	private View mTabVGoods;
	private TextView mTabReceiver;
	private View mTabVReceiver;
	private ViewPager mViewPager;
	private List<View> mListViews;
	private LayoutInflater mPagerInflater;
	
	private SendPagerAdapter mPagerAdapter;
	
	/**
	 * Send helper used for region-name lookup, new send ids and addSend. mClientObj is used for
	 * client lookup, client photos, new client ids and addClient.
	 */
	Send mPersonObj;
	Client mClientObj;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send);
		
		mPersonObj=new Send();	
		mClientObj=new Client();
		
		// setView binds every widget and listener, and initView then writes the default values
		// into them. Calling initView first would dereference unbound fields.
		setView();
		initView();
	}
	 
	@Override
	 public void onClick(View v) {
		 
		 // A second tap that comes too soon after the first is dropped. Without this, one double
		 // tap could open a picker twice or start two SaveInfoTasks.
		 if (MyClickUtils.isFastDoubleClick()) {
			 return; 
	     }
		 
		 final int id = v.getId();
		 // One Intent is shared by the branches that set their own class and extras. The date,
		 // time and client branches build their own Intents instead.
		 Intent intent = new Intent();
		
		if(R.id.buttonLeft==id){
			exit();
		}else if(editTextSendDate.getId()==id){
			startActivityForResult(new Intent(SendAddActivity.this,DateTimeActivity.class),REQ_CODE_SEND_DATE);
		}else if(editTextSendTime.getId()==id){
			startActivityForResult(new Intent(SendAddActivity.this,TimePickerActivity.class),REQ_CODE_SEND_TIME);
		}else if(buttonRight.getId()==id){
			// check() shows its own toast and switches to the page at fault, so nothing more is
			// needed here when it returns false.
			if(check()){
					SaveInfoTask task=new SaveInfoTask(SendAddActivity.this);					
					try{
			   		 	task.execute();													
					}catch(Exception x){
						MyLog.e("SendAddActivity->saveInfo():" + x.getMessage());
					}
				}							
		}else if(editTextSendRegion.getId()==id){
			intent.setClass(SendAddActivity.this, RegionListActivity.class);					
			// The region extra is the four characters at positions 3 to 6 of the company id. A
			// company id shorter than seven characters makes substring throw.
			intent.putExtra("region", Settings.getCompanyId(this).substring(3,7));
			// The sender picker passes level 4, while the receiver picker below passes level 0.
			// The region extra is the same for both.
			intent.putExtra("level", 4);
			startActivityForResult(intent,REQ_CODE_REGION);
		}else if(editTextIdCard.getId()==id){
    		// The current field text is passed along, so CardIdActivity starts from what is
    		// already typed.
    		intent.putExtra("cardid", editTextIdCard.getText().toString());
        	intent.setClass(this, CardIdActivity.class);
        	startActivityForResult(intent, REQ_CODE_CARDID);
		}else if(editTextNation.getId()==id){
        	intent.putExtra("title", "民族");
        	intent.putExtra("table", "T_Nation");
        	intent.setClass(SendAddActivity.this, DicListActivity.class);
        	startActivityForResult(intent, REQ_CODE_NATION);
		}else if(btnFindSender.getId()==id){
			Intent intentClient=new Intent(SendAddActivity.this, ClientSelectorActivity.class);
	        intentClient.putExtra("title", "客户");
	        intentClient.putExtra("table", "T_ClientInfo");
	        startActivityForResult(intentClient, REQ_CODE_SEND_FIND);
		}else if(editTextTransMode.getId()==id){
			intent.putExtra("title", "运输方式");
        	intent.putExtra("table", "T_TransportMode");
        	intent.setClass(SendAddActivity.this, DicListActivity.class);
        	startActivityForResult(intent, REQ_CODE_TRANSPORT);
		}else if(editTextReceiveRegion.getId()==id){
			intent.setClass(SendAddActivity.this, RegionListActivity.class);					
			intent.putExtra("region", Settings.getCompanyId(this).substring(3,7));
			intent.putExtra("level", 0);
			startActivityForResult(intent,REQ_CODE_RECEIVE_REGION);
		}else if(imageViewPhoto.getId()==id){
			// "0" selects the posting person's photo and its delete icon, and "1" selects the
			// goods photo and its delete icon.
			shootOrDelete("0");
		}else if(buttonReader.getId()==id){
			try{
				// This is an implicit Intent that matches by action only. If no installed activity
				// handles the action, startActivityForResult throws ActivityNotFoundException, and
				// the catch shows the reader-not-installed message.
				Intent intentReadCard = new Intent("com.braroria.action.CVR");
				startActivityForResult(intentReadCard, REQ_CODE_READCARD);
			}catch(Exception e){
				MyMsg.info(SendAddActivity.this, "未安装读卡器");
			}							
		}else if(imageViewGoodsPhoto.getId()==id){
			shootOrDelete("1");
		}

	 }		
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key is consumed here: it returns true and goes to the exit confirmation instead
	    // of closing the screen at once.
	    boolean isback = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	exit();
	    }else{
	         isback = super.onKeyDown(keyCode, event);
	     }
	     return  isback;
	 }
	 
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	
	    	switch (requestCode) {	    
	    		case REQ_CODE_CARDID:
	    			if (Activity.RESULT_OK  == resultCode) {
	        			// The first six characters of the returned number are looked up with
	        			// getRegionName to prefill the address. A result shorter than six
	        			// characters makes substring throw.
	        			String cardid= data.getExtras().getString("cardid");
	        			editTextIdCard.setText(cardid);
	        			String region = mPersonObj.getRegionName(cardid.substring(0, 6).toString());
	        			editTextAddress.setText(region);
	    			}
	    			break;	  
	    		case REQ_CODE_NATION:
	    			if (Activity.RESULT_OK  == resultCode) {
	    				String code= data.getExtras().getString("value");
	    				editTextNation.setText(code);
	    			}
	    			break;	
	    		case REQ_CODE_CAMERA:
	    			if(Activity.RESULT_OK== resultCode){
	    				// The camera photo is shown and then copied twice: photoSend.jpg is read
	    				// by SaveInfoTask and photoClient.jpg by saveClient. After that the
	    				// camera's own file is deleted, so only the two copies remain.
	    				if(data.hasExtra("src")){
	    					String src = data.getStringExtra("src");
	    					imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(src));
	    					imageViewDelete.setVisibility(View.VISIBLE);				
							MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/"+"photoSend.jpg");				
							MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/"+"photoClient.jpg");
							MyFile.deleteFile(src);
	    				}
	    			}
	    			break;
	    		case REQ_CODE_REGION:
	    			if (Activity.RESULT_OK  == resultCode) {
	    				// The field text is built as region id, a space and region name. The
	    				// address field is seeded from that string through MyText.getAfterStr with
	    				// a space separator.
	    				String region = data.getExtras().getString("region_id")+" "+data.getExtras().getString("region_name");
	    				editTextSendRegion.setText(region);
	    				editTextSendAddress.setText(MyText.getAfterStr(region, " "));
	    			}
	    			break;
	    		case REQ_CODE_READCARD://读卡
	    			// Any result code from the card reader other than RESULT_CANCELED is
	    			// accepted here, not only RESULT_OK.
	    			if(Activity.RESULT_CANCELED != resultCode){
	    				// The reader returns the card as JSON, which Gson maps onto IDCard. The
	    				// nation text is written as code, space, name, the same form as the "01 汉"
	    				// default in initView.
	    				String idcardJson = data.getStringExtra("idcard");
	    				if(idcardJson!=null && idcardJson.trim().length()>0){
	    					Gson gson=new Gson();
	    					IDCard idcard=gson.fromJson(idcardJson, IDCard.class);
	    					if(null!=idcard){
	    						editTextIdCard.setText(idcard.id.trim());        	
	    						editTextPersonName.setText(idcard.name.trim()); 
	    						editTextNation.setText(idcard.nationCode+" "+idcard.nation);
	    						editTextAddress.setText(idcard.address.trim());
	    						// The reader's photo is used only if its file exists. It is copied
	    						// to photoSend.jpg and then moved to photoClient.jpg, so the
	    						// reader's original path no longer holds it.
	    						if(MyFile.isExistFile(idcard.photoPath.trim())){
	    							imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
	    							MyFile.copyFile(idcard.photoPath, MyFile.getSDPath() + "HDLAE/temp/"+"photoSend.jpg");
	    							MyFile.moveFile(idcard.photoPath, MyFile.getSDPath() + "HDLAE/temp/"+"photoClient.jpg");	    							
	    							imageViewDelete.setVisibility(View.VISIBLE);
	    						}
	    					}
	    				}
	    			}
	    			break;
	    		case REQ_CODE_SEND_DATE:
					if (resultCode == RESULT_OK) {
						editTextSendDate.setText(data.getExtras().getString("date"));
					} 
					break;	
	    		case REQ_CODE_SEND_TIME:
					if (resultCode == RESULT_OK) {
						editTextSendTime.setText(data.getExtras().getString("time"));
					} 
					break;
	    		case REQ_CODE_SEND_FIND:
					if (Activity.RESULT_OK  == resultCode) {
						// The selected client id is loaded by findClient, which fills both the
						// sender page and the posting-person page.
						findClient(data.getExtras().getString("value"));
					}
					break;
	    		case REQ_CODE_GOODS_CAMERA:
	    			if(Activity.RESULT_OK== resultCode){
	    				if(data.hasExtra("src")){
	    					String src = data.getStringExtra("src");
	    					imageViewGoodsPhoto.setImageBitmap(BitmapFactory.decodeFile(src));
	    					imageViewGoodsDelete.setVisibility(View.VISIBLE);				
							// Only one copy is made here, photoGSend.jpg. SaveInfoTask reads it,
							// and saveClient never uses a goods photo.
							MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/"+"photoGSend.jpg");
							MyFile.deleteFile(src);
	    				}
	    			}
	    			break;
	    		case REQ_CODE_TRANSPORT:
	    			if (Activity.RESULT_OK  == resultCode) {
	    				String mode= data.getExtras().getString("value");
	    				editTextTransMode.setText(mode);
	    			}
	    			break;
	    		case REQ_CODE_RECEIVE_REGION:
	    			if (Activity.RESULT_OK  == resultCode) {
	    				String region = data.getExtras().getString("region_id")+" "+data.getExtras().getString("region_name");
	    				editTextReceiveRegion.setText(region);
	    				editTextReceiveAddress.setText(MyText.getAfterStr(region, " "));
	    			}		
	    			break;
		    }

	    }
	  
	 @Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The two save-as-client boxes are mutually exclusive, but both may stay unchecked.
			// Unchecking the other box calls this listener again, but that box is now unchecked,
			// so no loop follows.
			switch(buttonView.getId()){
				case R.id.ckSavePerson:
					if(checkSavePerson.isChecked()){
						checkSaveCompany.setChecked(false);
					}
					break;
				case R.id.ckSaveCompany:
					if(checkSaveCompany.isChecked()){
						checkSavePerson.setChecked(false);
					}
					break;
			}
		}
	    
	 /**
	  * The left button and the back key both come here. The button labelled "否" has a null
	  * listener and only closes the dialog, which leaves the form as it is.
	  */
	 private void exit(){
		   //“是”放弃登记并关闭，“否”不做处理
		   new AlertDialog.Builder(this)
		   		.setTitle("确认")
		   		.setMessage("确定要放弃本次登记吗？")
		   		.setNegativeButton("是", new DialogInterface.OnClickListener(){   
		   			@Override
		   			public void onClick(DialogInterface dialog, int which) {		  	
		   				// isEdit is true once any save in this screen succeeded. RESULT_OK then
		   				// tells the list to reload, even if the user then started a new form.
		   				setResult(isEdit?Activity.RESULT_OK:Activity.RESULT_CANCELED);
		   				finish();
		   			}
		   		})
		   		.setPositiveButton("否", null)
		   		.show();
	 }
	 /**
	  * Shown only after a successful save, with the message that doInBackground chose. "是，继续登记"
	  * clears every page through initView and stays on this screen. The other button finishes with
	  * the result that isEdit decides.
	  */
	 private void continueAdd(String msg){
		   new AlertDialog.Builder(this)
		   		.setTitle("确认")
		   		.setMessage(msg)
		   		.setNegativeButton("是，继续登记", new DialogInterface.OnClickListener(){   
		   			@Override
		   			public void onClick(DialogInterface dialog, int which) {
		   				//继续登记
		   				initView();
		   			}
		   		})
		   		.setPositiveButton("稍后再说", new DialogInterface.OnClickListener(){   
		   			@Override
		   			public void onClick(DialogInterface dialog, int which) {
		   				//保存完毕
		   				setResult(isEdit?Activity.RESULT_OK:Activity.RESULT_CANCELED);
		   				finish();
		   			}
		   		})
		   		.show();
	 }
	    
	    /**
	     * Binds the title bar, the tab headers and the four pages, and hooks up the listeners. The
	     * four page views are created once and kept in mListViews for the lifetime of the
	     * activity.
	     */
	    private void setView(){
	    	buttonRight = (Button)findViewById(R.id.buttonRight);
	    	textViewTitle = (TextView)findViewById(R.id.textViewTitle);
	    	buttonRight.setText(getString(R.string.btn_save));
	    	textViewTitle.setText("寄件登记");
			this.findViewById(R.id.buttonLeft).setOnClickListener(this);
			buttonRight.setOnClickListener(this);		
			
			mTabSender = (TextView)findViewById(R.id.tvSender);
			mTabVSender = findViewById(R.id.vSender);
			mTabPost = (TextView)findViewById(R.id.tvPost);
			mTabVPost = findViewById(R.id.vPost);
			mTabGoods = (TextView)findViewById(R.id.tvGoods);
			mTabVGoods = findViewById(R.id.vGoods);
			mTabReceiver = (TextView)findViewById(R.id.tvReceiver);
			mTabVReceiver = findViewById(R.id.vReceiver);
			
			mTabSender.setOnClickListener(mTabItemClickListener);
			mTabPost.setOnClickListener(mTabItemClickListener);
			mTabGoods.setOnClickListener(mTabItemClickListener);
			mTabReceiver.setOnClickListener(mTabItemClickListener);
			
			mListViews = new ArrayList<View>();
			mPagerInflater = getLayoutInflater();
			// The order of these adds defines page positions 0 to 3, which VIEW_SENDER through
			// VIEW_RECEIVE refer to.
			mListViews.add(mPagerInflater.inflate(R.layout.activity_send_page_sender, null));
			mListViews.add(mPagerInflater.inflate(R.layout.activity_send_page_post, null));
			mListViews.add(mPagerInflater.inflate(R.layout.activity_page_goods, null));
			mListViews.add(mPagerInflater.inflate(R.layout.activity_send_page_receiver, null));
			
			mPagerAdapter = new SendPagerAdapter();
			mViewPager = (ViewPager)findViewById(R.id.pager);
			// The offscreen limit equals the page count, so no page is destroyed and re-added
			// while the user switches tabs.
			mViewPager.setOffscreenPageLimit(mListViews.size());//设置界面缓存
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setOnPageChangeListener(new PagerChangeListener());
			
			View vSender = mListViews.get(VIEW_SENDER);
			editTextExpressId=(EditText)vSender.findViewById(R.id.editTextExpressId);
			editTextSender=(EditText)vSender.findViewById(R.id.editTextSendPerson);
			editTextSendTel=(EditText)vSender.findViewById(R.id.editTextSendTel);
			editTextSendRegion=(EditText)vSender.findViewById(R.id.editTextSendRegion);
			editTextSendAddress=(EditText)vSender.findViewById(R.id.editTextSendAddress);
			editTextSendCompany=(EditText)vSender.findViewById(R.id.editTextSendCompany);
			// editTextSendDate is bound to the view with id editTextSendTime, and editTextSendTime
			// to the view with id editTextAddTime.
			editTextSendDate=(EditText)vSender.findViewById(R.id.editTextSendTime);
			editTextSendTime=(EditText)vSender.findViewById(R.id.editTextAddTime);
			checkSavePerson = (CheckBox)vSender.findViewById(R.id.ckSavePerson);
			checkSaveCompany = (CheckBox)vSender.findViewById(R.id.ckSaveCompany);
			btnFindSender = (Button)vSender.findViewById(R.id.btnFindSender);
			
			checkSavePerson.setOnCheckedChangeListener(this);
			checkSaveCompany.setOnCheckedChangeListener(this);
			
			editTextSendRegion.setOnClickListener(this);
			editTextSendDate.setOnClickListener(this);
			editTextSendTime.setOnClickListener(this);
			btnFindSender.setOnClickListener(this);
			
			View vPost = mListViews.get(VIEW_POST);
			editTextPersonName=(EditText)vPost.findViewById(R.id.editTextPostName);
			editTextIdCard=(EditText)vPost.findViewById(R.id.editTextIdCard);
			editTextNation=(EditText)vPost.findViewById(R.id.editTextNation);
			editTextAddress=(EditText)vPost.findViewById(R.id.editTextAddress);
			imageViewPhoto=(ImageView)vPost.findViewById(R.id.imageViewPhoto);
			imageViewDelete=(ImageView)vPost.findViewById(R.id.imageViewDelete);
			buttonReader=(Button)vPost.findViewById(R.id.btnReadCard);
			
			editTextIdCard.setOnClickListener(this);
			editTextNation.setOnClickListener(this);        
			imageViewPhoto.setOnClickListener(this);
			buttonReader.setOnClickListener(this);
			
			View vGoods = mListViews.get(VIEW_GOODS);
			editTextGoodsNum=(EditText)vGoods.findViewById(R.id.editTextGoodsNum);
			editTextGoodsNote=(EditText)vGoods.findViewById(R.id.editTextGoodsNote);
			editTextTransMode=(EditText)vGoods.findViewById(R.id.editTextTransMode);
			imageViewGoodsPhoto=(ImageView)vGoods.findViewById(R.id.imageViewGoodsPhoto);
			imageViewGoodsDelete=(ImageView)vGoods.findViewById(R.id.imageViewGoodsDelete);
			
			editTextTransMode.setOnClickListener(this);
			imageViewGoodsPhoto.setOnClickListener(this);
			
			View vReceive= mListViews.get(VIEW_RECEIVE);
			editTextReceiver=(EditText)vReceive.findViewById(R.id.editTextReceiver);
			editTextReceiveTel=(EditText)vReceive.findViewById(R.id.editTextReceiveTel);
			editTextReceiveCompany=(EditText)vReceive.findViewById(R.id.editTextReceiveCompany);
			editTextReceiveRegion=(EditText)vReceive.findViewById(R.id.editTextReceiveRegion);
			editTextReceiveAddress=(EditText)vReceive.findViewById(R.id.editTextReceiveAddress);					
			
			editTextReceiveRegion.setOnClickListener(this);
	    }  	 
	    
	    /**
	     * Resets all four pages for a new entry and shows the sender tab. It is called from
	     * onCreate and again after "继续登记".
	     */
	    private void initView(){		
			setTabItemState(mTabSender);
			mViewPager.setCurrentItem(VIEW_SENDER);
	    	
			editTextExpressId.setText("");
			editTextSender.setText("");
			editTextSendTel.setText("");
			editTextSendRegion.setText("");
			editTextSendAddress.setText("");	
			editTextSendCompany.setText("");
	    	
			editTextPersonName.setText("");
			editTextIdCard.setText("");
			// The nation is prefilled with "01 汉" rather than cleared, in the same code-and-name
			// form that the dictionary and the card reader produce.
			editTextNation.setText("01 汉");
			editTextAddress.setText("");		
			imageViewPhoto.setImageResource(R.drawable.photo_camera);
			imageViewDelete.setVisibility(View.GONE);

			editTextGoodsNum.setText("");
			editTextGoodsNote.setText("");
			editTextTransMode.setText("");
			// The current time string from MyDateTime.getNowLong is split at index 11: the first
			// 11 characters go to the date field and the rest to the time field.
			editTextSendDate.setText(MyDateTime.getNowLong().substring(0, 11));
			editTextSendTime.setText(MyDateTime.getNowLong().substring(11));
			imageViewGoodsPhoto.setImageResource(R.drawable.photo_camera);
			imageViewGoodsDelete.setVisibility(View.GONE);
			
			editTextReceiver.setText("");
			editTextReceiveTel.setText("");
			editTextReceiveCompany.setText("");
			editTextReceiveRegion.setText("");
			editTextReceiveAddress.setText("");
			
			// Order does not matter here: the change listener only acts on a box that becomes
			// checked.
			checkSaveCompany.setChecked(false);
			checkSavePerson.setChecked(false);
	    }
	    
	    /**
	     * Validates in a fixed order and stops at the first empty field, shows a toast and moves
	     * to that field's page. Required fields are the express id, sender, telephone, date and
	     * time on the sender page, then the person's name and ID number on the posting page.
	     * Nothing on the goods or receiver pages is required.
	     */
	    private boolean check(){

			boolean ret = true;
			String cardid18="";
			cardid18 = editTextIdCard.getText().toString().trim();
			// A non-empty number that is not 18 characters long, for example a 15-character one,
			// goes through MyIDCard.toCardId18. The result is only tested for being empty; the
			// saved ID is still the raw field text. An empty field stays empty and fails the check
			// below.
			if(cardid18.length()>0 && cardid18.length()!=18){
				cardid18= MyIDCard.toCardId18(editTextIdCard.getText().toString().trim());
			}
			
			if(editTextExpressId.getText().length()<=0){
				showMsg("请输入快递单号");
				ret=false;
			}else if(editTextSender.getText().length()<=0){
				showMsg("请输入寄件人");
				ret=false;
			}else if(editTextSendTel.getText().length()<=0){
				showMsg("请输入联系电话");
				ret=false;
			}else if(editTextSendDate.getText().length()<=0){
				showMsg("请选择寄件时间");
				ret=false;
			}else if(editTextSendTime.getText().length()<=0){
				showMsg("请选择寄件时间");
				ret=false;
			}
			
			if(!ret){
				// Any missing sender-page field shows the sender page, even when the user is on
				// another tab.
				mListViews.get(VIEW_SENDER).requestFocus();
				mViewPager.setCurrentItem(VIEW_SENDER);
			}else{
				if(editTextPersonName.getText().length()<=0){
					showMsg("请输入经办人");
					ret=false;
				}
				else if(cardid18.length()<=0){
					showMsg("请输入身份证号");
					ret=false;
				}
				
				// A missing name or ID number shows the posting-person page.
				if(!ret){
					mViewPager.setCurrentItem(VIEW_POST);	
					mListViews.get(VIEW_POST).requestFocus();
				}else{
					if(!ret){
						mViewPager.setCurrentItem(VIEW_RECEIVE);
						mListViews.get(VIEW_RECEIVE).requestFocus();
					}
				}
			}
			return ret;
		}
	    
	    
	    private void showMsg(String msg){
			MyMsg.toastS(this, msg);
		}
	    
	    private void shootOrDelete(final String type){
	    	// && binds tighter than ||, so this reads as (no person photo and type "0") or (no
	    	// goods photo and type "1"). A hidden delete icon means there is no photo yet, so a
	    	// tap takes one. A visible icon means a photo is shown, so a tap offers to delete it.
	    	if(View.GONE==imageViewDelete.getVisibility() && type.equals("0")
	    			|| View.GONE==imageViewGoodsDelete.getVisibility() && type.equals("1")){
	    		shootPhoto(type);
	    	}else {
	    		if(type.equals("0")){
	    			deletePhoto();
	    		}else if(type.equals("1")){
	    			deleteGoodsPhoto();
	    		}
	    	}
	    }
	    
	    private void shootPhoto(String type){
	    	// A photo needs external storage: the temp directory is created if missing.
	    	// tempphoto.jpg is deleted first, so a file left from an earlier shot cannot come back
	    	// as the new result.
	    	if (!MyDevice.isHasSD()) {
	           	MyMsg.info(SendAddActivity.this, "请插入存储卡");
	    	}else{
	    		String sdPath = MyFile.getSDPath();
	    		if(!MyFile.isExistPath(sdPath + "HDLAE/temp/")){
					MyFile.createDirectory(sdPath + "HDLAE/temp/"); 
				}
	    		String tempPhoto = sdPath + "HDLAE/temp/"+"tempphoto.jpg";
	    		MyFile.deleteFile(tempPhoto);
	    		int requestCode;
				if(type.equals("0")){
					requestCode = REQ_CODE_CAMERA;
				}else{
					requestCode = REQ_CODE_GOODS_CAMERA;
				}
	    		// MyCameraPic gets the target path in "src". onActivityResult reads "src" back
	    		// from the returned Intent under the request code chosen above.
	    		Intent intent = new Intent(SendAddActivity.this, MyCameraPic.class);
				intent.putExtra("src", tempPhoto);
				startActivityForResult(intent, requestCode);
	    	}
	    }
	    
	    /**
	     * After confirmation, photoSend.jpg is removed and the placeholder image is restored.
	     * Hiding the delete icon is what makes SaveInfoTask and saveClient leave the photo path
	     * unset.
	     */
	    private void deletePhoto(){
			  MyMsg.confirm(this, "确定要删除照片吗？", new DialogInterface.OnClickListener(){   
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
				  	//删除图片
					MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/"+"photoSend.jpg");
					imageViewPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), 
							R.drawable.photo_camera));
		    		imageViewDelete.setVisibility(View.GONE);
			   }
			  });
	    }
	    
	    /**
	     * Same as deletePhoto, but for the goods photo, photoGSend.jpg, and its own delete icon.
	     */
	    private void deleteGoodsPhoto(){
			  MyMsg.confirm(this, "确定要删除照片吗？", new DialogInterface.OnClickListener(){   
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
				  	//删除图片
					MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/"+"photoGSend.jpg");
					imageViewGoodsPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), 
							R.drawable.photo_camera));
			    	imageViewGoodsDelete.setVisibility(View.GONE); 
			   }
			  });
	    }
	    
	    /**
	     * A client counts as found only when the record is non-null and has a non-empty clientId.
	     * The client's stored photo is used when the Bitmap has a positive height. Its file,
	     * getSavePhotoPath(clientId) followed by clientId and ".jpg", is copied to both temp photo
	     * files, the same way as a camera shot.
	     */
	    private void findClient(String clientId){
	    	
	    	ClientInfo client = mClientObj.getClientDetail(clientId);
	    	if(null !=client && client.clientId!=null && client.clientId.length()>0){
	    		editTextSendCompany.setText(client.clientCompany);
				editTextSender.setText(client.clientName);
				editTextSendTel.setText(client.clientTel);
				editTextSendRegion.setText(client.clientRegion);
				editTextSendAddress.setText(client.clientAddress);
				editTextPersonName.setText(client.personName);
				editTextIdCard.setText(client.idCard);
				editTextNation.setText(client.nation);
				editTextAddress.setText(client.address);
						
				Bitmap bt = mClientObj.getPhoto(clientId);
				if(null !=bt && bt.getHeight()>0){
					imageViewPhoto.setImageBitmap(bt);    	
					String photoFile=String.format("%s%s.jpg", mClientObj.getSavePhotoPath(clientId),clientId);
					MyFile.copyFile(photoFile, MyFile.getSDPath() + "HDLAE/temp/"+"photoSend.jpg");	    	
					MyFile.copyFile(photoFile, MyFile.getSDPath() + "HDLAE/temp/"+"photoClient.jpg");
					imageViewDelete.setVisibility(View.VISIBLE);
				}else{
					// Without a stored photo, the image shows bg_photo_normal, not the
					// photo_camera placeholder that initView uses.
					imageViewPhoto.setImageResource(R.drawable.bg_photo_normal);
					imageViewDelete.setVisibility(View.GONE);
				}			
	    	}else{
	    		// An unknown or deleted client closes the whole registration screen, not just the
	    		// selector result.
	    		MyMsg.toastSC(this, "该客户不存在或已被删除");
	    		finish();
	    	}
	    }
	    
	   
		/**
		 * Each tab is a pair: a header TextView and an indicator View. All eight are cleared
		 * first, then only the pair whose header id matches v is selected, so exactly one pair
		 * stays highlighted.
		 */
		private void setTabItemState(TextView v) {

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
		 * A tab tap only moves the pager. The highlight follows through
		 * PagerChangeListener.onPageSelected, so taps and swipes update the tabs along the same
		 * path.
		 */
		private android.view.View.OnClickListener mTabItemClickListener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int id = v.getId();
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

		private class PagerChangeListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab highlight in step with the page, whether the user swiped or the
				// code called setCurrentItem.
				if(position == VIEW_SENDER){
					setTabItemState(mTabSender);
				}else if(VIEW_POST == position){
					setTabItemState(mTabPost);
				}else if(VIEW_GOODS == position){
					setTabItemState(mTabGoods);
				}else if(VIEW_RECEIVE == position){
					setTabItemState(mTabReceiver);
				}
			}
		}
		/**
		 * Serves the four fixed page views from mListViews instead of inflating new ones.
		 * instantiateItem adds the stored view and returns that same view as the page key, which
		 * is why isViewFromObject can compare by identity.
		 */
		private class SendPagerAdapter extends PagerAdapter {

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
		 * Builds a ClientInfo from the sender page and the posting-person page. It is called from
		 * doInBackground only after the send record is stored and one save-as-client box is
		 * checked. It returns false when addClient fails or any step throws.
		 */
		private boolean saveClient(){
			boolean ret=false;
			ClientInfo client = new ClientInfo();
			MyIDCard.ParseResult cardIdInfo = MyIDCard.parser(editTextIdCard.getText().toString().trim());
			
			try{	
				
				client.clientId=mClientObj.createClientId(SendAddActivity.this);
				client.companyId=Settings.getCompanyId(SendAddActivity.this);
				client.terminalId=Settings.getTerminalId(SendAddActivity.this);	
				
				// Type "0" with company "个人客户" is used for the personal box. Type "1" is used for
				// the company box: the sender's company text, or "企业客户" when that field is empty.
				if(checkSavePerson.isChecked()){
					client.clientType="0";
					client.clientCompany="个人客户";
				}else if(checkSaveCompany.isChecked()){
					client.clientType="1";
					if(editTextSendCompany.getText().toString().trim().length()<=0){
						client.clientCompany="企业客户";
					}else{
						client.clientCompany=editTextSendCompany.getText().toString().trim();
					}
				}
				
				client.clientName=editTextSender.getText().toString().trim();
				client.clientTel=editTextSendTel.getText().toString().trim();
				client.clientRegion=editTextSendRegion.getText().toString().trim();
				client.clientAddress=editTextSendAddress.getText().toString().trim();
				client.memo="由寄件信息管理添加";	
				
				client.personName=editTextPersonName.getText().toString().trim();
				client.idCard=editTextIdCard.getText().toString().trim();
				// Only the parsed sex value "1" maps to "1 男". Any other value, including an empty
				// one, maps to "2 女". The same rule is applied to the send record.
				client.sex=cardIdInfo.sex.equals("1")?"1 男":"2 女";
				client.birthday=cardIdInfo.birthday;
				client.region=cardIdInfo.region;
				client.nation=editTextNation.getText().toString().trim();
				client.address=editTextAddress.getText().toString().trim();
				client.terminalType="2";
				client.useNum="0";
				client.operateTime=MyDateTime.getNowShort(true);
				client.operatePerson=Settings.getUserName(SendAddActivity.this);
				client.operateIdCard=Settings.getCardId(SendAddActivity.this);						
				// The photo path is set only while the delete icon is visible, and it points at
				// the photoClient.jpg copy, not at photoSend.jpg.
				if(imageViewDelete.getVisibility()==View.VISIBLE){
					client.photo=MyFile.getSDPath() + "HDLAE/temp/"+"photoClient.jpg";
				}
				ret=mClientObj.addClient(client);
			}catch(Exception ex){
				MyLog.e("SendAddActivity->saveClient()"+ex.getMessage());
			}
			return ret;
		
		}
		
		/**
		 * Saves one send record: onPreExecute reads every widget on the UI thread into a
		 * SendExpressInfo, doInBackground stores it and may add a client, and onPostExecute shows
		 * the outcome. msg and taskRet carry the result from the background step to onPostExecute.
		 */
		class SaveInfoTask extends AsyncTask<Void, String, Void> {

			private Context context;
			private ProgressDialog progressDialog;			
			private SendExpressInfo send;
			private String msg;
			private boolean taskRet;
			
			/**
			 * The dialog cannot be cancelled, so it stays in front of the form until onPostExecute
			 * dismisses it.
			 */
			public SaveInfoTask(Context context) {
				this.context = context;
				send=null;
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
			}

			@Override
			protected void onPreExecute() {
				progressDialog.setMessage("正在保存寄件信息...");
				progressDialog.show();
				
				send=new SendExpressInfo();
				MyIDCard.ParseResult cardIdInfo = MyIDCard.parser(editTextIdCard.getText().toString().trim());
				
				try{	
					// A new send id is created for every task run, so each "继续登记" round gets its
					// own record id.
					send.sendId=mPersonObj.createSendId(SendAddActivity.this);
					send.companyId=Settings.getCompanyId(context);
					send.terminalId=Settings.getTerminalId(context);
					// The express order number is trimmed and upper-cased before it is stored.
					send.expressOrderId=editTextExpressId.getText().toString().trim().toUpperCase();
					send.sendPerson=editTextSender.getText().toString().trim();
					send.sendTel=editTextSendTel.getText().toString().trim();
					send.sendRegion=editTextSendRegion.getText().toString().trim();
					send.sendAddress=editTextSendAddress.getText().toString().trim();
					send.sendCompany=editTextSendCompany.getText().toString().trim();
					// postTime joins MyDateTime.toShort of the date text with the time text after
					// removing its colons. A time of "14:30", for example, adds "1430" right after
					// the converted date.
					send.postTime=String.format("%s%s", MyDateTime.toShort(editTextSendDate.getText().toString().trim()),
							editTextSendTime.getText().toString().trim().replace(":", ""));
					
					send.postPerson=editTextPersonName.getText().toString().trim();
					send.postIdCard=editTextIdCard.getText().toString().trim();						
					send.postSex=cardIdInfo.sex.equals("1")?"1 男":"2 女";
					send.postBirthday=cardIdInfo.birthday;
					send.postRegion=cardIdInfo.region;
					send.postNation=editTextNation.getText().toString().trim();
					send.postAddress=editTextAddress.getText().toString().trim();
					
					send.goodsNum=editTextGoodsNum.getText().toString().trim();
					send.goodsNote=editTextGoodsNote.getText().toString().trim();
					send.transportMode=editTextTransMode.getText().toString().trim();
					
					send.receivePerson=editTextReceiver.getText().toString().trim();
					send.receiveTel=editTextReceiveTel.getText().toString().trim();
					send.receiveCompany=editTextReceiveCompany.getText().toString().trim();
					send.receiveRegion=editTextReceiveRegion.getText().toString().trim();
					send.receiveAddress=editTextReceiveAddress.getText().toString().trim();
					
					send.terminalType="2";
					send.operateId=Settings.getUserId(context);
					send.operateTime=MyDateTime.getNowShort(true);
					send.operatePerson=Settings.getUserName(context);
					send.operateIdCard=Settings.getCardId(context);						
					send.isUpload="0";
					
					// Each photo path is set only while its delete icon is visible, which is the
					// same test shootOrDelete uses to decide that a photo exists.
					if(imageViewDelete.getVisibility()==View.VISIBLE){
						send.postPhoto=MyFile.getSDPath() + "HDLAE/temp/"+"photoSend.jpg";
					}
					if(imageViewGoodsDelete.getVisibility()==View.VISIBLE){
						send.goodsPhoto=MyFile.getSDPath() + "HDLAE/temp/"+"photoGSend.jpg";
					}

				}catch(Exception ex){
					MyLog.e("SendAddActivity->save()"+ex.getMessage());
					// A partly built record is not saved.
					send=null;
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					
					// isEdit is OR-ed, so a later failed save never turns an earlier success back
					// into RESULT_CANCELED.
					taskRet=mPersonObj.addSend(send);
					isEdit=isEdit||taskRet;
					msg="登记成功，是否继续登记？";
					// A client is added only when the send record was stored. A failed client save
					// changes only the message: taskRet stays true, so the continue dialog still
					// appears.
					if(taskRet && (checkSaveCompany.isChecked() || checkSavePerson.isChecked())){
						boolean isSaveClient = saveClient();
						if(!isSaveClient){
							msg="登记成功，企业客户添加失败，是否继续登记？";
						}else{
							if(checkSaveCompany.isChecked()){
								msg="登记成功，并保存为企业客户，是否继续登记？";
							}else if(checkSavePerson.isChecked()){
								msg="登记成功，并保存为个人客户，是否继续登记？";
							}
						}						
					}
					
				} 
				catch (Exception x) {
					MyLog.e("SendAddActivity->SaveInfoTask:" + x.getMessage());
					return null;
				} 
				finally {
					// The built record is dropped after each run, whether the save succeeded or
					// threw. The next save builds a new one in onPreExecute.
					send=null;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				progressDialog.dismiss(); 
				// taskRet was set by doInBackground. An exception there leaves it false.
				if(taskRet){
					continueAdd(msg);
				}else{
					MyMsg.info(context, "寄件信息登记失败");
				}
			}
		}
}
