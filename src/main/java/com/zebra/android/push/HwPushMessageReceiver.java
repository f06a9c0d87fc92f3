/*
 * Receives Huawei push callbacks. On a new token it sends the token to the server for the current
 * session user and stores it in AccountPrefs. Raw push payloads are returned unhandled.
 * handleTextMessage parses a JSON payload into an incoming IXMPPMessage. It passes the message to
 * dispatchMessage only when the stored user is its receiver, and dispatchMessage then hands it to
 * ZebraCoreService in a service intent.
 */
package com.zebra.android.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import account.AccountPrefs;

import app.api.PushApi;

import cc.velroro.im.core.MessageParser;
import cc.velroro.im.xmpp.IXMPPMessage;

import com.huawei.hms.support.api.push.PushReceiver;
import com.zebra.android.service.ZebraCoreService;

import hk.taldazo.common.log.LogUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.SessionManager;
import app.account.SessionManager2;

public class HwPushMessageReceiver extends PushReceiver {
    public static final String TAG = "HwPushMessageReceiver";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Log.v(TAG, "onToken: Token is:" + token);
        // The user id comes from the current session, and the same token is both reported through
        // PushApi and saved in AccountPrefs.
        String me = SessionManager2.getUserId(SessionManager.getSession(context));
        PushApi.saveDeviceToken(context, me, token);
        AccountPrefs accountPrefs = new AccountPrefs(context);
        accountPrefs.saveToken(token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // Returns false without reading the message bytes.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {

    }

    /**
     * Needs non-empty JSON content; empty or null content does nothing.
     */
    private void handleTextMessage(Context context, String content) {
        LogUtil.verbose(TAG, "onTextMessage#content=" + content);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jobject = new JSONObject(content);
                String mid = null;
                String sender = null;
                String receiver = null;
                String type = null;
                // getString throws JSONException when a key is absent, so messageid, sender,
                // receiver and type must all be present. Without them, control jumps to the catch
                // and the later null checks never see a missing key.
                mid = jobject.getString("messageid");
                sender = jobject.getString("sender");
                receiver = jobject.getString("receiver");
                type = jobject.getString("type");
                // Only a CID key is required when type is "10"; such a message is checked but
                // never dispatched.
                if (type != null && "10".equals(type)) {
                    // type 10 only requires a CID to be present
                    jobject.getString("CID");
                } else if (mid != null && sender != null && receiver != null) {
                    IXMPPMessage xmppMsg = new IXMPPMessage(IXMPPMessage.Direction.IN, new Date());
                    // These three fields are set on the new message before the JSON is applied to
                    // it.
                    xmppMsg.putField("skip_type", "1");
                    xmppMsg.putField("mat", "2");
                    xmppMsg.putField("value", "3");
                    MessageParser.applyJson(xmppMsg, jobject);
                    String id = SessionManager2.getUserId(new AccountPrefs(context));
                    // The message is dispatched only when the stored user id is non-empty and
                    // equals the parsed receiver. For example, a message with receiver "42" is
                    // dropped while a different account is stored.
                    if (!TextUtils.isEmpty(id) && id.equals(xmppMsg.getReceiver())) {
                        dispatchMessage(context, xmppMsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Does nothing unless AccountPrefs holds a user. It wraps the message as a Parcelable extra
     * under "cloudconstant_data" and starts ZebraCoreService with an explicit class. Any Throwable
     * from building or starting the intent is caught and printed.
     */
    protected void dispatchMessage(Context context, IXMPPMessage xmppMsg) {
        LogUtil.info(TAG, "OnXMPPMessageReceived:Received XG Push Message");
        AccountPrefs accountPrefs = new AccountPrefs(context);
        if (SessionManager2.hasUser(accountPrefs)) {
            try {
                Bundle data = new Bundle();
                data.putParcelable("cloudconstant_data", xmppMsg);
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClass(context, ZebraCoreService.class);
                intent.putExtras(data);
                context.startService(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
