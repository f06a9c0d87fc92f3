/*
 * Holds two pages in a non-scrolling ViewPager: the movement history and a discount movement list.
 * Tab text colours and a half-width underline follow the selection. The starting tab comes from
 * the "contant_flag" extra. Tab clicks and page selections both go through selectTab, which keeps
 * currentTab, the colours and the pager in step. Activity results are forwarded to the movement
 * fragment.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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

public class MyJoinMovementActivity extends ActivityBase {

    /**
     * The only values selectTab acts on; any other string leaves the pager and colours unchanged.
     */
    public static final String TAB_MOVEMENT_KEY = "TAB_MOVEMENT";
    public static final String TAB_DISCOUNT_KEY = "TAB_DISCOUNT";

    @BindView(R.id.iv_tab_line) ImageView iv_tab_line;
    @BindView(R.id.viewpager) NoScrollViewPager mViewPager;
    @BindView(R.id.tv_detail_all) TextView tv_detail_all;
    @BindView(R.id.tv_detail_out) TextView tv_detail_out;

    /**
     * Half the screen width in pixels, used for both the underline width and its offset per page.
     */
    private int tabLineWidth;
    private int screenWidth;
    MovementHistoryFragment movementFragment;
    DiscountMovementListFragment discountFragment;

    private String currentTab = TAB_MOVEMENT_KEY;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyJoinMovementActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The flag should be one of the tab keys; an unknown non-empty value keeps the first page and
     * the layout's default colours.
     */
    public static void startWithFlag(Activity activity, String flag) {
        Intent intent = new Intent(activity, MyJoinMovementActivity.class);
        intent.putExtra("contant_flag", flag);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_movement);
        ButterKnife.bind(this);

        currentTab = getIntent().getStringExtra("contant_flag");
        if(TextUtils.isEmpty(currentTab)){
            currentTab = TAB_MOVEMENT_KEY;
        }

        // The movement fragment reuses the one the pager restored, if any. Both fragments are
        // returned by getItem for every request of their position.
        Fragment restoredMovement = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + mViewPager.getId() + ":0");
        // The discount fragment is always freshly created, while the movement fragment may be a
        // restored one.
        movementFragment = restoredMovement instanceof MovementHistoryFragment
                ? (MovementHistoryFragment) restoredMovement : new MovementHistoryFragment();
        discountFragment = new DiscountMovementListFragment();

        // The pager and initial tab are set up before the underline width is measured.
        setupViewPager();
        initTabLineWidth();
    }

    /**
     * Clicks on any other id keep the current tab and simply reapply it.
     */
    @OnClick({R.id.tv_detail_all, R.id.tv_detail_out})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_detail_all://已参加
                currentTab = TAB_MOVEMENT_KEY;
                break;
            case R.id.tv_detail_out:
                currentTab = TAB_DISCOUNT_KEY;
                break;
        }
        selectTab(currentTab);
    }

    private void setupViewPager() {
        // getItem hands back the activity's own fragment fields rather than creating new ones.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? movementFragment : discountFragment;


            }
        };
        mViewPager.setAdapter(adapter);
        selectTab(currentTab);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offset grows with the swipe; for example, on a 1080-pixel screen, position 0
                // with 540 pixels scrolled gives 540 * 540 / 1080 = 270. Multiplying before
                // dividing keeps integer precision.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_tab_line.getLayoutParams();
                params.leftMargin = tabLineWidth * position + tabLineWidth * positionOffsetPixels / screenWidth;
                iv_tab_line.setLayoutParams(params);
            }

            // Keeps currentTab in step with swipes or programmatic page changes, and only
            // positions 0 and 1 are mapped.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0) {
                    currentTab = TAB_MOVEMENT_KEY;
                } else if (position == 1) {
                    currentTab = TAB_DISCOUNT_KEY;
                }
                selectTab(currentTab);
            }
        });
    }

    /**
     * The active tab is green and the other grey, and the pager moves to the matching page.
     */
    private void selectTab(String key){
        if(TAB_MOVEMENT_KEY.equals(key)){//参加的活动
            tv_detail_all.setTextColor(getResources().getColor(R.color.text_color_green));
            tv_detail_out.setTextColor(getResources().getColor(R.color.color_gery));
            mViewPager.setCurrentItem(0);
        } else if(TAB_DISCOUNT_KEY.equals(key)){
            tv_detail_all.setTextColor(getResources().getColor(R.color.color_gery));
            tv_detail_out.setTextColor(getResources().getColor(R.color.text_color_green));
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Reads the display width in pixels and sizes the underline to half of it, one tab's width.
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        tabLineWidth = screenWidth / 2;

        LinearLayout.LayoutParams tabLineParams = (LinearLayout.LayoutParams) iv_tab_line.getLayoutParams();
        tabLineParams.width = tabLineWidth;
        iv_tab_line.setLayoutParams(tabLineParams);
    }

    /**
     * Every result is passed straight to movementFragment; the discount fragment receives none
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(movementFragment!=null){
            movementFragment.onActivityResult(requestCode,resultCode,data);
        }

    }
}
