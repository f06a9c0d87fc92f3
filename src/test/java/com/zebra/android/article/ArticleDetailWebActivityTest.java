package com.zebra.android.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Article;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.share.SharePlatformActivity;
import com.zebra.android.util.ApiConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

/**
 * Reading an article: the page comes from the server's address for it, praise reaches
 * articlePraise.do and shows the new count, a movement link inside opens the movement, the share
 * button opens the share platforms; a failed praise keeps the count.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailWebActivityTest {

    private static final String PRAISE = "/Application/Article/articlePraise.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    private static ArticleDetailWebActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Article article = new Article();
        article.setId("7");
        article.setTheme("Why we run");
        ArticleDetailWebActivity.start(caller, article);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ArticleDetailWebActivity.class, intent).setup().get();
    }

    @Test
    public void readPraiseFollowAMovementLinkAndShare() throws Exception {
        backend.serve(PRAISE, "{\"result\":\"success\",\"articleId\":\"7\",\"articlePraiseCount\":3}");
        ArticleDetailWebActivity activity = open();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        String base = ApiConfig.getBaseUrl(app);
        assertEquals(base + "/article?id=7", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.ll_praise).performClick();
        final TextView count = (TextView) activity.findViewById(R.id.tv_praise);
        Await.until(() -> "3".equals(count.getText().toString()));
        JSONObject sent = new JSONObject(backend.server().lastRequest(PRAISE).body);
        assertEquals(7, sent.getInt("articleId"));
        assertEquals("u-1", sent.getString("userId"));

        // A movement link inside the page opens the movement instead of loading.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                base + "/Application/ShareActivityManager/getShareActivity?activityId=42&from=app");
        assertTrue(handled);
        Intent movement = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovementActivity.class.getName(), movement.getComponent().getClassName());
        assertEquals("42", ((Movement) movement.getParcelableExtra("constant_data")).getId());

        // Any other link stays in the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/article?id=8");
        assertEquals(base + "/article?id=8", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.bt_right).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharePlatformActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("7", ((Article) share.getParcelableExtra("cloudconstant_data")).getId());
    }

    @Test
    public void aFailedPraiseShowsTheServersMessageAndKeepsTheCount() throws Exception {
        backend.serve(PRAISE, "{\"result\":\"failed\",\"message\":\"Try later\"}");
        ArticleDetailWebActivity activity = open();
        TextView count = (TextView) activity.findViewById(R.id.tv_praise);
        String before = count.getText().toString();
        activity.findViewById(R.id.ll_praise).performClick();
        Await.until(() -> ShadowToast.showedToast("Try later"));
        assertEquals(before, count.getText().toString());
    }
}
