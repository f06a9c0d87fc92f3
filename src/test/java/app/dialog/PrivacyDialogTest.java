package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.zebra.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    @Test
    public void buttonsAppearOnceTheAgreementHasLoadedAndReportTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> choices = new ArrayList<>();
        PrivacyDialog dialog = new PrivacyDialog(activity);
        dialog.setListener(new PrivacyDialog.PrivacyListener() {
            @Override
            public void onConfirm() {
                choices.add("confirm");
            }

            @Override
            public void onExit() {
                choices.add("exit");
            }
        });
        dialog.show();

        WebView webView = dialog.findViewById(R.id.web_view);
        assertEquals(activity.getString(R.string.about_official_website_content)
                + activity.getString(R.string.zebra_agreement_url), shadowOf(webView).getLastLoadedUrl());
        View controls = dialog.findViewById(R.id.ll_privacy);
        assertEquals(View.GONE, controls.getVisibility());

        // The page finishes loading.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());

        dialog.findViewById(R.id.btn_confirm).performClick();
        dialog.findViewById(R.id.tv_exit_app).performClick();
        assertEquals(Arrays.asList("confirm", "exit"), choices);
        // Closing is left to the listener.
        assertTrue(dialog.isShowing());
    }
}
