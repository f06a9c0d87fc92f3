/*
 * Reacts to boot, unlock, power, connectivity and the service's own alarm broadcasts by keeping
 * ConnectorService running while any connection profile is stored. A running service is sent a
 * PING start so it reschedules its keep-alive work. A stopped service is started without extras,
 * which makes it restore the stored connections. When nothing is stored, only the alarm action
 * stops a running service and cancels the alarm.
 */
package cc.velroro.im.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import fw.AlarmScheduler;
import common.ScreenUtils;
import hk.taldazo.common.log.LogUtil;

public class ConnectorReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectorReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.verbose(TAG, "onReceive$action=" + action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_USER_PRESENT.equals(action)
                || Intent.ACTION_POWER_CONNECTED.equals(action)
                || Intent.ACTION_POWER_DISCONNECTED.equals(action)
                || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                || "cc.velroro.im.action.MESSAGE".equals(action)) {
            ConnectConfigStore store = new ConnectConfigStore(context);
            // A fresh store is built on every broadcast and reads the imconfig preferences
            // directly, so it always sees the current set of saved profiles.
            if (store.hasConfigs()) {
                // 让service检测
                if (ScreenUtils.isServiceRunning(context, ConnectorService.class.getName())) {
                    startConnectorWithPing(context);
                } else {
                    startConnector(context);
                }
            } else {
                // no stored connections left: stop the running service and its alarm
                if ("cc.velroro.im.action.MESSAGE".equals(action)) {
                    if (ScreenUtils.isServiceRunning(context, ConnectorService.class.getName())) {
                        stopConnector(context);
                        AlarmScheduler.cancel(context, action);
                    }
                }
            }
        }
    }

    private static void startConnectorWithPing(Context context) {
        try {
            String packageName = context.getPackageName();
            // The service is addressed by this action and the app's own package, which is what
            // onStartCommand checks for. The PING extra selects its keep-alive branch instead of a
            // connect.
            Intent i = new Intent("cc.velroro.im.core.IConnector");
            i.setPackage(packageName);
            i.putExtra("PING", true);
            context.startService(i);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static void startConnector(Context context) {
        try {
            String packageName = context.getPackageName();
            Intent i = new Intent("cc.velroro.im.core.IConnector");
            i.setPackage(packageName);
            // With no extras, the service takes its restoreConnections branch. Start failures are
            // printed and ignored, so onReceive never throws from here.
            context.startService(i);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static void stopConnector(Context context) {
        String packageName = context.getPackageName();
        Intent i = new Intent("cc.velroro.im.core.IConnector");
        i.setPackage(packageName);
        context.stopService(i);
    }
}
