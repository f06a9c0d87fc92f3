package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.data.InternationalCode;
import com.zebra.android.user.RegisterActivity;
import com.zebra.android.view.LetterBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InternationalCodeActivityTest {

    @Test
    public void aCodeIsPickedWithTheSearchFilterAndTheLetterBar() throws Exception {
        // Opened from the login screen's area code.
        RegisterActivity login = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        login.findViewById(R.id.tv_area_code).performClick();
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        final InternationalCodeActivity activity =
                Robolectric.buildActivity(InternationalCodeActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // Loaded from the codes that ship with the app; the search box is the header row.
        Await.until(() -> list.getAdapter().getCount() > 40);

        // The letter bar jumps to the first country of a letter (English names, in English).
        LetterBarView bar = (LetterBarView) activity.findViewById(R.id.letter_bar);
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom())
                * (1 + ('J' - 'A') + 0.5f) / 27;
        assertEquals("J", bar.letterAt(y));
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("Japan", ((InternationalCode) list.getItemAtPosition(list.getFirstVisiblePosition())).getEnName());

        // The search keeps the codes whose name or number holds the text.
        ((EditText) activity.findViewById(R.id.et_search)).setText("hong");
        assertEquals(2, list.getAdapter().getCount());
        InternationalCode hongKong = (InternationalCode) list.getItemAtPosition(1);
        assertEquals(852, hongKong.getCode());
        ((EditText) activity.findViewById(R.id.et_search)).setText("81");
        assertEquals("Japan", ((InternationalCode) list.getItemAtPosition(1)).getEnName());

        // A tap returns the code without its "+".
        list.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("81", shadowOf(activity).getResultIntent().getStringExtra(InternationalCodeActivity.EXTRA_CODE));
    }
}
