package fw;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Repeating broadcast alarms that keep the IM connection alive. An alarm is known by its intent
 * (action, component and data, as Intent.filterEquals compares them); scheduling the same intent
 * again replaces the earlier alarm.
 */
public final class AlarmScheduler {

    /** The intents scheduled in this process, by action, so cancel(Context, String) finds them. */
    private static final Map<String, Intent> SCHEDULED = new HashMap<String, Intent>();

    private AlarmScheduler() {
    }

    /**
     * Broadcasts the intent every intervalMillis, the first time one interval from now. The alarm
     * wakes the device.
     */
    public static void schedule(Context context, Intent intent, long intervalMillis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, flags());
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, operation);
        if (intent.getAction() != null) {
            synchronized (SCHEDULED) {
                SCHEDULED.put(intent.getAction(), new Intent(intent));
            }
        }
    }

    public static void cancel(Context context, Intent intent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, flags());
            am.cancel(operation);
            operation.cancel();
        }
        if (intent.getAction() != null) {
            synchronized (SCHEDULED) {
                SCHEDULED.remove(intent.getAction());
            }
        }
    }

    /**
     * Cancels the alarm scheduled with this action. An alarm from an earlier process is matched by
     * a plain intent of the action aimed at this package.
     */
    public static void cancel(Context context, String action) {
        Intent intent;
        synchronized (SCHEDULED) {
            intent = SCHEDULED.get(action);
        }
        if (intent == null) {
            intent = new Intent(action);
            intent.setPackage(context.getPackageName());
        }
        cancel(context, intent);
    }

    private static int flags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
