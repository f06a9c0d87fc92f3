/*
 * Holds one discovery-page push entry, which carries either an activity (Movement) or an article,
 * and moves it between components through a Parcel or builds it from JSON. PARSER hands a
 * JSONObject to fromJson, which reads the raw type and then fills at most one of the two payloads.
 * writeToParcel and the Parcel constructor share one field order, so both must change together.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页推送条目
 */
public class DiscoverPush implements Parcelable, ParsedResult {
    /**
     * Raw value of the JSON "type" key, meant to match a PushType constant; it is 0 when the key
     * is missing, since optInt is used.
     */
    private int type;

    /**
     * 类型定义
     */
    public static class PushType {
        public final static int TYPE_ACTIVITY = 1;
        public final static int TYPE_ARTICLE = 2;

    }

    public DiscoverPush() {
        super();
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Filled only when the JSON has "activityDetail"; otherwise null.
     */
    private Movement movement;

    public void setMovement(Movement movement) {
        this.movement = movement;
    }

    public Movement getMovement() {
        return movement;
    }

    private Article article;

    public void setArticle(Article article) {
        this.article = article;
    }

    public Article getArticle() {
        return article;
    }

    public static final Creator<DiscoverPush> CREATOR = new Creator<DiscoverPush>() {
        @Override
        public DiscoverPush createFromParcel(Parcel source) {
            return new DiscoverPush(source);
        }

        @Override
        public DiscoverPush[] newArray(int size) {
            return new DiscoverPush[size];
        }
    };


    /**
     * Reads fields in exactly the order writeToParcel writes them (type, movement, article);
     * reordering either side garbles the data.
     */
    protected DiscoverPush(Parcel in) {
        type = in.readInt();
        movement = in.readParcelable(Movement.class.getClassLoader());
        article = in.readParcelable(Article.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeParcelable(this.movement, flags);
        dest.writeParcelable(this.article, flags);
    }

    // PARSER
    public static ResultCallback PARSER = new ResultCallback<DiscoverPush>() {
        @Override
        public DiscoverPush parse(JSONObject jsonObject) throws JSONException {
            return DiscoverPush.fromJson(jsonObject);
        }
    };

    /**
     * 解析json数据
     *
     * @param jsonObject
     * @return
     */
    private static DiscoverPush fromJson(JSONObject jsonObject)
            throws JSONException {
        DiscoverPush push = new DiscoverPush();


        push.type = jsonObject.optInt("type");
        // Which payload is parsed depends on which key is present, not on type; if both keys exist
        // only activityDetail is read and article stays null.
        if (jsonObject.has("activityDetail")) {
            JSONObject jsonActivity = jsonObject.optJSONObject("activityDetail");
            // optJSONObject gives null when the value is not an object (e.g. JSON null), so the
            // payload is left null instead of failing.
            if (jsonActivity != null) {
                Movement movement = (Movement) Movement.JSON_CREATOR.parse(jsonActivity);
                push.movement = movement;
            }
        } else if (jsonObject.has("articleDetail")) {
            JSONObject jsonArticle = jsonObject.optJSONObject("articleDetail");
            if (jsonArticle != null) {
                Article article = (Article) Article.jsonParser.parse(jsonArticle);
                push.article = article;
            }
        }

        return push;
    }

}
