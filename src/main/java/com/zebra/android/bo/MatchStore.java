package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store (venue) where matches of one type are held in a city, one row of the store picker
 * (CityStoreActivity), read from "storeList" (RankApi).
 */
public class MatchStore implements Parcelable, ParsedResult {

    private int id;
    private String name;
    private String address;

    public MatchStore() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public static final ResultCallback<MatchStore> PARSER = new ResultCallback<MatchStore>() {
        @Override
        public MatchStore parse(JSONObject json) throws JSONException {
            MatchStore store = new MatchStore();
            store.id = json.optInt("storeId", json.optInt("id"));
            store.name = json.optString("storeName", json.optString("name", null));
            store.address = json.optString("address", null);
            return store;
        }
    };

    public static final Creator<MatchStore> CREATOR = new Creator<MatchStore>() {
        @Override
        public MatchStore createFromParcel(Parcel source) {
            MatchStore store = new MatchStore();
            store.id = source.readInt();
            store.name = source.readString();
            store.address = source.readString();
            return store;
        }

        @Override
        public MatchStore[] newArray(int size) {
            return new MatchStore[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(address);
    }
}
