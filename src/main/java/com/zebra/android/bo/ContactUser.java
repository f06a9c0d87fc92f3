/*
 * Wraps a User with contact-side data: contact id, nickname, phone, email, last-contact time and a
 * relation value. PARSER builds only the User from JSON, so the contact-side fields keep their
 * defaults. writeToParcel writes the contact fields and then appends the User's own fields to the
 * same Parcel. readFromParcel reads back in that order into the User created by the default
 * constructor, so User's read must consume exactly what User's write produced.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUser implements Parcelable, ParsedResult {

    public static final int TYPE_STRANGER = 0;//陌生人
    public static final int TYPE_USER = 1;//app注册用户

    private long contactId;
    private String nickName;
    private String phone;

    private String email;

    private long lastContactTime;

    private int relation;


    private User user;



    public ContactUser() {
        // The Parcel constructor calls this() first so that user exists before readFromParcel
        // fills it in place.
        this.user = new User();
    }

    /**
     * The user must not be null, because the delegating getters and both parcel methods call it
     * directly.
     */
    public ContactUser(User user) {
        this.user = user;
    }


    public ContactUser(Parcel in) {
        this();
        readFromParcel(in);
    }

    public static final ResultCallback PARSER = new ResultCallback() {


        @Override
        public ParsedResult parse(JSONObject jsonObject) throws JSONException {
            // Only the User comes from JSON; contactId, nickName, phone, email, lastContactTime
            // and relation stay 0 or null.
            User u = (User) User.jsonCreator.parse(jsonObject);
            return new ContactUser(u);
        }
    };

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setLastContactTime(long lastContactTime) {
        this.lastContactTime = lastContactTime;
    }

    public long getLastContactTime() {
        return lastContactTime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public User getUser() {
        return user;
    }


    /**
     * Reads through the wrapped User, so a null user throws NullPointerException here and in the
     * other delegating getters.
     */
    public String getUserName() {

        return user.getUserId();
    }

    public String getUserPhone() {
        return user.getUserName();
    }



    /**
     * TextUtils.isEmpty treats null and "" alike: a remark of "" with userName "x" returns "x",
     * and a remark of "Sam" returns "Sam".
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(user.getRemark())) {
            return user.getRemark();
        }
        return user.getUserName();
    }


    public void setUser(User user) {
        this.user = user;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }



    public int getUserStatus() {
        return user.getStatus();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contactId);
        dest.writeString(nickName);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeLong(lastContactTime);
        dest.writeInt(relation);
        // The User's fields follow the contact fields with no length prefix, so the reader must
        // stop exactly where User's data ends.
        user.writeToParcel(dest, flags);
    }


    private void readFromParcel(  Parcel in) {
        contactId = in.readLong();
        nickName = in.readString();
        phone = in.readString();
        email = in.readString();
        lastContactTime = in.readLong();
        relation = in.readInt();
        // Fills the User made by this(); it must come after the six contact fields to match
        // writeToParcel.
        user.readFromParcel(in);
    }

    public static final  Parcelable.Creator<ContactUser> CREATOR = new Parcelable.Creator<ContactUser>() {

        @Override
        public ContactUser createFromParcel(Parcel source) {
            return new ContactUser(source);
        }

        @Override
        public ContactUser[] newArray(int size) {
            return new ContactUser[size];
        }
    };

}
