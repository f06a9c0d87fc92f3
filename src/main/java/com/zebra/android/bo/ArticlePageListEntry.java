/*
 * Holds one page of articles together with its paging values. It is built from JSON by the static
 * jsonParser and passed as a Parcel through CREATOR. jsonParser reads lastId, pageSize and
 * hasNext, then hands each element of articleList to Article.jsonParser. readFromParcel and
 * writeToParcel carry the same four fields in the same order.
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

public class ArticlePageListEntry implements Parcelable, ParsedResult {

    private long lastId;
    private int pageSize;
    private boolean hasNext;
    private List<Article> articleList;

    public ArticlePageListEntry() {}

    private void readFromParcel(Parcel in) {
        lastId = in.readLong();
        pageSize = in.readInt();
        // hasNext travels as a single byte; any nonzero value reads as true.
        hasNext = in.readByte() != 0;
        articleList = in.createTypedArrayList(Article.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lastId);
        dest.writeInt(pageSize);
        dest.writeByte((byte) (hasNext ? 1 : 0));
        dest.writeTypedList(articleList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getLastId() {
        return lastId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public List<Article> getArticleList() {
        return articleList;
    }

    public static final Creator<ArticlePageListEntry> CREATOR = new Creator<ArticlePageListEntry>() {
        @Override
        public ArticlePageListEntry createFromParcel(Parcel in) {
            ArticlePageListEntry entry = new ArticlePageListEntry();
            entry.readFromParcel(in);
            return entry;
        }

        @Override
        public ArticlePageListEntry[] newArray(int size) {
            return new ArticlePageListEntry[size];
        }
    };

    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public Object parse(JSONObject obj) throws JSONException {
            ArticlePageListEntry entry = new ArticlePageListEntry();

            // Missing keys give 0, 0 and false.
            entry.lastId = obj.optLong("lastId");
            entry.pageSize = obj.optInt("pageSize");
            entry.hasNext = obj.optBoolean("hasNext");

            // A missing or non-array articleList leaves the list null rather than empty, so
            // callers of getArticleList must check for null.
            JSONArray articleArray = obj.optJSONArray("articleList");
            if (articleArray != null) {
                final int len = articleArray.length();
                entry.articleList = new ArrayList<Article>(len);
                for (int i = 0; i < len; ++i) {
                    // An element that is not a JSON object makes getJSONObject throw, which fails
                    // the whole page parse.
                    JSONObject article = articleArray.getJSONObject(i);
                    entry.articleList.add((Article)Article.jsonParser.parse(article));
                }
            }

            return entry;
        }
    };

}
