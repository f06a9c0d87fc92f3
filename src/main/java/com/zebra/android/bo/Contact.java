/*
 * A mutable holder for a phone contact's details, such as number, names, email, address, remark,
 * timestamps, avatar, region, tags, extra text and a type, with plain getters and setters. It has
 * no JSON parsing. It only crosses component boundaries through Parcel: writeToParcel writes every
 * field, and CREATOR builds an empty Contact and fills it with the private readFromParcel. The
 * write order and the read order must match field for field.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户手机联系人对象
 */
public class Contact implements Parcelable {
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /** 联系人手机号 */
    private String number;
    /** 联系人姓名 */
    private String name;
    /** 邮箱 */
    private String email;
    /** 地址 */
    private String address;
    /** 备注 */
    private String remark;
    /** 昵称 */
    private String nickname;
    /** 时间戳 */
    private long createTime;
    /** 联系人更新时间 */
    private long updateTime;

    private String avatarUrl;

    private String region;

    private String sourceTag;

    private String bizTag;

    private String extra;


    private int type;


    @Override
    public String toString() {
        // Only name and number appear in the text; all other fields are left out of toString.
        return "Contact{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getBizTag() {
        return bizTag;
    }

    public void setBizTag(String bizTag) {
        this.bizTag = bizTag;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * The order must match writeToParcel exactly: six strings, two longs, five strings, then the
     * int type. A new field must be added at the same position on both sides, or every later field
     * reads shifted data.
     */
    private void readFromParcel(Parcel in) {
        name = in.readString();
        number = in.readString();
        email = in.readString();
        address = in.readString();
        remark = in.readString();
        nickname = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        avatarUrl = in.readString();
        region=in.readString();
        sourceTag=in.readString();
        bizTag=in.readString();
        extra=in.readString();
        type=in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns null for it, so unset string fields stay
        // null after a round trip.
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(remark);
        dest.writeString(nickname);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(avatarUrl);
        dest.writeString(region);
        dest.writeString(sourceTag);
        dest.writeString(bizTag);
        dest.writeString(extra);
        // The type is written last, so readFromParcel must read it last.
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {

        @Override
        public Contact createFromParcel(Parcel source) {
            // There is no Parcel constructor, so the creator uses the implicit no-arg constructor
            // and then fills the fields in place.
            Contact contact = new Contact();
            contact.readFromParcel(source);
            return contact;
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
