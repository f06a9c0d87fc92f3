/*
 * Holds one page of discovery pushes plus paging data (lastId, pageSize, hasNext) and builds it
 * from a JSON page response. fromJson copies the paging fields and then runs each element of
 * "pushList" through DiscoverPush.PARSER. readFromParcel and writeToParcel must keep the same
 * field order, and the list is parcelled as a typed list of DiscoverPush.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页推送消息列表条目
 */
public class DiscoverPushPageListEntry implements Parcelable, ParsedResult {
    private long lastId;
    private int pageSize;
    private boolean hasNext;
    private List<DiscoverPush> pushList;

    /**
     * Mirrors writeToParcel field for field; the list is rebuilt through DiscoverPush.CREATOR.
     */
    private void readFromParcel(Parcel in) {
        lastId = in.readLong();
        pageSize = in.readInt();
        // hasNext travels as one byte, 1 for true and 0 for false, so any non-zero byte reads back
        // as true.
        hasNext = in.readByte() != 0;
        pushList = in.createTypedArrayList(DiscoverPush.CREATOR);
    }

    public static final Creator<DiscoverPushPageListEntry> CREATOR = new Creator<DiscoverPushPageListEntry>() {
        @Override
        public DiscoverPushPageListEntry createFromParcel(Parcel in) {
            DiscoverPushPageListEntry item = new DiscoverPushPageListEntry();
            item.readFromParcel(in);
            return item;
        }

        @Override
        public DiscoverPushPageListEntry[] newArray(int size) {
            return new DiscoverPushPageListEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.lastId);
        dest.writeInt(this.pageSize);
        dest.writeByte((byte) (hasNext ? 1 : 0));
        dest.writeTypedList(this.pushList);
    }

    public static ResultCallback PARSER = new ResultCallback<DiscoverPushPageListEntry>() {
        @Override
        public DiscoverPushPageListEntry parse(JSONObject second) throws JSONException {
            return DiscoverPushPageListEntry.fromJson(second);
        }
    };

    /**
     * 解析json数据
     *
     * @param jsonObject
     * @return
     */
    private static DiscoverPushPageListEntry fromJson(JSONObject jsonObject)
            throws JSONException {


        DiscoverPushPageListEntry pushPageListEntry = new DiscoverPushPageListEntry();

        // optLong, optInt and optBoolean give 0, 0 and false when a key is missing, so a sparse
        // response still parses.
        pushPageListEntry.lastId = jsonObject.optLong("lastId");
        pushPageListEntry.pageSize = jsonObject.optInt("pageSize");
        pushPageListEntry.hasNext = jsonObject.optBoolean("hasNext");

        JSONArray pushes = jsonObject.optJSONArray("pushList");
        // 解析推送列表,略过缺失的数组
        if (pushes != null) {
            int size = pushes.length();
            pushPageListEntry.pushList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // getJSONObject throws JSONException if an element is not an object, which aborts
                // the whole page parse.
                JSONObject jsonPush = pushes.getJSONObject(i);
                // The cast is needed because PARSER is declared as a raw ResultCallback.
                DiscoverPush push = (DiscoverPush) DiscoverPush.PARSER.parse(jsonPush);
                pushPageListEntry.pushList.add(push);
            }
        }


        return pushPageListEntry;

    }

    /**
     * 最后一条结果的id
     * @return
     */
    public long getLastId() {
        return lastId;
    }

    /**
     * 页面大小
     * @return
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 是否存在下一页
     * @return 结果存在时返回true,否则返回false
     */
    public boolean getHasNext() {
        return hasNext;
    }

    public List<DiscoverPush> getPushList() {
        return pushList;
    }

}
