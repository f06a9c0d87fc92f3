package com.zebra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;

import com.zebra.android.ui.SplashActivity;
import com.zebra.android.util.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stub.backend.BackendServer;
import stub.backend.XmppServer;

/**
 * The start: runs the app in Robolectric against the backend stand-in on stubs/data and the IM
 * server's XMPP stand-in, from the splash through the privacy terms to the main screen, printing
 * each screen and writing a PNG of it to target/screens. Run with the README's start command;
 * the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

    private final File screens = new File("target/screens");
    private int count;

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(new File("stubs/data"));
        System.setProperty(ApiConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start());
        XmppServer xmpp = new XmppServer();
        System.setProperty(ApiConfig.XMPP_PORT_PROPERTY, String.valueOf(xmpp.start()));
        System.setProperty("zebra.location", "22.28,114.16,Hong Kong");
        screens.mkdirs();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(splash);
            Dialog privacy = ShadowDialog.getLatestDialog();
            WebView page = privacy.findViewById(R.id.web_view);
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
            shot("privacy", privacy.getWindow().getDecorView());
            privacy.findViewById(R.id.btn_confirm).performClick();
            Activity main = follow(splash);
            show(main);
            showTabs(main);
            // Log in once, as a login prompt would ask, so that the tabs show the user.
            com.zebra.android.user.RegisterActivity.start(main);
            Activity login = follow(main);
            show(login);
            ((EditText) login.findViewById(R.id.et_phone)).setText("61234567");
            login.findViewById(R.id.tv_get_code).performClick();
            ((EditText) login.findViewById(R.id.et_code)).setText("4321");
            login.findViewById(R.id.bt_login).performClick();
            for (int i = 0; i < 200 && !login.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            System.out.println("Logged in: " + login.isFinishing());
            showTabs(main);
        } finally {
            server.stop();
            xmpp.stop();
        }
    }

    /** Shows each tab of the main screen that is in the bar. */
    private void showTabs(Activity main) throws Exception {
        for (int id : new int[] {R.id.tab_main, R.id.tab_find, R.id.tab_msg, R.id.tab_more}) {
            View tab = main.findViewById(id);
            if (tab.getVisibility() == View.VISIBLE) {
                tab.performClick();
                for (int i = 0; i < 20; i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(50);
                }
                System.out.println("Tab: " + ((android.widget.TextView) tab).getText());
                shot("tab-" + ((android.widget.TextView) tab).getText(), main.getWindow().getDecorView());
            }
        }
    }

    /** Starts the activity that the given one started, waiting up to ten seconds for it. */
    private Activity follow(Activity from) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                return Robolectric.buildActivity(type, next).setup().get();
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException(from.getClass().getSimpleName() + " started nothing");
    }

    private void show(Activity activity) throws Exception {
        ShadowLooper.idleMainLooper();
        System.out.println("On screen: " + activity.getClass().getName());
        shot(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void shot(String name, View view) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
    }
}
