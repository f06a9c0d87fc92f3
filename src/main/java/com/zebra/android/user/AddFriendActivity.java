/*
 * Lets the user look up another user by a typed keyword and opens a screen that depends on who the
 * keyword or the search result turns out to be. A click on the search text is first checked
 * locally: the team id opens the about screen, and the user's own id or a matching hashed value
 * opens the personal info screen. Any other keyword starts SearchUserTask, which queries AuthApi
 * in runInBackground and stores the found user as a friend and contact while keeping any earlier
 * relation. It then applies the same routing to the server's answer, or shows an error.
 */
package com.zebra.android.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zebra.android.R;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.user.FriendDao;
import com.zebra.android.ui.AboutActivity;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.AppConfig;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.AuthApi;
import app.api.RequestHelper;
import app.http.RequestResult;

import task.BaseAsyncTask;

import session.Session;

import crypto.PhoneHasher;

import common.ScreenUtils;

/**
 * 手动添加好友
 */
public class AddFriendActivity extends ActivityBase implements View.OnClickListener,
        TopTitleView.TopTitleClickListener {

    private EditText searchEditText;
    private TopTitleView titleBar;

    /**
     * Read once in onCreate; both the local check in onClick and SearchUserTask use it to get the
     * signed-in user's id.
     */
    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because findViewById finds nothing until a
        // content view exists.
        setContentView(R.layout.activity_add_friend);
        session = SessionManager.getSession(this);
        initViews();
    }

    private void initViews() {
        titleBar = (TopTitleView) findView(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.et_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                String keyword = searchEditText.getText().toString();
                // A blank keyword does nothing, so no request is ever sent for an empty field.
                if (!TextUtils.isEmpty(keyword)) {
                    // The team account's id (AppConfig.isZebraTeam) opens AboutActivity directly,
                    // and no search request is sent.
                    if (AppConfig.isZebraTeam(this, keyword)) {
                        ScreenUtils.hideSoftInput(AddFriendActivity.this, searchEditText);
                        startActivity(new Intent(AddFriendActivity.this, AboutActivity.class));
                    } else {
                        String uid = SessionManager2.getUserId(session);
                        String mobile = SessionManager2.getUserName(session);
                        // The local shortcut needs a known user id; with uid null every non-team
                        // keyword goes to the server. It matches either when the keyword equals
                        // the id, or when the keyword's PhoneHasher hash equals the session's user
                        // name value.
                        if (uid != null && (keyword.equals(uid) || PhoneHasher.hash(keyword).equals(mobile))) {
                            // 跳转到个人信息完善页面
                            ScreenUtils.hideSoftInput(AddFriendActivity.this, searchEditText);
                            Intent intent = new Intent(AddFriendActivity.this,
                                    PersonalInfoSetActivity.class);
                            startActivity(intent);
                        } else {
                            ScreenUtils.hideSoftInput(AddFriendActivity.this, searchEditText);
                            // Activity and session are handed over explicitly, since a static
                            // nested class holds no reference to the outer instance.
                            new SearchUserTask(this, session, keyword).execute(new Void[0]);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTitleBarClick(TopTitleView view, View buttonView, int index) {
        switch (index) {
            // Index 0 closes the screen; the keyboard is hidden first so it is not left open over
            // the previous screen.
            case 0:
                ScreenUtils.hideSoftInput(this, searchEditText);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * runInBackground delegates to searchUser, which returns the RequestResult, and onPostExecute
     * passes that same result to showSearchResult.
     */
    private static class SearchUserTask extends BaseAsyncTask {
        private final Activity activity;
        private final String keyword;
        private final Session session;

        public SearchUserTask(Activity activity, Session session, String keyword) {
            super(activity);
            this.activity = activity;
            this.keyword = keyword;
            this.session = session;
        }

        @Override
        protected Object runInBackground(Object... params) {
            return searchUser((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSearchResult((RequestResult) result);
        }

        protected RequestResult searchUser(Void... arg0) {
            RequestResult result = AuthApi.searchUserByKeyword(activity, keyword);
            // Only a successful result carrying a non-null user changes local data; a failed or
            // null result is returned untouched for showSearchResult to report.
            if (result != null && result.isSuccess()) {
                UserInfo user = (UserInfo) result.getData();
                if (user != null) {
                    // 如果有结果，更新本地数据
                    String loginUid = SessionManager2.getUserId(session);
                    // Without a signed-in id nothing is stored, but the result is still returned
                    // and routed.
                    if (loginUid != null) {
                        ContactUser oldContactUser = ContactDataHelper.getContactUser(activity,
                                session, user.getUserId());
                        // 存储friend数据
                        ContactUser friend = new ContactUser(user);
                        // 保留关注状态
                        if (oldContactUser != null) {
                            // Example: an earlier record with relation 2 keeps 2, while a user not
                            // stored before gets relation 1.
                            friend.setRelation(oldContactUser.getRelation());
                        } else {
                            friend.setRelation(1);
                        }
                        // The friend is written to two stores: the friend table keyed by loginUid,
                        // then the contact data that ContactDataHelper.getContactUser reads back.
                        FriendDao.saveFriend(activity, loginUid, friend);
                        // 存储好友列表数据
                        ContactDataHelper.saveContactUser(activity, session, friend);
                    }
                }
            }

            return result;
        }

        protected void showSearchResult(RequestResult result) {
            // The base onPostExecute still runs, because the override above sends the result here
            // instead of calling it.
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                UserInfo user = (UserInfo) result.getData();
                // A successful search with no user data means no match, reported with a long
                // toast.
                if (user == null) {
                    Toast.makeText(activity, activity.getString(R.string.cannot_search_friend),
                            Toast.LENGTH_LONG).show();
                } else {
                    // This is the same routing as the local check in onClick, now applied to the
                    // id the server returned.
                    if (AppConfig.isZebraTeam(activity, user.getUserId())) {
                        activity.startActivity(new Intent(activity, AboutActivity.class));
                    } else {
                        String iUid = SessionManager2.getUserId(session);
                        if (iUid != null && user.getUserId().equals(iUid)) {
                            activity.startActivity(new Intent(activity,
                                    PersonalInfoSetActivity.class));
                        } else {
                            SessionManager.openUserProfile(activity, user);
                        }
                    }
                }
            } else {
                // Handles both a failed request and a null result.
                RequestHelper.showResultError(activity, result);
            }
        }
    }
}
