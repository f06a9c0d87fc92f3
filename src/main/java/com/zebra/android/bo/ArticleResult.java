/*
 * Holds the four values a response returns for an article: id, paragraph id, finish flag and image
 * URL. They are built only through the static jsonParser, since the no-argument constructor is
 * private, and carried as a Parcel through CREATOR in the same order writeToParcel uses.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleResult implements Parcelable, ParsedResult {

    private String articleId;
    private int paragraphId;
    private boolean isFinish;
    private String imgUrl;

    private ArticleResult() {}

    protected ArticleResult(Parcel in) {
        articleId = in.readString();
        paragraphId = in.readInt();
        isFinish = in.readByte() != 0;
        imgUrl = in.readString();
    }

    public String getArticleId() {
        return articleId;
    }

    public int getParagraphId() {
        return paragraphId;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(articleId);
        dest.writeInt(paragraphId);
        dest.writeByte((byte) (isFinish ? 1 : 0));
        dest.writeString(imgUrl);
    }

    public static final Creator<ArticleResult> CREATOR = new Creator<ArticleResult>() {
        @Override
        public ArticleResult createFromParcel(Parcel in) {
            return new ArticleResult(in);
        }

        @Override
        public ArticleResult[] newArray(int size) {
            return new ArticleResult[size];
        }
    };

    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public Object parse(JSONObject obj) throws JSONException {
            ArticleResult result = new ArticleResult();
            // optString without a fallback gives an empty string for a missing key, not null as
            // Article's parsing does. Missing paragraphId and isFinish give 0 and false.
            result.articleId = obj.optString("articleId");
            result.paragraphId = obj.optInt("paragraphId");
            result.isFinish = obj.optBoolean("isFinish");
            result.imgUrl = obj.optString("imgUrl");
            return result;
        }
    };
}
