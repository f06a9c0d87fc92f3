package cc.velroro.im.xmpp;

import org.json.JSONObject;

import java.util.List;

/**
 * The IM server's reply to a request of its notification actions: a status code (200 is success)
 * with its message, the messages that a query returned, and a value the caller attaches.
 */
public class SendResult {

    private final int code;
    private final String message;
    private List<IXMPPMessage> messages;
    private Object extra;

    /**
     * Reads "code" and "message" of the reply; a reply without a code counts as 0.
     */
    public SendResult(JSONObject json) {
        this.code = json.optInt("code");
        this.message = json.optString("message", null);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<IXMPPMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<IXMPPMessage> messages) {
        this.messages = messages;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
