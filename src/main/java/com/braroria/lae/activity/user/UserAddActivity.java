/*
 * Collects a new user's job number, ID card number, name, phone, password and optional photo,
 * checks them, and stores them through a User object. Tapping the card-number field opens
 * CardIdActivity, and tapping the photo opens MyCameraPic; both results come back through
 * onActivityResult, keyed by the two request codes. The delete icon's visibility doubles as the
 * flag for whether a photo is held: onActivityResult, shootOrDelete, deletePhoto and SaveInfoTask
 * read or set it, and the photo itself is kept at HDLAE/temp/photoUser.jpg under the SD path.
 * Saving runs check first; SaveInfoTask then gathers the field values on the UI thread, calls
 * addUser in the background, and finishes with RESULT_OK on success.
 */
package com.braroria.lae.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.braroria.lae.impls.Settings;
import com.braroria.lae.impls.User;
import com.braroria.lae.models.UserInfo;
import com.braroria.utils.MyCameraPic;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyLog;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyText;

public class UserAddActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for CardIdActivity; onActivityResult copies its "cardid" extra into the
	 * card-number field, but only on RESULT_OK.
	 */
	private final static int REQ_CODE_CARDID = 1;
	/**
	 * Request code for MyCameraPic; on RESULT_OK its "src" extra names the temporary photo file.
	 */
	private final static int REQ_CODE_CAMERA = 2;

	private TextView textViewTitle;
    private Button buttonRight;

    private EditText editTextJobNum;
    private EditText editTextCardId;
    private EditText editTextName;
    private EditText editTextLinkTel;
    private EditText editTextPass;

    private ImageView imageViewPhoto;
    /**
     * Besides offering deletion, its visibility records whether a photo is held: GONE means none,
     * and VISIBLE means photoUser.jpg has been written.
     */
    private ImageView imageViewDelete;

    // 业务类
    User mPersonObj;

    /// basics-----------------------------------------------------------------------------------------------------
  	@Override
  	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		setContentView(R.layout.activity_user);

  		// Created before the views are set up, so that check and SaveInfoTask can query and store
  		// users through it.
  		mPersonObj = new User();

  		// setView must run before initView, because initView uses imageViewDelete, which is looked
  		// up here.
  		setView();
  		initView();
  	}

  	@Override
  	public void onClick(View v) {
  		// When isFastDoubleClick returns true, the click is dropped before any branch runs.
  		if (MyClickUtils.isFastDoubleClick()) return;
  		int viewId = v.getId();
  		// The left button is matched by resource id because it is never stored in a field; the
  		// right button is the save button.
  		if (R.id.buttonLeft == viewId) {
              exit();
          } else if (buttonRight.getId() == viewId) {
              // 数据合法验证
              if (check()) {
                  // A fresh task is built for each save, because an AsyncTask instance can be
                  // executed only once.
                  SaveInfoTask task = new SaveInfoTask(UserAddActivity.this);
                  try {
                      task.execute();
                  } catch (Exception x) {
                      MyLog.e("UserAddActivity->saveInfo():" + x.getMessage());
                  }
              }
          }
  	}

  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  	    // Back is consumed and sent through the same confirmation as the left button, so it cannot
  	    // close the screen without the prompt.
  	    if (keyCode == KeyEvent.KEYCODE_BACK) {
  		    exit();
  		    return true;
  		} else {
  			return super.onKeyDown(keyCode, event);
  		}
  	}

  	/**
      * 启动一个Activity->返回 回调方法
      */
  	@Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          switch (requestCode) {
          case REQ_CODE_CARDID:
              if (RESULT_OK == resultCode) {
                  // Replaces whatever was typed with the value returned from CardIdActivity.
                  editTextCardId.setText(data.getExtras().getString("cardid"));
              }
              break;
          case REQ_CODE_CAMERA:    // 照相
              if (RESULT_OK == resultCode) {
                  // Without a "src" extra the result is ignored and the photo state stays
                  // unchanged.
                  if (data.hasExtra("src")) {
                      String src = data.getStringExtra("src");
                      imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(src));
                      // Showing the delete icon marks that a photo is now held; shootOrDelete and
                      // SaveInfoTask both rely on this.
                      imageViewDelete.setVisibility(View.VISIBLE);
                      // 复制 临时照片 -> photoUser.jpg
                      String dirTmp = MyFile.getSDPath() + "HDLAE/temp/";
                      // SaveInfoTask and deletePhoto both build this same path, so the copy must
                      // use exactly this directory and file name.
                      MyFile.copyFile(src, dirTmp + "photoUser.jpg");
                      // 删除 临时照片
                      MyFile.deleteFile(src);
                  }
              }
              break;
          default:
              break;
          }
      }

  	/**
      * 返回确认
      */
      private void exit() {
          // "是" sits on the negative button and is the only choice that finishes the activity; the
          // positive "否" button has a null listener, which just dismisses the dialog.
          new AlertDialog.Builder(this).setTitle("确认")
                  .setMessage("确定要放弃本次登记吗？")
                  .setNegativeButton("是",
                          new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                                  UserAddActivity.this.finish();
                              }
                  })
                  .setPositiveButton("否", null).show();
      }

  	/**
      * 控件设置（点击事件绑定，字体修改）
      */
      private void setView() {
          buttonRight = (Button) this.findViewById(R.id.buttonRight);
          textViewTitle = (TextView)this.findViewById(R.id.textViewTitle);

          buttonRight.setText(getString(R.string.btn_save));
          textViewTitle.setText("用户登记");
          // Both header buttons use this activity as their listener, while the card-number field
          // and the photo views use mBasicClickListener.
          this.findViewById(R.id.buttonLeft).setOnClickListener(this);
          buttonRight.setOnClickListener(this);

          // 用户工号
          editTextJobNum = (EditText)this.findViewById(R.id.editTextJobNum);
          // 身份证号码
          editTextCardId =(EditText)this.findViewById(R.id.editTextCardId);
          // 用户名称
          editTextName = (EditText)this.findViewById(R.id.editTextName);
          // 联系电话
          editTextLinkTel = (EditText)this.findViewById(R.id.editTextLinkTel);
          // 用户密码
          editTextPass = (EditText)this.findViewById(R.id.editTextPass);

          // 照片
          imageViewPhoto = (ImageView)this.findViewById(R.id.imageViewPhoto);
          // 删除按钮
          imageViewDelete = (ImageView)this.findViewById(R.id.imageViewDelete);

            // 身份证号码输入框、照片、删除图标监听器
          editTextCardId.setOnClickListener(mBasicClickListener);
          imageViewPhoto.setOnClickListener(mBasicClickListener);
          imageViewDelete.setOnClickListener(mBasicClickListener);
      }

  	// initialize
    private void initView() {
    	// 照片区域
        imageViewDelete.setVisibility(View.GONE);
    }

    // 身份证号码输入框、照片监听事件
    private View.OnClickListener mBasicClickListener = new View.OnClickListener() {
        // Clicks on the delete icon reach this listener but match neither branch, so deletion is
        // reached only by tapping the photo while the icon is visible.
        public void onClick(View v) {
            if (MyClickUtils.isFastDoubleClick()) return;
            Intent intent = new Intent();
            int id = v.getId();
            if (editTextCardId.getId() == id) {
                // The current text goes out under the "cardid" key, the same key onActivityResult
                // reads the returned value from.
                intent.putExtra("cardid", editTextCardId.getText().toString());
                intent.setClass(UserAddActivity.this, CardIdActivity.class);
                startActivityForResult(intent, REQ_CODE_CARDID);
            } else if (imageViewPhoto.getId() == id) {
                shootOrDelete();
            }
        }
    };

    /*********************************************************************
     *              检查输入数据合法性
     ********************************************************************/
     private boolean check() {
    	 // Checks run in order and stop at the first failure, which shows one toast and leaves ret
    	 // false; for example, an empty job number reports only that, even if every other field is
    	 // empty too.
    	 boolean ret = false;

    	 String cardId = editTextCardId.getText().toString().trim();
    	 // A non-empty card number of any length other than 18 is passed through
    	 // MyIDCard.toCardId18; the result is used only for the empty and duplicate checks below,
    	 // while SaveInfoTask stores the trimmed field text.
    	 if (cardId.length() > 0 && cardId.length() != 18) {
    		 cardId = MyIDCard.toCardId18(editTextCardId.getText().toString().trim());
    	 }

    	 if (editTextJobNum.getText().length() <= 0) {
    		 MyMsg.toastS(this, "请输入用户工号");
    	 } else if (MyText.length(editTextJobNum.getText().toString().trim()) > 20) {
    		 MyMsg.toastS(this, "用户工号过长");
    	 } else if (mPersonObj.isExistUser("", editTextJobNum.getText().toString().trim(), "0")) {
    		 MyMsg.toastS(this, "用户工号已经存在");
    	 } else if (cardId.length() <= 0) {
    		 MyMsg.toastS(this, "请输入身份证号码");
    	 } else if (mPersonObj.isExistUser("", cardId, "1")) {
    		 MyMsg.toastS(this, "身份证号已经存在");
    	 } else if (editTextName.getText().length() <= 0) {
    		 MyMsg.toastS(this, "请输入真实姓名");
    	 } else if (editTextLinkTel.getText().length() <= 0) {
    		 MyMsg.toastS(this, "请输入联系电话");
    	 } else if (editTextPass.getText().length() <= 0) {
    		 MyMsg.toastS(this, "请输入用户密码");
    	 } else {
     		ret = true;
     	 }

		return ret;
     }

     //*******************************************************************************
    // 照相、删除按钮事件
     //*******************************************************************************
    private void shootOrDelete() {
        // 拍照事件
       if (View.GONE == imageViewDelete.getVisibility()) {
           shootPhoto();
       } else {
       // 删除事件
           deletePhoto();
       }
    }

    private void shootPhoto() {
        // With no SD card, nothing is launched and the photo state stays as it was.
        if (!MyDevice.isHasSD()) {
               MyMsg.info(UserAddActivity.this, "请插入存储卡");
        } else {
            String sdPath = MyFile.getSDPath();
            // 如果目录不存在，则新建目录
            if (!MyFile.isExistPath(sdPath + "HDLAE/temp/")) {
                MyFile.createDirectory(sdPath + "HDLAE/temp/");
            }
            String tempPhoto = sdPath + "HDLAE/temp/" + "tempphoto.jpg";

            // Any earlier tempphoto.jpg is removed before its path is handed to MyCameraPic as the
            // "src" extra.
            MyFile.deleteFile(tempPhoto);
            Intent intent = new Intent(this, MyCameraPic.class);
            intent.putExtra("src", tempPhoto);
            startActivityForResult(intent, REQ_CODE_CAMERA);
        }
    }

    // 删除照片
    private void deletePhoto() {
           // On confirmation, removes photoUser.jpg, restores the camera placeholder and hides the
           // icon; this returns to the no-photo state, so the next tap shoots again and
           // SaveInfoTask sets no photo path.
           MyMsg.confirm(this, "确定要删除照片吗？",
                new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // -> sd/HDLAE/temp/ directory
                       String tempPath = MyFile.getSDPath() + "HDLAE/temp/"
                               + "photoUser.jpg";
                       MyFile.deleteFile(tempPath);
                       imageViewPhoto.setImageBitmap(BitmapFactory
                               .decodeResource(getResources(),
                                       R.drawable.photo_camera));
                       imageViewDelete.setVisibility(View.GONE);
                   }
           });
    }

    /**
     * 保存用户信息
     * */
    class SaveInfoTask extends AsyncTask<Void, String, Void> {
       private ProgressDialog progressDialog;
       private Context context;
       /**
        * Stays false unless addUser returns true, so any exception in the background ends in the
        * failure message.
        */
       private boolean taskRet;
       private UserInfo user;

       public SaveInfoTask(Context context) {
           this.context = context;
           this.taskRet = false;
           this.user = null;
           // The spinner is not cancelable, so it stays up until onPostExecute dismisses it.
           progressDialog = new ProgressDialog(context);
           progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
           progressDialog.setIndeterminate(false);
           progressDialog.setCancelable(false);
       }

       /**
        * Runs on the UI thread before doInBackground, which is why every EditText and view read
        * happens here rather than in the background step.
        */
       @Override
       protected void onPreExecute() {
           progressDialog.setMessage("正在保存用户信息...");
           progressDialog.show();
           // If any step below throws, the exception is logged and addUser gets no object.
           user = new UserInfo();
           try {
               // The new id comes from createUserId, with the activity as context, and is
               // generated on the UI thread.
               user.userId = mPersonObj.createUserId(UserAddActivity.this);
               user.companyId = Settings.getCompanyId(context);
               user.terminalId = Settings.getTerminalId(context);
               user.jobNum = editTextJobNum.getText().toString().trim();
               user.idCard = editTextCardId.getText().toString().trim();
               user.name = editTextName.getText().toString().trim();
               user.linkTel = editTextLinkTel.getText().toString().trim();
               user.isSystem = "N";
               user.userPass = editTextPass.getText().toString().trim();
               user.addTime = MyDateTime.getNowShort(true);
               // 照片
               if (imageViewDelete.getVisibility() == View.VISIBLE) {
                    // The photo path is set only while the delete icon is visible, that is, when a
                    // photo was taken and not deleted; otherwise user.photo keeps whatever
                    // UserInfo starts it with.
                    user.photo = MyFile.getSDPath() + "HDLAE/temp/"
                            + "photoUser.jpg";
               }
          } catch (Exception x) {
               MyLog.e("UserAddActivity->save()" + x.getMessage());
               user = null;
           }
       }

       @Override
       protected Void doInBackground(Void... params) {
           try {
               // Runs off the UI thread; the outcome is kept in taskRet because the task's result
               // type is Void.
               this.taskRet = mPersonObj.addUser(user);
           } catch (Exception x) {
               MyLog.e("UserAddActivity->SaveInfoTask:" + x.getMessage());
           } finally {
               // user is cleared whether addUser returned or threw.
               user = null;
           }
           return null;
       }

       @Override
       protected void onPostExecute(Void result) {
           progressDialog.dismiss();
           if (this.taskRet) {
               MyMsg.toastS(context, "用户信息登记成功");
               // RESULT_OK tells the starting activity that a user was added; on failure the
               // screen stays open with all input kept, so saving can be tried again.
               UserAddActivity.this.setResult(RESULT_OK);
               UserAddActivity.this.finish();

           } else {
               MyMsg.info(context, "用户信息登记失败");
           }
       }
   }
}
