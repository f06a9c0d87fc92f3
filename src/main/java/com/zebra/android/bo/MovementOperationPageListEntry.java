/*
 * Holds one page of operations read from the JSON key signUpList, with pageNo, pageSize, lastId
 * and hasNext. jsonParser makes a blank entry and calls the private readFromJson, which hands each
 * element to MovementOperation.jsonParser. The Parcel path goes through CREATOR and readFromParcel
 * in the order writeToParcel writes. hasNext is the only field with a setter, so callers can
 * change it after parsing.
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

public class MovementOperationPageListEntry implements Parcelable, ParsedResult {

    private List<MovementOperation> operations;

    private int pageNo;
    private int pageSize;
    private long lastId;

    private boolean hasNext;

    public MovementOperationPageListEntry() {
    }

    protected MovementOperationPageListEntry(Parcel in) {
        readFromParcel(in);
    }

    public List<MovementOperation> getOperations() {
        return operations;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getLastId() {
        return lastId;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    /**
     * Missing numeric keys give 0 and a missing hasNext gives false; none of these lookups throws.
     */
    private void readFromJson(JSONObject object) throws JSONException {
        this.pageNo = object.optInt("pageNo");
        this.pageSize = object.optInt("pageSize");
        this.lastId = object.optLong("lastId");

        this.hasNext = object.optBoolean("hasNext");
        // The list comes from signUpList; a missing or non-array value leaves operations null
        // rather than empty.
        JSONArray jsonArray = object.optJSONArray("signUpList");
        if (jsonArray != null) {
            operations = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // MovementOperation requires a type key, so one element without it throws and
                // aborts the whole page.
                MovementOperation operation = (MovementOperation) MovementOperation.jsonParser.parse(jsonObject);
                // Inserting at index i is the same as appending, because the list grows in step
                // with i.
                operations.add(i, operation);
            }
        } else {
            this.operations = null;
        }
    }

    @Override
    public String toString() {
        // lastId is not included in this string.
        return "MovementOperationPageListEntry{" +
                "list=" + operations +
                ", mPageNum=" + pageNo +
                ", mPageSize=" + pageSize +
                ", mHasNext=" + hasNext +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first, then the scalars; readFromParcel follows the same order. A null
        // list is written as a marker and read back as null.
        dest.writeTypedList(operations);
        dest.writeInt(this.pageNo);
        dest.writeInt(this.pageSize);
        dest.writeLong(this.lastId);
        dest.writeInt(hasNext ? 1 : 0);
    }

    private void readFromParcel(Parcel source) {
        this.operations = source.createTypedArrayList(MovementOperation.CREATOR);
        this.pageNo = source.readInt();
        this.pageSize = source.readInt();
        this.lastId = source.readLong();
        // 1 means true, matching the int written for hasNext.
        this.hasNext = source.readInt() == 1;
    }

    public static final Parcelable.Creator<MovementOperationPageListEntry> CREATOR = new Creator<MovementOperationPageListEntry>() {
        @Override
        public MovementOperationPageListEntry createFromParcel(Parcel in) {
            return new MovementOperationPageListEntry(in);
        }

        @Override
        public MovementOperationPageListEntry[] newArray(int size) {
            return new MovementOperationPageListEntry[size];
        }
    };

    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public Object parse(JSONObject object) throws JSONException {
            return parseEntry(object);
        }

        public ParsedResult parseEntry(JSONObject jsonObject) throws JSONException {
            MovementOperationPageListEntry pageListEntry = new MovementOperationPageListEntry();
            pageListEntry.readFromJson(jsonObject);
            return pageListEntry;
        }
    };
}
