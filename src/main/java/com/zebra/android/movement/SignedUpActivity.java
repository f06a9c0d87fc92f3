/*
 * Shows the paged list of users signed up for the one Movement passed in the starting intent.
 * onCreate seeds the shared signUpUsers list from the movement or from saved state, then requests
 * page 1 through loadPage. loadData fetches pages of PAGE_SIZE, onLoadFinished fills in hasNext,
 * and onDataLoaded hands each page to showPage, which replaces or appends rows and refreshes the
 * adapter and the three count views. getNextPage reads the last stored pageList to say which page
 * comes next. The counts panel and refresh button appear only for the publisher, or when the
 * caller passes showOnly and the movement has a publisher id.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.http.RequestResult;
import session.Session;
import task.ListDataCallback;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementSignUpPageList;
import com.zebra.android.bo.MovementSignUpUser;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.user.PersonalInfoSetActivity;
import com.zebra.android.view.TopTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * “已报名”列表
 */
public class SignedUpActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener,
        TopTitleView.TopTitleClickListener {
    /**
     * Page size sent with each fetch. onLoadFinished also uses it as the threshold for guessing
     * whether another page exists.
     */
    private static final int PAGE_SIZE = 20;

    private Movement movement;
    private Session loginUser;
    /**
     * The single list shared with the adapter. It is only cleared and appended to, never replaced,
     * so the adapter always sees the current rows.
     */
    private final List<MovementSignUpUser> signUpUsers = new ArrayList<MovementSignUpUser>();
    private SignedUpAdapter adapter;
    /**
     * The last page received or restored. getNextPage and the count views depend on it, and it
     * stays null until a page arrives.
     */
    private MovementSignUpPageList pageList;
    private TextView checkedCountView, uncheckedCountView;
    private TextView signCountView;
    /**
     * True when started with showOnly. In initViews and setupListView it has the same effect as
     * the logged-in user being the publisher.
     */
    private boolean showOnlyFlag;

    public static void start(Activity activity, Movement movement) {
        // Opens the list without showOnly, so only the publisher gets the counts panel.
        start(activity, movement, false);
    }

    public static void start(Activity activity, Movement movement, boolean showOnly) {
        Intent i = new Intent(activity, SignedUpActivity.class);
        // These extra keys must match the ones read in onCreate, spelling included. The flag is
        // written only when true, and its absence reads back as false.
        i.putExtra("constant_data", movement);
        if (showOnly) {
            i.putExtra("contant_flag", true);
        }
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginUser = SessionManager.getSession(this);

        movement = getIntent().getParcelableExtra("constant_data");
        // Without a movement there is nothing to load, so the screen closes at once.
        if (movement == null) {
            finish();
            return;
        }
        showOnlyFlag = getIntent().getBooleanExtra("contant_flag", false);
        // 处理转屏重启
        if (savedInstanceState == null) {
            // On a first start, shows any sign-up users already carried by the movement until page
            // 1 replaces them in showPage.
            if (movement.getSignUpUserList() != null) {
                signUpUsers.addAll(movement.getSignUpUserList());
            }
        } else {
            // After recreation, reuses the saved rows and the saved page. onSaveInstanceState
            // skips an empty list, so a missing key simply means there is nothing to restore.
            List<MovementSignUpUser> signUpUserList = savedInstanceState.getParcelableArrayList("state_listdata");
            if (signUpUserList != null && !signUpUserList.isEmpty()) {
                signUpUsers.addAll(signUpUserList);
            }
            pageList = savedInstanceState.getParcelable("state_data");
        }
        initViews(savedInstanceState);
        // Restored counts are shown at once, because no load will run to set them.
        if (pageList != null) {
            checkedCountView.setText(String.valueOf(pageList.getCheckedNumber()));
            uncheckedCountView.setText(String.valueOf(pageList.getNoCheckNumber()));
            signCountView.setText(String.valueOf(pageList.getTotalNumber()));
        }

        // After a restore with a saved pageList no load starts here. The restored pageList drives
        // getNextPage instead.
        if (savedInstanceState == null || pageList == null) {
            // Uses page 1 with forceReLoad false, so loadData also makes the extra loadSignUpList
            // call first.
            loadPage(1, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_movement_user;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!signUpUsers.isEmpty()) {
            // The cast holds because signUpUsers is always an ArrayList.
            outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>) signUpUsers);
        }
        if (pageList != null) {
            outState.putParcelable("state_data", pageList);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        TopTitleView titleView = (TopTitleView) findView(R.id.title_bar);
        titleView.setTopTitleViewClickListener(this);

        checkedCountView = (TextView) findView(R.id.checked_count);
        uncheckedCountView = (TextView) findView(R.id.unchecked_count);
        signCountView = (TextView) findView(R.id.sign_count);
        boolean flag = false;
        String uid = SessionManager2.getUserId(loginUser);
        // The counts panel and refresh button need a publisher id plus either showOnly or the
        // logged-in user being that publisher. For example, another user opening the list normally
        // sees neither.
        if (movement.getPublisherUserId() != null && (showOnlyFlag || movement.getPublisherUserId().equals(uid))) {
            flag = true;
        }
        findViewById(R.id.ll_info).setVisibility(flag ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_top).setVisibility(flag ? View.VISIBLE : View.GONE);
        if (!flag) {
            // The right button triggers a forced reload in onTitleBarClick, so hiding it limits
            // that reload to the same users who see the counts.
            titleView.hideRightButton();
        }
    }

    @Override
    protected void setupListView(ListView listView) {
        listView.setOnItemClickListener(this);
        boolean flag = false;
        if (movement.getPublisherUserId() != null) {
            String uid = SessionManager2.getUserId(loginUser);
            flag = movement.getPublisherUserId().equals(uid);
        }
        // Unlike initViews, showOnlyFlag alone turns on the adapter's flag here, even when the
        // movement has no publisher id.
        adapter = new SignedUpAdapter(this, loginUser, signUpUsers, showOnlyFlag || flag);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The user's own row opens the personal settings screen, and any other row opens that
        // user's profile.
        MovementSignUpUser u = (MovementSignUpUser) parent.getItemAtPosition(position);
        if (u != null) {
            String uid = SessionManager2.getUserId(loginUser);
            if (u.getUserId().equals(uid)) {
                Intent i = new Intent(this, PersonalInfoSetActivity.class);
                startActivity(i);
            } else {
                SessionManager.openUserProfile(this, loginUser, u.getUserId(), u.getUserName());
            }
        }
    }

    @Override
    public void onTitleBarClick(TopTitleView titleView, View v, int buttonIndex) {
        if (buttonIndex == 0) { // 导航条左边按钮，返回
            finish();
        } else if (buttonIndex == 1) { // 导航条右边按钮
            // Forces a reload of page 1. Because forceReLoad is true, loadData skips the
            // loadSignUpList call.
            loadPage(1, true);
        }
    }

    @Override
    protected boolean isListEmpty() {
        return signUpUsers.isEmpty();
    }

    @Override
    protected int getNextPage() {
        // Returns -1 when no page is known or the last page has no next page; otherwise it returns
        // the next number. For example, a last pageNo of 2 with hasNext gives 3.
        return pageList != null && pageList.isHasNext() ? pageList.getPageNo() + 1 : -1;
    }

    private void showPage(MovementSignUpPageList movementSignUpPageList) {
        pageList = movementSignUpPageList;
        // Page 1 replaces the list, so a refresh does not duplicate rows; later pages append.
        if (movementSignUpPageList.getPageNo() == 1) {
            signUpUsers.clear();
        }
        List<MovementSignUpUser> sellTicketUsers = movementSignUpPageList.getSignUpUsers();
        if (sellTicketUsers != null) {
            signUpUsers.addAll(sellTicketUsers);
        }
        adapter.notifyDataSetChanged();
        // The counts always come from the newest page, whatever its page number.
        checkedCountView.setText(String.valueOf(movementSignUpPageList.getCheckedNumber()));
        uncheckedCountView.setText(String.valueOf(movementSignUpPageList.getNoCheckNumber()));
        signCountView.setText(String.valueOf(movementSignUpPageList.getTotalNumber()));
    }

    @Override
    protected void onDataLoaded(int pageNo, Object loadType, Object... data) {
        // Only the first data item is read, and it must be a MovementSignUpPageList or the cast
        // fails.
        showPage((MovementSignUpPageList) data[0]);
    }

    /**
     * 在后台线程加载报名列表；首页且非强制刷新时，先调用一次 loadSignUpList 再请求分页数据
     */
    @Override
    protected RequestResult loadData(ListDataCallback listener, int pageNo, boolean forceReLoad, Object loadType) {
        SessionManager2.getUserId(loginUser);
        // A successful loadSignUpList result is reported through onProgress before the page fetch
        // starts. A forced reload, or any page after 1, goes straight to fetchSignUpList.
        if (pageNo == 1 && !forceReLoad) {
            RequestResult requestResult = ActivityApi.loadSignUpList(context, movement.getId());
            if (requestResult != null && requestResult.isSuccess()) {
                listener.onProgress(requestResult.getData());
            }
        }
        // Only a successful fetch is reported. The fetch result is returned whether or not it
        // succeeded.
        RequestResult requestResult = ActivityApi.fetchSignUpList(context, movement.getId(), pageNo, PAGE_SIZE);
        if (requestResult != null && requestResult.isSuccess()) {
            listener.onProgress(requestResult.getData());
        }
        return requestResult;
    }

    @Override
    protected void onLoadFinished(RequestResult requestResult) {
        if (requestResult != null && requestResult.isSuccess()) {
            MovementSignUpPageList listdata = (MovementSignUpPageList) requestResult.getData();
            // If the server says there is no next page, this falls back to the page size. For
            // example, a full page of 20 users sets hasNext, while 19 or fewer leaves it false.
            if (!listdata.isHasNext()) {
                // 未返回hasNext时按页大小计算
                listdata.setHasNext(listdata.getSignUpUsers() != null
                        && listdata.getSignUpUsers().size() >= PAGE_SIZE);
            }
        }
    }
}
