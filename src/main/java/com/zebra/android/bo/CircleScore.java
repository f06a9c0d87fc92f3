package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子评分: one score of a user, of one type. UserInfo writes it inline into its Parcel and reads
 * it back with the Parcel constructor.
 */
public class CircleScore implements Parcelable, ParsedResult {
    private int score;
    private int type;
    private String typeName;

    private CircleScore() {
    }

    /**
     * Order must mirror writeToParcel: score, type, typeName.
     */
    public CircleScore(Parcel in) {
        score = in.readInt();
        type = in.readInt();
        typeName = in.readString();
    }

    public int getScore() {
        return score;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(score);
        dest.writeInt(type);
        dest.writeString(typeName);
    }

    /**
     * Reads the keys that UserInfo writes back: "score", "type" and "type_name".
     */
    public static ResultCallback jsonFactory = new ResultCallback<CircleScore>() {
        @Override
        public CircleScore parse(JSONObject jo) throws JSONException {
            CircleScore obj = new CircleScore();
            obj.score = jo.optInt("score");
            obj.type = jo.optInt("type");
            obj.typeName = jo.optString("type_name");
            return obj;
        }
    };
}
