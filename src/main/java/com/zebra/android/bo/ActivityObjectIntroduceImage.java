/*
 * Carries one introduction image of an event record (image id, URL, owner id and description) and
 * converts it to and from a Parcel and a JSONObject. The CREATOR rebuilds instances through the
 * Parcel constructor. jsonFactory builds them from server JSON by delegating to readFromJson, so
 * every JSON path shares one set of key rules.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import json.JsonSerializable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动介绍图片
 */
public class ActivityObjectIntroduceImage implements Parcelable, JsonSerializable, ParsedResult {
    public static final Creator<ActivityObjectIntroduceImage> CREATOR = new Creator<ActivityObjectIntroduceImage>() {
        @Override
        public ActivityObjectIntroduceImage createFromParcel(Parcel in) {
            return new ActivityObjectIntroduceImage(in);
        }

        @Override
        public ActivityObjectIntroduceImage[] newArray(int size) {
            return new ActivityObjectIntroduceImage[size];
        }
    };
    private String imgId;
    private String imgUrl;
    private String ownerId;
    private String description;

    public ActivityObjectIntroduceImage() {}

    public ActivityObjectIntroduceImage(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them; reordering either side
     * swaps field values after a round trip, for example the URL would land in imgId.
     */
    protected ActivityObjectIntroduceImage(Parcel in) {
        imgId = in.readString();
        imgUrl = in.readString();
        ownerId = in.readString();
        description = in.readString();
    }

    /**
     * Only for json deserialize
     */
    public static ResultCallback jsonFactory = new ResultCallback() {
        @Override
        public Object parse(final JSONObject dataJsonObj) throws JSONException {
            // parse forwards to parseJson, which creates an empty instance and fills it through
            // readFromJson, so the factory and direct reading treat keys identically.
            return parseJson(dataJsonObj);
        }

        public ParsedResult parseJson(final JSONObject dataJsonObj) throws JSONException {
            ActivityObjectIntroduceImage img = new ActivityObjectIntroduceImage();
            img.readFromJson(dataJsonObj);
            return img;
        }
    };

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Includes only imgId and imgUrl; ownerId and description are left out of the text.
     */
    @Override
    public String toString() {
        return "ActivityObjectIntroduceImage{" +
                "imgId='" + imgId + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgId);
        dest.writeString(imgUrl);
        dest.writeString(ownerId);
        dest.writeString(description);
    }

    @Override
    public void readFromJson(JSONObject jsonObject) throws JSONException {
        // optString turns each missing key into an empty string rather than null, so a fresh parse
        // never leaves these fields null.
        imgId = jsonObject.optString("imgId");
        imgUrl = jsonObject.optString("imgUrl");
        ownerId = jsonObject.optString("ownerId");
        description = jsonObject.optString("description");
    }

    @Override
    public void writeToJson(JSONObject jsonObject) throws JSONException {
        // A null field removes its key under JSONObject.put, and readFromJson then turns that
        // absent key into an empty string.
        jsonObject.put("imgId", imgId);
        jsonObject.put("imgUrl", imgUrl);
        jsonObject.put("ownerId", ownerId);
        jsonObject.put("description",description);

    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
