// The IM connector service's binder interface (ConnectorService binds it for the action
// cc.velroro.im.core.IConnector). Every call names the client app by its package name.
package cc.velroro.im.core;

import cc.velroro.im.core.ConnectionCallback;
import cc.velroro.im.core.IExceptionHolder;
import cc.velroro.im.core.IUserParameter;

interface ConnectorInterface {

    // Opens a connection for the package. On failure the holder, if given, carries the error back.
    boolean createConnection(String packageName, String connectToken, String xmppDomain,
            String httpDomain, String httpSendPath, int httpPort, in IUserParameter userParameter,
            inout IExceptionHolder exceptionHolder);

    boolean isOnline(String packageName);

    boolean isLoggedIn(String packageName);

    boolean isAvailable(String packageName);

    // The callback receives the connection's events until it is unregistered.
    void register(String packageName, ConnectionCallback callback);

    void unregister(String packageName, ConnectionCallback callback);

    void logout(String packageName);

    // Sends one message as the given user; headers is the message's JSON.
    void sendMessage(String packageName, String type, String msgfrom, String msgto, String headers,
            int securityType, in IUserParameter user, inout IExceptionHolder exceptionHolder);

    // Drops the package's connection and its stored configuration.
    void release(String packageName);
}
