/*
 * Holds one page of users together with paging data: page size, last id and whether more pages
 * follow. entryCreator builds it from JSON, and it is passed between components as a Parcelable.
 * parseFromJson fills the paging fields and turns each element of the user array into a plain User
 * through User.jsonCreator. The Parcel form writes the users through their own parceling and then
 * the paging fields, and readFromParcel reads them back in that order.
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

/**
 * UserPageListEntry
 *
 * @description: 参与活动列表
 */
public class UserPageListEntry implements Parcelable, ParsedResult{

    /**
     * 用户参与人集合
     */
    private List<User> users;

    /**
     * 一页数据
     */
    private int pageSize;

    /**
     * 最后加载ID
     */
    private long lastId;

    /**
     * 是否还有更多
     */
    private boolean hasNext;

    public UserPageListEntry (){

    }

    protected UserPageListEntry(Parcel in) {
        readFromParcel(in);
    }

    public List<User> getUsers(){
        return users;
    }

    public int getPageSize(){
        return pageSize;
    }

    public long getLastId(){
        return lastId;
    }

    public boolean isHasNext(){
        return hasNext;
    }

    public void setHasNext(boolean hasNext){
        this.hasNext = hasNext;
    }

    private void parseFromJson(JSONObject jsonObject) throws JSONException{
        // Absent paging keys read as 0, 0 and false.
        pageSize = jsonObject.optInt("pageSize");
        lastId = jsonObject.optLong("lastId");
        hasNext = jsonObject.optBoolean("hasNext");
        // A "friendList" key takes precedence over "userList". If "friendList" exists but is not
        // an array, getJSONArray throws and the parse fails, while a missing or non-array
        // "userList" just leaves users null.
        JSONArray entryArray = jsonObject.has("friendList")?jsonObject.getJSONArray("friendList"):jsonObject.optJSONArray("userList");
        if(entryArray!=null){
            users = new ArrayList<>(entryArray.length());
            for(int i = 0; i < entryArray.length(); i++){
                JSONObject object = entryArray.getJSONObject(i);
                // Each element must be a JSON object. The cast holds because User.jsonCreator
                // always returns a new User.
                User userPageList = (User) User.jsonCreator.parse(object);
                users.add(userPageList);
            }
        } else {
            users = null;
        }
    }


    public static ResultCallback entryCreator = new ResultCallback(){

        @Override
        public Object parse(JSONObject jsonObject) throws JSONException {
            return fromJson(jsonObject);
        }

        public ParsedResult fromJson(JSONObject object) throws JSONException {
            UserPageListEntry friendPageListEntry = new UserPageListEntry();
            friendPageListEntry.parseFromJson(object);
            return friendPageListEntry;
        }

    };
    @Override
    public String toString() {
        return "UserPageListEntry{"
            + "mUserParticipateActivity=" + users
            + ", mPageSize=" + pageSize
            + ", mHasNext=" + hasNext
            + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Users only come from User.jsonCreator or User.CREATOR, so each is a plain User whose
        // parcel form matches what User.CREATOR reads back. readFromParcel must keep this field
        // order.
        dest.writeTypedList(users);
        dest.writeInt(pageSize);
        dest.writeLong(lastId);
        dest.writeInt(hasNext?1:0);
    }


    private void readFromParcel(Parcel source){
        users = source.createTypedArrayList(User.CREATOR);
        pageSize = source.readInt();
        lastId = source.readLong();
        hasNext = source.readInt() == 1 ? true : false;
    }
    public static final Parcelable.Creator<UserPageListEntry> CREATOR = new Parcelable.Creator<UserPageListEntry>() {
        @Override
        public UserPageListEntry createFromParcel(Parcel source) {
            return new UserPageListEntry(source);
        }

        @Override
        public UserPageListEntry[] newArray(int size) {
            return new UserPageListEntry[size];
        }
    };
}
