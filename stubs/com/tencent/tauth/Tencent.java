// Stand-in for the QQ open SDK's entry class (com.tencent.tauth.Tencent), which is not on the
// registry. A share goes to the QQ app as an ACTION_SEND intent of the title, summary and link,
// as the SDK hands it to QQ; when QQ is not installed nothing is sent. The listener (the SDK's
// IUiListener) is never called.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, Object listener) {
        send(activity, QQ_PACKAGE, params);
    }

    public void shareToQzone(Activity activity, Bundle params, Object listener) {
        send(activity, QQ_PACKAGE, params);
    }

    private void send(Activity activity, String packageName, Bundle params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType("text/plain");
        String title = params.getString("title");
        String summary = params.getString("summary");
        String link = params.getString("targetUrl");
        StringBuilder text = new StringBuilder();
        for (String part : new String[] {title, summary, link}) {
            if (part != null && part.length() > 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.putExtra("appId", appId);
        intent.putExtras(params);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // QQ is not installed.
        }
    }
}
