/*
 * Shows one stored user's details read-only, reusing the registration layout with the save button
 * hidden. onCreate reads the "userId" extra before setView and initView, so initView can load that
 * user through getUserDetail and its photo through getPhoto. A null user, or one whose userId is
 * null or empty, closes the screen after a toast; otherwise each field is filled and switched to
 * detail mode. The left button, the only click handled, closes the screen.
 */
package com.braroria.lae.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.impls.User;
import com.braroria.lae.models.UserInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyHintEditText;

public class UserDetailActivity extends Activity implements View.OnClickListener {
	private TextView textViewTitle;
    
    /**
     * These views are cast to MyHintEditText, so the views with these ids in activity_user must be
     * of that type.
     */
    private MyHintEditText editTextJobNum;
    private MyHintEditText editTextCardId;
    private MyHintEditText editTextName;
    private MyHintEditText editTextLinkTel;
    private MyHintEditText editTextPass;
    private MyHintEditText editTextInDate;
    
    private ImageView imageViewPhoto;
    private ImageView imageViewDelete;
    
    private String userId = "";
    // 业务类
    User mPersonObj;
    
    /// basics-----------------------------------------------------------------------------------------------------
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_user);

 		mPersonObj = new User();
 		
 		// 可以直接使用参数 找到 指定Id的用户
 		Intent intent = getIntent();  
 		Bundle bundle = intent.getExtras();  
 		// Callers must supply the "userId" extra; it is read before initView, which loads the user
 		// by it.
 		userId = bundle.getString("userId");  

 		setView();
 		initView();
 	}
 	
 	@Override
 	public void onClick(View v) {
 		if (MyClickUtils.isFastDoubleClick()) return;
 		int viewId = v.getId();
 		if (R.id.buttonLeft == viewId) {
 			finish();
 		} 
 	} 	

 	/**
     * 控件设置（点击事件绑定，字体修改）
     */
     private void setView() {
         textViewTitle = (TextView)this.findViewById(R.id.textViewTitle);
         textViewTitle.setText("用户详情");
         // The save button is hidden, and no listener is set on the card-number field or the
         // photo, so nothing on this screen edits data or starts a capture.
         this.findViewById(R.id.buttonRight).setVisibility(View.GONE);
         this.findViewById(R.id.buttonLeft).setOnClickListener(this);
           
         // 用户工号
         editTextJobNum = (MyHintEditText)this.findViewById(R.id.editTextJobNum);
         // 身份证号码
         editTextCardId =(MyHintEditText)this.findViewById(R.id.editTextCardId);
         // 用户名称
         editTextName = (MyHintEditText)this.findViewById(R.id.editTextName);
         // 联系电话
         editTextLinkTel = (MyHintEditText)this.findViewById(R.id.editTextLinkTel);
         // 用户密码
         editTextPass = (MyHintEditText)this.findViewById(R.id.editTextPass);
         // 录入时间
         editTextInDate = (MyHintEditText)this.findViewById(R.id.editTextDate);
         
         // 照片
         imageViewPhoto = (ImageView)this.findViewById(R.id.imageViewPhoto);
         // 删除按钮
         imageViewDelete = (ImageView)this.findViewById(R.id.imageViewDelete);           
     }
         
 	// initialize
    private void initView() {
    	UserInfo user = mPersonObj.getUserDetail(userId);
        // A null result, a null id and an empty id are all treated as "not found".
        if (user == null || user.userId == null 
				|| user.userId.length() <= 0) {
        	MyMsg.toastSC(UserDetailActivity.this, "该用户不存在或已被删除");
        	// Because this runs during onCreate, the activity closes right after it is created.
        	finish();
        } else {
        	editTextJobNum.setText(user.jobNum);
        	editTextCardId.setText(user.idCard);
        	editTextName.setText(user.name);
        	editTextLinkTel.setText(user.linkTel);
        	editTextPass.setText(user.userPass);
        	// The entry-date field is made visible only in this branch, showing addTime as
        	// formatted by MyDateTime.toLong.
        	editTextInDate.setVisibility(View.VISIBLE);
        	editTextInDate.setText(MyDateTime.toLong(user.addTime));
        	// 照片区域
            imageViewDelete.setVisibility(View.GONE);
            Bitmap bt = mPersonObj.getPhoto(userId);
            // A null bitmap, or one with zero height, leaves the layout's default image in place.
            if (bt != null && bt.getHeight() > 0) {
            	imageViewPhoto.setImageBitmap(bt);
            }
            
            // 字体设置
            editTextJobNum.setIsDetail(true);
         	editTextCardId.setIsDetail(true);
         	editTextName.setIsDetail(true);
         	editTextLinkTel.setIsDetail(true);
         	editTextPass.setIsDetail(true);
         	editTextInDate.setIsDetail(true);
		}
    }       
}
