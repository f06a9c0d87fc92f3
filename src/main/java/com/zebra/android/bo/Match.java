package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;
import util.JsonListUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 比赛(对战): an ActivityObject with its type, area, budget, subject, introduction and images.
 */
public class Match extends ActivityObject implements ParsedResult {
    private int type;
    private String area;
    private double budget;
    private int subjectType;
    private String subjectId;
    private String objectId;
    private String introduction;
    private int onlineOrTheLine;
    private List<ActivityObjectIntroduceImage> images;

    public Match() {
    }

    /**
     * The superclass's fields come first, then these in the order writeToParcel writes them.
     */
    protected Match(Parcel source) {
        super.readFromParcel(source);
        type = source.readInt();
        area = source.readString();
        budget = source.readDouble();
        subjectType = source.readInt();
        subjectId = source.readString();
        objectId = source.readString();
        introduction = source.readString();
        onlineOrTheLine = source.readInt();
        images = source.createTypedArrayList(ActivityObjectIntroduceImage.CREATOR);
    }

    public int getType() {
        return type;
    }

    public String getArea() {
        return area;
    }

    public double getBudget() {
        return budget;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getOnlineOrTheLine() {
        return onlineOrTheLine;
    }

    public List<ActivityObjectIntroduceImage> getImages() {
        return images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeString(area);
        dest.writeDouble(budget);
        dest.writeInt(subjectType);
        dest.writeString(subjectId);
        dest.writeString(objectId);
        dest.writeString(introduction);
        dest.writeInt(onlineOrTheLine);
        dest.writeTypedList(images);
    }

    public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel source) {
            return new Match(source);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    /**
     * Missing strings give null, so the optional objectId and introduction stay unset. images is
     * null when "imgList" is absent.
     */
    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        type = json.optInt("type");
        area = json.optString("area", null);
        budget = json.optDouble("budget", 0);
        subjectType = json.optInt("subjectType");
        subjectId = json.optString("subjectId", null);
        objectId = json.optString("objectId", null);
        introduction = json.optString("introduction", null);
        onlineOrTheLine = json.optInt("onlineOrTheLine");
        images = JsonListUtil.parseList(json.optJSONArray("imgList"), ActivityObjectIntroduceImage.class);
    }

    @Override
    public void writeToJson(JSONObject json) throws JSONException {
        super.writeToJson(json);
        json.put("type", type);
        json.put("area", area);
        json.put("budget", budget);
        json.put("subjectType", subjectType);
        json.put("subjectId", subjectId);
        json.put("objectId", objectId);
        json.put("introduction", introduction);
        json.put("onlineOrTheLine", onlineOrTheLine);
        json.put("imgList", JsonListUtil.toJsonArray(images));
    }

    public static final ResultCallback jsonParser = new ResultCallback<Match>() {
        @Override
        public Match parse(JSONObject json) throws JSONException {
            Match match = new Match();
            match.readFromJson(json);
            return match;
        }
    };
}
