/*
 * Hosts the main screen: three pages (home, apps, settings) in a ViewPager, with a matching row of
 * tab labels and indicator views. initView creates every page view up front but initialises only
 * the home page. The other pages run initView the first time they are selected, tracked by the
 * mIsInit flags. Tab taps move the pager, and the pager's selection callback updates the
 * highlighting, so both paths end in setTabItemState. Initialised pages are refreshed on onRestart
 * and after a successful batch-upload result.
 */
package com.braroria.lae.activity.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.braroria.lae.R;
import com.braroria.utils.MyMsg;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity {

    /**
     * Page indexes; they must match the order in which initView adds the pages to mListViews.
     */
    private final int TAB_ITEM_HOME = 0;
    private final int TAB_ITEM_APP = 1;
    private final int TAB_ITEM_SETTING = 2;

    private TextView mTabHome = null;
    private TextView mTabApp = null;
    private TextView mTabSetting = null;

    private View mTabViewHome = null;
    private View mTabViewApp = null;
    private View mTabViewSetting = null;

    private ViewPager mViewPager = null;
    private HomePagerAdapter mHomePagerAdapter = null;
    private List<View> mListViews = null;

    private PageViewHome mPageViewHome = null;
    private PageViewApp mPageViewApp = null;
    private PageViewSetting mPageViewSetting = null;

    /**
     * Each flag is set once that page's initView has run; the refresh methods check them so that
     * an uninitialised page is never refreshed.
     */
    private boolean mIsInitHome = false;
    private boolean mIsInitApp = false;
    private boolean mIsInitSetting = false;

    /**
     * onActivityResult refreshes the home page when a request with this code returns RESULT_OK.
     */
    public static final int REQ_CODE_BATCH_UPLOAD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
    }

    @Override
    protected void onRestart() {
        // Only the home and app pages are refreshed here, and only if already initialised; the
        // settings page is not refreshed.
        refreshHomeView();
        refreshAppView();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.exit ends the whole process after this activity is destroyed, not just the
        // activity.
        System.exit(0);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ok = false;
        // The back key is handled on key-up and consumed; it opens the exit confirmation instead
        // of finishing directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitView();
            ok = true;
        } else {
            ok = super.onKeyUp(keyCode, event);
        }
        return ok;
    }

    private void initView() {
        // The right title button is hidden; the left one shares the tab listener and acts as the
        // exit button.
        findViewById(R.id.buttonRight).setVisibility(View.GONE);
        findViewById(R.id.buttonLeft).setOnClickListener(mTabItemClickListener);

        mTabHome = (TextView) findViewById(R.id.tvPage1);
        mTabApp = (TextView) findViewById(R.id.tvPage2);
        mTabSetting = (TextView) findViewById(R.id.tvPage3);

        mTabViewHome = findViewById(R.id.vPage1);
        mTabViewApp = findViewById(R.id.vPage2);
        mTabViewSetting = findViewById(R.id.vPage3);

        mTabHome.setOnClickListener(mTabItemClickListener);
        mTabApp.setOnClickListener(mTabItemClickListener);
        mTabSetting.setOnClickListener(mTabItemClickListener);

        // Adding order fixes the page index: 0 home, 1 app, 2 settings. Each page object is also
        // kept in a field for later initView and refresh calls.
        mListViews = new ArrayList<View>();

        //设置页面
        mListViews.add((mPageViewHome = new PageViewHome(HomeActivity.this)).getView());
        mListViews.add((mPageViewApp = new PageViewApp(HomeActivity.this)).getView());
        mListViews.add((mPageViewSetting = new PageViewSetting(HomeActivity.this)).getView());

        mHomePagerAdapter = new HomePagerAdapter();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // An offscreen limit equal to the page count keeps all three page views attached, so
        // swiping away never destroys an initialised page.
        mViewPager.setOffscreenPageLimit(mListViews.size());// 保留所有页面
        mViewPager.setAdapter(mHomePagerAdapter);//绑定适配器

        mViewPager.setOnPageChangeListener(new PagerChangeListener());

        // The page listener is attached after the adapter, so the first page is never reported
        // through onPageSelected; home is therefore initialised and flagged here.
        mPageViewHome.initView();
        mIsInitHome = true;

        //设置标签项
        setTabItemState(mTabHome);
    }

    /**
     * Uses the prebuilt page views themselves as page keys. instantiateItem inserts the view at
     * index 0 of the pager, destroyItem removes it, and isViewFromObject compares by identity.
     */
    private class HomePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class PagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Highlights the matching tab and runs that page's initView at most once.
            if (position == TAB_ITEM_HOME) {
                setTabItemState(mTabHome);
                if (!mIsInitHome) {
                    mPageViewHome.initView();
                    mIsInitHome = true;
                }
            } else if (TAB_ITEM_APP == position) {
                setTabItemState(mTabApp);
                if (!mIsInitApp) {
                    mPageViewApp.initView();
                    mIsInitApp = true;
                }
            } else if (TAB_ITEM_SETTING == position) {
                setTabItemState(mTabSetting);
                if (!mIsInitSetting) {
                    mPageViewSetting.initView();
                    mIsInitSetting = true;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Shared by the left title button and the three tabs. A tab tap only changes the pager page;
     * the highlighting follows through onPageSelected.
     */
    private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.buttonLeft == id) {
                exitView();
            } else if (mTabHome.getId() == id) {
                mViewPager.setCurrentItem(TAB_ITEM_HOME);
            } else if (mTabApp.getId() == id) {
                mViewPager.setCurrentItem(TAB_ITEM_APP);
            } else if (mTabSetting.getId() == id) {
                mViewPager.setCurrentItem(TAB_ITEM_SETTING);
            }
        }
    };

    private void exitView() {
        // finish runs only inside the listener passed to MyMsg.confirm.
        MyMsg.confirm(this, "确定要退出程序吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Checks both that the page exists and that its initView has run.
     */
    private void refreshHomeView() {
        if (mPageViewHome != null && mIsInitHome) {
            mPageViewHome.refreshView();
        }
    }

    private void refreshAppView() {
        if (mPageViewApp != null && mIsInitApp) {
            // refreshGridView reads the grid that the app page's initView looks up, so the init
            // flag must be set first.
            mPageViewApp.refreshGridView();
        }
    }

    /**
     * Clears all six selection states, then selects the label and indicator whose id matches v; an
     * id that matches no tab leaves all of them cleared.
     */
    private void setTabItemState(TextView v) {
        mTabHome.setSelected(false);
        mTabApp.setSelected(false);
        mTabSetting.setSelected(false);

        mTabViewHome.setSelected(false);
        mTabViewApp.setSelected(false);
        mTabViewSetting.setSelected(false);

        if (mTabHome.getId() == v.getId()) {
            mTabHome.setSelected(true);
            mTabViewHome.setSelected(true);
        } else if (mTabApp.getId() == v.getId()) {
            mTabApp.setSelected(true);
            mTabViewApp.setSelected(true);
        } else if (mTabSetting.getId() == v.getId()) {
            mTabSetting.setSelected(true);
            mTabViewSetting.setSelected(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and among request codes only
        // REQ_CODE_BATCH_UPLOAD is handled.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQ_CODE_BATCH_UPLOAD:
                    refreshHomeView();
                    break;
            }
        }
    }
}
