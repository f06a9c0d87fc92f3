package com.zebra.android.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.ArticleParagraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * Writing a paragraph: the size and colour picked for the selected text come back as HTML with
 * the text; plain text comes back plain; back returns nothing; rich text opens as it was written.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleContentActivityTest {

    private static ArticleContentActivity open(String text) {
        ArticleParagraph paragraph = new ArticleParagraph();
        paragraph.setParagraphId(3);
        paragraph.setParagraphText(text);
        Intent intent = new Intent(Robolectric.buildActivity(Activity.class).get(), ArticleContentActivity.class);
        intent.putExtra("constant_data", paragraph);
        return Robolectric.buildActivity(ArticleContentActivity.class, intent).setup().get();
    }

    private static View viewWithDescription(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void sizeAndColourOfTheSelectedTextComeBackAsHtml() {
        ArticleContentActivity activity = open(null);
        EditText editor = (EditText) activity.findViewById(R.id.et_content);
        editor.setText("Hello world");
        assertEquals("11", ((TextView) activity.findViewById(R.id.tv_text_limit)).getText().toString());
        editor.setSelection(0, 5);

        // Large size from the size popup.
        activity.findViewById(R.id.iv_textsize).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.view3).performClick();

        // Red from the colour picker.
        activity.findViewById(R.id.iv_color).performClick();
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        viewWithDescription(picker.getWindow().getDecorView(), "#E53935").performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.tv_done).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, ((ArticleParagraph) result.getParcelableExtra("constant_data")).getParagraphId());
        assertEquals("<span style=\"font-size:20px;color:#E53935;\">Hello</span> world",
                result.getStringExtra("contant_value"));
    }

    @Test
    public void plainTextComesBackPlainAndRichTextOpensAsWritten() {
        ArticleContentActivity plain = open(null);
        ((EditText) plain.findViewById(R.id.et_content)).setText("  Just words  ");
        plain.findViewById(R.id.tv_done).performClick();
        assertEquals("Just words", shadowOf(plain).getResultIntent().getStringExtra("contant_value"));

        String html = "<span style=\"font-size:16px;color:#2E9E5B;\">Green</span> text";
        ArticleContentActivity rich = open(html);
        EditText editor = (EditText) rich.findViewById(R.id.et_content);
        assertEquals("Green text", editor.getText().toString());
        rich.findViewById(R.id.tv_done).performClick();
        assertEquals(html, shadowOf(rich).getResultIntent().getStringExtra("contant_value"));
    }

    @Test
    public void backReturnsNothing() {
        ArticleContentActivity activity = open("Draft text");
        ((EditText) activity.findViewById(R.id.et_content)).setText("Changed");
        activity.findViewById(R.id.bt_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
