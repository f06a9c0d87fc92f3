package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notification that the IM server pushes to a logged-in connection: an IQ of type set with a
 * batch of messages, each a flat map of the server's field names (id, sender, receiver, message,
 * type, fileType, createTimestamp...) to their text values, which MessageParser turns into
 * IXMPPMessages. On the wire each message is an element of field elements:
 * {@code <multimessages xmlns='velroro:iq:notification'><message><id>m-1</id>...</message></multimessages>}.
 * The app's own IQ, kept in Smack's package where the connector looks for it; Provider reads it.
 */
public class NotificationIQPacket extends IQ {

    public static final String ELEMENT = "multimessages";
    public static final String NAMESPACE = "velroro:iq:notification";
    private static final String MESSAGE = "message";

    private final List<Map<String, String>> messageList = new ArrayList<Map<String, String>>();

    public NotificationIQPacket() {
        super(ELEMENT, NAMESPACE);
        setType(Type.set);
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

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        for (Map<String, String> message : messageList) {
            xml.openElement(MESSAGE);
            for (Map.Entry<String, String> field : message.entrySet()) {
                xml.element(field.getKey(), field.getValue());
            }
            xml.closeElement(MESSAGE);
        }
        return xml;
    }

    /**
     * Reads a pushed notification: the child elements of each message element become its fields.
     */
    public static class Provider extends IQProvider<NotificationIQPacket> {

        @Override
        public NotificationIQPacket parse(XmlPullParser parser, int initialDepth)
                throws XmlPullParserException, IOException {
            NotificationIQPacket packet = new NotificationIQPacket();
            Map<String, String> message = null;
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getDepth() == initialDepth + 1) {
                        message = new HashMap<String, String>();
                    } else if (message != null) {
                        message.put(parser.getName(), parser.nextText());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getDepth() == initialDepth) {
                        return packet;
                    }
                    if (parser.getDepth() == initialDepth + 1 && message != null) {
                        packet.addMessage(message);
                        message = null;
                    }
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    return packet;
                }
            }
        }
    }
}
