package org.jivesoftware.smack.packet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The notification that the IM server pushes to a logged-in connection: a batch of messages,
 * each a flat map of the server's field names (id, sender, receiver, message, type, fileType,
 * createTimestamp...) to their text values, which MessageParser turns into IXMPPMessages. The
 * app's own packet class, kept in Smack's package where the connector looks for it; the IM server
 * delivers it as the "multimessages" array of its poll reply.
 */
public class NotificationIQPacket {

    public static final String ELEMENT = "multimessages";

    private final List<Map<String, String>> messageList = new ArrayList<Map<String, String>>();

    public NotificationIQPacket() {
    }

    /**
     * Reads the "multimessages" array of a reply; a reply without it carries no message. Every
     * value is kept as text; a field that is JSON null is left out.
     */
    public static NotificationIQPacket fromJson(JSONObject reply) throws JSONException {
        NotificationIQPacket packet = new NotificationIQPacket();
        JSONArray array = reply.optJSONArray(ELEMENT);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                Iterator<String> keys = entry.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!entry.isNull(key)) {
                        map.put(key, entry.get(key).toString());
                    }
                }
                packet.addMessage(map);
            }
        }
        return packet;
    }

    public void addMessage(Map<String, String> message) {
        messageList.add(message);
    }

    public int getMessageCount() {
        return messageList.size();
    }

    /** The messages in the order the server sent them. */
    public List<Map<String, String>> getMessageList() {
        return messageList;
    }
}
