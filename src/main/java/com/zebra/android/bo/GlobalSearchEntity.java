/*
 * Holds the three result groups of a global search (activities, users, circles) and builds them
 * from one JSON response or a Parcel. Both constructors are private, so instances come only from
 * PARSER, which calls readFromJson, or from CREATOR. Each group is parsed with its element type's
 * own parser and is null when its array is absent, which hasResults takes into account.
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
 * 全局查询响应封装对象
 */
public class GlobalSearchEntity implements Parcelable, ParsedResult {
    private List<Movement> movements;
    private List<User> users;
    private List<CircleInfo> circles;


    private GlobalSearchEntity() {
        super();
    }

    public static final Creator<GlobalSearchEntity> CREATOR = new Creator<GlobalSearchEntity>() {
        @Override
        public GlobalSearchEntity createFromParcel(Parcel in) {
            return new GlobalSearchEntity(in);
        }

        @Override
        public GlobalSearchEntity[] newArray(int size) {
            return new GlobalSearchEntity[size];
        }
    };


    /**
     * Reads the three lists in the same order writeToParcel writes them; a null list written as a
     * typed list reads back as null.
     */
    private GlobalSearchEntity(Parcel in) {
        movements = in.createTypedArrayList(Movement.CREATOR);
        users = in.createTypedArrayList(User.CREATOR);
        circles = in.createTypedArrayList(CircleInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(movements);
        dest.writeTypedList(users);
        dest.writeTypedList(circles);
    }

    /**
     * 判断是否有结果
     * @return
     */
    public boolean hasResults(){
        // True when at least one group is non-null and non-empty, e.g. null movements, empty users
        // and one circle gives true.
        return (movements != null && !movements.isEmpty()) || (users != null && !users.isEmpty()) || (circles != null && !circles.isEmpty());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 从json数据构建对象
     * <p/>
     * jsonObject
     */
    private void readFromJson(JSONObject jsonObject) throws JSONException {
        // 解析对局
        JSONArray jsonArray = jsonObject.optJSONArray("activityList");
        // An absent "activityList" sets movements to null, not to an empty list.
        if (jsonArray != null) {
            this.movements = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                Movement movement = (Movement) Movement.JSON_CREATOR.parse(item);
                // Adding at index i appends, because i always equals the list's current size in
                // this loop.
                this.movements.add(i, movement);
            }
        } else {
            this.movements = null;
        }

        // 解析用户
        jsonArray = jsonObject.optJSONArray("userList");
        if (jsonArray != null) {
            this.users = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // Users go through User.jsonCreator, unlike the other two groups.
                User author = (User) User.jsonCreator.parse(item);
                this.users.add(i, author);
            }
        } else {
            this.users = null;
        }

        // 解析圈子
        jsonArray = jsonObject.optJSONArray("circleList");
        if (jsonArray != null) {
            int length = jsonArray.length();
            this.circles = new ArrayList<CircleInfo>(length);
            for (int i = 0; i < length; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // A non-object element makes getJSONObject throw, failing the whole search parse.
                CircleInfo circleInfo = (CircleInfo) CircleInfo.PARSER.parse(item);
                this.circles.add(i, circleInfo);
            }
        } else {
            this.circles = null;
        }
    }

    public List<Movement> getMovements() {
        return movements;
    }

    public List<User> getUsers() {
        return users;
    }

    public List<CircleInfo> getCircles() {
        return circles;
    }

    // PARSER
    public static ResultCallback PARSER = new ResultCallback<GlobalSearchEntity>() {
        @Override
        public GlobalSearchEntity parse(JSONObject jsonObject) throws JSONException {
            GlobalSearchEntity userInfo = new GlobalSearchEntity();
            userInfo.readFromJson(jsonObject);
            return userInfo;
        }
    };
}
