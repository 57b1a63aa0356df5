package com.braroria.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

import com.braroria.lae.R;

/**
 * 带标题的输入框
 * The caption (hint, with a red '*' when not_null) is drawn at the left and the suffix at the
 * right, inside the padding, so neither is ever part of getText().
 */
public class MyHintEditText extends EditText
{
	private String mHint;
	private String mSuffix;
	private boolean mNotNull;
	private Paint mPaint;
	private int mHintLeft;
	private KeyListener mKeyListener;

	public MyHintEditText(Context context)
	{
		this(context, null);
	}

	public MyHintEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public MyHintEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyHintEditText);
		mHint = a.getString(R.styleable.MyHintEditText_hint);
		mSuffix = a.getString(R.styleable.MyHintEditText_suffix);
		mNotNull = a.getBoolean(R.styleable.MyHintEditText_not_null, false);
		boolean isDetail = a.getBoolean(R.styleable.MyHintEditText_is_detail, false);
		a.recycle();

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(getTextSize());
		mKeyListener = getKeyListener();

		// 标题和后缀占用的宽度加到内边距上
		mHintLeft = getPaddingLeft();
		int left = mHintLeft;
		if (mNotNull)
		{
			left += (int) mPaint.measureText("*");
		}
		if (mHint != null)
		{
			left += (int) mPaint.measureText(mHint + " ");
		}
		int right = getPaddingRight();
		if (mSuffix != null)
		{
			right += (int) mPaint.measureText(" " + mSuffix);
		}
		setPadding(left, getPaddingTop(), right, getPaddingBottom());

		if (isDetail)
		{
			setIsDetail(true);
		}
	}

	/**
	 * 设置为详情：只读显示，不可编辑、不可获得焦点、无光标，文本保持不变
	 */
	public void setIsDetail(boolean isDetail)
	{
		setKeyListener(isDetail ? null : mKeyListener);
		setFocusable(!isDetail);
		setFocusableInTouchMode(!isDetail);
		setCursorVisible(!isDetail);
		setLongClickable(!isDetail);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// The canvas scrolls with the text, so the scroll offset keeps the captions in place.
		float x = getScrollX() + mHintLeft;
		float y = getBaseline();
		if (mNotNull)
		{
			mPaint.setColor(Color.RED);
			canvas.drawText("*", x, y, mPaint);
			x += mPaint.measureText("*");
		}
		mPaint.setColor(Color.GRAY);
		if (mHint != null)
		{
			canvas.drawText(mHint, x, y, mPaint);
		}
		if (mSuffix != null)
		{
			canvas.drawText(mSuffix, getScrollX() + getWidth() - getPaddingRight() + mPaint.measureText(" "), y, mPaint);
		}
	}
}
