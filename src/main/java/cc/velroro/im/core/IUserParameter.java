package cc.velroro.im.core;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user an app's IM connection logs in as: the XMPP user name, its password and the resource
 * that tells this device's session apart. Kept as JSON by ConnectConfigStore and handed to the
 * service as a Parcelable, like IConnectParameter.
 */
public class IUserParameter implements Parcelable {

    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_RESOURCE = "resource";

    private final String userName;
    private final String password;
    private final String resource;

    /**
     * Missing keys read as null.
     */
    public IUserParameter(JSONObject json) {
        userName = IConnectParameter.optString(json, KEY_USER_NAME);
        password = IConnectParameter.optString(json, KEY_PASSWORD);
        resource = IConnectParameter.optString(json, KEY_RESOURCE);
    }

    private IUserParameter(Parcel in) {
        userName = in.readString();
        password = in.readString();
        resource = in.readString();
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getResource() {
        return resource;
    }

    /**
     * Null values are left out, so they read back as null.
     */
    public void writeTo(JSONObject json) throws JSONException {
        json.putOpt(KEY_USER_NAME, userName);
        json.putOpt(KEY_PASSWORD, password);
        json.putOpt(KEY_RESOURCE, resource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(password);
        dest.writeString(resource);
    }

    public static final Creator<IUserParameter> CREATOR = new Creator<IUserParameter>() {
        @Override
        public IUserParameter createFromParcel(Parcel in) {
            return new IUserParameter(in);
        }

        @Override
        public IUserParameter[] newArray(int size) {
            return new IUserParameter[size];
        }
    };
}
