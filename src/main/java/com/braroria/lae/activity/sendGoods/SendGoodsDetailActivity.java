/*
 * Shows one shipping record read-only across three swipeable pages: sender, goods and receiver.
 * onCreate reads the record id from the launching Intent, then runs setView and initView. setView
 * inflates the three pages, binds their fields and connects the tabs to the ViewPager. initView
 * loads the record and photo through a SendGoods object and fills the fields, or closes the screen
 * if the record is missing. Tab clicks move the pager, and page changes re-highlight the tabs, so
 * both stay in step.
 */
package com.braroria.lae.activity.sendGoods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.impls.SendGoods;
import com.braroria.lae.models.SendGoodsInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyHintEditText;

import java.util.ArrayList;
import java.util.List;

// 发货信息详情
public class SendGoodsDetailActivity extends Activity implements OnClickListener {
	private TextView textViewTitle; // 标题文字
	/**
	 * Replaced in onCreate by the "sendId" extra; the same id is used for both the record lookup
	 * and the photo lookup in initView.
	 */
	private String sendId = ""; // 发货信息Id
	/**
	 * Insertion order in setView fixes each page's index, so VIEW_SENDER, VIEW_GOODS and
	 * VIEW_RECEIVE must match the order the layouts are added; the adapter serves pages straight
	 * from this list.
	 */
	private List<View> mListViews; // ViewPager页面列表
	private LayoutInflater mPagerInflater; // 视图填充器
	private ViewPager mViewPager; // ViewPager控件

	private TextView mTabGoodsSender; // 显示发货人信息选项卡按钮
	private View mTabVGoodsSender; // 显示发货人信息选项卡按钮的底部横线

	private TextView mTabGoods; // 显示发货物信息选项卡按钮
	private View mTabVGoods; // 显示发货物信息选项卡按钮的底部横线

	private TextView mTabGoodsReceiver; // 显示收货人信息选项卡按钮
	private View mTabVGoodsReceiver; // 显示收货人信息选项卡按钮的底部横线

	private SendGoodsPagerAdapter mPagerAdapter; // 发货信息适配器

	private MyHintEditText editTextGoodsSender, editTextGoodsSendTel,
			editTextGoodsSendRegion, editTextGoodsSendAddress,
			editTextGoodsSendCompany, editTextGoodsIdCard, editTextGoodsSex,
			editTextGoodsBirthday, editTextGoodsNation, editTextGoodsRegion,
			editTextGoodsAddress; // 寄货人,电话,寄货地,寄货人单位地址,身份证,身份证信息

	private MyHintEditText editTextGoodsNum, editTextGoodsNote; // 货物数量,货物叙述
	private ImageView imageViewGoodsPhoto; // 货物照片

	private MyHintEditText editTextSendGoodsDate; // 发货时间 日期
	private EditText editTextSendGoodsTime; // 发货时间 时间

	private MyHintEditText editTextGoodsReceiver, editTextGoodsReceiveTel,
			editTextGoodsReceiveRegion, editTextGoodsReceiveAddress,
			editTextGoodsReceiveCompany; // 收货人,电话,收货地,收货人单位地址

	/**
	 * Created in onCreate before initView, which uses it as the source of both the record and the
	 * goods photo.
	 */
	SendGoods mPersonObj;

	// 选项卡页面索引
	private static final int VIEW_SENDER = 0;
	/**
	 * Reordering the pages in setView without changing these values would send the tabs and the
	 * field bindings to the wrong page.
	 */
	private static final int VIEW_GOODS = 1;
	private static final int VIEW_RECEIVE = 2;

	// 窗口被创建时
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendgoods);

		mPersonObj = new SendGoods();

		Intent itSendDetail = getIntent();
		Bundle bd = itSendDetail.getExtras();
		// Bundle.getString returns null when the key is absent, and that null is then passed to
		// both lookups in initView.
		sendId = bd.getString("sendId");

		// setView must run first, because initView writes into the fields and pager that setView
		// binds.
		setView();
		initView();
	}

	/***** 点击事件 *********************************************** */
	// 点击事件
	public void onClick(View v) {
		// A click is handled only when isFastDoubleClick returns false; buttonLeft is the only id
		// acted on, and it closes the screen.
		if (!MyClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.buttonLeft: // 返回
				this.finish();
				break;
			}
		}
	}

	/***** 设置窗体 *********************************************** */
	// 设置窗体
	private void setView() {
		textViewTitle = ((TextView) findViewById(R.id.textViewTitle));
		textViewTitle.setText("发货信息详情");
		// This screen only displays data, so the right title button is hidden and only the left
		// one is wired.
		findViewById(R.id.buttonRight).setVisibility(View.GONE);
		findViewById(R.id.buttonLeft).setOnClickListener(this);

		mTabGoodsSender = (TextView) findViewById(R.id.tvSender);
		mTabVGoodsSender = findViewById(R.id.vSender);
		mTabGoods = (TextView) findViewById(R.id.tvGoods);
		mTabVGoods = findViewById(R.id.vGoods);
		mTabGoodsReceiver = (TextView) findViewById(R.id.tvReceiver);
		mTabVGoodsReceiver = findViewById(R.id.vReceiver);

		// All three tabs share one listener, which maps the clicked tab's id to a page index.
		mTabGoodsSender.setOnClickListener(mTabItemClickListener);
		mTabGoods.setOnClickListener(mTabItemClickListener);
		mTabGoodsReceiver.setOnClickListener(mTabItemClickListener);

		mListViews = new ArrayList<View>();
		mPagerInflater = getLayoutInflater();

		// 设置切换页图
		mListViews.add(mPagerInflater.inflate(
				R.layout.activity_sendgoods_page_sender, null));
		mListViews.add(mPagerInflater.inflate(
				R.layout.activity_sendgoods_page_goods, null));
		mListViews.add(mPagerInflater.inflate(
				R.layout.activity_sendgoods_page_receiver, null));
		mPagerAdapter = new SendGoodsPagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With three pages, a limit of 3 keeps every page attached to the pager once created, so
		// the pre-filled views are never dropped while swiping.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		// 发货人
		View vGoodsSender = mListViews.get(VIEW_SENDER);
		editTextGoodsSender = (MyHintEditText) vGoodsSender
				.findViewById(R.id.editTextSendPerson);
		editTextGoodsSendTel = (MyHintEditText) vGoodsSender
				.findViewById(R.id.editTextSendTel);
		editTextGoodsSendRegion = (MyHintEditText) vGoodsSender
				.findViewById(R.id.editTextSendRegion);
		editTextGoodsSendAddress = (MyHintEditText) vGoodsSender
				.findViewById(R.id.editTextSendAddress);
		editTextGoodsSendCompany = (MyHintEditText) vGoodsSender
				.findViewById(R.id.editTextSendCompany);
		editTextGoodsIdCard = (MyHintEditText) vGoodsSender
				.findViewById(R.id.editTextSendCardId);
		editTextGoodsSex = (MyHintEditText) vGoodsSender
				.findViewById(R.id.editTextSendSex);
		editTextGoodsBirthday = (MyHintEditText) vGoodsSender
				.findViewById(R.id.editTextSendBirthday);
		editTextGoodsNation = (MyHintEditText) vGoodsSender
				.findViewById(R.id.editTextSendNation);
		editTextGoodsRegion = (MyHintEditText) vGoodsSender
				.findViewById(R.id.editTextSendHomeRegion);
		editTextGoodsAddress = (MyHintEditText) vGoodsSender
				.findViewById(R.id.editTextSendHomeAddress);

		// 发货物
		View vGoods = mListViews.get(VIEW_GOODS);
		editTextGoodsNum = (MyHintEditText) vGoods
				.findViewById(R.id.editTextGoodsNum);
		editTextGoodsNote = (MyHintEditText) vGoods
				.findViewById(R.id.editTextGoodsNote);
		imageViewGoodsPhoto = (ImageView) vGoods
				.findViewById(R.id.imageViewGoodsPhoto);
		editTextSendGoodsDate = (MyHintEditText) vGoods
				.findViewById(R.id.editTextSendTime);
		editTextSendGoodsTime = (EditText) vGoods
				.findViewById(R.id.editTextAddTime);

		// 收货人
		View vReceive = mListViews.get(VIEW_RECEIVE);
		editTextGoodsReceiver = (MyHintEditText) vReceive
				.findViewById(R.id.editTextReceiver);
		editTextGoodsReceiveTel = (MyHintEditText) vReceive
				.findViewById(R.id.editTextReceiveTel);
		editTextGoodsReceiveCompany = (MyHintEditText) vReceive
				.findViewById(R.id.editTextReceiveCompany);
		editTextGoodsReceiveRegion = (MyHintEditText) vReceive
				.findViewById(R.id.editTextReceiveRegion);
		editTextGoodsReceiveAddress = (MyHintEditText) vReceive
				.findViewById(R.id.editTextReceiveAddress);
	}

	// 从对象中取数据
	private void initView() {
		// The sender tab and page are selected explicitly, so the screen opens on page 0 with the
		// matching tab highlighted.
		setTabItemState(mTabGoodsSender);
		mViewPager.setCurrentItem(VIEW_SENDER);

		SendGoodsInfo send = mPersonObj.getSendGoodsDetail(sendId);
		// A record counts as missing when it is null or its sendId is null or empty; the user gets
		// a toast and the activity finishes with no fields filled.
		if (send == null || send.sendId == null || send.sendId.length() <= 0) {
			MyMsg.toastSC(this, "该发货信息不存在或已被删除");
			finish();
		} else {
			editTextGoodsSender.setText(send.sendPerson); // 寄货人
			editTextGoodsSendTel.setText(send.sendTel); // 电话
			editTextGoodsSendRegion.setText(send.sendRegion); // 寄货地
			editTextGoodsSendAddress.setText(send.sendAddress); // 地址
			editTextGoodsSendCompany.setText(send.sendCompany); // 单位
			editTextGoodsIdCard.setText(send.sendIdCard); // 身份证
			editTextGoodsSex.setText(send.sendSex); // 性别
			editTextGoodsBirthday
					.setText(MyDateTime.toLong(send.sendBirthday)); // 生日
			editTextGoodsNation.setText(send.sendNation); // 民族
			editTextGoodsRegion.setText(send.sendHomeRegion); // 户籍地
			editTextGoodsAddress.setText(send.sendHomeAddress); // 地址
			editTextGoodsNum.setText(send.goodsNum); // 货物数量
			editTextGoodsNote.setText(send.goodsNote); // 货物叙述
			// The sending time is shown entirely in the date field after MyDateTime.toLong, so the
			// separate time field is hidden next.
			editTextSendGoodsDate.setText(MyDateTime.toLong(send.sendTime)); // 发货时间
			editTextSendGoodsTime.setVisibility(View.GONE); // 发货时间 时间隐藏
			editTextGoodsReceiver.setText(send.receivePerson); // 收货人
			editTextGoodsReceiveTel.setText(send.receiveTel); // 收货人电话
			editTextGoodsReceiveCompany.setText(send.receiveCompany); // 收货单位
			editTextGoodsReceiveRegion.setText(send.receiveRegion); // 收货地
			editTextGoodsReceiveAddress.setText(send.receiveAddress); // 收货地址

			// The photo is fetched separately by the same id and shown only when it is non-null
			// and taller than zero pixels; otherwise the ImageView keeps its layout image.
			Bitmap bt = mPersonObj.getGoodsPhoto(sendId);
			if (bt != null && bt.getHeight() > 0) {
				imageViewGoodsPhoto.setImageBitmap(bt); // 照片有加载
			}

			// setIsDetail(true) is applied to every MyHintEditText filled above;
			// editTextSendGoodsTime is a plain EditText and is hidden, so it is left out.
			editTextGoodsSender.setIsDetail(true); // 寄货人
			editTextGoodsSendTel.setIsDetail(true); // 电话
			editTextGoodsSendRegion.setIsDetail(true); // 寄货地
			editTextGoodsSendAddress.setIsDetail(true); // 地址
			editTextGoodsSendCompany.setIsDetail(true); // 单位
			editTextGoodsIdCard.setIsDetail(true); // 隐私信息
			editTextGoodsSex.setIsDetail(true); // 隐私信息
			editTextGoodsBirthday.setIsDetail(true); // 隐私信息
			editTextGoodsNation.setIsDetail(true); // 隐私信息
			editTextGoodsRegion.setIsDetail(true); // 隐私信息
			editTextGoodsAddress.setIsDetail(true); // 隐私信息
			editTextGoodsNum.setIsDetail(true); // 货物数量
			editTextGoodsNote.setIsDetail(true); // 货物叙述
			editTextSendGoodsDate.setIsDetail(true); // 发货时间
			editTextGoodsReceiver.setIsDetail(true); // 收货人
			editTextGoodsReceiveTel.setIsDetail(true); // 收货人电话
			editTextGoodsReceiveCompany.setIsDetail(true); // 收货单位
			editTextGoodsReceiveRegion.setIsDetail(true); // 收货地
			editTextGoodsReceiveAddress.setIsDetail(true); // 收货地址
		}
	}

	// 切换页时点选选项卡的效果
	private void setTabItemState(TextView v) {
		// All six tab views are cleared first, so at most one tab and underline pair ends up
		// selected; an id matching no tab leaves all of them deselected.
		mTabGoodsSender.setSelected(false);
		mTabVGoodsSender.setSelected(false);
		mTabGoods.setSelected(false);
		mTabVGoods.setSelected(false);
		mTabGoodsReceiver.setSelected(false);
		mTabVGoodsReceiver.setSelected(false);

		if (mTabGoodsSender.getId() == v.getId()) {
			mTabGoodsSender.setSelected(true);
			mTabVGoodsSender.setSelected(true);
		} else if (mTabGoods.getId() == v.getId()) {
			mTabGoods.setSelected(true);
			mTabVGoods.setSelected(true);
		} else if (mTabGoodsReceiver.getId() == v.getId()) {
			mTabGoodsReceiver.setSelected(true);
			mTabVGoodsReceiver.setSelected(true);
		}
	}

	// 点选选项卡的事件
	private OnClickListener mTabItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tabs are matched by view id; setCurrentItem then moves the pager, and the pager's
			// selection callback updates the tab highlight.
			int viewid = v.getId();
			if (mTabGoodsSender.getId() == viewid) {
				mViewPager.setCurrentItem(VIEW_SENDER);
			} else if (mTabGoods.getId() == viewid) {
				mViewPager.setCurrentItem(VIEW_GOODS);
			} else if (mTabGoodsReceiver.getId() == viewid) {
				mViewPager.setCurrentItem(VIEW_RECEIVE);
			}
		}
	};

	// ViewPager的适配器
	private class SendGoodsPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mListViews.size();
		}

		// 每个选项卡的本身实例
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		// 移除选项卡页面
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		// 每个选项卡的本身判断
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// True only for the exact view object returned by instantiateItem for that page.
			return view == object;
		}
	}

	// 选项卡切换的状态
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {
		// 滑动时
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// 滑动后
		@Override
		public void onPageSelected(int position) {
			// Maps the selected page index back to its tab, so swiping and tab clicks produce the
			// same highlight; for example, swiping to position 2 (VIEW_RECEIVE) highlights the
			// receiver tab and its underline.
			if (position == VIEW_SENDER) {
				setTabItemState(mTabGoodsSender);
			} else if (position == VIEW_SENDER) {
				setTabItemState(mTabGoodsSender); // 发货人信息
			} else if (VIEW_GOODS == position) {
				setTabItemState(mTabGoods); // 发货物信息
			} else if (VIEW_RECEIVE == position) {
				setTabItemState(mTabGoodsReceiver); // 收货人信息
			}
		}

		// 更改状态
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
