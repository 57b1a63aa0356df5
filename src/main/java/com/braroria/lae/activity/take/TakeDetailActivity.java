/*
 * Shows one stored pickup record, picked by the "takeId" string extra, over four swipeable pages:
 * receiver, pickup person, goods and sender. onCreate builds a Take helper, reads the id and calls
 * setView, which inflates all four pages and binds their widgets, and then initView, which loads
 * the record and fills them. Since initView writes into fields that setView assigns, the two must
 * run in that order. A row of four tabs and the ViewPager keep each other in step through page
 * indexes 0 to 3. These indexes must match the order in which pages are added to mListViews.
 */
package com.braroria.lae.activity.take;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.impls.Take;
import com.braroria.lae.models.TakeExpressInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyHintEditText;

import java.util.ArrayList;
import java.util.List;

public class TakeDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Data source for the screen: the record, the pickup person's photo and the goods photo are
	 * all fetched through it by takeId.
	 */
	Take mPersonObj;

	private TextView textViewTitle;

	// 收件信息
	private MyHintEditText editTextExpressId;// 快递单号
	private MyHintEditText editTextReceivePerson;// 大账户收件人
	private MyHintEditText editTextReceiveTel;// 收件人电话
	private MyHintEditText editTextReceiveRegion;// 收件人行政区划
	private MyHintEditText editTextReceiveAddress;// 收件人单位地址
	private MyHintEditText editTextReceiveCompany;// 收件人公司
	private MyHintEditText editTextReceiveDate;// 收件日期
	private EditText editTextReceiveTime;// 收件人时间
	private RadioGroup radioGroup;// 代收件组

	// 代取件人信息
	private MyHintEditText editTextPersonName;// 代取件人姓名
	private MyHintEditText editTextIdCard;// 代取件人身份证号
	private MyHintEditText editTextNation;// 代取件人民族
	private MyHintEditText editTextAddress;// 代取件地址
	private MyHintEditText editTextTel;// 代取件人电话
	private ImageView imageViewPhoto;// 代取件人员图片
	private ImageView imageViewDelete;// 代取件人员图片删除

	private Button buttonReader;// 读卡器读卡按钮

	private Button btnFindReceivePerson;

	private CheckBox checkInstead;// 代取件类型方式

	// 物品信息
	private MyHintEditText editTextGoodsNum;// 物品数量
	private MyHintEditText editTextGoodsNote;// 物品备注
	private MyHintEditText editTextTransMode;// 运输方式
	private ImageView imageViewGoodsPhoto;// 物品图片
	private ImageView imageViewGoodsDelete;// 物品图片删除

	// 寄件人人员信息
	private MyHintEditText editTextPostPerson;// 寄件人姓名
	private MyHintEditText editTextPostTel;// 寄件人电话
	private MyHintEditText editTextPostCompany;// 寄件人单位
	private MyHintEditText editTextPostRegion;// 寄件人行政区划
	private MyHintEditText editTextPostAddress;// 寄件人地址

	/**
	 * The four inflated pages are held in mListViews for the whole life of the activity, and the
	 * adapter only attaches and detaches these same View objects.
	 */
	private TakePagerAdapter mPagerAdapter;
	private LayoutInflater mPagerInflater;
	private List<View> mListViews;
	private ViewPager mViewPager;

	/**
	 * Replaced in onCreate by the "takeId" extra, so the empty default is never used for a lookup.
	 */
	private String takeId = "";

	// tab action id
	private TextView mTabReceiver;
	/**
	 * Each tab is a TextView and a companion View; both carry the selected state so the label and
	 * its marker change together.
	 */
	private View mTabVReceiver;

	private TextView mTabTaker;
	private View mTabVTaker;

	private TextView mTabGoods;
	private View mTabVGoods;

	private TextView mTabPost;
	private View mTabVPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take);

		mPersonObj = new Take();

		Intent intent = getIntent();
		// The launching Intent must carry extras with a "takeId" string, because getExtras() is
		// dereferenced directly.
		takeId = intent.getExtras().getString("takeId");

		setView();
		initView();
	}

	@Override
	public void onClick(View v) {
		// The Back action runs only when MyClickUtils.isFastDoubleClick returns false, so a
		// repeated tap is ignored.
		if (!MyClickUtils.isFastDoubleClick()) {
			int id = v.getId();

			if (R.id.buttonLeft == id) {
				this.finish();
			}
		}

	}

	private void setView() {
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("收件信息详情");
		// The right-hand title button is hidden, so the left button is the only one wired to this
		// activity's onClick.
		findViewById(R.id.buttonRight).setVisibility(View.GONE);

		findViewById(R.id.buttonLeft).setOnClickListener(this);

		// 设置view选项卡部分
		mTabReceiver = (TextView) findViewById(R.id.tvReceiver);
		mTabVReceiver = findViewById(R.id.vReceiver);

		mTabTaker = (TextView) findViewById(R.id.tvTaker);
		mTabVTaker = findViewById(R.id.vTaker);

		mTabGoods = (TextView) findViewById(R.id.tvGoods);
		mTabVGoods = findViewById(R.id.vGoods);

		mTabPost = (TextView) findViewById(R.id.tvPost);
		mTabVPost = findViewById(R.id.vPost);

		mTabReceiver.setOnClickListener(mTabItemClickListener);
		mTabTaker.setOnClickListener(mTabItemClickListener);
		mTabGoods.setOnClickListener(mTabItemClickListener);
		mTabPost.setOnClickListener(mTabItemClickListener);

		// 设置view内容部分
		mListViews = new ArrayList<View>();
		mPagerInflater = getLayoutInflater();
		mListViews.add(mPagerInflater.inflate(
				R.layout.activity_take_page_receiver, null));
		mListViews.add(mPagerInflater.inflate(
				R.layout.activity_take_page_take, null));
		mListViews.add(
				mPagerInflater.inflate(R.layout.activity_page_goods, null));
		mListViews.add(
				mPagerInflater.inflate(R.layout.activity_take_page_post, null));

		mPagerAdapter = new TakePagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With four pages the limit is 4, more than the three neighbours any page can have, so the
		// ViewPager keeps every page attached and never calls destroyItem on a filled page.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPagerAdapter);
		// Swipes reach setTabItemState through PagerChangeListener, so the highlighted tab follows
		// the visible page.
		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		// 收件人信息
		View vReceiver = mListViews.get(0);
		// 快递单号
		editTextExpressId = (MyHintEditText) vReceiver
				.findViewById(R.id.editTextExpressId);
		// 大账户收件人
		editTextReceivePerson = (MyHintEditText) vReceiver
				.findViewById(R.id.editTextReceivePerson);
		// 收件人电话
		editTextReceiveTel = (MyHintEditText) vReceiver
				.findViewById(R.id.editTextReceiveTel);
		// 收件人行政区划
		editTextReceiveRegion = (MyHintEditText) vReceiver
				.findViewById(R.id.editTextReceiveRegion);
		// 收件人单位地址
		editTextReceiveAddress = (MyHintEditText) vReceiver
				.findViewById(R.id.editTextReceiveAddress);
		// 收件人公司
		editTextReceiveCompany = (MyHintEditText) vReceiver
				.findViewById(R.id.editTextReceiveCompany);
		// 收件日期
		editTextReceiveDate = (MyHintEditText) vReceiver
				.findViewById(R.id.editTextReceiveTime);
		// 收件时间
		editTextReceiveTime = (EditText) vReceiver
				.findViewById(R.id.editTextAddTime);
		// 代收件按钮
		btnFindReceivePerson = (Button) vReceiver
				.findViewById(R.id.btnFindReceiver);
		// 单选组
		radioGroup = (RadioGroup) vReceiver.findViewById(R.id.ckGroup);

		// 代取件人信息
		View vTake = mListViews.get(1);
		// 代取件人姓名
		editTextPersonName = (MyHintEditText) vTake
				.findViewById(R.id.editTextTakeName);
		// 代取件人身份证号
		editTextIdCard = (MyHintEditText) vTake
				.findViewById(R.id.editTextIdCard);
		// 代取件人民族
		editTextNation = (MyHintEditText) vTake
				.findViewById(R.id.editTextNation);
		// 代取件人地址
		editTextAddress = (MyHintEditText) vTake
				.findViewById(R.id.editTextAddress);
		// 代取件人电话
		editTextTel = (MyHintEditText) vTake
				.findViewById(R.id.editTextTel);
		// 代取件人照片
		imageViewPhoto = (ImageView) vTake
				.findViewById(R.id.imageViewPhoto);
		// 删除代取件人图片
		imageViewDelete = (ImageView) vTake
				.findViewById(R.id.imageViewDelete);
		// 读卡器按钮
		buttonReader = (Button) vTake.findViewById(R.id.btnReadCard);

		checkInstead = (CheckBox) vTake.findViewById(R.id.ckInstead);

		// 物品信息栏
		View vGoods = mListViews.get(2);
		// 物品数量
		editTextGoodsNum = (MyHintEditText) vGoods
				.findViewById(R.id.editTextGoodsNum);
		// 备注
		editTextGoodsNote = (MyHintEditText) vGoods
				.findViewById(R.id.editTextGoodsNote);
		// 运输方式
		editTextTransMode = (MyHintEditText) vGoods
				.findViewById(R.id.editTextTransMode);
		// 物品图片
		imageViewGoodsPhoto = (ImageView) vGoods
				.findViewById(R.id.imageViewGoodsPhoto);
		// 删除物品图片
		imageViewGoodsDelete = (ImageView) vGoods
				.findViewById(R.id.imageViewGoodsDelete);

		// 寄件人人员信息
		View vPost = mListViews.get(3);
		// 人员姓名
		editTextPostPerson = (MyHintEditText) vPost
				.findViewById(R.id.editTextPostPerson);
		// 寄件人电话
		editTextPostTel = (MyHintEditText) vPost
				.findViewById(R.id.editTextPostTel);
		// 寄件人公司
		editTextPostCompany = (MyHintEditText) vPost
				.findViewById(R.id.editTextPostCompany);
		// 行政区划
		editTextPostRegion = (MyHintEditText) vPost
				.findViewById(R.id.editTextPostRegion);
		// 寄件人地址
		editTextPostAddress = (MyHintEditText) vPost
				.findViewById(R.id.editTextPostAddress);

	}

	private void initView() {
		// The tab highlight is set directly rather than left to onPageSelected, so the first tab
		// is marked even if selecting page 0 raises no page-change callback.
		setTabItemState(mTabReceiver);
		mViewPager.setCurrentItem(0);

		// 初始化收件人页面
		TakeExpressInfo take = mPersonObj.getTakeDetail(takeId);

		// A record counts as found only when it is non-null and has a non-empty takeId; otherwise
		// the else branch shows a toast and closes the screen.
		if (take != null && take.takeId != null && take.takeId.length() > 0) {
			// 初始化收件人信息
			editTextExpressId.setText(take.expressOrderId);
			editTextReceivePerson.setText(take.receivePerson);
			editTextReceiveTel.setText(take.receiveTel);
			editTextReceiveRegion.setText(take.receiveRegion);
			editTextReceiveAddress.setText(take.receiveAddress);
			editTextReceiveCompany.setText(take.receiveCompany);
			// The receiver-lookup button, the radio group, the photo delete icons, the time field
			// and the card-reader button are hidden, so only the loaded values show.
			btnFindReceivePerson.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);

			// 初始化代取件人信息
			editTextPersonName.setText(take.takePerson);
			editTextIdCard.setText(take.takeIdCard);
			editTextNation.setText(take.takeNation);
			editTextAddress.setText(take.takeAddress);
			editTextTel.setText(take.takeTel);
			imageViewDelete.setVisibility(View.GONE);

			// 初始化物品信息
			editTextGoodsNum.setText(take.goodsNum);
			editTextGoodsNote.setText(take.goodsNote);
			editTextTransMode.setText(take.transportMode);
			editTextReceiveDate
					.setText(MyDateTime.toLong(take.takeTime));
			editTextReceiveTime.setVisibility(View.GONE);
			imageViewGoodsDelete.setVisibility(View.GONE);

			// 初始化寄件人信息
			editTextPostPerson.setText(take.postPerson);
			editTextPostTel.setText(take.postTel);
			editTextPostCompany.setText(take.postCompany);
			editTextPostRegion.setText(take.postRegion);
			editTextPostAddress.setText(take.postAddress);

			// Only a takeType of exactly "0" leaves the box unchecked; every other value, such as
			// "1", checks it.
			if (take.takeType.equals("0")) {
				checkInstead.setChecked(false);
			} else {
				checkInstead.setChecked(true);
			}

			// 初始化代取件人员图片
			Bitmap bitmap = mPersonObj.getPhoto(takeId);
			// A photo is shown only when a bitmap comes back with a positive height; otherwise the
			// ImageView keeps whatever the layout gave it.
			if (bitmap != null && bitmap.getHeight() > 0) {
				imageViewPhoto.setImageBitmap(bitmap);
			}

			// 初始化物品图片
			bitmap = mPersonObj.getGoodsPhoto(takeId);
			if (bitmap != null && bitmap.getHeight() > 0) {
				imageViewGoodsPhoto.setImageBitmap(bitmap);
			}

			// 隐藏读卡器
			buttonReader.setVisibility(View.GONE);

			// Every MyHintEditText filled above is switched to detail mode here, on all four
			// pages.
			editTextExpressId.setIsDetail(true);
			editTextReceivePerson.setIsDetail(true);
			editTextReceiveTel.setIsDetail(true);
			editTextReceiveDate.setIsDetail(true);
			editTextReceiveCompany.setIsDetail(true);
			editTextReceiveRegion.setIsDetail(true);
			editTextReceiveAddress.setIsDetail(true);
			editTextTel.setIsDetail(true);
			editTextNation.setIsDetail(true);
			editTextAddress.setIsDetail(true);
			editTextPersonName.setIsDetail(true);
			editTextIdCard.setIsDetail(true);
			editTextGoodsNum.setIsDetail(true);
			editTextGoodsNote.setIsDetail(true);
			editTextTransMode.setIsDetail(true);
			editTextPostPerson.setIsDetail(true);
			editTextPostTel.setIsDetail(true);
			editTextPostRegion.setIsDetail(true);
			editTextPostCompany.setIsDetail(true);
			editTextPostAddress.setIsDetail(true);
		} else {
			MyMsg.toastSC(this, "该收件信息不存在或已被删除");
			this.finish();
		}

	}

	/**
	 * @ClassName TakePagerAdapter
	 * @Description ViewPager 的adapter
	 */
	private class TakePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Always 4, the number of pages inflated in setView.
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position,
				Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * ViewPager 页面切换监听
	 */
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				setTabItemState(mTabReceiver);
			} else if (1 == position) {
				setTabItemState(mTabTaker);

			} else if (2 == position) {
				setTabItemState(mTabGoods);

			} else if (3 == position) {
				setTabItemState(mTabPost);

			}
		}
	}

	/**
	 * Tab taps only change the ViewPager's page; the highlight is then updated by onPageSelected
	 * when the page changes.
	 */
	private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Views are matched by resource id, so each tab TextView must have a distinct id.
			if (mTabReceiver.getId() == id) {
				mViewPager.setCurrentItem(0);

			} else if (mTabTaker.getId() == id) {
				mViewPager.setCurrentItem(1);

			} else if (mTabGoods.getId() == id) {
				mViewPager.setCurrentItem(2);

			} else if (mTabPost.getId() == id) {
				mViewPager.setCurrentItem(3);

			}
		}
	};

	/**
	 * Clears all four label and marker pairs, then selects the pair whose label id equals v's id,
	 * so exactly one tab ends up highlighted. Passing mTabTaker, for instance, leaves only tvTaker
	 * and vTaker selected. A view with any other id leaves none selected.
	 */
	private void setTabItemState(TextView v) {
		mTabReceiver.setSelected(false);
		mTabVReceiver.setSelected(false);

		mTabTaker.setSelected(false);
		mTabVTaker.setSelected(false);

		mTabGoods.setSelected(false);
		mTabVGoods.setSelected(false);

		mTabPost.setSelected(false);
		mTabVPost.setSelected(false);

		if (mTabReceiver.getId() == v.getId()) {
			mTabReceiver.setSelected(true);
			mTabVReceiver.setSelected(true);

		} else if (mTabTaker.getId() == v.getId()) {
			mTabTaker.setSelected(true);
			mTabVTaker.setSelected(true);

		} else if (mTabGoods.getId() == v.getId()) {
			mTabGoods.setSelected(true);
			mTabVGoods.setSelected(true);

		} else if (mTabPost.getId() == v.getId()) {
			mTabPost.setSelected(true);
			mTabVPost.setSelected(true);

		}
	}

}
