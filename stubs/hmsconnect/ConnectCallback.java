// Stand-in for the Huawei HMS agent's connect callback, which is not served.
package hmsconnect;

public interface ConnectCallback {

    /** 0 when connected. */
    void onResult(int result);
}
