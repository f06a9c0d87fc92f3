// Stand-in for the Xiaomi push SDK's receiver base, which is not served. It turns the broadcasts of
// MiPushClient.ACTION_RECEIVE_MESSAGE into the SDK's callbacks that the app overrides:
// onReceiveRegisterResult for the registration result and onCommandResult for every command result;
// onReceivePassThroughMessage, onNotificationMessageClicked and onNotificationMessageArrived for a
// pass-through message, a clicked notification and an arrived notification. A run or test hands a
// message on by broadcasting that action to the app's package with EXTRA_CONTENT and, optionally,
// EXTRA_KIND, EXTRA_ALIAS, EXTRA_TOPIC and EXTRA_EXTRA (a HashMap<String, String>).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_COMMAND = "mipush_command";
    public static final String EXTRA_COMMAND_ARGUMENTS = "mipush_command_arguments";
    public static final String EXTRA_RESULT_CODE = "mipush_result_code";
    public static final String EXTRA_CONTENT = "mipush_content";
    public static final String EXTRA_ALIAS = "mipush_alias";
    public static final String EXTRA_TOPIC = "mipush_topic";
    public static final String EXTRA_EXTRA = "mipush_extra";
    /** One of KIND_PASS_THROUGH (the default), KIND_CLICKED and KIND_ARRIVED. */
    public static final String EXTRA_KIND = "mipush_kind";

    public static final String KIND_PASS_THROUGH = "pass_through";
    public static final String KIND_CLICKED = "clicked";
    public static final String KIND_ARRIVED = "arrived";

    @Override
    @SuppressWarnings("unchecked")
    public final void onReceive(Context context, Intent intent) {
        if (!MiPushClient.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String command = intent.getStringExtra(EXTRA_COMMAND);
        if (command != null) {
            List<String> arguments = intent.getStringArrayListExtra(EXTRA_COMMAND_ARGUMENTS);
            MiPushCommandMessage message = new MiPushCommandMessage(command, arguments,
                    intent.getLongExtra(EXTRA_RESULT_CODE, 0L));
            if ("register".equals(command)) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
            return;
        }
        if (MiPushClient.isPaused(context)) {
            Logger.log("message dropped while paused");
            return;
        }
        Serializable extra = intent.getSerializableExtra(EXTRA_EXTRA);
        MiPushMessage message = new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT),
                intent.getStringExtra(EXTRA_ALIAS), intent.getStringExtra(EXTRA_TOPIC),
                extra instanceof Map ? (Map<String, String>) extra : null);
        String kind = intent.getStringExtra(EXTRA_KIND);
        if (KIND_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, message);
        } else if (KIND_ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    /** A pass-through message. */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** A notification the user tapped. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** A notification that was shown. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** The result of registerPush. */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    /** The result of any command, registration included. */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
