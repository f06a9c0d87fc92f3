/*
 * Shows a pull-to-refresh, paged list of circles under a header that holds a search entry and a
 * banner gallery of recommended circles. Every load goes through loadPage and startLoad, which
 * keep at most one LoadCirclesTask in the loadTask field; the pull handler also reads that field.
 * The task sends [tag, list] pairs to the main thread: "RECOMMEND" pairs fill the banner and
 * "LIST" pairs go to showPage, then onPostExecute clears loadTask and sets the empty-view and
 * load-more state. The selected movement class picks the source: the default class id loads
 * recommended plus nearby circles with the banner, and any other id loads search results with the
 * banner hidden. The list, class, page index and banner items survive through the saved-state
 * bundle, and a session timestamp limits how often onStart reloads.
 */
package com.zebra.android.ui.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.City;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.circle.CircleActivity;
import com.zebra.android.circle.CircleCreateActivity;
import com.zebra.android.circle.CircleSearchActivity;
import com.zebra.android.circle.CircleListAdapter;
import com.zebra.android.movement.MovementClassActivity;
import com.zebra.android.ui.base.BaseFragment;
import com.zebra.android.ui.lightui.EmptyViewConfig;
import com.zebra.android.ui.lightui.LoadMoreController;
import com.zebra.android.util.XCircleIndicator;
import com.zebra.android.view.BannerGallery;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.account.AuthActions;
import app.account.AppEvent;
import app.account.EventPoster;
import app.account.EventListener;

import app.api.CircleApi;

import app.http.RequestResult;

import session.Session;
import session.AccountStore;

import executor.BackgroundExecutor;

import common.ScreenUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own click, list-item and app-event listener. It registers with EventPoster in
 * onCreateView and unregisters in onDestroyView, so events reach onEvent only while the view
 * exists.
 */
public class CircleTabFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, EventListener {

    /**
     * Request code passed to the movement-class picker and matched again in onActivityResult.
     */
    private static final int REQUEST_SELECT_CLASS = 3;

    /**
     * Session key holding the start time of the last load as a millisecond string; onStart
     * compares it with the current time.
     */
    private static final String REFRESH_TIME_KEY = "circle_refresh_time";
    private Session preferences;

    private LinearLayout contentLayout;
    private TextView recommendButton;
    private TextView cityButton;
    private TextView createButton;

    private ListView listView;
    private PtrClassicFrameLayout refreshLayout;
    private CircleListAdapter listAdapter;
    private CircleBannerAdapter bannerAdapter;
    private BannerGallery bannerGallery;
    private XCircleIndicator indicator;
    private View galleryView;
    /**
     * Shared with CircleListAdapter, which gets this same list in onCreate. It is filled from the
     * bundle on restore and by showPage, which then notifies the adapter.
     */
    private final List<CircleInfo> circles = new ArrayList<CircleInfo>();
    /**
     * Number of the last page shown; load-more asks for pageIndex + 1.
     */
    private int pageIndex;
    /**
     * Compared with the default_class_id resource to choose between recommended/nearby loading
     * with a banner and a class search without one.
     */
    private MovementClass movementClass;
    private EmptyViewConfig refreshHelper;
    private LoadMoreController loadMoreHelper;
    /**
     * Non-null while a load runs. It blocks new loads in startLoad and pull-downs in the
     * PtrHandler. onPostExecute clears it for a task that finishes uncancelled, and onDestroy
     * clears it.
     */
    private LoadCirclesTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same session object stores the refresh timestamp, answers the login checks and
        // supplies the city and location used by the task.
        preferences = SessionManager.getSession(getActivity());

        // Both helpers read their own state from the bundle. They must exist before showLoading
        // and loadPage below.
        refreshHelper = new EmptyViewConfig(getActivity(), savedInstanceState);
        loadMoreHelper = new LoadMoreController(getActivity(), savedInstanceState);

        // On restore no load starts here; the list, class and page come from the bundle, and
        // onStart decides later whether to reload.
        if (savedInstanceState != null) {
            final List<CircleInfo> savedData = savedInstanceState
                    .getParcelableArrayList("state_listdata");
            if (savedData != null && !savedData.isEmpty()) {
                circles.addAll(savedData);
            }
            movementClass = savedInstanceState.getParcelable("state_data1");
            if (movementClass == null) {
                // A bundle without a class falls back to the class stored in AccountStore, so
                // movementClass is set before onCreateView reads its name.
                movementClass = AccountStore.getMovementClass(getActivity());
            }
            // getInt gives 0 when the key is missing.
            pageIndex = savedInstanceState.getInt("state_pageIndex");
        } else {
            movementClass = AccountStore.getMovementClass(getActivity());

            refreshHelper.showLoading();
            // isRefresh false makes the task publish cached page-1 data before the network
            // request.
            loadPage(1, false);

            // Stamps the time so an onStart within the next 30 seconds does not load again.
            preferences.putString(REFRESH_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        }

        listAdapter = new CircleListAdapter(getActivity(), preferences, circles);
        bannerAdapter = new CircleBannerAdapter(getActivity(), savedInstanceState);

        // Retry from the empty view: shows loading and reloads page 1 as a refresh, which skips
        // the cache.
        refreshHelper.setOnRefreshListener(new EmptyViewConfig.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshHelper.showLoading();
                loadPage(1, true);
                preferences.putString(REFRESH_TIME_KEY, String.valueOf(System.currentTimeMillis()));
            }
        });
        // Always reports that a load was started, even though loadPage does nothing while another
        // task is running.
        loadMoreHelper.setLoadMoreCondition(new LoadMoreController.LoadMoreCondition() {

            @Override
            public boolean tryLoadMore() {
                loadPage(pageIndex + 1, true);
                preferences.putString(REFRESH_TIME_KEY, String.valueOf(System.currentTimeMillis()));
                return true;
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved only when non-empty; onCreate treats a missing key as an empty list.
        if (!circles.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>)circles);
        }

        if (movementClass != null) {
            outState.putParcelable("state_data1", movementClass);
        }

        refreshHelper.saveState(outState);

        loadMoreHelper.saveState(outState);

        outState.putInt("state_pageIndex", pageIndex);

        bannerAdapter.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set while the class picker is open, so returning from it does not trigger this reload;
        // onActivityResult loads the new class instead.
        if (!classPickerOpen) {
            // Reloads only when rows exist and the list is at the top; the header sits at position
            // 0, so positions 0 and 1 both count. Example: a stamp 20000 ms old causes no load,
            // while one 45000 ms old reloads page 1 as a refresh.
            if (listView != null && listView.getChildCount() > 0 && listView.getFirstVisiblePosition() <= 1) {
                String refreshTime = preferences.getString(REFRESH_TIME_KEY);
                if(TextUtils.isEmpty(refreshTime)) {
                    loadPage(1, true);
                    preferences.putString(REFRESH_TIME_KEY, String.valueOf(System.currentTimeMillis()));
                } else {
                    // The stamp is always written with String.valueOf(System.currentTimeMillis()),
                    // so it parses as a long.
                    long intervalTime = System.currentTimeMillis() - Long.parseLong(refreshTime);
                    if(intervalTime > 30000) { // 间隔大于半分钟才加载数据
                        loadPage(1, true);
                        preferences.putString(REFRESH_TIME_KEY, String.valueOf(System.currentTimeMillis()));
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels with interruption; AsyncTask then calls onCancelled rather than onPostExecute
        // for this task.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated with no parent.
        View createView = inflater.inflate(R.layout.fragment_circle, null);

        contentLayout = (LinearLayout)createView.findViewById(R.id.rl_content);
        cityButton = (TextView)createView.findViewById(R.id.bt_city);
        recommendButton = (TextView)createView.findViewById(R.id.bt_recommand);
        recommendButton.setOnClickListener(this);
        // movementClass has already been set by onCreate on both of its paths.
        recommendButton.setText(movementClass.getName());
        createButton = (TextView)createView.findViewById(R.id.tv_create);
        createButton.setOnClickListener(this);

        // initHeader binds listAdapter and bannerAdapter, so onCreate must have built them.
        initHeader(createView);

        setupExtras();

        // Subscribes onEvent so a location event can trigger the first load.
        EventPoster.getInstance().register(this);

        return createView;
    }

    /**
     * Builds the list header, sizes the banner, attaches the list to both helpers and installs the
     * banner and pull-to-refresh listeners.
     */
    private void initHeader(View view) {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_list_header, null);
        View llSearchView = headerView.findViewById(R.id.ll_search_view);
        llSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleSearchActivity.start(getActivity(), null);
            }
        });
        bannerGallery = (BannerGallery)headerView.findViewById(R.id.banner);
        indicator = (XCircleIndicator)headerView.findViewById(R.id.indicator);
        galleryView = headerView.findViewById(R.id.ll_gallery_view);

        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        // Banner height is two thirds of the screen width; e.g. a width of 1080 px gives 720 px.
        // CircleBannerAdapter uses the same ratio.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth * 2 / 3);
        galleryView.setLayoutParams(params);

        // The default class id comes from a string resource parsed as an int. onActivityResult,
        // doInBackground and onPostExecute repeat the same comparison.
        int default_class_id = Integer.parseInt(getString(R.string.default_class_id));
        if (movementClass.getId() == default_class_id) {
            galleryView.setVisibility(View.VISIBLE);
        } else {
            galleryView.setVisibility(View.GONE);
        }

        listView = (ListView)view.findViewById(R.id.listview);
        // The header is added before setAdapter, and it takes position 0. That is why item clicks
        // go through parent.getItemAtPosition and why onStart treats position 1 as the top.
        listView.addHeaderView(headerView);

        listView.setOnItemClickListener(this);
        refreshLayout = (PtrClassicFrameLayout)view.findViewById(R.id.pulltorefresh_layout);
        // The refresh helper switches between the pull layout and the empty layout.
        refreshHelper.bindViews(refreshLayout, view.findViewById(R.id.empty_layout));

        loadMoreHelper.attachListView(listView);

        listView.setAdapter(listAdapter);

        bannerGallery.setAdapter(bannerAdapter);
        // Banner items restored from the bundle may already exist, so the indicator count and
        // visibility are set from the adapter right away, starting at page 0.
        indicator.setCount(bannerAdapter.getCount(), 0);
        if (bannerAdapter.getCount() > 0) {
            indicator.setVisibility(View.VISIBLE);
            bannerGallery.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
            bannerGallery.setVisibility(View.GONE);
        }
        bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the indicator dot on the gallery's selected item.
                indicator.setCurrentPage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logged-out users get the login prompt and no circle opens.
                if (!SessionManager2.hasUser(preferences)) {
                    AuthActions.promptLogin(getActivity());
                    return;
                }
                CircleInfo info =  (CircleInfo)parent.getItemAtPosition(position);
                if (SessionManager2.hasUser(preferences)) {
                    // The item's visible flag is cleared before its circle page opens.
                    info.setVisibleFlag(false);
                }
                CircleActivity.launch(getActivity(), info);
            }
        });

        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull made while a task is running starts no second load. The layout's refreshComplete() is
                // called instead. checkCanDoRefresh below also refuses the pull while loadTask is
                // set.
                if (loadTask != null) {
                    refreshLayout.refreshComplete();
                } else {
                    loadPage(1, true);
                    preferences.putString(REFRESH_TIME_KEY, String.valueOf(System.currentTimeMillis()));
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                    View content, View header) {
                // Refuses the pull while a task runs; otherwise the pull is allowed only when the
                // content is scrolled to its top.
                if (loadTask != null) {
                    return false;
                }
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

        });
    }

    private void setupExtras() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the adapter; the next onCreateView sets it on a new ListView.
        listView.setAdapter(null);

        EventPoster.getInstance().unregister(this);
    }

    /**
     * Set when the class picker starts; onStart skips its auto-refresh while it is true.
     */
    private boolean classPickerOpen = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for any result, including a cancelled picker, so onStart reloads normally again.
        classPickerOpen = false;
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_CLASS) {

            // The picker returns the chosen class in the "movement_class" extra.
            movementClass = data.getParcelableExtra("movement_class");

            int default_class_id = Integer.parseInt(getString(R.string.default_class_id));
            if (movementClass.getId() == default_class_id) {
                galleryView.setVisibility(View.VISIBLE);
            } else {
                galleryView.setVisibility(View.GONE);
            }

            // Persisted so that a fresh onCreate starts with this class.
            AccountStore.saveMovementClass(getActivity(), movementClass);

            recommendButton.setText(movementClass.getName());

            // Loads page 1 with the cache first. If a task is still running, startLoad returns
            // without starting this one.
            loadPage(1, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_create:

            // Creating a circle needs a logged-in user.
            if (!SessionManager2.hasUser(preferences)) {
                AuthActions.promptLogin(getActivity());
                return;
            }

            startActivity(new Intent(getActivity(), CircleCreateActivity.class));

            break;
        case R.id.bt_recommand:

            // Started through the fragment so the result comes back to this fragment's
            // onActivityResult with REQUEST_SELECT_CLASS.
            MovementClassActivity.startSelectAllFromFragment(this,
                    getString(R.string.select_class_title), REQUEST_SELECT_CLASS);
            classPickerOpen = true;

            break;
        default:

            break;
        }
    }

    /**
     * Limits loads caused by location events to one per fragment instance.
     */
    private boolean hasLoadedOnce;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        if (event instanceof AppEvent.LocationEvent) {

            // Loads only if nothing is shown yet and no location-triggered load has happened.
            if (circles.isEmpty() && !hasLoadedOnce) {
                loadPage(1, false);
                hasLoadedOnce = true;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object selectedItem = parent.getItemAtPosition(position);
        // Login is checked before the item type, so a logged-out tap on any row, header included,
        // shows the login prompt.
        if (!SessionManager2.hasUser(preferences)) {
            AuthActions.promptLogin(getActivity());
            return;
        }
        // The header row has no CircleInfo item, so the instanceof check filters it out.
        if (selectedItem != null && selectedItem instanceof CircleInfo) {
            CircleInfo info = (CircleInfo)selectedItem;
            if (SessionManager2.hasUser(preferences)) {
                info.setVisibleFlag(false);
            }
            CircleActivity.launch(getActivity(), info);
        }

    }

    /**
     * Never replaces a running task; startLoad is called with replace false.
     */
    private void loadPage(int pageNumber, boolean isRefresh) {

        startLoad(pageNumber, isRefresh, false);
    }

    /**
     * With replace true a running task is cancelled and a new one starts; with false the call
     * returns at once while loadTask is set.
     */
    private void startLoad(int pageNumber, boolean isRefresh, boolean replace) {
        if (loadTask != null) {
            if (!replace) {
                return;
            }
            loadTask.cancel(true);
        }
        // From Honeycomb on, the task runs on the shared BackgroundExecutor; older versions use
        // the default execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask = new LoadCirclesTask(pageNumber, isRefresh);
            loadTask.executeOnExecutor(BackgroundExecutor.getExecutor());
        } else {
            loadTask = new LoadCirclesTask(pageNumber, isRefresh);
            loadTask.execute();
        }
    }

    /**
     * Page 1 replaces the list and any other page appends to it. Example: page 1 with 20 items
     * gives 20, then page 2 with 20 gives 40. Cached and network page-1 results both clear, so
     * network data replaces the cached data.
     */
    private void showPage(int pageNumber, List<CircleInfo> data) {
        this.pageIndex = pageNumber;
        if (pageNumber == 1) {
            circles.clear();
        }

        circles.addAll(data);
        listAdapter.notifyDataSetChanged();

        if (pageNumber == 1) {
            listView.setSelection(0); // Scroll to top if we just refreshed
        }
    }

    /**
     * Only "RECOMMEND" results reach this method, and doInBackground sends them only for the
     * default class. The gallery block, gallery and indicator show only when the adapter has
     * items.
     */
    private void updateBanner(List<CircleInfo> data) {
        bannerAdapter.replaceItems(data);
        indicator.setCount(bannerAdapter.getCount(), 0);
        if (bannerAdapter.getCount() <= 0) {
            galleryView.setVisibility(View.GONE);
        } else {
            galleryView.setVisibility(View.VISIBLE);
        }
        if (bannerAdapter.getCount() > 0) {
            indicator.setVisibility(View.VISIBLE);
            bannerGallery.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
            bannerGallery.setVisibility(View.GONE);
        }
    }

    /**
     * Non-static so it can read movementClass, preferences and the views. Each progress value is a
     * tag followed by a list.
     */
    class LoadCirclesTask extends AsyncTask<Void, Object, RequestResult> {

        private final int page;
        private final boolean refresh;
        /**
         * A page shorter than 20 ends load-more.
         */
        private static final int PAGE_SIZE = 20;

        public LoadCirclesTask(int page, boolean refresh) {
            this.page = page;
            this.refresh = refresh;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // Any tag other than "RECOMMEND" is treated as a list page for this task's page.
            if ("RECOMMEND".equals(values[0])) {
                @SuppressWarnings("unchecked")
                List<CircleInfo> data = (List<CircleInfo>)values[1];
                updateBanner(data);
            } else {
                @SuppressWarnings("unchecked")
                List<CircleInfo> data = (List<CircleInfo>)values[1];
                showPage(page, data);
            }
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            RequestResult result = null;
            int default_class_id = Integer.parseInt(getString(R.string.default_class_id));
            // 首次加载且非刷新时先显示缓存数据
            if (page == 1 && !refresh) {
                // The default class gets the cached banner and cached nearby list; any other class
                // gets cached search results for its id.
                if (movementClass.getId() == default_class_id) {
                    RequestResult cachedRecommendItem = CircleApi.getCachedRecommendedCircles(getActivity());
                    if (cachedRecommendItem != null && cachedRecommendItem.isSuccess()) {
                        publishProgress("RECOMMEND", cachedRecommendItem.getData());
                    }
                    RequestResult cacheResult = CircleApi.getCachedNearbyCircles(getActivity(),
                            PAGE_SIZE);
                    if (cacheResult != null && cacheResult.isSuccess()) {
                        publishProgress("LIST", cacheResult.getData());
                    }
                } else {
                    RequestResult cacheResult = CircleApi.getCachedCircleSearch(getActivity(),
                            movementClass.getId());
                    if (cacheResult != null && cacheResult.isSuccess()) {
                        publishProgress("LIST", cacheResult.getData());
                    }
                }
            }

            // After the cached data, a cancelled task returns null without making network
            // requests.
            if (isCancelled()) {
                return result;
            }
            
            if (movementClass.getId() == default_class_id) {

                // A stored city sends its id with a null location. Without a city, the stored
                // location is sent with the fallback id above.
                City city = preferences.getCity();
                int cityId = 66;
                LocationInfo locationInfo = null;
                if (city != null) {
                    cityId = city.getId();
                } else {
                    locationInfo = preferences.getLocation();
                }

                RequestResult recommendItemResult = CircleApi.getRecommendedCircles(getActivity(),
                        SessionManager2.getUserId(preferences), locationInfo, cityId);
                if (recommendItemResult != null && recommendItemResult.isSuccess()) {
                    publishProgress("RECOMMEND", recommendItemResult.getData());
                }

                RequestResult listResult = CircleApi.getNearbyCircles(getActivity(),
                        SessionManager2.getUserId(preferences), locationInfo, cityId, page,
                        PAGE_SIZE);
                if (listResult != null && listResult.isSuccess()) {
                    publishProgress("LIST", listResult.getData());
                }
                // Only the list request decides success; a failed recommendation request just
                // leaves the banner unchanged.
                result = listResult;
            } else {
                // Class search always sends the stored location.
                LocationInfo locationInfo = preferences.getLocation();
                result = CircleApi.searchCircles(getActivity(), SessionManager2.getUserId(preferences),
                        movementClass.getId(), locationInfo, page, PAGE_SIZE);
                if (result != null && result.isSuccess()) {
                    publishProgress("LIST", result.getData());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            // Stops the pull indicator before the cancellation check, so it stops even for a
            // cancelled task.
            refreshLayout.refreshComplete();
            if (isCancelled()) {
                return;
            }
            // Clears the guard so the next load can start.
            loadTask = null;
            if (result == null || !result.isSuccess()) {
                // A failed first page turns load-more off; a failed later page shows the helper's
                // load-failed state instead.
                if (page == 1) {
                    loadMoreHelper.setHasMore(false);
                } else {
                    loadMoreHelper.showLoadFailed();
                }
                if (circles.isEmpty()) {
                    // Passes whether the list is empty; on failure, rows already shown stay
                    // visible.
                    refreshHelper.showResult(true);
                } else {
                    refreshHelper.showResult(false);
                }
                return;
            }
            @SuppressWarnings("unchecked")
            final List<CircleInfo> data = (List<CircleInfo>)result.getData();

            int default_class_id = Integer.parseInt(getString(R.string.default_class_id));
            if (movementClass.getId() == default_class_id) {
                // For the default class the empty state depends on both the banner and the list
                // being empty.
                refreshHelper.showResult(bannerAdapter.getCount() == 0 && circles.isEmpty());
            } else {
                refreshHelper.showResult(circles.isEmpty());
            }
            // Example: 20 items give hasMore true, while 13 items or null data give false.
            final boolean hasMore = data != null && data.size() >= PAGE_SIZE;
            loadMoreHelper.setHasMore(hasMore);

        }
    }

    /**
     * Static, so it holds its own Activity and item list; its items are saved under
     * "state_listdata1".
     */
    private static class CircleBannerAdapter extends BaseAdapter {

        private final List<CircleInfo> items = new ArrayList<CircleInfo>();
        private FrameLayout.LayoutParams frameParams;
        private Gallery.LayoutParams galleryParams;
        private RelativeLayout.LayoutParams relativeParams;
        private Activity activity;

        public CircleBannerAdapter(Activity activity, Bundle savedInstanceState) {
            this.activity = activity;
            if (savedInstanceState != null) {
                final List<CircleInfo> saved = savedInstanceState
                        .getParcelableArrayList("state_listdata1");
                if (saved != null && !saved.isEmpty()) {
                    items.addAll(saved);
                }
            }
            final int screenWidth = ScreenUtils.getScreenWidth(activity);
            // The same width and two-thirds height are built for three layout types, once per
            // adapter.
            frameParams = new FrameLayout.LayoutParams(screenWidth, screenWidth * 2 / 3);
            galleryParams = new Gallery.LayoutParams(screenWidth, screenWidth * 2 / 3);
            relativeParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 2 / 3);
        }

        /**
         * Writes the items even when the list is empty.
         */
        public void saveState(Bundle outState) {
            if (items != null) {
                outState.putParcelableArrayList("state_listdata1", (ArrayList<? extends Parcelable>)items);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Copies the given items into the adapter's own list; an empty list clears the banner.
         */
        public void replaceItems(List<CircleInfo> items) {
            this.items.clear();
            this.items.addAll(items);

            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when the gallery offers no view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.circle_banner_layout, parent, false);
            }
            CircleInfo item = items.get(position);
            // Stores the item and its position as tags on the row view.
            convertView.setTag(item);
            convertView.setTag(R.id.selected_view, position);

            ImageView imageView = (ImageView)convertView.findViewById(R.id.iv);
            imageView.setLayoutParams(frameParams);
            // The image is sized to the two-thirds params and filled with the transparent color
            // resource.
            imageView.setImageResource(R.color.transparent);

            TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
            tvName.setText(item.getName());
            return convertView;
        }
    }
}
