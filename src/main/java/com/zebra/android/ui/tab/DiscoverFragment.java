/*
 * Shows a pull-to-refresh, paged list of discover pushes that mixes movement cards and article
 * cards, filtered by a category and label keyword picked in a slide-in label panel. Every load
 * goes through startLoad, which runs at most one PageLoadTask at a time. The task may first
 * publish a cached first page and then the server page, and applyPage on the UI thread replaces or
 * extends pushList, which DiscoverAdapter reads directly. pageData holds the last applied page,
 * whose cursor and has-next flag drive LoadMoreController's load-more callback. pushList,
 * pageData, the picker and the load controller are saved to the Bundle, and onCreate skips the
 * first network load when that state comes back.
 */
package com.zebra.android.ui.tab;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.article.ArticleDetailWebActivity;
import com.zebra.android.bo.Article;
import com.zebra.android.bo.DiscoverPush;
import com.zebra.android.bo.DiscoverPushPageListEntry;
import com.zebra.android.bo.Label;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.ui.LabelDiscoverPushActivity;
import com.zebra.android.ui.MovementLabelPicker;
import com.zebra.android.ui.MovementOperationActivity;
import com.zebra.android.ui.StatusBarHelper;
import com.zebra.android.ui.ZebraActivity;
import com.zebra.android.ui.base.BaseFragment;
import com.zebra.android.ui.lightui.LoadMoreController;
import com.zebra.android.util.AppConfig;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.LabelsView;

import app.account.AppEvent;
import app.account.AuthActions;
import app.account.EventListener;
import app.account.EventPoster;
import app.account.Language;
import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.DiscoverApi;

import app.http.RequestResult;

import common.ScreenUtils;
import executor.BackgroundExecutor;
import session.Session;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.zebra.android.util.MovementViewHelper;
import com.zebra.android.movement.CollectHelper;

public class DiscoverFragment extends BaseFragment implements ListView.OnItemClickListener,EventListener {


    @BindView(R.id.iv_movement_dynamic)
    ImageView iv_movement_dynamic;
    @BindView(R.id.listview)
    ListView mListView;
    @BindView(R.id.pulltorefresh_layout)
    PtrClassicFrameLayout mPtrFrame;

    /**
     * The adapter keeps this same list object, so it is only changed in place (clear/addAll) and
     * never reassigned; otherwise the adapter would stop seeing updates.
     */
    private final List<DiscoverPush> pushList = new ArrayList<>();
    /**
     * The last page applied; its getLastId is the cursor for the next page and getHasNext gates
     * load-more. It is null until the first page arrives, or after a restore that saved none.
     */
    private DiscoverPushPageListEntry pageData;
    /**
     * Non-null while a load is running; startLoad uses it to drop or cancel overlapping loads, and
     * onPostExecute sets it back to null.
     */
    private PageLoadTask loadTask;
    private LoadMoreController lightUiHelper;
    private DiscoverAdapter adapter;
    private Session account;
    @BindView(R.id.iv_label)
    ImageView iv_label;
    /**
     * Filter values sent with each page request; doInBackground reads them on the worker thread,
     * and they are copied from the picker before each load.
     */
    private int selectedCategory = 0;
    private String selectedKeyword = "";
    /**
     * Passed to the picker as the largest number of labels the user may select at once.
     */
    private static final int MAX_LABELS = 4;
    @BindView(R.id.viewstub_label_list)//标签容器
    ViewStub viewStub;



    @BindView(R.id.pulltorefresh_layout_empty)
    View pulltorefresh_layout_empty;

    /**
     * 筛选标签Picker
     */
    private MovementLabelPicker labelFilter;
    /**
     * Stays null until the first showLabelPanel inflates the ViewStub.
     */
    private View labelPanel;//标签视图
    /**
     * Created lazily in initAnimations; the end of outAnimation is where the panel is really
     * hidden and a changed filter is reloaded.
     */
    Animation inAnimation;//进入动画
    Animation outAnimation;//退出动画
    private MovementLabelPicker.OnClassSelectedListener labelChangeListener;
    private MovementLabelPicker.OnClassesLoadedListener labelsChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; isSpecialUser and the collect click both use it.
        account = SessionManager.getSession(getActivity());
        lightUiHelper = new LoadMoreController(getActivity(), savedInstanceState);
        //标签Picker分类选中监听
        labelChangeListener = new MovementLabelPicker.OnClassSelectedListener() {
            @Override
            public void onClassSelected(final MovementClass clazz) {
                //读取选中父标签的图片加载
                if(iv_label!=null){
                    // iv_label is null until onCreateView binds the views, so a callback that
                    // fires earlier only skips the image.
                    ImageLoaderHelper.displayLoadingPlaceholder(getActivity(), iv_label, clazz.getImageUrl());
                }
            }
        };
        //标签Picker分类加载监听
        labelsChangeListener = new MovementLabelPicker.OnClassesLoadedListener() {
            @Override
            public void onClassesLoaded(final List<MovementClass> classes) {
                //读取第一个分类的图片
                if(iv_label!=null&&!classes.isEmpty()){
                    ImageLoaderHelper.displayLoadingPlaceholder(getActivity(), iv_label, classes.get(0).getImageUrl());
                }
            }
        };
        // Created before the restore branch, since loadPage reads the selected class and labels
        // from it.
        labelFilter = new MovementLabelPicker(getActivity(), true, labelChangeListener, labelsChangeListener);

        // With saved state, the restored list and page are shown and no request is made here.
        if (savedInstanceState != null) {//恢复数据
            final List<DiscoverPush> list = savedInstanceState.getParcelableArrayList("state_listdata");
            if (list != null && !list.isEmpty()) {
                pushList.addAll(list);
            }
            pageData = savedInstanceState.getParcelable("state_data");
        } else {
            // No page and refresh false gives lastId 0, so the task first publishes the cached
            // first page and then the server page.
            loadPage(null, false);//首次加载
        }
        adapter = new DiscoverAdapter(getActivity(), pushList);
        // Restores the picker's own selection from the same Bundle.
        labelFilter.onCreate(savedInstanceState);//恢复分类Picker
        //加载更多监听
        lightUiHelper.setLoadMoreCondition(new LoadMoreController.LoadMoreCondition() {
            @Override
            public boolean tryLoadMore() {
                boolean result = false;
                if (pageData != null && pageData.getHasNext()) {
                    // 加载更多的操作
                    loadPage(pageData, false);
                    result = true;
                }
                return result;
            }
        });
        // Needed for onEvent; the matching unregister is in onDestroy.
        EventPoster.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the list before the fragment goes away.
        mListView.setAdapter(null);
        EventPoster.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存数据
        if (!pushList.isEmpty()) {
            // The cast holds because pushList is created as an ArrayList; the list is only saved
            // when it has items, so an empty restore leaves pushList empty.
            outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>) pushList);
        }
        if (pageData != null) {
            outState.putParcelable("state_data", pageData);
        }
        lightUiHelper.saveState(outState);
        labelFilter.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the fragment framework attaches the returned view.
        final View view = inflater.inflate(R.layout.fragment_discover3, null);
        ButterKnife.bind(this, view);
        mListView.setBackgroundColor(getResources().getColor(R.color.bg_grey));
        mListView.setOnItemClickListener(this);
        final com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoaderHelper.getImageLoader(getActivity());//获取图片加载器
        // The two true flags pause image loading while the list scrolls and while it flings.
        mListView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(imageLoader, true, true));
        mListView.setAdapter(adapter);//设置适配器
        // Attached after the adapter is set so the controller can drive load-more from this list.
        lightUiHelper.attachListView(mListView);
        // Lets horizontal swipes pass through instead of starting a pull.
        mPtrFrame.disableWhenHorizontalMove(true);
        //下拉刷新
        mPtrFrame.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // refresh true makes lastId 0 with no cache step, so the first page replaces the
                // whole list.
                loadPage(null, true);
            }
        });

        //限定用户开放入口
        iv_movement_dynamic.setVisibility(isSpecialUser() ? View.VISIBLE : View.GONE);
        StatusBarHelper.setupStatusBarView(getContext(), view.findViewById(R.id.view_status_bar));
        return view;
    }

    /**
     * Reached through the view binding's debouncing listeners for these three ids.
     */
    @OnClick({R.id.iv_label, R.id.iv_movement_dynamic, R.id.tv_choose_all})
    public void OnClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_label: {//选择标签按钮
                // Toggles: a visible panel is hidden; otherwise it opens only once the picker has
                // parent labels to show.
                if (labelPanel != null && labelPanel.getVisibility() == View.VISIBLE) {
                    hideLabelPanel();
                } else if (labelFilter.getParentLabels() != null && !labelFilter.getParentLabels().isEmpty()) {
                        showLabelPanel();
                    }
                break;
            }
            case R.id.iv_movement_dynamic://运动
                MovementOperationActivity.start(getActivity());
                break;
            // Clears the picker selection and loads with it. Because refresh is true, the list is
            // reloaded from the first page.
            case R.id.tv_choose_all:
                labelFilter.reset();
                loadPage(pageData,true);
                break;
            default:
                break;
        }
    }

    /**
     * 展示筛选标签容器
     */
    private void showLabelPanel() {
        // A ViewStub can inflate only once, so this setup runs on the first show and labelPanel is
        // reused afterwards.
        if (viewStub != null && labelPanel == null) {
            labelPanel = viewStub.inflate();
            LinearLayout labelContainer = (LinearLayout) labelPanel.findViewById(R.id.ll_labels);
            LabelsView labelClassContainer = (LabelsView) labelPanel.findViewById(R.id.label_class);
            labelPanel.findViewById(R.id.tv_ok).setOnClickListener(labelPanelClickListener);
            labelPanel.findViewById(R.id.tv_reset).setOnClickListener(labelPanelClickListener);
            // Giving the bottom bar its own listener keeps its taps from reaching the panel root,
            // whose click closes the panel.
            labelPanel.findViewById(R.id.rl_bottom).setOnClickListener(labelPanelClickListener);
            // A tap on the panel background outside the inner content closes it.
            labelPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideLabelPanel();
                }
            });
            initAnimations();//初始化动画
            labelFilter.bindViews(labelContainer, labelClassContainer);
            labelFilter.setMaxSelectCount(MAX_LABELS);
        }
        // The panel is shown only when labels exist, but the tab bar is hidden in every case.
        if (!labelFilter.getParentLabels().isEmpty()) {
            labelPanel.setVisibility(View.VISIBLE);
            labelPanel.findViewById(R.id.ll_label).startAnimation(inAnimation);
        }
        //隐藏掉底部按钮
        ((ZebraActivity) getActivity()).hideTabBar();//底部tabbar
    }

    /**
     * 隐藏标签容器
     */
    private void hideLabelPanel() {
        // Only starts the slide-out; the panel is set GONE, the tab bar comes back and any reload
        // runs when outAnimation ends.
        labelPanel.findViewById(R.id.ll_label).startAnimation(outAnimation);
    }

    /**
     * 标签容器底部按钮点击监听
     */
    private View.OnClickListener labelPanelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.tv_ok: {
                    // Copies the selection and then closes; the reload itself runs at the end of
                    // the closing animation, and only when the picker reports a change.
                    selectedCategory = labelFilter.getSelectedClassId();//选择父标签的id
                    selectedKeyword = labelFilter.getSelectedLabelIds();//选择父标签的子标签
                    hideLabelPanel();
                    break;
                }
                case R.id.tv_reset:
                    labelFilter.reset();
                    // Marking the picker changed makes the next close of the panel reload with the
                    // cleared filter.
                    labelFilter.setChanged(true);//执行重置后重新请求网络数据
                    break;
                default:
                    break;
            }
        }
    };

    private void initAnimations() {
        // Each animation is loaded once and reused on every open and close.
        if (inAnimation == null) {
            inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
        }
        if (outAnimation == null) {
            outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Runs after every close, whether from tv_ok, the background tap or the
                    // iv_label toggle.
                    labelPanel.setVisibility(View.GONE);
                    ((ZebraActivity) getActivity()).showTabBar();//底部tabbar
                    //筛选条件改变加载数据
                    if (labelFilter != null && labelFilter.isChanged()) {
                        selectedCategory = labelFilter.getSelectedClassId();
                        selectedKeyword = labelFilter.getSelectedLabelIds();
                        startLoad(pageData, true, true);
                        labelFilter.setChanged(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 开始加载
     *
     * @param lastPage 上次加载的页面数据
     * @param refresh  是否刷新
     */
    private void loadPage(final DiscoverPushPageListEntry lastPage, final boolean refresh) {
        // The filter is taken from the picker's current selection on every call, so refresh and
        // load-more use what the picker holds at that moment.
        selectedCategory=labelFilter.getSelectedClassId();
        selectedKeyword=labelFilter.getSelectedLabelIds();
        startLoad(lastPage, refresh, false);
    }

    /**
     * If a task is running, it is cancelled when cancelRunning is true; otherwise the request is
     * dropped and nothing new starts. lastId is 0 for a refresh or when there is no earlier page,
     * else the earlier page's getLastId; for example, loading more after a page whose last id is
     * 57 requests with lastId 57, while a refresh after that same page requests with 0.
     */
    private void startLoad(final DiscoverPushPageListEntry lastPage, final boolean refresh, final boolean cancelRunning) {
        if (loadTask != null) {
            if (cancelRunning) {
                loadTask.cancel(true);
            } else {
                return;
            }
        }
        long lastId = 0;
        if (!refresh && lastPage != null) {
            lastId = lastPage.getLastId();
        }
        // From API 11 the task runs on the shared BackgroundExecutor; older versions fall back to
        // plain execute.
        if (Build.VERSION.SDK_INT >= 11) {
            loadTask = new PageLoadTask(lastId, refresh);
            loadTask.executeOnExecutor(BackgroundExecutor.getExecutor());
        } else {
            loadTask = new PageLoadTask(lastId, refresh);
            loadTask.execute();
        }
    }

    /**
     * lastId 0 means a first page: the list is cleared and then filled. Any other value appends
     * the new items. On the first load this runs twice with lastId 0, once for the cache and once
     * for the server, so the server page replaces the cached items instead of adding to them.
     */
    private void applyPage(final long lastId, final DiscoverPushPageListEntry page) {
        pageData = page;
        if (lastId == 0) {
            pushList.clear();
        }
        pushList.addAll(page.getPushList());
        // When the list is empty the empty view is shown and pull-to-refresh is turned off; with
        // items, the empty view is hidden and pull-to-refresh is turned back on.
        pulltorefresh_layout_empty.setVisibility(pushList.isEmpty() ? View.VISIBLE : View.GONE);
        pulltorefresh_layout_empty.setEnabled(pushList.isEmpty() ? false : true);
        mPtrFrame.setEnabled(pushList.isEmpty() ? false : true);
        adapter.notifyDataSetChanged();
        // A replaced list scrolls back to the top; appended pages keep the current position.
        if (lastId == 0) {
            mListView.setSelection(0);
        }
    }

    private class PageLoadTask extends AsyncTask<Void, Object, RequestResult> {

        /**
         * Number of items asked for in each page request.
         */
        private static final int PAGE_SIZE = 10;
        private final long lastId;
        private final boolean refresh;

        public PageLoadTask(final long lastId, final boolean refresh) {
            this.lastId = lastId;
            this.refresh = refresh;
        }

        @Override
        protected void onProgressUpdate(final Object... values) {
            super.onProgressUpdate(values);
            if (values[0] instanceof DiscoverPushPageListEntry) {
                final DiscoverPushPageListEntry page = (DiscoverPushPageListEntry) values[0];
                // A refresh is always applied as a first page, so it replaces the list.
                applyPage(refresh ? (long) 0 : lastId, page);
            }
        }

        @Override
        protected void onPostExecute(final RequestResult result) {
            super.onPostExecute(result);
            // A cancelled task skips this, so it neither finishes the pull-to-refresh nor clears
            // loadTask, which the task that replaced it now holds.
            if (!isCancelled()) {
                mPtrFrame.refreshComplete();
                loadTask = null;
                // A failed first page turns load-more off; a failed later page shows the
                // load-failed state so the user can try again.
                if (result == null || !result.isSuccess()) {
                    if (lastId == 0) {
                        lightUiHelper.setHasMore(false);
                    } else {
                        lightUiHelper.showLoadFailed();
                    }
                } else {
                    final DiscoverPushPageListEntry page = (DiscoverPushPageListEntry) result.getData();
                    if (page != null) {
                        // On success, load-more stays on only while the server reports another
                        // page.
                        lightUiHelper.setHasMore(page.getHasNext());
                    }
                }
            }
        }

        @Override
        protected RequestResult doInBackground(final Void... params) {
            // Stops at once when cancelled before starting work.
            if (isCancelled()) {
                return null;
            }
            // Only the first, non-refresh load of page one publishes the cached copy first, so the
            // list has content before the network answers.
            if (lastId == 0 && !refresh) {
                final RequestResult cachedResult = DiscoverApi.getDiscoverPagePush(getActivity());
                if (cachedResult != null && cachedResult.isSuccess()) {
                    publishProgress(cachedResult.getData());
                }
            }
            // Uses the filter fields as they are when this line runs, on the worker thread.
            final RequestResult result = DiscoverApi.getDiscoverPagePushPage(getActivity(), selectedCategory, selectedKeyword, lastId, PAGE_SIZE);
            if (result != null && result.isSuccess()) {
                // Results are published as progress so applyPage runs on the UI thread, both for
                // the cached page and for this one.
                publishProgress(result.getData());
            }
            return result;
        }
    }

    /**
     * Reads the fragment's pushList directly, so notifyDataSetChanged is enough after applyPage
     * changes it.
     */
    public class DiscoverAdapter extends BaseAdapter {

        private final List<DiscoverPush> items;
        private final Activity activity;
        private static final int VIEW_TYPE_MOVEMENT = 0;
        private static final int VIEW_TYPE_ARTICLE = 1;
        /**
         * One buffer reused for every English article row; it is cleared before each use.
         */
        private final List<String> labelNames = new ArrayList<>();

        public DiscoverAdapter(final Activity activity, final List<DiscoverPush> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(final int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getItemViewType(final int position) {
            // Type 1 is a movement; any other type is shown as an article.
            return items.get(position).getType() == 1 ? VIEW_TYPE_MOVEMENT : VIEW_TYPE_ARTICLE;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of types above, so the list only hands back a recycled row of
            // the same type and the holder casts in the fill methods stay valid.
            return 2;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup container) {
            final DiscoverPush item = items.get(position);
            return getItemViewType(position) == VIEW_TYPE_MOVEMENT ? bindMovementView(item.getMovement(), position, convertView) : bindArticleView(item.getArticle(), position, convertView);
        }

        private View bindMovementView(final Movement movement, final int position, final View convertView) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(activity, R.layout.item_movement_discover, null);
            }
            fillMovementView(movement, position, view);
            return view;
        }

        private void fillMovementView(final Movement movement, final int position, final View view) {
            MovementViewHolder vh;
            // The holder is stored in the row's tag, so the findViewById lookups run once per
            // inflated row.
            if (view.getTag() == null) {
                vh = new MovementViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (MovementViewHolder) view.getTag();
            }
            vh.titleView.setText(movement.getTitle());
            final CharSequence detailText = MovementViewHelper.buildDetailText(activity, movement);
            vh.feeView.setText(detailText);
            // Shows at most three labels for the movement.
            MovementViewHelper.bindLabels(vh.labelLayout, 3, movement, itemClickListener);
            vh.collectView.setText(String.valueOf(movement.getCollectionTimes()));
            vh.msgView.setText(MovementViewHelper.getDateTimeText(activity, movement));
            vh.readNumberView.setText(String.valueOf(movement.getActivityPageView()));
            vh.commentView.setText(String.valueOf(movement.getCommentCount()));//评论
            MovementViewHelper.loadMovementImageNoCache(activity, vh.coverView, movement, position);
        }

        private View bindArticleView(final Article article, final int position, final View convertView) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(activity, R.layout.item_discover_article, null);
            }
            fillArticleView(article, position, view);
            return view;
        }

        private void fillArticleView(final Article article, final int position, final View view) {
            ArticleViewHolder vh;
            if (view.getTag() == null) {
                vh = new ArticleViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (ArticleViewHolder) view.getTag();
            }
            // Requests a sized variant of the article image URL before loading it.
            final String url = ImageLoaderHelper.appendSizeSuffix(article.getArticleImgUrl(), true);
            ImageLoaderHelper.displayMovementFallback(activity, vh.coverView, url, position);
            //是否官方发布的文章
            if (!article.isOfficialrelease()) {
                vh.publisherIconView.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayAvatar(activity, vh.iconView, article.getUserIconUrl());
                vh.iconView.setOnClickListener(itemClickListener);
                vh.iconView.setTag(article);
                vh.vipView.setVisibility(article.isVip() ? View.VISIBLE : View.INVISIBLE);
            } else {
                vh.publisherIconView.setVisibility(View.GONE);
            }
            //标签
            if (Language.fromContext(activity) == Language.EN) {
                labelNames.clear();
                // Takes at most three labels and skips the loop when the list is null.
                for (int i = 0; article.getLabelList() != null && i < article.getLabelList().size() && i < 3; i++) {
                    final Label label = (Label) article.getLabelList().get(i);
                    labelNames.add(label.getName());
                }
                vh.labelsView.setLabels(labelNames);
                int cnt = vh.labelsView.getChildCount();
                for (int i = 0; i < cnt; i++) {
                    // Each created child gets the matching Label under the R.id.labels key, which
                    // labelClickListener reads.
                    vh.labelsView.getChildAt(i).setTag(R.id.labels, article.getLabelList().get(i));
                }
                vh.labelsView.setOnLabelClickListener(labelClickListener);
            } else {
                // Recycled rows may still show labels from an earlier article, so all three are
                // hidden and unhooked before the new ones are set.
                for (TextView l : vh.labelViews) {
                    l.setVisibility(View.GONE);
                    l.setOnClickListener(null);
                }
                if (article.getLabelList() != null) {
                    for (int i = 0; i < article.getLabelList().size() && i < 3; i++) {
                        final Label label = (Label) article.getLabelList().get(i);
                        vh.labelViews[i].setText(label.getName());
                        vh.labelViews[i].setVisibility(View.VISIBLE);
                        vh.labelViews[i].setTag(label);
                        vh.labelViews[i].setOnClickListener(itemClickListener);
                    }
                }
            }
            vh.titleView.setText(article.getTitle());
            //浏览量
            vh.readView.setText(String.valueOf(article.getArticlePageView()));
            // A positive activity id adds a movement chip; its tag is a small Movement holding
            // only the id and theme, and the rl_movement_info click opens it.
            if (article.getActivityId2() != null && Integer.parseInt(article.getActivityId2()) > 0) {
                final Movement movement = new Movement();
                movement.setId(String.valueOf(article.getActivityId2()));
                movement.setTheme(article.getActivityTitle());
                final StringBuffer tempSb = new StringBuffer();
                tempSb.append(activity.getString(R.string.im_movement)).append("  ").append(movement.getTitle());
                vh.movementThemeView.setText(tempSb);
                vh.movementInfoView.setVisibility(View.VISIBLE);
                vh.movementThemeView.setVisibility(View.VISIBLE);
                vh.movementInfoView.setOnClickListener(itemClickListener);
                vh.movementInfoView.setTag(movement);
            } else {
                vh.movementInfoView.setVisibility(View.GONE);
                vh.movementThemeView.setVisibility(View.GONE);
            }
        }

        /**
         * Opens the label screen only when the tapped child carries a Label under R.id.labels.
         */
        private final LabelsView.OnLabelClickListener labelClickListener = new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(final View label, final String labelText, final int position) {
                final Object tag = label.getTag(R.id.labels);
                if (tag instanceof Label) {
                    final Label l = (Label) tag;
                    LabelDiscoverPushActivity.startWithLabel(activity, l);
                }
            }
        };

        public class ArticleViewHolder {
            ImageView coverView;
            ImageView iconView;
            TextView titleView;
            TextView readView;
            LabelsView labelsView;
            /**
             * Three slots, matching the limit of three labels used when filling them.
             */
            TextView[] labelViews = new TextView[3];
            TextView movementThemeView;
            View movementInfoView;
            ImageView vipView;
            View publisherIconView;

            public ArticleViewHolder(final View root) {
                coverView = (ImageView) root.findViewById(R.id.iv_cover);
                iconView = (ImageView) root.findViewById(R.id.iv_icon);
                titleView = (TextView) root.findViewById(R.id.tv_title);
                readView = (TextView) root.findViewById(R.id.tv_read);
                labelsView = (LabelsView) root.findViewById(R.id.labels);
                labelViews[0] = (TextView) root.findViewById(R.id.tv_label1);
                labelViews[1] = (TextView) root.findViewById(R.id.tv_label2);
                labelViews[2] = (TextView) root.findViewById(R.id.tv_label3);
                movementThemeView = (TextView) root.findViewById(R.id.tv_movement_theme);
                movementInfoView = root.findViewById(R.id.rl_movement_info);
                // 文章 V 标
                vipView = (ImageView) root.findViewById(R.id.iv_vip);
                publisherIconView = root.findViewById(R.id.iv_publisher_icon);
            }
        }

        public class MovementViewHolder {
            TextView titleView;
            TextView msgView;/*信息*/
            TextView feeView;/*费用*/
            TextView collectView;/*收藏*/
            View labelLayout;/*标签容器*/
            TextView commentView;/*评论数*/
            TextView readNumberView;/*浏览量*/
            ImageView coverView;/*封面*/

            public MovementViewHolder(final View root) {
                titleView = (TextView) root.findViewById(R.id.tv_title);
                msgView = (TextView) root.findViewById(R.id.tv_movement_msg);
                feeView = (TextView) root.findViewById(R.id.tv_fee);
                collectView = (TextView) root.findViewById(R.id.tv_collect);
                commentView = (TextView) root.findViewById(R.id.tv_comment_number);
                readNumberView = (TextView) root.findViewById(R.id.tv_read_number);
                coverView = (ImageView) root.findViewById(R.id.iv_movement_cover);
                labelLayout = root.findViewById(R.id.ll_label);

                //设置宽高
                final int width = ScreenUtils.getScreenWidth(activity);
                // Keeps the cover at a 353:180 ratio of the screen width; for a 1080 px screen,
                // 1080 × 180 / 353 gives 550 px after integer division.
                final int height = width * 180 / 353;
                final RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(width, height);
                coverView.setLayoutParams(l);
            }
        }

        /**
         * Routes taps by view id; anything not matched opens the label screen, chosen by whether
         * the view's tag is a Movement or a Label.
         */
        private final View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.rl_movement_info://活动信息详情
                        final Movement movement = (Movement) v.getTag();
                        if (movement != null) {
                            MovementActivity.launch(activity, movement);
                        }
                        break;
                    case R.id.iv_icon://聊天
                        final Article article = (Article) v.getTag();
                        SessionManager.openChat(activity, article.getPublisherUserId(), article.getPublisherUserName());
                        break;
                    case R.id.ll_collect://收藏
                        final Movement collectTarget = (Movement) v.getTag();
                        // Collecting needs a signed-in user; otherwise the login prompt is shown
                        // instead.
                        if (SessionManager2.hasUser(account)) {
                            CollectHelper.toggleCollect(activity, collectTarget, new CollectHelper.CollectTextIconUpdater(v));
                        } else {
                            AuthActions.promptLogin(activity);
                        }
                        break;
                    default:
                        final Object tag = v.getTag();
                        if (tag instanceof Movement) {
                            final Movement m = (Movement) tag;
                            LabelDiscoverPushActivity.startWithMovement(activity, m);
                        } else if (tag instanceof Label) {
                            final Label l = (Label) tag;
                            LabelDiscoverPushActivity.startWithLabel(activity, l);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Drops a tap that comes too soon after the previous one.
        if (AppConfig.isFastDoubleClick()) {
            return;
        }
        final Object item = parent.getItemAtPosition(position);
        if (item != null) {
            final DiscoverPush push = (DiscoverPush) item;
            // A push with a movement opens the movement, even if it also carries an article.
            if (push.getMovement() != null) {
                MovementActivity.launch(getActivity(), push.getMovement());
            } else if (push.getArticle() != null) {
                final Article article = push.getArticle();
                ArticleDetailWebActivity.start(getActivity(), article);
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        // The movement entry's visibility is checked again whenever the user changes.
        if (event instanceof AppEvent.UserEvent) {
            //限定用户开放入口
            iv_movement_dynamic.setVisibility(isSpecialUser() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the session has a user whose id equals one of the three fixed ids below.
     */
    private boolean isSpecialUser() {
        return SessionManager2.hasUser(account)
         && (SessionManager2.getUserId(account).equals("6880816080")
                        || SessionManager2.getUserId(account).equals("2250941499")
                        || SessionManager2.getUserId(account).equals("4733710083"));
    }
}
