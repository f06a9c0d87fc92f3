package com.zebra.android.ui.tab;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.MovementClassListEntry;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.ui.base.BaseFragment;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.http.RequestResult;
import executor.BackgroundExecutor;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import session.Session;

/**
 * The movement home: hosts MovementHomeTab (the class grid, the recommend carousel and the
 * guess-you-like and same-city-hot pages) in a list that a pull refreshes. Each section is shown
 * first from the cached copy of its list, then from the server, for the session's city.
 */
public class MovementHomeFragment extends BaseFragment {

    private static final int PAGE_SIZE = 12;

    /**
     * The city id sent when the session has no city (with the session's location), as the
     * movement lists do.
     */
    private static final int DEFAULT_CITY_ID = 66;

    private static final String CLASSES = "CLASSES", RECOMMEND = "RECOMMEND", FAVORITE = "FAVORITE",
            CITY_HOT = "CITY_HOT";

    private Session session;

    private MovementHomeTab homeTab;

    private PtrFrameLayout refreshLayout;

    private LoadTask loadTask;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getSession(getActivity());
        homeTab = new MovementHomeTab(getActivity(), session, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tab keeps the views it was bound to, so the view is built once and reused; on reuse
        // it is taken out of its old parent.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_movement_home, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        View sections = inflater.inflate(R.layout.header_movement_home, listView, false);
        listView.addHeaderView(sections, null, false);
        // The sections are the list's only rows; an empty adapter makes the list show its header.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1));
        homeTab.bindViews(sections, listView);

        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.pulltorefresh_layout);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (!load(true)) {
                    frame.refreshComplete();
                }
            }
        });
        // A restored tab shows its saved sections at once and is brought up to date as well.
        load(false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        homeTab.saveState(outState);
    }

    /**
     * Starts a load of all sections unless one is running.
     *
     * @param refresh true for a pull: the sections are emptied and only the server is asked
     */
    boolean load(boolean refresh) {
        if (loadTask != null) {
            return false;
        }
        if (refresh) {
            homeTab.refresh();
        }
        loadTask = new LoadTask(refresh);
        loadTask.executeOnExecutor(BackgroundExecutor.getExecutor());
        return true;
    }

    private class LoadTask extends AsyncTask<Void, Object, Void> {

        private final boolean refresh;

        LoadTask(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (getActivity() == null) {
                return null;
            }
            String userId = SessionManager2.getUserId(session);
            int cityId = DEFAULT_CITY_ID;
            LocationInfo location = null;
            City city = session.getCity();
            if (city != null) {
                cityId = city.getId();
            } else {
                location = session.getLocation();
            }
            if (!refresh) {
                publish(CLASSES, ActivityApi.loadActivityClassList(getActivity(), cityId));
                publish(RECOMMEND, ActivityApi.loadRecommendActivityList(getActivity(), PAGE_SIZE));
                publish(FAVORITE, ActivityApi.loadFavouriteActivityList(getActivity(), userId, PAGE_SIZE));
                publish(CITY_HOT, ActivityApi.loadCityHotActivityList(getActivity(), userId, PAGE_SIZE));
            }
            publish(CLASSES, ActivityApi.getActivityClassList(getActivity(), cityId));
            publish(RECOMMEND, ActivityApi.fetchRecommendActivityList(getActivity(), userId, location, cityId, 1,
                    PAGE_SIZE, 0));
            publish(FAVORITE, ActivityApi.fetchFavouriteActivityList(getActivity(), userId, location, cityId, 0,
                    PAGE_SIZE));
            publish(CITY_HOT, ActivityApi.fetchCityHotActivityList(getActivity(), userId, location, cityId, 0,
                    PAGE_SIZE));
            return null;
        }

        private void publish(String section, RequestResult result) {
            if (result != null && result.isSuccess() && result.getData() != null) {
                publishProgress(section, result.getData());
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (getActivity() == null || rootView == null) {
                return;
            }
            Object section = values[0];
            if (CLASSES.equals(section)) {
                MovementClassListEntry entry = (MovementClassListEntry) values[1];
                if (entry.getMovementClasses() != null) {
                    homeTab.setClasses(entry.getMovementClasses());
                }
            } else if (RECOMMEND.equals(section)) {
                homeTab.setRecommendMovements((MovementPageListEntry) values[1]);
            } else if (FAVORITE.equals(section)) {
                homeTab.setFavoriteMovements((MovementPageListEntry) values[1]);
            } else if (CITY_HOT.equals(section)) {
                homeTab.setCityHotMovements((MovementPageListEntry) values[1]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            loadTask = null;
            if (refreshLayout != null) {
                refreshLayout.refreshComplete();
            }
        }
    }
}
