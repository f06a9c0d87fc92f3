/*
 * Delivers connection and message events to clients held in one RemoteCallbackList, without
 * separating them by package: every registered callback receives every event. Each notify method
 * runs one begin/finish broadcast pass under this object's lock and reports whether any callback
 * was present. The package name matters only for the message notifications, which fall back to a
 * package-targeted broadcast intent when no callback is registered.
 */
package cc.velroro.im.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import cc.velroro.im.xmpp.IXMPPMessage;

import hk.taldazo.common.log.LogUtil;

import java.util.ArrayList;

/**
 * Simple implementation of {@link CallbackManager} using {@link RemoteCallbackList}.
 */
class SimpleCallbackManager extends CallbackManager {
    
    private static final String TAG = "SimpleXmppCallbackManager";
    
    private final Context context;
    /**
     * RemoteCallbackList drops callbacks whose client process dies, so dead clients do not need
     * explicit unregistering.
     */
    private final RemoteCallbackList<ConnectionCallback> callbacks = new RemoteCallbackList<ConnectionCallback>();

    SimpleCallbackManager(Context context) {
        this.context = context;
    }

    @Override
    void registerCallback(String packageName, ConnectionCallback callback) {
        LogUtil.verbose(TAG, "registerCallback#cb=" + callback);
        // Null callbacks are ignored. The package name is not stored.
        if (callback != null) {
            callbacks.register(callback);
        }
    }

    @Override
    void unregisterCallback(String packageName, ConnectionCallback callback) {
        LogUtil.verbose(TAG, "unregisterCallback#cb=" + callback);
        if (callback != null) {
            callbacks.unregister(callback);
        }
    }

    /**
     * After kill the list stays disabled, so RemoteCallbackList rejects any later register call.
     */
    @Override
    void release() {
        // 通知所有的client停掉服务
        callbacks.kill();
    }

    @Override
    boolean notifyConnected(String packageName) {
        // The lock serialises passes because RemoteCallbackList allows only one beginBroadcast at
        // a time; overlapping calls from different threads would otherwise throw
        // IllegalStateException.
        synchronized (this) {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onConnected();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
            // True means at least one callback was registered when the pass began, not that any
            // call succeeded.
            return N > 0;
        }
    }

    @Override
    boolean notifyConnectionError(String packageName, IExceptionHolder error) {
        synchronized (this) {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onDisconnected(error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
            return N > 0;
        }
    }

    @Override
    boolean notifyLoginResult(String packageName, boolean success, IExceptionHolder error) {
        synchronized (this) {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onLoginResponse(success, error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
            return N > 0;
        }
    }

    @Override
    boolean notifyMessageReceived(String packageName, IXMPPMessage data) {
        // 通知所有activity
        LogUtil.verbose(TAG, "notifyMessageReceived#message=" + data);
        synchronized (this) {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onMessageReceived(data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
            // Returning inside the lock skips the broadcast fallback whenever a callback exists.
            // The lock is released before the broadcast below runs.
            if (N > 0) {
                return true;
            }
        }
        // no registered callback: fall back to a broadcast
        String action = packageName + ".action.IMMESSAGE";
        LogUtil.verbose(TAG, "notifyMessageReceived#action=" + action + ";message=" + data);
        // For package x.y, the action is x.y.action.IMMESSAGE with the message stored under
        // XMPP_DATA. setPackage confines delivery to that package's receivers.
        Intent intent = new Intent(action);
        Bundle extras = new Bundle();
        extras.putParcelable("XMPP_DATA", data);
        intent.putExtras(extras);
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
        // Returns false even after broadcasting, telling the caller that no callback took the
        // message.
        return false;
    }

    @Override
    boolean notifyMessagesReceived(String packageName, ArrayList<IXMPPMessage> data) {
        // 通知所有activity
        LogUtil.verbose(TAG, "notifyMutilMessageReceived#messages=" + data);
        synchronized (this) {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onMultiMessageReceived(data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
            if (N > 0) {
                return true;
            }
        }
        // no registered callback: fall back to a broadcast
        String action = packageName + ".action.IMMESSAGE";
        LogUtil.verbose(TAG, "notifyMessageReceived#action=" + action + ";messages=" + data);
        Intent intent = new Intent(action);
        Bundle extras = new Bundle();
        // Uses the same fallback as for a single message, but puts the whole list under
        // XMPP_DATA_ARRAY.
        extras.putParcelableArrayList("XMPP_DATA_ARRAY", data);
        intent.putExtras(extras);
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
        return false;
    }
}
