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
 * 圈子. Its chat group shares the circle's id, name and type, so getGroupId, getGroupName and
 * getGroupType are other names of getId, getName and getCircleType; getIcon is another name of
 * getImageUrl, and getMemberLimit of getMaxMemberCount. A circle read by PARSER is complete; one
 * built otherwise is not until it is fetched again.
 */
public class CircleInfo implements Parcelable, ParsedResult {
    private String id;
    private String name;
    private String imageUrl;
    private String description;
    private String website;
    private int circleType;
    private int memberCount;
    private int maxMemberCount;
    private double latitude;
    private double longitude;
    private String locationName;
    private int pushSetting;            // 1: push messages of the circle
    private int dynamicPushSetting;     // 1: push its dynamics too
    private boolean grant;
    private boolean visibleFlag;
    private boolean complete;
    private List<CircleMember> members;

    public CircleInfo() {
    }

    /**
     * Order must mirror writeToParcel. members do not travel by Parcel and come back null.
     */
    protected CircleInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        description = in.readString();
        website = in.readString();
        circleType = in.readInt();
        memberCount = in.readInt();
        maxMemberCount = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        locationName = in.readString();
        pushSetting = in.readInt();
        dynamicPushSetting = in.readInt();
        grant = in.readInt() == 1;
        visibleFlag = in.readInt() == 1;
        complete = in.readInt() == 1;
    }

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroupName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIcon() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getWebsite() {
        return website;
    }

    public int getCircleType() {
        return circleType;
    }

    public int getGroupType() {
        return circleType;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    public int getMemberLimit() {
        return maxMemberCount;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getPushSetting() {
        return pushSetting;
    }

    public int getDynamicPushSetting() {
        return dynamicPushSetting;
    }

    public boolean isGrant() {
        return grant;
    }

    public void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    /**
     * The fields of a circle that the user creates (CircleCreateActivity), before the server gave
     * it an id.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCircleType(int circleType) {
        this.circleType = circleType;
    }

    public void setLocation(double latitude, double longitude, String locationName) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationName = locationName;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * null when the circle came without a "member_list" array.
     */
    public List<CircleMember> getMembers() {
        return members;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeString(website);
        dest.writeInt(circleType);
        dest.writeInt(memberCount);
        dest.writeInt(maxMemberCount);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(locationName);
        dest.writeInt(pushSetting);
        dest.writeInt(dynamicPushSetting);
        dest.writeInt(grant ? 1 : 0);
        dest.writeInt(visibleFlag ? 1 : 0);
        dest.writeInt(complete ? 1 : 0);
    }

    public static final Creator<CircleInfo> CREATOR = new Creator<CircleInfo>() {
        @Override
        public CircleInfo createFromParcel(Parcel in) {
            return new CircleInfo(in);
        }

        @Override
        public CircleInfo[] newArray(int size) {
            return new CircleInfo[size];
        }
    };

    /**
     * Reads the circle API's snake_case keys. Missing strings give null and missing numbers 0;
     * "grant" counts only as 1.
     */
    public static final ResultCallback<CircleInfo> PARSER = new ResultCallback<CircleInfo>() {
        @Override
        public CircleInfo parse(JSONObject json) throws JSONException {
            CircleInfo circle = new CircleInfo();
            circle.id = json.optString("circle_id", null);
            circle.name = json.optString("circle_name", null);
            circle.imageUrl = json.optString("circle_icon", null);
            circle.description = json.optString("description", null);
            circle.website = json.optString("website", null);
            circle.circleType = json.optInt("circle_type");
            circle.memberCount = json.optInt("member_count");
            circle.maxMemberCount = json.optInt("member_limit");
            circle.latitude = json.optDouble("latitude", 0);
            circle.longitude = json.optDouble("longitude", 0);
            circle.locationName = json.optString("location_name", null);
            circle.pushSetting = json.optInt("push_setting");
            circle.dynamicPushSetting = json.optInt("dynamic_push_setting");
            circle.grant = json.optInt("grant") == 1;
            JSONArray array = json.optJSONArray("member_list");
            if (array != null) {
                circle.members = new ArrayList<CircleMember>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    circle.members.add(CircleMember.fromJson(array.getJSONObject(i)));
                }
            }
            circle.complete = true;
            return circle;
        }
    };

    /**
     * The same parser as PARSER.
     */
    public static final ResultCallback<CircleInfo> resultParser = PARSER;
}
