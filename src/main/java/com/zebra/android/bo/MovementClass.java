package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动分类: an id, a name, its icons (plain and selected) and a picture. getIcon is another name
 * of getIconUrl.
 */
public class MovementClass implements Parcelable, JsonSerializable {
    private int id;
    private String name;
    private int classType;
    private String iconUrl;
    private String selectedIcon;
    private String imageUrl;

    public MovementClass() {
    }

    /**
     * Order must mirror writeToParcel.
     */
    protected MovementClass(Parcel in) {
        id = in.readInt();
        name = in.readString();
        classType = in.readInt();
        iconUrl = in.readString();
        selectedIcon = in.readString();
        imageUrl = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getClassType() {
        return classType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIcon() {
        return iconUrl;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(classType);
        dest.writeString(iconUrl);
        dest.writeString(selectedIcon);
        dest.writeString(imageUrl);
    }

    public static final Creator<MovementClass> CREATOR = new Creator<MovementClass>() {
        @Override
        public MovementClass createFromParcel(Parcel in) {
            return new MovementClass(in);
        }

        @Override
        public MovementClass[] newArray(int size) {
            return new MovementClass[size];
        }
    };

    /**
     * A missing number gives 0 and a missing string an empty one.
     */
    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        id = json.optInt("id");
        name = json.optString("name");
        classType = json.optInt("classType");
        iconUrl = json.optString("iconUrl");
        selectedIcon = json.optString("selectedIcon");
        imageUrl = json.optString("imageUrl");
    }

    @Override
    public void writeToJson(JSONObject json) throws JSONException {
        json.put("id", id);
        json.put("name", name);
        json.put("classType", classType);
        json.put("iconUrl", iconUrl);
        json.put("selectedIcon", selectedIcon);
        json.put("imageUrl", imageUrl);
    }
}
