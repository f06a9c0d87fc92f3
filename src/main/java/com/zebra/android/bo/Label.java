package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;
import json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签: an id and a name. It travels by JSON and by Parcel.
 */
public class Label implements Parcelable, JsonSerializable, ParsedResult {
    private int id;
    private String name;

    public Label() {
    }

    /**
     * Order must mirror writeToParcel: id, then name.
     */
    protected Label(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    /**
     * A missing id gives 0 and a missing name an empty string.
     */
    @Override
    public void readFromJson(JSONObject jobj) throws JSONException {
        id = jobj.optInt("id");
        name = jobj.optString("name");
    }

    @Override
    public void writeToJson(JSONObject jobj) throws JSONException {
        jobj.put("id", id);
        jobj.put("name", name);
    }

    public static ResultCallback JSON_CREATOR = new ResultCallback<Label>() {
        @Override
        public Label parse(JSONObject jo) throws JSONException {
            Label obj = new Label();
            obj.readFromJson(jo);
            return obj;
        }
    };
}
