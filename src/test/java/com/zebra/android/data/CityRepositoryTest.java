package com.zebra.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zebra.android.bo.City;
import com.zebra.android.bo.Province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static City city(int id, String name, String enName, String provinceId) {
        City city = new City();
        city.setId(id);
        city.setName(name);
        city.setEnName(enName);
        city.setProvince(provinceId);
        city.setPinyin(enName.toUpperCase());
        return city;
    }

    @Test
    public void keepsTheCitiesAndProvincesItWasGiven() {
        assertFalse(CityRepository.hasCities(context));

        CityRepository.saveCities(context, Arrays.asList(
                city(66, "广州", "Guangzhou", "7"), city(67, "深圳", "Shenzhen", "7"),
                city(2911, "澳门", "Macau", "9")));
        CityRepository.saveProvinces(context, Arrays.asList(new Province(7, "广东", "廣東", "Guangdong")));

        assertTrue(CityRepository.hasCities(context));
        List<City> all = CityRepository.loadCities(context);
        assertEquals(3, all.size());
        assertEquals("Guangzhou", all.get(0).getEnName());
        List<City> guangdong = CityRepository.loadCities(context, 7);
        assertEquals(2, guangdong.size());
        assertEquals(67, guangdong.get(1).getId());
        assertEquals("Shenzhen", CityRepository.findByName(context, "深圳").getEnName());
        assertNull(CityRepository.findByName(context, "北京"));
        List<Province> provinces = CityRepository.loadProvinces(context);
        assertEquals(1, provinces.size());
        assertEquals("Guangdong", provinces.get(0).getProvinceNameEn());
    }

    @Test
    public void aNewListReplacesTheStoredOne() {
        CityRepository.saveCities(context, Arrays.asList(city(66, "广州", "Guangzhou", "7")));

        CityRepository.saveCities(context, Arrays.asList(city(2911, "澳门", "Macau", "9")));

        List<City> all = CityRepository.loadCities(context);
        assertEquals(1, all.size());
        assertEquals("Macau", all.get(0).getEnName());
        assertNull(CityRepository.findByName(context, "广州"));
    }
}
