/*
 * Shows a paged list of discover pushes for one movement or one label, with two row kinds:
 * movement rows and article rows. The Movement or Label arrives as an intent extra and, after
 * recreation, comes back from the saved bundle along with the loaded rows and the last page entry.
 * On a fresh start the screen requests page 1 itself. After that, loadData builds each request
 * from a cursor taken from the last page entry, and onDataLoaded passes the page to appendPage,
 * which replaces the rows when the cursor is 0 and appends them otherwise. The adapter reads the
 * activity's own pushList, and its shared click listener opens movements, user profiles, or
 * another instance of this screen.
 */
package com.zebra.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.article.ArticleDetailWebActivity;
import com.zebra.android.bo.Article;
import com.zebra.android.bo.DiscoverPush;
import com.zebra.android.bo.DiscoverPushPageListEntry;
import com.zebra.android.bo.Label;
import com.zebra.android.bo.Movement;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.util.MovementViewHelper;
import com.zebra.android.view.LabelsView;
import com.zebra.android.view.TopTitleView;

import app.account.AuthActions;
import app.account.Language;
import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.DiscoverApi;

import app.http.RequestResult;

import task.ListDataCallback;

import session.Session;

import common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import com.zebra.android.movement.CollectHelper;

public class LabelDiscoverPushActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {

    /**
     * Number of items asked for in every request to DiscoverApi.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Last page received. Its lastId becomes the next cursor and its hasNext flag drives
     * getNextPage; it is also saved across recreation.
     */
    private DiscoverPushPageListEntry pageEntry;
    /**
     * The same list instance is handed to the adapter, so the rows change by mutating this list
     * and then calling notifyDataSetChanged, never by replacing it.
     */
    private final List<DiscoverPush> pushList = new ArrayList<DiscoverPush>();

    private Movement movement;

    private Label label;

    /**
     * Zero means start from the first page. onDataLoaded treats a cursor of 0 as a refresh that
     * replaces the rows instead of appending to them.
     */
    private long cursor = 0;

    private DiscoverPushAdapter adapter;

    private Session session;

    /**
     * Stores the Movement under "MOVEMENT". If both extras are present, the title and the request
     * use the movement and ignore the label.
     */
    public static void startWithMovement(Activity activity, Movement model) {
        Intent intent = new Intent(activity, LabelDiscoverPushActivity.class);
        intent.putExtra("MOVEMENT", model);
        activity.startActivity(intent);
    }

    /**
     * Stores the Label under "LABEL". It is used only when no Movement extra is present.
     */
    public static void startWithLabel(Activity activity, Label label) {
        Intent intent = new Intent(activity, LabelDiscoverPushActivity.class);
        intent.putExtra("LABEL", label);
        activity.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        movement = getIntent().getParcelableExtra("MOVEMENT");
        label = getIntent().getParcelableExtra("LABEL");
        session = SessionManager.getSession(this);
        // On recreation, the saved rows, page entry, movement and label take over from the intent
        // values and no load is started. A missing or empty saved list leaves pushList empty.
        if (savedInstanceState != null) {
            List<DiscoverPush> pl = savedInstanceState.getParcelableArrayList("state_listdata");
            if (pl != null && !pl.isEmpty()) {
                pushList.addAll(pl);
            }
            pageEntry = savedInstanceState.getParcelable("state_data");
            movement = savedInstanceState.getParcelable("state_data1");
            label = savedInstanceState.getParcelable("state_data2");
        }
        else {
            // 首次加载数据
            loadPage(1, false);
        }

        // The adapter wraps pushList itself, so restored rows appear without copying. It is
        // created before initViews so that it exists when setupListView attaches it.
        adapter = new DiscoverPushAdapter(this, pushList);
        initViews(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the list view when the screen is destroyed.
        listView.setAdapter(null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        TopTitleView titleView = (TopTitleView)findViewById(R.id.title_bar);
        // The title is the movement title if a movement is set, otherwise the label name,
        // otherwise an empty string.
        if (movement != null) {
            titleView.setTitle(movement.getTitle());
        }
        else if (label != null){
            titleView.setTitle(label.getName());
        }
        else {
            titleView.setTitle("");
        }
    }

    @Override
    protected void setupListView(ListView listView) {
        super.setupListView(listView);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(getResources().getColor(R.color.bg_grey));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list is not written. On restore the key is then missing and pushList stays
        // empty. The cast holds because pushList is always the ArrayList created at its
        // declaration.
        if (!pushList.isEmpty()) {
            List<DiscoverPush> l = pushList;
            outState.putParcelableArrayList("state_listdata", (ArrayList<DiscoverPush>)l);
        }
        if (pageEntry != null) {
            outState.putParcelable("state_data", pageEntry);
        }
        if (movement != null) {
            outState.putParcelable("state_data1", movement);
        }
        if (label != null) {
            outState.putParcelable("state_data2", label);
        }
    }

    @Override
    protected boolean isListEmpty() {
        return pushList.isEmpty();
    }

    @Override
    protected int getNextPage() {
        // Returns 1 while the last page reports more items, and -1 otherwise, including before any
        // page has arrived.
        return (pageEntry != null && pageEntry.getHasNext()) ? 1 : -1;
    }

    /**
     * Records the page so the next request can take its lastId as the cursor. On refresh, the old
     * rows are cleared before the new ones are added.
     */
    private void appendPage(boolean refresh, DiscoverPushPageListEntry page) {
        this.pageEntry = page;
        if (refresh) {
            pushList.clear();
        }
        pushList.addAll(page.getPushList());
        adapter.notifyDataSetChanged();

        if (refresh) {
            // After a refresh the list jumps back to the top. Appended pages keep the current
            // scroll position.
            listView.setSelection(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
        // A movement wins over an article if a push carries both. A push with neither does
        // nothing.
        Object o = adapterView.getItemAtPosition(position);
        if (o != null) {
            DiscoverPush push = (DiscoverPush) o;
            if (push.getMovement() != null) {
                MovementActivity.launch(this, push.getMovement());
            }
            else if (push.getArticle() != null) {
                ArticleDetailWebActivity.start(this, push.getArticle());
            }
        }
    }

    /**
     * Picks the cursor, then the filter. A user request resets the cursor to 0. Any other request
     * takes the last page's lastId, for example 57. With no page yet, the cursor keeps its value,
     * 0 at start. A movement sends its id as an int with an empty label id; otherwise a label
     * sends its id with activityId1 = 0. The movement id must be a decimal integer string, or
     * Integer.parseInt throws.
     */
    @Override
    protected RequestResult loadData(ListDataCallback callback, int pageDirection, boolean userRequest, Object arg) {
        // Requests the user did not start move the cursor to the last id of the previous page.
        // User requests restart from the first page.
        if (userRequest) {
            cursor = 0;
        }
        else if (pageEntry != null) {
            cursor = pageEntry.getLastId();
        }
        int activityId1 = 0;
        String labelId = "";
        if (movement != null) {
            activityId1 = Integer.parseInt(movement.getId());
        }
        else if (label != null) {
            labelId = String.valueOf(label.getId());
        }
        RequestResult result = DiscoverApi.getDiscoverPagePushPage(this, activityId1, labelId, cursor, PAGE_SIZE);
        // Only successful data is pushed to the callback. The result, which may be null or failed,
        // is still returned to the caller.
        if (result != null && result.isSuccess()) {
            callback.onProgress(result.getData());
        }
        return result;
    }

    @Override
    protected void onDataLoaded(int status, Object savedData, Object ... params) {
        if (params[0] instanceof DiscoverPushPageListEntry) {
            DiscoverPushPageListEntry entry = (DiscoverPushPageListEntry) params[0];
            appendPage(cursor == 0, entry);
        }
    }

    /**
     * Each push has its own layout, chosen by its type. Because getViewTypeCount is 2, a recycled
     * convertView always comes from the same type, so getMovementView and getArticleView can reuse
     * it without checking its layout.
     */
    public class DiscoverPushAdapter extends BaseAdapter {

        private final Activity context;

        private final List<DiscoverPush> items;

        private static final int TYPE_MOVEMENT = 0;
        private static final int TYPE_ARTICLE = 1;

        public DiscoverPushAdapter(Activity context, List<DiscoverPush> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id. Ids are therefore not stable across a refresh.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            DiscoverPush push = items.get(position);
            // Type 1 maps to TYPE_MOVEMENT (0). Any other value, for example 2, maps to
            // TYPE_ARTICLE (1).
            return push.getType() == 1 ? TYPE_MOVEMENT : TYPE_ARTICLE;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the distinct values getItemViewType returns, 0 and 1.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DiscoverPush item = items.get(position);
            if (getItemViewType(position) == TYPE_MOVEMENT) {
                // Type-1 rows render the push's Movement, and all other rows render its Article.
                return getMovementView(item.getMovement(), position, convertView);
            }
            else {
                return getArticleView(item.getArticle(), position, convertView);
            }
        }

        private View getMovementView(Movement item, int position, View convertView) {
            if (convertView == null) {
                // Inflates with no parent only when there is no recycled view. A recycled view is
                // rebound in place.
                convertView = View.inflate(this.context, R.layout.item_movement_discover, null);
            }
            bindMovementView(item, position, convertView);
            return convertView;
        }

        /**
         * The holder is built once per inflated view and kept in its tag, so each later bind skips
         * findViewById.
         */
        private void bindMovementView(Movement item, int position, View view) {
            MovementViewHolder holder;
            if (view.getTag() == null) {
                holder = new MovementViewHolder(view);
                view.setTag(holder);
            }
            else {
                holder = (MovementViewHolder) view.getTag();
            }

            holder.titleView.setText(item.getTitle());
            holder.feeView.setText(MovementViewHelper.buildDetailText(context, item));
            MovementViewHelper.bindLabels(holder.labelLayout, 3, item, null);
            holder.collectView.setText(String.valueOf(item.getCollectionTimes()));
            holder.movementMsgView.setText(MovementViewHelper.getDateTimeText(this.context, item));
            holder.readNumberView.setText(item.getActivityPageView());
            holder.commentView.setText(String.valueOf(item.getCommentCount()));

            // The cover is requested on every bind, with the row position passed along.
            MovementViewHelper.loadMovementImageNoCache(context, holder.coverView, item, position);
        }


        public class MovementViewHolder {

            TextView titleView;
            TextView movementMsgView;
            TextView collectView;
            TextView readNumberView;
            ImageView coverView;
            TextView commentView;
            TextView feeView;
            View labelLayout;

            public MovementViewHolder(View itemView) {
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                movementMsgView = (TextView) itemView.findViewById(R.id.tv_movement_msg);
                feeView = (TextView) itemView.findViewById(R.id.tv_fee);
                collectView = (TextView) itemView.findViewById(R.id.tv_collect);
                commentView = (TextView) itemView.findViewById(R.id.tv_comment_number);
                readNumberView = (TextView) itemView.findViewById(R.id.tv_read_number);
                coverView = (ImageView) itemView.findViewById(R.id.iv_movement_cover);
                labelLayout = itemView.findViewById(R.id.ll_label);

                int width = ScreenUtils.getScreenWidth(context);
                // The cover spans the screen width at a 353:180 ratio. For example, a width of
                // 1080 gives 180 * 1080 / 353 = 550 after integer division. Multiplying before
                // dividing keeps the truncation to a single step.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, 180 * width / 353);
                coverView.setLayoutParams(lp);
            }
        }

        /**
         * Scratch list reused on every English bind. It is cleared at the start of each fill.
         */
        private final List<String> labelNames = new ArrayList<String>();

        private View getArticleView(final Article item, int position, View convertView) {
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.item_discover_article, null);
            }
            bindArticleView(item, position, convertView);
            return convertView;
        }

        /**
         * Binds in this order: image, avatar, VIP badge, labels, title, reads, then the linked
         * movement. The holder is cached in the view tag, as for movement rows.
         */
        private void bindArticleView(final Article item, int position, View view){
            ArticleViewHolder holder;
            if (view.getTag() == null) {
                holder = new ArticleViewHolder(view);
                view.setTag(holder);
            }
            else {
                holder = (ArticleViewHolder) view.getTag();
            }

            String imageUrl = ImageLoaderHelper.appendSizeSuffix(item.getArticleImgUrl(), true);
            ImageLoaderHelper.displayMovementFallback(this.context, holder.coverView, imageUrl, position);
            ImageLoaderHelper.displayBorderedAvatar(this.context, holder.iconView, item.getUserIconUrl());

            // 添加点击头像,跳转用户主页的功能
            holder.iconView.setOnClickListener(clickListener);
            // The Article is kept on the avatar so the shared listener can read the publisher's id
            // and name.
            holder.iconView.setTag(item);

            holder.vipView.setVisibility(item.isVip() ? View.VISIBLE : View.INVISIBLE);
            // English shows up to three names through LabelsView. Other languages fill the three
            // fixed label TextViews instead. Each branch leaves the other branch's views
            // untouched.
            if (Language.fromContext(context) == Language.EN) {
                labelNames.clear();
                // The loop stops at the first of three limits: a null list, the end of the list,
                // or three names.
                for (int i = 0; item.getLabelList() != null && i < item.getLabelList().size() && i < 3; i++) {
                    Label label = (Label) item.getLabelList().get(i);
                    labelNames.add(label.getName());
                }
                holder.labelsView.setLabels(labelNames);
            }
            else {
                // A recycled row may still show the previous article's labels, so all three are
                // hidden and their click listeners cleared before the first up to three are
                // filled.
                for (TextView labelView: holder.labelViews) {
                    labelView.setVisibility(View.GONE);
                    labelView.setOnClickListener(null);
                }
                if (item.getLabelList() != null) {
                    for (int i = 0; i < item.getLabelList().size() && i < 3; i++) {
                        Label label = (Label) item.getLabelList().get(i);
                        holder.labelViews[i].setText(label.getName());
                        holder.labelViews[i].setVisibility(View.VISIBLE);
                    }
                }
            }


            holder.titleView.setText(item.getTitle());
            holder.readView.setText(String.valueOf(item.getArticlePageView()));

            // When the article has a linked activity id, a minimal Movement holding just that id
            // and the activity title is built and set as the tag for the click listener. The row
            // text is the im_movement string, two spaces, then that Movement's title.
            if (item.getActivityId2() != null) {
                Movement movement = new Movement();
                movement.setActivityId(String.valueOf(item.getActivityId2()));
                movement.setTheme(item.getActivityTitle());

                StringBuffer buffer = new StringBuffer();
                buffer.append(context.getString(R.string.im_movement)).append("  ").append(movement.getTitle());

                holder.movementThemeView.setText(buffer);

                holder.movementInfoView.setVisibility(View.VISIBLE);
                holder.movementThemeView.setVisibility(View.VISIBLE);

                holder.movementInfoView.setOnClickListener(clickListener);
                holder.movementInfoView.setTag(movement);
            } else {
                // Without a linked activity, both movement views are hidden.
                holder.movementInfoView.setVisibility(View.GONE);
                holder.movementThemeView.setVisibility(View.GONE);
            }
        }

        public class ArticleViewHolder {

            ImageView coverView;
            ImageView iconView;
            TextView titleView;
            TextView readView;
            LabelsView labelsView;
            /**
             * Three fixed slots, which matches the limit of three labels in bindArticleView.
             */
            TextView[] labelViews = new TextView[3];
            TextView movementThemeView;
            View movementInfoView;
            ImageView vipView;

            public ArticleViewHolder(View view) {
                coverView = (ImageView) view.findViewById(R.id.iv_cover);
                iconView = (ImageView) view.findViewById(R.id.iv_icon);
                titleView = (TextView) view.findViewById(R.id.tv_title);
                readView = (TextView) view.findViewById(R.id.tv_read);
                labelsView = (LabelsView) view.findViewById(R.id.labels);
                labelViews[0] = (TextView) view.findViewById(R.id.tv_label1);
                labelViews[1] = (TextView) view.findViewById(R.id.tv_label2);
                labelViews[2] = (TextView) view.findViewById(R.id.tv_label3);
                movementThemeView = (TextView) view.findViewById(R.id.tv_movement_theme);
                movementInfoView = view.findViewById(R.id.rl_movement_info);
                vipView = (ImageView) view.findViewById(R.id.iv_vip);
            }
        }

        // 统一处理点击事件
        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the view id. The binding code attaches this listener to the avatar
                // and the movement info view; other ids fall through to the tag-based branch at
                // the end.
                int vid = v.getId();
                if (vid == R.id.rl_movement_info) { // 点击活动icon链接
                    Movement movement = (Movement) v.getTag();
                    if (movement != null) {
                        MovementActivity.launch(context, movement);
                    }
                }
                else if (vid == R.id.ll_collect) { // 收藏处理
                    Movement movement = (Movement) v.getTag();
                    // The session read in onCreate decides the path: a signed-in user toggles the
                    // collect state, and anyone else is prompted to log in.
                    if (SessionManager2.hasUser(session)) {
                        CollectHelper.toggleCollect(context, movement, new CollectHelper.CollectTextIconUpdater(v));
                    }
                    else {
                        AuthActions.promptLogin(context);
                    }
                }
                else if (vid == R.id.iv_icon) { // 文章头像点击时,跳转到用户主页
                    Article article = (Article)v.getTag();
                    // The tag here is the Article set in bindArticleView.
                    SessionManager.openUserProfile(context, session, article.getPublisherUserId(), article.getPublisherUserName());
                }
                else {
                    // For any other view, the tag's type decides: a Movement or a Label reopens
                    // this screen filtered by it, and any other tag is ignored.
                    Object obj = v.getTag();
                    if (obj instanceof Movement) {
                        Movement movement = (Movement) obj;
                        startWithMovement(context, movement);
                    }
                    else if (obj instanceof Label) {
                        Label label = (Label)obj;
                        startWithLabel(context, label);
                    }
                }
            }
        };

    }
}
