/*
 * Shows the signed-in user's referral income: a header with the total, the user's invite code as
 * text and a QR code, an invite-code entry, and three level tabs, above one ListView whose adapter
 * is swapped per tab. On a fresh start, onCreate loads the cached share link and title, requests
 * new ones, and calls loadPage, which starts one ProfitLevelLoadTask per level and asks the base
 * class for the invite data that comes back through onDataLoaded. Each task's page goes through
 * applyLevelPage into that level's list, which is shared in place with its adapter.
 * LoadMoreController fetches further pages of the selected tab. Lists, pages, share info and the
 * selected tab are saved to and restored from the Bundle instead of being fetched again.
 */
package com.zebra.android.profit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.LevelRankApi;
import app.api.ProfitApi;
import app.dialog.DialogBuilder;
import app.http.RequestResult;
import app.http.ResultCallback2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.bo.InvitedPageListEntry;
import com.zebra.android.bo.ProfitLevel;
import com.zebra.android.bo.ProfitLevelPageListEntry;
import com.zebra.android.bo.User;
import com.zebra.android.share.SharePlatformActivity;
import com.zebra.android.ui.BarCodeCardActivity;
import com.zebra.android.ui.DialogActivity;
import com.zebra.android.ui.StatusBarHelper;
import com.zebra.android.ui.WebActivity;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.ui.lightui.LoadMoreController;
import com.zebra.android.util.AppConfig;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;
import com.zebra.android.wallet.MyWalletActivity;

import qrcode.QrCodeEncoder;
import alert.ConfirmDialog;
import task.BaseAsyncTask;
import task.ListDataCallback;
import session.Session;
import executor.BackgroundExecutor;
import common.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * 推广提成收入
 */
public class UserProfitActivity extends RefreshListActivityBase implements
        AdapterView.OnItemClickListener {
    /**
     * Rows asked for per request of invite data in loadData.
     */
    private static final int PAGE_SIZE = 10;
    private static final String SHARE_URL_KEY = "share_url";
    private static final String SHARE_TITLE_KEY = "share_title";
    /**
     * Drives the load-more footer of the list: its tryLoadMore starts the next page of the current
     * tab, and its has-more and failed states are set from ProfitLevelLoadTask.
     */
    private LoadMoreController lightUiHelper;

    private static final int MAX_RESULTS = 100;

    @BindView(R.id.tv_incentive)
    TextView tv_incentive;

    @BindView(R.id.tv_invite_code_text)
    TextView tv_invite_code_text;

    @BindView(R.id.tv_my_invite)
    TextView tv_my_invite;

    @BindView(R.id.tv_my_invite_name)
    TextView tv_my_invite_name;

    @BindView(R.id.tv_ok)
    TextView tv_ok;;

    @BindView(R.id.et_invite_code)
    EditText et_invite_code;

    @BindView(R.id.iv_qr_code)
    ImageView mBarCodeImageView;

    @BindView(R.id.btn_profit1)
    ImageButton btn_profit1;

    @BindView(R.id.btn_profit2)
    ImageButton btn_profit2;

    @BindView(R.id.btn_profit3)
    ImageButton btn_profit3;

    @BindView(R.id.iv_empty)
    View iv_empty;

    
    private User user;
    private Session prefs;
    private String shareUrl;
    private String shareTitle;
    private ListView listView;

    private InvitedPageListEntry invitedEntry;
    private Bitmap barCodeBitmap;

    /**
     * Index i holds the list for level i+1. The lists are final and only cleared or appended to,
     * because each ProfitLevelAdapter keeps the same list object; replacing a list would leave its
     * adapter showing stale rows.
     */
    private final List<List<ProfitLevel>> levelLists = new ArrayList<>();
    private final List<ProfitLevel> level1List = new ArrayList<>();
    private final List<ProfitLevel> level2List = new ArrayList<>();
    private final List<ProfitLevel> level3List = new ArrayList<>();
    /**
     * Last page fetched per level, index = level - 1; its last id is the cursor for the next page
     * and its has-next flag drives the load-more footer.
     */
    private ProfitLevelPageListEntry levelPages[] = new ProfitLevelPageListEntry[3];

    /**
     * One adapter per level, index = level - 1, each bound to the matching list in levelLists.
     */
    private ProfitLevelAdapter levelAdapters[] = new ProfitLevelAdapter[3];
    private final Handler handler = new Handler();
    private View headerView;
    private static final int LEVEL_TYPE_1 = 1;
    private static final int LEVEL_TYPE_2 = 2;
    private static final int LEVEL_TYPE_3 = 3;

    //这个变量标识当前选中的是那个类型。一级二级三级
    private int currentType = 1;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is kept in prefs because later calls read the user id from it and cache
        // share info in it.
        prefs = SessionManager.getSession(this);
        user = SessionManager2.getUser(prefs);
        // On recreation every piece of state comes back from the Bundle under the keys written in
        // onSaveInstanceState, and no network load is started.
        if (savedInstanceState != null) {
            invitedEntry = savedInstanceState
                    .getParcelable("state_data");
            final Parcelable[] pages = savedInstanceState
                    .getParcelableArray("state_data1");
            // getParcelableArray returns Parcelable[], so it is copied into a typed
            // ProfitLevelPageListEntry[]; it stays null only when nothing was saved under that
            // key.
            levelPages = pages != null
                    ? Arrays.copyOf(pages, pages.length, ProfitLevelPageListEntry[].class)
                    : null;
            ArrayList<ProfitLevel> datas = savedInstanceState
                    .getParcelableArrayList("state_listdata");
            if (datas != null) {
                // Restored rows are added into the existing final lists rather than replacing
                // them, so the adapters keep pointing at the data.
                level1List.addAll(datas);
            }

           //添加二级和三级的数据
            datas = savedInstanceState
                    .getParcelableArrayList("state_listdata1");
            if (datas != null) {
                level2List.addAll(datas);
            }

            datas = savedInstanceState
                    .getParcelableArrayList("state_listdata2");
            if (datas != null) {
                level3List.addAll(datas);
            }
            shareUrl = savedInstanceState
                    .getString("state_uri");
            shareTitle = savedInstanceState
                    .getString("state_name");
            // getInt returns 0 when the key is absent; onSaveInstanceState always writes it, so a
            // restored value is 1 to 3.
            currentType = savedInstanceState.getInt("state_type");
            
        } else {
            // Empty page entries for the three levels, so code that reads levelPages[i] finds an
            // object before any page has arrived.
            for (int i = 0; i < 3; i++) {
                ProfitLevelPageListEntry ppe = new ProfitLevelPageListEntry();
                levelPages[i] = ppe;
            }

            // Share link and title are cached per user id, so the last known values show at once
            // while loadShareInfo asks for new ones.
            shareUrl = prefs.getString(SHARE_URL_KEY + user.getUserId());
            shareTitle = prefs.getString(SHARE_TITLE_KEY + user.getUserId());
            loadShareInfo();

        }

        // The lists are registered in level order (level 1 at index 0) because adapters, pages and
        // currentType - 1 all use that index.
        levelLists.clear();
        levelLists.add(level1List);
        levelLists.add(level2List);
        levelLists.add(level3List);

        // The next two calls use header widgets and adapters set up in setupListView, so they run
        // after the views are ready.
        initViews(savedInstanceState);
        showInviteInfo();
        selectProfitType(currentType);

        // Only a fresh start loads from the network; a restored screen shows the rows it saved.
        if(savedInstanceState==null)
        {
            loadPage(1, true);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each value is written only when present, so onCreate can find a null or empty value on
        // restore and skips it.
        if (invitedEntry != null) {
            outState.putParcelable("state_data", invitedEntry);
        }

        if(levelPages!=null)
        {
            outState.putParcelableArray("state_data1", levelPages);
        }

        // The casts to ArrayList hold because the three lists are created as ArrayList instances.
        if (!level1List.isEmpty()) {
            outState.putParcelableArrayList("state_listdata",
                    (ArrayList<ProfitLevel>) level1List);
        }

        if (!level2List.isEmpty()) {
            outState.putParcelableArrayList("state_listdata1",
                    (ArrayList<ProfitLevel>) level2List);
        }

        if (!level3List.isEmpty()) {
            outState.putParcelableArrayList("state_listdata2",
                    (ArrayList<ProfitLevel>) level3List);
        }

        if (shareUrl != null) {
            outState.putString("state_uri", shareUrl);
        }

        if (shareTitle != null) {
            outState.putString("state_name", shareTitle);
        }

        // The load-more controller saves its own state under its own keys, and on recreation the
        // same Bundle is handed to its constructor in initViews.
        if (lightUiHelper != null) {
            lightUiHelper.saveState(outState);
        }

        // The selected tab is always saved, so the restored screen reopens the same level.
        outState.putInt("state_type", currentType);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * The header (totals, codes, level tabs) always shows; iv_empty inside it tells an empty level.
     */
    @Override
    protected boolean isListEmpty() {
        return false;
    }

    /**
     * Set to false once the empty view has been sized, so it is sized at most one time.
     */
    private boolean layoutPending = true;
    /**
     * Lets updateIncentive write the total only once per full refresh; loadPage sets it again
     * before reloading all levels.
     */
    private boolean needsIncentiveRefresh = true;

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // Sizing waits for window focus because views are only measured after layout; if the
        // header still measures 0 the flag stays set and the next focus change tries again.
        if (hasFocus && layoutPending) {
            getClass().getSimpleName();
            //让空视图填满屏幕上除状态栏、列表头其余部分和底部之外的高度
            if (headerView.getMeasuredHeight() > 0) {
                // Height left for the empty view: screen minus status bar minus the rest of the
                // header minus 50 dp. With a 1920 px screen, a 72 px status bar, a 1200 px header
                // whose empty view is 600 px, and a density of 3 (50 dp = 150 px): 1920 - 72 - 600
                // - 150 = 1098 px.
                final int rest = ScreenUtils.getScreenHeight()
                        - StatusBarHelper.getStatusBarHeight(this)
                        - (headerView.getMeasuredHeight() - iv_empty
                        .getMeasuredHeight())
                        - ScreenUtils.dpToPx(this, 50);

                final ViewGroup.LayoutParams lp = iv_empty.getLayoutParams();
                lp.height = rest;
                iv_empty.setLayoutParams(lp);
                layoutPending = false;
            }
        }
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        final TopTitleView title_bar = (TopTitleView) findView(R.id.title_bar);
        title_bar.setTitle(R.string.profit_title);
        title_bar.setRightButtonDrawable(R.drawable.btn_explain);
        
        // Index 0 of the title bar closes the screen; index 1, the right button, opens the
        // agreement page, whose URL joins the website string and the agreement path.
        title_bar.setTopTitleViewClickListener(new TopTitleView.TopTitleClickListener() {
            @Override
            public void onTitleBarClick(TopTitleView titleView, View v, int index) {
                 if(index==0)
                 {
                     finish();
                 }else if(index==1)
                 {
                     WebActivity.start(activity, 
                             getString(R.string.profit_agreement_name_title),
                             getString(R.string.about_official_website_content)+getString(R.string.profit_agreement_url));
                 }
            }
        });

        // The saved Bundle is handed in so the controller can take back the state it stored in
        // onSaveInstanceState.
        lightUiHelper = new LoadMoreController(this, savedInstanceState);
        lightUiHelper.attachListView(listView);

        //如果点击loading时，触发以下事件
        lightUiHelper.setLoadMoreCondition(new LoadMoreController.LoadMoreCondition() {

            @Override
            public boolean tryLoadMore() {
                //如果当列表表有数据时，这就有可能加载更多数据或者不加载更多数据。
                new ProfitLevelLoadTask(currentType, false).execute(new Void[0]);
                // Returns true after starting the task; the task later sets has-more or
                // load-failed on this controller in onPageLoaded.
                return true;

            }
        });
    }

    @Override
    protected void setupListView(final ListView listView) {
        // The ListView is kept because selectProfitType swaps adapters on it.
        this.listView = listView;
        for (int i = 0; i < 3; i++) {
            final ProfitLevelAdapter pa = new ProfitLevelAdapter(this, i,
                    levelLists.get(i));
            levelAdapters[i] = pa;
        }
        // ButterKnife binds the header, not the activity layout, so every @BindView field comes
        // from item_profit_header and stays null until this runs.
        headerView = View.inflate(this, R.layout.item_profit_header, null);
        ButterKnife.bind(this, headerView);
        // The header sits at position 0, so the row positions in onItemClick are shifted by one
        // from the adapter's.
        this.listView.addHeaderView(headerView);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> arg0, final View arg1,
                                     final int position, long id) {

        // A click on the header gives null here, since addHeaderView(View) attaches no data to the
        // header, so only real rows open the detail screen.
        final ProfitLevel item = (ProfitLevel) arg0.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        // The selected tab's level is passed along with the user, so the detail screen shows
        // movements at that level.
        ProfitMovementActivity.start(activity, item.getUserId(),
                item.getUserIconUrl(), currentType);
    }

    

    @Override
    protected boolean loadPage(int action, boolean resetFilters) {
        // resetFilters false loads one more page of the current tab only; true reloads the first
        // page of all three levels and lets the base class run its own load.
        boolean ret = true;
        if (!resetFilters) {
            new ProfitLevelLoadTask(currentType, resetFilters).executeOnExecutor(
                    BackgroundExecutor.getExecutor(), new Void[0]);
        } else {
            // A full reload lets the first level-1 page write the total once more.
            needsIncentiveRefresh = true;
            for (int i = 0; i < 3; i++) {
                new ProfitLevelLoadTask(i + 1, resetFilters)
                        .executeOnExecutor(BackgroundExecutor.getExecutor(), new Void[0]);
            }
            // The base class's load is expected to reach loadData, whose invite data comes back
            // through onDataLoaded.
            ret = super.loadPage(action, resetFilters);

        }
        return ret;
    }

    /**
     * Does nothing until invite data has arrived, so the header keeps its layout defaults before
     * then.
     */
    private void showInviteInfo() {
        if (invitedEntry != null) {

            final StringBuffer sb = new StringBuffer()
                    .append(getString(R.string.invite_my_code)).append("  ")
                    .append(invitedEntry.getInviteCode());
            tv_invite_code_text.setText(sb);
            // A user who has no inviter yet sees the code input and OK button; otherwise the
            // inviter's name shows in their place.
            if (!invitedEntry.isInvited()) {
                tv_ok.setVisibility(View.VISIBLE);
                et_invite_code.setVisibility(View.VISIBLE);
                tv_my_invite.setVisibility(View.GONE);
                tv_my_invite_name.setVisibility(View.GONE);

            } else {
                tv_ok.setVisibility(View.GONE);
                et_invite_code.setVisibility(View.GONE);
                tv_my_invite_name.setVisibility(View.VISIBLE);
                tv_my_invite.setVisibility(View.VISIBLE);
            }

            // The QR code holds the invite URL prefix followed by the user's own code.
            final String uri = getString(R.string.profit_invite_url).concat(
                    invitedEntry.getInviteCode());
            showBarCode(uri);
        }
    }
    
    
    @OnClick({R.id.iv_share, R.id.iv_qr_code, R.id.tv_cash, R.id.tv_ok, R.id.btn_profit1,R.id.btn_profit2,R.id.btn_profit3})
    public void onClick(View v)
    {
        int id = v.getId();
        if(id==R.id.iv_share)
        {
            // Sharing needs a click that is not a fast double click, a non-empty link and title,
            // and loaded invite data; if any is missing the tap does nothing.
            if(!AppConfig.isFastDoubleClick()&&!TextUtils.isEmpty(shareUrl)&&!TextUtils.isEmpty(shareTitle)&&invitedEntry!=null)
            {
                final String shareContent = getString(R.string.me_invited_content,invitedEntry.getInviteCode());
                SharePlatformActivity.shareWithUriAndFlags(this, shareTitle, shareContent, shareUrl, null, null, false, true);
            }
        }else if(id==R.id.iv_qr_code)
        {
            if(invitedEntry!=null)
            {
                BarCodeCardActivity.startInviteCard(this, invitedEntry.getInviteCode());
            }
        }else if(id==R.id.tv_cash)
        {
            MyWalletActivity.start(this);
        }else if(id==R.id.tv_ok)
        {
            // Empty input is ignored, the user's own code is refused with a toast, and any other
            // code goes to a confirm dialog before it is sent.
            String inviteCode = et_invite_code.getText().toString();
            if(!TextUtils.isEmpty(inviteCode))
            {
               if(invitedEntry!=null&&inviteCode.equals(invitedEntry.getInviteCode()))
               {
                   ScreenUtils.showToast(this, getString(R.string.profit_invite_myself));
               }else
               {
                   showInviteDialog(et_invite_code.getText().toString());
               }
            }
        }else if(id==R.id.btn_profit1)
        {
            selectProfitType(LEVEL_TYPE_1);
        }else if(id==R.id.btn_profit2)
        {
            selectProfitType(LEVEL_TYPE_2);
        }else if(id==R.id.btn_profit3)
        {
            selectProfitType(LEVEL_TYPE_3);
        }
    }
    
    private void selectProfitType(int type)
    {
        // type is 1 to 3 and is used as an array index after subtracting one.
        currentType = type;
        btn_profit1.setSelected(currentType == LEVEL_TYPE_1);
        btn_profit2.setSelected(currentType == LEVEL_TYPE_2);
        btn_profit3.setSelected(currentType == LEVEL_TYPE_3);

        // Swapping the adapter is what switches the rows, while the header stays.
        listView.setAdapter(levelAdapters[currentType - 1]);
        if(levelPages[currentType-1]!=null)
        {
            lightUiHelper.setHasMore(levelPages[currentType - 1].isHasNext());
        }
        // The empty view is hidden when the tab's page exists and its profit list is non-empty or
        // null; it is shown when the page is missing or its list is empty.
        if(levelPages[currentType-1]!=null&&(levelPages[currentType-1].getProfitList()==null||!levelPages[currentType-1].getProfitList().isEmpty()))
        {
            iv_empty.setVisibility(View.GONE);
        }
        else
        {
            iv_empty.setVisibility(View.VISIBLE);
        }
    }

    private void showBarCode(final String uri) {
        // Encoded as a 500 px bitmap; when encoding returns null, the previous code stays on
        // screen.
        final Bitmap bitmap = QrCodeEncoder.encode(uri, 500);
        if (bitmap != null) {
            // The view lets go of the old bitmap before it is recycled, so it never draws a
            // recycled bitmap.
            mBarCodeImageView.setImageBitmap(null);
            if (barCodeBitmap != null && !barCodeBitmap.isRecycled()) {
                barCodeBitmap.recycle();
            }
            barCodeBitmap = bitmap;
            mBarCodeImageView.setImageBitmap(barCodeBitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view drops the bitmap before it is recycled, as in showBarCode.
        mBarCodeImageView.setImageBitmap(null);
        if (barCodeBitmap != null && !barCodeBitmap.isRecycled()) {
            barCodeBitmap.recycle();
        }

    }

    @Override
    protected int getNextPage() {

        return -1;
    }

    /**
     * type is not read; a null page keeps the previous invite data.
     */
    private void updateInvitedPage(final int type, final InvitedPageListEntry page) {
        if (page != null) {
            invitedEntry = page;
            showInviteInfo();

        }
    }

    @Override
    protected void onDataLoaded(final int type, final Object data, final Object... extraCacheArguments) {
        // The invite entry comes from the first extra argument; data is not used.
        updateInvitedPage(type, (InvitedPageListEntry) extraCacheArguments[0]);
    }

    @Override
    protected RequestResult loadData(final ListDataCallback dataCallback, final int action,
                                               final boolean isLoadingMore, final Object filter) {
        // The cursor is the last id of the invite data held so far, or 0 before any arrives, with
        // PAGE_SIZE rows.
        final RequestResult pageResult = LevelRankApi.getInvitedPage(this,
                SessionManager2.getUserId(prefs),
                invitedEntry != null ? invitedEntry.getLastId() : 0L, PAGE_SIZE);
        if (pageResult != null && pageResult.isSuccess()) {
            // Reports the data to the base class's callback, which is left to deliver it.
            dataCallback.onProgress(pageResult.getData());
        }
        return pageResult;
    }


    /**
     * The result list holds the link at index 0 and the title at index 1; both fields take the new
     * values, but only non-empty values are written to the per-user cache read in onCreate.
     */
    public void loadShareInfo() {
        final String userId = SessionManager2.getUserId(prefs);
        LevelRankApi.getInvitedUrl(this, handler, new ResultCallback2() {

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(final RequestResult result) {
                if (result != null && result.isSuccess()) {
                    final ArrayList<String> datas = (ArrayList<String>) result.getData();
                    shareUrl = datas.get(0);
                    shareTitle = datas.get(1);
                    if (!TextUtils.isEmpty(shareUrl)) {
                        prefs.putString(SHARE_URL_KEY + user.getUserId(), shareUrl);
                    }
                    if (!TextUtils.isEmpty(shareTitle)) {
                        prefs.putString(SHARE_TITLE_KEY + user.getUserId(), shareTitle);
                    }
                }

            }
        }, userId);
    }


    /**
     * Loads one page of one level in the background, puts the rows in through onProgressUpdate on
     * the main thread, then updates the load-more footer in onPostExecute.
     */
    private class ProfitLevelLoadTask extends
            AsyncTask {
        /**
         * Rows asked for per level page.
         */
        private static final int PAGE_SIZE = 10;
        /**
         * 0 means the first page; a cursor from the stored page means the rows are appended.
         */
        private Long lastCursor = 0l;
        /**
         * false reads the cursor from the stored page of this level, so the next page follows it;
         * true keeps the cursor at 0 and loads the first page.
         */
        private final boolean loadMore;
        private final int level;

        public ProfitLevelLoadTask(final int level, final boolean loadMore) {
            this.loadMore = loadMore;
            this.level = level;
        }

        @Override
        protected Object doInBackground(final Object[] params) {
            // Runs the request on the background thread.
            return loadPage((Void[]) params);
        }

        @Override
        protected void onPostExecute(final Object result) {
            onPageLoaded((RequestResult) result);
        }

        @Override
        protected void onProgressUpdate(final Object... values) {
            super.onProgressUpdate(values);
            // Only a ProfitLevelPageListEntry is put in; any other data type is ignored.
            if (values[0] instanceof ProfitLevelPageListEntry) {
                final ProfitLevelPageListEntry page = (ProfitLevelPageListEntry) values[0];
                // The last flag is true for a first page (cursor 0), which makes applyLevelPage
                // clear the level's list before adding rows, so a reload does not duplicate them.
                applyLevelPage(level, page, lastCursor == 0l);
            }
        }

        /**
         * Not the activity's loadPage: takes the cursor, fetches the page, and publishes data on
         * success so rows appear before onPostExecute runs.
         */
        protected RequestResult loadPage(final Void... params) {
            // A stored page for this level gives its last id as the cursor; with no stored page
            // the cursor stays 0.
            if (!loadMore) {
                if(levelPages[level-1]!=null)
                {
                    lastCursor = levelPages[level - 1].getLastId();
                }
            }
            final RequestResult pageResult = ProfitApi
                    .getProfitPageList(
                            activity,
                            user.getUserId(),
                            level,
                            lastCursor,
                            PAGE_SIZE);
            if (pageResult != null && pageResult.isSuccess()) {
                // publishProgress hands the data to onProgressUpdate on the main thread.
                publishProgress(pageResult.getData());
            }
            return pageResult;
        }

        /**
         * Runs on the main thread and only updates the footer, since rows were already put in
         * through onProgressUpdate.
         */
        protected void onPageLoaded(final RequestResult result) {
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                final ProfitLevelPageListEntry page = (ProfitLevelPageListEntry) result.getData();
                // A first page only updates the footer when its level is the shown tab, because
                // the three first pages load together on a full reload; a later page always does,
                // as it comes from the shown tab's load-more.
                if (lastCursor == 0l) {
                    //如果当前加载的是选中的类型
                    if(level==currentType)
                    {
                        lightUiHelper.setHasMore(page.isHasNext());
                    }
                }else
                {
                    lightUiHelper.setHasMore(page.isHasNext());
                }
            }else {
                // A failed first page simply stops paging; a failed later page shows the footer's
                // load-failed state.
                if(lastCursor==0l)
                {
                    lightUiHelper.setHasMore(false);
                }
                else
                {
                    lightUiHelper.showLoadFailed();
                }
            }
        }
    }
    
    /**
     * The third parameter clears the level's list when true; the tasks pass true for a first page.
     * The page is stored as the level's latest even when it adds nothing.
     */
    private void applyLevelPage(int type,ProfitLevelPageListEntry page,boolean loadMore)
    {
        // Levels 1 to 3 map to indexes 0 to 2 of levelPages, levelLists and levelAdapters.
        int index  = type-1;
        levelPages[index] = page;
        if (type == 1) {
            updateIncentive(page);
        }
        // Clears before adding, so a first page replaces the list and a later page extends it.
        if(loadMore)
        {
            levelLists.get(type-1).clear();
        }
        // Added into the same list object the adapter holds, so notifyDataSetChanged below shows
        // it.
        levelLists.get(type-1).addAll(page.getProfitList());
          
         // Only the shown tab changes the empty view; the other tabs are set by selectProfitType
         // when chosen.
         if(type==currentType)
         {
             if (levelLists.get(index).isEmpty()) {
                 iv_empty.setVisibility(View.VISIBLE);
             } else {
                 iv_empty.setVisibility(View.GONE);
             }
         }
        // Every level's adapter is told of the change, even when it is not attached to the list.
        levelAdapters[index].notifyDataSetChanged();
    }
    
    /**
     * Runs for level-1 pages only, and only when needsIncentiveRefresh is set, so later level-1
     * pages do not write the header again.
     */
    private void updateIncentive(final ProfitLevelPageListEntry page) {
        if (page != null && needsIncentiveRefresh) {

            // Formatted to two decimals, so 12.5 shows as 12.50.
            tv_incentive.setText(String.format("%.2f", page.getTotalProfitCny()));
            tv_my_invite_name.setText(page.getInviteUserName());
            needsIncentiveRefresh = false;
        }
    }

    /**
     * Sends the entered invite code in the background and updates the header from the result.
     */
    private class BindInviteTask extends BaseAsyncTask {

        private String inviteCode;
        public BindInviteTask(String code) {
            super(UserProfitActivity.this.activity);
            inviteCode = code;
        }

        @Override
        protected Object runInBackground(Object[] params) {
            return bindInviteCode((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onBindResult((RequestResult) result);
        }

        protected RequestResult bindInviteCode(Void... params) {
           return LevelRankApi.setInviteNumber(UserProfitActivity.this.activity, user.getUserId(), inviteCode);
        }

        protected void onBindResult(RequestResult result) {
            super.onPostExecute(result);
            // On success the input is hidden, the inviter's name from index 0 of the result list
            // shows if non-empty, and a success dialog opens.
            if(result!=null&&result.isSuccess())
            {
                tv_ok.setVisibility(View.GONE);
                et_invite_code.setVisibility(View.GONE);
                tv_my_invite_name.setVisibility(View.VISIBLE);
                tv_my_invite.setVisibility(View.VISIBLE);
                // Result data is taken as a list of strings with the inviter's name at index 0.
                ArrayList<String>datas  = (ArrayList<String>) result.getData();
                String name = datas.get(0);
                if(!TextUtils.isEmpty(name))
                {
                    tv_my_invite_name.setText(name);
                }
                DialogActivity.showInviteSuccess(UserProfitActivity.this.activity);
            }else if(result!=null)
            {
                // Error -410 shows the server's own text; any other error shows the not-found
                // message; a null result shows nothing.
                if(result.getErrorNo()==-410)
                {
                    ScreenUtils.showToast(UserProfitActivity.this.activity, result.getText());
                }else
                {
                    ScreenUtils.showToast(UserProfitActivity.this.activity, getString(R.string.profit_invite_code_not_find));
                }
            }
        }
    }
    

    /**
     * Opens a confirm dialog with the code in its text; the code is sent only when the user
     * confirms.
     */
    private void showInviteDialog(final String inviteCode)
    {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setText(getString(R.string.me_invited_dialog_text,inviteCode));
        builder.show();
        // The title is set after show(), to an empty string.
        builder.setTitle("");
        builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();
                // A new task per confirm, since an AsyncTask runs once.
                new BindInviteTask(inviteCode).execute(new Void[0]);
            }
        });
        
    }


    /**
     * Shows one level's rows from a list shared with the activity; the list is never copied, so
     * edits to it show after notifyDataSetChanged.
     */
    private static class ProfitLevelAdapter extends BaseAdapter {
        private final List<ProfitLevel> levelItems;
        private final int level;
        private final Activity activity;

        public ProfitLevelAdapter(final Activity activity, final int level,
                                         final List<ProfitLevel> levelItems) {
            this.levelItems = levelItems;
            this.level = level;
            this.activity = activity;

        }

        @Override
        public int getCount() {
            return levelItems.size();
        }

        @Override
        public Object getItem(final int position) {
            return levelItems.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView,
                                   final ViewGroup parent) {
            ViewHolder viewHolder;
            View v = convertView;
            // A new row is inflated only when none is recycled; the holder on a recycled row saves
            // looking up its views again.
            if (v == null) {
                v = View.inflate(activity, R.layout.item_profit, null);
                viewHolder = new ViewHolder(v);
                v.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            final ProfitLevel item = levelItems.get(position);
            ImageLoaderHelper.displayBorderedAvatar(activity,
                    viewHolder.iconView, item.getUserIconUrl());
            // Number is shown as a plain integer string and profit with two decimals.
            viewHolder.numberView.setText(String.valueOf(item.getNumber()));
            viewHolder.profitView.setText(String.format("%.2f",
                    item.getProfit()));
            return v;
        }

        /**
         * Holds one row's three views, looked up once when the row is inflated.
         */
        static class ViewHolder {
            private TextView numberView;
            private TextView profitView;
            private ImageView iconView;

            public ViewHolder(final View view) {
                numberView = (TextView) view.findViewById(R.id.tv_number);
                profitView = (TextView) view.findViewById(R.id.tv_profit);
                iconView = (ImageView) view.findViewById(R.id.iv_icon);
            }
        }
    }
}
