package com.zebra.android.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zebra.android.bo.Credential;

import butterknife.internal.DebouncingOnClickListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import app.account.SessionManager;
import app.account.SessionManager2;

/**
 * What the friend and circle screen tests share: a signed-in user, the screens that the app's own
 * entries start, and taps on dialogs.
 */
public final class UsersTestSupport {

    public static final String ME = "u-1";

    private UsersTestSupport() {
    }

    /** Signs in Ann (u-1, 13800001234). */
    public static void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(new JSONObject(
                "{\"sessionId\":\"s-1\",\"userId\":\"" + ME + "\",\"userName\":\"Ann\",\"areaCode\":\"86\","
                        + "\"telnumber\":\"13800001234\",\"area\":\"Guangdong Shenzhen\"}")));
    }

    /**
     * Signs out again: the signed-in user is also kept in a static field, which would outlive the
     * test.
     */
    public static void logOut() {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager2.logout(app, SessionManager.getSession(app));
    }

    /** My friends, started as the More tab starts it. */
    public static MyFriendActivity openMyFriends() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.startActivity(new Intent(host, MyFriendActivity.class));
        return Robolectric.buildActivity(MyFriendActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    /** Taps the view and starts, as the next screen, the activity that the tap started. */
    public static <T extends Activity> T follow(Activity from, View tapped, Class<T> type) {
        tapped.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The intent of the activity that the screen started last, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Taps a view whose clicks ButterKnife binds: its DebouncingOnClickListener drops clicks until
     * the main looper ran after the last one, a static flag that an earlier test may have left
     * down.
     */
    public static void tap(View view) throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        view.performClick();
    }

    /**
     * Taps a view of the last dialog shown that has it (a loading dialog may have come up over
     * it).
     */
    public static void tapDialog(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i).isShowing() ? shown.get(i).findViewById(viewId) : null;
            if (view != null) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no dialog on screen shows view " + viewId);
    }

    /** The rows of the list besides its headers and footers. */
    public static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
