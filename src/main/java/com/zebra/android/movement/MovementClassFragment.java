package com.zebra.android.movement;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zebra.android.bo.City;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.bo.MovementSearchData;
import com.zebra.android.ui.base.BaseRefreshListFragment;

import java.util.ArrayList;
import java.util.List;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.http.RequestResult;
import session.Session;
import task.ListDataCallback;

/**
 * The movements of one class (argument "constant_data", a MovementClass) inside
 * RecommendMovementListActivity, with the sort and filter options of its "constant_key" argument
 * (a MovementSearchData). A pull reloads the first page, the end of the list loads the next one,
 * and updateSearchData reloads the list with new options.
 */
public class MovementClassFragment extends BaseRefreshListFragment implements AdapterView.OnItemClickListener {

    private static final int PAGE_SIZE = 20;

    /**
     * The city id sent when the session has no city (with the session's location), as the other
     * movement lists do.
     */
    private static final int DEFAULT_CITY_ID = 66;

    private MovementClass movementClass;

    private MovementSearchData searchData;

    private final List<Movement> movements = new ArrayList<Movement>();

    private MovementPageListEntry pageEntry;

    private MovementHomeAdapter adapter;

    private Session session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        movementClass = args.getParcelable("constant_data");
        searchData = args.getParcelable("constant_key");
        if (searchData == null) {
            searchData = new MovementSearchData();
        }
        session = SessionManager.getSession(getActivity());
        if (savedInstanceState != null) {
            pageEntry = savedInstanceState.getParcelable("state_data");
            ArrayList<Movement> saved = savedInstanceState.getParcelableArrayList("state_listdata");
            if (saved != null) {
                movements.addAll(saved);
            }
            MovementSearchData savedSearch = savedInstanceState.getParcelable("state_data1");
            if (savedSearch != null) {
                searchData = savedSearch;
            }
        }
        adapter = new MovementHomeAdapter(getActivity(), session, movements);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!movements.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<Movement>) movements);
        }
        if (pageEntry != null) {
            outState.putParcelable("state_data", pageEntry);
        }
        outState.putParcelable("state_data1", searchData);
    }

    @Override
    protected void onListViewCreated(View mainView, ListView listView) {
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * The base shows the empty view while this is true.
     */
    @Override
    protected boolean hasMoreData() {
        return movements.isEmpty();
    }

    /**
     * The page that the end of the list loads, or -1 after the last one.
     */
    @Override
    protected int getPrevPage() {
        return pageEntry != null && pageEntry.isHasNext() ? pageEntry.getPageNo() + 1 : -1;
    }

    /**
     * New sort or filter options: the list is loaded again from its first page.
     */
    public void updateSearchData(MovementSearchData data) {
        searchData = data;
        if (getView() != null) {
            startLoad(1, true);
        }
    }

    public MovementClass getMovementClass() {
        return movementClass;
    }

    @Override
    protected RequestResult requestData(ListDataCallback callback, int page, boolean forceClear) {
        String userId = SessionManager2.getUserId(session);
        int cityId = DEFAULT_CITY_ID;
        LocationInfo location = null;
        City city = session.getCity();
        if (city != null) {
            cityId = city.getId();
        } else {
            location = session.getLocation();
        }
        int classId = movementClass != null ? movementClass.getId() : 0;
        boolean firstPage = page <= 1 || forceClear || pageEntry == null;
        // The cached first page is shown at once on a first load that filters nothing.
        if (firstPage && !forceClear && movements.isEmpty() && searchData.timeOption == 0
                && searchData.priceOption == 0 && searchData.minPrice == 0 && searchData.maxPrice == 0) {
            RequestResult cached = ActivityApi.loadChosenActivityListByIds(getActivity(), userId, cityId, classId,
                    searchData.sortIndex);
            if (cached != null && cached.isSuccess() && cached.getData() != null) {
                callback.onProgress(Boolean.TRUE, cached.getData());
            }
        }
        long lastId = firstPage ? 0 : pageEntry.getLastId();
        RequestResult result = ActivityApi.fetchChosenActivityList(getActivity(), userId, location, cityId, classId,
                searchData.sortIndex, searchData.timeOption, searchData.priceOption, searchData.minPrice,
                searchData.maxPrice, lastId, PAGE_SIZE);
        if (result != null && result.isSuccess() && result.getData() != null) {
            callback.onProgress(firstPage, result.getData());
        }
        return result;
    }

    /**
     * data[0] tells whether the page replaces the list, data[1] is the page.
     */
    @Override
    protected void onProgress(Object... data) {
        if (data.length < 2 || !(data[1] instanceof MovementPageListEntry)) {
            return;
        }
        MovementPageListEntry entry = (MovementPageListEntry) data[1];
        pageEntry = entry;
        if (Boolean.TRUE.equals(data[0])) {
            movements.clear();
        }
        if (entry.getActivities() != null) {
            movements.addAll(entry.getActivities());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Movement) {
            MovementActivity.launchFromFragment(this, (Movement) item);
        }
    }
}
