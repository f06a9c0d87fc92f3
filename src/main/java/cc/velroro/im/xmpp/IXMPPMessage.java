package cc.velroro.im.xmpp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One IM message as the connector, the push receivers and the chat screens pass it around. The
 * server's fields (sender, receiver, type, fileType, file, ...) each have a property here; any
 * other field of a message is kept as a text field (putField), from which the language, the
 * description, the photo size, the description count and the action of system notices are read.
 */
public class IXMPPMessage implements Parcelable {

    /** Whether the message came in or goes out. */
    public enum Direction {
        IN,
        OUT
    }

    /**
     * The message's "type" on the wire. Unknown numbers read as NORMAL.
     */
    public enum MessageKind {
        NORMAL(0),
        GROUPSEND(1),
        GROUPRECV(2),
        SYSTEM(3),
        VERIFY(4);

        private final int value;

        MessageKind(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MessageKind fromValue(int value) {
            for (MessageKind kind : values()) {
                if (kind.value == value) {
                    return kind;
                }
            }
            return NORMAL;
        }
    }

    /**
     * The message's "fileType" on the wire: plain text or the kind of file it carries. Unknown
     * numbers read as MESSAGE.
     */
    public enum FileType {
        MESSAGE(0),
        PHOTO(1),
        VOICE(2),
        VIDEO(3);

        private final int value;

        FileType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static FileType fromValue(int value) {
            for (FileType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return MESSAGE;
        }
    }

    private static final String FIELD_LANGUAGE = "language";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_PHOTO_SIZE = "photoSize";
    private static final String FIELD_DESC_COUNT = "descCount";
    private static final String FIELD_ACTION = "action";
    private static final String FIELD_TARGET_ID = "targetId";
    private static final String FIELD_SOURCE_URL = "sourceUrl";

    private Direction orientation;
    /** When the message was made on this device: received for IN, composed for OUT. */
    private Date dateTime;

    private String id;
    private String title;
    private String body;
    private String fromId;
    private String senderName;
    private String senderIconUrl;
    private boolean vip;
    private String receiver;
    private String receiverName;
    private String circleId;
    /** When the server made the message; null until it is known. */
    private Date createTime;
    private MessageKind kind = MessageKind.NORMAL;
    private String messageType;
    private FileType fileType = FileType.MESSAGE;
    private String filePath;
    private String originalFile;
    private int duration;
    private int zapSecond;
    private String videoPic;
    private final HashMap<String, String> fields = new HashMap<String, String>();

    public IXMPPMessage(Direction orientation, Date dateTime) {
        this.orientation = orientation;
        this.dateTime = dateTime;
    }

    public Direction getOrientation() {
        return orientation;
    }

    public Date getDateTime() {
        return dateTime;
    }

    /** A new time for the message, as when it is sent again. */
    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    /** The server's message id; equal ids are the same message. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The text of the message, or the JSON of a structured message. */
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** The user id of the sender. */
    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderIconUrl() {
        return senderIconUrl;
    }

    public void setSenderIconUrl(String senderIconUrl) {
        this.senderIconUrl = senderIconUrl;
    }

    /** Whether the sender is a VIP user. */
    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /** The user id of the receiver. */
    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    /** The circle (group) of a group message, null for a message between two users. */
    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public MessageKind getKind() {
        return kind;
    }

    public void setKind(MessageKind kind) {
        this.kind = kind;
    }

    /**
     * What the body holds, such as "text", "dynamic", "level" or "activityShare"; null or empty
     * for plain text.
     */
    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    /** The file of a photo, voice or video message: a URL once uploaded, else a local path. */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getOriginalFile() {
        return originalFile;
    }

    public void setOriginalFile(String originalFile) {
        this.originalFile = originalFile;
    }

    /** The length of a voice or video message in seconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** For a message that destroys itself after reading, its lifetime in seconds; else 0. */
    public int getZapSecond() {
        return zapSecond;
    }

    public void setZapSecond(int zapSecond) {
        this.zapSecond = zapSecond;
    }

    /** The URL of a video's still picture. */
    public void setVideoPic(String videoPic) {
        this.videoPic = videoPic;
    }

    /**
     * Keeps a field that has no property of its own. A later value replaces an earlier one.
     */
    public void putField(String key, String value) {
        fields.put(key, value);
    }

    /** A field kept by putField, or null. */
    public String getField(String key) {
        return fields.get(key);
    }

    /** The conversation a notice is shown in (a group's id), when it is not the receiver. */
    public String getTargetId() {
        return fields.get(FIELD_TARGET_ID);
    }

    public void setTargetId(String targetId) {
        fields.put(FIELD_TARGET_ID, targetId);
    }

    /** Where the message's file was downloaded from. */
    public String getSourceUrl() {
        return fields.get(FIELD_SOURCE_URL);
    }

    public void setSourceUrl(String sourceUrl) {
        fields.put(FIELD_SOURCE_URL, sourceUrl);
    }

    public String getLanguage() {
        return fields.get(FIELD_LANGUAGE);
    }

    public String getDescription() {
        return fields.get(FIELD_DESCRIPTION);
    }

    /** The size of a photo as "width,height". */
    public String getPhotoSize() {
        return fields.get(FIELD_PHOTO_SIZE);
    }

    /** How many descriptions were added to the message; 0 when none or unreadable. */
    public int getDescCount() {
        String value = fields.get(FIELD_DESC_COUNT);
        if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** What a system notice asks for, such as "deletecircledata"; "" when it names nothing. */
    public String getAction() {
        String action = fields.get(FIELD_ACTION);
        return action == null ? "" : action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every property, the direction and the date included, in the order readFromParcel
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orientation != null ? orientation.name() : null);
        dest.writeLong(dateTime != null ? dateTime.getTime() : -1);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(fromId);
        dest.writeString(senderName);
        dest.writeString(senderIconUrl);
        dest.writeInt(vip ? 1 : 0);
        dest.writeString(receiver);
        dest.writeString(receiverName);
        dest.writeString(circleId);
        dest.writeLong(createTime != null ? createTime.getTime() : -1);
        dest.writeInt(kind != null ? kind.getValue() : MessageKind.NORMAL.getValue());
        dest.writeString(messageType);
        dest.writeInt(fileType != null ? fileType.getValue() : FileType.MESSAGE.getValue());
        dest.writeString(filePath);
        dest.writeString(originalFile);
        dest.writeInt(duration);
        dest.writeInt(zapSecond);
        dest.writeString(videoPic);
        dest.writeMap(fields);
    }

    public void readFromParcel(Parcel in) {
        String direction = in.readString();
        orientation = direction != null ? Direction.valueOf(direction) : null;
        long time = in.readLong();
        dateTime = time >= 0 ? new Date(time) : null;
        id = in.readString();
        title = in.readString();
        body = in.readString();
        fromId = in.readString();
        senderName = in.readString();
        senderIconUrl = in.readString();
        vip = in.readInt() == 1;
        receiver = in.readString();
        receiverName = in.readString();
        circleId = in.readString();
        time = in.readLong();
        createTime = time >= 0 ? new Date(time) : null;
        kind = MessageKind.fromValue(in.readInt());
        messageType = in.readString();
        fileType = FileType.fromValue(in.readInt());
        filePath = in.readString();
        originalFile = in.readString();
        duration = in.readInt();
        zapSecond = in.readInt();
        videoPic = in.readString();
        fields.clear();
        in.readMap(fields, String.class.getClassLoader());
    }

    public static final Creator<IXMPPMessage> CREATOR = new Creator<IXMPPMessage>() {
        @Override
        public IXMPPMessage createFromParcel(Parcel in) {
            IXMPPMessage message = new IXMPPMessage(Direction.IN, null);
            message.readFromParcel(in);
            return message;
        }

        @Override
        public IXMPPMessage[] newArray(int size) {
            return new IXMPPMessage[size];
        }
    };

    @Override
    public String toString() {
        return "IXMPPMessage{id=" + id + ", kind=" + kind + ", type=" + messageType + ", from="
                + fromId + ", to=" + receiver + ", circle=" + circleId + ", body=" + body + "}";
    }
}
