/*
 * Shows another user's profile: a zooming header with their details, a paged list of their related
 * movements beneath it, and follow, contact, remark and block actions. onCreate reads the user id
 * from the intent, then either restores saved state or starts loading the first movement page and
 * the user info. The list hooks loadData, onDataLoaded, onLoadFinished and getNextPage handle
 * paging, and showPage merges each page into the movements list that the adapter shares.
 * LoadUserTask fetches the profile off the main thread, stores it as a contact and passes it to
 * showUserInfo, which fills the header and sets which action rows the signed-in account sees.
 * Blocking and unblocking start in toggleBlock and report back in onBlockResult.
 */
package com.zebra.android.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.bo.User;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.circle.UserCircleActivity;
import com.zebra.android.concern.ConcernTask;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.user.FriendDao;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.ui.StatusBarHelper;
import com.zebra.android.ui.base.ListActivityBase;
import com.zebra.android.ui.photo.PhotoPreviewActivity;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.HeadZoomListView;
import com.zebra.android.xmpp.ChatActivity;

import app.account.AppEvent;
import app.account.ContactLoader;
import app.account.EventPoster;
import app.account.EventListener;
import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.ActivityApi;
import app.api.AuthApi;

import app.dialog.BottomButtonDialog;
import app.dialog.DialogBuilder;

import app.http.RequestResult;

import alert.ConfirmDialog;

import task.BaseAsyncTask;
import task.ListDataCallback;

import session.Session;

import executor.BackgroundExecutor;

import common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.zebra.android.util.MovementViewHelper;

public class UserDetailActivity extends ListActivityBase implements AdapterView.OnItemClickListener, ContactLoader.OnUnblockListener,
        EventListener {
    /**
     * Page numbers start at 1. showPage clears the list only when page 1 arrives, and the cache is
     * read only for this page.
     */
    private static final int firstPage = 1;
    /**
     * Sent as the page size for each fetch. onLoadFinished also uses it as the threshold for
     * guessing that another page exists.
     */
    private static final int pageSize = 20;
    /**
     * Passed when a movement with status 2 or 4 is opened. A RESULT_OK for this code reloads the
     * list from page 1.
     */
    private final int requestCodeMovement = 12;
    private MovementAdapter adapter;
    private String userId;
    private String userName;
    /**
     * Last page entry shown. getNextPage reads its page number and next flag, and it is saved
     * across recreation.
     */
    private MovementPageListEntry movementEntry;
    private UserInfo userInfo;
    private Session account;
    private TextView followButton;
    private TextView contactButton;
    private View operateLayout;
    /**
     * One list instance shared with MovementAdapter, so every change made here shows up after
     * notifyDataSetChanged. It must stay an ArrayList, because onSaveInstanceState casts it to
     * one.
     */
    private final List<Movement> movements = new ArrayList<>();
    private HeadZoomListView listView;
    private View headerView;
    /**
     * Stays true until the header has a measured height, so the empty view is sized only once.
     */
    private boolean firstLayout = true;
    /**
     * Set after a follow toggle. Leaving through back or the back icon then returns the updated
     * userInfo with RESULT_OK.
     */
    private boolean infoChanged = false;
    /**
     * With fromChat set and fromGroupChat unset, the contact button closes this screen and returns
     * to the open chat instead of opening a new one.
     */
    private boolean fromChat;
    private boolean fromGroupChat;
    private View unblockLayout;
    private View unblockLine;
    /**
     * The header views below are bound in setupListView against the inflated header, not the
     * activity layout, so they are null until that runs.
     */
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.iv_arrow)
    ImageView iv_arrow;
    @BindView(R.id.iv_portrait)
    ImageView iv_portrait;
    @BindView(R.id.iv_setting)
    ImageView iv_setting;
    @BindView(R.id.iv_user_info_gender)
    ImageView iv_user_info_gender;
    @BindView(R.id.iv_vip)
    ImageView iv_vip;
    @BindView(R.id.iv_background)
    ImageView iv_background;
    @BindView(R.id.tv_username)
    TextView tv_username;
    @BindView(R.id.tv_area)
    TextView tv_area;
    @BindView(R.id.tv_level)
    TextView tv_level;
    @BindView(R.id.tv_user_hobby)
    TextView tv_user_hobby;
    @BindView(R.id.tv_movement_count)
    TextView tv_movement_count;
    @BindView(R.id.iv_empty)
    View iv_empty;
    @BindView(R.id.tv_circle_tips)
    TextView tv_circle_tips;
    @BindView(R.id.tv_intro)
    TextView tv_intro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setTransparent(this);
        account = SessionManager.getSession(context);
        userId = getIntent().getStringExtra("cloudconstant_userid");
        userName = getIntent().getStringExtra("name");
        fromChat = getIntent().getBooleanExtra("from_ChatActivity", false);
        fromGroupChat = getIntent().getBooleanExtra("from_GroupChatActivity", false);
        // Without a user id nothing can be loaded, so the screen closes. Event registration and
        // view setup are skipped as well.
        if (TextUtils.isEmpty(userId)) {
            finish();
        } else {
            adapter = new MovementAdapter(this, movements);
            // The keys read here match those written in onSaveInstanceState. Each value is written
            // only when it is non-null or non-empty, so any of them can come back null.
            if (savedInstanceState != null) {
                movementEntry = savedInstanceState.getParcelable("state_data");
                userInfo = savedInstanceState.getParcelable("state_data1");
                ArrayList saveList = savedInstanceState.getParcelableArrayList("state_listdata");
                if (saveList != null) {
                    movements.addAll(saveList);
                }
            }
            initViews(savedInstanceState);
            // A restored instance keeps its saved pages and profile and starts no new requests.
            if (savedInstanceState == null) {
                loadData(firstPage, false);
                //request user info
                new LoadUserTask(userId, true).executeOnExecutor(BackgroundExecutor.getExecutor());
            }
            // Only a restored profile is set here. A fresh launch shows the profile when
            // LoadUserTask publishes it.
            if (userInfo != null) {
                showUserInfo(userInfo);

            }
            EventPoster.getInstance().register(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // An empty list is not saved, so on restore saveList is null and the list stays empty.
        if (!movements.isEmpty()) {
            savedInstanceState.putParcelableArrayList("state_listdata", (ArrayList) movements);
        }
        if (userInfo != null) {
            savedInstanceState.putParcelable("state_data1", userInfo);
        }
        if (movementEntry != null) {
            savedInstanceState.putParcelable("state_data", movementEntry);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        followButton = (TextView) findViewById(R.id.tv_bottom_follow);
        followButton.setOnClickListener(clickListener);
        contactButton = (TextView) findViewById(R.id.tv_bottom_contact);
        operateLayout = findViewById(R.id.rl_user_operate);
        unblockLayout = findViewById(R.id.rl_user_unblock);
        unblockLine = findViewById(R.id.line_unblock);
        contactButton.setOnClickListener(clickListener);
        unblockLayout.setOnClickListener(clickListener);
        // On API 23 and up, the back and settings icons are pushed down by the status bar height
        // so they do not sit under the transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int top = StatusBarHelper.getStatusBarHeight(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_setting.getLayoutParams();
            params.topMargin = top;
            iv_setting.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) iv_back.getLayoutParams();
            params.topMargin = top;
            iv_back.setLayoutParams(params);
        }
    }

    @Override
    protected void setupListView(ListView listView) {
        // The header scrolls with the list. Binding it here fills the @BindView fields, and it has
        // to happen before showUserInfo or onWindowFocusChanged touches them.
        headerView = View.inflate(this, R.layout.activity_user_deatail_header, null);
        ButterKnife.bind(this, headerView);
        // Keeps a 375:181 aspect ratio. A 1080 px wide screen gives 1080 * 181 / 375 = 521 px
        // after integer division.
        iv_background.getLayoutParams().height = ScreenUtils.getScreenWidth(this) * 181 / 375;
        tv_username.setText(userName);

        tv_movement_count.setText(getString(R.string.user_movement_count, 0));
        listView.addHeaderView(headerView);
        listView.setBackgroundColor(getResources().getColor(R.color.bg_grey));
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // The field is looked up by id and cast to HeadZoomListView so zoom can be toggled later.
        // Until this line it is null, which onListScrolled guards against.
        this.listView = (HeadZoomListView) findView(R.id.listview);
        this.listView.setZoomView(iv_background);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventPoster.getInstance().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 1 comes from the remark editor opened in showOptions. An empty remark
            // makes the name fall back to the user name.
            if (requestCode == 1) {
                String s = data.getStringExtra("constant_name");
                userInfo.setRemark(s);
                if (!TextUtils.isEmpty(s)) {
                    tv_username.setText(s);
                } else {
                    tv_username.setText(userInfo.getUserName());
                }
            } else if (requestCode == requestCodeMovement) {
                // Passes resetData as true, so loadData skips the cache and fetches page 1 fresh.
                loadData(firstPage, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header is also a list row, and its item is not a Movement, so the type check keeps
        // header taps from being handled.
        if (parent.getItemAtPosition(position) instanceof Movement) {
            Movement movement = (Movement) parent.getItemAtPosition(position);
            // Status 0 only shows a notice. Statuses 2 and 4 open the movement for a result so the
            // list can refresh afterwards. Any other status opens it without a result.
            if (movement.getActivityStatus() == 0) {
                DialogBuilder dialog = new DialogBuilder(this);
                dialog.setText(getString(R.string.is_block_movement));
                dialog.show();
                dialog.setTitle("");
            } else if (movement.getActivityStatus() != 4 && movement.getActivityStatus() != 2) {
                MovementActivity.launch(this, movement);
            } else {
                MovementActivity.launchForResult(this, movement, requestCodeMovement);
            }
        }
    }

    @Override
    protected boolean isListEmpty() {
        return movements.isEmpty();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isZoomEnabled() {
        return true;
    }

    @Override
    protected void onListScrolled(AbsListView view, int firstVisibleItem, int arg2, int arg3) {
        // Header zoom is allowed only while the first row sits exactly at the top of the list; any
        // scroll turns it off. The base list reports a first scroll before setupListView ran.
        if (listView == null) {
            return;
        }
        if (firstVisibleItem == 0) {
            View v = listView.getChildAt(0);
            if (v != null && v.getTop() == 0) {
                listView.setCanZoom(true);
            } else {
                listView.setCanZoom(false);
            }
        } else
            listView.setCanZoom(false);
    }

    @Override
    protected int getNextPage() {
        // Returns -1 when no page has loaded yet or the last page said there is no next one. For
        // example, page 2 with hasNext set gives 3.
        return movementEntry != null && movementEntry.isHasNext() ? movementEntry.getPageNo() + 1 : -1;
    }

    private void showPage(MovementPageListEntry pageItem) {
        movementEntry = pageItem;
        // Page 1 replaces the list rather than adding to it. The cached page and the network page
        // for page 1 both arrive, and this keeps them from duplicating.
        if (movementEntry.getPageNo() == 1) {
            movements.clear();
        }
        if (movementEntry.getActivities() != null) {
            movements.addAll(movementEntry.getActivities());
        }
        // The empty view is only hidden here. onWindowFocusChanged shows it again when the list is
        // empty.
        if (!movements.isEmpty()) {
            iv_empty.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && firstLayout) {
            // Measured sizes are zero before the first layout pass, so the calculation waits for a
            // focus event after layout.
            if (headerView.getMeasuredHeight() > 0) {
                // Makes the empty placeholder fill the screen below the rest of the header and
                // above the bottom bar. For example, a 1920 px screen, 60 px status bar, 900 px
                // header holding a 300 px empty view, and a 120 px bar give 1920 - 60 - 600 - 120
                // = 1140 px.
                int height = ScreenUtils.getScreenHeight()
                        - StatusBarHelper.getStatusBarHeight(this)
                        - (headerView.getMeasuredHeight() - this.iv_empty.getMeasuredHeight())
                        - this.operateLayout.getMeasuredHeight();
                ViewGroup.LayoutParams params = this.iv_empty.getLayoutParams();
                params.height = height;
                this.iv_empty.setLayoutParams(params);
                firstLayout = false;
            }
        }
        if (iv_empty.getVisibility() != View.VISIBLE) {
            if (movements != null && movements.isEmpty()) {
                iv_empty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDataLoaded(int nextPage, Object... data) {
        showPage((MovementPageListEntry) data[0]);
    }

    @Override
    protected RequestResult loadData(ListDataCallback callback, int nextPage, boolean resetData) {
        // For page 1, unless a reset was asked for, the cached list is passed on first so
        // something shows before the network result. The fetch still always runs.
        if (nextPage == firstPage && !resetData) {
            RequestResult cache = ActivityApi.loadRelatedActivityList(this, userId);
            if (cache != null && cache.isSuccess()) {
                callback.onProgress((MovementPageListEntry) cache.getData());
            }
        }
        // Runs for every page. Its result, successful or not, is returned to the caller.
        RequestResult result = ActivityApi.fetchRelatedActivityList(this, userId, nextPage, pageSize);
        if (result != null && result.isSuccess()) {
            callback.onProgress((MovementPageListEntry) result.getData());
        }
        return result;
    }

    @Override
    protected void onLoadFinished(RequestResult result) {
        if (result != null && result.isSuccess()) {
            MovementPageListEntry temp = (MovementPageListEntry) result.getData();
            // When the server reports no next page but a full page came back, the entry is marked
            // as having more. For example, 20 activities with pageSize 20 sets hasNext, while 7
            // leaves it false.
            if (!temp.isHasNext()) {
                temp.setHasNext(temp.getActivities() != null && temp.getActivities().size() >= pageSize);
            }
        }
    }

    private void updateFollowButton(int status) {
        // Status 2 shows the mutual-follow label and 1 shows the followed label; every other value
        // shows the follow prompt. The button is drawn selected for every status except 0 and 3.
        if (status == 2) {
            followButton.setText(getString(R.string.concerned_each));
        } else if (status == 1) {
            followButton.setText(getString(R.string.concerned));
        } else {
            followButton.setText(getString(R.string.button_concern));
        }
        followButton.setSelected(!(status == 0 || status == 3));
    }

    private void showUserInfo(UserInfo user) {
        if (user != null) {
            userInfo = user;
            // With a signed-in account, viewing your own profile hides the action bar and settings
            // icon, and a blocked user also gets the unblock row. With no account, every action
            // row is hidden.
            if (SessionManager2.hasUser(account)) {
                boolean blocked = ContactDataHelper.isBlocked(context, account, userId);
                operateLayout.setVisibility(userId.equals(SessionManager2.getUserId(account)) || blocked ? View.GONE : View.VISIBLE);
                unblockLayout.setVisibility(blocked ? View.VISIBLE : View.GONE);
                unblockLine.setVisibility(blocked ? View.VISIBLE : View.GONE);
                iv_setting.setVisibility(userId.equals(SessionManager2.getUserId(account)) || blocked ? View.INVISIBLE : View.VISIBLE);

            } else {
                operateLayout.setVisibility(View.GONE);
                unblockLayout.setVisibility(View.GONE);
                unblockLine.setVisibility(View.GONE);
                iv_setting.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(user.getRemark())) {
                tv_username.setText(user.getRemark());
            } else {
                tv_username.setText(user.getUserName());
            }
            updateFollowButton(userInfo.getStatus());
            ImageLoaderHelper.displayAvatar(this, iv_portrait, user.getUserIconUrl());
            ImageLoaderHelper.displayProfileBackground(this, iv_background, user.getUserBgUrl(), null);
            // The area and hobby texts, and the circle tips further down, change colour only when
            // there is data to show. Otherwise they keep what the layout defines.
            if (!TextUtils.isEmpty(user.getArea())) {
                tv_area.setText(user.getArea());
                tv_area.setTextColor(this.getResources().getColor(R.color.color_black_dark));
            }
            if (TextUtils.isEmpty(user.getMeData())) {
                tv_intro.setText(this.getString(R.string.user_info_introduce_myself_null));
            } else {
                tv_intro.setText(user.getMeData());
            }
            if (user.getInterestNames() != null && !user.getInterestNames().isEmpty()) {
                // Joins the interest names with the separator character. For example, a, b and c
                // become a、b、c.
                StringBuffer interest = new StringBuffer();
                for (String s : user.getInterestNames()) {
                    if (interest.length() > 0) {
                        interest.append("、");
                    }
                    interest.append(s);
                }
                tv_user_hobby.setText(interest);
                tv_user_hobby.setTextColor(this.getResources().getColor(R.color.color_black_dark));
            }
            // A VIP badge replaces the gender icon. A gender value matching neither pair leaves
            // the icon as it is.
            if (!user.isVip()){
                if ("女".equals(user.getGender()) || "female".equals(user.getGender())) {
                    iv_user_info_gender.setImageResource(R.drawable.icon_w);
                } else if ("男".equals(user.getGender()) || "male".equals(user.getGender())) {
                    iv_user_info_gender.setImageResource(R.drawable.icon_m);
                }
            }else {
                iv_user_info_gender.setImageResource(R.drawable.icon_vip_logo);
            }
            tv_movement_count.setText(getString(R.string.user_movement_count, user.getActivityListCount()));
            StringBuffer level = new StringBuffer();
            level.append("VIP");
            // Levels 0 and 1 both display as VIP1, and any other level is appended as is. For
            // example, 5 gives VIP5.
            if (user.getExpLevel() == 1 || user.getExpLevel() == 0) {
                level.append("1");
            } else {
                level.append(user.getExpLevel());
            }
            tv_level.setText(level);
            tv_level.setVisibility(View.VISIBLE);
            iv_vip.setVisibility(View.VISIBLE);
            // The arrow and circle text are shown only when the user has circles. The ll_circle
            // click in OnClick checks the same condition before opening them.
            if (user.getCircleMap() != null && !user.getCircleMap().isEmpty()) {
                tv_circle_tips.setText(getString(R.string.hiscircle));
                tv_circle_tips.setTextColor(this.getResources().getColor(R.color.color_black_dark));
                iv_arrow.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_setting, R.id.ll_circle,R.id.iv_portrait})
    public void OnClick(View view) {
        int nId = view.getId();
        if (nId == R.id.iv_back) {
            // Same result as onBackPressed, because tapping the back icon calls finish directly
            // and does not go through onBackPressed.
            if (infoChanged) {
                Intent intent = new Intent();
                intent.putExtra("cloudconstant_data", userInfo);
                setResult(RESULT_OK, intent);
            }
            finish();
        } else if (nId == R.id.iv_setting) {
            showOptions();
        } else if (nId == R.id.ll_circle) {
            if (userInfo != null && userInfo.getCircleMap() != null && !userInfo.getCircleMap().isEmpty()) {
                UserCircleActivity.launch(this, userId);
            }
        }else if (nId == R.id.iv_portrait) {
            if (userInfo!=null) {
                String urlItem = userInfo.getUserIconUrl();
                if (!TextUtils.isEmpty(urlItem)) {
                    PhotoPreviewActivity.launch(UserDetailActivity.this, urlItem);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (infoChanged) {
            Intent intent = new Intent();
            intent.putExtra("cloudconstant_data", userInfo);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    private void showOptions() {
        if (userInfo != null) {
            BottomButtonDialog dialog = new BottomButtonDialog(this);
            // Only a stored contact whose relation is not 1 gets both the remark and the block or
            // unblock options. A missing contact, or one with relation 1 (the value LoadUserTask
            // gives new contacts), offers only block.
            ContactUser contact = ContactDataHelper.getContactUser(this, account, userId);
            if (contact != null && contact.getRelation() != 1) {
                dialog.setButtonClickListener(new BottomButtonDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        int nId = v.getId();
                        if (nId == R.id.bt_one) {
                            if (userInfo != null) {
                                Intent i = new Intent(context, UserRemarkActivity.class);
                                i.putExtra("cloudconstant_data", userInfo);
                                // Request code 1 sends the edited remark back to onActivityResult.
                                startActivityForResult(i, 1);
                            }
                        } else if (nId == R.id.bt_two) {
                            toggleBlock();
                        }
                    }
                });
                boolean blocked = ContactDataHelper.isBlocked(context, account, userId);
                // The second label reflects the block state read at the moment the dialog opens.
                dialog.showTwoButtons(getString(R.string.remark), blocked ? getString(R.string.unblock) : getString(R.string.block));
            } else {
                dialog.setButtonClickListener(new BottomButtonDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        int nId = v.getId();
                        if (nId == R.id.bt_one) {
                            toggleBlock();
                        }
                    }
                });
                dialog.showOneButton(getString(R.string.block));
            }
        }
    }

    private void toggleBlock() {
        // Captured once when the dialog opens. Confirming then asks for the opposite state, so
        // this method both blocks and unblocks.
        final boolean isBlocked = ContactDataHelper.isBlocked(context, account, userId);
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setText(isBlocked ? getString(R.string.unblock_tip) : getString(R.string.block_tip));
        dialog.show();
        dialog.setTitle("");
        dialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();
                // This activity is passed as the listener, so the outcome arrives in
                // onBlockResult.
                ContactLoader.FriendActionTask task = new ContactLoader.FriendActionTask(context, account, userInfo, !isBlocked, UserDetailActivity.this);
                task.execute();
            }
        });
    }

    @Override
    public void onBlockResult(User user, boolean isBlock, boolean success) {
        if (isBlock) {
            if (!success) {
                ScreenUtils.showToast(this, R.string.block_fail);
            } else {
                ScreenUtils.showToast(this, R.string.block_success);
                // After a successful block, the earlier chat with this user and this screen are
                // both closed.
                ChatActivity.finishPreviousChat(this);
                finish();
            }
        } else {
            if (!success) {
                ScreenUtils.showToast(this, R.string.unblock_fail);
            } else {
                ScreenUtils.showToast(this, R.string.unblock_success);
                // Re-applies the same visibility rules as showUserInfo, using the block state read
                // again after the change.
                if (SessionManager2.hasUser(account)) {
                    boolean blocked = ContactDataHelper.isBlocked(context, account, userId);
                    operateLayout.setVisibility(userId.equals(SessionManager2.getUserId(account)) || blocked ? View.GONE : View.VISIBLE);
                    unblockLayout.setVisibility(blocked ? View.VISIBLE : View.GONE);
                    unblockLine.setVisibility(blocked ? View.VISIBLE : View.GONE);
                    iv_setting.setVisibility(userId.equals(SessionManager2.getUserId(account)) || blocked ? View.INVISIBLE : View.VISIBLE);

                } else {
                    operateLayout.setVisibility(View.GONE);
                    unblockLayout.setVisibility(View.GONE);
                    unblockLine.setVisibility(View.GONE);
                    iv_setting.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(final AppEvent event) {
        try {
            // A user event reloads the profile. A type event carries a follow status, which
            // updates the button directly.
            if (event instanceof AppEvent.UserEvent) {
                try {
                    new LoadUserTask(userId, true).executeOnExecutor(BackgroundExecutor.getExecutor());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (event instanceof AppEvent.TypeEvent) {
                updateFollowButton(((AppEvent.TypeEvent) event).getType());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int nId = v.getId();
            // The follow toggle is passed to ConcernTask, and the changed flag makes leaving
            // return userInfo. The button text changes only through updateFollowButton, for
            // example on a type event.
            if (nId == R.id.tv_bottom_follow) {
                if (userInfo != null) {
                    ConcernTask.toggleConcern(context, userInfo, null);
                    infoChanged = true;
                }
            } else if (nId == R.id.tv_bottom_contact) {
                if (fromChat && !fromGroupChat) {
                    finish();
                } else {
                    // The chat can open before the profile has loaded, in which case the name
                    // passed is null.
                    String name = userInfo != null ? userInfo.getUserName() : null;
                    SessionManager.openChat(context, userId, name);
                }
            } else if (nId == R.id.rl_user_unblock) {
                toggleBlock();

            }
        }
    };

    /**
     * Reads the activity's movements list directly and keeps no copy. The list stays empty until
     * showPage adds to it.
     */
    private class MovementAdapter extends BaseAdapter {
        private final Activity activity;
        private final List<Movement> movements;

        public MovementAdapter(Activity activity, List<Movement> movement) {
            this.activity = activity;
            this.movements = movement;
        }

        @Override
        public int getCount() {
            return movements.size();
        }

        @Override
        public Object getItem(int position) {
            return getMovement(position);
        }

        public Movement getMovement(int position) {
            return movements.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, so they change when the list is cleared and reloaded.
            return position;
        }

        public class ViewHolder {
            private ImageView cover;
            private TextView title;
            private TextView area;
            private TextView date;
            private TextView collectCount;

            public ViewHolder(View view) {
                cover = (ImageView) view.findViewById(R.id.iv_movement_cover);
                title = (TextView) view.findViewById(R.id.tv_title);
                area = (TextView) view.findViewById(R.id.tv_area);
                date = (TextView) view.findViewById(R.id.tv_date);
                collectCount = (TextView) view.findViewById(R.id.tv_collect_number);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused. The holder stored in the tag avoids finding the child views again
            // on each bind.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_movement_user, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Movement movement = getMovement(position);
            MovementViewHelper.loadMovementImage(activity, holder.cover, movement, position);
            holder.area.setText(movement.getArea());
            holder.title.setText(movement.getName());
            holder.date.setText(MovementViewHelper.getDateRange(activity, movement));
            holder.collectCount.setText(activity.getString(R.string.movement_collect_number, movement.getCollectionTimes()));
            return convertView;
        }
    }


    private class LoadUserTask extends BaseAsyncTask<Void, Object, Void> {
        private final String userId;

        public LoadUserTask(String userId, boolean loading) {
            super(context, null, loading);
            this.userId = userId;
        }

        @Override
        protected Void runInBackground(Void... params) {
            // Null when no one is signed in. The profile is still fetched, but it is not stored
            // and there is no local fallback.
            String accountId = SessionManager2.getUserId(account);
            RequestResult result = AuthApi.getUserInfo(context, accountId, userId);
            if (result != null && result.isSuccess()) {
                UserInfo ui = (UserInfo) result.getData();
                // A contact already stored gets the new profile merged in. A new contact is
                // created with relation 1, which makes showOptions offer only block for it. The
                // contact is written to both the friend table and the contact store.
                if (accountId != null) {//save to db
                    ContactUser contact = ContactDataHelper.getContactUser(context, account, userId);
                    if (contact != null) {
                        contact.setUser(ui);
                    } else {
                        contact = new ContactUser(ui);
                        contact.setRelation(1);
                    }
                    FriendDao.saveFriend(context, accountId, contact);
                    ContactDataHelper.saveContactUser(context, account, contact);
                }
                publishProgress(ui);
            } else if (accountId != null && userInfo == null) {//load from db
                ContactUser contact = FriendDao.getFriend(context, accountId, userId);
                if (contact != null) {
                    publishProgress(new UserInfo(contact.getUser()));
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // Only UserInfo values are published, and they reach showUserInfo here rather than
            // from the background method.
            Object data = values[0];
            if (data instanceof UserInfo) {
                showUserInfo((UserInfo) data);
            }
        }
    }
}
