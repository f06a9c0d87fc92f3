/*
 * Represents a labelled group with an id, a name and a list of child Label objects, built from
 * JSON by JSON_CREATOR or restored from a Parcel. The parcel constructor reads the id, the name
 * and then the list, the same order writeToParcel writes them, with the list rebuilt by Label's
 * CREATOR.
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

public class ParentLabel implements Parcelable, ParsedResult {

    private int id;
    private String name;
    private List<Label> labelList;

    public ParentLabel() {
    }

    protected ParentLabel(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        // A list written as null by writeTypedList comes back null here.
        this.labelList = in.createTypedArrayList(Label.CREATOR);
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

    public List<Label> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<Label> labelList) {
        this.labelList = labelList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeTypedList(labelList);

    }
    public static final Creator<ParentLabel> CREATOR = new Creator<ParentLabel>() {
        @Override
        public ParentLabel[] newArray(int size) {
            return new ParentLabel[size];
        }

        @Override
        public ParentLabel createFromParcel(Parcel in) {
            return new ParentLabel(in);
        }
    };
    public static ResultCallback JSON_CREATOR = new ResultCallback<ParentLabel>() {
        @Override
        public ParentLabel parse(JSONObject jo) throws JSONException {
            ParentLabel mailList = new ParentLabel();
            mailList.id = jo.optInt("id");
            // optString without a fallback gives an empty string, not null, when "name" is
            // missing.
            mailList.name = jo.optString("name");
            // Gives three outcomes: an array under "labelList" is parsed item by item with Label's
            // JSON creator, a present value that is not an array leaves the list at its default
            // null, and an absent key sets it to null explicitly.
            if (jo.has("labelList")) {
                JSONArray jsonArray = jo.optJSONArray("labelList");
                if (jsonArray != null){
                    int len = jsonArray.length();
                    mailList.labelList = new ArrayList<Label>(len);
                    for (int i = 0; i < len; i++) {
                        // getJSONObject throws if an element is not an object, which fails the
                        // whole parse.
                        JSONObject item = jsonArray.getJSONObject(i);
                        mailList.labelList.add((Label) Label.JSON_CREATOR.parse(item));
                    }
                }
            }else {
                mailList.labelList = null;
            }
            return mailList;
        }
    };
    @Override
    public String toString() {
        // Prints only the id and the name; the child list is left out.
        return "Label{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
