/*
 * Activity that shows a live camera preview, captures a picture, scales it to a requested size and
 * writes it as a JPEG to a file path, then hands that path back to its caller. onCreate reads the
 * optional extras src, width, height and quality and wires the views. onResume opens the camera
 * and starts the preview, and onPause stops and releases it. The shoot button calls takePicture,
 * whose JPEG callback saves the image, shows it and reveals the save and delete buttons. Save
 * returns RESULT_OK with the path, delete goes back to the preview, and cancel returns
 * RESULT_CANCELED; mIsPreview records whether the preview is running.
 */
package com.braroria.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroria.lae.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MyCameraPic extends Activity implements SurfaceHolder.Callback{
	
	private static String TAG = "MyCamera";
	
	private LinearLayout mSurLayout;
	private LinearLayout mImgLayout;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private ImageView mImageView;
	
	/**
	 * Set to true only after a successful startPreview and reset to false by resetCamera;
	 * initCamera, takePicture and resetCamera all branch on it.
	 */
	private boolean mIsPreview = false;
	/**
	 * Output path, taken from the src extra; when that extra is missing or empty it becomes
	 * camera_temp.jpg under the external storage root.
	 */
	private String mTempPicSrc = null;
	
	/**
	 * The picture is scaled to exactly mPicWidth by mPicHeight, so a source with a different
	 * aspect ratio is stretched; the defaults apply when the width, height or quality extras are
	 * absent.
	 */
	private int mPicWidth = 320;
	private int mPicHeight = 240;
	private int mPicQuality = 65;	
	
	private TextView mShootPic;
	private TextView mSavePic;
	private TextView mDeletePic;
	private TextView mCancel;
	
	/**
	 * Static, so the 800 ms click window is shared by every instance of this activity.
	 */
	private static long lastClickTime; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);		
		// Missing storage does not stop the activity; shooting is refused later by the storage
		// check in the click handler.
		if(!checkSDCard()){
			showMsg("存储卡不存在");
		}
		//获取传入参数
		Intent intent = getIntent();
		if (intent!=null){
			if (intent.hasExtra("src")){
				mTempPicSrc = intent.getStringExtra("src"); 			
			}
			// If storage is not mounted, getSDPath returns an empty string and the path becomes
			// the bare relative name camera_temp.jpg.
			if (mTempPicSrc==null || mTempPicSrc.length()<=0){
				mTempPicSrc = getSDPath() + "camera_temp.jpg";
			}
			if (intent.hasExtra("width")){
				mPicWidth = intent.getIntExtra("width", mPicWidth); 			
			}				
			if (intent.hasExtra("height")){
				mPicHeight = intent.getIntExtra("height", mPicHeight); 			
			}
			if (intent.hasExtra("quality")){
				mPicQuality = intent.getIntExtra("quality", mPicQuality); 			
			}
		}	
		// Views and listeners must be set up here because the delayed runnable in onResume uses
		// mShootPic.
		setCameraPriview();
		setCamareControl();
	}
	
	@Override
	protected void onPause() {
		try{
			// Stops the preview first, then releases the camera and nulls it, so that initCamera
			// opens it again on resume; any exception is only logged.
			resetCamera();
			mCamera.release();
			mCamera = null;
		}catch(Exception ex){
			Log.e(TAG,"onPause->" +ex.getMessage());
		}
		super.onPause(); 
	}
	
	// Opens the camera 200 ms later on the main thread, on the first start and again after onPause
	// released it. The shoot button is enabled only after that attempt.
	@Override
	protected void onResume() {
		super.onResume();
		new Handler().postDelayed(new Runnable() { 
		    public void run() {
			    initCamera();
				mShootPic.setEnabled(true);
		    }
		}, 200L);
	}
	
	//屏幕发什变化执行
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(null); 
	} 

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Registers this activity as the surface callback; the push-buffers type was required for
	 * camera previews on old Android releases and is ignored on newer ones.
	 */
	private void setCameraPriview(){
		mImageView = (ImageView)findViewById(R.id.imgPriveiw);
		mSurLayout = (LinearLayout)findViewById(R.id.llSurfaceView);
		mImgLayout = (LinearLayout)findViewById(R.id.llImageView);
		mSurfaceView = (SurfaceView)findViewById(R.id.mSurfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	/**
	 * All four buttons share one listener, which tells them apart by view id.
	 */
	private void setCamareControl(){
		mShootPic = (TextView)findViewById(R.id.tvShoot);
		mSavePic = (TextView)findViewById(R.id.tvSave);
		mDeletePic = (TextView)findViewById(R.id.tvDelete);
		mCancel = (TextView)findViewById(R.id.tvCancel);
		
		mShootPic.setOnClickListener(mControlCameraClickListener);
		mSavePic.setOnClickListener(mControlCameraClickListener);
		mDeletePic.setOnClickListener(mControlCameraClickListener);
		mCancel.setOnClickListener(mControlCameraClickListener);
	}
	
	
	/**
	 * The open step runs only while no preview is active and mCamera is null. If Camera.open
	 * throws, mCamera stays null and the preview block is skipped. If the preview setup throws,
	 * the camera is released and nulled so the next call opens it again.
	 */
	private void initCamera(){
		if (!mIsPreview){
			try{
				if (mCamera ==null){
					mCamera = Camera.open();
				}
			}catch(Exception ex){
				Log.e(TAG,"initCamera->open->" +ex.getMessage());
			}				
		}
		if (mCamera!=null && !mIsPreview){
			try{
				Log.i(TAG,"initCamera->inside the camera");
				mCamera.setPreviewDisplay(mSurfaceHolder);
				Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPictureFormat(PixelFormat.JPEG);
				mCamera.setParameters(parameters);
				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();
				mIsPreview = true;
				Log.i(TAG,"initCamera->startPreview");			
			}catch(Exception ex){
				mCamera.release();
				mCamera = null;
				Log.e(TAG,"initCamera->startPreview->" +ex.getMessage());
			}			
		}
	}
	
	/**
	 * Ignored unless the preview is running; the shoot button then shows again.
	 */
	private void takePicture(){
		if (mCamera!= null && mIsPreview){
			// The callbacks run later; the hardware stops the preview after a capture, which is
			// why jpegCallback resets and restarts it.
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}else{
			mShootPic.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Stops the preview but keeps the camera open; a second call does nothing because mIsPreview
	 * is already false.
	 */
	private void resetCamera(){
		if (mCamera!=null && mIsPreview){
			mCamera.stopPreview();
			Log.i(TAG,"resetCamera->stopPreview");
			mIsPreview = false;
		}
	}		
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Only this surface callback acts; the created and changed callbacks are empty, so the
		// preview restarts only through initCamera.
		resetCamera();
	}
	
	private void showMsg(String msg){
	}	
	
	/**
	 * MEDIA_MOUNTED means the storage is mounted with read and write access; a read-only mount
	 * returns false.
	 */
	private boolean checkSDCard(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns the storage root with a trailing slash, or an empty string when storage is not
	 * mounted.
	 */
	private String getSDPath(){ 
		String path = "";
        if(checkSDCard()){ 
            File sdDir = Environment.getExternalStorageDirectory();//获取跟目录
           path =  sdDir.getPath() + "/"; 
        }	
        return path;
	}

	/**
	 * A click is rejected only when it comes 1 to 799 ms after the last accepted click, and a
	 * rejected click does not move lastClickTime. Example: an accepted click at 1000, then clicks
	 * at 1500 (rejected, gap 500) and 1900 (accepted, gap 900). A gap of zero or less, as with the
	 * same millisecond or a clock set back, is accepted.
	 */
	private static boolean isFastDoubleClick() {  
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;  
	    //判断800毫秒内重复点击
	    if ( 0 < timeD && timeD < 800) {     
	        return true;     
	    }     
	    lastClickTime = time;     
	    return false;     
	}
	
	/**
	 * The shutter and raw callbacks are empty; only jpegCallback handles the captured data.
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback(){
		public void onShutter() {    
		}
	};
	
	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() { 
		public void onPictureTaken(byte[] data, Camera camera) { }
         
	};
	
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() { 
    	public void onPictureTaken(byte[] data, Camera camera) {
        	Bitmap source = null;
        	Bitmap tar = null;
    		try{ 
                // With null or empty data nothing is written and the layouts stay as they are.
                if(data != null && data.length > 0){ 
                  	Log.i(TAG,"准备获取照片");
                	BitmapFactory.Options opt = new BitmapFactory.Options();
                	// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory the
                	// full-size decode needs.
                	opt.inPreferredConfig =  Bitmap.Config.RGB_565;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    source = BitmapFactory.decodeByteArray(data, 0, data.length,opt);
					// Example with the defaults: a 2048x1536 capture becomes 320x240, the same 4:3
					// ratio, while a 16:9 capture would be squeezed to 4:3.
					tar = Bitmap.createScaledBitmap(source, 
							mPicWidth, mPicHeight, true);//resize
					Log.i(TAG,"Bitmap对象创建完成");
					File jpegFile = new File(mTempPicSrc);
        			Log.i(TAG,"File对象创建完成");
					// If the directory does not exist, the FileOutputStream constructor throws and
					// the outer catch restarts the preview; the stream itself is always closed in
					// the inner finally.
					BufferedOutputStream bos = new BufferedOutputStream(
		            		new FileOutputStream(jpegFile));
		            try{
		        		tar.compress(Bitmap.CompressFormat.JPEG,mPicQuality, bos); 
		            	bos.flush();
		            }finally{
		            	bos.close();
		            }
		            Log.i(TAG,"BufferedOutputStream对象创建完成");
		            mImageView.setImageBitmap(tar);
					Log.i(TAG,"ImageView预览完成");
					// The preview is restarted behind the hidden surface layout, so delete only
					// has to switch visibility to shoot again.
					resetCamera();
					initCamera();
		            // Switches to the still image and shows save and delete; the shoot button
		            // stays hidden from the click handler.
		            mSurLayout.setVisibility(View.INVISIBLE);
		            mImgLayout.setVisibility(View.VISIBLE);
		            mSavePic.setVisibility(View.VISIBLE);
		            mDeletePic.setVisibility(View.VISIBLE);
                } 
            }catch (Exception ex){ 
            	Log.e(TAG, "onPictureTaken->" + ex.getMessage()); 
            	// Restarts the preview and shows the shoot button again, so the user can retry.
            	resetCamera();
            	initCamera();
            	mShootPic.setVisibility(View.VISIBLE);
            }finally{
            	Log.i(TAG, "完成获取照片");
            }
        }
     }; 

     private final View.OnClickListener mControlCameraClickListener = new View.OnClickListener() {
         public void onClick(View v) {
           // The fast-click check applies to all four buttons, so even save or cancel within 800
           // ms of the previous accepted click is dropped.
           if (!isFastDoubleClick()){
              int nID = v.getId();
              if (mShootPic.getId()==nID){
            	  try{               	  
            		  // Storage is checked again at shooting time because it may have been
            		  // unmounted since onCreate.
            		  if (checkSDCard()){
            			  // Hidden before the capture starts so it cannot be pressed twice;
            			  // delete, a failed capture, or takePicture without a running preview
            			  // shows it again.
            			  mShootPic.setVisibility(View.INVISIBLE);
            			  takePicture();
            		  }else{
                    	 showMsg("存储卡不存在");
                      }
               	  }catch(Exception ex){
               		  Log.e(TAG,"mControlCameraClickListener->mShootPic->" + ex.getMessage() );
               	  }
              }else if (mSavePic.getId()==nID){
            	  Intent intent = new Intent(); 
                  // The path goes back under the same src key the caller used; the file was
                  // already written by jpegCallback.
                  intent.putExtra("src", mTempPicSrc);
                  setResult(RESULT_OK, intent);
                  finish();
              }else if (mDeletePic.getId()==nID){
            	  // Delete only switches back to the preview; the file stays on disk and the next
            	  // shot overwrites the same path.
            	  mSurLayout.setVisibility(View.VISIBLE);
		          mImgLayout.setVisibility(View.INVISIBLE);
		          mShootPic.setVisibility(View.VISIBLE);
		          mSavePic.setVisibility(View.INVISIBLE);
		          mDeletePic.setVisibility(View.INVISIBLE);
              }else if (mCancel.getId()==nID){
            	  setResult(RESULT_CANCELED);
                  finish();
              }
           }
         }
       };
}
