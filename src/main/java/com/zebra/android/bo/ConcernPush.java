/*
 * One follow-feed item: an int type plus one detail object, which is a Movement, a ConcernDetail
 * or a MovementComment, filled by PARSER from JSON or restored from a Parcel. The parser checks
 * the detail keys in a fixed order and reads only the first one present, so the other two detail
 * fields stay null. Parcelling always writes all three slots, nulls included, and reads them back
 * in the same order.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ConcernPush implements Parcelable, ParsedResult {

    private int type;       // 关注推送类型，取值见 JsonObjectParser

    private Movement activityDetail;   // 作品推送详情

    private ConcernDetail concernDetail;   // 事件推送详情

    private MovementComment commentDetail; //评论推送详情

    public static ResultCallback PARSER = new ResultCallback() {
        @Override
        public ParsedResult parse(JSONObject jsonObject) throws JSONException {
            ConcernPush jsonPush = new ConcernPush();

            // The type is read on its own and is not checked against which detail key is present.
            jsonPush.type = jsonObject.optInt("type");
            // Priority is activityDetail, then concernDetail, then commentDetail; a JSON carrying
            // both activityDetail and commentDetail yields only the Movement.
            if (jsonObject.has("activityDetail")) {
                // 解析关注推送详情
                JSONObject activityDetail = jsonObject.optJSONObject("activityDetail");
                // optJSONObject returns null for a JSON null or non-object value, so a present but
                // unusable key leaves the field null.
                if (activityDetail != null) {
                    jsonPush.activityDetail = (Movement) Movement.JSON_CREATOR.parse(activityDetail);
                }
            } else if (jsonObject.has("concernDetail")) {
                // 解析关注事件详情
                JSONObject concernDetail = jsonObject.optJSONObject("concernDetail");
                if (concernDetail != null) {
                    jsonPush.concernDetail = (ConcernDetail) ConcernDetail.PARSER.parse(concernDetail);
                }
            } else if (jsonObject.has("commentDetail")) {
                // 解析评论推送详情
                JSONObject commentDetail = jsonObject.optJSONObject("commentDetail");
                if (commentDetail != null) {
                    jsonPush.commentDetail = (MovementComment) MovementComment.jsonParser.parse(commentDetail);
                }
            }
            return jsonPush;
        }
    };

    public ConcernPush() {
    }


    public int getType() {
        return type;
    }

    public Movement getActivityDetail() {
        return activityDetail;
    }

    public MovementComment getCommentDetail() {
        return commentDetail;
    }

    public ConcernDetail getConcernDetail() {
        return concernDetail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // writeParcelable stores the class name with the data and writes a null marker for an
        // empty slot, so unused details come back as null.
        dest.writeParcelable(this.activityDetail, flags);
        dest.writeParcelable(this.concernDetail, flags);
        dest.writeParcelable(this.commentDetail, flags);

    }

    protected ConcernPush(Parcel in) {
        this.type = in.readInt();
        // The class loader lets readParcelable resolve the stored class name; these three reads
        // must follow writeToParcel's order.
        this.activityDetail = in.readParcelable(Movement.class.getClassLoader());
        this.concernDetail = in.readParcelable(ConcernDetail.class.getClassLoader());
        this.commentDetail = in.readParcelable(MovementComment.class.getClassLoader());

    }

    public static final Parcelable.Creator<ConcernPush> CREATOR = new Parcelable.Creator<ConcernPush>() {
        @Override
        public ConcernPush createFromParcel(Parcel source) {
            return new ConcernPush(source);
        }

        @Override
        public ConcernPush[] newArray(int size) {
            return new ConcernPush[size];
        }
    };


    /**
     * Values for the type field: 1, 2 and 3.
     */
    public static class JsonObjectParser {
        public static final int TYPE_ACTIVITY = 1;
        public static final int TYPE_CONCERN = 2;
        public static final int TYPE_COMMENT = 3; //评论推送
    }
}
