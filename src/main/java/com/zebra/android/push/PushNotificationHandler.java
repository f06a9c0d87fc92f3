/*
 * Turns the extras of a clicked push notification into navigation. A non-empty "id" is reported
 * back through PushApi. The home activity is then always started with its task cleared, and
 * "skip_type" with "value" can open a web page or a movement screen on top of it.
 */
package com.zebra.android.push;

import android.content.Context;
import android.content.Intent;

import app.api.PushApi;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.ui.WebActivity;
import com.zebra.android.ui.ZebraActivity;

import hk.taldazo.common.log.LogUtil;

import java.util.Map;

public class PushNotificationHandler {
    private static final String TAG = "ZebraPushNotificationHe";

    public static void handleNotification(Context context, Map<String, String> extra) {
        LogUtil.verbose(TAG, "dealWithNotify: " + extra.toString());
        String skipMsg = extra.get("skip_type");
        String value = extra.get("value");
        String appId = extra.get("id");
        // The click callback runs only for a non-null, non-empty id; notifications without one
        // still navigate.
        if(appId != null && !appId.isEmpty() )
            PushApi.notifyClickCallBack(context,appId);
        //跳转首页
        Intent zebraIntent = new Intent(context, ZebraActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
        // CLEAR_TASK makes home the fresh base of the task.
        zebraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                .FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(zebraIntent);
        Intent intent = null;
        // "2" opens WebActivity with value as the URL and "3" opens MovementActivity with value as
        // the activity id. Any other or missing skip_type leaves intent null, so only home is
        // shown.
        if ("2".equals(skipMsg)) { // 网页
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("constant_name", context.getString(R.string.app_name));
            intent.putExtra("contant_url", value);
        } else if ("3".equals(skipMsg)) { // 活动界面
            intent = new Intent(context, MovementActivity.class);
            Movement movement = new Movement();
            movement.setActivityId(value);
            intent.putExtra("constant_data", movement);
        }
        if (intent != null) {
            // Both extras mark the screen as launched from a notification.
            intent.putExtra("cloudconstant_data", true);
            intent.putExtra("cloudconstant_from_notification", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
