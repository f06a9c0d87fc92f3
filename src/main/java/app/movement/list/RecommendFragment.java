/*
 * Movement list filled by ActivityApi's recommend-by-city requests, which are keyed only by city
 * and user. It stays registered with EventPoster while it exists and reloads from the start when
 * the location or city changes.
 */
package app.movement.list;

import android.os.Bundle;

import com.zebra.android.bo.City;

import app.account.AppEvent;
import app.account.EventListener;
import app.account.EventPoster;

import app.api.ActivityApi;

import app.http.RequestResult;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendFragment extends BaseMovementListFragment implements EventListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventPoster.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPoster.getInstance().unregister(this);
    }

    @Override
    protected RequestResult fetchPage(String userId, int pageSize) {
        // Uses the session's city id, or 66 when no city is chosen; no location is sent.
        City city = session.getCity();
        int cityId = 66;
        if (city != null) {
            cityId = city.getId();
        }
        return ActivityApi.loadRecommendActivityByCity(getActivity(), cityId, userId);
    }

    @Override
    protected RequestResult fetchPage(String userId, int pageIndex, long cursor, int pageSize, int start) {
        City city = session.getCity();
        int cityId = 66;
        if (city != null) {
            cityId = city.getId();
        }
        // The last argument marks a first-page request whenever the cursor is 0.
        return ActivityApi.fetchRecommendActivityByCity(getActivity(), cityId, userId, cursor, pageSize, cursor == 0);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(final AppEvent event) {
        if (getActivity() != null) {
            if (event instanceof AppEvent.LocationEvent) {
                loadMovements(false, true);
            } else if (event instanceof AppEvent.CityEvent) {
                loadMovements(false, true);
            }
        }
    }
}
