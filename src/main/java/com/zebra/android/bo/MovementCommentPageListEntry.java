/*
 * Holds one page of comments together with lastId, pageSize and a hasNext flag. jsonParser fills a
 * blank instance and hands each array element to MovementComment.jsonParser. CREATOR instead calls
 * readFromParcel on a blank instance, reading in the order writeToParcel writes. The fields have
 * getters only, so these two paths are the only ways to fill them.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovementCommentPageListEntry implements Parcelable, ParsedResult {

    private long lastId;
    private int pageSize;
    private boolean hasNext;
    private List<MovementComment> commentList;

    /**
     * The field order must match writeToParcel: lastId, pageSize, hasNext byte, then the list. A
     * non-zero byte means true.
     */
    private void readFromParcel(Parcel source) {
        this.lastId = source.readLong();
        this.pageSize = source.readInt();
        this.hasNext = source.readByte() != 0;
        this.commentList = source.createTypedArrayList(MovementComment.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.lastId);
        dest.writeInt(this.pageSize);
        dest.writeByte(this.hasNext ? (byte) 1 : (byte) 0);
        // Each comment is written with its own writeToParcel; a null list is written as a null
        // marker and read back as null.
        dest.writeTypedList(this.commentList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getLastId() {
        return lastId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public List<MovementComment> getCommentList() {
        return commentList;
    }


    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public Object parse(JSONObject object) throws JSONException {
            return parseEntry(object);
        }

        public ParsedResult parseEntry(JSONObject jsonObject) throws JSONException {
            MovementCommentPageListEntry pageListEntry = new MovementCommentPageListEntry();
            // Missing numeric keys give 0, and a missing hasNext gives false.
            pageListEntry.lastId = jsonObject.optLong("lastId");
            pageListEntry.pageSize = jsonObject.optInt("pageSize");
            pageListEntry.hasNext = jsonObject.optBoolean("hasNext");

            // A missing or non-array commentList leaves commentList null rather than empty, so
            // callers must allow null.
            JSONArray jsonArray = jsonObject.optJSONArray("commentList");
            if (jsonArray != null) {
                int length = jsonArray.length();
                pageListEntry.commentList = new ArrayList<MovementComment>(length);
                for (int i = 0; i < length; i++) {
                    // A non-object element throws and fails the whole page, not just that comment.
                    JSONObject object = jsonArray.getJSONObject(i);
                    MovementComment comment = (MovementComment) MovementComment.jsonParser.parse(object);

                    pageListEntry.commentList.add(comment);
                }
            }

            return pageListEntry;
        }
    };

    public static final Creator<MovementCommentPageListEntry> CREATOR = new Creator<MovementCommentPageListEntry>() {
        @Override
        public MovementCommentPageListEntry createFromParcel(Parcel in) {
            MovementCommentPageListEntry entry = new MovementCommentPageListEntry();
            entry.readFromParcel(in);
            return entry;
        }

        @Override
        public MovementCommentPageListEntry[] newArray(int size) {
            return new MovementCommentPageListEntry[size];
        }
    };
}
