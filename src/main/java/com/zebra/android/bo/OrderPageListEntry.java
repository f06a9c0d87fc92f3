/*
 * Holds four ranking lists, by country, province, city and store, parsed from a JSON object or
 * restored from a Parcel. JSON_CREATOR builds an empty entry and runs parseFromJson, which treats
 * each list key the same way. A present array becomes a list of RankDetail built by RankDetail's
 * JSON creator, and a present non-array value sets that list to null. Both parcel methods use the
 * order country, province, city, store, which differs from the JSON parse order but only has to
 * match between the two of them.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPageListEntry implements Parcelable, ParsedResult {
    private List<RankDetail> countryRankList;
    private List<RankDetail> provinceRankList;
    private List<RankDetail> cityRankList;
    private List<RankDetail> storeRankList;

    public List<RankDetail> getCountryRankList() {
        return countryRankList;
    }

    public void setCountryRankList(List<RankDetail> countryRankList) {
        this.countryRankList = countryRankList;
    }

    public List<RankDetail> getProvinceRankList() {
        return provinceRankList;
    }

    public void setProvinceRankList(List<RankDetail> provinceRankList) {
        this.provinceRankList = provinceRankList;
    }

    public List<RankDetail> getCityRankList() {
        return cityRankList;
    }

    public void setCityRankList(List<RankDetail> cityRankList) {
        this.cityRankList = cityRankList;
    }

    public List<RankDetail> getStoreRankList() {
        return storeRankList;
    }

    public void setStoreRankList(List<RankDetail> storeRankList) {
        this.storeRankList = storeRankList;
    }

    public OrderPageListEntry()
    {

    }

    protected OrderPageListEntry(Parcel in) {
        readFromParcel(in);
    }


    /**
     * Reads the four lists in the order writeToParcel writes them; a list that was null when
     * written comes back null.
     */
    private void readFromParcel(Parcel in) {
        countryRankList = in.createTypedArrayList(RankDetail.CREATOR);
        provinceRankList = in.createTypedArrayList(RankDetail.CREATOR);
        cityRankList = in.createTypedArrayList(RankDetail.CREATOR);
        storeRankList = in.createTypedArrayList(RankDetail.CREATOR);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(countryRankList);
        dest.writeTypedList(provinceRankList);
        dest.writeTypedList(cityRankList);
        dest.writeTypedList(storeRankList);
    }

    /**
     * jsonArray, item and obj are shared scratch variables, but each block overwrites them before
     * use, so no value carries over from one list to the next.
     */
    private void parseFromJson(JSONObject jobj) throws JSONException {
        JSONArray jsonArray =null;
        RankDetail obj=null;
        JSONObject item;
        int i = 0;
        // An absent key leaves the field as it was, which is null on a fresh object from
        // JSON_CREATOR; input holding only "cityRankList": [] yields an empty city list and three
        // null lists.
        if (jobj.has("cityRankList"))
        {
            jsonArray =jobj.optJSONArray("cityRankList");
            // optJSONArray returns null when the key holds something other than an array, such as
            // JSON null or a string, and the list is then set to null.
            if(jsonArray!=null){
                cityRankList = new ArrayList<RankDetail>(jsonArray.length());
                for(i =0;i<jsonArray.length();i++){
                    // getJSONObject throws JSONException on an element that is not an object,
                    // which stops the whole parse.
                    item =jsonArray.getJSONObject(i);
                    obj = (RankDetail) RankDetail.JSON_CREATOR.parse(item);
                    // Inserting at index i into a list of size i appends, keeping the order of the
                    // JSON array.
                    cityRankList.add(i,obj);
                }
            }else {
                cityRankList = null;
            }
        }
        if (jobj.has("countryRankList"))
        {
            jsonArray =jobj.optJSONArray("countryRankList");
            if(jsonArray!=null){
                countryRankList = new ArrayList<RankDetail>(jsonArray.length());
                for(i =0;i<jsonArray.length();i++){
                    item =jsonArray.getJSONObject(i);
                    obj = (RankDetail) RankDetail.JSON_CREATOR.parse(item);
                    countryRankList.add(i,obj);
                }
            }else {
                countryRankList = null;
            }
        }
        if (jobj.has("provinceRankList"))
        {
            jsonArray =jobj.optJSONArray("provinceRankList");
            if(jsonArray!=null){
                provinceRankList = new ArrayList<RankDetail>(jsonArray.length());
                for(i =0;i<jsonArray.length();i++){
                    item =jsonArray.getJSONObject(i);
                    obj = (RankDetail) RankDetail.JSON_CREATOR.parse(item);
                    provinceRankList.add(i,obj);
                }
            }else {
                provinceRankList = null;
            }
        }
        if (jobj.has("storeRankList"))
        {

            jsonArray =jobj.optJSONArray("storeRankList");
            if(jsonArray!=null){
                storeRankList = new ArrayList<RankDetail>(jsonArray.length());
                for(i =0;i<jsonArray.length();i++){
                    item =jsonArray.getJSONObject(i);
                    obj = (RankDetail) RankDetail.JSON_CREATOR.parse(item);
                    storeRankList.add(i,obj);
                }
            }else {
                storeRankList = null;
            }
        }

    }

    /**
     * Parses through parseFromJson on a new instance, so any list whose key is absent from the
     * input stays null.
     */
    public static ResultCallback JSON_CREATOR = new ResultCallback<OrderPageListEntry>() {
        @Override
        public OrderPageListEntry parse(JSONObject jo)
                throws JSONException {
            OrderPageListEntry obj = new OrderPageListEntry();
            obj.parseFromJson(jo);
            return obj;
        }
    };
    public static final Creator<OrderPageListEntry> CREATOR = new Creator<OrderPageListEntry>() {
        @Override
        public OrderPageListEntry[] newArray(int size) {
            return new OrderPageListEntry[size];
        }

        @Override
        public OrderPageListEntry createFromParcel(Parcel in) {
            return new OrderPageListEntry(in);
        }
    };

}
