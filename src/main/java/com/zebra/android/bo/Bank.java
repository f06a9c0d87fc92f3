/*
 * Holds a bank's id, name and image URL. It is parsed from JSON by the static jsonParser and
 * passed as a Parcel, where CREATOR creates an empty Bank and fills it through readFromParcel. The
 * Parcel read and write orders match.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class Bank implements Parcelable, ParsedResult {

    /**
     * Two int constants, 0 and 1, grouped under this nested class.
     */
    public static class BankKind {
        public static final int TYPE_FIRST = 0;
        public static final int TYPE_SECOND = 1;
    }

    private int id;
    private String name;
    private String imgUrl;

    /**
     * Reads id, name and imgUrl in the order writeToParcel writes them.
     */
    private void readFromParcel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        imgUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public static final Creator<Bank> CREATOR = new Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel in) {
            Bank bank = new Bank();
            bank.readFromParcel(in);
            return bank;
        }

        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };

    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public Object parse(JSONObject obj) throws JSONException {
            Bank bank = new Bank();

            // The get methods throw JSONException when a key is missing or has the wrong type. For
            // example, an object without imgUrl fails the whole parse instead of leaving that
            // field null.
            bank.id = obj.getInt("id");
            bank.name = obj.getString("name");
            bank.imgUrl = obj.getString("imgUrl");
            return bank;
        }
    };
}
