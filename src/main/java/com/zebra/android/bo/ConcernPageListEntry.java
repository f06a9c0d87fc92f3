/*
 * Holds one page of a follow feed: a cursor id, a page size, a more-pages flag, a status code and
 * a list of ConcernPush items. PARSER builds it from a JSON response and hands each array element
 * to ConcernPush.PARSER. The Parcel constructor and writeToParcel carry the same fields between
 * components, so both must keep one field order.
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

public class ConcernPageListEntry implements Parcelable, ParsedResult {

    private long lastId;

    private int pageSize;

    private boolean hasNext;

    private int status;

    private List<ConcernPush> pushList;


    public static ResultCallback PARSER = new ResultCallback() {
        @Override
        public ParsedResult parse(JSONObject jsonObject) throws JSONException {

            ConcernPageListEntry entry = new ConcernPageListEntry();

            // optLong, optInt and optBoolean give 0 or false for a missing or unconvertible key,
            // so absent paging fields read as zero instead of failing the parse.
            entry.lastId = jsonObject.optLong("lastId");
            entry.pageSize = jsonObject.optInt("pageSize");
            entry.hasNext = jsonObject.optBoolean("hasNext");
            entry.status= jsonObject.optInt("status",0);
            // With no "pushList" key the list stays null, and a non-array value also gives null
            // through optJSONArray, so callers must null-check getPushList.
            if (jsonObject.has("pushList")) {
                // 解析关注推送列表
                JSONArray jsonArray = jsonObject.optJSONArray("pushList");
                if (jsonArray != null) {
                    int jsonArraySize = jsonArray.length();
                    entry.pushList = new ArrayList<>(jsonArraySize);
                    JSONObject json;
                    for (int i = 0; i < jsonArraySize; i++) {
                        // getJSONObject throws JSONException for an element that is not an object,
                        // which aborts the parse of the whole page.
                        json = jsonArray.getJSONObject(i);
                        ConcernPush push = (ConcernPush) ConcernPush.PARSER.parse(json);
                        entry.pushList.add(push);
                    }
                } else {
                    entry.pushList = null;
                }
            }
            return entry;
        }
    };

    public ConcernPageListEntry(){

    }

    public long getLastId() {
        return lastId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public int getStatus() {
        return status;
    }

    public List<ConcernPush> getPushList() {
        return pushList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.lastId);
        dest.writeInt(this.pageSize);
        dest.writeByte(this.hasNext ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
        // A null list is written as a count of -1, and createTypedArrayList turns that back into
        // null, so a missing list survives the round trip.
        dest.writeTypedList(this.pushList);
    }

    /**
     * Reads must mirror writeToParcel exactly (long, int, byte, int, list); moving one read shifts
     * every field after it.
     */
    protected ConcernPageListEntry(Parcel in) {
        this.lastId = in.readLong();
        this.pageSize = in.readInt();
        this.hasNext = in.readByte() != 0;
        this.status=in.readInt();
        this.pushList = in.createTypedArrayList(ConcernPush.CREATOR);
    }

    public static final Parcelable.Creator<ConcernPageListEntry> CREATOR = new Parcelable.Creator<ConcernPageListEntry>() {
        @Override
        public ConcernPageListEntry createFromParcel(Parcel source) {
            return new ConcernPageListEntry(source);
        }

        @Override
        public ConcernPageListEntry[] newArray(int size) {
            return new ConcernPageListEntry[size];
        }
    };
}
