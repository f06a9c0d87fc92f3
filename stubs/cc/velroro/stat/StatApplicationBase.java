// Stand-in for the stats SDK's application base (cc.velroro.stat), which is not served: on create it
// reads the app id, the device id and the channel from the subclass and keeps them in StatConfig.
// Nothing is sent anywhere.
package cc.velroro.stat;

import android.app.Application;

public abstract class StatApplicationBase extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        StatConfig.start(this, a(), b(), c());
    }

    /** The app id of the stats account. */
    protected abstract String a();

    /** The id that tells this device apart. */
    protected abstract String b();

    /** The channel the app was shipped through. */
    protected abstract String c();
}
