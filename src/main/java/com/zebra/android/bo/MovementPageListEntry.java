/*
 * Holds one page of activity list results parsed from a JSON response, and can be passed through a
 * Parcel. jsonParser creates an empty entry and fills it through readFromJson. readFromJson takes
 * the list from "activityList", or from "profitList" when the first key gives no array, and turns
 * each element into a Movement through Movement.JSON_CREATOR. The Parcel constructor hands off to
 * readFromParcel, which must mirror the field order of writeToParcel.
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

public class MovementPageListEntry implements Parcelable, ParsedResult {
    private List<Movement> activities;
    private int pageNo;
    private int pageSize;
    private long lastId;
    private boolean hasNext;
    /**
     * These three fields are public, so callers may change them directly as well as through the
     * setters.
     */
    public int cityId;
    public String cityName;
    public int totalCount;

    public MovementPageListEntry() {
    }

    public static ResultCallback jsonParser = new ResultCallback() {

        @Override
        public ParsedResult parse(JSONObject json) throws JSONException {
            MovementPageListEntry entry = new MovementPageListEntry();
            entry.readFromJson(json);
            return entry;
        }
    };

    public List<Movement> getActivities() {
        return activities;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getLastId() {
        return lastId;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setTotalCount(int totalCount){
        this.totalCount = totalCount;
    }

    public int getTotalCount(){
        return this.totalCount;
    }


    /**
     * Missing paging keys default to 0, false or an empty cityName.
     */
    private void readFromJson(JSONObject json) throws JSONException {
        pageNo = json.optInt("pageNo");
        pageSize = json.optInt("pageSize");
        lastId = json.optLong("lastId");
        hasNext = json.optBoolean("hasNext");
        cityId =  json.optInt("cityId");
        cityName =  json.optString("cityName");
        JSONArray movementJsons = json.optJSONArray("activityList");
        // some responses carry the list under "profitList"
        if(movementJsons == null  && json.has("profitList")){
            movementJsons = json.optJSONArray("profitList");
        }
        // The list is null only when neither key holds an array. An empty array gives an empty
        // list. Any element that is not an object makes getJSONObject throw.
        if ( movementJsons != null) {
            activities = new ArrayList<>(movementJsons.length());
            for ( int i = 0; i < movementJsons.length(); i++) {
                JSONObject movementJson = movementJsons.getJSONObject(i);
                // The cast relies on Movement.JSON_CREATOR returning a Movement, so a different
                // result type fails here with a ClassCastException.
                Movement movement = (Movement)Movement.JSON_CREATOR.parse(movementJson);
                activities.add(i,movement);
            }
        } else {
            activities = null;
        }
        totalCount = json.optInt("totalCount");
    }

    @Override
    public String toString() {
        // Only the list, page number, page size, hasNext and totalCount are printed. lastId,
        // cityId and cityName are left out.
        return "MovementPageListEntry{" +
                "mUserParticipateActivity=" + activities +
                ", mPageNum=" + pageNo +
                ", mPageSize=" + pageSize +
                ", mHasNext=" + hasNext +
                ", totalCount=" + totalCount+
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written first and the scalars follow. readFromParcel must read them in this
        // same order.
        dest.writeTypedList(activities);
        dest.writeInt(pageNo);
        dest.writeInt(pageSize);
        dest.writeLong(lastId);
        dest.writeInt(hasNext ? 1 : 0);
        dest.writeInt(cityId);
        dest.writeString(cityName);
        dest.writeInt(totalCount);
    }

    /**
     * Mirrors writeToParcel field for field. A null list written there comes back as null.
     */
    private void readFromParcel(Parcel source) {
        activities = source.createTypedArrayList(Movement.CREATOR);
        pageNo = source.readInt();
        pageSize = source.readInt();
        lastId = source.readLong();
        hasNext = source.readInt() == 1;
        cityId = source.readInt();
        cityName = source.readString();
        totalCount = source.readInt();
    }

    public static final Parcelable.Creator<MovementPageListEntry> CREATOR = new Parcelable.Creator<MovementPageListEntry>() {
        public MovementPageListEntry create(Parcel source) {
            return new MovementPageListEntry(source);
        }

        public MovementPageListEntry[] createArray(int size) {
            return new MovementPageListEntry[size];
        }

        @Override
        public MovementPageListEntry createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public MovementPageListEntry[] newArray(int size) {
            return createArray(size);
        }
    };

    protected MovementPageListEntry(Parcel in) {
        readFromParcel(in);
    }

}
