/*
 * Holds one paragraph of an article. It is built from JSON by jsonParser through readFromJson and
 * carried inside Article, both in JSON and in a Parcel. The Parcel form carries all eight fields,
 * while the JSON form reads and writes only id, text, image and small image.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;
import json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleParagraph implements Parcelable, JsonSerializable, ParsedResult {

    private int paragraphId;
    private String paragraphText;
    private String paragraphImgUrl;
    private String paragraphSmallImgUrl;
    /**
     * This field, paragraphLink, paragraphExtra and paragraphFlag are carried only through the
     * Parcel. After a JSON parse they keep their defaults of 0, null and false.
     */
    private int paragraphType;
    private String paragraphLink;

    private String paragraphExtra;

    private boolean paragraphFlag;

    public ArticleParagraph() {}

    /**
     * Reads in exactly the order writeToParcel writes, with paragraphFlag stored as an int where 1
     * means true. Changing either side alone shifts every later field.
     */
    private ArticleParagraph(Parcel in) {
        paragraphId = in.readInt();
        paragraphText = in.readString();
        paragraphImgUrl = in.readString();
        paragraphSmallImgUrl = in.readString();
        paragraphType = in.readInt();
        paragraphLink = in.readString();
        paragraphExtra = in.readString();
        paragraphFlag = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(paragraphId);
        dest.writeString(paragraphText);
        dest.writeString(paragraphImgUrl);
        dest.writeString(paragraphSmallImgUrl);
        dest.writeInt(paragraphType);
        dest.writeString(paragraphLink);
        dest.writeString(paragraphExtra);
        dest.writeInt(paragraphFlag ? 1 : 0);
    }

    public int getParagraphId() {
        return paragraphId;
    }

    public void setParagraphId(int paragraphId) {
        this.paragraphId = paragraphId;
    }

    public String getParagraphText() {
        return paragraphText;
    }

    public void setParagraphText(String paragraphText) {
        this.paragraphText = paragraphText;
    }

    public String getParagraphImgUrl() {
        return paragraphImgUrl;
    }

    public void setParagraphImgUrl(String paragraphImgUrl) {
        this.paragraphImgUrl = paragraphImgUrl;
    }

    public void setParagraphSmallImgUrl(String paragraphSmallImgUrl) {
        this.paragraphSmallImgUrl = paragraphSmallImgUrl;
    }

    public String getParagraphSmallImgUrl() {
        return paragraphSmallImgUrl;
    }

    public void setParagraphLink(String paragraphLink) {
        this.paragraphLink = paragraphLink;
    }

    public String getParagraphLink() {
        return paragraphLink;
    }

    public void setParagraphExtra(String paragraphExtra) {
        this.paragraphExtra = paragraphExtra;
    }

    public String getParagraphExtra() {
        return paragraphExtra;
    }

    public boolean isParagraphFlag() {
        return paragraphFlag;
    }

    public void setParagraphFlag(boolean paragraphFlag) {
        this.paragraphFlag = paragraphFlag;
    }

    public int getParagraphType() {
        return paragraphType;
    }

    public void setParagraphType(int paragraphType) {
        this.paragraphType = paragraphType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromJson(JSONObject obj) throws JSONException {
        // getInt throws JSONException when paragraphId is missing or not numeric. Inside
        // Article.readFromJson, that aborts the whole article parse. The three string keys fall
        // back to null instead.
        paragraphId = obj.getInt("paragraphId");
        paragraphText = obj.optString("paragraphText", null);
        paragraphImgUrl = obj.optString("paragraphImgUrl", null);
        paragraphSmallImgUrl = obj.optString("paragraphSmallImgUrl", null);
    }

    @Override
    public void writeToJson(JSONObject obj) throws JSONException {
        obj.put("paragraphId", paragraphId);
        obj.put("paragraphText", paragraphText);
        obj.put("paragraphImgUrl", paragraphImgUrl);
        obj.put("paragraphSmallImgUrl", paragraphSmallImgUrl);
    }

    public static final Creator<ArticleParagraph> CREATOR = new Creator<ArticleParagraph>() {

        @Override
        public ArticleParagraph createFromParcel(Parcel in) {
            return new ArticleParagraph(in);
        }

        @Override
        public ArticleParagraph[] newArray(int size) {
            return new ArticleParagraph[size];
        }
    };

    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public Object parse(JSONObject obj) throws JSONException {
            // Starts from a new paragraph, so the fields that readFromJson does not touch stay at
            // their defaults.
            ArticleParagraph paragraph = new ArticleParagraph();
            paragraph.readFromJson(obj);
            return paragraph;
        }
    };
}
