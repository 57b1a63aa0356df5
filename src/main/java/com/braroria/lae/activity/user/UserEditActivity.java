/*
 * Lets the user edit an existing user record. onCreate takes the "userId" extra, binds the
 * widgets, then loads the record and its photo through the User object, and closes the screen if
 * no record is found. Tapping the card id field opens CardIdActivity. Tapping the photo either
 * starts MyCameraPic or asks to delete the photo, depending on whether the delete icon is visible.
 * The modify button runs check and then an EditInfoTask, which copies the fields on the UI thread
 * and saves them in the background. The isEdit flag, set by any successful save, decides the
 * result code returned when the screen is left.
 */
package com.braroria.lae.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.activity.CardIdActivity;
import com.braroria.lae.impls.User;
import com.braroria.lae.models.UserInfo;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyText;

public class UserEditActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell the card id reply from the camera reply.
	 */
	private final static int REQ_CODE_CARDID = 1; //获取身份证信息
	private final static int REQ_CODE_CAMERA = 2; //拍照
	
	/**
	 * Id of the record being edited; it is used for loading, for the duplicate checks and for the
	 * save.
	 */
	private String userId ="";
	/**
	 * Written in doInBackground on a worker thread and read on the UI thread when the screen is
	 * left.
	 */
	private boolean isEdit = false;//是否修改成功
	
	private Button buttonRight;
	private TextView textViewTitle;
	
	private EditText editTextJobNum;
	private EditText editTextCardId;
	private EditText editTextName;
	private EditText editTextLinkTel;
	private EditText editTextPass;
	
	private ImageView imageViewPhoto;  //照片
	private ImageView imageViewDelete; //删除照片
	
	/**
	 * Does all data access here: getUserDetail, getPhoto, isExistUser and editUser.
	 */
	User mPersonObj;
	
	//身份证号、照片点击事件
	private View.OnClickListener mBasicClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			if(!MyClickUtils.isFastDoubleClick()){
				int clickId = v.getId();
				Intent intent = new Intent();
				if (editTextCardId.getId() == clickId) {
					// Sends the current text so CardIdActivity starts with it; the reply comes
					// back under the same "cardid" key.
					intent.putExtra("cardid", editTextCardId.getText().toString());
					intent.setClass(UserEditActivity.this, CardIdActivity.class);
					startActivityForResult(intent, REQ_CODE_CARDID);
				}else if (imageViewPhoto.getId() == clickId) {
					// The photo view works as both the shoot and the delete control, decided by
					// the delete icon's visibility.
					shootOrDelete();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		
		mPersonObj = new User();
		
		Intent intent = getIntent();
        Bundle bunde = intent.getExtras();
        // The launching intent must carry extras holding a "userId" string.
        userId = bunde.getString("userId");
		
		// setView must run first, because initView fills the widgets that setView binds.
		setView();
		initView();
	}
	
	/**
     * 点击事件
     * @param View v - 控件
     */
    public void onClick(View v) {
    	
        if(MyClickUtils.isFastDoubleClick())
		return;
        
        int id = v.getId();
        if (R.id.buttonLeft == id) {//返回
        	// RESULT_OK tells the caller that a save succeeded.
        	setResult(isEdit?Activity.RESULT_OK:Activity.RESULT_CANCELED);
    		finish();
        }else if (buttonRight.getId() == id) {//修改
			// check shows a toast for the first rule that fails and returns false, so no task
			// starts.
			if(check()){
				//保存数据
		    	EditInfoTask task = new EditInfoTask(this);
				try {
					task.execute();  
				} catch (Exception ex) {
					MyLog.e("UserEditActivity->editInfo():" + ex.getMessage());
				}
			}
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it returns true after setting the result; every other key goes to
        // the default handling.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	setResult(isEdit?Activity.RESULT_OK:Activity.RESULT_CANCELED);
    		this.finish();
        }else{
        	flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    /**
     * 获取intent返回值
     * @param requestCode - 请求码
     * @param resultCode - 结果码
     * @param data - 返回的Intent
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_CARDID:
                if (Activity.RESULT_OK == resultCode) {
                	// On RESULT_OK the returned intent is expected to hold a "cardid" extra.
                	editTextCardId.setText(data.getExtras().getString("cardid"));
                }
                break;
            case REQ_CODE_CAMERA:
                if (Activity.RESULT_OK == resultCode) {
                    // The camera screen returns the path it wrote under "src". The image is copied
                    // to the fixed photoUser.jpg path that EditInfoTask sends, and the capture
                    // file is then removed. A visible delete icon marks that a photo is present.
                    if (data.hasExtra("src")) {
                    	String src = data.getStringExtra("src");
                    	imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(src));
                    	imageViewDelete.setVisibility(View.VISIBLE);
                    	//复制照片
                    	MyFile.copyFile(src, MyFile.getSDPath() + "HDLAE/temp/" + "photoUser.jpg");
                    	MyFile.deleteFile(src);
                    }
                }
                break;
        }
    }
    
    /**
     * 设置标题、尾部
     * @param 无
     */
	private void setView(){
		
		buttonRight = (Button) findViewById(R.id.buttonRight);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		// The title text is set in code, while the button label comes from resources.
		buttonRight.setText(getString(R.string.btn_modify));
		textViewTitle.setText("用户修改");
		
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);
		
		editTextJobNum = (EditText) findViewById(R.id.editTextJobNum);
		editTextCardId = (EditText) findViewById(R.id.editTextCardId);
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextLinkTel = (EditText) findViewById(R.id.editTextLinkTel);
		editTextPass = (EditText) findViewById(R.id.editTextPass);
		
		imageViewPhoto = (ImageView) findViewById(R.id.imageViewPhoto);
		imageViewDelete = (ImageView) findViewById(R.id.imageViewDelete);
		
		// All three views share one listener, which acts only on the card id field and the photo.
		editTextCardId.setOnClickListener(mBasicClickListener);
		imageViewPhoto.setOnClickListener(mBasicClickListener);
		imageViewDelete.setOnClickListener(mBasicClickListener);
	}
	
	/**
     * 初始化界面、显示用户信息
     * @param 无
     */
    private void initView(){
    	UserInfo user = mPersonObj.getUserDetail(userId);
    	
    	// A record counts as found only if it is non-null and has a non-empty userId.
    	if(user!=null && user.userId!=null && user.userId.length()>0){
    		editTextJobNum.setText(user.jobNum);
    		editTextCardId.setText(user.idCard);
    		editTextName.setText(user.name);
    		editTextLinkTel.setText(user.linkTel);
    		editTextPass.setText(user.userPass);
    		
    		Bitmap bmp = mPersonObj.getPhoto(userId);//加载照片
    		// The stored photo is shown only if a bitmap with a positive height loads.
    		if(bmp!=null && bmp.getHeight()>0){
    			imageViewPhoto.setImageBitmap(bmp);
    			// A temp photo left by another screen would replace the stored one on save.
    			MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/" + "photoUser.jpg");
    		}else{
    			// With the delete icon hidden, the next tap on the photo starts the camera.
    			imageViewDelete.setVisibility(View.GONE);
    		}
    		
    	}else{
    		MyMsg.toastSC(UserEditActivity.this, "该用户不存在或已被删除");
    		// finish only schedules the close, so onCreate still returns normally after this.
    		finish();
    	}
    }
	
    /**
     * 检测数据填写是否合法
     * @return 是否合法
     */
    private boolean check(){
		
		// Stays false unless every rule passes.
		boolean flag = false;
		
		String cardId = editTextCardId.getText().toString().trim();
		// A non-empty id that is not 18 characters long is converted by MyIDCard.toCardId18 before
		// the empty and duplicate checks. For example, a 15-character entry is checked in its
		// converted form.
		if(cardId.length()>0 && cardId.length()!=18)
			cardId = MyIDCard.toCardId18(editTextCardId.getText().toString().trim());
		
		// Rules are checked in order, and only the first failure is shown.
		if (editTextJobNum.getText().length() <= 0) {
			MyMsg.toastS(UserEditActivity.this, "请输入用户工号");
		} else if(MyText.length(editTextJobNum.getText().toString().trim())>20){
			MyMsg.toastS(UserEditActivity.this, "用户工号过长");
		}else if(mPersonObj.isExistUser(userId,editTextJobNum.getText().toString().trim(),"0")){
			MyMsg.toastS(UserEditActivity.this, "用户工号已经存在");
		} else if (cardId.length() <= 0) {
			MyMsg.toastS(UserEditActivity.this, "请输入身份证号码");
		} else if (mPersonObj.isExistUser(userId,cardId,"1")) {
			MyMsg.toastS(UserEditActivity.this, "身份证号已经存在");
		} else if (editTextName.getText().length() <= 0) {
			MyMsg.toastS(UserEditActivity.this, "请输入真实姓名");
		} else if (editTextLinkTel.getText().length() <= 0) {
			MyMsg.toastS(UserEditActivity.this, "请输入联系电话");
		} else if (editTextPass.getText().length() <= 0) {
			MyMsg.toastS(UserEditActivity.this, "请输入用户密码");
		} else {
			flag = true;
		}
		
		return flag;
	}
	
    
    private void shootOrDelete() {
        // The delete icon's visibility is the only record of whether a photo is present.
        if (View.GONE == imageViewDelete.getVisibility()) {
            shootPhoto();
        }else{
        	deletePhoto();
        }
    }
    
    private void shootPhoto() {
    	
        // Without storage only a message is shown, and the camera is not started.
        if (!MyDevice.isHasSD()) {
            MyMsg.info(this, "请插入存储卡");
        } else {
        	String sdPath = MyFile.getSDPath();
        	if(!MyFile.isExistPath(sdPath + "HDLAE/temp/")){//判断是否存在
            	MyFile.createDirectory(sdPath + "HDLAE/temp/");//创建目录
        	}
        	
        	String src = sdPath + "HDLAE/temp/" + "tempphoto.jpg";
        	// Any old capture is removed before the camera writes to this path.
        	MyFile.deleteFile(src);
        	
            Intent intent = new Intent(this, MyCameraPic.class);
            intent.putExtra("src", src);
            startActivityForResult(intent, REQ_CODE_CAMERA);
        }
    }
    
    private void deletePhoto() {
    	// Deletion happens only when the dialog is confirmed.
    	MyMsg.confirm(UserEditActivity.this, "确定要删除照片吗？", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Removing the file and hiding the icon means onPreExecute leaves user.photo
				// unset.
				MyFile.deleteFile(MyFile.getSDPath() + "HDLAE/temp/" + "photoUser.jpg");
				imageViewPhoto.setImageBitmap(BitmapFactory.decodeResource(UserEditActivity.this.getResources(),R.drawable.photo_camera));
				imageViewDelete.setVisibility(View.GONE);
			}
		});
    }
	
    /**
     * Saves one snapshot of the form. onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs on a worker thread.
     */
    class EditInfoTask extends AsyncTask<Void, String, Void> {
        private ProgressDialog progressDialog;
        private Context context; 
        private UserInfo user;
        private boolean taskRet;
        
        public EditInfoTask(Context context) {
            this.context = context;
            user = null;
            
            // The spinner cannot be cancelled, so it stays until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }
        
        protected void onPreExecute() {
            progressDialog.setMessage("正在修改用户信息...");
            progressDialog.show();
            
            // The fields are read here, on the UI thread, because doInBackground only uses the
            // built user object.
            user = new UserInfo();
            try {
            	user.userId = userId;
            	user.jobNum = editTextJobNum.getText().toString().trim();
            	user.idCard = editTextCardId.getText().toString().trim();
            	user.name = editTextName.getText().toString().trim();
            	user.linkTel = editTextLinkTel.getText().toString().trim();
            	user.userPass = editTextPass.getText().toString().trim();
            	
            	// A photo path is sent only while the delete icon is visible, that is, while a
            	// photo is present.
            	if(imageViewDelete.getVisibility()==View.VISIBLE)
            		user.photo = MyFile.getSDPath() + "HDLAE/temp/" + "photoUser.jpg";
            	
            } catch (Exception ex) {
                MyLog.e("UserEditActivity->save()" + ex.getMessage());
                // A partly built record is not saved.
                user = null;
            }
        }
        
        protected Void doInBackground(Void... params) {
        	try {
        	   // taskRet is this save's result; if editUser throws, it stays false. isEdit stays
        	   // true once a save succeeded, so Back then returns RESULT_OK.
        	   taskRet = mPersonObj.editUser(user);
        	   isEdit = isEdit || taskRet;
            } catch (Exception ex) {
                MyLog.e("UserEditActivity->SaveInfoTask:" + ex.getMessage());
            } finally {
            	// Releases the snapshot whether the save succeeded or threw.
            	user = null;
            }
        	return null;
        }
        
        protected void onPostExecute(Void result) {
            // The success toast appears only when editUser returned true; a thrown exception
            // leaves taskRet false and shows the failure message.
            progressDialog.dismiss();
            
            if(taskRet)
            	MyMsg.toastS(context, "用户信息修改成功");
            else
            	MyMsg.info(context, "用户信息修改失败");
        }
	}
}
