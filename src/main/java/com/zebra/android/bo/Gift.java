/*
 * Represents a gift entry (price, minimum payment, time window, state, counts, and a has-gift
 * flag), built from JSON through PARSER or carried through a Parcel. readFromParcel and
 * writeToParcel share a fixed field order. The enabled and source fields are set only through
 * setters: they are neither parsed nor parcelled, so a copy rebuilt from a Parcel has false and 0.
 * The formatting getters derive display text from price.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class Gift implements Parcelable, ParsedResult {

    /**
     * Named values that the state field can be compared with; fromJson stores the raw JSON int
     * unchecked.
     */
    public static class GiftState{
        // 状态
        public static final int STATE_0 = 0;
        public static final int STATE_1 = 1;
        public static final int STATE_2 = 2;
    }

    private int id;
    private String name;

    private double price;
    private double minPay;
    private long beginTime;
    private long endTime;
    private String reason;
    private String remark;
    private int state;
    private int totalNum;
    private int giftNum;
    private boolean hasGift;

    public Gift() {
        super();
    }

    private boolean enabled; // 是否可用
    /**
     * Starts at 0 and changes only through setSource.
     */
    private int source = 0;

    /**
     * Order must match writeToParcel: int, string, two doubles, two longs, two strings, three
     * ints, then the flag as an int.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.price = in.readDouble();
        this.minPay = in.readDouble();
        this.beginTime = in.readLong();
        this.endTime = in.readLong();
        this.reason = in.readString();
        this.remark = in.readString();
        this.state = in.readInt();
        this.totalNum = in.readInt();
        this.giftNum = in.readInt();
        // The flag travels as an int, so only a written 1 reads back as true.
        this.hasGift = in.readInt() == 1;
    }

    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            Gift item = new Gift();
            item.readFromParcel(in);
            return item;
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeDouble(minPay);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeString(reason);
        dest.writeString(remark);
        dest.writeInt(state);
        dest.writeInt(totalNum);
        dest.writeInt(giftNum);
        dest.writeInt(hasGift ? 1 : 0);
    }

    // PARSER
    public static ResultCallback PARSER = new ResultCallback<Gift>() {
        @Override
        public Gift parse(JSONObject jsonObject) throws JSONException {
            return Gift.fromJson(jsonObject);
        }
    };

    /**
     * 解析json数据
     *
     * @param jsonObject
     * @return
     */
    private static Gift fromJson(JSONObject jsonObject) throws JSONException
    {
        Gift gift = new Gift();
        gift.id = jsonObject.optInt("id");
        gift.name = jsonObject.optString("name");
        // Both prices fall back to 0.00 when missing or not numeric.
        gift.price = jsonObject.optDouble("price", 0.00);
        gift.minPay = jsonObject.optDouble("minPay",0.00);
        gift.beginTime = jsonObject.optLong("beginTime");
        gift.endTime = jsonObject.optLong("endTime");
        gift.reason = jsonObject.optString("reason");
        gift.remark = jsonObject.optString("remark");
        gift.state = jsonObject.optInt("state");
        gift.totalNum = jsonObject.optInt("totalNum");
        gift.giftNum = jsonObject.optInt("giftNum");
        // The server sends hasGift as a number; only exactly 1 gives true, so 0, 2 or a missing
        // key all give false.
        gift.hasGift = jsonObject.optInt("hasGift") == 1;
        return gift;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Formats to two decimals and drops the last character, e.g. 12.5 gives "12.50" and then
     * "12.5", and 3 gives "3.00" and then "3.0". String.format uses the default locale, so the
     * decimal separator can differ.
     */
    public String getShortPrice() {
        String text = String.format("%.2f", price);
        return text.substring(0, text.length() - 1);
    }

    public String getPriceText() {
        // Always two decimals, e.g. 12.5 gives "12.50"; locale-dependent like getShortPrice.
        return String.format("%.2f", price);
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * The cast truncates toward zero, e.g. 9.99 gives 9.
     */
    public int getMinPayAsInt() {
        return (int) minPay;
    }

    public double getMinPay() {
        return minPay;
    }

    public void setMinPay(double minPay) {
        this.minPay = minPay;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public boolean isHasGift() {
        return hasGift;
    }

    public void setHasGift(boolean hasGift) {
        this.hasGift = hasGift;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
