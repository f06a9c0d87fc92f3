/*
 * Represents one invited user in a circle's interaction list (record id, user id, user name, time)
 * and builds it from JSON or a Parcel. The JSON path is strict: all four keys are required. The
 * private Parcel constructor reads fields in the order writeToParcel writes them.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈互动用户信息列表
 */
public class InvitedList implements Parcelable, ParsedResult {

    private int id;
    private String userId;
    private String userName;
    /**
     * Raw long from the "time" key, stored unconverted.
     */
    private long time;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeLong(time);
    }

    public static final Creator<InvitedList> CREATOR = new Creator<InvitedList>() {
        @Override
        public InvitedList createFromParcel(Parcel source) {
            return new InvitedList(source);
        }

        @Override
        public InvitedList[] newArray(int size) {
            return new InvitedList[size];
        }
    };

    public InvitedList() {
        super();
    }

    /**
     * Order must match writeToParcel: int, two strings, long.
     */
    private InvitedList(Parcel parcel) {
        id = parcel.readInt();
        userId = parcel.readString();
        userName = parcel.readString();
        time = parcel.readLong();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ID
     *
     * @return
     */
    public int getId() {
        return id;
    }

    /**
     * 用户ID
     *
     * @return
     */
    public String getUserId() {
        return userId;
    }

    /**
     * The only mutator; all other fields are set only by the parsers.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public long getTime() {
        return time;
    }

    public static ResultCallback PARSER = new ResultCallback<InvitedList>() {
        @Override
        public InvitedList parse(JSONObject jsonObject) throws JSONException {
            return InvitedList.fromJson(jsonObject);
        }
    };

    /**
     * 从json数据构建对象InvitedList
     *
     * @param jsonObject
     */
    private static InvitedList fromJson(JSONObject jsonObject) throws JSONException {
        InvitedList invitedList = new InvitedList();
        // getInt, getString and getLong throw JSONException when a key is missing or the wrong
        // type, so any missing field fails the entire item.
        invitedList.id = jsonObject.getInt("id");
        invitedList.userId = jsonObject.getString("userId");
        invitedList.userName = jsonObject.getString("userName");
        invitedList.time = jsonObject.getLong("time");

        return invitedList;
    }

}
