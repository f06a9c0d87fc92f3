/*
 * Holds one article as a data object that extends ActivityObject and can be moved as a Parcel or
 * converted to and from JSON. readFromJson first lets the parent read its fields, then stores the
 * article id and title in the parent through setActivityId and setTheme. It then fills the
 * article, linked-activity, publisher, flag, label and paragraph fields, and writeToJson emits the
 * same keys back. The static jsonParser wraps fromJson so list parsers such as
 * ArticlePageListEntry can build an Article from each JSON element. CREATOR rebuilds one from a
 * Parcel through readFromParcel, whose read order must mirror writeToParcel's write order field
 * for field.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.http.ParsedResult;
import app.http.ResultCallback;
import util.JsonListUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article extends ActivityObject implements ParsedResult {

    private String articleImgUrl;
    /**
     * Filled with optLong, so a JSON object without this key gives 0; activityStartingTime and
     * activityEndTime are read the same way.
     */
    private long articleCreateTime;
    private int articlePageView;
    private int articlePraiseCount;
    private int articleParagraphId;
    private String articleShareUrl;
    /**
     * Holds the JSON key "activityId" of the linked activity. It is kept apart from the parent's
     * activity id, which readFromJson fills from "articleId" instead.
     */
    private String activityId2;
    private String activityImgUrl;
    private String activityTitle;
    private long activityStartingTime;
    private long activityEndTime;
    private String publisherUserId;
    private String publisherUserName;
    private String publisherImgUrl;

    private String articleDescription;
    private List<ArticleParagraph> paragraphList;

    /**
     * This flag, isVip and isOfficialrelease are read through optFlag, so the JSON may carry
     * either a boolean or the number 1.
     */
    private boolean isPraise;
    private List<Label> labelList;
    private String userIconUrl;

    private boolean isVip;
    private boolean isOfficialrelease;


    public Article() {}

    /**
     * Copies every field by plain assignment after passing the source to the parent's copy
     * constructor. The copy therefore shares paragraphList and labelList with the source, so
     * adding to one article's list also changes the other's.
     */
    public Article(Article article) {
        super(article);
        this.articleImgUrl = article.articleImgUrl;
        this.articleCreateTime = article.articleCreateTime;
        this.articlePageView = article.articlePageView;
        this.articlePraiseCount = article.articlePraiseCount;
        this.articleParagraphId = article.articleParagraphId;
        this.articleShareUrl = article.articleShareUrl;
        this.activityId2 = article.activityId2;
        this.activityImgUrl = article.activityImgUrl;
        this.activityTitle = article.activityTitle;
        this.activityStartingTime = article.activityStartingTime;
        this.activityEndTime = article.activityEndTime;
        this.publisherUserId = article.publisherUserId;
        this.publisherUserName = article.publisherUserName;
        this.publisherImgUrl = article.publisherImgUrl;
        this.articleDescription = article.articleDescription;
        this.paragraphList = article.paragraphList;
        this.isPraise = article.isPraise;
        this.labelList = article.labelList;
        this.userIconUrl = article.userIconUrl;
        this.isVip = article.isVip;
        this.isOfficialrelease = article.isOfficialrelease;
    }

    /**
     * Used only by CREATOR. It delegates to readFromParcel so that the overriding read path runs,
     * starting with the parent's fields.
     */
    private Article(Parcel in) {
        readFromParcel(in);
    }

    public String getArticleImgUrl() {
        return articleImgUrl;
    }

    public void setArticleImgUrl(String articleImgUrl) {
        this.articleImgUrl = articleImgUrl;
    }

    public String getActivityImgUrl() {
        return activityImgUrl;
    }

    public void setActivityImgUrl(String activityImgUrl) {
        this.activityImgUrl = activityImgUrl;
    }

    public String getArticleShareUrl() {
        return articleShareUrl;
    }

    public void setArticleShareUrl(String articleShareUrl) {
        this.articleShareUrl = articleShareUrl;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public long getArticleCreateTime() {
        return articleCreateTime;
    }

    public void setArticleCreateTime(long articleCreateTime) {
        this.articleCreateTime = articleCreateTime;
    }

    public int getArticlePageView() {
        return articlePageView;
    }

    public void setArticlePageView(int articlePageView) {
        this.articlePageView = articlePageView;
    }

    public int getArticlePraiseCount() {
        return articlePraiseCount;
    }

    public void setArticlePraiseCount(int articlePraiseCount) {
        this.articlePraiseCount = articlePraiseCount;
    }

    public int getArticleParagraphId() {
        return articleParagraphId;
    }

    public void setArticleParagraphId(int articleParagraphId) {
        this.articleParagraphId = articleParagraphId;
    }

    public String getActivityId2() {
        return activityId2;
    }

    public void setActivityId2(String activityId2) {
        this.activityId2 = activityId2;
    }

    public long getActivityStartingTime() {
        return activityStartingTime;
    }

    public void setActivityStartingTime(long activityStartingTime) {
        this.activityStartingTime = activityStartingTime;
    }

    public long getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(long activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public String getPublisherUserId() {
        return publisherUserId;
    }

    public void setPublisherUserId(String publisherUserId) {
        this.publisherUserId = publisherUserId;
    }

    public String getPublisherUserName() {
        return publisherUserName;
    }

    public void setPublisherUserName(String publisherUserName) {
        this.publisherUserName = publisherUserName;
    }

    public String getPublisherImgUrl() {
        return publisherImgUrl;
    }

    public void setPublisherImgUrl(String publisherImgUrl) {
        this.publisherImgUrl = publisherImgUrl;
    }

    public List<ArticleParagraph> getParagraphList() {
        return paragraphList;
    }

    public void setParagraphList(List<ArticleParagraph> paragraphList) {
        this.paragraphList = paragraphList;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean praise) {
        isPraise = praise;
    }

    public void setLabelList(List<Label> labelList) {
        this.labelList = labelList;
    }

    public List<Label> getLabelList() {
        return labelList;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public boolean isVip() {
        return isVip;
    }

    public boolean isOfficialrelease() {
        return isOfficialrelease;
    }

    public void setOfficialrelease(boolean officialrelease) {
        isOfficialrelease = officialrelease;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // The parent's fields come first because writeToParcel calls super before writing its own
        // fields. Every read below must match the write at the same position, or all later fields
        // decode the wrong bytes.
        super.readFromParcel(in);
        articleImgUrl = in.readString();
        articleCreateTime = in.readLong();
        articlePageView = in.readInt();
        articlePraiseCount = in.readInt();
        articleParagraphId = in.readInt();
        articleShareUrl = in.readString();
        activityId2 = in.readString();
        activityImgUrl = in.readString();
        activityTitle = in.readString();
        activityStartingTime = in.readLong();
        activityEndTime = in.readLong();
        publisherUserId = in.readString();
        publisherUserName = in.readString();
        publisherImgUrl = in.readString();
        // Booleans travel as ints, 1 for true; any other value reads as false.
        isPraise = in.readInt() == 1;
        // createTypedArrayList returns null when writeTypedList was given null, so a null list
        // stays null after a Parcel round trip instead of becoming empty.
        labelList = in.createTypedArrayList(Label.CREATOR);
        articleDescription = in.readString();
        paragraphList = in.createTypedArrayList(ArticleParagraph.CREATOR);
        userIconUrl = in.readString();
        isVip = in.readInt() == 1;
        isOfficialrelease = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(articleImgUrl);
        dest.writeLong(articleCreateTime);
        dest.writeInt(articlePageView);
        dest.writeInt(articlePraiseCount);
        dest.writeInt(articleParagraphId);
        dest.writeString(articleShareUrl);
        dest.writeString(activityId2);
        dest.writeString(activityImgUrl);
        dest.writeString(activityTitle);
        dest.writeLong(activityStartingTime);
        dest.writeLong(activityEndTime);
        dest.writeString(publisherUserId);
        dest.writeString(publisherUserName);
        dest.writeString(publisherImgUrl);
        dest.writeInt(isPraise ? 1 : 0);
        dest.writeTypedList(labelList);
        dest.writeString(articleDescription);
        dest.writeTypedList(paragraphList);
        dest.writeString(userIconUrl);
        dest.writeInt(isVip ? 1 : 0);
        dest.writeInt(isOfficialrelease ? 1 : 0);
    }

    @Override
    public void readFromJson(JSONObject obj) throws JSONException {
        // The parent reads first. The two setter calls below then overwrite the parent's activity
        // id and theme with the article keys "articleId" and "articleTitle".
        super.readFromJson(obj);

        setActivityId(obj.optString("articleId", null));
        setTheme(obj.optString("articleTitle", null));

        articleImgUrl = obj.optString("articleImgUrl", null);
        articleCreateTime = obj.optLong("articleCreateTime");
        articlePageView = obj.optInt("articlePageView", 0);
        articlePraiseCount = obj.optInt("articlePraiseCount", 0);
        articleParagraphId = obj.optInt("articleParagraphId", 0);

        activityId2 = obj.optString("activityId", null);
        activityImgUrl = obj.optString("activityImgUrl", null);
        activityTitle = obj.optString("activityTitle", null);
        activityStartingTime = obj.optLong("activityStartingTime");
        activityEndTime = obj.optLong("activityEndTime");

        // The userId key is used only when publisherUserId is absent, so a present but empty
        // publisherUserId still wins and gives an empty string.
        if (obj.has("publisherUserId")) {// 取发布者id
            publisherUserId = obj.optString("publisherUserId", null);
        } else {
            publisherUserId = obj.optString("userId", null);
        }

        publisherUserName = obj.optString("publisherUserName", null);
        publisherImgUrl = obj.optString("publisherImgUrl", null);

        isPraise = optFlag(obj, "isPraise");

        // A missing key resets labelList to null rather than keeping a value from an earlier
        // parse.
        if (obj.has("labelList")) {
            JSONArray labelArray = obj.optJSONArray("labelList");
            labelList = JsonListUtil.parseList(labelArray, com.zebra.android.bo.Label.class);
        } else {
            labelList = null;
        }

        if (obj.has("paragraphList")) {
            JSONArray paragraphArray = obj.optJSONArray("paragraphList");
            // When the key exists but its value is not an array, optJSONArray returns null and
            // paragraphList keeps its prior value, which is null on an Article built by fromJson.
            if (paragraphArray != null) {
                final int len = paragraphArray.length();
                paragraphList = new ArrayList<ArticleParagraph>(len);
                for (int i = 0; i < len; ++i) {
                    // getJSONObject throws JSONException for an element that is not an object,
                    // which aborts the whole article parse. Each element is built by
                    // ArticleParagraph.jsonParser.
                    JSONObject article = paragraphArray.getJSONObject(i);
                    ArticleParagraph paragraph = (ArticleParagraph) ArticleParagraph.jsonParser.parse(article);
                    paragraphList.add(paragraph);
                }
            }
        } else {
            paragraphList = null;
        }

        userIconUrl = obj.optString("userIconUrl", null);
        isVip = optFlag(obj, "isVip");
        isOfficialrelease = optFlag(obj, "isOfficialrelease");
    }

    @Override
    public void writeToJson(JSONObject obj) throws JSONException {
        // The id and title come from the parent's getters and are written under the same keys
        // readFromJson reads them from. org.json's put removes a key whose value is null, so null
        // strings are left out and read back as null.
        obj.put("articleId", getActivityId());
        obj.put("articleTitle", getTheme());
        obj.put("articleImgUrl", articleImgUrl);
        obj.put("articleCreateTime", articleCreateTime);
        obj.put("articleImgUrl", articleImgUrl);
        obj.put("articleCreateTime", articleCreateTime);
        obj.put("articlePageView", articlePageView);
        obj.put("articlePraiseCount", articlePraiseCount);
        obj.put("articleParagraphId", articleParagraphId);
        // The linked-activity keys are written only when activityId2 is non-empty. For example, an
        // article with activityId2 null but activityTitle set writes no activityTitle, and reading
        // that JSON gives null for it.
        if (!TextUtils.isEmpty(activityId2)) {
            obj.put("activityId", activityId2);
            obj.put("activityImgUrl", activityImgUrl);
            obj.put("activityTitle", activityTitle);
            obj.put("activityStartingTime", activityStartingTime);
            obj.put("activityStartingTime", activityStartingTime);
            obj.put("activityEndTime", activityEndTime);
        }
        obj.put("publisherUserId", publisherUserId);
        obj.put("publisherUserName", publisherUserName);
        obj.put("publisherImgUrl", publisherImgUrl);
        // Flags are written as JSON booleans, which optFlag reads back directly through
        // optBoolean.
        obj.put("isPraise", isPraise);
        // A null or empty list is left out. readFromJson then sets labelList to null, so an empty
        // label list comes back as null after a JSON round trip; paragraphs behave the same on a
        // fresh Article.
        if (labelList != null && !labelList.isEmpty()) {
            obj.put("labelList", JsonListUtil.toJsonArray(labelList));
        }
        if (paragraphList != null && !paragraphList.isEmpty()) {
            obj.put("paragraphList", JsonListUtil.toJsonArray(paragraphList));
        }
        obj.put("userIconUrl", userIconUrl);
        obj.put("isVip", isVip);
        obj.put("isOfficialrelease", isOfficialrelease);
    }

    /**
     * Starts from a new Article, so every field not set by readFromJson keeps its Java default.
     */
    private static Article fromJson(JSONObject obj) throws JSONException {
        Article article = new Article();
        article.readFromJson(obj);
        return article;
    }

    /**
     * True if the value is a boolean true (or the string "true") or the int 1. For example,
     * "isVip": 1 fails optBoolean but optInt returns 1, giving true. A missing key gives false
     * from both calls.
     */
    private static boolean optFlag(JSONObject obj, String key) {
        return obj.optBoolean(key, false) || obj.optInt(key) == 1;
    }

    /**
     * Rebuilds an Article through the private Parcel constructor, so parent and subclass fields
     * come back in writeToParcel's order.
     */
    public static final Parcelable.Creator<com.zebra.android.bo.Article> CREATOR = new Parcelable.Creator<com.zebra.android.bo.Article>() {

        @Override
        public com.zebra.android.bo.Article createFromParcel(Parcel in) {
            return new com.zebra.android.bo.Article(in);
        }

        @Override
        public com.zebra.android.bo.Article[] newArray(int size) {
            return new com.zebra.android.bo.Article[size];
        }
    };

    public String getArticleDescription() {
        return articleDescription;
    }

    public void setArticleDescription(String articleDescription) {
        this.articleDescription = articleDescription;
    }

    /**
     * Shared static parser that returns each parsed JSON object as a new Article via fromJson;
     * ArticlePageListEntry casts its result back to Article.
     */
    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public Object parse(JSONObject obj) throws JSONException {
            return fromJson(obj);
        }
    };

}
