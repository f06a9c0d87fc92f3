/*
 * Shows the signed-in user's own articles, or their draft box, as a refreshable list, with
 * contentType choosing the mode. loadData reports data through a callback: in draft mode it first
 * reads drafts from the local store, then asks the server for the page after lastArticleId,
 * tagging each payload "Draft" or "Article". onDataLoaded routes those payloads to setDraftList or
 * bindPageData, which rebuilds articleList, merges the drafts and sorts everything by creation
 * time before the adapter redraws. Results from the photo picker, editor and detail screens can
 * switch the mode in place, clear all state and reload from the first page.
 */
package com.zebra.android.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import com.zebra.android.bo.Article;
import com.zebra.android.bo.ArticlePageListEntry;
import com.zebra.android.bo.Movement;
import com.zebra.android.data.ArticleLocalStore;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.ui.lightui.EmptyViewConfig;
import com.zebra.android.ui.photo.PhotoAlbumActivity;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;

import alert.ConfirmDialog;

import app.api.ArticleApi;

import common.ScreenUtils;

import app.dialog.DialogBuilder;

import executor.BackgroundExecutor;

import app.http.RequestResult;

import task.BaseAsyncTask;
import task.ListDataCallback;

import session.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyPaperActivity extends RefreshListActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener,
        TopTitleView.TopTitleClickListener {

    /**
     * Request codes passed to started screens and matched in onActivityResult; each value must
     * stay distinct.
     */
    public static final int REQUEST_CODE_PICK_PHOTO = 114;
    public static final int REQUEST_CODE_EDIT_ARTICLE = 115;
    public static final int REQUEST_CODE_REFRESH = 116;
    public static final int REQUEST_CODE_DETAIL = 117;

    /**
     * Values for contentType. They are also sent to the server as the list type and carried in the
     * "contant_type" extra.
     */
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_DRAFT = 2;
    private static final int PAGE_SIZE = 10;

    private ImageView writePaperButton;

    /**
     * Last page returned by the server. Its last id and has-next flag drive paging, and null means
     * nothing has loaded since the last reset.
     */
    private ArticlePageListEntry pageEntry;
    /**
     * Id after which the next server page starts. A value of 0 means the list is being rebuilt
     * from the top, and bindPageData checks for it to clear the list and re-add drafts.
     */
    private long lastArticleId;
    private Session session;

    /**
     * Drafts read from local storage, merged into articleList only when the list is rebuilt.
     */
    private final List<Article> draftList = new ArrayList<Article>();
    /**
     * Backing list shared by reference with the adapter, so it is changed in place and each change
     * is followed by notifyDataSetChanged rather than replacing the list.
     */
    private final List<Article> articleList = new ArrayList<Article>();
    private ArticleAdapter adapter;

    private int contentType;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyPaperActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 获取类型参数
        contentType = getIntent().getIntExtra("contant_type", TYPE_NORMAL);

        super.onCreate(savedInstanceState);

        session = SessionManager.getSession(this);

        // 恢复状态
        if (savedInstanceState != null) {
            // On recreation the saved page, articles and drafts are restored, and the fresh load
            // below is skipped when a page was saved.
            pageEntry = savedInstanceState.getParcelable("state_data");
            ArrayList<Article> list = savedInstanceState.getParcelableArrayList("state_listdata");
            if (list != null) {
                articleList.addAll(list);
            }

            // 恢复草稿箱
            List<Article> draftList = savedInstanceState.getParcelableArrayList("state_listdata1");
            if (draftList != null) {
                this.draftList.addAll(draftList);
            }
        }

        adapter = new ArticleAdapter(this, articleList);

        initViews(savedInstanceState);
        // Loads the first page when there is no saved state or no saved page, such as on a first
        // launch or when state was saved before any page arrived.
        if (savedInstanceState == null || pageEntry == null) {
            loadPage(1, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paper_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        updateTitleBar();

        writePaperButton = (ImageView) findViewById(R.id.iv_write_paper);
        // Writing starts with the photo picker, whose result comes back under
        // REQUEST_CODE_PICK_PHOTO.
        writePaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 写文章
                PhotoAlbumActivity.startForResult(activity, 30, REQUEST_CODE_PICK_PHOTO);
            }
        });
    }

    /**
     * Draft mode shows the draft-box title with no right button. Normal mode offers a draft-box
     * button, whose clicks reach onTitleBarClick.
     */
    private void updateTitleBar() {

        TopTitleView titleBar = (TopTitleView) findView(R.id.title_bar);
        if (contentType == TYPE_DRAFT) {
            titleBar.setTitle(R.string.draft_box);
            titleBar.hideRightButton();
        } else {
            titleBar.setTitle(R.string.my_paper);
            titleBar.setRightButtonText(R.string.draft_box);
            titleBar.setTopTitleViewClickListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Empty lists and a null page are left out, so onCreate restores nothing for them. The
        // casts hold because both fields are created as ArrayList.
        if (!this.articleList.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<Article>) this.articleList);
        }
        if (!this.draftList.isEmpty()) {
            outState.putParcelableArrayList("state_listdata1", (ArrayList<Article>) this.draftList);
        }
        if (this.pageEntry != null) {
            outState.putParcelable("state_data", this.pageEntry);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_PHOTO) {
                if (data == null) {
                    ScreenUtils.showToast(activity, R.string.select_pic_error);
                    return;
                }
                ArrayList<String> pathList = data.getStringArrayListExtra("constant_picture");

                // An absent or empty list of picked paths shows the same error as missing data and
                // does not open the editor.
                if (pathList == null || pathList.size() == 0) {
                    ScreenUtils.showToast(activity, R.string.select_pic_error);
                    return;
                }

                // 编辑文章
                ArticleEditActivity.startForResult(MyPaperActivity.this, pathList, REQUEST_CODE_EDIT_ARTICLE);

            } else if (requestCode == REQUEST_CODE_EDIT_ARTICLE) {
                boolean flag;
                Intent tmpData = null;
                // 处理保存草稿、删除草稿的逻辑
                if (data != null && data.hasExtra("contant_flag")) {
                    flag = data.getBooleanExtra("contant_flag", false);
                    if (flag && contentType == TYPE_DRAFT) {
                        tmpData = new Intent();
                        tmpData.putExtra("contant_type", TYPE_NORMAL);
                        contentType = TYPE_NORMAL;
                    } else if (!flag && contentType != TYPE_DRAFT) {
                        tmpData = new Intent();
                        tmpData.putExtra("contant_type", TYPE_DRAFT);
                        contentType = TYPE_DRAFT;
                    }

                    if (tmpData != null) {
                        // The intent is replaced so later getIntent calls report the new mode.
                        // pageEntry and both lists are cleared so no rows from the old mode stay
                        // on screen while the reload runs.
                        setIntent(tmpData);
                        this.pageEntry = null;
                        draftList.clear();
                        articleList.clear();
                        adapter.notifyDataSetChanged();
                        updateTitleBar();
                    }
                }

                // Always reloads from the top after the editor closes, whether or not the mode
                // changed.
                loadPage(1, true);
            } else if (requestCode == REQUEST_CODE_REFRESH) {
                loadPage(1, true);
            } else if (requestCode == REQUEST_CODE_DETAIL) {
                // 处理保存草稿、删除草稿的逻辑
                if (data != null && data.hasExtra("contant_flag") && data.getBooleanExtra("contant_flag", false)) {
                    Intent tmpData = new Intent();
                    tmpData.putExtra("contant_type", TYPE_NORMAL);
                    contentType = TYPE_NORMAL;
                    this.setIntent(tmpData);
                    this.pageEntry = null;
                    draftList.clear();
                    articleList.clear();
                    adapter.notifyDataSetChanged();
                    updateTitleBar();
                }
                loadPage(1, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.iv_delete) {
            // Delete buttons carry their Article as the view tag, which the adapter sets on every
            // bind.
            final Article item = (Article) v.getTag();

            final DialogBuilder dialog = new DialogBuilder(this);
            dialog.setText(getString(R.string.sure_to_delete_article));
            dialog.setTitle("");
            dialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    dialog.dismiss();
                    // An article with no id exists only locally as a draft. It is removed from the
                    // store, keyed by its description, and from both lists without a network call.
                    // Articles with an id are deleted on the server.
                    if (TextUtils.isEmpty(item.getId())) {
                        ArticleLocalStore.deleteDraft(activity, item.getArticleDescription());
                        draftList.remove(item);
                        articleList.remove(item);
                        adapter.notifyDataSetChanged();
                    } else {
                        deleteArticle(item);
                    }
                }
            });
            dialog.show();
        } else if (viewId == R.id.rl_movement) {
            // The movement is stored under the rl_movement tag key by ViewHolder.bindMovement.
            Movement movement = (Movement) v.getTag(R.id.rl_movement);
            MovementActivity.launch(activity, movement);
        }
    }

    @Override
    protected boolean isListEmpty() {
        return articleList.isEmpty();
    }

    @Override
    protected void setupEmptyView(EmptyViewConfig config) {

        // Both modes show the same loading text and image; only the empty-list message differs.
        if (contentType != TYPE_DRAFT) {
            config.setMessages(R.string.common_loading, R.string.article_no_article);
        } else {
            config.setMessages(R.string.common_loading, R.string.article_no_draft);
        }
        config.setImage(R.drawable.chat_f215);
    }

    @Override
    protected void setupListView(ListView list) {
        list.setOnItemClickListener(this);

        list.setAdapter(adapter);
        list.setDividerHeight(0);
    }

    @Override
    public void onTitleBarClick(TopTitleView tb, View view, int code) {

        // Code 0 is the back button and code 1 is the draft-box button.
        if (code == 0) {
            // 返回
            this.finish();
        } else if (1 == code) {
            // 草稿箱

            Intent intent = new Intent(this, MyPaperActivity.class);
            // Opens the draft box as a new screen, then clears and reloads this one. contentType
            // is unchanged, so this screen stays the normal list.
            intent.putExtra("contant_type", TYPE_DRAFT);
            startActivity(intent);

            // 清空当前数据
            this.pageEntry = null;
            draftList.clear();
            articleList.clear();
            adapter.notifyDataSetChanged();
            updateTitleBar();

            loadPage(1, true);
        }
    }

    @Override
    protected int getNextPage() {
        // Returns 2 whenever the server reported a next page, and -1 otherwise, including before
        // any page has loaded. loadData pages by lastArticleId, so the number itself only affects
        // its pageNumber == 1 draft check.
        if (pageEntry != null && pageEntry.isHasNext()) {
            return 2;
        }
        return -1;
    }

    /**
     * Replaces the held drafts; a null list leaves them empty.
     */
    private void setDraftList(List<Article> draftList) {
        this.draftList.clear();
        if (draftList != null) {
            this.draftList.addAll(draftList);
        }
    }

    private void bindPageData(int requestPage, ArticlePageListEntry pageData) {
        pageEntry = pageData;
        // A zero id means loadData asked for the top of the list, so old rows are dropped; later
        // pages are appended instead.
        if (lastArticleId == 0) {
            // 下一页第一个值为空时清除列表
            articleList.clear();
        }

        List<Article> articles = pageData.getArticleList();
        if (articles != null) {
            articleList.addAll(articles);
        }

        // 绑定草稿箱数据
        if (lastArticleId == 0 && !draftList.isEmpty()) {
            // Drafts are appended only when the list is rebuilt, then everything is sorted newest first.
            // Drafts therefore sit among server articles by creation time, not in a block.
            articleList.addAll(draftList);
        }

        // The whole list is re-sorted after every page, so rows already shown can move when a new
        // page adds items.
        ArticleTimeComparator comparator = new ArticleTimeComparator();
        Collections.sort(articleList, comparator);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDataLoaded(int pageNumber, Object tag, Object... params) {
        // params[0] is the tag passed to onProgress in loadData, and params[1] is its payload:
        // either a draft list or a server page.
        String dataType = (String) params[0];

        if (dataType.equals("Draft")) {
            setDraftList((List<Article>) params[1]);
        } else {
            bindPageData(pageNumber, (ArticlePageListEntry) params[1]);
        }
    }

    @Override
    protected RequestResult loadData(ListDataCallback listDataCallback, int pageNumber, boolean refresh, Object tag) {
        // Reports data through the callback and leaves every list change to onDataLoaded.
        final String selfId = SessionManager2.getUserId(session);
        // 处理草稿箱
        if (TYPE_DRAFT == contentType && (refresh || pageNumber == 1 && draftList.isEmpty())) {
            List<Article> draft = ArticleLocalStore.getDrafts(this, selfId);
            listDataCallback.onProgress("Draft", draft);
        }

        // 处理普通文章

        // 获取下一页id
        if (!refresh && pageEntry != null) {
            // A non-refresh load with a saved page continues after that page's last id. A refresh
            // or first load restarts at 0.
            lastArticleId = pageEntry.getLastId();
        } else {
            lastArticleId = 0;
        }

        // contentType doubles as the server's list type, so draft mode also fetches server-side
        // items alongside the local drafts.
        RequestResult result = ArticleApi.getArticleList(activity, selfId, contentType, lastArticleId, PAGE_SIZE);

        // A null or failed result is not reported as data, but it is still returned to the caller.
        if (result != null && result.isSuccess()) {
            listDataCallback.onProgress("Article", (ArticlePageListEntry) result.getData());
        }

        return result;
    }

    @Override
    protected void onLoadFinished(RequestResult result) {

        if (result != null && !result.isSuccess()) {
            return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Article article = (Article) parent.getItemAtPosition(position);
        // Normal articles open in the web detail view. Drafts reopen in the editor, whose result
        // comes back under REQUEST_CODE_DETAIL.
        if (contentType != TYPE_DRAFT) {
            ArticleDetailWebActivity.start(activity, article);
        } else {
            ArticleEditActivity.startForResult(activity, article, true, REQUEST_CODE_DETAIL);
        }
    }

    /**
     * 删除文章
     * 
     * @param item
     */
    private void deleteArticle(Article item) {
        // API 11 and later run on the shared background executor; older versions use the default
        // execute.
        if (Build.VERSION.SDK_INT >= 11) {
            new DeleteArticleTask(item).executeOnExecutor(BackgroundExecutor.getExecutor(), new Void[0]);
        } else {
            new DeleteArticleTask(item).execute(new Void[0]);
        }
    }

    private class DeleteArticleTask extends BaseAsyncTask {

        private Article article;

        public DeleteArticleTask(Article article) {
            super(MyPaperActivity.this.activity);
            this.article = article;
        }

        protected RequestResult requestDelete(Void... params) {
            final String selfId = SessionManager2.getUserId(session);
            RequestResult result = ArticleApi.deleteArticle(MyPaperActivity.this.activity, selfId, article.getId());

            // When the server answers with a failure, its text is shown as a toast. The result is
            // returned either way for handleDeleteResult.
            if (result != null && result.isSuccess()) {
                return result;
            } else if (result != null) {
                ScreenUtils.showToast(MyPaperActivity.this.activity, result.getText());
            }
            return result;
        }

        protected void handleDeleteResult(RequestResult result) {
            super.onPostExecute(result);

            // Only a successful delete changes the list, and when it empties the list the empty
            // view is shown.
            if (result != null && result.isSuccess()) {
                try {
                    articleList.remove(article);
                    if (articleList.isEmpty()) {
                        updateEmptyView(true);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                    return;
                }
            }
        }

        @Override
        protected Object runInBackground(Object[] arg0) {
            return requestDelete((Void[]) arg0);
        }

        @Override
        protected void onPostExecute(Object arg0) {
            handleDeleteResult((RequestResult) arg0);
        }
    }

    private class ArticleTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTime((Article) lhs, (Article) rhs);
        }

        // 按创建时间倒序
        public int compareByTime(Article lhs, Article rhs) {
            // Sorts newest first: equal times give 0, and a later lhs gives -1. For example, lhs
            // 200 and rhs 100 give -1, so the article created at 200 sorts before the one at 100.
            if (lhs.getArticleCreateTime() == rhs.getArticleCreateTime()) {
                return 0;
            }
            if (lhs.getArticleCreateTime() - rhs.getArticleCreateTime() >= 0) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * 适配器
     */
    private static class ArticleAdapter extends BaseAdapter {
        /**
         * Same list object as the activity's articleList, so changes made there show here after
         * notifyDataSetChanged.
         */
        private final List<Article> articles;
        private final MyPaperActivity activity;

        public ArticleAdapter(MyPaperActivity activity, List<Article> articles) {
            this.articles = articles;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object getItem(int position) {
            return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when rows move after a sort or delete.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a new row is inflated and its holder attached as the tag only
            // when no view is offered for reuse.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_article, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Article item = (Article) getItem(position);

            // Cover choice: the sized image URL if non-empty, else the share URL, else the
            // no-cover placeholder. INVISIBLE keeps the cover's layout space.
            String imgUrl = ImageLoaderHelper.appendSizeSuffix(item.getArticleImgUrl(), true);
            if (!TextUtils.isEmpty(imgUrl)) {
                holder.coverImage.setVisibility(View.VISIBLE);
                holder.noCoverView.setVisibility(View.GONE);
                ImageLoaderHelper.displayMovementFallback(activity, holder.coverImage, imgUrl, position);
            } else if (!TextUtils.isEmpty(item.getArticleShareUrl())) {
                holder.coverImage.setVisibility(View.VISIBLE);
                holder.noCoverView.setVisibility(View.GONE);
                ImageLoaderHelper.displayMovementFallback(activity, holder.coverImage, item.getArticleShareUrl(), position);
            } else {
                holder.coverImage.setVisibility(View.INVISIBLE);
                holder.noCoverView.setVisibility(View.VISIBLE);
            }

            String titleText = item.getTitle();
            holder.titleText.setText(titleText);

            String pageViewText = activity.getString(R.string.article_read_number, item.getArticlePageView());
            holder.readCountText.setText(pageViewText);

            String publicTime = DateTextFormatter.formatFullDateSlash(item.getArticleCreateTime());
            holder.dateText.setText(publicTime);

            String likeCountText = activity.getString(R.string.article_like_number, item.getArticlePraiseCount());
            holder.likeCountText.setText(likeCountText);

            // An article tied to an activity gets a Movement built from its activity fields and
            // shown under a divider. Otherwise any movement view inflated earlier in this recycled
            // row is hidden.
            if (item.getActivityId2() != null) {
                Movement movement = new Movement();
                movement.setId(String.valueOf(item.getActivityId2()));
                movement.setTheme(item.getActivityTitle());
                movement.setHomeImgUrl(item.getActivityImgUrl());
                movement.setStartTime(item.getActivityStartingTime());
                movement.setEndTime(item.getActivityEndTime());

                holder.divider.setVisibility(View.VISIBLE);
                holder.bindMovement(activity, position, movement, activity);
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.hideMovement();
            }

            // Each bind resets the tag, so a recycled delete button always refers to the row's
            // current article when onClick reads it.
            holder.deleteButton.setTag(item);
            holder.deleteButton.setOnClickListener(activity);

            return convertView;
        }

        /**
         * @brief itemViewHolder
         * 
         */
        static class ViewHolder {

            ImageView deleteButton;
            ImageView coverImage;
            TextView titleText;
            TextView dateText;
            TextView readCountText;
            TextView likeCountText;
            View divider;
            View noCoverView;

            ViewStub movementStub;
            /**
             * Null until first needed. The stub is inflated at most once per row and reused after
             * that.
             */
            private View movementView = null;

            public ViewHolder(View converView) {
                deleteButton = (ImageView) converView.findViewById(R.id.iv_delete);
                coverImage = (ImageView) converView.findViewById(R.id.iv_cover);
                titleText = (TextView) converView.findViewById(R.id.tv_title);
                dateText = (TextView) converView.findViewById(R.id.tv_date);
                readCountText = (TextView) converView.findViewById(R.id.tv_read);
                likeCountText = (TextView) converView.findViewById(R.id.tv_like);
                divider = converView.findViewById(R.id.line);
                noCoverView = converView.findViewById(R.id.ll_no_cover);

                movementStub = (ViewStub) converView.findViewById(R.id.vs_movement);
            }

            /**
             * Does nothing if the stub was never inflated, since the row then has no movement view
             * to hide.
             */
            public void hideMovement() {
                if (movementView != null) {
                    movementView.setVisibility(View.GONE);
                }
            }

            public void bindMovement(Activity activity, int position, Movement movement, View.OnClickListener clickListener) {
                if (movementView == null) {
                    movementView = movementStub.inflate();
                }

                TextView movementTitle = (TextView) movementView.findViewById(R.id.tv_movement_title);
                TextView movementTime = (TextView) movementView.findViewById(R.id.tv_movement_date);
                ImageView movementImg = (ImageView) movementView.findViewById(R.id.iv_movement_cover);

                movementView.setVisibility(View.VISIBLE);

                String imgUrl = ImageLoaderHelper.appendSizeSuffix(movement.getHomeImgUrl(), true);
                ImageLoaderHelper.displayMovementFallback(activity, movementImg, imgUrl, position);

                movementTitle.setText(movement.getTitle());
                String dateText = DateTextFormatter.formatPeriodAuto(activity, movement.getStartTime(), movement.getEndTime());
                movementTime.setText(dateText);

                // The movement is tagged under rl_movement for onClick to read. clickListener is
                // the activity, so taps go to its onClick.
                movementView.setTag(R.id.rl_movement, movement);
                movementView.setOnClickListener(clickListener);
            }
        }
    }
}
