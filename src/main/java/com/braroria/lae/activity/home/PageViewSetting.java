/*
 * Builds the settings page of the home screen: a grid of modules supplied by AppListProvider,
 * where each tap opens the matching screen. getView inflates the layout and creates the Handler.
 * initView then waits 300 ms before it loads the module list, binds the grid adapter and listener,
 * and reveals the body. The adapter and the click listener both read the same mAppGridData list,
 * so a grid position maps directly to one AppInfo.
 */
package com.braroria.lae.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.activity.AboutActivity;
import com.braroria.lae.activity.ComActivity;
import com.braroria.lae.activity.SysInfoActivity;
import com.braroria.lae.activity.settings.BackupActivity;
import com.braroria.lae.activity.settings.LogActivity;
import com.braroria.lae.activity.settings.SettingsSystemActivity;
import com.braroria.lae.common.AppListProvider;
import com.braroria.lae.impls.Home;
import com.braroria.lae.models.AppInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;

import java.util.List;

public class PageViewSetting extends View {
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private FrameLayout mLayout = null;
	private Handler mHandler = null;
	
	// 应用程序列表
	private List<AppInfo> mAppGridData;
	private GridView mAppGrid;
	private MyGridViewAdapter mAppGridAdapter;
	
	public PageViewSetting(Context context) {
		super(context);
		mContext = context;
	}
	
    public PageViewSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
    
    public PageViewSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
    
    public View getView() {
		mInflater = LayoutInflater.from(mContext);
    	mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_setting, null);
		// Handler bound to the calling thread's Looper; initView needs it, so getView must run
		// first.
		mHandler = new Handler();
    	return mLayout;
    }
    
    // 初始化控件
    public void initView(){
    	// Delays the work by 300 ms, then loads the list on the handler's thread. Until then the
    	// wait placeholder shows, mAppGridData is null and no adapter exists.
    	mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 初始化GridView
				mAppGrid = (GridView)mLayout.findViewById(R.id.grid);
				mAppGridData = AppListProvider.getSettingInfos(mContext);
		        mAppGridAdapter = new MyGridViewAdapter();
		        mAppGrid.setAdapter(mAppGridAdapter);
		        mAppGrid.setOnItemClickListener(mItemClickListener);
				
				// 显示正身框架
				mLayout.findViewById(R.id.llWait).setVisibility(View.GONE);
				mLayout.findViewById(R.id.llBody).setVisibility(View.VISIBLE);
			}
		}, 300);
    }
    
    

    // GridView列表项点击
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long rowId) {
        	if (!MyClickUtils.isFastDoubleClick()) { // 判断是否是重复连续点击
	            // position indexes mAppGridData directly, which holds because the adapter reports
	            // the same list's size and items.
	            AppInfo item = mAppGridData.get(position);
	            // The AppInfo order id, not the grid position, picks the action, so reordering the
	            // list does not change what a module opens.
	            int id = item.getOrderId();
	            Activity act = (Activity)mContext;
	            // 系统设置
	            if(id == AppListProvider.Module_SystemSetting){
	            	// System settings, About and device info open without Home.validate; every
	            	// other module must pass it first.
	            	Intent i = new Intent(mContext,SettingsSystemActivity.class);
					mContext.startActivity(i);
	            }
	            // 关于我们
	            else if(id == AppListProvider.Module_About){
	            	Intent i = new Intent(mContext,AboutActivity.class);
					mContext.startActivity(i);
	            }
	            else if(id == AppListProvider.Module_DeviceInfo){
					// SysInfoActivity gets type 2 here and type 1 for user info, so one screen
					// serves both modules.
					Intent intent = new Intent(act, SysInfoActivity.class);
			        intent.putExtra("type", 2);
			        act.startActivity(intent);
	            }
	            else{
	            	// 验证功能是否能用
					if(!Home.validate(mContext)){
						// Shows Home.getMsg() as a short toast and returns. An id that matches no
						// module also opens nothing, even after it passes validation.
						MyMsg.toastS(mContext, Home.getMsg());
						return;
					}
		            // 备份模块
		            if(id == AppListProvider.Module_Backup){
		            	Intent i = new Intent(mContext,BackupActivity.class);
						mContext.startActivity(i);
		            }
		            // 日志管理
		            else if(id == AppListProvider.Module_Log){
		            	Intent i = new Intent(mContext,LogActivity.class);
						mContext.startActivity(i);
		            }
		            else if(id == AppListProvider.Module_SyncTime){
		            	// Time sync runs through ComActivity with type SYNC_TIME and is started
		            	// without waiting for a result.
		            	Intent i = new Intent(mContext,ComActivity.class);
		            	i.putExtra("type", ComActivity.SYNC_TIME);
		            	i.putExtra("key", "");
						act.startActivity(i);
		            }
		            else if(id == AppListProvider.Module_UserInfo){
		            	Intent intent = new Intent(mContext, SysInfoActivity.class);
		    	        intent.putExtra("type", 1);
		    	        act.startActivity(intent);
		            }
	            }
	            
			}
        }
    };
    
    // 应用程序GridView
	private final class MyGridViewAdapter extends BaseAdapter {

		public MyGridViewAdapter() {

		}

		@Override
		public int getCount() {
			return mAppGridData.size();
		}

		@Override
		public Object getItem(int position) {
			return mAppGridData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the position in mAppGridData.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh item on every call and ignores convertView, so each visible item
			// costs one inflation. The image comes from AppListProvider.getImageId on the item's
			// image name, and the title comes from its app name.
			RelativeLayout rl = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.activity_home_page_setting_grid_item, null);
			
			ImageView iv_appImage = (ImageView)rl.findViewById(R.id.imgItem);
			TextView tv_appTitle = (TextView)rl.findViewById(R.id.tvTitle);
			
			iv_appImage.setImageResource(AppListProvider.getImageId(mAppGridData.get(position).getImgName()));
			tv_appTitle.setText(mAppGridData.get(position).getAppName());
			
			return rl;
		}
	}
	


	
    
    
}
