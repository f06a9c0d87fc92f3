package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注事件详情: a user who started following, with the time and the follow status between the
 * two users (1 followed, 2 mutual; 0 and 3 not followed).
 */
public class ConcernDetail implements Parcelable, ParsedResult {
    private String userId;
    private String userName;
    private String iconUrl;
    private boolean vip;
    private long time;
    private int concernStatus;

    public ConcernDetail() {
    }

    /**
     * Order must mirror writeToParcel.
     */
    protected ConcernDetail(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        iconUrl = in.readString();
        vip = in.readInt() == 1;
        time = in.readLong();
        concernStatus = in.readInt();
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isVip() {
        return vip;
    }

    public long getTime() {
        return time;
    }

    public int getConcernStatus() {
        return concernStatus;
    }

    public void setStatus(int concernStatus) {
        this.concernStatus = concernStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(iconUrl);
        dest.writeInt(vip ? 1 : 0);
        dest.writeLong(time);
        dest.writeInt(concernStatus);
    }

    public static final Creator<ConcernDetail> CREATOR = new Creator<ConcernDetail>() {
        @Override
        public ConcernDetail createFromParcel(Parcel source) {
            return new ConcernDetail(source);
        }

        @Override
        public ConcernDetail[] newArray(int size) {
            return new ConcernDetail[size];
        }
    };

    /**
     * Missing strings give null; "isVip" counts only as 1.
     */
    public static ResultCallback PARSER = new ResultCallback<ConcernDetail>() {
        @Override
        public ConcernDetail parse(JSONObject jsonObject) throws JSONException {
            ConcernDetail detail = new ConcernDetail();
            detail.userId = jsonObject.optString("userId", null);
            detail.userName = jsonObject.optString("userName", null);
            detail.iconUrl = jsonObject.optString("userIconUrl", null);
            detail.vip = jsonObject.optInt("isVip") == 1;
            detail.time = jsonObject.optLong("time");
            detail.concernStatus = jsonObject.optInt("status");
            return detail;
        }
    };
}
