/*
 * Builds the app-module page of the home screen as a grid of icons, and tapping an icon opens that
 * module's activity. It extends View but is used as a holder: getView inflates the page layout and
 * creates the Handler, and initView must be called after it. initView waits 300 ms, then finds the
 * grid, fills it, attaches the click listener and swaps the waiting area for the body.
 * refreshGridView reads both mAppGrid and mAppGridData, so it works only after initView's delayed
 * task has run. Each tap is checked with Home.validate, then routed by the module's order id.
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
import com.braroria.lae.activity.client.ClientListActivity;
import com.braroria.lae.activity.send.SendListActivity;
import com.braroria.lae.activity.sendGoods.SendGoodsListActivity;
import com.braroria.lae.activity.take.TakeListActivity;
import com.braroria.lae.activity.takeGoods.TakeGoodsListActivity;
import com.braroria.lae.activity.user.UserAddActivity;
import com.braroria.lae.activity.user.UserListActivity;
import com.braroria.lae.common.AppListProvider;
import com.braroria.lae.impls.Home;
import com.braroria.lae.models.AppInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;

import java.util.List;

public class PageViewApp extends View {
	/**
	 * Item clicks cast this context to Activity, so the page must be created with an Activity.
	 */
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private FrameLayout mLayout = null;
	private GridView mAppGrid;
	/**
	 * Created in getView; initView posts to it, so getView must be called first.
	 */
	private Handler mHandler = null;
	private List<AppInfo> mAppGridData;
	private MyGridViewAdapter mAppGridAdapter;


	public PageViewApp(Context context) {
		super(context);
		mContext = context;
	}

	public PageViewApp(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PageViewApp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * 返回布局
	 */
	public View getView() {
		// Each call inflates a new layout and replaces mLayout and mHandler, so it is called once,
		// before initView.
		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_app, null);

		mHandler = new Handler();

		return mLayout;
	}

	/**
	 * 初始化布局
	 */
	public void initView() {
		// The waiting area stays visible for the 300 ms delay; the grid is looked up and filled
		// only when the posted task runs.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mAppGrid = (GridView) mLayout.findViewById(R.id.grid);
				refreshGridView();
				mAppGrid.setOnItemClickListener(mItemClickListener);

				mLayout.findViewById(R.id.llWait).setVisibility(GONE);
				mLayout.findViewById(R.id.llBody).setVisibility(VISIBLE);
			}
		}, 300);
	}

	/**
	 * 刷新界面
	 */
	public void refreshGridView() {
		// Both the data list and the adapter are replaced on each refresh, so the grid shows the
		// current AppListProvider list.
		mAppGridData = AppListProvider.getGridAppInfos(mContext);
		mAppGridAdapter = new MyGridViewAdapter();
		mAppGrid.setAdapter(mAppGridAdapter);
	}

	/**
	 * Reads mAppGridData at call time, so it always serves the list loaded by the latest refresh.
	 */
	private final class MyGridViewAdapter extends BaseAdapter {
		public MyGridViewAdapter() {

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not used, so each call inflates a fresh item layout.
			RelativeLayout item = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.activity_home_page_app_grid_item, null);

			ImageView img = (ImageView) item.findViewById(R.id.imgItem);
			TextView title = (TextView) item.findViewById(R.id.tvTitle);

			// The icon resource is resolved from the module's image name through
			// AppListProvider.getImageId.
			img.setImageResource(AppListProvider.getImageId(mAppGridData.get(position).getImgName()));
			title.setText(mAppGridData.get(position).getAppName());

			return item;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mAppGridData.get(position);
		}

		@Override
		public int getCount() {
			return mAppGridData.size();
		}

	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}

			// Routing uses the module's order id rather than its grid position, so the grid order
			// can change without changing which screen opens.
			AppInfo appInfo = mAppGridData.get(position);
			int orderId = appInfo.getOrderId();

			Activity activity = (Activity) mContext;
			// Every module is gated by Home.validate; on failure, Home.getMsg is shown as a short
			// toast and nothing opens.
			if (!Home.validate(activity)) {
				MyMsg.toastS(activity, Home.getMsg());
				return;
			}

			if (position == mAppGridData.size()) {
				return;
			}

			// Each module constant maps to one activity, and an order id that matches none of them
			// does nothing.
			if (orderId == AppListProvider.Module_Take) {
				mContext.startActivity(new Intent(mContext, TakeListActivity.class));
			} else if (orderId == AppListProvider.Module_Send) {
				mContext.startActivity(new Intent(mContext, SendListActivity.class));
			} else if (orderId == AppListProvider.Module_SendGoods) {
				mContext.startActivity(new Intent(mContext, SendGoodsListActivity.class));
			} else if (orderId == AppListProvider.Module_TakeGoods) {
				mContext.startActivity(new Intent(mContext, TakeGoodsListActivity.class));
			} else if (orderId == AppListProvider.Module_Client) {
				mContext.startActivity(new Intent(mContext, ClientListActivity.class));
			} else if (orderId == AppListProvider.Module_User_add) {
				mContext.startActivity(new Intent(mContext, UserAddActivity.class));
			} else if (orderId == AppListProvider.Module_User) {
				mContext.startActivity(new Intent(mContext, UserListActivity.class));
			}
		}
	};
}
