package com.braroria.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyProgressDlg;

/**
 * 下拉刷新、上拉加载的列表
 * One header (list_head) and one footer (list_loadmore) are added, both not selectable, so list
 * position 1 is data row 0.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener
{
	public interface OnUpdateListListener
	{
		void onRefresh();

		void onLoadMore();

		void onBindList(int operFlag, int rownum);
	}

	// 下拉距离与头部显示高度之比
	private static final int RATIO = 3;

	private View mHeadView;
	private View mFootView;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private View mArrowImageView;
	private View mProgressBar;
	private Button mLoadMoreButton;
	private int mHeadHeight;

	private Handler mHandler;
	private OnUpdateListListener mListener;
	private MyProgressDlg mProgressDlg;

	private float mStartY = -1;
	private boolean mReady;
	// 刷新或加载进行中，直到 onRefreshComplete
	private boolean mLoading;

	public MyListView(Context context)
	{
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = inflater.inflate(R.layout.list_head, null);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		mArrowImageView = mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = mHeadView.findViewById(R.id.progressBar);
		mHeadView.measure(0, 0);
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);

		mFootView = inflater.inflate(R.layout.list_loadmore, null);
		mLoadMoreButton = (Button) mFootView.findViewById(R.id.loadMoreButton);
		mLoadMoreButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadMore();
			}
		});
		setOnScrollListener(this);
	}

	public void setAdapter(BaseAdapter adapter, Handler handler)
	{
		mHandler = handler;
		addHeaderView(mHeadView, null, false);
		addFooterView(mFootView, null, false);
		super.setAdapter(adapter);
	}

	public void setonRefreshListener(OnUpdateListListener listener)
	{
		mListener = listener;
	}

	/**
	 * 通过 Handler 在界面线程上调用 onBindList，进度框可先显示出来
	 */
	public void bindList(final Bundle data)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mListener != null)
				{
					mListener.onBindList(data.getInt("operFlag"), data.getInt("rownum"));
				}
			}
		});
	}

	public void startProgressDialog()
	{
		if (mProgressDlg == null)
		{
			mProgressDlg = new MyProgressDlg(getContext(), "");
			mProgressDlg.setMessage("正在加载数据...");
		}
		mProgressDlg.show();
	}

	public void finishProgressDialog()
	{
		if (mProgressDlg != null)
		{
			mProgressDlg.close();
		}
	}

	public void onRefreshComplete()
	{
		mLoading = false;
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		mArrowImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mTipsTextView.setText(R.string.lab_refresh_down);
		mLastUpdatedTextView.setText(getContext().getString(R.string.lab_refresh_last) + "：" + MyDateTime.getNowLong());
		mLoadMoreButton.setText(R.string.lab_load_more);
	}

	private void loadMore()
	{
		if (!mLoading && mListener != null)
		{
			mLoading = true;
			mLoadMoreButton.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!mLoading && mListener != null)
		{
			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mStartY < 0 && getFirstVisiblePosition() == 0)
				{
					mStartY = ev.getY();
				}
				if (mStartY >= 0)
				{
					int top = (int) (ev.getY() - mStartY) / RATIO - mHeadHeight;
					mReady = top >= 0;
					mHeadView.setPadding(0, Math.max(top, -mHeadHeight), 0, 0);
					mTipsTextView.setText(mReady ? "松开刷新" : getContext().getString(R.string.lab_refresh_down));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mStartY >= 0 && mReady)
				{
					// 松开时已拉过头部高度：刷新
					mLoading = true;
					mHeadView.setPadding(0, 0, 0, 0);
					mArrowImageView.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
					mTipsTextView.setText("正在刷新...");
					mListener.onRefresh();
				}
				else
				{
					mHeadView.setPadding(0, -mHeadHeight, 0, 0);
				}
				mStartY = -1;
				mReady = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// 用户滚动停止在最后一行时自动加载下一页
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1)
		{
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
}
