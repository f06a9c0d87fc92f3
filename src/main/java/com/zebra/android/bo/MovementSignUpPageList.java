/*
 * Holds one page of users who signed up for an activity, with the total, checked and unchecked
 * counts, parsed from JSON and passed through a Parcel. jsonParser creates an empty object and
 * fills it through readFromJson. readFromJson parses each list element with
 * MovementSignUpUser.signUpUserJsonParser, so it expects the signUp-prefixed key layout. The
 * Parcel constructor hands off to readFromParcel, which must read fields in writeToParcel's order.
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

public class MovementSignUpPageList implements Parcelable, ParsedResult {
    private List<MovementSignUpUser> signUpUsers;
    private int pageNo;
    private int pageSize;
    private boolean hasNext;
    /**
     * The three counts come straight from the JSON and are not computed from the list, so they can
     * differ from signUpUsers.size().
     */
    private int totalNumber;
    private int checkedNumber;
    private int noCheckNumber;

    public MovementSignUpPageList() {
    }

    public static ResultCallback jsonParser = new ResultCallback() {

        @Override
        public ParsedResult parse(JSONObject json) throws JSONException {
            MovementSignUpPageList entry = new MovementSignUpPageList();
            entry.readFromJson(json);
            return entry;
        }
    };

    public List<MovementSignUpUser> getSignUpUsers() {
        return signUpUsers;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public int getCheckedNumber() {
        return checkedNumber;
    }

    public int getNoCheckNumber() {
        return noCheckNumber;
    }

    /**
     * Missing numeric keys default to 0 and hasNext to false.
     */
    private void readFromJson(JSONObject json) throws JSONException {
        pageNo = json.optInt("pageNo");
        pageSize = json.optInt("pageSize");
        hasNext = json.optBoolean("hasNext");
        totalNumber = json.optInt("totalNumber");
        checkedNumber = json.optInt("checkedNumber");
        noCheckNumber = json.optInt("noCheckNumber");
        // JSON keys are case-sensitive, so only "SignUpList" with a capital S is found. When the
        // key is absent or not an array, the list becomes null, while an empty array gives an
        // empty list.
        JSONArray signUpListJsons = json.optJSONArray("SignUpList");
        if (signUpListJsons != null) {
            signUpUsers = new ArrayList<>(signUpListJsons.length());
            for (int i = 0; i < signUpListJsons.length(); i++) {
                JSONObject SignUpUserJson = signUpListJsons.getJSONObject(i);
                // Each element must be a JSON object, or getJSONObject throws. The cast relies on
                // the parser returning a MovementSignUpUser.
                MovementSignUpUser SignUpUser = (MovementSignUpUser) MovementSignUpUser.signUpUserJsonParser.parse(SignUpUserJson);
                signUpUsers.add(i, SignUpUser);
            }

        } else {
            signUpUsers = null;
        }

    }

    @Override
    public String toString() {
        // None of the three counts is printed.
        return "MovementSignUpPageList{" +
                "SignUpList=" + signUpUsers +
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
        // The list is written first and the six scalars follow. readFromParcel must read them in
        // this same order.
        dest.writeTypedList(signUpUsers);
        dest.writeInt(pageNo);
        dest.writeInt(pageSize);
        dest.writeInt(hasNext ? 1 : 0);
        dest.writeInt(totalNumber);
        dest.writeInt(checkedNumber);
        dest.writeInt(noCheckNumber);
    }

    /**
     * Mirrors writeToParcel exactly. A null list written there is read back as null.
     */
    private void readFromParcel(Parcel source) {
        signUpUsers = source.createTypedArrayList(MovementSignUpUser.CREATOR);
        pageNo = source.readInt();
        pageSize = source.readInt();
        hasNext = source.readInt() == 1;
        totalNumber = source.readInt();
        checkedNumber = source.readInt();
        noCheckNumber = source.readInt();
    }

    public static final Creator<MovementSignUpPageList> CREATOR = new Creator<MovementSignUpPageList>() {
        public MovementSignUpPageList create(Parcel source) {
            return new MovementSignUpPageList(source);
        }

        public MovementSignUpPageList[] createArray(int size) {
            return new MovementSignUpPageList[size];
        }

        @Override
        public MovementSignUpPageList createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public MovementSignUpPageList[] newArray(int size) {
            return createArray(size);
        }
    };

    protected MovementSignUpPageList(Parcel in) {
        readFromParcel(in);
    }
}
