package com.zebra.android.article;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.AlbumPhoto;
import com.zebra.android.bo.Article;
import com.zebra.android.bo.ArticleParagraph;
import com.zebra.android.bo.ArticleResult;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementAlbumList;
import com.zebra.android.bo.MovementInfo;
import com.zebra.android.data.ArticleLocalStore;
import com.zebra.android.ui.base.DialogActivityBase;
import com.zebra.android.ui.photo.PhotoAlbumActivity;
import com.zebra.android.util.HtmlUtils;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import app.account.AuthActions;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.api.ArticleApi;
import app.api.RequestHelper;
import app.http.RequestResult;
import common.ScreenUtils;
import executor.BackgroundExecutor;
import session.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes an article: a title, paragraphs of pictures and text (the text written in
 * ArticleContentActivity, with its sizes and colours as HTML), and a linked movement
 * (ArticleMovementSearchActivity). "Save as draft" keeps it on the device (ArticleLocalStore);
 * "Publish" sends it: createArticle with the title and the movement, then each paragraph in order
 * with createParagraph, its picture as a file; an article that the server has already
 * (editing one of its drafts) sends the changed paragraphs with editParagraph, the new ones with
 * createParagraph, drops the removed ones with deleteParagraph and sets the movement with
 * updateArticle. The result carries "contant_flag": true once published, false once saved as a
 * draft.
 */
public class ArticleEditActivity extends DialogActivityBase implements View.OnClickListener,
        AdapterView.OnItemClickListener, TopTitleView.TopTitleClickListener {

    private static final String EXTRA_PATHS = "constant_picture";
    private static final String EXTRA_ARTICLE = "constant_data";
    private static final String EXTRA_DRAFT = "contant_flag";

    private static final int REQUEST_TEXT = 1;
    private static final int REQUEST_PHOTO = 2;
    private static final int REQUEST_MOVEMENT = 3;
    private static final int MAX_PHOTOS = 9;
    private static final int ALBUM_PAGE_SIZE = 60;

    private final ArrayList<ArticleParagraph> paragraphs = new ArrayList<ArticleParagraph>();
    /**
     * The ids of paragraphs that the server has and that were deleted here, until the server drops
     * them.
     */
    private final ArrayList<Integer> removedParagraphIds = new ArrayList<Integer>();
    private Article article;
    private Movement movement;
    private MovementInfo movementInfo;
    private MovementAlbumList circleAlbum;
    /** The paragraph whose text ArticleContentActivity is writing. */
    private int editingIndex = -1;
    /** The id that the server gave this article when a publish created it. */
    private volatile String createdArticleId;

    private Session session;
    private EditText titleEdit;
    private TextView movementView;
    private ParagraphAdapter adapter;

    /**
     * A new article whose paragraphs are the pictures at these paths.
     */
    public static void startForResult(Activity activity, ArrayList<String> paths, int requestCode) {
        Intent intent = new Intent(activity, ArticleEditActivity.class);
        intent.putStringArrayListExtra(EXTRA_PATHS, paths);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Goes on with an article: a draft (kept on the device, or the server's) when draft is true.
     */
    public static void startForResult(Activity activity, Article article, boolean draft, int requestCode) {
        Intent intent = new Intent(activity, ArticleEditActivity.class);
        intent.putExtra(EXTRA_ARTICLE, article);
        intent.putExtra(EXTRA_DRAFT, draft);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_edit);
        session = SessionManager.getSession(this);

        boolean loadDetail = false;
        if (savedInstanceState != null) {
            article = savedInstanceState.getParcelable("state_data");
            movement = savedInstanceState.getParcelable("state_data1");
            List<ArticleParagraph> saved = savedInstanceState.getParcelableArrayList("state_listdata");
            if (saved != null) {
                paragraphs.addAll(saved);
            }
            ArrayList<Integer> removed = savedInstanceState.getIntegerArrayList("state_listdata1");
            if (removed != null) {
                removedParagraphIds.addAll(removed);
            }
            editingIndex = savedInstanceState.getInt("state_state", -1);
        } else {
            Article given = getIntent().getParcelableExtra(EXTRA_ARTICLE);
            article = given != null ? new Article(given) : new Article();
            if (article.getParagraphList() != null) {
                paragraphs.addAll(article.getParagraphList());
            } else if (!TextUtils.isEmpty(article.getId())) {
                // The list row holds no paragraphs: the server's article is read in full.
                loadDetail = true;
            }
            ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
            if (paths != null) {
                for (String path : paths) {
                    paragraphs.add(newPictureParagraph(path));
                }
            }
            if (!TextUtils.isEmpty(article.getActivityId2())) {
                movement = new Movement();
                movement.setId(article.getActivityId2());
                movement.setTheme(article.getActivityTitle());
            }
        }

        TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.article_write);
        titleBar.setRightButtonText(R.string.article_publish);
        titleBar.setTopTitleViewClickListener(this);
        titleEdit = (EditText) findViewById(R.id.et_title);
        if (savedInstanceState == null) {
            titleEdit.setText(article.getTitle());
        }
        movementView = (TextView) findViewById(R.id.tv_link_movement);
        movementView.setOnClickListener(this);
        findViewById(R.id.tv_add_text).setOnClickListener(this);
        findViewById(R.id.tv_add_photo).setOnClickListener(this);
        View draftButton = findViewById(R.id.tv_save_draft);
        draftButton.setOnClickListener(this);
        // An article that the server has already is not kept on the device as well.
        draftButton.setVisibility(TextUtils.isEmpty(article.getId()) ? View.VISIBLE : View.GONE);

        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new ParagraphAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        updateMovementView();

        if (loadDetail) {
            new DetailTask().executeOnExecutor(BackgroundExecutor.getExecutor());
        }
        if (movement != null && savedInstanceState == null) {
            new MovementTask(movement).executeOnExecutor(BackgroundExecutor.getExecutor());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("state_data", article);
        if (movement != null) {
            outState.putParcelable("state_data1", movement);
        }
        outState.putParcelableArrayList("state_listdata", paragraphs);
        outState.putIntegerArrayList("state_listdata1", removedParagraphIds);
        outState.putInt("state_state", editingIndex);
    }

    private static ArticleParagraph newPictureParagraph(String path) {
        ArticleParagraph paragraph = new ArticleParagraph();
        paragraph.setParagraphImgUrl(path);
        return paragraph;
    }

    private static boolean isRemote(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_add_text) {
            paragraphs.add(new ArticleParagraph());
            adapter.notifyDataSetChanged();
            editText(paragraphs.size() - 1);
        } else if (id == R.id.tv_add_photo) {
            // With a movement linked, its album and its circle's are offered too.
            if (movementInfo != null && movementInfo.getMovement() != null) {
                ArticlePicturePickupActivity.startPicking(this, movementInfo, circleAlbum, null, REQUEST_PHOTO);
            } else {
                PhotoAlbumActivity.startForResult(this, MAX_PHOTOS, REQUEST_PHOTO);
            }
        } else if (id == R.id.tv_link_movement) {
            ArticleMovementSearchActivity.start(this, REQUEST_MOVEMENT);
        } else if (id == R.id.tv_save_draft) {
            saveDraft();
        } else if (id == R.id.iv_delete) {
            int index = (Integer) v.getTag();
            ArticleParagraph removed = paragraphs.remove(index);
            if (removed.getParagraphId() > 0) {
                removedParagraphIds.add(removed.getParagraphId());
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        editText(position);
    }

    private void editText(int index) {
        editingIndex = index;
        Intent intent = new Intent(this, ArticleContentActivity.class);
        intent.putExtra("constant_data", paragraphs.get(index));
        startActivityForResult(intent, REQUEST_TEXT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TEXT) {
            if (editingIndex < 0 || editingIndex >= paragraphs.size()) {
                return;
            }
            ArticleParagraph paragraph = paragraphs.get(editingIndex);
            if (resultCode == RESULT_OK && data != null) {
                paragraph.setParagraphText(data.getStringExtra("contant_value"));
            }
            // A text paragraph left empty is dropped.
            if (TextUtils.isEmpty(paragraph.getParagraphText()) && TextUtils.isEmpty(paragraph.getParagraphImgUrl())) {
                paragraphs.remove(editingIndex);
                if (paragraph.getParagraphId() > 0) {
                    removedParagraphIds.add(paragraph.getParagraphId());
                }
            }
            editingIndex = -1;
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("constant_picture");
            String path = paths == null ? data.getStringExtra("constant_picture") : null;
            Object picked = data.getParcelableExtra("constant_data");
            if (paths != null) {
                for (String p : paths) {
                    paragraphs.add(newPictureParagraph(p));
                }
            } else if (path != null) {
                paragraphs.add(newPictureParagraph(path));
            } else if (picked instanceof AlbumPhoto) {
                paragraphs.add(newPictureParagraph(((AlbumPhoto) picked).getPhotoUrl()));
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_MOVEMENT && resultCode == RESULT_OK && data != null) {
            Movement picked = data.getParcelableExtra("constant_data");
            if (picked != null) {
                movement = picked;
                movementInfo = null;
                circleAlbum = null;
                updateMovementView();
                new MovementTask(picked).executeOnExecutor(BackgroundExecutor.getExecutor());
            }
        }
    }

    private void updateMovementView() {
        if (movement != null) {
            movementView.setText(getString(R.string.im_movement) + "  " + movement.getTitle());
        } else {
            movementView.setText(R.string.article_link_movement);
        }
    }

    /**
     * The article as written here: title, paragraphs and movement.
     */
    private Article buildArticle() {
        article.setTheme(titleEdit.getText().toString().trim());
        article.setParagraphList(new ArrayList<ArticleParagraph>(paragraphs));
        if (movement != null) {
            article.setActivityId2(movement.getId());
            article.setActivityTitle(movement.getTitle());
            article.setActivityImgUrl(movement.getHomeImgUrl());
        } else {
            article.setActivityId2(null);
            article.setActivityTitle(null);
        }
        // The first picture is the cover.
        article.setArticleImgUrl(null);
        for (ArticleParagraph paragraph : paragraphs) {
            if (!TextUtils.isEmpty(paragraph.getParagraphImgUrl())) {
                String url = paragraph.getParagraphImgUrl();
                article.setArticleImgUrl(isRemote(url) ? url : "file://" + url);
                break;
            }
        }
        return article;
    }

    private void saveDraft() {
        Article draft = buildArticle();
        // A draft has no article id, so paragraphs that a failed publish created lose theirs.
        if (createdArticleId != null) {
            for (ArticleParagraph paragraph : paragraphs) {
                paragraph.setParagraphId(0);
            }
        }
        ArticleLocalStore.saveDraft(this, SessionManager2.getUserId(session), draft);
        ScreenUtils.showToast(this, R.string.article_draft_saved);
        finishWith(false);
    }

    private void finishWith(boolean published) {
        Intent data = new Intent();
        data.putExtra("contant_flag", published);
        setResult(RESULT_OK, data);
        finish();
    }

    private void publish() {
        if (!SessionManager2.hasUser(session)) {
            AuthActions.promptLogin(this);
            return;
        }
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            ScreenUtils.showToast(this, R.string.article_title_empty);
            return;
        }
        if (paragraphs.isEmpty()) {
            ScreenUtils.showToast(this, R.string.article_content_empty);
            return;
        }
        ScreenUtils.hideKeyboard(this);
        new PublishTask(buildArticle(), SessionManager2.getUserId(session)).executeOnExecutor(BackgroundExecutor.getExecutor());
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            finish();
        } else if (index == 1) {
            publish();
        }
    }

    /**
     * Sends the article; the first failed request stops it, and its result is what comes back.
     */
    private class PublishTask extends AsyncTask<Void, Void, RequestResult> {

        private final Article toSend;
        private final String userId;

        PublishTask(Article toSend, String userId) {
            this.toSend = toSend;
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            showLoading(getString(R.string.article_publishing));
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            List<ArticleParagraph> list = toSend.getParagraphList();
            String movementId = TextUtils.isEmpty(toSend.getActivityId2()) ? null : toSend.getActivityId2();
            String articleId = toSend.getId();
            if (TextUtils.isEmpty(articleId)) {
                articleId = createdArticleId;
            }
            RequestResult result;
            if (TextUtils.isEmpty(articleId)) {
                int pictures = 0;
                for (ArticleParagraph paragraph : list) {
                    if (!TextUtils.isEmpty(paragraph.getParagraphImgUrl())) {
                        pictures++;
                    }
                }
                result = ArticleApi.createArticle(ArticleEditActivity.this, userId, null, 0, movementId, pictures, 0,
                        toSend.getTitle(), null, null);
                if (result == null || !result.isSuccess()) {
                    return result;
                }
                articleId = ((ArticleResult) result.getData()).getArticleId();
                createdArticleId = articleId;
            } else {
                for (Iterator<Integer> removed = removedParagraphIds.iterator(); removed.hasNext(); ) {
                    result = ArticleApi.deleteParagraph(ArticleEditActivity.this, userId, removed.next());
                    if (result == null || !result.isSuccess()) {
                        return result;
                    }
                    removed.remove();
                }
                result = ArticleApi.updateArticle(ArticleEditActivity.this, userId, articleId, false, movementId, true);
                if (result == null || !result.isSuccess()) {
                    return result;
                }
            }
            for (int i = 0; i < list.size(); i++) {
                ArticleParagraph paragraph = list.get(i);
                String url = paragraph.getParagraphImgUrl();
                File file = null;
                String imgUrl = null;
                if (isRemote(url)) {
                    imgUrl = url;
                } else if (!TextUtils.isEmpty(url)) {
                    file = new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
                }
                if (paragraph.getParagraphId() > 0) {
                    result = ArticleApi.editParagraph(ArticleEditActivity.this, userId, paragraph.getParagraphId(),
                            paragraph.getParagraphText(), i + 1, file, imgUrl);
                } else {
                    result = ArticleApi.createParagraph(ArticleEditActivity.this, userId, articleId, 0,
                            paragraph.getParagraphText(), i + 1, file, imgUrl);
                    if (result != null && result.isSuccess()) {
                        paragraph.setParagraphId(((ArticleResult) result.getData()).getParagraphId());
                    }
                }
                if (result == null || !result.isSuccess()) {
                    return result;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            dismissLoading();
            if (isFinishing()) {
                return;
            }
            if (result != null && result.isSuccess()) {
                // A draft kept on the device is gone once published.
                ArticleLocalStore.deleteDraft(ArticleEditActivity.this, toSend.getArticleDescription());
                ScreenUtils.showToast(ArticleEditActivity.this, R.string.article_published);
                finishWith(true);
            } else {
                RequestHelper.showResultError(ArticleEditActivity.this, result);
            }
        }
    }

    /**
     * Reads the server's article in full, for its paragraphs.
     */
    private class DetailTask extends AsyncTask<Void, Void, RequestResult> {

        @Override
        protected RequestResult doInBackground(Void... params) {
            return ArticleApi.getArticleDetail(ArticleEditActivity.this, SessionManager2.getUserId(session), article.getId());
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            if (isFinishing()) {
                return;
            }
            if (result != null && result.isSuccess() && result.getData() instanceof Article) {
                Article detail = (Article) result.getData();
                if (detail.getParagraphList() != null) {
                    paragraphs.addAll(0, detail.getParagraphList());
                    adapter.notifyDataSetChanged();
                }
                if (TextUtils.isEmpty(titleEdit.getText()) && !TextUtils.isEmpty(detail.getTitle())) {
                    titleEdit.setText(detail.getTitle());
                }
            } else {
                RequestHelper.showResultError(ArticleEditActivity.this, result);
            }
        }
    }

    /**
     * Reads the linked movement's detail and its circle's album, which the picture picker offers.
     */
    private class MovementTask extends AsyncTask<Void, Void, Object[]> {

        private final Movement linked;

        MovementTask(Movement linked) {
            this.linked = linked;
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            RequestResult detail = ActivityApi.getActivityDetail(ArticleEditActivity.this,
                    SessionManager2.getUserId(session), linked.getId());
            MovementInfo info = null;
            MovementAlbumList album = null;
            if (detail != null && detail.isSuccess() && detail.getData() instanceof MovementInfo) {
                info = (MovementInfo) detail.getData();
                if (info.getCircleInfo() != null && !TextUtils.isEmpty(info.getCircleInfo().getId())) {
                    RequestResult photos = ActivityApi.getAlbumPhotoList(ArticleEditActivity.this,
                            info.getCircleInfo().getId(), 1, ALBUM_PAGE_SIZE);
                    if (photos != null && photos.isSuccess() && photos.getData() instanceof MovementAlbumList) {
                        album = (MovementAlbumList) photos.getData();
                    }
                }
            }
            return new Object[] { info, album };
        }

        @Override
        protected void onPostExecute(Object[] loaded) {
            // A later pick replaces this one.
            if (linked != movement && (movement == null || !TextUtils.equals(linked.getId(), movement.getId()))) {
                return;
            }
            movementInfo = (MovementInfo) loaded[0];
            circleAlbum = (MovementAlbumList) loaded[1];
        }
    }

    private class ParagraphAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paragraphs.size();
        }

        @Override
        public Object getItem(int position) {
            return paragraphs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(ArticleEditActivity.this, R.layout.item_article_paragraph, null);
            }
            ArticleParagraph paragraph = paragraphs.get(position);
            ImageView image = (ImageView) view.findViewById(R.id.iv_image);
            String url = paragraph.getParagraphImgUrl();
            if (TextUtils.isEmpty(url)) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayPlainImageChecked(ArticleEditActivity.this, image,
                        isRemote(url) || url.startsWith("file://") ? url : "file://" + url);
            }
            TextView text = (TextView) view.findViewById(R.id.tv_text);
            String content = paragraph.getParagraphText();
            if (HtmlUtils.isHtml(content)) {
                text.setText(Html.fromHtml(content));
            } else {
                text.setText(content);
            }
            View delete = view.findViewById(R.id.iv_delete);
            delete.setTag(position);
            delete.setOnClickListener(ArticleEditActivity.this);
            return view;
        }
    }
}
