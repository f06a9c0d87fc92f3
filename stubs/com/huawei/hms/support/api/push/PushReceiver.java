// Stand-in for the Huawei push SDK's receiver base, which is not served. It turns the SDK's
// broadcasts into its callbacks: ACTION_REGISTRATION with EXTRA_DEVICE_TOKEN calls onToken, and
// ACTION_RECEIVE with EXTRA_MESSAGE (bytes) calls onPushMsg; a run or test hands a message on by
// broadcasting ACTION_RECEIVE to the app's package.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String EXTRA_DEVICE_TOKEN = "device_token";
    public static final String EXTRA_MESSAGE = "msg_data";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_DEVICE_TOKEN), extras);
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            byte[] message = intent.getByteArrayExtra(EXTRA_MESSAGE);
            if (message != null) {
                onPushMsg(context, message, extras);
            }
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /** Returns whether the message was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
