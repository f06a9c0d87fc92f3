/*
 * Holds a date string and an int sum. It is parsed from JSON by the static jsonParser and carried
 * as a Parcel, with the protected Parcel constructor reading date then sum, as writeToParcel
 * writes them.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarInfo implements Parcelable, ParsedResult {
    private String date;
    private int sum;

    public CalendarInfo() {}

    public String getDate() {
        return this.date;
    }

    public int getSum() {
        return this.sum;
    }

    /* implementation for Parcelable */

    public static final Parcelable.Creator<CalendarInfo> CREATOR = new Parcelable.Creator<CalendarInfo>() {

        // Delegates to the protected Parcel constructor.
        @Override
        public CalendarInfo createFromParcel(Parcel source) {
            return new CalendarInfo(source);
        }

        @Override
        public CalendarInfo[] newArray(int size) {
            return new CalendarInfo[size];
        }
    };

    protected CalendarInfo(Parcel in) {
        date = in.readString();
        sum = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeInt(sum);
    }

    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public Object parse(JSONObject jo) throws JSONException {
            CalendarInfo info = new CalendarInfo();
            // A missing date gives an empty string from optString, and a missing sum gives 0.
            info.date = jo.optString("date");
            info.sum = jo.optInt("sum", 0);
            return info;
        }
    };
}
