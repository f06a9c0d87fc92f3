// Stand-in for the Baidu search SDK's POI search (the SDK is not served). An in-city search posts
// {"query", "region", "page_num", "page_size"} to the backend stand-in's /baidu/place/search and
// hands the served places ({"results": [PoiInfo JSON...]}, see PoiInfo.fromJson) to the listener
// on the main thread; no answer gives a result whose getAllPoi() is null.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.BackendQuery;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public static final String PATH = "/baidu/place/search";

    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.keyword == null) {
            return false;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("query", option.keyword);
            body.put("region", option.city == null ? "" : option.city);
            body.put("page_num", option.pageNum);
            body.put("page_size", option.pageCapacity);
        } catch (JSONException e) {
            return false;
        }
        BackendQuery.post(PATH, body, new BackendQuery.Callback() {
            @Override
            public void onAnswer(JSONObject answer) {
                if (destroyed || listener == null) {
                    return;
                }
                List<PoiInfo> found = null;
                JSONArray results = answer == null ? null : answer.optJSONArray("results");
                if (results != null && results.length() > 0) {
                    found = new ArrayList<PoiInfo>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject item = results.optJSONObject(i);
                        if (item != null) {
                            found.add(PoiInfo.fromJson(item));
                        }
                    }
                }
                listener.onGetPoiResult(new PoiResult(found));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
