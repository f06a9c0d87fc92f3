package cc.velroro.im.xmpp;

/**
 * How a message's content is encrypted, stored as its value. Unknown values read as NONE.
 */
public enum EncryptType {
    NONE(0),
    ENCRYPTED(1);

    private final int value;

    EncryptType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static EncryptType fromInt(int value) {
        for (EncryptType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
