package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.MatchStore;
import com.zebra.android.bo.Province;
import com.zebra.android.data.CityRepository;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.SessionManager;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

    private static final String CITIES = "{\"result\":\"success\",\"cityList\":["
            + "{\"id\":1,\"name\":\"北京\",\"enName\":\"Beijing\",\"pinyin\":\"BEIJING\",\"pinyinShort\":\"BJ\",\"province\":\"1\",\"type\":\"top\"},"
            + "{\"id\":67,\"name\":\"深圳\",\"enName\":\"Shenzhen\",\"pinyin\":\"SHENZHEN\",\"pinyinShort\":\"SZ\",\"province\":\"7\"},"
            + "{\"id\":66,\"name\":\"广州\",\"enName\":\"Guangzhou\",\"pinyin\":\"GUANGZHOU\",\"pinyinShort\":\"GZ\",\"province\":\"7\"}],"
            + "\"pNameList\":[{\"provinceId\":1,\"provinceName\":\"北京\",\"provinceNameEn\":\"Beijing\"},"
            + "{\"provinceId\":7,\"provinceName\":\"广东\",\"provinceNameEn\":\"Guangdong\"}]}";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearLocation() {
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
    }

    @Test
    public void aCityIsPickedFromTheLocationTheHotCitiesOrTheSearch() throws Exception {
        System.setProperty(LocationClient.LOCATION_PROPERTY, "22.543,114.058,深圳市,广东省,福田区,340");
        backend.serve("/Application/Activity/getActivityCityList.do", CITIES);
        // Cities kept from an earlier visit show at once; the served list then replaces them.
        City shenzhen = new City();
        shenzhen.setId(67);
        shenzhen.setName("深圳");
        shenzhen.setEnName("Shenzhen");
        shenzhen.setPinyin("SHENZHEN");
        CityRepository.saveCities(context, Collections.singletonList(shenzhen));

        CityActivity activity = Robolectric.buildActivity(CityActivity.class,
                new Intent(context, CityActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        ViewGroup hot = (ViewGroup) activity.findViewById(R.id.labels);
        TextView located = (TextView) activity.findViewById(R.id.tv_city);
        Await.until(() -> hot.getChildCount() == 1 && "Shenzhen".contentEquals(located.getText()));
        assertEquals("Beijing", ((TextView) hot.getChildAt(0)).getText().toString());
        // The header row, then the A-Z list, the hot city included.
        assertEquals(4, list.getCount());
        // The location is kept for the searches nearby.
        assertEquals("22.543", SessionManager.getSession(context).getLocation().getLatitude());

        ((EditText) activity.findViewById(R.id.et_search)).setText("guang");
        assertEquals(2, list.getCount());
        assertEquals("Guangzhou", ((City) list.getItemAtPosition(1)).getEnName());

        ((EditText) activity.findViewById(R.id.et_search)).setText("");
        located.performClick();
        assertTrue(activity.isFinishing());
        City picked = shadowOf(activity).getResultIntent().getParcelableExtra("constant_data");
        assertEquals(67, picked.getId());
    }

    @Test
    public void aHotCityLabelPicksThatCity() throws Exception {
        backend.serve("/Application/Activity/getActivityCityList.do", CITIES);
        CityActivity activity = Robolectric.buildActivity(CityActivity.class,
                new Intent(context, CityActivity.class)).setup().get();
        ViewGroup hot = (ViewGroup) activity.findViewById(R.id.labels);
        Await.until(() -> hot.getChildCount() == 1);

        hot.getChildAt(0).performClick();

        assertTrue(activity.isFinishing());
        City picked = shadowOf(activity).getResultIntent().getParcelableExtra("constant_data");
        assertEquals(1, picked.getId());
    }

    @Test
    public void theProvinceCityAndStorePickersReturnTheirRow() throws Exception {
        backend.serve("/Application/Activity/getActivityCityList.do", CITIES);
        backend.serve("/Application/rank/getStoreList.do", "{\"result\":\"success\",\"storeList\":["
                + "{\"storeId\":5,\"storeName\":\"Futian Store\"},{\"storeId\":6,\"storeName\":\"Nanshan Store\"}]}");

        ProvinceActivity provinces = Robolectric.buildActivity(ProvinceActivity.class,
                new Intent(context, ProvinceActivity.class)).setup().get();
        ListView provinceList = (ListView) provinces.findViewById(R.id.listview);
        Await.until(() -> provinceList.getCount() == 3);
        provinceList.performItemClick(null, 2, 2);
        Province guangdong = shadowOf(provinces).getResultIntent().getParcelableExtra("constant_data");
        assertEquals(7, guangdong.getProvinceId());

        ProvinceCityActivity cities = Robolectric.buildActivity(ProvinceCityActivity.class,
                new Intent(context, ProvinceCityActivity.class).putExtra("constant_data", guangdong)).setup().get();
        ListView cityList = (ListView) cities.findViewById(R.id.listview);
        Await.until(() -> cityList.getCount() == 3);
        cityList.performItemClick(null, 1, 1);
        City city = shadowOf(cities).getResultIntent().getParcelableExtra("constant_data");
        assertEquals(7, Integer.parseInt(city.getProvince()));

        CityStoreActivity stores = Robolectric.buildActivity(CityStoreActivity.class,
                new Intent(context, CityStoreActivity.class).putExtra("constant_data", city)
                        .putExtra("constant_id", 3)).setup().get();
        ListView storeList = (ListView) stores.findViewById(R.id.listview);
        Await.until(() -> storeList.getCount() == 3);
        JSONObject asked = new JSONObject(backend.server().lastRequest("/Application/rank/getStoreList.do").body);
        assertEquals(city.getId(), asked.getInt("cityId"));
        assertEquals(3, asked.getInt("typeId"));
        storeList.performItemClick(null, 2, 2);
        assertEquals("Nanshan Store",
                ((MatchStore) shadowOf(stores).getResultIntent().getParcelableExtra("constant_data")).getName());
        // Row 0 is "any": a result with no row.
        CityStoreActivity any = Robolectric.buildActivity(CityStoreActivity.class,
                new Intent(context, CityStoreActivity.class).putExtra("constant_data", city)).setup().get();
        ((ListView) any.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(any).getResultCode());
        assertNull(shadowOf(any).getResultIntent());
    }
}
