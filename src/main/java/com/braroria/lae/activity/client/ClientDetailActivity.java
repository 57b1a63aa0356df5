/*
 * Shows one client record read-only on a two-page swipe screen. onCreate reads the clientId extra,
 * and setView inflates the basic-info and certificate pages into a ViewPager and finds their
 * fields. initView then loads the record and photo through Client, fills the fields and marks each
 * one for detail display, closing the screen if no record comes back. The tab headers and the
 * pager stay in step both ways: a tab click moves the pager, and a page change re-highlights the
 * tab.
 */
package com.braroria.lae.activity.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.lae.impls.Client;
import com.braroria.lae.models.ClientInfo;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyMsg;
import com.braroria.widgets.MyHintEditText;

import java.util.ArrayList;
import java.util.List;

public class ClientDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Stays empty until onCreate replaces it with the intent extra; it is the key passed to both
	 * getClientDetail and getPhoto.
	 */
	private String clientId = "";

	/** 基本信息 **/
	private static final int VIEW_BASIC = 0;

	/** 证件信息 **/
	private static final int VIEW_POST = 1;

	/**
	 * Each tab has a label and an indicator view, and setTabItemState always selects or clears
	 * them as a pair.
	 */
	private TextView mTabBasic, mTabPost;
	private View mTabVBasic, mTabVPost;

	private ViewPager mViewPager;

	/** 滑动Pager Layout */
	private LayoutInflater mPagerInflater;

	/** 滑动Pager */
	private List<View> mListViews;

	private ClientPagerAdapter mPagerAdapter;

	private TextView textViewTitle;

	private MyHintEditText editTextClientName;// 姓名
	private MyHintEditText editTextClientTel;// 联系电话
	private MyHintEditText editTextClientRegion;// 所在地区
	private MyHintEditText editTextClientAddress;// 联系地址
	private MyHintEditText editTextClientMemo;// 备注信息
	private MyHintEditText editTextInDate;// 操作时间
	private ImageView imageViewPhoto;// 照片
	private ImageView imageViewDelete;// 删除图片
	private Button buttonReader;// 读卡按钮
	private MyHintEditText editTextPersonName;// 姓名
	private MyHintEditText editTextIdCard;// 公民身份证号
	private MyHintEditText editTextNation;// 民族
	private MyHintEditText editTextAddress;// 地址

	private MyHintEditText editTextClietCompany;
	private RadioButton radioButtonCompany, radioButtonPerson;

	/**
	 * Created in onCreate before initView runs, and used only there to fetch the record and its
	 * photo.
	 */
	Client mPersonObj;

	@Override
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client);
		mPersonObj = new Client();

		Intent i = getIntent();
		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		this.clientId = i.getExtras().getString("clientId");
		// setView must come first, because initView writes into the views that setView looks up.
		setView();
		initView();
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped before any action runs.
		if (MyClickUtils.isFastDoubleClick()) {
			return;
		}
		int id = v.getId();
		// Only the left title button is handled, and it closes the screen.
		if (R.id.buttonLeft == id) {
			this.finish();
		}
	}

	private void setView() {
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("客户详情");

		findViewById(R.id.buttonRight).setVisibility(View.GONE);
		findViewById(R.id.buttonLeft).setOnClickListener(this);

		mTabBasic = (TextView) findViewById(R.id.tvBasic);
		mTabVBasic = findViewById(R.id.vBasic);
		mTabPost = (TextView) findViewById(R.id.tvPost);
		mTabVPost = findViewById(R.id.vPost);

		mTabBasic.setOnClickListener(mTabItemClickListener);
		mTabPost.setOnClickListener(mTabItemClickListener);

		mListViews = new ArrayList<View>();
		mPagerInflater = getLayoutInflater();
		// The insertion order fixes the page indices: the basic page is 0 (VIEW_BASIC) and the
		// certificate page is 1 (VIEW_POST).
		mListViews
				.add(mPagerInflater.inflate(R.layout.activity_client_page_basic, null));
		mListViews
				.add(mPagerInflater.inflate(R.layout.activity_client_page_post, null));

		mPagerAdapter = new ClientPagerAdapter();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// 设置要预先加载的页面数量，可见页面的相邻页面在没有被请求的时候会被预先加载。
		mViewPager.setOffscreenPageLimit(mListViews.size());
		// The offscreen limit equals the page count (2), so neither page is destroyed while
		// swiping and the fields looked up below stay attached.
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		// 基本信息
		View vBasic = mListViews.get(VIEW_BASIC);
		// Fields are looked up inside each inflated page view, not through the activity, because
		// the pages were inflated separately from the activity layout.
		editTextClietCompany = (MyHintEditText) vBasic
				.findViewById(R.id.editTextClientCompany);

		editTextClientName = (MyHintEditText) vBasic
				.findViewById(R.id.editTextClientName);

		editTextClientTel = (MyHintEditText) vBasic
				.findViewById(R.id.editTextClientTel);

		editTextClientRegion = (MyHintEditText) vBasic
				.findViewById(R.id.editTextClientRegion);

		editTextClientAddress = (MyHintEditText) vBasic
				.findViewById(R.id.editTextClientAddress);

		editTextClientMemo = (MyHintEditText) vBasic
				.findViewById(R.id.editTextClientMemo);
		editTextInDate = (MyHintEditText) vBasic
				.findViewById(R.id.editTextClientDate);

		radioButtonCompany = (RadioButton) vBasic.findViewById(R.id.rbtCompany);
		radioButtonPerson = (RadioButton) vBasic.findViewById(R.id.rbtPerson);

		// 证件信息
		View vPost = mListViews.get(VIEW_POST);
		editTextPersonName = (MyHintEditText) vPost
				.findViewById(R.id.editTextPersonName);
		editTextIdCard = (MyHintEditText) vPost.findViewById(R.id.editTextIdCard);
		editTextNation = (MyHintEditText) vPost.findViewById(R.id.editTextNation);
		editTextAddress = (MyHintEditText) vPost.findViewById(R.id.editTextAddress);

		imageViewPhoto = (ImageView) vPost.findViewById(R.id.imageViewPhoto);

		imageViewDelete = (ImageView) vPost.findViewById(R.id.imageViewDelete);
		buttonReader = (Button) vPost.findViewById(R.id.btnReadCard);
	}

	/**
	 * 刷新页面
	 */
	private void initView() {
		// The highlight is set directly rather than left to PagerChangeListener.
		setTabItemState(mTabBasic);
		mViewPager.setCurrentItem(VIEW_BASIC);

		ClientInfo client = mPersonObj.getClientDetail(clientId);
		// A null result, a null id or an empty id all count as a missing client. The early return
		// keeps the field filling below from touching a null record.
		if (client == null || client.clientId == null
				|| client.clientId.length() <= 0) {
			MyMsg.toastSC(this, "该客户不存在或已被删除");
			this.finish();
			return;
		}

		editTextClietCompany.setText(client.clientCompany);
		editTextClientName.setText(client.clientName);
		editTextClientTel.setText(client.clientTel);
		editTextClientRegion.setText(client.clientRegion);
		editTextClientAddress.setText(client.clientAddress);
		editTextClientMemo.setText(client.memo);
		editTextPersonName.setText(client.personName);
		editTextIdCard.setText(client.idCard);
		editTextNation.setText(client.nation);
		editTextAddress.setText(client.address);
		editTextInDate.setVisibility(View.VISIBLE);
		editTextInDate.setText(MyDateTime.toLong(client.operateTime));

		// A type of "0" shows the person radio button and hides the company field. Any other
		// value, for example "1", checks the company button and leaves the company field visible.
		if (client.clientType.equals("0")) {
			radioButtonPerson.setChecked(true);
			editTextClietCompany.setVisibility(View.GONE);
		} else {
			radioButtonCompany.setChecked(true);
		}

		// The delete icon and the card-reader button are hidden, so the photo and certificate data
		// cannot be changed here.
		imageViewDelete.setVisibility(View.GONE);
		Bitmap bt = mPersonObj.getPhoto(clientId);
		// The photo is set only for a non-null bitmap with positive height; otherwise the image
		// view keeps whatever the layout gave it.
		if (bt != null && bt.getHeight() > 0) {
			imageViewPhoto.setImageBitmap(bt);
		}
		buttonReader.setVisibility(View.GONE);

		// Ten text fields get detail mode; editTextInDate is not among them.
		editTextClietCompany.setIsDetail(true);
		editTextClientName.setIsDetail(true);
		editTextClientTel.setIsDetail(true);
		editTextClientRegion.setIsDetail(true);
		editTextClientAddress.setIsDetail(true);
		editTextClientMemo.setIsDetail(true);
		editTextPersonName.setIsDetail(true);
		editTextIdCard.setIsDetail(true);
		editTextNation.setIsDetail(true);
		editTextAddress.setIsDetail(true);
	}

	/**
	 * Serves the fixed, pre-inflated page list and never creates views itself.
	 */
	private class ClientPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		/**
		 * The view is only detached from the pager and stays in mListViews, so instantiateItem can
		 * add it again later.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * page 页面改变事件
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
			// Maps a page index back to its tab; any index other than 0 or 1 leaves the highlight
			// unchanged.
			if (position == VIEW_BASIC) {
				setTabItemState(mTabBasic);
			} else if (VIEW_POST == position) {
				setTabItemState(mTabPost);
			}
		}
	}

	/**
	 * tab 点击事件
	 */
	private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The view is matched by id, so the two tab labels must have different ids.
			if (mTabBasic.getId() == id) {
				mViewPager.setCurrentItem(VIEW_BASIC);
			} else if (mTabPost.getId() == id) {
				mViewPager.setCurrentItem(VIEW_POST);
			}
		}
	};

	/****
	 * 顶部导航栏点击效果
	 */
	private void setTabItemState(TextView v) {

		// All four views are cleared first so that at most one pair ends up selected; if v matches
		// neither tab, all stay cleared.
		mTabBasic.setSelected(false);
		mTabVBasic.setSelected(false);
		mTabPost.setSelected(false);
		mTabVPost.setSelected(false);

		if (mTabBasic.getId() == v.getId()) {
			mTabBasic.setSelected(true);
			mTabVBasic.setSelected(true);
		} else if (mTabPost.getId() == v.getId()) {
			mTabPost.setSelected(true);
			mTabVPost.setSelected(true);
		}
	}
}
