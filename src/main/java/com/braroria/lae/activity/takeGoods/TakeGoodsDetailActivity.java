/*
 * Shows one goods-receipt record, read-only, across three swipeable pages: receiver, goods and
 * sender. onCreate reads the record key from the intent. setView inflates the three page layouts
 * and binds their fields. initView then loads the record through TakeGoods and fills those fields,
 * or shows a toast and closes if the record is missing. The tabs and the ViewPager stay in step
 * both ways: a tab click moves the pager, and each page change calls setTabItemState to highlight
 * the matching tab. setView must run before initView, because initView writes to the fields that
 * setView binds.
 */
package com.braroria.lae.activity.takeGoods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.impls.TakeGoods;
import com.braroria.lae.models.TakeGoodsInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyHintEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener only for the title bar's left button, which closes the screen.
 */
public class TakeGoodsDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * One TakeGoods instance serves both lookups, the record in initView and its photo.
	 */
	TakeGoods mPersonObj;
	private TextView textViewTitle;
	private MyHintEditText editTextGoodsReceiver;
	private MyHintEditText editTextGoodsReceiveTel;
	private MyHintEditText editTextGoodsReceiveRegion;
	private MyHintEditText editTextGoodsReceiveAddress;
	private MyHintEditText editTextGoodsReceiveCompany;
	private MyHintEditText editTextGoodsNation;
	private MyHintEditText editTextGoodsIdCard;
	private MyHintEditText editTextGoodsAddress;
	private MyHintEditText editTextGoodsNum;
	private MyHintEditText editTextGoodsNote;
	private ImageView imageViewGoodsPhoto;
	private MyHintEditText editTextReceiveGoodsDate;
	private EditText editTextReceiveGoodsTime;

	private MyHintEditText editTextGoodsSender;
	private MyHintEditText editTextGoodsSendTel;
	private MyHintEditText editTextGoodsSendCompany;
	private MyHintEditText editTextGoodsSendRegion;
	private MyHintEditText editTextGoodsSendAddress;
	/**
	 * Replaced in onCreate by the "takeId" intent extra. The empty default is never used for a
	 * lookup.
	 */
	private String takeId = "";

	private TextView mTabGoodsReceiver;
	private View mTabVGoodsReceiver;

	private TextView mTabGoods;
	private View mTabVGoods;

	private TextView mTabGoodsSender;
	private View mTabVGoodsSender;

	private ViewPager mViewPager;
	private List<View> mListViews; // Tab页面列表
	private LayoutInflater mPagerInflater;
	private ReceiveGoodsPagerAdapter mPagerAdapter;
	
	/**
	 * These are indices into mListViews and pager positions. They must match the order in which
	 * setView adds the pages.
	 */
	private static final int VIEW_RECEIVER = 0;
	private static final int VIEW_GOODS = 1;
	private static final int VIEW_SEND = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_takegoods);
		mPersonObj = new TakeGoods();
		Intent intent=getIntent();
		// The activity must be started with extras that carry "takeId".
		takeId = intent.getExtras().getString("takeId");
		setView();
		initView();
	}

	@Override
	public void onClick(View v) {
		// The click is handled only when MyClickUtils.isFastDoubleClick returns false.
		if (!MyClickUtils.isFastDoubleClick()) {
			int id = v.getId();
			if (R.id.buttonLeft == id) {
				finish();
			}
		}
	}

	private void setView() {
		textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);
		textViewTitle.setText("收货信息详情");
		// The right button is hidden, so buttonLeft is the only title button that reaches onClick.
		this.findViewById(R.id.buttonRight).setVisibility(View.GONE);
		this.findViewById(R.id.buttonLeft).setOnClickListener(this);
		
		mTabGoodsReceiver = (TextView) this.findViewById(R.id.tvReceiver);
		mTabVGoodsReceiver = this.findViewById(R.id.vReceiver);
		mTabGoods = (TextView) this.findViewById(R.id.tvGoods);
		mTabVGoods = this.findViewById(R.id.vGoods);
		mTabGoodsSender = (TextView) this.findViewById(R.id.tvSender);
		mTabVGoodsSender = this.findViewById(R.id.vSender);

		mTabGoodsReceiver.setOnClickListener(mTabItemClickListener);
		mTabGoods.setOnClickListener(mTabItemClickListener);
		mTabGoodsSender.setOnClickListener(mTabItemClickListener);
		mListViews = new ArrayList<View>();
		mPagerInflater = getLayoutInflater();
		// Pages are inflated without a parent, so the adapter can attach them to the pager later.
		// The order of these three adds fixes page indices 0, 1 and 2.
		mListViews.add(mPagerInflater.inflate(R.layout.activity_takegoods_page_taker, null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_takegoods_page_goods, null));
		mListViews.add(mPagerInflater.inflate(R.layout.activity_takegoods_page_sender, null));
		
		mPagerAdapter = new ReceiveGoodsPagerAdapter();
		mViewPager = (ViewPager) this.findViewById(R.id.pager);
		// A limit equal to the page count (3) keeps every page within range of whichever page is
		// current. All three stay instantiated, so their bound fields stay on screen-backed views.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());
		
		// Fields are found inside each inflated page rather than through the activity, because the
		// pages are not yet in the pager's hierarchy.
		View vGoodsReceiveer = mListViews.get(VIEW_RECEIVER);
		editTextGoodsReceiver = (MyHintEditText) vGoodsReceiveer.findViewById(R.id.editTextTakePerson);
		editTextGoodsReceiveTel = (MyHintEditText) vGoodsReceiveer.findViewById(R.id.editTextTakeTel);
		editTextGoodsReceiveRegion = (MyHintEditText) vGoodsReceiveer.findViewById(R.id.editTextTakeRegion);
		editTextGoodsReceiveAddress = (MyHintEditText) vGoodsReceiveer.findViewById(R.id.editTextTakeAddress);
		editTextGoodsReceiveCompany = (MyHintEditText) vGoodsReceiveer.findViewById(R.id.editTextTakeCompany);
		editTextGoodsIdCard = (MyHintEditText) vGoodsReceiveer.findViewById(R.id.editTextTakeCardId);
		editTextGoodsNation = (MyHintEditText) vGoodsReceiveer.findViewById(R.id.editTextTakeNation);
		editTextGoodsAddress = (MyHintEditText) vGoodsReceiveer.findViewById(R.id.editTextTakeHomeAddress);
		
		View vGoods = mListViews.get(VIEW_GOODS);
		editTextGoodsNum = (MyHintEditText) vGoods.findViewById(R.id.editTextGoodsNum);
		editTextGoodsNote = (MyHintEditText) vGoods.findViewById(R.id.editTextGoodsNote);
		imageViewGoodsPhoto = (ImageView) vGoods.findViewById(R.id.imageViewGoodsPhoto);
		editTextReceiveGoodsDate = (MyHintEditText) vGoods.findViewById(R.id.editTextReceiveTime);
		editTextReceiveGoodsTime = (EditText) vGoods.findViewById(R.id.editTextAddTime);
		
		View vSender = mListViews.get(VIEW_SEND);
		editTextGoodsSender = (MyHintEditText) vSender.findViewById(R.id.editTextSender);
		editTextGoodsSendTel = (MyHintEditText) vSender.findViewById(R.id.editTextSendTel);
		editTextGoodsSendCompany = (MyHintEditText) vSender.findViewById(R.id.editTextSendCompany);
		editTextGoodsSendRegion = (MyHintEditText) vSender.findViewById(R.id.editTextSendRegion);
		editTextGoodsSendAddress = (MyHintEditText) vSender.findViewById(R.id.editTextSendAddress);
	}
	
	private void initView() {
		// The initial tab highlight and page are set directly here instead of through the page
		// listener.
		setTabItemState(mTabGoodsReceiver);
		mViewPager.setCurrentItem(VIEW_RECEIVER);
		
		// A record counts as found only when it is non-null and its receiveId is non-empty.
		// Otherwise the else branch closes the screen.
		TakeGoodsInfo take = mPersonObj.getTakeGoodsDetail(takeId);
		if (take != null && take.receiveId != null && take.receiveId.length() > 0) {
			editTextGoodsReceiver.setText(take.receivePerson);
			editTextGoodsReceiveTel.setText(take.receiveTel);
			editTextGoodsReceiveRegion.setText(take.receiveRegion);
			editTextGoodsReceiveAddress.setText(take.receiveAddress);
			editTextGoodsReceiveCompany.setText(take.receiveCompany);
			editTextGoodsIdCard.setText(take.receiveIdCard);
			editTextGoodsNation.setText(take.receiveNation);
			editTextGoodsAddress.setText(take.receiveHomeAddress);
			editTextGoodsNum.setText(take.goodsNum);
			editTextGoodsNote.setText(take.goodsNote);
			// The date field shows the value MyDateTime.toLong returns for receiveTime. The
			// separate time field is hidden, so it needs no value.
			editTextReceiveGoodsDate.setText(MyDateTime.toLong(take.receiveTime));
			editTextReceiveGoodsTime.setVisibility(View.GONE);
			editTextGoodsSender.setText(take.sendPerson);
			editTextGoodsSendTel.setText(take.sendTel);
			editTextGoodsSendCompany.setText(take.sendCompany);
			editTextGoodsSendRegion.setText(take.sendRegion);
			editTextGoodsSendAddress.setText(take.sendAddress);
			
			// The photo is fetched apart from the record. It is applied only if the bitmap is
			// non-null with a positive height; otherwise the layout's own image stays.
			Bitmap bt = mPersonObj.getGoodsPhoto(takeId);
			if (bt != null && bt.getHeight() > 0) {
				imageViewGoodsPhoto.setImageBitmap(bt);
			}
			
			// setIsDetail(true) is applied to all 16 MyHintEditText fields.
			// editTextReceiveGoodsTime is a plain EditText that is hidden above, so it is left
			// out.
			editTextGoodsReceiver.setIsDetail(true);
			editTextGoodsReceiveTel.setIsDetail(true);
			editTextGoodsReceiveRegion.setIsDetail(true);
			editTextGoodsReceiveAddress.setIsDetail(true);
			editTextGoodsReceiveCompany.setIsDetail(true);
			editTextGoodsIdCard.setIsDetail(true);
			editTextGoodsNation.setIsDetail(true);
			editTextGoodsAddress.setIsDetail(true);
			editTextGoodsNum.setIsDetail(true);
			editTextGoodsNote.setIsDetail(true);
			editTextReceiveGoodsDate.setIsDetail(true);
			editTextGoodsSender.setIsDetail(true);
			editTextGoodsSendTel.setIsDetail(true);
			editTextGoodsSendCompany.setIsDetail(true);
			editTextGoodsSendRegion.setIsDetail(true);
			editTextGoodsSendAddress.setIsDetail(true);
		} else {
			// The toast is shown and finish is called while still inside onCreate, so the user
			// never sees an empty form.
			MyMsg.toastSC(this, "该收货信息不存在或已被删除");
			finish();
		}
	}
	
	/**
	 * Tab clicks only move the pager. The highlight changes afterwards, when
	 * PagerChangeListener.onPageSelected reacts to the new page.
	 */
	private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (mTabGoodsReceiver.getId() == id) {
				mViewPager.setCurrentItem(VIEW_RECEIVER);
			} else if (mTabGoods.getId() == id) {
				mViewPager.setCurrentItem(VIEW_GOODS);
			} else if (mTabGoodsSender.getId() == id) {
				mViewPager.setCurrentItem(VIEW_SEND);
			}
		}
	};
	
	/**
	 * Clears all six selected states, then selects the label and indicator pair whose label id
	 * matches v's id. For example, passing mTabGoods leaves only tvGoods and vGoods selected. An
	 * id that matches no tab leaves every tab unselected.
	 */
	private void setTabItemState(TextView v) {
		mTabGoodsReceiver.setSelected(false);
		mTabVGoodsReceiver.setSelected(false);
		mTabGoods.setSelected(false);
		mTabVGoods.setSelected(false);
		mTabGoodsSender.setSelected(false);
		mTabVGoodsSender.setSelected(false);
		if (mTabGoodsReceiver.getId() == v.getId()) {
			mTabGoodsReceiver.setSelected(true);
			mTabVGoodsReceiver.setSelected(true);
		} else if (mTabGoods.getId() == v.getId()) {
			mTabGoods.setSelected(true);
			mTabVGoods.setSelected(true);
		} else if (mTabGoodsSender.getId() == v.getId()) {
			mTabGoodsSender.setSelected(true);
			mTabVGoodsSender.setSelected(true);
		}
	}
	
	/**
	 * Keeps the tab highlight in line with the page the user swipes to.
	 */
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Maps position 0 to the receiver tab, 1 to goods and 2 to sender. Any other position
			// leaves the highlight as it was.
			if (position == VIEW_RECEIVER) {
				setTabItemState(mTabGoodsReceiver);
			} else if (position == VIEW_RECEIVER) {
				setTabItemState(mTabGoodsReceiver);
			} else if (VIEW_GOODS == position) {
				setTabItemState(mTabGoods);
			} else if (VIEW_SEND == position) {
				setTabItemState(mTabGoodsSender);
			}
		}
		
	}
	
	/**
	 * Serves the pre-inflated views from mListViews instead of creating pages. Each view also acts
	 * as its own page key.
	 */
	private class ReceiveGoodsPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			// Returning the view itself as the key is what lets isViewFromObject match by
			// identity.
			return mListViews.get(position);
		}

		/**
		 * The view is detached from the pager but kept in mListViews, so a later instantiateItem
		 * re-adds the same instance with its filled-in values.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Reference equality works because instantiateItem returned the page view itself as
			// the key.
			return view == object;
		}
		
	}
	
}
