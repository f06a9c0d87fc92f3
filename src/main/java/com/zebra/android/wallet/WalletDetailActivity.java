/*
 * Shows wallet entries in three paged tabs, all, in and out. Each tab is a WalletDetailTabFragment
 * told its filter by an int "contant_type" argument of 0, 1 or 2. currentTab holds the selected
 * tag. Tab label clicks and page swipes both set it and call updateTabSelection, which recolours
 * the labels and moves the pager. An indicator line under the labels follows the pager: its width
 * depends on the language, and its left margin is recomputed on every scroll. onCreate binds the
 * views before the fragments, pager and line are set up, because those steps use the bound fields.
 */
package com.zebra.android.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.NoScrollViewPager;

import app.account.Language;

import common.ScreenUtils;

/**
 * Wallet detail
 */
public class WalletDetailActivity extends ActivityBase {

    /**
     * tab name
     */
    public static final String TAB_ALL_TAG = "TAB_ALL";
    /**
     * Tags compared by updateTabSelection and createTabFragment.
     */
    public static final String TAB_IN_TAG = "TAB_IN";
    public static final String TAB_OUT_TAG = "TAB_OUT";

    /**
     * Built once in onCreate; the pager adapter's getItem returns these same instances.
     */
    WalletDetailTabFragment tabAllFragment;
    WalletDetailTabFragment tabInFragment;
    WalletDetailTabFragment tabOutFragment;

    @BindView(R.id.viewpager)
    NoScrollViewPager mViewPager;

    @BindView(R.id.tv_detail_all)
    TextView tv_detail_all;

    @BindView(R.id.tv_detail_in)
    TextView tv_detail_in;

    @BindView(R.id.tv_detail_out)
    TextView tv_detail_out;

    @BindView(R.id.iv_tab_line)
    ImageView iv_tab_line;

    /**
     * Width of the indicator in pixels. It is also the distance the indicator moves per page; set
     * in setupTabLine.
     */
    private int tabLineWidth;

    /**
     * Window width in pixels, used as the divisor for the scroll offset in onPageScrolled.
     */
    private int screenWidth;

    // 当前tab的标签，默认为TAB_ALL_TAG
    private String currentTab = TAB_ALL_TAG;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, WalletDetailActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet_detail);

        // Binding must follow setContentView, since the view lookups need the inflated layout.
        ButterKnife.bind(this);

        tabAllFragment = createTabFragment(TAB_ALL_TAG);
        tabInFragment = createTabFragment(TAB_IN_TAG);
        tabOutFragment = createTabFragment(TAB_OUT_TAG);

        setupViewPager();
        setupTabLine();
    }

    private WalletDetailTabFragment createTabFragment(String tabName) {
        WalletDetailTabFragment fragment;
        Bundle bundle = new Bundle();
        // Any tag other than all or in becomes the out tab, with type 2.
        if (tabName.equals(TAB_ALL_TAG)) {
            fragment = new WalletDetailTabFragment();
            bundle.putInt("contant_type", 0);// all
        } else if (tabName.equals(TAB_IN_TAG)) {
            fragment = new WalletDetailTabFragment();
            bundle.putInt("contant_type", 1);// in
        } else {
            fragment = new WalletDetailTabFragment();
            bundle.putInt("contant_type", 2);// out
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    @OnClick({R.id.bt_left, R.id.tv_detail_all, R.id.tv_detail_in, R.id.tv_detail_out})
    public void onClick(View v) {
        int id = v.getId();
        // Back leaves currentTab as it is, so the call below only reapplies the current tab before
        // the activity closes.
        if (id == R.id.bt_left) { // back
            finish();
        } else if (id == R.id.tv_detail_all) { // all
            currentTab = TAB_ALL_TAG;
        } else if (id == R.id.tv_detail_in) { // in
            currentTab = TAB_IN_TAG;
        } else if (id == R.id.tv_detail_out) { // out
            currentTab = TAB_OUT_TAG;
        }

        updateTabSelection(currentTab);
    }

    // set viewpager
    private void setupViewPager() {
        final FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return 3; // all in out
            }

            @Override
            public Fragment getItem(int index) {
                // Indexes 0, 1 and 2 map to all, in and out; any other index returns the out
                // fragment.
                if (index == 0) {
                    return tabAllFragment;
                } else if (index == 1) {
                    return tabInFragment;
                } else {
                    return tabOutFragment;
                }
            }
        };

        mViewPager.setAdapter(fragmentPagerAdapter);
        // The selection is applied before the listener is added, so this first setCurrentItem
        // doesn't reach onPageSelected.
        updateTabSelection(currentTab);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_tab_line.getLayoutParams();
                // Margin equals tabLineWidth × position plus tabLineWidth × positionOffsetPixels /
                // screenWidth, in integer arithmetic. For example, with a 180 px line on a 1080 px
                // screen, halfway from page 0 to page 1 (540 px) gives 0 + 180 × 540 / 1080 = 90.
                // Multiplying before dividing keeps the fraction from truncating to zero.
                lp.leftMargin = tabLineWidth * position + tabLineWidth * positionOffsetPixels
                        / screenWidth;
                iv_tab_line.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Uses the same position-to-tag mapping as getItem. The setCurrentItem in
                // updateTabSelection then targets the page already selected.
                if (position == 0) {
                    currentTab = TAB_ALL_TAG;
                } else if (position == 1) {
                    currentTab = TAB_IN_TAG;
                } else if (position == 2) {
                    currentTab = TAB_OUT_TAG;
                }

                updateTabSelection(currentTab);
            }

        });
    }

    /**
     * update select tab
     *
     * @param tabTag tag of the tab to select
     */
    private void updateTabSelection(String tabTag) {
        // Colours exactly one label green and the others black, then shows the matching page; a
        // tag matching none of the three changes nothing.
        if (TAB_ALL_TAG.equals(tabTag)) {
            tv_detail_all.setTextColor(getResources().getColor(R.color.text_color_green));
            tv_detail_in.setTextColor(getResources().getColor(R.color.text_color_black));
            tv_detail_out.setTextColor(getResources().getColor(R.color.text_color_black));
            mViewPager.setCurrentItem(0);
        } else if (TAB_IN_TAG.equals(tabTag)) {
            tv_detail_all.setTextColor(getResources().getColor(R.color.text_color_black));
            tv_detail_in.setTextColor(getResources().getColor(R.color.text_color_green));
            tv_detail_out.setTextColor(getResources().getColor(R.color.text_color_black));
            mViewPager.setCurrentItem(1);
        } else if (TAB_OUT_TAG.equals(tabTag)) {
            tv_detail_all.setTextColor(getResources().getColor(R.color.text_color_black));
            tv_detail_in.setTextColor(getResources().getColor(R.color.text_color_black));
            tv_detail_out.setTextColor(getResources().getColor(R.color.text_color_green));
            mViewPager.setCurrentItem(2);
        }
    }

    // set up the tab indicator line
    private void setupTabLine() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width is read from the default display's metrics; onPageScrolled divides by
        // it.
        screenWidth = dm.widthPixels;

        Language language = Language.fromContext(this);
        // English labels get a 60 dp line and every other language a 50 dp line, converted to
        // pixels by dpToPx.
        if (language == Language.EN) {
            tabLineWidth = ScreenUtils.dpToPx(getApplicationContext(), 60);
        } else {
            tabLineWidth = ScreenUtils.dpToPx(getApplicationContext(), 50);
        }

        // Only the width is set here; the left margin is left to onPageScrolled.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_tab_line.getLayoutParams();
        lp.width = tabLineWidth;
        iv_tab_line.setLayoutParams(lp);
    }
}
