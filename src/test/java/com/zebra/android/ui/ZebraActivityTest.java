package com.zebra.android.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zebra.android.R;
import com.zebra.android.ui.tab.DiscoverFragment;
import com.zebra.android.ui.tab.DiscoverFragment2;
import com.zebra.android.ui.tab.IMFragment;
import com.zebra.android.ui.tab.MoreFragment;
import com.zebra.android.ui.tab.MovementHomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ZebraActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent startWithTab(String tag, String source) {
        ZebraActivity.startWithTabAndSource(caller, tag, source);
        return shadowOf(caller).getNextStartedActivity();
    }

    private static Fragment shown(ZebraActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    @Test
    public void opensOnTheNamedTabSwitchesTabsAndReusesTheRunningScreen() {
        ActivityController<ZebraActivity> controller =
                Robolectric.buildActivity(ZebraActivity.class, startWithTab(ZebraActivity.TAG_TAB_MORE, null)).setup();
        ZebraActivity main = controller.get();
        assertTrue(shown(main, ZebraActivity.TAG_TAB_MORE) instanceof MoreFragment);
        assertTrue(main.findViewById(R.id.tab_more).isSelected());

        main.findViewById(R.id.tab_find).performClick();
        assertTrue(shown(main, ZebraActivity.TAG_TAB_FIND) instanceof DiscoverFragment);
        main.findViewById(R.id.tab_msg).performClick();
        assertTrue(shown(main, ZebraActivity.TAG_TAB_MSG) instanceof IMFragment);
        assertFalse(main.findViewById(R.id.tab_more).isSelected());

        controller.newIntent(startWithTab(ZebraActivity.TAG_TAB_MAIN, null));
        assertSame(main, ZebraActivity.INSTANCE);
        assertTrue(shown(main, ZebraActivity.TAG_TAB_MAIN) instanceof DiscoverFragment2);

        // The movement lists' "find movements" link shows the movement home on the main tab.
        controller.newIntent(startWithTab(ZebraActivity.TAG_TAB_MAIN, "MOVEMENT"));
        assertTrue(shown(main, ZebraActivity.TAG_TAB_MAIN) instanceof MovementHomeFragment);
        controller.pause().stop().destroy();
    }
}
