/*
 * Holds one reply under a comment: its author's id, name and icons, text, creation time, and a
 * target user id and name. MovementComment's parser builds one through jsonParser for each
 * replyList element. MovementComment's Parcel code builds one through CREATOR. writeToParcel and
 * the Parcel constructor share one field order. Unlike MovementComment, the time is kept as a raw
 * long rather than a Date, so there is no null case for it.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MovementCommentReply implements Parcelable, ParsedResult {

    private int replyId;
    private String text;
    private String userIconUrl;
    private String userIconUrlSmall;

    private String userId;
    private String userName;

    /**
     * Stays 0 when the JSON lacks createTime and passes through a Parcel unchanged.
     */
    private long createTime;

    /**
     * Both target fields become empty strings when their JSON keys are absent.
     */
    private String targetUserId;
    private String targetUserName;

    public MovementCommentReply() {
    }

    /**
     * Reads in the order writeToParcel writes: id, text, both icon URLs, user id, name, time,
     * target id, target name. A change on either side must be made on both.
     */
    protected MovementCommentReply(Parcel in) {
        this.replyId = in.readInt();
        this.text = in.readString();
        this.userIconUrl = in.readString();
        this.userIconUrlSmall = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();
        // Read as a plain long, so 0 round-trips as 0, while MovementComment turns 0 into a null
        // Date.
        this.createTime = in.readLong();
        this.targetUserId = in.readString();
        this.targetUserName = in.readString();
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(replyId);
        dest.writeString(text);
        dest.writeString(this.userIconUrl);
        dest.writeString(this.userIconUrlSmall);
        dest.writeString(userId);
        dest.writeString(userName);
        // Written as is, with no null marker, because the field is a primitive.
        dest.writeLong(createTime);
        dest.writeString(targetUserId);
        dest.writeString(targetUserName);
    }

    @Override
    public String toString() {
        // Unlike MovementComment's string, every field is printed here.
        return "Label{" +
                "id=" + replyId +
                ", text='" + text + '\'' +
                ", userIconUrl='" + userIconUrl + '\'' +
                ", userIconUrlSmall='" + userIconUrlSmall + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", createTime='" + createTime + '\'' +
                ", targetUserId='" + targetUserId + '\'' +
                ", targetUserName='" + targetUserName + '\'' +
                '}';
    }

    /**
     * MovementComment's Parcel constructor passes this to createTypedArrayList to rebuild its
     * reply list.
     */
    public static final Creator<MovementCommentReply> CREATOR = new Creator<MovementCommentReply>() {
        @Override
        public MovementCommentReply createFromParcel(Parcel source) {
            return new MovementCommentReply(source);
        }

        @Override
        public MovementCommentReply[] newArray(int size) {
            return new MovementCommentReply[size];
        }
    };

    /**
     * Shared static callback that MovementComment's parser calls for each reply object; parse
     * returns a new MovementCommentReply as an Object.
     */
    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public Object parse(JSONObject object) throws JSONException {
            return parseReply(object);
        }

        // None of these optional lookups throws for a missing key: strings fall back to empty, and
        // numbers fall back to 0.
        public ParsedResult parseReply(JSONObject jsonObject) throws JSONException {
            MovementCommentReply reply = new MovementCommentReply();

            // The JSON key is "id", not "replyId".
            reply.replyId = jsonObject.optInt("id");
            reply.text = jsonObject.optString("text");
            reply.userIconUrl = jsonObject.optString("userIconUrl");
            reply.userIconUrlSmall = jsonObject.optString("userIconUrlSmall");
            reply.userId = jsonObject.optString("userId");
            reply.userName = jsonObject.optString("userName");
            reply.createTime = jsonObject.optLong("createTime");
            reply.targetUserId = jsonObject.optString("targetUserId");
            reply.targetUserName = jsonObject.optString("targetUserName");

            return reply;
        }
    };
}
