/*
 * Long-running service that owns one XmppConnector, a callback manager for bound clients, and a
 * timer Handler on its own HandlerThread. Clients start or bind it with the IConnector action,
 * whose extras request a logout, a keep-alive ping or a connect; they can also call the AIDL
 * binder, which forwards to the connector. An alarm scheduled in onCreate with 180000 ms wakes
 * ConnectorReceiver, which sends the PING start. The PING then queues an immediate check or
 * reconnect message on the handler, which calls back into the service through a weak reference.
 */
package cc.velroro.im.core;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import fw.AlarmScheduler;
import common.ScreenUtils;
import hk.taldazo.common.log.LogUtil;

import java.lang.ref.WeakReference;

public class ConnectorService extends Service {

    private static final String TAG = "ConnectorService";

    private final ConnectorBinder binder = new ConnectorBinder();

    private XmppConnector connector;
    private CallbackManager callbacks;

    private ConnectorTimerHandler timerHandler;

    private Intent alarmIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        // 启动HandlerThread
        HandlerThread handlerThread = new HandlerThread("velroro.cc");
        // Timer messages run on this background looper, so connection checks and pings stay off
        // the main thread.
        handlerThread.start();
        timerHandler = new ConnectorTimerHandler(this, handlerThread.getLooper());
        // callback管理器
        callbacks = new SimpleCallbackManager(this);
        // 核心
        connector = new XmppConnectorImpl(this, callbacks);
        // 设置闹钟
        alarmIntent = new Intent(this, ConnectorReceiver.class);
        // The alarm targets ConnectorReceiver with the same action that the receiver checks for.
        // Each firing therefore either pings this service or, when no profiles are stored, stops
        // it.
        alarmIntent.setAction("cc.velroro.im.action.MESSAGE");
        AlarmScheduler.schedule(this, alarmIntent, 3 * 60 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Killing the callback list drops every client registration. The alarm keeps running while
        // the connector still has connections, so the receiver can start the service again.
        callbacks.release();
        if (!connector.hasConnections()) {
            // 取消闹钟
            AlarmScheduler.cancel(this, alarmIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding performs the same logout or connect that the extras request in onStartCommand,
        // using the client-set package, before returning the binder. Any other action returns
        // null, which refuses the bind.
        if ("cc.velroro.im.core.IConnector".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.getBoolean("IM_LOGOUT")) {
                    connector.logout(intent.getPackage());
                } else {
                    IConnectParameter connectParameter = extras
                            .getParcelable("IM_CONNECT_PARAMETER");
                    IUserParameter userParameter = extras
                            .getParcelable("IM_USER_PARAMETER");
                    if (connectParameter != null && userParameter != null) {
                        connector.connect(intent.getPackage(), connectParameter, userParameter);
                    }
                }
            }
            return binder;
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.verbose(TAG, "onUnbind#package=" + intent.getPackage() + ";action="
                + intent.getAction());
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            LogUtil.verbose(TAG, "onStartCommand#package=" + intent.getPackage() + ";action="
                    + intent.getAction());
            if ("cc.velroro.im.core.IConnector".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Logout wins when both LOGOUT and PING are set. A connect request needs both
                    // parcelables and is otherwise ignored.
                    boolean isLogout = extras.getBoolean("IM_LOGOUT");
                    boolean isPing = extras.getBoolean("PING");
                    if (isLogout) {
                        connector.logout(intent.getPackage());
                    } else if (isPing) {
                        // keep alive
                        scheduleNext();
                    } else {
                        IConnectParameter connectParameter = extras
                                .getParcelable("IM_CONNECT_PARAMETER");
                        IUserParameter userParameter = extras
                                .getParcelable("IM_USER_PARAMETER");
                        if (connectParameter != null && userParameter != null) {
                            connector.connect(intent.getPackage(), connectParameter, userParameter);
                        }
                    }
                } else {
                    // 重现读取配置连接
                    connector.restoreConnections();
                }
            }
        } else {
            // 重现读取配置连接
            connector.restoreConnections();
        }
        // START_STICKY makes the system recreate the service after it is killed and redeliver a
        // null intent, which takes the restoreConnections branch.
        return START_STICKY;
    }

    private boolean checkConnection() {
        long lastCheckTime = connector.getLastActiveTime(null);
        // With a 375 s limit, a last activity 400 s ago triggers a reconnect, while one 100 s ago
        // only sends a ping. A time of 0 or less always falls through to a ping.
        if (lastCheckTime > 0 && System.currentTimeMillis() - lastCheckTime >= 375 * 1000) {
            // 超过时间，重连
            return connector.reconnect(null);
        }
        return connector.ping();
    }

    private boolean isConnected() {
        return connector.isConnected();
    }

    void cancelKeepAlive() {
        timerHandler.cancelCheck();
    }

    void cancelReconnect() {
        timerHandler.cancelReconnect();
    }

    /**
     * Runs on every PING start: an alive connection gets an immediate keep-alive check, and
     * anything else gets an immediate reconnect message.
     */
    void scheduleNext() {
        if (connector.isAlive()) {
            scheduleKeepAlive(true);
        } else {
            scheduleReconnect(true);
        }
    }

    void scheduleKeepAlive(boolean immediately) {
        timerHandler.scheduleCheck(immediately);
    }

    void scheduleReconnect(boolean immediately) {
        timerHandler.scheduleReconnect(immediately);
    }

    /**
     * CHECK and RECONNECT share one queue. CHECK repeats every 150 s while the connection holds,
     * and RECONNECT, when delayed, waits 20 s.
     */
    private static class ConnectorTimerHandler extends Handler {
        private static final int MSG_CHECK = 0x01;
        private static final int MSG_RECONNECT = 0x02;

        private static final int RECONNECT_DELAY_MS = 20 * 1000;
        private static final int CHECK_DELAY_MS = 150 * 1000;

        /**
         * Held weakly so that pending delayed messages do not keep a destroyed service alive. Once
         * the service is collected, handleMessage does nothing.
         */
        private final WeakReference<ConnectorService> serviceRef;

        private ConnectorTimerHandler(ConnectorService service, Looper looper) {
            super(looper);
            serviceRef = new WeakReference<ConnectorService>(service);
        }

        public void scheduleCheck(boolean immediately) {
            // An immediate request replaces any pending check and runs next. A delayed request is
            // dropped while one is already queued, so repeated calls never stack more than one
            // pending check.
            if (immediately) {
                if (hasMessages(MSG_CHECK)) {
                    removeMessages(MSG_CHECK);
                }
                sendEmptyMessage(MSG_CHECK);
            } else {
                if (!hasMessages(MSG_CHECK)) {
                    sendEmptyMessageDelayed(MSG_CHECK, CHECK_DELAY_MS);
                }
            }
        }

        public void scheduleReconnect(boolean immediately) {
            // Follows the same replace-or-skip rule as scheduleCheck, with the 20 s delay.
            if (immediately) {
                if (hasMessages(MSG_RECONNECT)) {
                    removeMessages(MSG_RECONNECT);
                }
                sendEmptyMessage(MSG_RECONNECT);
            } else {
                if (!hasMessages(MSG_RECONNECT)) {
                    sendEmptyMessageDelayed(MSG_RECONNECT, RECONNECT_DELAY_MS);
                }
            }
        }

        public void cancelCheck() {
            removeMessages(MSG_CHECK);
        }

        public void cancelReconnect() {
            removeMessages(MSG_RECONNECT);
        }

        @Override
        public void handleMessage(Message msg) {
            ConnectorService service = serviceRef.get();
            LogUtil.verbose(TAG, "XMPPTimerHandler#handleMessage#service=" + service + ";what="
                    + msg.what + ";service=" + service);
            if (service != null) {
                if (msg.what == MSG_CHECK) {
                    // A failed check still reschedules while the connector reports connected. When
                    // it is neither, no further check is queued, and the next alarm-driven PING
                    // starts the cycle again.
                    if (service.checkConnection()) {
                        scheduleCheck(false);
                    } else if (service.isConnected()) {
                        scheduleCheck(false);
                    }
                } else if (msg.what == MSG_RECONNECT) {
                    // 无网络，继续检测
                    if (!ScreenUtils.isNetworkAvailable(service)) {
                        // Both branches queue a check, not a reconnect, 150 s later. With a
                        // network present but no connection, nothing is queued here.
                        scheduleCheck(false);
                    } else if (service.isConnected()) {
                        scheduleCheck(false);
                    }
                }
            }
        }
    }

    /**
     * Each AIDL call forwards to the connector. Failures are reported through the optional
     * IExceptionHolder instead of being thrown across the binder.
     */
    private class ConnectorBinder extends ConnectorInterface.Stub {

        @Override
        public boolean createConnection(String packageName, String connectToken, String xmppDomain,
                String httpDomain, String httpSendPath, int httpPort, IUserParameter userParameter,
                IExceptionHolder exceptionHolder) throws RemoteException {
            try {
                return connector.createConnection(packageName, connectToken, xmppDomain, httpDomain,
                        httpSendPath, httpPort, userParameter);
            } catch (Throwable t) {
                t.printStackTrace();
                // Code 1 carries the thrown message, and the call then returns false.
                if (exceptionHolder != null) {
                    exceptionHolder.setError(new IError(1, t.getMessage()));
                }
            }
            return false;
        }

        @Override
        public boolean isOnline(String packageName) throws RemoteException {
            return connector.isOnline(packageName);
        }

        @Override
        public boolean isLoggedIn(String packageName) throws RemoteException {
            return connector.isLoggedIn(packageName);
        }

        @Override
        public boolean isAvailable(String packageName) throws RemoteException {
            return connector.isAvailable(packageName);
        }

        @Override
        public void register(String packageName, ConnectionCallback callback) throws RemoteException {
            LogUtil.verbose(TAG, "registerCallback#" + packageName);
            callbacks.registerCallback(packageName, callback);
        }

        @Override
        public void unregister(String packageName, ConnectionCallback callback) throws RemoteException {
            LogUtil.verbose(TAG, "unregisterCallback#" + packageName);
            callbacks.unregisterCallback(packageName, callback);
        }

        @Override
        public void logout(String packageName) throws RemoteException {
            LogUtil.verbose(TAG, "logout#" + packageName);
            connector.logout(packageName);
        }

        @Override
        public void sendMessage(String packageName, String type, String msgfrom, String msgto,
                String headers, int securityType, IUserParameter user,
                IExceptionHolder exceptionHolder) throws RemoteException {
            try {
                // A false return without an exception is reported as code 2, "not sent". With a
                // null holder, the failure is silent.
                if (!connector.sendMessage(packageName, type, msgfrom, msgto, headers,
                        securityType, user) && exceptionHolder != null) {
                    exceptionHolder.setError(new IError(2, "not sent"));
                }
            } catch (Throwable t) {
                t.printStackTrace();
                if (exceptionHolder != null) {
                    exceptionHolder.setError(new IError(1, t.getMessage()));
                }
            }
        }

        @Override
        public void release(String packageName) throws RemoteException {
            LogUtil.verbose(TAG, "release#" + packageName);
            connector.release(packageName);
        }
    }
}
