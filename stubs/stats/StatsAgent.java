// Stand-in for the stats SDK's agent (stats.StatsAgent), which is not served: init only records
// that the agent was started and with which channel, and pause and resume the screen that the user
// sees. Nothing is sent anywhere.
package stats;

import android.content.Context;

public final class StatsAgent {

    private static volatile String channel;

    private StatsAgent() {
    }

    public static void init(Context context, String channel) {
        StatsAgent.channel = channel;
    }

    private static volatile String currentScreen;

    /** A screen comes to the front (its onResume). */
    public static void resume(Context context) {
        currentScreen = context.getClass().getName();
    }

    /** A screen leaves the front (its onPause). */
    public static void pause(Context context) {
        if (context.getClass().getName().equals(currentScreen)) {
            currentScreen = null;
        }
    }
}
