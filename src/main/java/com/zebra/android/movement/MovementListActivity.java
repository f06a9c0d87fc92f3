/*
 * Shows a paged list of movements for one of several content kinds, chosen by the "contant_type"
 * intent extra, through the load hooks of RefreshListActivityBase. The static start methods put
 * the kind and, where needed, a voucher, class id or movement key into the intent. onCreate reads
 * these back, restores any saved page and list, sets the title, and asks for page 1 when nothing
 * was restored. loadData reports each server result through listLoader.onProgress. onDataLoaded
 * then hands it to applyPage, which replaces or extends the shared movements list behind the
 * adapter.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.bo.Voucher;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import app.api.LevelRankApi;
import app.http.RequestResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import task.ListDataCallback;

import java.util.ArrayList;
import java.util.List;
import session.Session;
import app.account.SessionManager2;
import app.account.SessionManager;
import app.api.ActivityApi;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 精彩活动 包括话题{@link #TYPE_TOPIC} 猜你喜欢{@link #TYPE_GUESS_FAVORITE} 同城热门 {@link #TYPE_SAME_CITY_HOT}
 */
public class MovementListActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {
    /**
     * These public values, plus the private TYPE_VOUCHER, are the kinds passed under
     * "contant_type" and checked in initViews and loadData.
     */
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_GUESS_FAVORITE = 2;
    public static final int TYPE_SAME_CITY_HOT = 3;
    public static final int TYPE_ZEBRA_RECOMMEND = 4;
    public static final int TYPE_SAME_CLASS = 5;
    /**
     * Only startWithVoucher sets this kind, and only that path supplies the voucher that loadData
     * needs for it.
     */
    private static final int TYPE_VOUCHER = 0;
    /**
     * Read in onCreate; loadData calls user.getCity() on it without a null check.
     */
    private Session user; //登录信息
    private Voucher voucher;
    /**
     * Falls back to TYPE_TOPIC when the intent has no "contant_type" extra.
     */
    private int contentType; //内容类别
    /**
     * Class id used by TYPE_SAME_CLASS requests; 0 when the extra is absent.
     */
    private int contentId;
    /**
     * Id of one movement to drop from same-class results; null disables the filtering.
     */
    private String contentKey;
    private MovementListAdapter2 adapter; // 活动列表适配器
    /**
     * Final and changed only in place, because the adapter is built over this same list instance.
     */
    private final List<Movement> movements = new ArrayList<Movement>();
    /**
     * Last page received; it supplies hasNext for getNextPage and lastId for the next request.
     */
    private MovementPageListEntry pageListEntry;
    private static final int PAGE_SIZE = 20;

    /**
     * The extra keys here must match the ones onCreate reads, including the "contant_type"
     * spelling.
     */
    public static void startWithVoucher(Activity context, Voucher voucher) {
        Intent intent = new Intent(context, MovementListActivity.class);
        intent.putExtra("constant_data", voucher);
        intent.putExtra("contant_type", TYPE_VOUCHER);
        context.startActivity(intent);
    }

    public static void startWithType(Activity context, int contentType) {
        Intent intent = new Intent(context, MovementListActivity.class);
        intent.putExtra("contant_type", contentType);
        context.startActivity(intent);
    }

    /**
     * Like startSameClass, but also passes a movement key so that movement is left out of the
     * results.
     */
    public static void startFromFragment(Fragment fragment, int id, String key, int requedCode) {
        Intent intent = new Intent(fragment.getActivity(), MovementListActivity.class);
        intent.putExtra("contant_type", TYPE_SAME_CLASS);
        intent.putExtra("constant_id", id);
        intent.putExtra("constant_key", key);
        fragment.startActivity(intent);
    }

    public static void startSameClass(Activity context, int id) {
        Intent intent = new Intent(context, MovementListActivity.class);
        intent.putExtra("contant_type", TYPE_SAME_CLASS);
        intent.putExtra("constant_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = SessionManager.getSession(this);
        this.voucher = getIntent().getParcelableExtra("constant_data");
        this.contentType = getIntent().getIntExtra("contant_type", TYPE_TOPIC);
        this.contentId = getIntent().getIntExtra("constant_id", 0);
        this.contentKey = getIntent().getStringExtra("constant_key");
        if (savedInstanceState != null) {
            this.pageListEntry = savedInstanceState.getParcelable("state_data");
            List<Movement> _movements = savedInstanceState.getParcelableArrayList("state_listdata");
            if (_movements != null && !_movements.isEmpty()) {
                this.movements.addAll(_movements);
            }

        }

        this.initViews(savedInstanceState);
        // Loads only when nothing came back from saved state; for example, a restore with 20 saved
        // movements skips the request, while a restore with an empty list loads page 1.
        if (savedInstanceState == null || movements.isEmpty()) {
            loadPage(1, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pageListEntry != null) {
            outState.putParcelable("state_data", pageListEntry);
        }
        if (!movements.isEmpty()) {
            // The cast holds because movements is always created as an ArrayList.
            outState.putParcelableArrayList("state_listdata", (ArrayList<Movement>) movements);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        TopTitleView titleView = (TopTitleView) findViewById(R.id.title_bar);
        // A kind matching none of these branches keeps whatever title the layout already has.
        if (contentType == TYPE_VOUCHER) {
            titleView.setTitle(R.string.voucher_movement);
        } else if (contentType == TYPE_TOPIC) {
            titleView.setTitle(R.string.movement_topic);
        } else if (contentType == TYPE_SAME_CITY_HOT) {
            titleView.setTitle(R.string.same_city_hot);
        } else if (contentType == TYPE_GUESS_FAVORITE) {
            titleView.setTitle(R.string.guess_favorite);
        } else if (contentType == TYPE_ZEBRA_RECOMMEND) {
            titleView.setTitle(R.string.zebra_recommend);
        } else if (contentType == TYPE_SAME_CLASS) {
            titleView.setTitle(R.string.movement_same_class);
        }
    }

    @Override
    protected void setupListView(ListView listView) {
        // The adapter shares the movements list, so applyPage only has to notify it after changing
        // the list.
        adapter = new MovementListAdapter2(this, user, listView, movements, 1);
        listView.setOnItemClickListener(this);

        ImageLoader client = ImageLoaderHelper.getImageLoader(this);
        // Image loading is paused while the list scrolls and while it flings, and resumes when
        // scrolling stops.
        listView.setOnScrollListener(new PauseOnScrollListener(client, true, true));
        listView.setAdapter(adapter);
    }

    @Override
    protected boolean isListEmpty() {
        return movements.isEmpty();
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected int getNextPage() {
        // Returns a fixed 2 when more pages exist and -1 when none do; loadData finds the next
        // page by lastId, not by a page number.
        return (pageListEntry != null && pageListEntry.isHasNext()) ? 2 : -1;
    }

    @Override
    protected void onLoadFinished(RequestResult apiResponse) {
    }

    /**
     * Load mode 1 replaces the list and other modes append; for example, with 20 shown, a mode-2
     * page of 20 leaves 40, while a mode-1 page of 20 leaves 20.
     */
    private void applyPage(int loadMode, MovementPageListEntry res) {
        pageListEntry = res;
        if (loadMode == 1) {
            movements.clear();
        }
        if (res.getActivities() != null) {
            movements.addAll(res.getActivities());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDataLoaded(int loadMode, Object tag, Object... data) {
        // data[0] is always whatever loadData passed to onProgress, which is the response data
        // cast here to a page entry.
        applyPage(loadMode, (MovementPageListEntry) data[0]);
    }

    @Override
    protected RequestResult loadData(ListDataCallback listLoader, int loadMode, boolean refresh, Object dataToLoad) {
        RequestResult response = null;
        String userId = SessionManager2.getUserId(user);
        // For a first, non-refresh load, a load* call runs before the fetch below and its result
        // is reported first; the voucher kind has no such step.
        if (loadMode == 1 && !refresh) {
            if (contentType == TYPE_TOPIC) {
                response = ActivityApi.loadTopicActivityList(this, userId);
                if (response != null && response.isSuccess()) {
                    listLoader.onProgress(response.getData());
                }
            } else if(contentType == TYPE_GUESS_FAVORITE) {
                response = ActivityApi.loadFavouriteActivityList(this, userId, PAGE_SIZE);
                if (response != null && response.isSuccess()) {
                    listLoader.onProgress(response.getData());
                }
            } else if (contentType == TYPE_SAME_CITY_HOT) {
                response = ActivityApi.loadCityHotActivityList(this, userId, PAGE_SIZE);
                if (response != null && response.isSuccess()) {
                    listLoader.onProgress(response.getData());
                }
            } else if (contentType == TYPE_ZEBRA_RECOMMEND) {
                response = ActivityApi.loadRecommendActivityList(this, PAGE_SIZE);
                if (response != null && response.isSuccess()) {
                    listLoader.onProgress(response.getData());
                }
            } else if (contentType == TYPE_SAME_CLASS) {
                response = ActivityApi.loadClassActivityList(this, contentId, PAGE_SIZE);
                if (response != null && response.isSuccess()) {
                    MovementPageListEntry entry = (MovementPageListEntry) response.getData();
                    if (this.contentKey != null && entry.getActivities() != null
                            && entry.getActivities().size() > 0) {
                        for (Movement movement : entry.getActivities()) {
                            // Removes the first movement whose id equals contentKey; the break
                            // right after the removal stops the loop before the list's iterator
                            // sees the changed list.
                            if (movement.getMovementId().equals(contentKey)) {
                                entry.getActivities().remove(movement);
                                break;
                            }
                        }
                    }
                    // The entry is reported even when no movement matched the key.
                    listLoader.onProgress(entry);
                }
            }
        }

        // Stays 0 on a refresh or before any page has arrived; otherwise it comes from the last
        // page received.
        long lastId = 0;
        if (!refresh && pageListEntry != null) {
            lastId = pageListEntry.getLastId();
        }
        if (contentType == TYPE_VOUCHER) {
            response = LevelRankApi.getVoucherActivityPage(this, userId, voucher.getVoucherId(), lastId, PAGE_SIZE);
        } else {
            // When the session has a city, its id is sent and locationInfo stays null; without
            // one, the session location is sent together with this default id.
            int cityId = 66;
            LocationInfo locationInfo = null;
            City city = user.getCity();
            if (city != null) {
                cityId = city.getId();
            } else {
                locationInfo = user.getLocation();
            }
            if (contentType == TYPE_TOPIC) {
                response = ActivityApi.fetchTopicActivityList(this, userId, locationInfo, cityId, lastId, PAGE_SIZE);
            } else if (contentType == TYPE_GUESS_FAVORITE) {
                response = ActivityApi.fetchFavouriteActivityList(this, userId, locationInfo, cityId, lastId, PAGE_SIZE);
            } else if (contentType == TYPE_SAME_CITY_HOT) {
                response = ActivityApi.fetchCityHotActivityList(this, userId, locationInfo, cityId, lastId, PAGE_SIZE);
            } else if (contentType == TYPE_ZEBRA_RECOMMEND) {
                // This kind is paged by how many movements are already shown rather than by
                // lastId; for example, mode 1 sends 0, and a later mode with 40 shown sends 40.
                int lastSum = movements.size();
                if (loadMode == 1) {
                    lastSum = 0;
                }else {
                    lastSum = movements.size();
                }
                response = ActivityApi.fetchRecommendActivityList(this, userId, locationInfo, cityId, loadMode, PAGE_SIZE, lastSum);
            } else if (contentType == TYPE_SAME_CLASS) {
                // The same key filtering as in the first-load step is applied to the fetched page.
                response = ActivityApi.fetchClassActivityList(this, userId, locationInfo, cityId, contentId, lastId, PAGE_SIZE, true);
                if (response != null && response.isSuccess()) {
                    MovementPageListEntry entry = (MovementPageListEntry) response.getData();
                    if (this.contentKey != null && entry.getActivities() != null
                            && entry.getActivities().size() > 0) {
                        for (Movement movement : entry.getActivities()) {
                            if (movement.getMovementId().equals(contentKey)) {
                                entry.getActivities().remove(movement);
                                break;
                            }
                        }
                    }
                }
            }

        }
        // Both reports of a first load use mode 1, so applyPage clears the list each time and the
        // fetched page replaces the one reported earlier.
        if (response != null && response.isSuccess()) {
            listLoader.onProgress(response.getData());
        }
        // Only the fetch's response is returned, so a failed first-load step does not decide the
        // result.
        return response;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Movement movement = (Movement) parent.getItemAtPosition(position);
        // In a same-class list, the open detail screen is closed before the chosen movement is
        // launched, so it is replaced rather than stacked; any failure while closing is only
        // printed.
        if (contentType == TYPE_SAME_CLASS && MovementActivity.current != null) {
            try {
                MovementActivity.current.finish();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        MovementActivity.launch(this, movement);
    }

}
