package com.zebra.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zebra.android.bo.Article;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The article drafts kept on the device (preferences), each user's apart. A draft's article
 * description is its key: saving a draft with a key that is kept replaces that draft, and a draft
 * saved without one gets a new key. A draft has no article id; the server gives one only on
 * publishing.
 */
public final class ArticleLocalStore {

    private static final String PREFS = "article_drafts";
    private static final String KEY_DRAFTS = "drafts";
    private static final String FIELD_KEY = "key";
    private static final String FIELD_USER = "userId";
    private static final String FIELD_ARTICLE = "article";

    private ArticleLocalStore() {
    }

    /**
     * The user's drafts, newest first (by their creation time). Empty, never null.
     */
    public static synchronized List<Article> getDrafts(Context context, String userId) {
        List<Article> drafts = new ArrayList<Article>();
        JSONArray all = load(context);
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject entry = all.optJSONObject(i);
            if (entry == null || !TextUtils.equals(userKey(userId), entry.optString(FIELD_USER))) {
                continue;
            }
            try {
                Article article = (Article) Article.jsonParser.parse(entry.getJSONObject(FIELD_ARTICLE));
                article.setArticleDescription(entry.optString(FIELD_KEY));
                drafts.add(article);
            } catch (JSONException e) {
                // A draft that can't be read is skipped.
                e.printStackTrace();
            }
        }
        return drafts;
    }

    /**
     * Keeps the article as the user's draft, replacing the draft with the same key, and returns
     * the key (also set as the article's description). Its creation time is set to now.
     */
    public static synchronized String saveDraft(Context context, String userId, Article article) {
        String key = article.getArticleDescription();
        if (TextUtils.isEmpty(key)) {
            key = "draft_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000);
            article.setArticleDescription(key);
        }
        article.setArticleCreateTime(System.currentTimeMillis());
        JSONArray kept = without(load(context), key);
        try {
            JSONObject json = new JSONObject();
            article.writeToJson(json);
            JSONObject entry = new JSONObject();
            entry.put(FIELD_KEY, key);
            entry.put(FIELD_USER, userKey(userId));
            entry.put(FIELD_ARTICLE, json);
            kept.put(entry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        store(context, kept);
        return key;
    }

    /**
     * Drops the draft with this key, whoever's it is; an unknown or empty key changes nothing.
     */
    public static synchronized void deleteDraft(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        store(context, without(load(context), key));
    }

    private static String userKey(String userId) {
        return userId == null ? "" : userId;
    }

    private static JSONArray without(JSONArray all, String key) {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.optJSONObject(i);
            if (entry != null && !key.equals(entry.optString(FIELD_KEY))) {
                kept.put(entry);
            }
        }
        return kept;
    }

    private static JSONArray load(Context context) {
        String text = prefs(context).getString(KEY_DRAFTS, null);
        if (text != null) {
            try {
                return new JSONArray(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    private static void store(Context context, JSONArray drafts) {
        prefs(context).edit().putString(KEY_DRAFTS, drafts.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
