/*
 * Holds one profit row for a user: an id, an icon URL, a currency type, a profit amount and a
 * number. It converts to and from a Parcel and a JSON object, using the same keys on both JSON
 * sides. JSON_CREATOR builds an empty instance and fills it through readFromJson.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;
import json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfitLevel implements Parcelable, JsonSerializable, ParsedResult {

    private String userId;
    private String userIconUrl;
    private int currencyType;
    private double profit;
    private int number;

    public String getUserId() {
        return userId;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public double getProfit() {
        return profit;
    }

    public int getNumber() {
        return number;
    }

    public ProfitLevel(){
    }

    /**
     * Reads in the exact order writeToParcel writes: two strings, an int, a double and an int.
     */
    protected ProfitLevel(Parcel in) {
        userId = in.readString();
        userIconUrl = in.readString();
        currencyType = in.readInt();
        profit = in.readDouble();
        number = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userIconUrl);
        dest.writeInt(currencyType);
        dest.writeDouble(profit);
        dest.writeInt(number);

    }

    @Override
    public void readFromJson(JSONObject jobj) throws JSONException {

        // optString without a fallback turns a missing key into an empty string rather than null,
        // for both string fields.
        userId = jobj.optString("userId");
        userIconUrl = jobj.optString("userIconUrl");
        currencyType = jobj.optInt("currencyType");
        // A missing or non-numeric "profit" becomes NaN, because no fallback is given.
        profit = jobj.optDouble("profit");
        number = jobj.optInt("number");
    }

    @Override
    public void writeToJson(JSONObject jobj) throws JSONException {
        // Uses the same five keys that readFromJson reads, so a written object parses back into
        // the same values.
        jobj.put("userId",userId);
        jobj.put("userIconUrl",userIconUrl);
        jobj.put("currencyType", currencyType);
        jobj.put("profit", profit);
        jobj.put("number", number);


    }
    public static final Creator<ProfitLevel> CREATOR = new Creator<ProfitLevel>() {
        @Override
        public ProfitLevel[] newArray(int size) {
            return new ProfitLevel[size];
        }

        @Override
        public ProfitLevel createFromParcel(Parcel in) {
            return new ProfitLevel(in);
        }
    };
    /**
     * Parses a single JSON object into a ProfitLevel, starting from defaults for any key the
     * object lacks.
     */
    public static ResultCallback JSON_CREATOR = new ResultCallback<ProfitLevel>() {
        @Override
        public ProfitLevel parse(JSONObject jo) throws JSONException {
            ProfitLevel obj = new ProfitLevel();
            obj.readFromJson(jo);
            return obj;
        }
    };
}
