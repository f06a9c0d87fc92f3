package cc.velroro.im;

import cc.velroro.im.core.IExceptionHolder;
import cc.velroro.im.xmpp.IXMPPMessage;

import java.util.List;

/**
 * Receives what the IM connector reports to IMServiceHelper: the same five events as
 * ConnectionCallback, on the binder thread that delivered them.
 */
public interface ConnectEventListener {

    void onMessageReceived(IXMPPMessage message);

    void onMultiMessageReceived(List<IXMPPMessage> messages);

    void onConnected();

    void onLoginResponse(boolean loggedIn, IExceptionHolder exceptionHolder);

    void onDisconnected(IExceptionHolder exceptionHolder);
}
