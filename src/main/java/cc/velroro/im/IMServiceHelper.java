/*
 * Starts, binds to and calls a service found by the action cc.velroro.im.core.IConnector within
 * the caller's own package. The static start and startService only send start requests, and
 * clearSession removes stored connection data keyed by package name. An instance from create binds
 * through connect; when onServiceConnected delivers the binder it stores the ConnectorInterface
 * proxy in mConnector and registers callback under the package name. Until then logout,
 * sendMessage and release do nothing and isLoggedIn returns false, because each checks mConnector
 * first. callback relays connector events to the listener, which disconnect clears before
 * unbinding.
 */
package cc.velroro.im;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import cc.velroro.im.core.ConnectConfigStore;
import cc.velroro.im.core.ConnectionCallback;
import cc.velroro.im.core.ConnectorInterface;
import cc.velroro.im.core.IConnectParameter;
import cc.velroro.im.core.IExceptionHolder;
import cc.velroro.im.core.IUserParameter;
import cc.velroro.im.xmpp.IXMPPMessage;

import hk.taldazo.common.log.LogUtil;

import java.util.List;

public class IMServiceHelper {
    /**
     * Tag for every verbose log line written by this class.
     */
    private static final String TAG = "CloudIMUtil";

    /**
     * The parameters travel as Parcelable extras under IM_CONNECT_PARAMETER and IM_USER_PARAMETER
     * only when both are non-null, so passing just one starts the service with no extras at all.
     * Any Throwable, such as the platform refusing a background start, is caught and printed, so
     * the caller gets no signal of failure.
     */
    public static void start(Context context, IConnectParameter connectParameter, IUserParameter userParameter) {
        try {
            String pkgName = context.getPackageName();
            Intent serviceIntent = new Intent("cc.velroro.im.core.IConnector");
            // Restricting the intent to the app's own package means only a service declared in
            // this app can receive it.
            serviceIntent.setPackage(pkgName);
            if (connectParameter != null && userParameter != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("IM_CONNECT_PARAMETER", connectParameter);
                bundle.putParcelable("IM_USER_PARAMETER", userParameter);
                serviceIntent.putExtras(bundle);
            }
            context.startService(serviceIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private variant of start that never attaches parameters; like start it catches and
     * prints every Throwable.
     */
    static void startService(Context context) {
        try {
            String pkgName = context.getPackageName();
            Intent serviceIntent = new Intent("cc.velroro.im.core.IConnector");
            serviceIntent.setPackage(pkgName);
            context.startService(serviceIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the start methods there is no try block here, so any exception from
     * ConnectConfigStore reaches the caller.
     */
    public static void clearSession(Context context) {
        String pkgName = context.getPackageName();
        ConnectConfigStore mConnectConfigStore = new ConnectConfigStore(context);
        mConnectConfigStore.removeConnection(pkgName);
    }

    /**
     * The listener may be null; callback events are then still received and logged but dropped,
     * since no setter exists to supply a listener later.
     */
    public static IMServiceHelper create(Context context, ConnectEventListener listener) {
        return new IMServiceHelper(context, listener);
    }
    // ** CONSTRUCTOR
    private IMServiceHelper(Context context, ConnectEventListener listener) {
        // mContext supplies every package-name lookup and the bindService and unbindService calls,
        // so the same context has to stay valid for the instance's whole life.
        mContext = context;
        mCloudIMConnectEventListener = listener;
    }

    /**
     * Description: cloudim connector adapter
     */
    private ConnectorInterface mConnector;
    // context is for bindservice
    private final Context mContext;
    // listener
    private ConnectEventListener mCloudIMConnectEventListener;

    /*
     * Binding to the IM connector service
     */
    private boolean mBound;
    /**
     * The system calls onServiceConnected only after bindService succeeds, and only then does
     * mConnector become non-null.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        // asInterface turns the binder into the proxy, then register passes the package name with
        // callback so events can come back here. If register throws, the error is printed but
        // mConnector stays set, so later calls still reach the connector.
        @SuppressWarnings("unused")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.verbose(TAG, "onServiceConnected#mContext=" + mContext + ";name=" + name + ";#service=" + service);
            mConnector = ConnectorInterface.Stub.asInterface(service);
            try {
                String pkgName = mContext.getPackageName();
                mConnector.register(pkgName, callback);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        // Runs when the service's process goes away; unregister is attempted through the existing
        // proxy and any exception is caught. mConnector keeps its value, so later calls still go
        // through that proxy and their exceptions are printed.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.verbose(TAG, "onServiceDisconnected#name=" + name);
            try {
                String pkgName = mContext.getPackageName();
                mConnector.unregister(pkgName, callback);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    // receives connection status and messages from the connector and
    // forwards them to the listener
    private final ConnectionCallback callback = new ConnectionCallback.Stub() {

        // Calls from another process arrive on a binder thread, so listener methods may run off
        // the main thread. Each method checks the listener because disconnect sets it to null,
        // after which events are only logged.
        @Override
        public void onMultiMessageReceived(List<IXMPPMessage> listMessage) throws android.os.RemoteException {
            // The whole list is passed through unchanged; it is not split into single
            // onMessageReceived calls.
            LogUtil.verbose(TAG, "statusCallBack#onMutilMessageReceived#message=" + listMessage + ";this==" + this + ";mCloudIMConnectEventListener=" + mCloudIMConnectEventListener);
            if (mCloudIMConnectEventListener != null) {
                mCloudIMConnectEventListener.onMultiMessageReceived(listMessage);
            }
        };

        @Override
        public void onLoginResponse(boolean loggedIn, IExceptionHolder exceptionHolder) throws android.os.RemoteException {
            LogUtil.verbose(TAG, "statusCallBack#onLoginResponsed#result=" + loggedIn + ";exceptionHolder=" + exceptionHolder);
            if (mCloudIMConnectEventListener != null) {
                mCloudIMConnectEventListener.onLoginResponse(loggedIn, exceptionHolder);
            }
        }

        @Override
        public void onConnected() throws RemoteException {
            LogUtil.verbose(TAG, "statusCallBack#onServiceConnected");
            if (mCloudIMConnectEventListener != null) {
                mCloudIMConnectEventListener.onConnected();
            }
        }

        @Override
        public void onDisconnected(IExceptionHolder exceptionHolder) throws RemoteException {
            LogUtil.verbose(TAG, "statusCallBack#onServiceDisconnected");
            if (mCloudIMConnectEventListener != null) {
                mCloudIMConnectEventListener.onDisconnected(exceptionHolder);
            }
        }

        @Override
        public void onMessageReceived(IXMPPMessage arg0) throws RemoteException {
            LogUtil.verbose(TAG, "statusCallBack#onMessageReceived#message=" + arg0);
            if (mCloudIMConnectEventListener != null) {
                mCloudIMConnectEventListener.onMessageReceived(arg0);
            }
        }
    };

    /**
     * connect to local cloudim service
     */
    public boolean connect() {
        // mBound keeps a second connect from binding twice; bindService returns false when no
        // matching service can be bound, leaving mBound false so a later connect tries again. A
        // true result only means binding started, because mConnector is set later in
        // onServiceConnected.
        if (!mBound) {
            String pkgName = mContext.getPackageName();
            Intent serviceIntent = new Intent("cc.velroro.im.core.IConnector");
            serviceIntent.setPackage(pkgName);
            mBound = mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
        LogUtil.verbose(TAG, "connectIMService#result=" + mBound);
        return mBound;
    }

    /**
     * disconnect remote cloudim service
     */
    public void disconnect(boolean realForDisconnect) {
        // Clearing the listener first means events arriving during teardown are dropped instead of
        // reaching a caller that is going away.
        mCloudIMConnectEventListener = null;
        LogUtil.verbose(TAG, "disConnectIMService#logout=" + realForDisconnect);
        // With true, the callback is unregistered and release runs before unbinding; with false
        // only the binding is dropped and neither unregister nor release is called.
        if (realForDisconnect) {
            if (mConnector != null) {
                try {
                    String pkgName = mContext.getPackageName();
                    mConnector.unregister(pkgName, callback);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            release();
        }
        // Runs on both paths; unbindService throws IllegalArgumentException when the connection is
        // not bound, so disconnect must follow a successful connect.
        mContext.unbindService(mConnection);
    }

    /**
     * invoke IConnector-logout()
     */
    public void logout() {
        // Does nothing until onServiceConnected has set mConnector; errors from the remote call
        // are printed, not returned.
        if (mConnector != null) {
            try {
                String pkgName = mContext.getPackageName();
                mConnector.logout(pkgName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送消息
     */
    public void sendMessage(String type, String msgfrom, String msgto, String headers, int securityType, IUserParameter user) {
        // Forwards the arguments with the package name first and null as the last argument.
        // Nothing is returned, so the caller cannot tell whether the message went out, and before
        // binding completes it is skipped without notice.
        if (mConnector != null) {
            try {
                String pkgName = mContext.getPackageName();
                mConnector.sendMessage(pkgName, type, msgfrom, msgto, headers, securityType, user, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * invoke IConnector-release()
     */
    public void release() {
        // Also called from disconnect(true) right after unregister, so the connector receives
        // unregister before release.
        if (mConnector != null) {
            try {
                String pkgName = mContext.getPackageName();
                mConnector.release(pkgName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测是否登陆
     */
    public boolean isLoggedIn() {
        // Returns false in three cases the caller cannot tell apart: no binding yet, the remote
        // call threw, or the connector reported not logged in.
        if (mConnector != null) {
            try {
                String pkgName = mContext.getPackageName();
                return mConnector.isLoggedIn(pkgName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return false;
    }

}
