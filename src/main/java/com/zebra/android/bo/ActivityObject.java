/*
 * Holds the shared fields of an event-like record (id, theme, start, end and sign-up close times,
 * coordinates, address and posting status) and moves them between a Parcel, a JSONObject and plain
 * getters and setters. The class is abstract: concrete subclasses supply the rest of Parcelable.
 * readFromParcel and writeToParcel must keep the same field order so that a parcel round trip
 * restores every field. readFromJson accepts several alternative key names for the id and the
 * times, and writeToJson writes one fixed key set that readFromJson accepts back. Several getters
 * are aliases that read the same field under other names.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有Activity指代的内容都类似，包括活动，比赛 等等
 */
public abstract class ActivityObject implements Parcelable, JsonSerializable {
    private String activityId;
    private String theme;
    private long startingTime;
    private long endTime;
    private long closeTime;
    private double longitude;
    private double latitude;
    private String address;
    /**
     * Null means neither posting nor failed; it travels as 0 in a parcel and is left out of JSON.
     */
    private PostStatus postStatus;

    public ActivityObject() {
    }

    /**
     * Copies all nine fields one by one, so a subclass can build a copy of another instance's
     * shared state; object references are shared, not cloned.
     */
    protected ActivityObject(ActivityObject activityObject) {
        activityId = activityObject.activityId;
        theme = activityObject.theme;
        startingTime = activityObject.startingTime;
        endTime = activityObject.endTime;
        closeTime = activityObject.closeTime;
        longitude = activityObject.longitude;
        latitude = activityObject.latitude;
        address = activityObject.address;
        postStatus = activityObject.postStatus;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /** Callers name the activity id, the start and the sign-up close time so too. */
    public String getId() {
        return activityId;
    }

    /**
     * Writes the same field as setActivityId, so getActivityId, getId and getMovementId all see
     * the new value.
     */
    public void setId(String id) {
        this.activityId = id;
    }

    /** Another name of getActivityId. */
    public String getMovementId() {
        return activityId;
    }

    /** The title is the theme. */
    public String getTitle() {
        return theme;
    }

    public long getStartTime() {
        return startingTime;
    }

    public void setStartTime(long startTime) {
        this.startingTime = startTime;
    }

    public long getSignEndTime() {
        return closeTime;
    }

    public void setSignEndTime(long signEndTime) {
        this.closeTime = signEndTime;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setStartingTime(long startingTime) {
        this.startingTime = startingTime;
    }

    public long getStartingTime() {
        return startingTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public PostStatus getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(PostStatus postStatus) {
        this.postStatus = postStatus;
    }

    /**
     * True once the current wall-clock time reaches closeTime; a closeTime of 0, which
     * readFromJson gives when the key is missing, makes this true at once.
     */
    public boolean isClosed() {
        return (closeTime <= System.currentTimeMillis());
    }

    /**
     * Same comparison on startingTime, so an unset start of 0 counts as already started.
     */
    public boolean isStarted() {
        return (startingTime <= System.currentTimeMillis());
    }

    /**
     * Must read in exactly the order writeToParcel writes: strings are interleaved with three
     * longs and two doubles, and any change to one side shifts every later value. The trailing int
     * maps back through PostStatus.fromValue, so the 0 written for a null status becomes null
     * again.
     */
    protected void readFromParcel(Parcel source) {
        activityId = source.readString();
        theme = source.readString();
        startingTime = source.readLong();
        endTime = source.readLong();
        closeTime = source.readLong();
        longitude = source.readDouble();
        latitude = source.readDouble();
        address = source.readString();
        int value = source.readInt();
        postStatus = PostStatus.fromValue(value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activityId);
        dest.writeString(theme);
        dest.writeLong(startingTime);
        dest.writeLong(endTime);
        dest.writeLong(closeTime);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(address);
        // 0 matches no PostStatus value, which lets readFromParcel restore null.
        if (postStatus == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(postStatus.getValue());
        }
    }

    @Override
    public void readFromJson(JSONObject dataJsonObj) throws JSONException {
        // The id key is chosen by precedence: activityId, then battleId, then id. For
        // {"battleId":"7","id":"3"} the id becomes "7"; with none of the three keys it becomes the
        // empty string from optString.
        if (dataJsonObj.has("activityId")) {
            activityId = dataJsonObj.getString("activityId");
        } else if (dataJsonObj.has("battleId")) {
            activityId = dataJsonObj.getString("battleId");
        } else {
            activityId = dataJsonObj.optString("id");
        }
        theme = dataJsonObj.optString("theme");
        address = dataJsonObj.optString("address");

        // startTime is only a fallback: when both keys exist startingTime wins, and when neither
        // exists the value stays 0.
        startingTime = dataJsonObj.optLong("startingTime");
        if (!dataJsonObj.has("startingTime") && dataJsonObj.has("startTime")) {
            startingTime = dataJsonObj.optLong("startTime");
        }
        // end_time is used only when endTime is absent; closeTime has no alternative key and
        // defaults to 0.
        endTime = dataJsonObj.optLong("endTime");
        if (!dataJsonObj.has("endTime") && dataJsonObj.has("end_time")) {
            endTime = dataJsonObj.optLong("end_time");
        }
        closeTime = dataJsonObj.optLong("closeTime");
        longitude = dataJsonObj.optDouble("longitude");
        latitude = dataJsonObj.optDouble("latitude");

        // A missing postStatus reads as 0, and any value other than 1 or 2 maps to null.
        postStatus = PostStatus.fromValue(dataJsonObj.optInt("postStatus", 0));
    }

    @Override
    public void writeToJson(JSONObject dataJsonObj) throws JSONException {
        // Written under id, which readFromJson picks up through its last fallback when neither
        // activityId nor battleId is present. JSONObject.put with a null value removes the key, so
        // a null theme or address is read back as an empty string.
        dataJsonObj.put("id", activityId);
        dataJsonObj.put("theme", theme);
        dataJsonObj.put("address", address);
        dataJsonObj.put("startingTime", startingTime);
        dataJsonObj.put("endTime", endTime);
        dataJsonObj.put("closeTime", closeTime);
        // A NaN coordinate is left out, which readFromJson reads back as NaN.
        if (!Double.isNaN(longitude)) {
            dataJsonObj.put("longitude", longitude);
        }
        if (!Double.isNaN(latitude)) {
            dataJsonObj.put("latitude", latitude);
        }
        if (postStatus != null) {
            dataJsonObj.put("postStatus", postStatus.getValue());
        }
    }

    public enum PostStatus {
        POSTING(1),
        FAILED(2);
        private final int value;

        private PostStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear match against the two constants; unknown values, including the 0 used for a
         * missing status, give null instead of throwing.
         */
        public static PostStatus fromValue(int value) {
            if (value == POSTING.value) {
                return POSTING;
            } else if (value == FAILED.value) {
                return FAILED;
            }
            return null;
        }
    }
}
