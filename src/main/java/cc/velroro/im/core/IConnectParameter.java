package cc.velroro.im.core;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where and how an app's IM connection connects: the token, the XMPP domain and the HTTP server
 * that messages are sent through (domain, path and port), the same values that
 * ConnectorInterface.createConnection takes. ConnectConfigStore keeps it as JSON (writeTo and the
 * JSON constructor); IMServiceHelper hands it to the service as a Parcelable.
 */
public class IConnectParameter implements Parcelable {

    private static final String KEY_CONNECT_TOKEN = "connectToken";
    private static final String KEY_XMPP_DOMAIN = "xmppDomain";
    private static final String KEY_HTTP_DOMAIN = "httpDomain";
    private static final String KEY_HTTP_SEND_PATH = "httpSendPath";
    private static final String KEY_HTTP_PORT = "httpPort";

    private final String connectToken;
    private final String xmppDomain;
    private final String httpDomain;
    private final String httpSendPath;
    private final int httpPort;

    /**
     * Missing keys read as null, and a missing port as 0.
     */
    public IConnectParameter(JSONObject json) {
        connectToken = optString(json, KEY_CONNECT_TOKEN);
        xmppDomain = optString(json, KEY_XMPP_DOMAIN);
        httpDomain = optString(json, KEY_HTTP_DOMAIN);
        httpSendPath = optString(json, KEY_HTTP_SEND_PATH);
        httpPort = json.optInt(KEY_HTTP_PORT);
    }

    private IConnectParameter(Parcel in) {
        connectToken = in.readString();
        xmppDomain = in.readString();
        httpDomain = in.readString();
        httpSendPath = in.readString();
        httpPort = in.readInt();
    }

    public String getConnectToken() {
        return connectToken;
    }

    public String getXmppDomain() {
        return xmppDomain;
    }

    public String getHttpDomain() {
        return httpDomain;
    }

    public String getHttpSendPath() {
        return httpSendPath;
    }

    public int getHttpPort() {
        return httpPort;
    }

    static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    /**
     * Null values are left out, so they read back as null.
     */
    public void writeTo(JSONObject json) throws JSONException {
        json.putOpt(KEY_CONNECT_TOKEN, connectToken);
        json.putOpt(KEY_XMPP_DOMAIN, xmppDomain);
        json.putOpt(KEY_HTTP_DOMAIN, httpDomain);
        json.putOpt(KEY_HTTP_SEND_PATH, httpSendPath);
        json.put(KEY_HTTP_PORT, httpPort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(connectToken);
        dest.writeString(xmppDomain);
        dest.writeString(httpDomain);
        dest.writeString(httpSendPath);
        dest.writeInt(httpPort);
    }

    public static final Creator<IConnectParameter> CREATOR = new Creator<IConnectParameter>() {
        @Override
        public IConnectParameter createFromParcel(Parcel in) {
            return new IConnectParameter(in);
        }

        @Override
        public IConnectParameter[] newArray(int size) {
            return new IConnectParameter[size];
        }
    };
}
