/*
 * Sends a title, summary, target url and image url to QQ or Qzone through the Tencent SDK,
 * creating a Tencent instance from the tencent_share_key resource on each call. Both methods fill
 * the same Bundle keys. QQ takes the image as one string, while Qzone takes it as a one-element
 * list under "imageUrl". Neither passes a listener, so the share result is not reported back.
 */
package com.zebra.android.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.zebra.android.R;

import java.util.ArrayList;

class TencentShareHelper {

    public static void shareToQQ(
            Activity activity,
            String title,
            String summary,
            String imageUrl,
            String targetUrl
    ) {
        Tencent tencent = Tencent.createInstance(
                activity.getString(R.string.tencent_share_key),
                activity.getApplicationContext()
        );

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        // Only the QQ share adds the app name.
        params.putString("appName", activity.getString(R.string.app_name));

        tencent.shareToQQ(activity, params, null);
    }

    public static void shareToQzone(
            Activity activity,
            String title,
            String summary,
            String imageUrl,
            String targetUrl
    ) {
        Tencent tencent = Tencent.createInstance(
                activity.getString(R.string.tencent_share_key),
                activity.getApplicationContext()
        );

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);

        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);

        tencent.shareToQzone(activity, params, null);
    }
}
