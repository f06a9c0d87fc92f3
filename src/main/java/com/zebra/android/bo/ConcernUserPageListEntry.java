/*
 * Holds one page of users: a cursor id, a page size, a more-pages flag and a list of UserInfo.
 * PARSER fills it from JSON and passes each array element to UserInfo.infoCreator. The Parcel
 * constructor and writeToParcel move the same four fields in one fixed order.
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

public class ConcernUserPageListEntry implements Parcelable, ParsedResult {

    private long lastId;

    private int pageSize;

    private boolean hasNext;

    private List<UserInfo> userList;


    public static ResultCallback PARSER = new ResultCallback() {
        @Override
        public ParsedResult parse(JSONObject jsonObject) throws JSONException {

            ConcernUserPageListEntry entry = new ConcernUserPageListEntry();

            // Missing or unconvertible paging keys read as 0 or false.
            entry.lastId = jsonObject.optLong("lastId");
            entry.pageSize = jsonObject.optInt("pageSize");
            entry.hasNext = jsonObject.optBoolean("hasNext");

            // 解析用户列表
            JSONArray jsonArray = jsonObject.optJSONArray("userList");
            if (jsonArray != null) {
                int jsonArraySize = jsonArray.length();
                entry.userList = new ArrayList<>(jsonArraySize);
                JSONObject json;
                for (int i = 0; i < jsonArraySize; i++) {
                    // An element that is not an object throws JSONException and fails the whole
                    // page.
                    json = jsonArray.getJSONObject(i);
                    UserInfo info = (UserInfo) UserInfo.infoCreator.parse(json);
                    entry.userList.add(info);
                }
            } else {
                entry.userList = null;
            }
            return entry;
        }
    };

    public ConcernUserPageListEntry(){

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

    public List<UserInfo> getUserList() {
        return userList;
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
        // A null list is written as -1 and read back as null by createTypedArrayList.
        dest.writeTypedList(this.userList);
    }

    /**
     * Reads must follow writeToParcel's order: long, int, byte, then the list.
     */
    protected ConcernUserPageListEntry(Parcel in) {
        this.lastId = in.readLong();
        this.pageSize = in.readInt();
        this.hasNext = in.readByte() != 0;
        this.userList = in.createTypedArrayList(UserInfo.CREATOR);
    }

    public static final Parcelable.Creator<ConcernUserPageListEntry> CREATOR = new Parcelable.Creator<ConcernUserPageListEntry>() {
        @Override
        public ConcernUserPageListEntry createFromParcel(Parcel source) {
            return new ConcernUserPageListEntry(source);
        }

        @Override
        public ConcernUserPageListEntry[] newArray(int size) {
            return new ConcernUserPageListEntry[size];
        }
    };
}
