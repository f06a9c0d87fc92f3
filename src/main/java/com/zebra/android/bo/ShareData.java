package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What to share: a title, a text, the page's url and an image url. getTitle, getContent,
 * getTargetUrl and getImageUrl are other names of getShareTitle, getShareText, getShareUrl and
 * getShareImage.
 */
public class ShareData implements Parcelable, ParsedResult {
    private String shareTitle;
    private String shareText;
    private String shareUrl;
    private String shareImage;

    private ShareData() {
    }

    /**
     * Order must mirror writeToParcel.
     */
    protected ShareData(Parcel in) {
        shareTitle = in.readString();
        shareText = in.readString();
        shareUrl = in.readString();
        shareImage = in.readString();
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getTitle() {
        return shareTitle;
    }

    public String getContent() {
        return shareText;
    }

    public String getTargetUrl() {
        return shareUrl;
    }

    public String getImageUrl() {
        return shareImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shareTitle);
        dest.writeString(shareText);
        dest.writeString(shareUrl);
        dest.writeString(shareImage);
    }

    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

    /**
     * A missing key gives an empty string.
     */
    public static final ResultCallback PARSER = new ResultCallback<ShareData>() {
        @Override
        public ShareData parse(JSONObject jo) throws JSONException {
            ShareData data = new ShareData();
            data.shareTitle = jo.optString("shareTitle");
            data.shareText = jo.optString("shareText");
            data.shareUrl = jo.optString("shareUrl");
            data.shareImage = jo.optString("shareImage");
            return data;
        }
    };
}
