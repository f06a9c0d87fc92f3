/*
 * Holds one comment with its author's name, icons and VIP flag, its creation time, its nested
 * replies, and the activity id and image it belongs to. An instance is built in one of two ways:
 * from a server JSON object through jsonParser, or rebuilt from a Parcel through CREATOR.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. Both paths
 * hand each reply to MovementCommentReply's parser or CREATOR. In both paths a missing or
 * non-positive time leaves createTime null.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovementComment implements Parcelable, ParsedResult {

    private int commentId;
    private String text;
    private String userIconUrl;
    private String userIconUrlSmall;
    private String userId;
    private String userName;

    /**
     * Null whenever no positive time was supplied, both after JSON parsing and after a Parcel
     * round trip.
     */
    private Date createTime;
    /**
     * Null unless the JSON held a real replyList array; an empty array gives an empty list.
     */
    private List<MovementCommentReply> replies;

    private int activityId;
    private String homeImgUrl;

    /**
     * Has a getter but no setter, so only jsonParser and the Parcel constructor can set it.
     */
    private boolean isVip;

    public MovementComment() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, text, both icon URLs, user id, name,
     * VIP flag, time, replies, activity id, image URL. Changing one side without the other shifts
     * every later field.
     */
    protected MovementComment(Parcel in) {
        this.commentId = in.readInt();
        this.text = in.readString();
        this.userIconUrl = in.readString();
        this.userIconUrlSmall = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();

        this.isVip = in.readInt() == 1;
        // A 0 here is the marker writeToParcel uses for a null date, so null comes back as null; a
        // date at or before the epoch would also come back null.
        long time = in.readLong();
        if (time > 0) {
            this.createTime = new Date(time);
        }
        // Each reply is rebuilt through MovementCommentReply.CREATOR; a list written as null is
        // read back as null.
        this.replies = in.createTypedArrayList(MovementCommentReply.CREATOR);
        this.activityId = in.readInt();
        this.homeImgUrl = in.readString();
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
    }

    public String getUserIconUrlSmall() {
        return userIconUrlSmall;
    }

    public void setUserIconUrlSmall(String userIconUrlSmall) {
        this.userIconUrlSmall = userIconUrlSmall;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public List<MovementCommentReply> getReplies() {
        return replies;
    }

    public void setReplies(List<MovementCommentReply> replies) {
        this.replies = replies;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setHomeImgUrl(String homeImgUrl) {
        this.homeImgUrl = homeImgUrl;
    }

    public String getHomeImgUrl() {
        return homeImgUrl;
    }

    public boolean isVip() {
        return isVip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(commentId);
        dest.writeString(text);
        dest.writeString(this.userIconUrl);
        dest.writeString(this.userIconUrlSmall);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeInt(isVip ? 1 : 0);
        // 0 stands for a missing date; the constructor relies on this marker.
        dest.writeLong(createTime == null ? 0 : createTime.getTime());
        dest.writeTypedList(replies);
        dest.writeInt(activityId);
        dest.writeString(homeImgUrl);
    }

    @Override
    public String toString() {
        // Only scalar fields are printed; the reply list is left out.
        return "Label{" +
                "id=" + commentId +
                ", text='" + text + '\'' +
                ", userIconUrl='" + userIconUrl + '\'' +
                ", userIconUrlSmall='" + userIconUrlSmall + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", isVip='" + isVip + '\'' +
                ", createTime='" + createTime + '\'' +
                ", activityId='" + activityId + '\'' +
                ", homeImgUrl='" + homeImgUrl + '\'' +
                '}';
    }

    public static final Creator<MovementComment> CREATOR = new Creator<MovementComment>() {
        @Override
        public MovementComment createFromParcel(Parcel in) {
            return new MovementComment(in);
        }

        @Override
        public MovementComment[] newArray(int size) {
            return new MovementComment[size];
        }
    };

    /**
     * Shared static callback; parse returns Object, and callers such as
     * MovementCommentPageListEntry cast the result to MovementComment.
     */
    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public Object parse(JSONObject object) throws JSONException {
            return parseComment(object);
        }

        // Every lookup is optional. A missing string key gives an empty string and a missing
        // number gives 0, so no absent field makes this throw.
        public ParsedResult parseComment(JSONObject jsonObject) throws JSONException {
            MovementComment comment = new MovementComment();
            comment.commentId = jsonObject.optInt("id");
            comment.text = jsonObject.optString("text");
            comment.userIconUrl = jsonObject.optString("userIconUrl");
            comment.userIconUrlSmall = jsonObject.optString("userIconUrlSmall");
            comment.userId = jsonObject.optString("userId");
            comment.userName = jsonObject.optString("userName");
            // True only for exactly 1; 0, any other number or a missing key give false.
            comment.isVip = jsonObject.optInt("isVip") == 1;

            // For example, 1500000000000 becomes a Date, while a missing key gives 0 and leaves
            // createTime null.
            long time = jsonObject.optLong("createTime");
            if (time > 0) {
                comment.createTime = new Date(time);
            }

            // If the key is present but its value is not an array, optJSONArray returns null and
            // replies stays at its default null.
            if (jsonObject.has("replyList")) {
                JSONArray jsonArray = jsonObject.optJSONArray("replyList");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    comment.replies = new ArrayList<MovementCommentReply>(length);
                    for (int i = 0; i < length; i++) {
                        // getJSONObject throws if an element is not an object, and that aborts the
                        // parse of the whole comment.
                        JSONObject object = jsonArray.getJSONObject(i);
                        // The cast holds because MovementCommentReply.jsonParser builds a
                        // MovementCommentReply.
                        MovementCommentReply reply = (MovementCommentReply) MovementCommentReply.jsonParser.parse(object);
                        comment.replies.add(reply);
                    }
                }
            } else {
                comment.replies = null;
            }

            comment.activityId = jsonObject.optInt("activityId");
            comment.homeImgUrl = jsonObject.optString("homeImgUrl");

            return comment;
        }
    };
}
