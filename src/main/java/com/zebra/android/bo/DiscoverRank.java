/*
 * Models a ranking list (id, type, level, battle type, subject and location ids, name, detail
 * rows) and fills it from JSON in two ways. fromJson parses a full ranking response, requires
 * "rankListId" and "type", and builds a sorted RankDetail list. readFromJson, called by
 * DiscoverRotate, reads a rotation item whose fields use other key names and leaves the detail
 * list null. Parcel reading and writing share one field order.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页上的轮播图(栏目)中的排行榜项
 */
public class DiscoverRank implements Parcelable, ParsedResult {

    private String rankListId;
    private int type;
    private int level;
    private int battleType;
    private int subjectType;
    private int provinceId;
    private int cityId;
    private int storeId;
    private String rankListName;
    /**
     * Non-null only when fromJson found "detailRankList"; readFromJson never sets it.
     */
    private List<RankDetail> detailRankList;


    public DiscoverRank() {
        super();
    }


    /**
     * 排行榜ID
     *
     * @return
     */
    public String getRankListId() {
        return rankListId;
    }

    /**
     * 排行榜类型
     *
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * 排行榜级别
     *
     * @return
     */
    public int getLevel() {
        return level;
    }

    /**
     * 棋种
     *
     * @return
     */
    public int getBattleType() {
        return battleType;
    }

    /**
     * 排行榜主体类型
     *
     * @return
     */
    public int getSubjectType() {
        return subjectType;
    }


    /**
     * 省ID
     *
     * @return
     */
    public int getProvinceId() {
        return provinceId;
    }

    /**
     * 市ID
     *
     * @return
     */
    public int getCityId() {
        return cityId;
    }

    /**
     * 店ID
     *
     * @return
     */
    public int getStoreId() {
        return storeId;
    }

    /**
     * 排行榜名
     *
     * @return
     */
    public String getRankListName() {
        return rankListName;
    }

    /**
     * 排名详细
     *
     * @return
     */
    public List<RankDetail> getDetailRankList() {
        return detailRankList;
    }

    public static final Creator<DiscoverRank> CREATOR = new Creator<DiscoverRank>() {
        @Override
        public DiscoverRank createFromParcel(Parcel source) {
            DiscoverRank rank = new DiscoverRank();
            rank.readFromParcel(source);
            return rank;
        }

        @Override
        public DiscoverRank[] newArray(int size) {
            return new DiscoverRank[size];
        }
    };


    /**
     * Must match writeToParcel's order exactly: two strings framing seven ints, then the typed
     * list.
     */
    private void readFromParcel(Parcel in) {
        rankListId = in.readString();
        type = in.readInt();
        level = in.readInt();
        battleType = in.readInt();
        subjectType = in.readInt();
        provinceId = in.readInt();
        cityId = in.readInt();
        storeId = in.readInt();
        rankListName = in.readString();
        detailRankList = in.createTypedArrayList(RankDetail.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rankListId);
        dest.writeInt(type);
        dest.writeInt(level);
        dest.writeInt(battleType);
        dest.writeInt(subjectType);
        dest.writeInt(provinceId);
        dest.writeInt(cityId);
        dest.writeInt(storeId);
        dest.writeString(rankListName);
        dest.writeTypedList(detailRankList);
    }

    // PARSER
    public static ResultCallback PARSER = new ResultCallback<DiscoverRank>() {
        @Override
        public DiscoverRank parse(JSONObject jsonObject) throws JSONException {
            return DiscoverRank.fromJson(jsonObject);
        }
    };

    /**
     * 解析json数据
     *
     * @param jsonObject
     * @return
     */
    private static DiscoverRank fromJson(JSONObject jsonObject)
            throws JSONException {
        DiscoverRank rank = new DiscoverRank();

        // getString and getInt throw JSONException when the key is missing, so these two fields
        // are mandatory; every other field falls back to 0 or "".
        rank.rankListId = jsonObject.getString("rankListId");
        rank.type = jsonObject.getInt("type");
        rank.level = jsonObject.optInt("level");
        rank.battleType = jsonObject.optInt("battleType");

        // Kept in a local so the same value can be copied onto every RankDetail below as well as
        // onto the rank.
        int subjectType = jsonObject.optInt("subjectType");
        rank.provinceId = jsonObject.optInt("provinceId");
        rank.cityId = jsonObject.optInt("cityId");
        rank.storeId = jsonObject.optInt("storeId");

        rank.subjectType = subjectType;
        rank.rankListName = jsonObject.optString("rankListName");

        JSONArray jsonDetailList = jsonObject.optJSONArray("detailRankList");
        // 解析排名详细
        if (jsonDetailList != null) {
            int size = jsonDetailList.length();
            rank.detailRankList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                JSONObject jsonRankDetail = jsonDetailList.getJSONObject(i);
                RankDetail rankDetail = (RankDetail) RankDetail.JSON_CREATOR.parse(jsonRankDetail);
                // Each detail row gets the parent's subjectType, so a row knows what kind of
                // subject it ranks without reading it from its own JSON.
                rankDetail.setSubjectType(subjectType);
                rank.detailRankList.add(rankDetail);
            }
            // Sorts by RankDetail's natural ordering; this needs RankDetail to be Comparable,
            // otherwise the call will not compile.
            Collections.sort(rank.detailRankList);
        }

        return rank;

    }

    /**
     * 通过解析内部属性解析
     * @param jsonObject
     * @throws JSONException
     */
    void readFromJson(JSONObject jsonObject) throws
            JSONException {
        // Reads the flat fields of a rotation item: "objectId" becomes the id, "description"
        // becomes the name, and the "rankListType" and "rankListLevel" keys are used instead of
        // "type" and "level". The null fallback makes missing strings null rather than "".
        rankListId = jsonObject.optString("objectId", null);
        rankListName = jsonObject.optString("description", null);

        type = jsonObject.optInt("rankListType");
        level = jsonObject.optInt("rankListLevel");
        battleType = jsonObject.optInt("battleType");
        subjectType = jsonObject.optInt("subjectType");
        provinceId = jsonObject.optInt("provinceId");
        cityId = jsonObject.optInt("cityId");
        storeId = jsonObject.optInt("storeId");

    }
}
