package hk.taldazo.common.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zebra.android.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogcatServiceTest {

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogCatUtil")) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startRunsTheCollectorIntoTheLogDirForThreeMinutes() throws Exception {
        ServiceController<LogcatService> controller = Robolectric.buildService(LogcatService.class)
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        File logDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "taldazo/log");
        assertTrue(logDir.isDirectory());
        // The collector ran: it cleared the buffer and started "logcat -f <logDir>/L<time>.log",
        // which this host has no logcat program for.
        assertTrue(logged("LogCollectorThread is create"));
        Await.until(() -> logged("CollectorThread == >"));

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
