/*
 * Browses movements by class, with a horizontal strip of class banners above a ViewPager holding
 * one MovementClassFragment per class. Banner taps and page swipes are kept in step:
 * onClassSelected moves the pager, and the pager's page listener moves and re-highlights the
 * strip. A single MovementSearchData object is shared by all pages; sort and filter changes modify
 * it and push it to every cached fragment. The selected class and the search data survive
 * recreation through the bundle, while the class list is always read again from the intent.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.account.SessionManager;
import app.dialog.BottomButtonDialog;
import session.Session;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zebra.android.R;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.bo.MovementSearchData;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.TopTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendMovementListActivity extends ActivityBase implements ClassBannerAdapter.OnClassSelectedListener,
  TopTitleView.TopTitleClickListener {
  /**
   * Both fields are filled by ButterKnife.bind; initViews then looks up the RecyclerView again by
   * id.
   */
  @BindView(R.id.recyclerview) RecyclerView mRecyclerView;

  @BindView(R.id.viewpager) ViewPager mViewPager;
  private Session session;
  private List<MovementClass> classes;
  private MovementClass selectedClass;
  private ClassBannerAdapter classAdapter;
  private MovementSearchData searchData;
  /** 排序 */
  private SwitchOrderHelper sortPopup = null;
  private final SwitchOrderHelper.OnOrderSelectedListener sortListener = new SwitchOrderHelper.OnOrderSelectedListener() {
    @Override
    public void onOrderSelected(int type, String order) {
      // Sort types are stored shifted by one, so type 0 becomes sortIndex 1. Only fragments
      // already in the adapter's cache receive the update.
      searchData.sortIndex = type + 1;

      for (MovementClassFragment f : pagerAdapter.getFragments().values()) {
        f.updateSearchData(searchData);
      }
    }
  };
  /** 搜索. */
  private MovementFilterDialog filterDialog;
  /** 监听筛选器发生变化. */
  private final BottomButtonDialog.ItemSelectListener filterListener = new BottomButtonDialog.ItemSelectListener() {
    @Override
    public void onItemSelected(View v, int itemIndex, String itemText, Object extra) {
      if (itemIndex == 0 && searchData.sortIndex == 0) {
        // 当前和现有相同
        return;
      } else if (searchData.sortIndex == itemIndex + 1) {
        return;
      }

      searchData.sortIndex = itemIndex + 1;
      for (MovementClassFragment f : pagerAdapter.getFragments().values()) {
        f.updateSearchData(searchData);
      }
    }
  };
  private MovementPagerAdapter pagerAdapter;

  /**
   * The class list is cast to ArrayList, so callers must pass one or the cast fails.
   */
  public static void start(final Activity activity, MovementClass clazz, List<MovementClass> classes) {
    Intent intent = new Intent(activity, RecommendMovementListActivity.class);
    intent.putExtra("constant_data", clazz);
    intent.putParcelableArrayListExtra("cloudconstant_data", (ArrayList<MovementClass>) classes);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(final Bundle savedState) {
    super.onCreate(savedState);
    setContentView(R.layout.activity_movement_recommend);
    session = SessionManager.getSession(this);

    classes = getIntent().getParcelableArrayListExtra("cloudconstant_data");
    if (savedState != null) {
      selectedClass = savedState.getParcelable("state_data");
      searchData = savedState.getParcelable("state_data1");
    } else {
      selectedClass = getIntent().getParcelableExtra("constant_data");
      searchData = new MovementSearchData();
    }

    // Binding runs after setContentView, so the layout views exist when they are looked up.
    ButterKnife.bind(this);
    initViews(savedState);
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    if (selectedClass != null) {
      outState.putParcelable("state_data", selectedClass);
    }
    if (searchData != null) {
      outState.putParcelable("state_data1", searchData);
    }
  }

  @Override
  public void onBackPressed() {
    // Back leaves only when no filter dialog exists or it reports no pending changes; otherwise
    // the press is swallowed.
    if (!(filterDialog != null && filterDialog.isDirty())) {
      super.onBackPressed();
    }
  }

  /**
   * 初始化。
   */
  private void initViews(final Bundle savedState) {
    final TopTitleView titlebar = (TopTitleView) findViewById(R.id.title_bar);
    titlebar.setTitle(R.string.movement_class);
    titlebar.setRightButtonText(R.string.match_sift);
    titlebar.setRightButton2Text(getString(R.string.sort));
    titlebar.setTopTitleViewClickListener(this);

    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    mRecyclerView.setHasFixedSize(true);
    final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mRecyclerView.setLayoutManager(mLayoutManager);

    classAdapter = new ClassBannerAdapter(RecommendMovementListActivity.this, classes, RecommendMovementListActivity.this);
    mRecyclerView.setAdapter(classAdapter);
    classAdapter.setSelectedClass(selectedClass);
    // classes must be non-null here; an empty list hides the banner strip.
    mRecyclerView.setVisibility(classes.isEmpty() ? View.GONE : View.VISIBLE);

    setupViewPager(classes);
    int selectedPos = -1;
    if (selectedClass != null) {
      // Matching is by id rather than by object, since selectedClass may come from the bundle or
      // the intent as a separate instance.
      for (int i = 0; i < classes.size(); i++) {
        if (classes.get(i).getId() == selectedClass.getId()) {
          selectedPos = i;
          break;
        }
      }
    }

    // Position 0 is already the pager's default page, and -1 means no match, so only later
    // positions need moving.
    if (selectedPos > 0) {
      mRecyclerView.scrollToPosition(selectedPos);
      scrollToCenter(selectedPos);
      mViewPager.setCurrentItem(selectedPos);
    }
    // Added after the initial positioning, so the setup jump does not run this listener.
    mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        mRecyclerView.scrollToPosition(position);
        scrollToCenter(position);
        // Keeps selectedClass in step with swipes so that the saved state and later banner taps
        // compare against the visible page.
        selectedClass = classes.get(position);
        classAdapter.setSelectedClass(selectedClass);
        classAdapter.notifyDataSetChanged();
      }
    });
  }

  private void setupViewPager(List<MovementClass> classes) {
    pagerAdapter = new MovementPagerAdapter(getSupportFragmentManager(), classes);
    mViewPager.setAdapter(pagerAdapter);

  }

  @Override
  public void onClassSelected(MovementClass movementClass, int position) {
    scrollToCenter(position);
    if (selectedClass == null && movementClass == null) {
      return;
    }
    if (selectedClass != null && movementClass != null && selectedClass.getId() == movementClass.getId()) {
      return;
    }

    this.selectedClass = movementClass;
    classAdapter.setSelectedClass(selectedClass);
    classAdapter.notifyDataSetChanged();
    mViewPager.setCurrentItem(position);
  }

  /**
   * Pushes the target away from the strip's edges. With items 3 to 7 visible (half of 5 is 2), pos
   * 3 scrolls to 1, pos 7 scrolls to 9, and pos 5 scrolls to 5.
   */
  private void scrollToCenter(int pos) {
    final LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
    int lastPos = mLayoutManager.findLastVisibleItemPosition();
    int firstPos = mLayoutManager.findFirstVisibleItemPosition();
    int remainCount = lastPos - firstPos + 1;
    if (pos - firstPos < remainCount / 2) {
      int needDistance = (remainCount / 2 - (pos - firstPos));
      pos = firstPos - needDistance;
      mRecyclerView.scrollToPosition(pos);
    } else if (lastPos - pos < remainCount / 2) {
      int needDistance = (remainCount / 2 - (lastPos - pos));
      pos = needDistance + lastPos;
      mRecyclerView.scrollToPosition(pos);
    } else {
      mRecyclerView.scrollToPosition(pos);
    }
  }

  @Override
  public void onTitleBarClick(TopTitleView view, View v, int visibleId) {
    // Ids 0, 1 and 2 are back, filter and sort. Both pop-ups are created on first use and reused
    // after that, so the filter dialog keeps its state between openings.
    if (visibleId == 0) {
      finish();
    } else if (visibleId == 1) {
      if (filterDialog == null) {
        filterDialog = new MovementFilterDialog(RecommendMovementListActivity.this, session);
      }
      filterDialog.show(view, searchData);
    } else if (visibleId == 2) {
      if (sortPopup == null) {
        sortPopup = new SwitchOrderHelper(RecommendMovementListActivity.this);
        sortPopup.setOnOrderSelectedListener(sortListener);
      }
      sortPopup.show();
    }
  }

  /**
   * 更新搜索条件。
   */
  public void updateSearchFilter(int indexOfType, int indexOfScope, int indexOfDistrict, int indexOfPrice) {
    // The four indices are stored as given into timeOption, priceOption, minPrice and maxPrice. An
    // unchanged set returns without refreshing any fragment.
    if (searchData.timeOption == indexOfType && searchData.priceOption == indexOfScope
      && searchData.minPrice == indexOfDistrict && searchData.maxPrice == indexOfPrice) {
      return;
    }

    searchData.timeOption = indexOfType;
    searchData.priceOption = indexOfScope;
    searchData.minPrice = indexOfDistrict;
    searchData.maxPrice = indexOfPrice;

    for (MovementClassFragment f : pagerAdapter.getFragments().values()) {
      f.updateSearchData(searchData);
    }
  }

  private class MovementPagerAdapter extends FragmentPagerAdapter {
    private final List<MovementClass> classes;
    /**
     * Keys rely on MovementClass's own equals and hashCode. Only fragments present here receive
     * search updates.
     */
    private final Map<MovementClass, MovementClassFragment> fragmentCache = new HashMap<MovementClass, MovementClassFragment>();

    public MovementPagerAdapter(FragmentManager fm, List<MovementClass> classes) {
      super(fm);
      this.classes = classes;
    }

    @Override
    public Fragment getItem(int position) {
      MovementClass clazz = classes.get(position);
      MovementClassFragment f = fragmentCache.get(clazz);
      if (f == null) {
        f = new MovementClassFragment();
        Bundle params = new Bundle();
        params.putParcelable("constant_data", clazz);
        params.putParcelable("constant_key", searchData);
        f.setArguments(params);
        fragmentCache.put(clazz, f);
      }
      return f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // After recreation, the fragment manager can return a restored fragment without calling
      // getItem, so it is cached here so that search updates still reach it.
      Object f = super.instantiateItem(container, position);
      fragmentCache.put(classes.get(position), (MovementClassFragment) f);
      return f;
    }

    @Override
    public int getCount() {
      return classes.size();
    }

    @Override
    public long getItemId(int position) {
      // Uses the class id as the item id, which ties each fragment's tag in the manager to its
      // class rather than to its position.
      return classes.get(position).getId();
    }


    @Override
    public CharSequence getPageTitle(int position) {
      return classes.get(position).getName();
    }

    public MovementClassFragment getFragment(MovementClass clazz) {
      return fragmentCache.get(clazz);
    }

    public Map<MovementClass, MovementClassFragment> getFragments() {
      return fragmentCache;
    }
  }
}
