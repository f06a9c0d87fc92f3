/*
 * Shows a paged list of movements tied to one profit entry, with a profit amount on each row and
 * an optional avatar header. onCreate takes the profit key, type and avatar link from the intent
 * and restores any saved rows and page data. It builds the adapter over the shared movements list
 * and requests page 1 when no page was restored. loadData asks ProfitApi for PAGE_SIZE rows
 * starting after the current page's last id and passes a successful entry to the callback.
 * onDataLoaded accepts an entry as its first result, and applyPage then replaces the rows or
 * appends to them. Tapping a row opens the movement, or shows a blocking notice when its status is
 * 0.
 */
package com.zebra.android.profit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.ui.lightui.EmptyViewConfig;
import com.zebra.android.util.ImageLoaderHelper;

import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.ProfitApi;

import app.dialog.DialogBuilder;

import app.http.RequestResult;

import task.ListDataCallback;

import session.Session;

import java.util.ArrayList;
import java.util.List;
import com.zebra.android.util.MovementViewHelper;

public class ProfitMovementActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {


    /**
     * Number of rows requested per call to ProfitApi.getProfitDetail.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The adapter holds this same list, so adding or clearing rows and then calling
     * notifyDataSetChanged refreshes the list view; the field is final and never reassigned.
     */
    private final List<Movement> movements = new ArrayList<>();
    private ProfitMovementActivity.MovementAdapter adapter;

    private String profitKey;
    /**
     * 用户头像链接
     */
    private String uri;
    /**
     * Profit type sent to the API; the default 0 means the extra was missing, and onCreate then
     * closes the screen.
     */
    private int type;

    /**
     * Last page received; its page number, hasNext flag and last id feed getNextPage and loadData.
     */
    private MovementPageListEntry pageEntry;

    private Session accountManager;


    public static void start(Activity from, String profitKey, String uri, int type) {
        Intent intent = new Intent(from, ProfitMovementActivity.class);
        intent.putExtra("cloudconstant_key", profitKey);
        intent.putExtra("cloudconstant_url", uri);
        intent.putExtra("cloudconstant_type", type);
        from.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = SessionManager.getSession(this);
        type = getIntent().getIntExtra("cloudconstant_type",0);
        profitKey = getIntent().getStringExtra("cloudconstant_key");
        uri = getIntent().getStringExtra("cloudconstant_url");
        // finish() does not stop execution here, so the rest of onCreate still runs before the
        // activity closes.
        if (type == 0||TextUtils.isEmpty(profitKey)) {
            finish();
        }
        if (savedInstanceState != null) {
            pageEntry = savedInstanceState.getParcelable("state_data");
            // Saved rows are added into the existing list rather than replacing it, so the adapter
            // built below keeps seeing the same list object.
            List<Parcelable> parcelables = savedInstanceState.getParcelableArrayList("state_listdata");
            if (parcelables != null) {
                movements.addAll((List) parcelables);
            }
            // A saved link replaces the one read from the intent above, even when the saved value
            // is null.
            uri = savedInstanceState.getString("state_uri");
        } else {
            uri = getIntent().getStringExtra("cloudconstant_url");
        }

        adapter = new ProfitMovementActivity.MovementAdapter(this, movements);
        initViews(savedInstanceState);
        // A fresh start, or a restore with no saved page, requests page 1; otherwise the saved rows
        // show.
        if (savedInstanceState == null || pageEntry == null) {
            loadPage(1, false);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        ImageView iv_portrait = (ImageView)findView(R.id.iv_portrait);
        // The avatar loads only when a link was given and the layout contains the portrait view.
        if (!TextUtils.isEmpty(uri)&&iv_portrait!=null){
            ImageLoaderHelper.displayAvatar(this,iv_portrait,uri);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profit_movement_refreshlist;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Rows and page are saved only when present, while the link is always written, even when
        // null.
        if (!movements.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList) movements);
        }
        if (pageEntry != null) {
            outState.putParcelable("state_data", pageEntry);
        }
        outState.putString("state_uri", uri);
    }

    @Override
    protected void setupRootView(View rootView) {

    }

    @Override
    protected void setupEmptyView(EmptyViewConfig emptyViewConfig) {
        emptyViewConfig.setMessages(R.string.common_loading, R.string.no_movement_yet);
    }

    @Override
    protected void setupListView(ListView listView) {
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(getResources().getColor(R.color.bg_grey));
    }

    @Override
    protected boolean isListEmpty() {
        return movements.isEmpty();
    }

    @Override
    protected int getNextPage() {
        // Gives the following page number, or -1 when there is none: a saved page 2 with hasNext
        // gives 3, and no page or no next page gives -1.
        return pageEntry != null && pageEntry.isHasNext() ? pageEntry.getPageNo() + 1 : -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Movement movement = (Movement) parent.getItemAtPosition(position);
        // A status of 0 shows a notice that cannot be dismissed by cancelling, with an empty
        // title, instead of opening the movement.
        if (movement.getActivityStatus() == 0) {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setText(getString(R.string.is_block_movement));
            builder.makeNotCancelable();
            builder.show();
            builder.setTitle("");
        } else {
            MovementActivity.launch(this, movement);
        }
    }

    /**
     * Page 1 clears the list first, so a refresh replaces the rows while later pages append. A
     * page with a null activity list still replaces pageEntry and refreshes the adapter.
     */
    private void applyPage(int page, MovementPageListEntry pageEntry) {
        this.pageEntry = pageEntry;

        List<Movement> movements = this.pageEntry.getActivities();
        if (page == 1) {
            this.movements.clear();
        }
        if (movements != null) {
            this.movements.addAll(movements);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onDataLoaded(int requestPage, Object requestKey, Object... results) {
        // Only the first result is read, and any other type leaves the list and empty view
        // unchanged.
        Object result = results[0];
        if (result instanceof MovementPageListEntry) {
            applyPage(requestPage, (MovementPageListEntry) result);
            super.updateEmptyView(true);
        }
    }


    @Override
    protected RequestResult loadData(ListDataCallback callback, int requestPage, boolean forceLoadingUi, Object requestKey) {
        String userId = SessionManager2.getUserId(accountManager);

        // Paging goes by id, and requestPage is not sent. A normal next-page load starts after the
        // last id of the previous page. A forced load, or one with no page yet, starts from 0.
        long uid = 0L;
        if (!forceLoadingUi && pageEntry != null) {
            uid = pageEntry.getLastId();
        }
        RequestResult result;

        result = ProfitApi.getProfitDetail(this, userId, profitKey,type, uid, PAGE_SIZE);
        if (result != null && result.isSuccess()) {
            MovementPageListEntry pageEntry = (MovementPageListEntry) result.getData();
            // Only a successful result reaches the callback, but the result is returned in every
            // case.
            callback.onProgress(pageEntry);
        }
        return result;
    }

    @Override
    protected void onLoadFinished(RequestResult result) {
        // Runs after every load, success or not, and makes the empty layout visible.
        View view = findViewById(R.id.empty_layout);
        view.setVisibility(View.VISIBLE);
    }


    private static class MovementAdapter extends BaseAdapter {
        private final List<Movement> movements;
        private final Activity activity;

        public MovementAdapter(Activity activity, List<Movement> movements) {
            this.movements = movements;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return movements.size();
        }

        @Override
        public Object getItem(int i) {
            return movements.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled: a new view stores its ViewHolder in its tag, and a reused view
            // gives the holder back.
            if (view == null) {
                view = View.inflate(activity, R.layout.item_movement_profit, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Movement movement = movements.get(i);
            viewHolder.titleView.setText(movement.getTitle());
            viewHolder.dateView.setText(MovementViewHelper.getDateRange(activity, movement));
            viewHolder.collectView.setText(activity.getString(R.string.movement_collect_number, movement.getCollectionTimes()));
            // Shows the profit with two decimals after a plus sign, e.g. 3.5 becomes "+ 3.50";
            // String.format uses the default locale, so the decimal separator can differ.
            viewHolder.profitView.setText("+ "+String.format("%.2f",movement.getProfit()));

            // The row position is passed along with the cover view and movement.
            MovementViewHelper.loadMovementImage(activity, viewHolder.coverView, movement, i);

            return view;
        }

        public class ViewHolder {
            TextView titleView;
            TextView dateView;
            TextView collectView;
            TextView profitView;
            ImageView coverView;

            public ViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tv_title);
                dateView = (TextView) view.findViewById(R.id.tv_date);
                collectView = (TextView) view.findViewById(R.id.tv_collect_number);
                profitView = (TextView) view.findViewById(R.id.tv_profit);
                coverView = (ImageView) view.findViewById(R.id.iv_movement_cover);
            }
        }
    }

}
