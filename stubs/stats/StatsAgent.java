// Stand-in for the stats SDK's agent (stats.StatsAgent), which is not served: init only records
// that the agent was started and with which channel. Nothing is sent anywhere.
package stats;

import android.content.Context;

public final class StatsAgent {

    private static volatile String channel;

    private StatsAgent() {
    }

    public static void init(Context context, String channel) {
        StatsAgent.channel = channel;
    }
}
