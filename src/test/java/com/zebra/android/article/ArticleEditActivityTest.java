package com.zebra.android.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Article;
import com.zebra.android.bo.ArticleParagraph;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.data.ArticleLocalStore;
import com.zebra.android.ui.photo.PhotoAlbumActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;
import stub.backend.BackendServer;

/**
 * Writing an article: from My articles' write button through the photo picker into the editor,
 * a text paragraph from the paragraph editor, a movement from the movement search, then saved as
 * a draft on the device or published with createArticle.do (the article, then each paragraph in
 * order, the picture as a file); a failed publish keeps the editor open and the draft kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleEditActivityTest {

    private static final String CREATE = "/Application/Article/createArticle.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private String picture;

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
        File file = File.createTempFile("cover", ".jpg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        picture = file.getAbsolutePath();
    }

    /** My articles' write button, the picker's answer, and the editor that it opens. */
    private ArticleEditActivity writeFromMyArticles() {
        MyPaperActivity papers = Robolectric.buildActivity(MyPaperActivity.class,
                new Intent(app, MyPaperActivity.class)).setup().get();
        papers.findViewById(R.id.iv_write_paper).performClick();
        Intent pick = shadowOf(papers).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture);
        shadowOf(papers).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("constant_picture", picked));
        Intent edit = shadowOf(papers).getNextStartedActivity();
        assertEquals(ArticleEditActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(ArticleEditActivity.class, edit).setup().get();
    }

    /** A title, a text paragraph written in the paragraph editor and a linked movement. */
    private void write(ArticleEditActivity edit) {
        ((EditText) edit.findViewById(R.id.et_title)).setText("Why we run");
        edit.findViewById(R.id.tv_add_text).performClick();
        Intent text = shadowOf(edit).getNextStartedActivity();
        assertEquals(ArticleContentActivity.class.getName(), text.getComponent().getClassName());
        shadowOf(edit).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("contant_value",
                "<span style=\"font-size:20px;color:#E53935;\">Hello</span> world"));

        edit.findViewById(R.id.tv_link_movement).performClick();
        Intent search = shadowOf(edit).getNextStartedActivity();
        assertEquals(ArticleMovementSearchActivity.class.getName(), search.getComponent().getClassName());
        Movement movement = new Movement();
        movement.setId("31");
        movement.setTheme("Trail run");
        shadowOf(edit).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("constant_data", movement));
        assertEquals("Movement  Trail run", ((TextView) edit.findViewById(R.id.tv_link_movement)).getText().toString());
        assertEquals(2, ((ListView) edit.findViewById(R.id.listview)).getAdapter().getCount());
    }

    private List<BackendServer.Recorded> creates() {
        List<BackendServer.Recorded> found = new ArrayList<>();
        for (BackendServer.Recorded r : backend.server().getRequests()) {
            if (CREATE.equals(r.path)) {
                found.add(r);
            }
        }
        return found;
    }

    @Test
    public void publishSendsTheArticleThenEachParagraphInOrder() throws Exception {
        backend.serve(CREATE, "{\"result\":\"success\",\"articleId\":\"90\",\"paragraphId\":5}");
        final ArticleEditActivity edit = writeFromMyArticles();
        write(edit);

        edit.findViewById(R.id.bt_right).performClick();
        Await.until(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("contant_flag", false));

        List<BackendServer.Recorded> sent = creates();
        assertEquals(3, sent.size());
        JSONObject article = new JSONObject(sent.get(0).body);
        assertEquals(1, article.getInt("option"));
        assertFalse(article.has("articleId"));
        assertEquals("Why we run", article.getString("text"));
        assertEquals("31", article.getString("activityId"));
        assertEquals("u-1", article.getString("userId"));
        assertEquals(1, article.getInt("imgNumber"));

        JSONObject first = new JSONObject(sent.get(1).body);
        assertEquals("90", first.getString("articleId"));
        assertEquals(1, first.getInt("sortNumber"));
        assertTrue(sent.get(1).fileParts.toString(), sent.get(1).fileParts.contains("icon"));
        JSONObject second = new JSONObject(sent.get(2).body);
        assertEquals(2, second.getInt("sortNumber"));
        assertEquals("<span style=\"font-size:20px;color:#E53935;\">Hello</span> world", second.getString("text"));
    }

    @Test
    public void aDraftIsKeptOnTheDeviceAndPublishedLater() throws Exception {
        ArticleEditActivity edit = writeFromMyArticles();
        write(edit);
        edit.findViewById(R.id.tv_save_draft).performClick();
        assertTrue(edit.isFinishing());
        assertFalse(shadowOf(edit).getResultIntent().getBooleanExtra("contant_flag", true));
        assertTrue(creates().isEmpty());

        List<Article> drafts = ArticleLocalStore.getDrafts(app, "u-1");
        assertEquals(1, drafts.size());
        Article draft = drafts.get(0);
        assertEquals("Why we run", draft.getTitle());
        assertEquals("31", draft.getActivityId2());
        List<ArticleParagraph> paragraphs = draft.getParagraphList();
        assertEquals(picture, paragraphs.get(0).getParagraphImgUrl());
        assertEquals("<span style=\"font-size:20px;color:#E53935;\">Hello</span> world", paragraphs.get(1).getParagraphText());

        // The draft box reopens it; publishing it sends it and drops the kept copy.
        backend.serve(CREATE, "{\"result\":\"success\",\"articleId\":\"91\",\"paragraphId\":6}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleEditActivity.startForResult(caller, draft, true, 117);
        final ArticleEditActivity again = Robolectric.buildActivity(ArticleEditActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("Why we run", ((EditText) again.findViewById(R.id.et_title)).getText().toString());
        assertEquals(2, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
        again.findViewById(R.id.bt_right).performClick();
        Await.until(again::isFinishing);
        assertEquals(3, creates().size());
        assertTrue(ArticleLocalStore.getDrafts(app, "u-1").isEmpty());
    }

    @Test
    public void aFailedPublishKeepsTheEditorOpen() throws Exception {
        backend.serve(CREATE, "{\"result\":\"failed\",\"message\":\"Too many articles today\"}");
        final ArticleEditActivity edit = writeFromMyArticles();
        write(edit);
        edit.findViewById(R.id.bt_right).performClick();
        Await.until(() -> ShadowToast.showedToast("Too many articles today"));
        assertFalse(edit.isFinishing());
        assertEquals(1, creates().size());

        // Without a title nothing is sent.
        ((EditText) edit.findViewById(R.id.et_title)).setText("");
        edit.findViewById(R.id.bt_right).performClick();
        assertTrue(ShadowToast.showedToast("Give the article a title"));
        assertEquals(1, creates().size());
    }

    @Test
    public void aRetriedPublishUpdatesTheArticleThatTheFailedOneCreated() throws Exception {
        backend.serve(CREATE, "{\"result\":\"success\",\"articleId\":\"90\",\"paragraphId\":5}");
        backend.serve("/Application/Article/updateArticle.do", "{\"result\":\"success\"}");
        backend.serve("/Application/Article/editParagraph.do", "{\"result\":\"success\"}");
        final ArticleEditActivity edit = writeFromMyArticles();
        ((EditText) edit.findViewById(R.id.et_title)).setText("Why we run");
        // A second picture that cannot be read yet, so its upload fails after the first one's.
        File unreadable = Files.createTempDirectory("photo").toFile();
        edit.findViewById(R.id.tv_add_photo).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(unreadable.getAbsolutePath());
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("constant_picture", picked));

        edit.findViewById(R.id.bt_right).performClick();
        Await.until(() -> ShadowToast.showedToast("Could not load, check the network"));
        assertFalse(edit.isFinishing());
        Files.delete(unreadable.toPath());
        Files.write(unreadable.toPath(), new byte[] {4, 5, 6});
        edit.findViewById(R.id.bt_right).performClick();
        Await.until(edit::isFinishing);

        int articles = 0;
        int firstParagraphs = 0;
        for (BackendServer.Recorded r : creates()) {
            JSONObject sent = new JSONObject(r.body);
            articles += sent.has("articleId") ? 0 : 1;
            firstParagraphs += sent.has("articleId") && sent.getInt("sortNumber") == 1 ? 1 : 0;
        }
        assertEquals(1, articles);
        assertEquals(1, firstParagraphs);
        assertEquals("90", new JSONObject(backend.server().lastRequest(CREATE).body).getString("articleId"));
    }

    @Test
    public void aRetriedPublishOfAServerDraftDeletesEachRemovedParagraphOnce() throws Exception {
        backend.serve("/Application/Article/deleteParagraph.do", "{\"result\":\"success\"}");
        backend.serve("/Application/Article/updateArticle.do", "{\"result\":\"failed\",\"message\":\"Try later\"}");
        backend.serve("/Application/Article/editParagraph.do", "{\"result\":\"success\"}");
        Article draft = new Article();
        draft.setId("90");
        draft.setTheme("Why we run");
        List<ArticleParagraph> list = new ArrayList<>();
        for (int id = 11; id <= 12; id++) {
            ArticleParagraph paragraph = new ArticleParagraph();
            paragraph.setParagraphId(id);
            paragraph.setParagraphText("Part " + id);
            list.add(paragraph);
        }
        draft.setParagraphList(list);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleEditActivity.startForResult(caller, draft, true, 117);
        final ArticleEditActivity edit = Robolectric.buildActivity(ArticleEditActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) edit.findViewById(R.id.listview);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_delete).performClick();

        edit.findViewById(R.id.bt_right).performClick();
        Await.until(() -> ShadowToast.showedToast("Try later"));
        backend.serve("/Application/Article/updateArticle.do", "{\"result\":\"success\"}");
        edit.findViewById(R.id.bt_right).performClick();
        Await.until(edit::isFinishing);

        int deletes = 0;
        for (BackendServer.Recorded r : backend.server().getRequests()) {
            deletes += "/Application/Article/deleteParagraph.do".equals(r.path) ? 1 : 0;
        }
        assertEquals(1, deletes);
    }
}
