package com.braroria.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 首页模块图标：点击后回调 setOnClickIntent 传入的监听，参数是本控件
 */
public class MyImageView extends ImageView
{
	public MyImageView(Context context)
	{
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnClickIntent(OnClickListener l)
	{
		setOnClickListener(l);
	}
}
