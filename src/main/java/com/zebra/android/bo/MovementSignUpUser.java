/*
 * Represents a user who signed up for an activity, built from JSON in either of two key layouts,
 * written back to JSON, passed through a Parcel and turned into a User. signUpUserJsonParser reads
 * the signUp-prefixed keys and compactJsonParser reads short keys such as "id" and "name", while
 * readFromJson accepts both. Equality, hashing and ordering all depend only on userId, so a user
 * with a null userId cannot be hashed, compared or checked for equality. writeToParcel and
 * readFromParcel must keep the same field order.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;
import json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MovementSignUpUser implements Parcelable, JsonSerializable, ParsedResult,Comparable {
    /**
     * Casts its argument, so comparing against anything other than a MovementSignUpUser throws a
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareWith((MovementSignUpUser)o);
    }

    private String userId;
    private String iconUrl;
    private String smallIconUrl;
    private String userName;
    private String telNumber;
    private String gender;
    private int signUpNumber;
    private int codeStatus;
    private String numberCode;
    private String ticketType;

    /**
     * optString with a null fallback leaves missing keys as null rather than "". Missing integers
     * default to 0.
     */
    public static ResultCallback signUpUserJsonParser = new ResultCallback() {

        @Override
        public ParsedResult parse(JSONObject oJsonObject) throws JSONException {
            MovementSignUpUser entry = new MovementSignUpUser();
            entry.userId = oJsonObject.optString("signUpUserId", null);
            entry.iconUrl = oJsonObject.optString("signUpUserIconUrl", null);
            // Both icon fields come from the same key, so toUser will receive the same URL for
            // both sizes.
            entry.smallIconUrl = oJsonObject.optString("signUpUserIconUrl", null);
            entry.userName = oJsonObject.optString("signUpUserName", null);
            entry.telNumber = oJsonObject.optString("telnumber", null);
            entry.gender = oJsonObject.optString("gender", null);
            entry.signUpNumber = oJsonObject.optInt("signUpNumber");
            entry.codeStatus = oJsonObject.optInt("codeStatus");
            entry.numberCode = oJsonObject.optString("numberCode", null);
            entry.ticketType = oJsonObject.optString("ticketType", null);
            return entry;
        }
    };

    /**
     * Reads only id, icons, name and gender. telNumber, numberCode and ticketType stay null, and
     * both counts stay 0.
     */
    public static ResultCallback compactJsonParser = new ResultCallback() {

        @Override
        public ParsedResult parse(JSONObject oJsonObject) throws JSONException {
            MovementSignUpUser entry = new MovementSignUpUser();
            entry.userId = oJsonObject.optString("id", null);
            entry.iconUrl = oJsonObject.optString("iconurl", null);
            entry.smallIconUrl = oJsonObject.optString("smalliconurl", null);
            entry.userName = oJsonObject.optString("name", null);
            entry.gender = oJsonObject.optString("gender", null);
            return entry;
        }
    };

    public MovementSignUpUser() {
    }

    /**
     * The single URL serves as both the large and the small icon.
     */
    public MovementSignUpUser(String userId, String userName, String iconUrl) {
        this.userId = userId;
        this.userName = userName;
        this.iconUrl = iconUrl;
        this.smallIconUrl = iconUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public String getUserName() {
        return userName;
    }

    public int getSignUpNumber() {
        return signUpNumber;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public String getGender() {
        return gender;
    }

    public int getCodeStatus() {
        return codeStatus;
    }

    public String getNumberCode() {
        return numberCode;
    }

    public String getTicketType() {
        return ticketType;
    }

    @Override
    public String toString() {
        return "MovementSignUpUser{" +
                "signUpUserId='" + userId + '\'' +
                ", signUpUserIconUrl='" + iconUrl + '\'' +
                ", signUpUserName='" + userName + '\'' +
                ", telnumber='" + telNumber + '\'' +
                ", gender='" + gender + '\'' +
                ", signUpNumber=" + signUpNumber +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private MovementSignUpUser(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int hashCode() {
        // Hashes userId alone, which stays consistent with equals. A null userId makes this throw
        // a NullPointerException.
        return userId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries with the same userId are equal even when their tickets or counts differ.
        if(!(obj instanceof MovementSignUpUser)){
            return false;
        }
        MovementSignUpUser signUpUser = (MovementSignUpUser)obj;
        return this.userId.equals(signUpUser.userId);
    }

    public static final Creator<MovementSignUpUser> CREATOR = new Creator<MovementSignUpUser>() {
        public MovementSignUpUser create(Parcel source) {
            return new MovementSignUpUser(source);
        }

        public MovementSignUpUser[] createArray(int size) {
            return new MovementSignUpUser[size];
        }

        @Override
        public MovementSignUpUser createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public MovementSignUpUser[] newArray(int size) {
            return createArray(size);
        }
    };
    public User toUser(){
        User user = new User();
        user.setUserId(userId);
        // Example: if smallIconUrl is null and iconUrl is "u", the User gets "u" for both sizes.
        // Otherwise each URL keeps its own value.
        if(smallIconUrl != null){
            user.setUserIconUrlSmall(smallIconUrl);
            user.setUserIconUrl(iconUrl);
        }else{
            user.setUserIconUrlSmall(iconUrl);
            user.setUserIconUrl(iconUrl);
        }
        user.setUserName(userName);
        user.setTelnumber(telNumber);
        user.setGender(gender);
        return user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match readFromParcel field for field.
        dest.writeString(userId);
        dest.writeString(iconUrl);
        dest.writeString(smallIconUrl);
        dest.writeString(userName);
        dest.writeString(telNumber);
        dest.writeString(gender);
        dest.writeInt(signUpNumber);
        dest.writeInt(codeStatus);
        dest.writeString(numberCode);
        dest.writeString(ticketType);
    }

    private void readFromParcel(Parcel source) {
        userId = source.readString();
        iconUrl = source.readString();
        smallIconUrl = source.readString();
        userName = source.readString();
        telNumber = source.readString();
        gender = source.readString();
        signUpNumber = source.readInt();
        codeStatus = source.readInt();
        numberCode = source.readString();
        ticketType = source.readString();
    }

    /**
     * Accepts both formats: each signUp* key wins when present, otherwise the other key is read.
     * The fallback icon key here is userIconUrl, which matches writeToJson.
     */
    @Override
    public void readFromJson(JSONObject oJsonObject) throws JSONException {
        // has() decides which key is used, so a signUp key that is present but empty still wins.
        // Example: {"signUpUserId":"7","id":"9"} gives "7".
        if(oJsonObject.has("signUpUserId")){
            userId = oJsonObject.optString("signUpUserId", null);
        }else{
            userId = oJsonObject.optString("id", null);
        }
        if(oJsonObject.has("signUpUserIconUrl")){
            iconUrl = oJsonObject.optString("signUpUserIconUrl", null);
            smallIconUrl = oJsonObject.optString("signUpUserIconUrl", null);
        }else{
            iconUrl = oJsonObject.optString("userIconUrl", null);
            smallIconUrl = oJsonObject.optString("smalliconurl", null);
        }
        if(oJsonObject.has("signUpUserName")){
            userName = oJsonObject.optString("signUpUserName", null);
        }else{
            userName = oJsonObject.optString("name", null);
        }
        // Both layouts share these keys, so no fallback is needed.
        telNumber = oJsonObject.optString("telnumber", null);
        gender = oJsonObject.optString("gender", null);
        signUpNumber = oJsonObject.optInt("signUpNumber");
        codeStatus = oJsonObject.optInt("codeStatus");
        numberCode = oJsonObject.optString("numberCode", null);
        ticketType = oJsonObject.optString("ticketType", null);
    }

    /**
     * Writes the keys that readFromJson falls back to, so this output reads back through readFromJson with
     * the same values. JSONObject.put with a null value removes the key, and that key then reads
     * back as null.
     */
    @Override
    public void writeToJson(JSONObject oJsonObject) throws JSONException {
        oJsonObject.put("id", userId);
        oJsonObject.put("userIconUrl", iconUrl);
        oJsonObject.put("smalliconurl", smallIconUrl);
        oJsonObject.put("name", userName);
        oJsonObject.put("telnumber", telNumber);
        oJsonObject.put("gender", gender);
        oJsonObject.put("signUpNumber", signUpNumber);
        oJsonObject.put("codeStatus", codeStatus);
        oJsonObject.put("numberCode", numberCode);
        oJsonObject.put("ticketType", ticketType);
    }

    public int compareWith(MovementSignUpUser user) {
        // Uses case-sensitive lexicographic String order, so "10" sorts before "9". A null userId
        // on either side throws.
        return userId.compareTo(user.userId);
    }
}
