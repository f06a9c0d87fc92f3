/*
 * Supplies a random share text. Once any texts have been fetched through ActivityApi they are
 * used; before then, one of five bundled string resources is used. create() starts the fetch with
 * cacheFirst set, and loadShareTexts can be called again to refresh the list. A failed or empty
 * result keeps the previous list, so a successful load is never replaced by an empty one.
 */
package com.zebra.android.share;

import android.content.Context;
import android.os.Handler;

import com.zebra.android.R;
import com.zebra.android.bo.ShareText;

import app.api.ActivityApi;

import app.http.RequestResult;
import app.http.ResultCallback2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 提供随机分享文案
 */
public class ShareTextProvider {

    private static final int[] SHARE_TEXT_RES_IDS = {
            R.string.share_content_1,
            R.string.share_content_2,
            R.string.share_content_3,
            R.string.share_content_4,
            R.string.share_content_5
    };

    /**
     * new Handler() binds to the looper of the thread that builds the provider, so construction
     * needs a thread with a looper, such as the main thread. It is handed to fetchRandomShareText.
     */
    private final Handler handler = new Handler();
    private final List<ShareText> shareTexts;
    private Context context;

    public ShareTextProvider(Context context) {
        this.context = context;
        shareTexts = new ArrayList<>();
    }

    public static ShareTextProvider create(Context context) {
        ShareTextProvider provider = new ShareTextProvider(context);
        provider.loadShareTexts(true);
        return provider;
    }

    public String randomText() {
        Random random = new Random();
        String shareText;
        if (shareTexts.size() == 0) {
            // With no fetched texts, the pick is uniform over the five bundled strings.
            int index = random.nextInt(SHARE_TEXT_RES_IDS.length);
            shareText = context.getString(SHARE_TEXT_RES_IDS[index]);
        } else {
            int index = random.nextInt(shareTexts.size());
            shareText = shareTexts.get(index).getText();
        }
        return shareText;
    }

    public void loadShareTexts(boolean cacheFirst) {
        ActivityApi.fetchRandomShareText(context, cacheFirst, handler, new ResultCallback2() {
            @Override
            public void onResult(RequestResult result) {
                if (result == null || !result.isSuccess()) {
                    return;
                }
                @SuppressWarnings("unchecked")
                List<ShareText> texts = (List<ShareText>) result.getData();
                if (texts == null || texts.isEmpty()) {
                    return;
                }
                shareTexts.clear();
                shareTexts.addAll(texts);
            }
        });
    }
}
