/*
 * Shows the user's gifts in three pages, each a GiftListFragment given type 0, 1 or 2 in its
 * "contant_type" argument. Tab clicks and page swipes both set currentTab and go through
 * updateTabs, which colors the chosen label red, greys the others and moves the pager to that
 * page. A line under the tabs is a third of the screen wide and follows the pager while it
 * scrolls. A separate button opens GainGiftActivity, and updateCounts writes the totals for each
 * tab into the labels.
 */
package com.zebra.android.gift;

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
import com.zebra.android.bo.GiftListEntry;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.NoScrollViewPager;

/**
 * 我的礼物-3个Tab页面
 */

public class MyGiftActivity extends ActivityBase {

  public final static String TAB_CAN_USE_KEY = "TAB_CANUSE";
  public final static String TAB_USED_KEY = "TAB_USED";
  public final static String TAB_INVALID_KEY = "TAB_INVALID";

  public static void launch(Activity context) {
    Intent intent = new Intent(context, MyGiftActivity.class);
    context.startActivity(intent);
  }
  @BindView(R.id.viewpager)
  NoScrollViewPager mViewPager;

  @BindView(R.id.tv_canuse)
  TextView tv_canuse;
  @BindView(R.id.tv_invalid)
  TextView tv_invalid;
  @BindView(R.id.tv_used)
  TextView tv_used;
  @BindView(R.id.iv_tab_line)
  ImageView iv_tab_line;

  /**
   * Key of the selected tab; updateTabs handles only the three TAB_ constants, and any other value
   * leaves the tabs unchanged.
   */
  private String currentTab = TAB_CAN_USE_KEY;
  private int tabWidth;//每个tab的宽度
  private int screenWidth;//屏幕宽度

  GiftListFragment canUseFragment;
  GiftListFragment usedFragment;
  GiftListFragment invalidFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_gift);
    ButterKnife.bind(this);

    canUseFragment = createTabFragment(TAB_CAN_USE_KEY);
    usedFragment = createTabFragment(TAB_USED_KEY);
    invalidFragment = createTabFragment(TAB_INVALID_KEY);

    // The fragments must exist before the pager adapter can hand them out.
    initViewPager();
    initTabLineWidth();
  }

  private GiftListFragment createTabFragment(String tabKey){
    Bundle args = new Bundle();
    GiftListFragment fragment = null;
    // Any key other than the first two gets type 2.
    if(tabKey.equals(TAB_CAN_USE_KEY)) {
      fragment = new GiftListFragment();
      args.putInt("contant_type", 0);
    } else if (tabKey.equals(TAB_USED_KEY)) {
      fragment = new GiftListFragment();
      args.putInt("contant_type", 1);
    } else {
      fragment = new GiftListFragment();
      args.putInt("contant_type", 2);
    }
    fragment.setArguments(args);
    return fragment;
  }
  @OnClick({R.id.tv_canuse, R.id.tv_used, R.id.tv_invalid, R.id.ll_gain_free_gift})
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_canuse:
        currentTab = TAB_CAN_USE_KEY;
        break;
      case R.id.tv_used:
        currentTab = TAB_USED_KEY;
        break;
      case R.id.tv_invalid:
        currentTab = TAB_INVALID_KEY;
        break;
      // This button opens the free-gift screen and returns early, so the selected tab stays as it
      // was.
      case R.id.ll_gain_free_gift:
        GainGiftActivity.launch(this);
        return;
    }
    updateTabs(currentTab);
  }

  private void initViewPager() {
    FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override
      public int getCount() {
        return 3;
      }
      @Override
      public Fragment getItem(int position) {
        // Pages 0, 1 and 2 map to the can-use, used and invalid fragments, the same order that
        // updateTabs and onPageSelected use.
        return position == 0 ? canUseFragment : position == 1 ? usedFragment : invalidFragment;
      }
    };
    mViewPager.setAdapter(adapter);
    updateTabs(currentTab);
    mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The line's left margin is the start of the current tab plus the scrolled fraction of one
        // tab width. For example, with a 1080 px screen (tab 360), page 0 and 540 px scrolled, the
        // margin is 0 + 360*540/1080 = 180. Multiplying before dividing keeps integer precision,
        // and the formula assumes the pager spans the full screen width.
        LinearLayout.LayoutParams linearLayoutParams =(LinearLayout.LayoutParams) iv_tab_line.getLayoutParams();
        // 设置布局左边界的位置
        linearLayoutParams.leftMargin=tabWidth*position+tabWidth*positionOffsetPixels/screenWidth;
        //设置要移动到的位置
        iv_tab_line.setLayoutParams(linearLayoutParams);
      }
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);

        // Syncs currentTab with a swipe; updateTabs then sets the pager to the page it already
        // shows.
        if (position == 0) {
          currentTab = TAB_CAN_USE_KEY;
        } else if (position == 1) {
          currentTab = TAB_USED_KEY;
        } else if (position == 2) {
          currentTab = TAB_INVALID_KEY;
        }
        updateTabs(currentTab);
      }
    });
  }

  private void updateTabs(String currentTab) {

    if (TAB_CAN_USE_KEY.equals(currentTab)) {
      tv_canuse.setTextColor(getResources().getColor(R.color.gift_red));
      tv_used.setTextColor(getResources().getColor(R.color.color_gery));
      tv_invalid.setTextColor(getResources().getColor(R.color.color_gery));
      mViewPager.setCurrentItem(0);
    } else if (TAB_USED_KEY.equals(currentTab)) {
      tv_canuse.setTextColor(getResources().getColor(R.color.color_gery));
      tv_used.setTextColor(getResources().getColor(R.color.gift_red));
      tv_invalid.setTextColor(getResources().getColor(R.color.color_gery));
      mViewPager.setCurrentItem(1);
    } else if (TAB_INVALID_KEY.equals(currentTab)) {
      tv_canuse.setTextColor(getResources().getColor(R.color.color_gery));
      tv_used.setTextColor(getResources().getColor(R.color.color_gery));
      tv_invalid.setTextColor(getResources().getColor(R.color.gift_red));
      mViewPager.setCurrentItem(2);
    }
  }

  private void initTabLineWidth() {
    DisplayMetrics dpMetrics = new DisplayMetrics();
    getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
    screenWidth = dpMetrics.widthPixels;
    // Integer division can leave up to 2 px uncovered by the three tabs; for example, 1082 px
    // gives 360 px per tab with 2 px left over.
    tabWidth = screenWidth / 3;

    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_tab_line.getLayoutParams();
    lp.width = tabWidth;
    iv_tab_line.setLayoutParams(lp);
  }

  public void updateCounts(GiftListEntry entry) {
    // Each label becomes its name followed by the count in brackets, so a can-use total of 5 shows
    // as the can-use text followed by (5).
    tv_canuse.setText(getString(R.string.gift_can_use) + "(" + String.valueOf(entry.getUsefulTotal()) + ")");
    tv_used.setText(getString(R.string.gift_used) + "(" + String.valueOf(entry.getUsedTotal()) + ")");
    tv_invalid.setText(getString(R.string.gift_invalid) + "(" + String.valueOf(entry.getUselessTotal()) + ")");
  }
}
