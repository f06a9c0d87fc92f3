/*
 * Decodes a JSON response holding a city array and a province array into two lists. Each element
 * goes to City.PARSER or to Province.JSON_CREATOR, and only the static PARSER sets the fields.
 */
package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityEntity implements ParsedResult {
	
	private List<City> cityList;
	private List<Province> provinceList;
	
	public List<Province> getProvinceList() {
		return provinceList;
	}
	
	public List<City> getCityList() {
		return cityList;
	}

	@Override
	public String toString() {
		return "CityEntity{" +
				"cityList=" + cityList +
				", provinceList=" + provinceList +
				'}';
	}

	public static final ResultCallback PARSER = new ResultCallback() {
		public ParsedResult parse(JSONObject json) throws JSONException {
			CityEntity ce = new CityEntity();

			JSONArray ja = json.optJSONArray("cityList");
			// A missing "cityList" leaves cityList null, while an empty array yields an empty
			// list.
			if (ja != null) {
				int count = ja.length();
				ce.cityList = new ArrayList<City>(count);
				for (int i = 0; i < count; i++) {
					// getJSONObject throws if an element is not an object, so one bad city fails
					// the whole response.
					JSONObject jo = ja.getJSONObject(i);
					City item = (City) City.PARSER.parse(jo);
					ce.cityList.add(item);
				}
			}

			// Provinces are read from the "pNameList" key, which differs from the field name. A
			// missing key leaves provinceList null.
			ja = json.optJSONArray("pNameList");
			if (ja != null) {
				int count = ja.length();
				ce.provinceList = new ArrayList<Province>(count);
				for (int i = 0; i < count; i++) {
					JSONObject jo = ja.getJSONObject(i);
					Province p = (Province) Province.JSON_CREATOR.parse(jo);
					ce.provinceList.add(p);
				}
			}

			return ce;
		}

	};
}
