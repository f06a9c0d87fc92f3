package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员榜: a rank list ("rankList") or one member of it ("memberList"); both come through
 * JSON_CREATOR. Type 1 lists users, any other type lists circles.
 */
public class LevelRank implements Parcelable, ParsedResult {
    private String id;
    private int type;
    private String name;
    private String avatarUrl;
    private String sex;
    private String description;
    private int exp;
    private int score;
    private int circleNum;
    private String circleNumMax;

    public LevelRank() {
    }

    /**
     * Order must mirror writeToParcel.
     */
    protected LevelRank(Parcel in) {
        id = in.readString();
        type = in.readInt();
        name = in.readString();
        avatarUrl = in.readString();
        sex = in.readString();
        description = in.readString();
        exp = in.readInt();
        score = in.readInt();
        circleNum = in.readInt();
        circleNumMax = in.readString();
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getSex() {
        return sex;
    }

    public String getDescription() {
        return description;
    }

    public int getExp() {
        return exp;
    }

    public int getScore() {
        return score;
    }

    public int getCircleNum() {
        return circleNum;
    }

    /**
     * Shown as it comes, so it is kept as text.
     */
    public String getCircleNumMax() {
        return circleNumMax;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeString(sex);
        dest.writeString(description);
        dest.writeInt(exp);
        dest.writeInt(score);
        dest.writeInt(circleNum);
        dest.writeString(circleNumMax);
    }

    public static final Creator<LevelRank> CREATOR = new Creator<LevelRank>() {
        @Override
        public LevelRank createFromParcel(Parcel in) {
            return new LevelRank(in);
        }

        @Override
        public LevelRank[] newArray(int size) {
            return new LevelRank[size];
        }
    };

    /**
     * A missing number gives 0 and a missing string an empty one.
     */
    public static ResultCallback JSON_CREATOR = new ResultCallback<LevelRank>() {
        @Override
        public LevelRank parse(JSONObject jo) throws JSONException {
            LevelRank rank = new LevelRank();
            rank.id = jo.optString("id");
            rank.type = jo.optInt("type");
            rank.name = jo.optString("name");
            rank.avatarUrl = jo.optString("avatarUrl");
            rank.sex = jo.optString("sex");
            rank.description = jo.optString("description");
            rank.exp = jo.optInt("exp");
            rank.score = jo.optInt("score");
            rank.circleNum = jo.optInt("circleNum");
            rank.circleNumMax = jo.optString("circleNumMax");
            return rank;
        }
    };
}
