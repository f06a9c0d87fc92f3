// The events that the IM connector service hands to a registered client.
package cc.velroro.im.core;

import cc.velroro.im.core.IExceptionHolder;
import cc.velroro.im.xmpp.IXMPPMessage;

interface ConnectionCallback {

    void onConnected();

    // The connection was lost; the holder tells why, or carries no error.
    void onDisconnected(in IExceptionHolder exceptionHolder);

    void onLoginResponse(boolean loggedIn, in IExceptionHolder exceptionHolder);

    void onMessageReceived(in IXMPPMessage message);

    void onMultiMessageReceived(in List<IXMPPMessage> listMessage);
}
