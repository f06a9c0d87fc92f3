/*
 * Turns incoming message data into IXMPPMessage objects, either from the key/value maps carried by
 * a notification IQ packet or from a JSON object. fromNotificationPacket converts each map with
 * fromMap, which routes every key through applyField and keeps unknown keys as extra fields.
 * applyJson instead reads a fixed set of JSON keys and fills in defaults where they are missing.
 */
package cc.velroro.im.core;

import android.text.TextUtils;

import cc.velroro.im.xmpp.IXMPPMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.jivesoftware.smack.packet.NotificationIQPacket;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageParser {

    static IXMPPMessage fromMap(Map<String, String> map) {
        // Map --> IXMPPMessage
        Date recvDate = new Date();
        // The receive time also serves as the fallback create time, so a message without
        // createTimestamp records when it arrived.
        IXMPPMessage message = new IXMPPMessage(IXMPPMessage.Direction.IN, recvDate);
        for (String key : map.keySet()) {
            String value = map.get(key);
            boolean ret = applyField(key, value, message);
            // Unknown keys are preserved as extra fields rather than dropped.
            if (!ret) {
                message.putField(key, value);
            }
        }
        if (message.getCreateTime() == null) {
            message.setCreateTime(recvDate);
        }
        return message;
    }

    static ArrayList<IXMPPMessage> fromNotificationPacket(NotificationIQPacket packet) {
        int count = packet.getMessageCount();
        // Capacity is preset to the reported count, and entries are read by index up to that
        // count. getMessageList must therefore hold at least that many maps.
        ArrayList<IXMPPMessage> messages = new ArrayList<IXMPPMessage>(count);
        for (int i = 0; i < count; i++) {
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>) packet.getMessageList().get(i);
            IXMPPMessage msg = fromMap(map);
            messages.add(msg);
        }
        return messages;
    }

    /**
     * Returns true whenever the key matches a known field, even if an empty value led to no setter
     * call. Parse errors on numeric keys throw NumberFormatException out to fromMap's caller.
     */
    static boolean applyField(String key, String value, IXMPPMessage message) {
        boolean handled = true;
        if ("id".equals(key)) {
            message.setId(value);
        } else if ("title".equals(key)) {
            message.setTitle(value);
        } else if ("message".equals(key)) {
            message.setBody(value);
        } else if ("sender".equals(key)) {
            message.setFromId(value);
        } else if ("receiver".equals(key)) {
            message.setReceiver(value);
        } else if ("senderName".equals(key)) {
            message.setSenderName(value);
        } else if ("senderIconUrl".equals(key)) {
            message.setSenderIconUrl(value);
        } else if ("receiverName".equals(key)) {
            message.setReceiverName(value);
        } else if ("file".equals(key)) {
            message.setFilePath(value);
        } else if ("isVip".equals(key)) {
            // Only the exact string "1" marks VIP; anything else, including null, gives false.
            message.setVip("1".equals(value));
        } else if ("originalfile".equals(key)) {
            message.setOriginalFile(value);
        } else if ("createTimestamp".equals(key)) {
            // An empty value, or the text "null" in any case, leaves the create time unset, so
            // fromMap falls back to the receive time.
            if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
                Date createDate = new Date(Long.parseLong(value));
                message.setCreateTime(createDate);
            }
        } else if ("type".equals(key)) {
            // Unlike fileType and duration, type has no empty check, so an empty or null value
            // throws NumberFormatException.
            int type = Integer.parseInt(value);
            IXMPPMessage.MessageKind msgKind = IXMPPMessage.MessageKind.fromValue(type);
            message.setKind(msgKind);
        } else if ("messageType".equals(key)) {
            message.setMessageType(value);
        } else if ("fileType".equals(key)) {
            if (!TextUtils.isEmpty(value)) {
                int type = Integer.parseInt(value);
                IXMPPMessage.FileType ft = IXMPPMessage.FileType.fromValue(type);
                message.setFileType(ft);
            } else {
                // An empty fileType defaults to plain MESSAGE.
                message.setFileType(IXMPPMessage.FileType.MESSAGE);
            }
        } else if ("groupid".equals(key)) {
            message.setCircleId(value);
        } else if ("duration".equals(key)) {
            // 音频时长
            if (!TextUtils.isEmpty(value)) {
                int duration = Integer.parseInt(value);
                message.setDuration(duration);
            }
        } else if ("zapSecond".equals(key)) {
            // 阅后即焚
            if (!TextUtils.isEmpty(value)) {
                int zapSecond = Integer.parseInt(value);
                message.setZapSecond(zapSecond);
            }
        } else if ("videopic".equals(key)) {
            // 视频的截图
            message.setVideoPic(value);
        } else {
            handled = false;
        }
        return handled;
    }

    public static void applyJsonString(IXMPPMessage msg, String json) throws JSONException {
        JSONObject json_data = new JSONObject(json);
        applyJson(msg, json_data);
    }

    public static void applyJson(IXMPPMessage msg, JSONObject jsonData) throws JSONException {
        // sender and receiver are required: getString throws JSONException when either is missing.
        // Every other key is optional.
        String sender = jsonData.getString("sender");
        String receiver = jsonData.getString("receiver");
        // messageid takes precedence over id. When neither exists, optString gives an empty id.
        if (jsonData.has("messageid")) {
            msg.setId(jsonData.getString("messageid"));
        } else {
            msg.setId(jsonData.optString("id"));
        }

        msg.setFromId(sender);
        msg.setReceiver(receiver);

        msg.setSenderName(jsonData.optString("senderName"));
        msg.setSenderIconUrl(jsonData.optString("senderIconUrl"));
        msg.setReceiverName(jsonData.optString("receiverName"));

        long createTime = 0;
        // The lowercase key wins when present. A missing or zero value leaves any existing create
        // time untouched.
        if (jsonData.has("createtimestamp")) {
            createTime = jsonData.optLong("createtimestamp");
        } else {
            createTime = jsonData.optLong("createTimestamp");
        }

        if (createTime > 0) {
            msg.setCreateTime(new Date(createTime));
        }

        String duration = jsonData.optString("duration");
        // optString renders a JSON null as the text "null", hence the extra check. A non-numeric
        // duration still throws NumberFormatException.
        if (!TextUtils.isEmpty(duration) && !duration.equals("null")) {
            msg.setDuration(Integer.parseInt(duration));
        }
        String zapSecond = jsonData.optString("zapSecond");
        if (!TextUtils.isEmpty(zapSecond) && !zapSecond.equals("null")) {
            msg.setZapSecond(Integer.parseInt(zapSecond));
        }
        msg.setBody(jsonData.optString("message"));

        String msgType = jsonData.optString("type");
        // The digits check means a type such as "abc" or "-1" is ignored rather than throwing.
        if (!TextUtils.isEmpty(msgType) && TextUtils.isDigitsOnly(msgType)) {
            int type = Integer.parseInt(msgType);
            IXMPPMessage.MessageKind msgKind = IXMPPMessage.MessageKind.fromValue(type);
            msg.setKind(msgKind);
        }
        msg.setMessageType(jsonData.optString("messageType"));
        msg.setTitle(jsonData.optString("title"));
        msg.setFilePath(jsonData.optString("file"));
        // Only the number 1 counts as VIP; optInt yields 0 when the key is missing or not numeric.
        msg.setVip(jsonData.optInt("isVip") == 1);
        msg.setOriginalFile(jsonData.optString("originalFile"));

        String fileType = jsonData.optString("fileType");
        if (!TextUtils.isEmpty(fileType) && TextUtils.isDigitsOnly(fileType)) {
            IXMPPMessage.FileType ft = IXMPPMessage.FileType.fromValue(Integer.parseInt(fileType));
            msg.setFileType(ft);
        } else {
            // A missing or non-digit fileType falls back to MESSAGE, as in applyField.
            msg.setFileType(IXMPPMessage.FileType.MESSAGE);
        }

        String groupId = jsonData.optString("groupid");
        if (!TextUtils.isEmpty(groupId) && !groupId.equals("null")) {
            msg.setCircleId(groupId);
        }

        String videoPic = jsonData.optString("videopic");
        if (!TextUtils.isEmpty(videoPic) && !videoPic.equals("null")) {
            msg.setVideoPic(videoPic);
        }
    }
}
