/*
 * Receives Xiaomi push callbacks. Pass-through messages go through handleTextMessage, which parses
 * the JSON content into an incoming IXMPPMessage and dispatches it to ZebraCoreService when the
 * stored user is the receiver. Notification clicks pass their extras to PushNotificationHandler.
 * Command and register results record the topic, alias, accept-time window and registration id in
 * instance fields. A successful registration also persists the id: onCommandResult writes it to
 * AccountPrefs and onReceiveRegisterResult writes it to AccountStore.
 */
package com.zebra.android.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import account.AccountPrefs;
import session.AccountStore;

import cc.velroro.im.core.MessageParser;
import cc.velroro.im.xmpp.IXMPPMessage;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zebra.android.service.ZebraCoreService;

import hk.taldazo.common.log.LogUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import app.account.SessionManager2;


public class MiPushMessageReceiver extends PushMessageReceiver {
    // 消息内容
    private String messageContent;
    // 消息的topic
    private String topic;
    // 消息的Alias
    private String alias;
    private String pendingMessage;
    // 开始接收信息的时间
    private String acceptTimeStart;
    // 停止接收信息的时间
    private String acceptTimeEnd;
    private long lastReceivedTime = -1;
    private String pendingPayload;
    private String regId;
    private static final String TAG = "MiPushMessageReceiver";
    private static final String MESSAGE_KEY = "KEY_MESSAGE";


    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtil.verbose(TAG, "onReceivePassThroughMessage: " + message.getContent());
        messageContent = message.getContent();
        message.getExtra();
        // The topic wins when present; the alias is recorded only when the topic is empty. The
        // same rule repeats in both notification callbacks.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
        // The content is handled even if topic and alias are both empty; handleTextMessage itself
        // ignores empty content.
        handleTextMessage(context, messageContent);
    }


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtil.verbose(TAG, "onNotificationMessageClicked: " + message.getExtra());
        messageContent = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
        // A click passes only the extras map on, and PushNotificationHandler turns it into
        // activity launches.
        PushNotificationHandler.handleNotification(context, message.getExtra());
    }


    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        messageContent = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
        SessionManager2.getUserId(new AccountPrefs(context));

    }


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or empty argument list leaves cmdArg1 null, and fewer than two arguments leaves
        // cmdArg2 null. For example, a register command with ["abc"] gives cmdArg1 "abc" and
        // cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // A result code of 0 is treated as success, and state changes only then.
            if (message.getResultCode() == 0) {
                regId = cmdArg1;
                AccountPrefs accountPrefs = new AccountPrefs(context);
                // The registration id is stored through AccountPrefs.saveToken, the same call the
                // Huawei receiver uses for its token.
                accountPrefs.saveToken(regId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                alias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                alias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                topic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                topic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // accept-time carries two arguments: the first is stored as the start and the second
            // as the end of the receive window.
            if (message.getResultCode() == 0) {
                acceptTimeStart = cmdArg1;
                acceptTimeEnd = cmdArg2;
            }
        }
    }


    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                regId = cmdArg1;
                AccountStore.saveRegId(context, regId);
            }
        }
    }

    /**
     * Like handleTextMessage but with no type check. After the receiver check, it copies skip_type
     * and value from the extras onto the message before dispatching. Only JSONException is caught
     * here, so other exceptions propagate to the caller.
     */
    private void handleNotificationMessage(Context context, MiPushMessage message) {
        LogUtil.verbose(TAG, "handleNotificationMessage: ");
        String content = message.getContent();
        Map<String, String> extra = message.getExtra();
        JSONObject jobject = null;
        try {
            jobject = new JSONObject(content);
            String mid = null;
            String sender = null;
            String receiver = null;
            mid = jobject.getString("messageid");
            sender = jobject.getString("sender");
            receiver = jobject.getString("receiver");
            if (mid != null && sender != null && receiver != null) {
                IXMPPMessage xmppMsg = new IXMPPMessage(IXMPPMessage.Direction.IN, new Date());
                MessageParser.applyJson(xmppMsg, jobject);
                String id = SessionManager2.getUserId(new AccountPrefs(context));
                if (!TextUtils.isEmpty(id) && id.equals(xmppMsg.getReceiver())) {
                    // 跳转语句
                    if (extra != null && !extra.isEmpty()) {
                        // When the extras lack one of these keys, Map.get returns null and null is
                        // stored as the field.
                        xmppMsg.putField("skip_type", extra.get("skip_type"));
                        xmppMsg.putField("value", extra.get("value"));
                    }
                    dispatchMessage(context, xmppMsg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleTextMessage(Context context, String content) {
        LogUtil.verbose(TAG, "onTextMessage#content=" + content);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jobject = new JSONObject(content);
                String mid = null;
                String sender = null;
                String receiver = null;
                String type = null;
                mid = jobject.getString("messageid");
                sender = jobject.getString("sender");
                receiver = jobject.getString("receiver");
                type = jobject.getString("type");
                // Type "10" only has to carry a CID; it is never dispatched. Any other type goes
                // on only when the three ids parsed.
                if (type != null && "10".equals(type)) {
                    // type 10 only requires a CID to be present
                    jobject.getString("CID");
                } else if (mid != null && sender != null && receiver != null) {
                    IXMPPMessage xmppMsg = new IXMPPMessage(IXMPPMessage.Direction.IN, new Date());
                    MessageParser.applyJson(xmppMsg, jobject);
                    String id = SessionManager2.getUserId(new AccountPrefs(context));
                    // Dispatch happens only when a non-empty stored user id equals the message
                    // receiver.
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
     * Dispatches only while AccountPrefs holds a user. The message is sent to ZebraCoreService as
     * a Parcelable extra under "cloudconstant_data", and any Throwable from starting the service
     * is caught and printed.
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
