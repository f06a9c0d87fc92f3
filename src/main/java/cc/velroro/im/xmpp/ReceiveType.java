package cc.velroro.im.xmpp;

/**
 * How a message reached the app: over the IM connection or through a push service. The server
 * reads it as the number getValue gives.
 */
public enum ReceiveType {
    IM(0),
    PUSH(1);

    private final int value;

    ReceiveType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
