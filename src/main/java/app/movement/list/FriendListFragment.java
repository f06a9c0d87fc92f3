/*
 * Movement list filled by ActivityApi's little-age activity requests. It stays registered with
 * EventPoster while it exists and reloads from the start when the location or city changes.
 */
package app.movement.list;

import android.os.Bundle;

import com.zebra.android.bo.City;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.view.magicheaderviewpager.InnerListView;

import app.account.AppEvent;
import app.account.EventListener;
import app.account.EventPoster;

import app.api.ActivityApi;

import app.http.RequestResult;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendListFragment extends BaseMovementListFragment implements EventListener {
    private InnerListView listView2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so the first load has already started by this point.
        // The matching unregister happens in onDestroy.
        EventPoster.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPoster.getInstance().unregister(this);
    }

    @Override
    protected RequestResult fetchPage(String userId, int pageSize) {
        return ActivityApi.loadLittleAgeActivityList(getActivity(), userId, pageSize);
    }

    @Override
    protected RequestResult fetchPage(String userId, int pageIndex, long maxId, int pageSize, int start) {
        // Sends the session's city id when a city is chosen, with a null location. With no city,
        // it sends the session location and falls back to city 66.
        int city = 66;
        LocationInfo location = null;
        City c = session.getCity();
        if (c != null) {
            city = c.getId();
        } else {
            location = session.getLocation();
        }
        return ActivityApi.fetchLittleAgeActivityList(getActivity(), userId, location, city, maxId, pageSize);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(final AppEvent event) {
        if (getActivity() != null) {
           if (event instanceof AppEvent.LocationEvent) {
                loadMovements(false, true);
            } else if (event instanceof AppEvent.CityEvent){
                 loadMovements(false, true);
             }
        }
    }
}
