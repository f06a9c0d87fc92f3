package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.util.ApiConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void aPageFromANotificationLeadsBackToTheMainScreen() {
        // The extras that a push message's notification hands over.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("constant_name", "Zebra");
        intent.putExtra("contant_url", "http://a.app.example/news/1.html?from=push");
        intent.putExtra("cloudconstant_from_notification", true);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("Zebra", ((TextView) activity.findViewById(R.id.tv_title_text)).getText().toString());
        assertEquals(System.getProperty(ApiConfig.SERVER_PROPERTY) + "/news/1.html?from=push",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(ZebraActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
