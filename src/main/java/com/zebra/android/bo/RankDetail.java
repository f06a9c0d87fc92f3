package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜中的一项排名。Lists of these sort by rank, the first place first.
 */
public class RankDetail implements Parcelable, ParsedResult, Comparable<RankDetail> {

    private int rank;
    private int subjectType;

    public RankDetail() {
    }

    /**
     * Order must mirror writeToParcel: rank, then subjectType.
     */
    protected RankDetail(Parcel in) {
        rank = in.readInt();
        subjectType = in.readInt();
    }

    /**
     * 排行榜主体类型, copied from the rank list that holds this entry.
     */
    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    @Override
    public int compareTo(RankDetail another) {
        return rank < another.rank ? -1 : (rank == another.rank ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rank);
        dest.writeInt(subjectType);
    }

    public static final Creator<RankDetail> CREATOR = new Creator<RankDetail>() {
        @Override
        public RankDetail createFromParcel(Parcel source) {
            return new RankDetail(source);
        }

        @Override
        public RankDetail[] newArray(int size) {
            return new RankDetail[size];
        }
    };

    /**
     * A missing "rank" gives 0. subjectType is not in the entry; the holder sets it.
     */
    public static ResultCallback JSON_CREATOR = new ResultCallback<RankDetail>() {
        @Override
        public RankDetail parse(JSONObject jo) throws JSONException {
            RankDetail detail = new RankDetail();
            detail.rank = jo.optInt("rank");
            return detail;
        }
    };
}
