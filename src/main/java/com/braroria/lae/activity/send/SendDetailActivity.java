/*
 * Read-only detail screen for one send record, chosen by the "sendId" extra. Four pages (sender,
 * post person, goods, receiver) are inflated up front and served by a ViewPager. Tab clicks move
 * the pager, and page changes update the tab highlight, so the two stay in sync. setView must run
 * before initView, because initView fills the fields that setView looks up. If the record is
 * missing, the screen shows a toast and closes; otherwise every field is filled, switched to
 * detail mode, and controls used for entry are hidden.
 */
package com.braroria.lae.activity.send;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.impls.Send;
import com.braroria.lae.models.SendExpressInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyHintEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 寄件信息详情页
 */
public class SendDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Page indices; they match the order in which setView adds layouts to mListViews and so also
	 * the pager positions.
	 */
	private static final int VIEW_SENDER = 0;
	private static final int VIEW_POST = 1;
	private static final int VIEW_GOODS = 2;
	private static final int VIEW_RECEIVE = 3;

	private TextView textViewTitle;
	Send mPersonObj;

	private Button btnFindSender;
	private RadioGroup radioGroup;

	private ImageView imageViewPhoto;
	private ImageView imageViewDelete;
	private ImageView imageViewGoodsPhoto;
	private ImageView imageViewGoodsDelete;


	private MyHintEditText
			editTextExpressId, // 面单单号
			editTextSender, // 发件人
			editTextSendTel, // 发件人手机/电话
			editTextSendRegion, // 发件区域
			editTextSendAddress, // 发件详细地址
			editTextSendCompany, /// 发件客户单位
			editTextSendDate, // 发件日期
			editTextPersonName, // 收件人 姓名
			editTextIdCard, // 收件人 身份证号码
			editTextNation, // 收件人 国籍
			editTextAddress, // 收件人 地址
			editTextGoodsNum, // 寄件，货品数量
			editTextGoodsNote, // 寄件，货品内容
			editTextTransMode, // 寄件，运输方式

			editTextReceiver, // 收件人姓名
			editTextReceiveTel, // 收件人手机/固定电话
			editTextReceiveCompany, // 收件单位
			editTextReceiveRegion, // 收件区域
			editTextReceiveAddress; // 收件详细地址

			
	// 添加时间
	private EditText editTextSendTime;

	private Button buttonReader;

	private TextView mTabSender, mTabPost, mTabGoods, mTabReceiver;
	private View mTabVSender, mTabVPost, mTabVGoods, mTabVReceiver;
	private ViewPager mViewPager;
	private SendPagerAdapter mPagerAdapter;
	private List<View> mListViews;
	private LayoutInflater mPagerInflater;

	private String sendId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_send);
		mPersonObj = new Send();

		Intent intent = getIntent();
		// Record key from the caller; initView uses it to load the record and both photos.
		sendId = intent.getExtras().getString("sendId");

		this.setView();
		this.initView();
	}

	@Override
	public void onClick(View v) {
		// Clicks that MyClickUtils.isFastDoubleClick flags are ignored, so a quick double tap on
		// the left button does not act twice.
		if (!MyClickUtils.isFastDoubleClick()) {
			int id = v.getId();
			if (R.id.buttonLeft == id) {
				this.finish();
			}
		}
	}

	@SuppressLint("InflateParams")
	private void setView() {
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("寄件信息详情");
		findViewById(R.id.buttonRight).setVisibility(View.GONE);
		findViewById(R.id.buttonLeft).setOnClickListener(this);

		mTabSender = (TextView) findViewById(R.id.tvSender);
		mTabVSender = findViewById(R.id.vSender);
		mTabPost = (TextView) findViewById(R.id.tvPost);
		mTabVPost = findViewById(R.id.vPost);
		mTabGoods = (TextView) findViewById(R.id.tvGoods);
		mTabVGoods = findViewById(R.id.vGoods);
		mTabReceiver = (TextView) findViewById(R.id.tvReceiver);
		mTabVReceiver = findViewById(R.id.vReceiver);

		mTabSender.setOnClickListener(mTabItemClickListener);
		mTabPost.setOnClickListener(mTabItemClickListener);
		mTabGoods.setOnClickListener(mTabItemClickListener);
		mTabReceiver.setOnClickListener(mTabItemClickListener);

		mListViews = new ArrayList<View>();
		mPagerInflater = getLayoutInflater();
		// The pages are inflated with no parent because the adapter attaches them later; the add
		// order must stay in step with the VIEW_ constants.
		mListViews.add(mPagerInflater.inflate(R.layout.activity_send_page_sender, null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_send_page_post, null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_page_goods, null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_send_page_receiver, null));
		mPagerAdapter = new SendPagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The limit equals the page count (4), so every page stays within range of any current
		// page and none is destroyed while swiping.
		mViewPager.setOffscreenPageLimit(mListViews.size()); // 设置缓存页面，当前页面的相邻N个页面都会被缓存
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		/* Sender */
		View vSender = mListViews.get(VIEW_SENDER);
		// 编号
		editTextExpressId = (MyHintEditText) vSender.findViewById(R.id.editTextExpressId);
		// Fields are looked up inside each page view, not on the activity, because the pages may
		// not yet be in the activity's view tree.
		editTextSender = (MyHintEditText) vSender.findViewById(R.id.editTextSendPerson);
		editTextSendTel = (MyHintEditText) vSender.findViewById(R.id.editTextSendTel);
		editTextSendRegion = (MyHintEditText) vSender.findViewById(R.id.editTextSendRegion);
		editTextSendAddress = (MyHintEditText) vSender.findViewById(R.id.editTextSendAddress);
		editTextSendCompany = (MyHintEditText) vSender.findViewById(R.id.editTextSendCompany);
		// The send date field uses the layout id editTextSendTime, while the EditText named
		// editTextSendTime uses editTextAddTime; initView hides that one.
		editTextSendDate = (MyHintEditText) vSender.findViewById(R.id.editTextSendTime);
		editTextSendTime = (EditText) vSender.findViewById(R.id.editTextAddTime);
		btnFindSender = (Button) vSender.findViewById(R.id.btnFindSender);
		radioGroup = (RadioGroup) vSender.findViewById(R.id.ckGroup);
		/* Post 收件人 */
		View vPost = mListViews.get(VIEW_POST);
		editTextPersonName = (MyHintEditText) vPost.findViewById(R.id.editTextPostName);
		editTextIdCard = (MyHintEditText) vPost.findViewById(R.id.editTextIdCard);
		editTextNation = (MyHintEditText) vPost.findViewById(R.id.editTextNation);
		editTextAddress = (MyHintEditText) vPost.findViewById(R.id.editTextAddress);
		// 照片加载
		imageViewPhoto = (ImageView) vPost.findViewById(R.id.imageViewPhoto);
		imageViewDelete = (ImageView) vPost.findViewById(R.id.imageViewDelete);
		buttonReader = (Button) vPost.findViewById(R.id.btnReadCard);

		/* Goods */
		View vGoods = mListViews.get(VIEW_GOODS);
		editTextGoodsNum = (MyHintEditText) vGoods.findViewById(R.id.editTextGoodsNum);
		editTextGoodsNote = (MyHintEditText) vGoods.findViewById(R.id.editTextGoodsNote);
		editTextTransMode = (MyHintEditText) vGoods.findViewById(R.id.editTextTransMode);
		// 照片加载
		imageViewGoodsPhoto = (ImageView) vGoods.findViewById(R.id.imageViewGoodsPhoto);
		imageViewGoodsDelete = (ImageView) vGoods.findViewById(R.id.imageViewGoodsDelete);

		/* Receiver */
		View vReceive = mListViews.get(VIEW_RECEIVE);
		editTextReceiver = (MyHintEditText) vReceive.findViewById(R.id.editTextReceiver);
		editTextReceiveTel = (MyHintEditText) vReceive.findViewById(R.id.editTextReceiveTel);
		editTextReceiveCompany = (MyHintEditText) vReceive.findViewById(R.id.editTextReceiveCompany);
		editTextReceiveRegion = (MyHintEditText) vReceive.findViewById(R.id.editTextReceiveRegion);
		editTextReceiveAddress = (MyHintEditText) vReceive.findViewById(R.id.editTextReceiveAddress);
	}

	private void initView() {
		// The highlight is set directly because selecting page 0 while already on page 0 may not
		// trigger onPageSelected.
		setTabItemState(mTabSender);
		mViewPager.setCurrentItem(VIEW_SENDER);

		SendExpressInfo send = mPersonObj.getSendDetail(sendId);
		// A record counts as found only when it is non-null and has a non-empty sendId.
		if (send != null && send.sendId != null && send.sendId.length() > 0) {
			// 寄件信息
			editTextExpressId.setText(send.expressOrderId);
			editTextSender.setText(send.sendPerson);
			editTextSendTel.setText(send.sendTel);
			editTextSendRegion.setText(send.sendRegion);
			editTextSendAddress.setText(send.sendAddress);
			editTextSendCompany.setText(send.sendCompany);
			// 取消扫描客户功能只对详情开放
			btnFindSender.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
			// 收件人信息
			editTextPersonName.setText(send.postPerson);
			editTextIdCard.setText(send.postIdCard);
			editTextNation.setText(send.postNation);
			editTextAddress.setText(send.postAddress);
			imageViewDelete.setVisibility(View.GONE);
			// 寄件内容信息
			editTextGoodsNum.setText(send.goodsNum);
			editTextGoodsNote.setText(send.goodsNote);
			editTextTransMode.setText(send.transportMode);
			editTextSendDate.setText(MyDateTime.toLong(send.postTime));
			editTextSendTime.setVisibility(View.GONE);
			imageViewGoodsDelete.setVisibility(View.GONE);
			// 收件人信息
			editTextReceiver.setText(send.receivePerson);
			editTextReceiveTel.setText(send.receiveTel);
			editTextReceiveCompany.setText(send.receiveCompany);
			editTextReceiveRegion.setText(send.receiveRegion);
			editTextReceiveAddress.setText(send.receiveAddress);
			Bitmap bt = mPersonObj.getPhoto(sendId);
			// A photo replaces the layout's image only when the bitmap exists and has a positive
			// height.
			if (bt != null && bt.getHeight() > 0) {
				imageViewPhoto.setImageBitmap(bt);
			}
			bt = mPersonObj.getGoodsPhoto(sendId);
			if (bt != null && bt.getHeight() > 0) {
				imageViewGoodsPhoto.setImageBitmap(bt);
			}
			buttonReader.setVisibility(View.GONE);

			// 设置为详情
			editTextExpressId.setIsDetail(true);
			editTextSender.setIsDetail(true);
			editTextSendTel.setIsDetail(true);
			editTextSendDate.setIsDetail(true);
			editTextSendCompany.setIsDetail(true);
			editTextSendRegion.setIsDetail(true);
			editTextSendAddress.setIsDetail(true);

			editTextNation.setIsDetail(true);
			editTextAddress.setIsDetail(true);

			editTextPersonName.setIsDetail(true);
			editTextIdCard.setIsDetail(true);
			editTextGoodsNum.setIsDetail(true);
			editTextGoodsNote.setIsDetail(true);
			editTextTransMode.setIsDetail(true);
			editTextReceiver.setIsDetail(true);
			editTextReceiveTel.setIsDetail(true);
			editTextReceiveRegion.setIsDetail(true);
			editTextReceiveCompany.setIsDetail(true);
			editTextReceiveAddress.setIsDetail(true);

		} else {
			MyMsg.toastSC(this, "该寄件信息不存在或已被删除");
			// Closes the screen after the toast, because the pages would otherwise show empty
			// fields.
			finish();
		}
	}

	/**
	 * Tabs are matched to pages by comparing view ids; the page change then updates the highlight
	 * through PagerChangeListener.
	 */
	private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (mTabSender.getId() == id) {
				mViewPager.setCurrentItem(VIEW_SENDER);
			} else if (mTabPost.getId() == id) {
				mViewPager.setCurrentItem(VIEW_POST);
			} else if (mTabGoods.getId() == id) {
				mViewPager.setCurrentItem(VIEW_GOODS);
			} else if (mTabReceiver.getId() == id) {
				mViewPager.setCurrentItem(VIEW_RECEIVE);
			}
		}
	};

	private class PagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == VIEW_SENDER) {
				setTabItemState(mTabSender);
			} else if (VIEW_POST == position) {
				setTabItemState(mTabPost);
			} else if (VIEW_GOODS == position) {
				setTabItemState(mTabGoods);
			} else if (VIEW_RECEIVE == position) {
				setTabItemState(mTabReceiver);
			}
		}
	}

	/**
	 * First clears all four tab labels and their indicator views, then selects the pair whose
	 * label id matches v; a view matching no tab leaves all of them cleared.
	 */
	private void setTabItemState(TextView v) {
		mTabSender.setSelected(false);
		mTabVSender.setSelected(false);
		mTabPost.setSelected(false);
		mTabVPost.setSelected(false);
		mTabGoods.setSelected(false);
		mTabVGoods.setSelected(false);
		mTabReceiver.setSelected(false);
		mTabVReceiver.setSelected(false);
		if (mTabSender.getId() == v.getId()) {
			mTabSender.setSelected(true);
			mTabVSender.setSelected(true);
		} else if (mTabPost.getId() == v.getId()) {
			mTabPost.setSelected(true);
			mTabVPost.setSelected(true);
		} else if (mTabGoods.getId() == v.getId()) {
			mTabGoods.setSelected(true);
			mTabVGoods.setSelected(true);
		} else if (mTabReceiver.getId() == v.getId()) {
			mTabReceiver.setSelected(true);
			mTabVReceiver.setSelected(true);
		}
	}

	/**
	 * Serves the pre-inflated views in mListViews instead of creating pages on demand.
	 */
	private class SendPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Detaches the view at that position; the view is kept in mListViews and added again by
		 * instantiateItem.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		/**
		 * Adds the stored view to the pager and returns the view itself as the page key, which
		 * isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
