// Stand-in for the Huawei HMS agent's token request callback, which is not served. The token
// itself arrives at the app's PushReceiver.onToken, as in the SDK.
package hmstoken;

public interface TokenCallback {

    /** 0 when the request was accepted. */
    void onResult(int resCode);
}
