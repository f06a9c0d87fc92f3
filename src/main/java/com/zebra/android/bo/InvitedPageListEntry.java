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
 * One page of the users that the current user invited, with the user's own invite code, the
 * experience earned and whether the user has bound an inviter's code. isInviteCodeBound and
 * isInvited are other names of hasInviter, and getNextStart of getLastId.
 */
public class InvitedPageListEntry implements Parcelable, ParsedResult {
    private long lastId;
    private boolean hasNext;
    private int exp;
    private String inviteCode;
    private boolean hasInviter;
    private List<InvitedList> invitedList;

    private InvitedPageListEntry() {
    }

    /**
     * Order must mirror writeToParcel.
     */
    protected InvitedPageListEntry(Parcel in) {
        lastId = in.readLong();
        hasNext = in.readInt() == 1;
        exp = in.readInt();
        inviteCode = in.readString();
        hasInviter = in.readInt() == 1;
        invitedList = in.createTypedArrayList(InvitedList.CREATOR);
    }

    public long getLastId() {
        return lastId;
    }

    public long getNextStart() {
        return lastId;
    }

    public boolean hasMore() {
        return hasNext;
    }

    public int getExp() {
        return exp;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public boolean hasInviter() {
        return hasInviter;
    }

    public boolean isInviteCodeBound() {
        return hasInviter;
    }

    public boolean isInvited() {
        return hasInviter;
    }

    /**
     * Never null after JSON_CREATOR: a missing "invitedList" gives an empty list.
     */
    public List<InvitedList> getInvitedList() {
        return invitedList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lastId);
        dest.writeInt(hasNext ? 1 : 0);
        dest.writeInt(exp);
        dest.writeString(inviteCode);
        dest.writeInt(hasInviter ? 1 : 0);
        dest.writeTypedList(invitedList);
    }

    public static final Creator<InvitedPageListEntry> CREATOR = new Creator<InvitedPageListEntry>() {
        @Override
        public InvitedPageListEntry createFromParcel(Parcel in) {
            return new InvitedPageListEntry(in);
        }

        @Override
        public InvitedPageListEntry[] newArray(int size) {
            return new InvitedPageListEntry[size];
        }
    };

    /**
     * "hasInviter" counts only as 1. Each element of "invitedList" goes through InvitedList.PARSER.
     */
    public static ResultCallback JSON_CREATOR = new ResultCallback<InvitedPageListEntry>() {
        @Override
        public InvitedPageListEntry parse(JSONObject jo) throws JSONException {
            InvitedPageListEntry entry = new InvitedPageListEntry();
            entry.lastId = jo.optLong("lastId");
            entry.hasNext = jo.optBoolean("hasNext");
            entry.exp = jo.optInt("exp");
            entry.inviteCode = jo.optString("inviteCode");
            entry.hasInviter = jo.optInt("hasInviter") == 1;
            JSONArray array = jo.optJSONArray("invitedList");
            int count = array == null ? 0 : array.length();
            entry.invitedList = new ArrayList<InvitedList>(count);
            for (int i = 0; i < count; i++) {
                entry.invitedList.add((InvitedList) InvitedList.PARSER.parse(array.getJSONObject(i)));
            }
            return entry;
        }
    };
}
