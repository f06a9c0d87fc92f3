package com.zebra.android.user;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.CityEntity;
import com.zebra.android.bo.Province;
import com.zebra.android.data.CityRepository;
import com.zebra.android.view.wheel.WheelChangedListener;
import com.zebra.android.view.wheel.WheelTextAdapter;
import com.zebra.android.view.wheel.WheelView;

import app.account.Language;

import app.api.ActivityApi;

import app.http.RequestResult;

import common.ScreenUtils;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog with a province wheel and a city wheel, filled from the stored province and city
 * lists (fetched from the server's city list once when none is stored). Setting the listener shows
 * the dialog; OK hands the names of the chosen province and city to it, in the app's language.
 * The picker may be kept and shown again: reset() forgets the last choice, setLocation presets
 * one by name.
 */
public class LocationPicker {

    public interface LocationPickListener {
        /**
         * @param province the chosen province's name
         * @param city     the chosen city's name, or "" when the province has no cities
         */
        void onLocationPicked(String province, String city);
    }

    private final Activity activity;
    private Dialog dialog;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private final List<Province> provinces = new ArrayList<Province>();
    private final List<City> allCities = new ArrayList<City>();
    private final List<City> cities = new ArrayList<City>();
    private String presetProvince;
    private String presetCity;
    private LocationPickListener listener;
    private boolean loading;

    public LocationPicker(Activity activity) {
        this.activity = activity;
        setupDialog();
    }

    /**
     * Forgets the preset and moves both wheels back to their first items.
     */
    public void reset() {
        presetProvince = null;
        presetCity = null;
        selectProvince(0);
    }

    /**
     * Presets the wheels to the province and city with these names (in any of the app's
     * languages). Names not found leave the wheels where they are.
     */
    public void setLocation(String province, String city) {
        presetProvince = province;
        presetCity = city;
        applyPreset();
    }

    /**
     * Sets who is told the choice, and shows the picker.
     */
    public void setListener(LocationPickListener listener) {
        this.listener = listener;
        show();
    }

    private void show() {
        if (provinces.isEmpty() && !loading) {
            loading = true;
            new LoadLocationsTask().executeOnExecutor(BackgroundExecutor.getExecutor());
        }
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    private void setupDialog() {
        dialog = new Dialog(activity, R.style.customDialog);
        View page = LayoutInflater.from(activity).inflate(R.layout.dialog_location_picker, null);

        provinceWheel = (WheelView) page.findViewById(R.id.wheel_province);
        cityWheel = (WheelView) page.findViewById(R.id.wheel_city);
        provinceWheel.setViewAdapter(new NameWheelAdapter(true));
        cityWheel.setViewAdapter(new NameWheelAdapter(false));
        provinceWheel.addChangingListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                showCities(newValue);
            }
        });

        page.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Nothing is reported while the lists have not arrived.
                if (listener != null && !provinces.isEmpty()) {
                    Province province = provinces.get(provinceWheel.getCurrentItem());
                    String city = cities.isEmpty() ? "" : cityName(cities.get(cityWheel.getCurrentItem()));
                    listener.onLocationPicked(provinceName(province), city);
                }
            }
        });
        page.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(page);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width, at the bottom, like the other wheel dialogs.
        lp.width = ScreenUtils.getScreenWidth(activity);
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    private void setLocations(List<Province> provinceList, List<City> cityList) {
        provinces.clear();
        provinces.addAll(provinceList);
        allCities.clear();
        allCities.addAll(cityList);
        provinceWheel.setViewAdapter(provinceWheel.getViewAdapter());
        showCities(0);
        applyPreset();
    }

    private void selectProvince(int index) {
        if (provinceWheel.getCurrentItem() != index) {
            // The wheel's listener shows the province's cities.
            provinceWheel.setCurrentItem(index);
        } else {
            showCities(index);
        }
    }

    /**
     * Fills the city wheel with the cities of the province at this index, the first one current.
     */
    private void showCities(int provinceIndex) {
        cities.clear();
        if (provinceIndex >= 0 && provinceIndex < provinces.size()) {
            String provinceId = String.valueOf(provinces.get(provinceIndex).getProvinceId());
            for (City city : allCities) {
                if (provinceId.equals(city.getProvince())) {
                    cities.add(city);
                }
            }
        }
        cityWheel.setViewAdapter(cityWheel.getViewAdapter());
    }

    private void applyPreset() {
        if (presetProvince == null || provinces.isEmpty()) {
            return;
        }
        for (int i = 0; i < provinces.size(); i++) {
            Province p = provinces.get(i);
            if (matches(presetProvince, p.getProvinceName(), p.getProvinceNameTr(), p.getProvinceNameEn())) {
                selectProvince(i);
                break;
            }
        }
        if (presetCity == null) {
            return;
        }
        for (int i = 0; i < cities.size(); i++) {
            City c = cities.get(i);
            if (matches(presetCity, c.getName(), c.getTwName(), c.getEnName())) {
                cityWheel.setCurrentItem(i);
                break;
            }
        }
    }

    private static boolean matches(String wanted, String... names) {
        for (String name : names) {
            if (name != null && name.length() > 0 && name.equalsIgnoreCase(wanted.trim())) {
                return true;
            }
        }
        return false;
    }

    private String provinceName(Province province) {
        Language language = Language.fromContext(activity);
        if (language == Language.TW) {
            return province.getProvinceNameTr();
        } else if (language == Language.EN) {
            return province.getProvinceNameEn();
        }
        return province.getProvinceName();
    }

    private String cityName(City city) {
        Language language = Language.fromContext(activity);
        if (language == Language.TW) {
            return city.getTwName();
        } else if (language == Language.EN) {
            return city.getEnName();
        }
        return city.getName();
    }

    private class NameWheelAdapter extends WheelTextAdapter {
        private final boolean province;

        NameWheelAdapter(boolean province) {
            super(activity, R.layout.item_switch_city, R.id.name);
            this.province = province;
        }

        @Override
        public int getItemsCount() {
            return province ? provinces.size() : cities.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return province ? provinceName(provinces.get(index)) : cityName(cities.get(index));
        }
    }

    /**
     * Reads the stored lists; when no province is stored, fetches the city list from the server
     * and stores it first.
     */
    private class LoadLocationsTask extends AsyncTask<Void, Void, Object[]> {

        @Override
        protected Object[] doInBackground(Void... params) {
            List<Province> provinceList = CityRepository.loadProvinces(activity);
            List<City> cityList = CityRepository.loadCities(activity);
            if (provinceList.isEmpty()) {
                RequestResult result = ActivityApi.getActivityCityList(activity);
                if (result != null && result.isSuccess() && result.getData() instanceof CityEntity) {
                    CityEntity entity = (CityEntity) result.getData();
                    CityRepository.saveCities(activity, entity.getCityList());
                    CityRepository.saveProvinces(activity, entity.getProvinceList());
                    provinceList = CityRepository.loadProvinces(activity);
                    cityList = CityRepository.loadCities(activity);
                }
            }
            return new Object[] { provinceList, cityList };
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object[] lists) {
            loading = false;
            setLocations((List<Province>) lists[0], (List<City>) lists[1]);
        }
    }
}
