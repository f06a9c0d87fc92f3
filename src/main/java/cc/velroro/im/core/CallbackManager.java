package cc.velroro.im.core;

import cc.velroro.im.xmpp.IXMPPMessage;

import java.util.ArrayList;

/**
 * Keeps the clients' ConnectionCallbacks and hands them the connector's events. Each notify
 * method returns whether a registered client received the event.
 */
abstract class CallbackManager {

    abstract void registerCallback(String packageName, ConnectionCallback callback);

    abstract void unregisterCallback(String packageName, ConnectionCallback callback);

    /** Drops every callback, when the service stops. */
    abstract void release();

    abstract boolean notifyConnected(String packageName);

    /** The connection was lost or closed; the holder carries the error, or none on a logout. */
    abstract boolean notifyConnectionError(String packageName, IExceptionHolder error);

    abstract boolean notifyLoginResult(String packageName, boolean success, IExceptionHolder error);

    abstract boolean notifyMessageReceived(String packageName, IXMPPMessage data);

    abstract boolean notifyMessagesReceived(String packageName, ArrayList<IXMPPMessage> data);
}
