/*
 * Builds a discover screen: a pull-to-refresh layout wraps a header pager whose header holds a
 * rotating banner and a paged grid of activity classes, with four tabbed list fragments below it.
 * onCreate calls refreshData, which reloads the attached list fragments and starts a LoadDataTask
 * unless one is already running. The task fetches banner and class lists off the main thread and
 * hands each result to onProgressUpdate, which fills the lists shared by reference with the
 * adapters. The city comes from the session; if none is set, a LocationHelper runs between
 * onResume and onPause and fills the city label until a city is shown or picked through
 * CityActivity, which saves the city, reloads and posts it to other listeners.
 */
package com.zebra.android.ui.tab;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.jude.rollviewpager.RollPagerView;
import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.DiscoverRotate;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.bo.MovementClassListEntry;
import com.zebra.android.circle.CircleActivity;
import com.zebra.android.data.CityRepository;
import com.zebra.android.gift.GiftDialogActivity;
import com.zebra.android.gift.GiftTask;
import com.zebra.android.movement.ClassMovementListActivity;
import com.zebra.android.movement.DiscountMovementListActivity;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.ui.BarCodeCheckActivity;
import com.zebra.android.ui.CalendarActivity;
import com.zebra.android.ui.CityActivity;
import com.zebra.android.ui.SearchActivity;
import com.zebra.android.ui.StatusBarHelper;
import com.zebra.android.ui.WebActivity;
import com.zebra.android.ui.base.BaseFragment;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.util.LocationHelper;
import com.zebra.android.view.magicheaderviewpager.HeaderPagerAware;
import com.zebra.android.view.magicheaderviewpager.HeaderPagerListener;
import com.zebra.android.view.magicheaderviewpager.MagicHeaderViewPager;
import com.zebra.android.view.magicheaderviewpager.PagerSlidingTabStrip;

import app.account.AppEvent;
import app.account.EventListener;
import app.account.EventPoster;
import app.account.Language;
import app.account.SessionManager;
import app.account.SessionManager2;

import session.AccountStore;
import session.Session;

import app.api.ActivityApi;
import app.api.DiscoverApi;

import app.movement.list.BaseMovementListFragment;
import app.movement.list.ListFragmentFactory;

import app.http.RequestResult;

import executor.BackgroundExecutor;

import common.ScreenUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import banner.BannerAdapterBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.zebra.android.view.magicheaderviewpager.MagicHeaderFragment;

/**
 * Acts as click listener for the title bar views, item listener for both class grids, location
 * listener for LocationHelper and subscriber to the app event poster.
 */
public class DiscoverFragment2 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        LocationHelper.LocationListener,
        EventListener {

    private RollPagerView rollPager;
    private PtrClassicFrameLayout refreshLayout;
    private TextView cityText;
    private TextView searchText;
    private View titleBar, searchLayout, headerView, cityLayout;
    private MagicHeaderViewPager headerPager;
    private TabPagerAdapter tabAdapter;
    private View statusBarView;
    private LocationHelper locationHelper;
    private ImageView calendarIcon;
    private int pageIndex;
    /**
     * Passed to CityActivity.start and matched in onActivityResult, so both sides must use this
     * same value.
     */
    private final int cityRequestCode = 2;
    private Session session;

    private final int pageCount = 3;
    private ImageView pageDot0, pageDot1;
    private LinearLayout pageSelectLayout;

    private AccountStore accountStore;
    private ClassGridAdapter firstGridAdapter, secondGridAdapter;
    private RotateBannerAdapter rotateAdapter;
    /**
     * Passed as the second progress value so onProgressUpdate can tell a banner list from a
     * keyword list; the match uses equals, not identity.
     */
    private final String rotateType = "TYPE_ROTATE", keywordType = "TYPE_KEYWORD";

    /**
     * Shared by reference with rotateAdapter, so updateRotate must clear and refill it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private final List<DiscoverRotate> rotateList = new ArrayList<>();

    /**
     * Filled by updateMovementClasses: the first list takes the first eight classes and the second
     * takes the rest.
     */
    private final List<MovementClass> firstClassList = new ArrayList<>(), secondClassList = new ArrayList<>();
    private final List<String> keywordList = new ArrayList<>();
    private boolean loadingEnabled = true;
    private final Random random = new Random();
    private GridView firstGrid, secondGrid;
    /**
     * Backing list of viewPagerAdapter; it holds firstGrid and, only when there are more than
     * eight classes, secondGrid as well.
     */
    private final List<GridView> pageViews = new ArrayList<>();
    /**
     * Stays true until a load returns a non-null result; while true the task makes the extra
     * first-load requests and onLoaded runs checkGift.
     */
    private boolean needRemoteLoad = true;
    private ViewPager viewPager;

    /**
     * Each page is one of the grid views itself, so instantiateItem returns the view as the page
     * key and isViewFromObject compares by identity.
     */
    private PagerAdapter viewPagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // pageViews can be rebuilt with fewer pages while the ViewPager still holds an old
            // position; without this bound check get() would throw IndexOutOfBoundsException.
            if (position < pageViews.size()) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

    };


    /**
     * Non-null while a load is in flight; refreshData uses it to refuse a second concurrent task,
     * and onLoaded sets it back to null.
     */
    private LoadDataTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A location lookup is only set up when the session has no city; with a stored city
        // locationHelper stays null and onResume and onPause skip it.
        session = SessionManager.getSession(getActivity());
        if (session.getCity() == null) {
            locationHelper = new LocationHelper(getActivity());
            locationHelper.setLocationListener(this);
        }


        // The adapter is built before any view exists and wraps rotateList, so data that arrives
        // later only needs a notifyDataSetChanged.
        rotateAdapter = new RotateBannerAdapter(getActivity(), rotateList);

        // The first load starts here, before onCreateView; its results reach the views later
        // through onProgressUpdate on the main thread.
        refreshData();
        // Registered here and unregistered in onDestroy, so events are delivered for the whole
        // fragment lifetime, including while its view is torn down.
        EventPoster.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_viewpager, null);


        bindViews(rootView);

        initHeader(rootView);

        initBanner();

        initGrids(rootView);

        requestLocationPermission();

        return rootView;
    }


    private void bindViews(View rootView) {

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pulltorefresh_layout);
        // Keeps a sideways swipe on the banner or the class pager from starting a pull-to-refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout pFrameLayout) {
                // When refreshData starts no new load, refreshComplete() is called at once here;
                // otherwise onLoaded calls it once a load finishes.
                if (!refreshData()) {
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout pFrameLayout, View view, View view1) {
                // A pull is only allowed when the list in the current tab is scrolled to its very
                // top, so pulling down inside a scrolled list scrolls it instead.
                return headerPager.getCurrentInnerScroller().getInnerScrollY() == 0;
            }
        });

        titleBar = rootView.findViewById(R.id.title_bar);
        cityText = (TextView) rootView.findViewById(R.id.bt_city);
        cityLayout = rootView.findViewById(R.id.ll_city);
        searchLayout = rootView.findViewById(R.id.ll_search);
        searchText = (TextView) rootView.findViewById(R.id.tv_search);
        calendarIcon = (ImageView) rootView.findViewById(R.id.iv_calendar);

        cityLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        titleBar.setOnClickListener(this);
        calendarIcon.setOnClickListener(this);

        statusBarView = rootView.findViewById(R.id.view_status_bar);
        StatusBarHelper.setupStatusBarView(getContext(), statusBarView);

        // keywordList is a field and outlives the view, so a recreated view shows a random saved
        // keyword as the search hint at once.
        if (keywordList.size() > 0) {
            searchText.setText(keywordList.get(random.nextInt(keywordList.size())));
        }

        City city = session.getCity();
        if (city != null) {
            // Showing the City also sets its object tag, which later stops onLocationResult from
            // overwriting the label.
            showCity(city);
        }
    }

    private void initHeader(View rootView) {
        headerPager = new MagicHeaderViewPager(getActivity()) {
            @Override
            protected void initTabsArea(LinearLayout tabContainer) {
                ViewGroup layoutTabs = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.layout_tabs, null);
                // The value is the screen width; the tab strip height is 37/375 of it, e.g. width
                // 1080 gives 1080*37/375 = 106 px after integer division.
                int height = ScreenUtils.getScreenWidth(getActivity());
                // -1 is MATCH_PARENT, so the tab strip spans the full width.
                tabContainer.addView(layoutTabs, new LinearLayout.LayoutParams(-1, height * 37 / 375));
                PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) layoutTabs.findViewById(R.id.tabs);
                tabs.setAllCaps(false);
                tabs.setShowAllTabInScreen(true);
                tabs.setTabPaddingLeftRight(12);
                tabs.setTabTypeface(null, 0);
                tabs.setTextColorResource(R.color.color_gery);
                tabs.setTabTextSelectedColorResource(R.color.text_color_green);
                tabs.setTextSize(ScreenUtils.dpToPx(getActivity(), 13));
                tabs.setIndicatorSize(ScreenUtils.dpToPx(getActivity(), 24), 4);
                setTabsArea(layoutTabs);
                setPagerSlidingTabStrip(tabs);
            }
        };

        LinearLayout parentLayout = (LinearLayout) rootView.findViewById(R.id.mhvp_parent);
        LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(-1, -1);
        parentLayout.addView(headerPager, layoutLp);
        // The tab fragments are managed by the activity's fragment manager, not a child manager of
        // this fragment.
        tabAdapter = new TabPagerAdapter(getActivity().getSupportFragmentManager());
        headerPager.setPagerAdapter(tabAdapter);
    }

    private void initBanner() {

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_viewpager_list_header, null);
        headerPager.addHeaderView(headerView);
        rollPager = (RollPagerView) headerView.findViewById(R.id.ll_gallery_view);
        int width = ScreenUtils.getScreenWidth(getActivity());
        ViewGroup.LayoutParams params = rollPager.getLayoutParams();
        // The banner height keeps a 180:375 ratio to the screen width, e.g. 1080 wide gives
        // 1080*180/375 = 518 px; RotateBannerAdapter sizes its images the same way.
        params.height = width * 180 / 375;

        rollPager.setLayoutParams(params);

        rollPager.setAnimationDurtion(1000);
        // INVISIBLE rather than GONE keeps the banner's space, so the header height does not jump
        // when banners arrive.
        if (rotateAdapter.getCount() > 0) {
            rollPager.setVisibility(View.VISIBLE);
        } else {
            rollPager.setVisibility(View.INVISIBLE);
        }
        rollPager.setAdapter(rotateAdapter);
        rollPager.setOnItemClickListener(new com.jude.rollviewpager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // getRotateAt wraps the position by the list size, so a looping banner position
                // still maps to a real entry.
                DiscoverRotate rotate = rotateAdapter.getRotateAt(position);
                // Type 2 opens CircleActivity and type 1 opens MovementActivity, both with the
                // object id; type 4 opens the link in WebActivity; any other type, or an empty id
                // or link, does nothing.
                if (rotate.getType() == 2 && !TextUtils.isEmpty(rotate.getObjectId())) {
                    CircleActivity.launch(getActivity(), rotate.getObjectId());
                } else if (rotate.getType() == 1 && !TextUtils.isEmpty(rotate.getObjectId())) {
                    // Only the id is set, so MovementActivity gets a Movement carrying nothing but
                    // the id.
                    Movement movement = new Movement();
                    movement.setId(rotate.getObjectId());
                    MovementActivity.launch(getActivity(), movement);
                } else if (rotate.getType() == 4 && !TextUtils.isEmpty(rotate.getLinkUrl())) {
                    WebActivity.start(getActivity(), rotate.getDescription(), rotate.getLinkUrl());
                }
            }
        });
    }


    /**
     * 初始化ViewPager以及分类广场的两个Grid
     */
    private void initGrids(View mainView) {

        // The grids are built here but only put into the ViewPager by updateMovementClasses and
        // setupPager once class data arrives.
        firstGridAdapter = new ClassGridAdapter(getActivity(), firstClassList);
        secondGridAdapter = new ClassGridAdapter(getActivity(), secondClassList);
        viewPager = (ViewPager) mainView.findViewById(R.id.viewpager);
        pageDot0 = (ImageView) mainView.findViewById(R.id.page0_select);
        pageDot1 = (ImageView) mainView.findViewById(R.id.page1_select);
        pageSelectLayout = (LinearLayout) mainView.findViewById(R.id.page_select);
        firstGrid = (GridView) View.inflate(getContext(), R.layout.share_grid, null);
        secondGrid = (GridView) View.inflate(getContext(), R.layout.share_grid, null);

        // The page dots stay hidden until updateMovementClasses knows whether there is a second
        // page.
        pageSelectLayout.setVisibility(View.INVISIBLE);

        firstGrid.setAdapter(firstGridAdapter);
        secondGrid.setAdapter(secondGridAdapter);
        firstGrid.setOnItemClickListener(this);
        secondGrid.setOnItemClickListener(this);


        firstGrid.setHorizontalSpacing(0);
        firstGrid.setVerticalSpacing(0);
        secondGrid.setHorizontalSpacing(0);
        secondGrid.setVerticalSpacing(0);
    }


    /**
     * headerPager is null until onCreateView has run, so the check lets callers invoke this at any
     * time; it only scrolls when the current list is not already at the top.
     */
    public void resetHeaderScroll() {
        if (headerPager != null && !headerPager.getCurrentInnerScroller().isScrolledToTop()) {
            headerPager.getCurrentInnerScroller().scrollToTop();
        }
    }


    /**
     * Runs after each class update; setting the adapter again makes the ViewPager rebuild its
     * pages from the current pageViews, and the page listener is replaced each time.
     */
    private void setupPager() {
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // pageViews holds at most two grids, so only positions 0 and 1 need a dot state.
                switch (position) {
                    case 0:
                        pageDot0.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_point_focused));
                        pageDot1.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_point_unfocused));
                        break;
                    case 1:
                        pageDot0.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_point_unfocused));
                        pageDot1.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_point_focused));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_city) {
            // Started from the fragment with a request code so the chosen city comes back to this
            // fragment's onActivityResult.
            CityActivity.start(this, cityRequestCode);
        } else if (id == R.id.iv_calendar) {
            CalendarActivity.start(getActivity());
        } else if (id == R.id.ll_search) {
            SearchActivity.start(getActivity());
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (locationHelper != null) {
            locationHelper.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPoster.getInstance().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 126 is handled: on grant it opens the barcode scanner, otherwise it
        // shows a toast; an empty result array is ignored.
        if (requestCode == 126 && grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                BarCodeCheckActivity.launchScanner(getActivity());
            } else {
                ScreenUtils.showToast((Context) getActivity(), R.string.fail_take_photo);
            }

        }
    }


    private void requestLocationPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The permission is only requested when AccountStore says it may be asked, so a denied
            // request is not necessarily repeated on each view creation.
            if (AccountStore.canRequestLocationPermission(getActivity())) {
                AccountStore.requestLocationPermission(getActivity());
            }
        }
    }

    private void saveCity(City city) {
        // Stored in the session so the next LoadDataTask reads this city's id.
        session.setCity(city);

        showCity(city);
    }

    private void showCity(City city) {
        // Label text follows the app language: Traditional Chinese name, English name, or the
        // plain name by default.
        if (Language.fromContext(getActivity()) == Language.TW) {
            cityText.setText(city.getTwName());
        } else if (Language.fromContext(getActivity()) == Language.EN) {
            cityText.setText(city.getEnName());
        } else {
            cityText.setText(city.getName());
        }
        // The keyed tag holds the plain name, which onLocationResult compares with the located
        // city; the untagged slot holds the City itself, whose presence blocks location updates of
        // the label.
        cityText.setTag(R.id.bt_city, city.getName());
        cityText.setTag(city);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == cityRequestCode) {
            // The chosen City comes back as a Parcelable extra under "constant_data".
            City city = data.getParcelableExtra("constant_data");
            City preCity = session.getCity();
            // Once a city is picked the location lookup stops for good, so a later location fix
            // cannot overwrite the user's choice.
            if (city != null && locationHelper != null) {
                locationHelper.stop();
                locationHelper = null;
            }
            // Cities are compared by id; picking the city already stored (e.g. id 5 again) skips
            // the save, reload and event.
            boolean cityChanged = preCity == null || preCity.getId() != city.getId();
            if (cityChanged) {
                saveCity(city);
                refreshData();
                // Other listeners learn of the new city only after it is saved and a reload has
                // started.
                EventPoster.getInstance().postCity(city);
            }
        }

    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        if (object instanceof MovementClass) {
            MovementClass movementClass = (MovementClass) object;
            // Class id 79 opens the discount list; every other class opens the class list for that
            // class.
            if (movementClass.getId() == 79) {
                DiscountMovementListActivity.start(getActivity());
            } else {
                ClassMovementListActivity.start(getActivity(), movementClass);
            }
        }
    }

    /**
     * Returns true when a new load task started and false when one was already running; attached
     * list fragments are told to reload either way, which lets the pull handler end the refresh
     * itself on false.
     */
    private boolean refreshData() {
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (!fragments.isEmpty()) {

            for (Fragment fragment : fragments) {
                if (fragment.isAdded()) {
                    // Any attached BaseMovementListFragment is reloaded, which covers the tab
                    // fragments added through TabPagerAdapter.
                    if (fragment instanceof BaseMovementListFragment) {
                        ((BaseMovementListFragment) fragment).loadMovements(false, true);
                    }
                }

            }
        }

        // Only one LoadDataTask runs at a time; a refresh during a load relies on the running task
        // to finish.
        if (loadTask != null) {
            return false;
        }
        // From Honeycomb on, AsyncTask.execute runs tasks one after another on a shared serial
        // executor, so the task runs on the app's own background executor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask = new LoadDataTask();
            loadTask.executeOnExecutor(BackgroundExecutor.getExecutor());
        } else {
            loadTask = new LoadDataTask();
            loadTask.execute();
        }
        return true;
    }


    private void updateRotate(List<DiscoverRotate> result) {
        rotateList.clear();
        rotateList.addAll(result);
        rotateAdapter.notifyDataSetChanged();
        // The banner is hidden, but keeps its space, whenever the new list is empty.
        if (rotateAdapter.getCount() <= 0) {
            rollPager.setVisibility(View.INVISIBLE);
        } else {
            rollPager.setVisibility(View.VISIBLE);
        }
        if (rotateAdapter.getCount() > 0) {
        }
    }

    /**
     * Splits the classes at index 8, e.g. 11 classes give 8 on the first page and 3 on the second;
     * 8 or fewer give one page with the dots hidden.
     */
    private void updateMovementClasses(List<MovementClass> list) {
        // pageViews is cleared first so each update builds the page list from scratch and never
        // adds a grid twice.
        pageViews.clear();
        firstClassList.clear();
        secondClassList.clear();
        // GONE is set up front and only undone when a second page is added.
        pageSelectLayout.setVisibility(View.GONE);
        for (int i = 0; i < list.size(); i++) {
            if (i < 8) {
                firstClassList.add(list.get(i));
            } else {
                secondClassList.add(list.get(i));
            }
        }
        pageViews.add(firstGrid);
        firstGridAdapter.notifyDataSetChanged();
        if (!secondClassList.isEmpty()) {
            pageSelectLayout.setVisibility(View.VISIBLE);
            pageViews.add(secondGrid);
            secondGridAdapter.notifyDataSetChanged();
        }
        // The ViewPager only sees the new page count after its adapter is set again.
        setupPager();
    }

    public void checkGift() {
        // The user id is read from the session at call time; the dialog only opens when the task
        // succeeds with a non-empty gift list.
        GiftTask.start(getActivity(), SessionManager2.getUserId(session), new GiftTask.Callback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    List gifts = (List) result;
                    if (gifts != null && !gifts.isEmpty()) {
                        GiftDialogActivity.launch(getActivity(), gifts);
                    }
                }
            }
        });
    }

    /**
     * An empty list keeps the previous keywords and the current hint.
     */
    private void updateKeywords(List<String> list) {
        if (!list.isEmpty()) {
            keywordList.clear();
            keywordList.addAll(list);
            searchText.setText(keywordList.get(random.nextInt(keywordList.size())));
        }
    }


    /**
     * Holds the class list by reference, so the fragment changes the data by editing that list and
     * calling notifyDataSetChanged.
     */
    private static class ClassGridAdapter extends BaseAdapter {
        private List<MovementClass> classes;
        private Activity activity;

        public ClassGridAdapter(Activity act, List<MovementClass> list) {
            this.activity = act;
            this.classes = list;
        }


        @Override
        public int getCount() {
            return classes.size();
        }

        public MovementClass getClassAt(int pos) {
            return classes.get(pos);

        }

        @Override
        public Object getItem(int position) {
            return getClassAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassItemHolder itemHolder;
            // A recycled row keeps its ClassItemHolder in the view tag, so child lookups only
            // happen when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_main_class, null);
                itemHolder = new ClassItemHolder();
                itemHolder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
                itemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_app_name);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ClassItemHolder) convertView.getTag();
            }

            MovementClass movementClass = getClassAt(position);
            itemHolder.nameText.setText(movementClass.getName());
            // The icon is loaded from the class's URL through ImageLoaderHelper with a
            // placeholder.
            ImageLoaderHelper.displayPlaceholderImage(activity, itemHolder.icon, movementClass.getIconUrl());

            return convertView;
        }


        class ClassItemHolder {
            ImageView icon;
            TextView nameText;

        }
    }

    /**
     * Wraps rotateList by reference; positions are reduced modulo the list size so a looping
     * banner can pass positions beyond the count.
     */
    private static class RotateBannerAdapter extends BannerAdapterBase {
        private final FrameLayout.LayoutParams bannerParams;
        private final List<DiscoverRotate> rotates;
        private Activity activity;

        public RotateBannerAdapter(Activity act, List<DiscoverRotate> list) {
            this.rotates = list;
            this.activity = act;
            int width = ScreenUtils.getScreenWidth(activity);
            // Images use the full screen width and the same 180:375 height ratio as the banner
            // view.
            bannerParams = new FrameLayout.LayoutParams(width, width * 180 / 375);
        }

        @Override
        public int getCount() {
            return rotates.size();
        }

        @Override
        public View createView(ViewGroup container, int position) {

            View bannerView = View.inflate(activity, R.layout.circle_banner_layout, null);

            // Wraps the position, e.g. position 5 with 3 banners shows index 2.
            int pos = position % rotates.size();
            DiscoverRotate rotate = rotates.get(pos);

            bannerView.setTag(rotate);

            ImageView imageView = (ImageView) bannerView.findViewById(R.id.iv);

            imageView.setLayoutParams(bannerParams);

            // The image shows transparent until the image loader delivers the picture.
            imageView.setImageResource(R.color.transparent);

            String url = rotate.getImgUrl();
            ImageLoaderHelper.displayMovementFallback(activity, imageView, url, position);

            return bannerView;
        }

        public DiscoverRotate getRotateAt(int position) {
            int pos = position % rotates.size();
            return rotates.get(pos);
        }
    }


    /**
     * An inner class, so it reads session and needRemoteLoad and writes loadTask through the
     * fragment instance.
     */
    private class LoadDataTask extends AsyncTask<Void, Object, RequestResult> {


        @Override
        protected void onPostExecute(RequestResult result) {
            onLoaded(result);
        }

        protected void onLoaded(RequestResult result) {
            super.onPostExecute(result);
            // Cleared first so a refresh triggered from here on can start a new task.
            loadTask = null;

            if (refreshLayout != null) {
                // Ends any pull-to-refresh that was waiting on this load.
                refreshLayout.refreshComplete();
            }
            // Runs after every load until one returns a non-null result, so the gift check repeats
            // while loads keep returning null.
            if (needRemoteLoad) {
                checkGift();
            }
            // result is the outcome of the last request only (the city class list), so any
            // non-null result, even a failed one, ends the first-load phase.
            if (result != null) {
                needRemoteLoad = false;
            }

        }


        @Override
        protected RequestResult doInBackground(Void... params) {
            City city = session.getCity();
            // With no city in the session the requests are made with city id 0.
            int cityId = 0;
            if (city != null) {
                cityId = city.getId();
            }

            RequestResult result;
            // Only on the first load are these extra requests made before the regular ones
            if (needRemoteLoad) {
                result = DiscoverApi.getRotateList(getActivity());
                if (result != null && result.isSuccess()) {
                    publishProgress(result.getData(), rotateType);
                }
                result = ActivityApi.loadActivityClassList(getActivity(), cityId);
                if (result != null && result.isSuccess()) {
                    // A class list entry is published alone, with no type tag; onProgressUpdate
                    // recognises it by its class.
                    publishProgress((MovementClassListEntry) result.getData());
                }
            }

            // The city banner list is published after the first-load list, so on the main thread
            // it replaces it.
            result = DiscoverApi.getRotateListByCity(getActivity(), cityId);
            if (result != null && result.isSuccess()) {
                publishProgress(result.getData(), rotateType);
            }
            result = ActivityApi.getActivityClassList(getActivity(), cityId);
            if (result != null && result.isSuccess()) {
                publishProgress((MovementClassListEntry) result.getData());
            }


            // Returns only the last request's result to onPostExecute; earlier results are
            // delivered through publishProgress.
            return result;
        }


        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // A MovementClassListEntry is checked first; any other value needs a second element
            // naming its type, and an untagged value is ignored.
            if (values[0] instanceof MovementClassListEntry) {
                List<MovementClass> movementClasses = ((MovementClassListEntry) values[0]).getMovementClasses();
                updateMovementClasses(movementClasses);
            } else if (values.length > 1 && values[1] != null) {
                if (values[1].equals(rotateType)) {
                    // The cast is unchecked; the list type rests on the tag passed with it.
                    List<DiscoverRotate> rotates = (List<DiscoverRotate>) values[0];
                    updateRotate(rotates);
                } else if (values[1].equals(keywordType)) {
                    List<String> keywords = (List<String>) values[0];
                    updateKeywords(keywords);
                }
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(AppEvent event) {

        // Events can arrive after the fragment is detached; without an activity there is nothing
        // to update.
        if (getActivity() == null) {
            return;
        }

        if (event instanceof AppEvent.UserEvent) {
        } else if (event instanceof AppEvent.MovementTypeEvent) {

        }
    }


    @Override
    public void onLocationResult(BDLocation location, boolean success, String province, String city, String district, String county) {
        if (success) {
            EventPoster.getInstance().postLocation(location, district);
            // Longitude and latitude are stored as strings together with the province, city and
            // district names.
            session.setLocation(new LocationInfo(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()), province, city, district));
            try {
                // The label is only changed from location when no City object is tagged on it and
                // the district is known.
                if (cityText != null
                        && cityText.getTag() == null
                        && !TextUtils.isEmpty(district)) {

                    // These two city values set a fixed string resource instead of the located
                    // district name.
                    if (city != null && (city.equals("2911") || city.equals("2912"))) {
                        if (city.equals("2911")) {
                            cityText.setText(R.string.macau);
                        } else {
                            cityText.setText(R.string.hongkong);
                        }

                    } else {
                        // Every 市 character is removed from the district name before it is
                        // compared or looked up.
                        String cityName = district.replace("市", "");
                        Object currentSelectedCity = cityText.getTag(R.id.bt_city);
                        boolean isNotSameCity = !cityName.equals(currentSelectedCity);
                        // True while the label still shows the placeholder city string.
                        boolean defaultCity = cityText.getText().equals(getString(R.string.city));
                        // The label is updated when the located city differs from the tagged name
                        // or the label still shows the placeholder.
                        if (isNotSameCity || defaultCity) {
                            cityText.setTag(R.id.bt_city, cityName);
                            // For Traditional Chinese or English the text only changes when the
                            // repository finds the city and it has that language's name; otherwise
                            // the previous text stays.
                            City currentCity = CityRepository.findByName(getActivity(), cityName);
                            if (Language.fromContext(getActivity()) == Language.TW) {
                                if (currentCity != null && currentCity.getTwName() != null) {
                                    cityText.setText(currentCity.getTwName());
                                }
                            } else if (Language.fromContext(getActivity()) == Language.EN) {
                                if (currentCity != null && currentCity.getEnName() != null) {
                                    cityText.setText(currentCity.getEnName());
                                }
                            } else {
                                cityText.setText(cityName);
                            }
                        }
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // The lookup stops once the label no longer shows the placeholder; until then it keeps
            // running and can try again.
            if (locationHelper != null && !cityText.getText().equals(getString(R.string.city))) {
                locationHelper.stop();
                locationHelper = null;
            }

        }
    }

    /**
     * Tab titles and tab fragments are both indexed by position; getCount comes from titles, so
     * every title needs a matching case in getItem.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements HeaderPagerAware {
        private HeaderPagerListener headerViewPager;

        private final CharSequence[] titles = {
                getString(R.string.recommond),
                getString(R.string.intime_weekend),
                getString(R.string.nearby),
                getString(R.string.litte_age)};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);

        }


        @Override
        public void setHeaderPager(HeaderPagerListener headerViewPager) {
            this.headerViewPager = headerViewPager;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already in the fragment manager or a new one from
            // getItem; binding the header pager on each call keeps the header in step with that
            // tab's scrolling.
            MagicHeaderFragment fragment = (MagicHeaderFragment) super.instantiateItem(container, position);
            if (headerViewPager != null) {
                fragment.bindHeaderPager(headerViewPager, position);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public final Fragment getItem(int position) {
            // Position 0 gives the recommend list, 1 the heat list, 2 the nearby list, and 3 or
            // any other position the friend list.
            return position == 0 ? ListFragmentFactory.createRecommendFragment()
                    : position == 1 ? ListFragmentFactory.createHeatFragment()
                    : position == 2 ? ListFragmentFactory.createNearbyFragment() : ListFragmentFactory.createFriendFragment();
        }
    }
}
