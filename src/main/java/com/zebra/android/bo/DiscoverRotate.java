/*
 * Models one item of the discovery-page carousel (type, object id, image and link URLs,
 * description) and builds it from JSON or a Parcel. When the JSON type is 3 (TYPE_RANK), fromJson
 * also builds a DiscoverRank from the same JSON object through readFromJson, so one flat JSON item
 * feeds both objects. Parcel reading and writing share one field order, ending with the nested
 * rank.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页上的轮播图| 排行榜
 */
public class DiscoverRotate implements Parcelable, ParsedResult {


    public static final int TYPE_1=1;
    public static final int TYPE_2=2;
    public static final int TYPE_RANK =3;
    public static final int TYPE_4=4;

    private int type;
    private String objectId;
    private String imgUrl;
    private String linkUrl;
    private String description;

    /**
     * Set only for rank items; null for every other type and when parsed from JSON of another
     * type.
     */
    private DiscoverRank rank;

    public DiscoverRotate() {
        super();
    }


    /**
     * 类型
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * ObjectId
     * @return
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * 图片地址
     * @return
     */
    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * 链接地址
     * @return
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * 类描述
     * @return
     */
    public String getDescription() {
        return description;
    }

    /**
     * 如果类型是排行榜,则排行榜的详细会出现在这里
     * @return
     */
    public DiscoverRank getRank() {
        return rank;
    }

    public static final Creator<DiscoverRotate> CREATOR = new Creator<DiscoverRotate>() {
        @Override
        public DiscoverRotate createFromParcel(Parcel source) {
            DiscoverRotate rotate =  new DiscoverRotate();
            rotate.readFromParcel(source);
            return rotate;
        }

        @Override
        public DiscoverRotate[] newArray(int size) {
            return new DiscoverRotate[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.objectId);
        dest.writeString(this.imgUrl);
        dest.writeString(this.linkUrl);
        dest.writeString(this.description);
        // writeParcelable accepts a null rank, and readFromParcel reads it back as null.
        dest.writeParcelable(this.rank, flags);
    }

    /**
     * Reads in the same order writeToParcel writes; the rank needs DiscoverRank's class loader to
     * be rebuilt.
     */
    private void readFromParcel(Parcel in) {
        type = in.readInt();
        objectId = in.readString();
        imgUrl=in.readString();
        linkUrl=in.readString();
        description=in.readString();
        rank = in.readParcelable(DiscoverRank.class.getClassLoader());
    }

    // PARSER
    public static ResultCallback PARSER = new ResultCallback<DiscoverRotate>() {
        @Override
        public DiscoverRotate parse(JSONObject jsonObject) throws JSONException {
            return DiscoverRotate.fromJson(jsonObject);
        }
    };

    /**
     * 解析json数据
     *
     * @param jsonObject
     * @return
     */
    private static DiscoverRotate fromJson(JSONObject jsonObject)
            throws JSONException {
        DiscoverRotate result = new DiscoverRotate();

        // getInt makes "type" mandatory: a missing or non-numeric value throws JSONException and
        // fails the item.
        result.type = jsonObject.getInt("type");
        // The null fallback makes missing keys null rather than empty strings, so callers can test
        // for null.
        result.objectId = jsonObject.optString("objectId",null);
        result.imgUrl = jsonObject.optString("imgUrl",null);
        result.linkUrl = jsonObject.optString("linkUrl",null);
        result.description = jsonObject.optString("description",null);

        // The literal 3 is the same value as TYPE_RANK.
        if (result.type == 3){
            DiscoverRank  rank = new DiscoverRank();
            // The rank reads from the item's own JSON object, not a nested one; see
            // DiscoverRank.readFromJson for the keys it expects.
            rank.readFromJson(jsonObject);
            result.rank = rank;
        }
        return result;

    }
}
