package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.zebra.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostMovementGuideActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ButterKnife's click debounce is one static flag, set again by a runnable that it posts on
     * the main looper; an earlier test's looper may have dropped that runnable.
     */
    @Before
    public void armButterKnifeClicks() throws Exception {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @Test
    public void theGuideCopiesItsAddressAndOpensIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PostMovementGuideActivity.start(host);
        PostMovementGuideActivity activity = Robolectric.buildActivity(PostMovementGuideActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("u.app.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.movement_guide_copyed), ShadowToast.getTextOfLatestToast());

        // No browser here, so the address opens in the app's own web screen.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.button).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://u.app.example", opened.getStringExtra(WebActivity.EXTRA_URL));
    }
}
