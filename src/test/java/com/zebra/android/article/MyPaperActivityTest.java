package com.zebra.android.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Article;
import com.zebra.android.bo.Credential;
import com.zebra.android.data.ArticleLocalStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

/**
 * My articles and drafts: the published list from getArticleList.do, deleting one through
 * deleteArticle.do after the confirm; the draft box with the server's drafts and the ones kept on
 * the device, a kept draft deleted on the device only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MyPaperActivityTest {

    private static final String LIST = "/Application/Article/getArticleList.do";
    private static final String DELETE = "/Application/Article/deleteArticle.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    private static String articles(String... titles) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < titles.length; i++) {
            list.put(new JSONObject().put("articleId", String.valueOf(70 + i)).put("articleTitle", titles[i])
                    .put("articleCreateTime", 1000 - i).put("articlePageView", 5).put("articlePraiseCount", 2));
        }
        return new JSONObject().put("result", "success").put("hasNext", false).put("lastId", 0)
                .put("articleList", list).toString();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void publishedArticlesListAndDelete() throws Exception {
        backend.serve(LIST, articles("Why we run", "Our picnic"));
        backend.serve(DELETE, "{\"result\":\"success\"}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyPaperActivity.start(caller);
        final MyPaperActivity activity = Robolectric.buildActivity(MyPaperActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 2);
        JSONObject sent = new JSONObject(backend.server().lastRequest(LIST).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals(1, sent.getInt("type"));
        assertEquals(0, sent.getLong("lastId"));
        assertEquals("Why we run", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("5 reads", ((TextView) list.getChildAt(0).findViewById(R.id.tv_read)).getText().toString());

        list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        confirm();
        Await.until(() -> rows(list) == 1);
        JSONObject deleted = new JSONObject(backend.server().lastRequest(DELETE).body);
        assertEquals("71", deleted.getString("articleId"));
        assertEquals("u-1", deleted.getString("userId"));

        // A published article opens its page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailWebActivity.class.getName(), read.getComponent().getClassName());
    }

    @Test
    public void draftBoxHoldsTheServersAndTheKeptDrafts() throws Exception {
        backend.serve(LIST, articles("Server draft"));
        Article kept = new Article();
        kept.setTheme("Kept draft");
        ArticleLocalStore.saveDraft(app, "u-1", kept);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyPaperActivity.start(caller);
        MyPaperActivity published = Robolectric.buildActivity(MyPaperActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The title bar's right button opens the draft box.
        published.findViewById(R.id.bt_right).performClick();
        Intent draftsIntent = shadowOf(published).getNextStartedActivity();
        assertEquals(2, draftsIntent.getIntExtra("contant_type", 0));
        final MyPaperActivity drafts = Robolectric.buildActivity(MyPaperActivity.class, draftsIntent).setup().get();
        final ListView list = (ListView) drafts.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 2 && backend.server().lastRequest(LIST) != null
                && new JSONObject(backend.server().lastRequest(LIST).body).getInt("type") == 2);
        assertEquals("Drafts", ((TextView) drafts.findViewById(R.id.tv_title_text)).getText().toString());

        // The kept draft (the newer one) is deleted on the device, with no request.
        int kepIndex = "Kept draft".equals(((Article) list.getAdapter().getItem(0)).getTitle()) ? 0 : 1;
        list.getChildAt(kepIndex).findViewById(R.id.iv_delete).performClick();
        confirm();
        Await.until(() -> rows(list) == 1);
        assertNull(backend.server().lastRequest(DELETE));
        assertTrue(ArticleLocalStore.getDrafts(app, "u-1").isEmpty());

        // A draft reopens in the editor.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent edit = shadowOf(drafts).getNextStartedActivity();
        assertEquals(ArticleEditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("contant_flag", false));
    }
}
