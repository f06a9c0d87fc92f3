package cc.velroro.im.core;

/**
 * An error of the IM connector: a code and a message for the log.
 */
public class IError {

    private final int code;
    private final String message;

    public IError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IError{code=" + code + ", message=" + message + "}";
    }
}
