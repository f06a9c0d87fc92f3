package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.zebra.android.Await;
import com.zebra.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void clearLocation() {
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
    }

    @Test
    public void aPlaceIsPickedAroundTheDeviceOrFromASearch() throws Exception {
        System.setProperty(LocationClient.LOCATION_PROPERTY, "22.543,114.058,深圳市,广东省,福田区,340");
        backend.serve("/baidu/geocoder/reverse", "{\"result\":{\"addressComponent\":{\"city\":\"深圳市\"},"
                + "\"pois\":[{\"name\":\"Civic Center\",\"address\":\"Fuzhong Rd\",\"location\":{\"lat\":22.543,\"lng\":114.058}},"
                + "{\"name\":\"Lianhua Hill\",\"address\":\"Hongli Rd\",\"location\":{\"lat\":22.553,\"lng\":114.054}}]}}");
        String library = "{\"results\":[{\"name\":\"Shenzhen Library\",\"address\":\"Fuzhong 1st Rd\","
                + "\"location\":{\"lat\":22.546,\"lng\":114.061}}]}";
        backend.serve("/baidu/place/search", library);

        // A new movement has no place yet: the posting screen passes 0, 0 and the map goes to the device.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
                .putExtra(LocationActivity.LAT_KEY, 0d).putExtra(LocationActivity.LNG_KEY, 0d);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        ListView places = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> places.getCount() == 2);
        assertEquals("22.543,114.058",
                new JSONObject(backend.server().lastRequest("/baidu/geocoder/reverse").body).getString("location"));
        assertEquals("Lianhua Hill", ((PoiInfo) places.getItemAtPosition(1)).name);

        // The search screen searches in the located city; its pick moves the map there.
        activity.findViewById(R.id.tv_search).performClick();
        Intent searchIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("library");
        ListView found = (ListView) search.findViewById(R.id.listview);
        Await.until(() -> found.getCount() == 1);
        JSONObject query = new JSONObject(backend.server().lastRequest("/baidu/place/search").body);
        assertEquals("library", query.getString("query"));
        assertEquals("深圳市", query.getString("region"));
        // A later keyword that finds nothing leaves no earlier place listed.
        backend.serve("/baidu/place/search", "{\"results\":[]}");
        ((EditText) search.findViewById(R.id.et_search)).setText("librarx");
        Await.until(() -> found.getCount() == 0);
        backend.serve("/baidu/place/search", library);
        ((EditText) search.findViewById(R.id.et_search)).setText("library");
        Await.until(() -> found.getCount() == 1);
        found.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        shadowOf(activity).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        MapView map = (MapView) activity.findViewById(R.id.mapview);
        assertEquals(new LatLng(22.546, 114.061), map.getMap().getMapStatus().target);

        // A row of the list is the pick.
        places.performItemClick(null, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PoiInfo picked = shadowOf(activity).getResultIntent().getParcelableExtra("constant_data");
        assertEquals("Civic Center", picked.name);
        assertEquals(114.058, picked.location.longitude, 1e-9);
    }

    @Test
    public void aPlaceIsShownOnTheMap() {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        ShowLocationActivity.launch(detail, 22.543, 114.058);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ShowLocationActivity activity = Robolectric.buildActivity(ShowLocationActivity.class, intent).setup().get();
        MapView map = (MapView) activity.findViewById(R.id.mapview);
        assertEquals(new LatLng(22.543, 114.058), map.getMap().getMapStatus().target);
        assertEquals(18f, map.getMap().getMapStatus().zoom, 0f);
    }
}
