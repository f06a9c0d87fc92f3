/*
 * Shows an inviter's avatar, name and VIP level and lets the signed-in user bind that inviter by
 * invite code. onCreate reads the inviter and code from saved state or else from the launching
 * intent, closes when no inviter is present, and fills the header. It then runs InviterStatusTask
 * for a signed-in user, or puts a login prompt in the tips view. InviterStatusTask reveals the
 * cancel and bind buttons only when the server reports that the user has no inviter yet. Pressing
 * bind runs BindInviterTask, which on success hides both buttons and shows the tips. Both tasks
 * read the user id from the shared accountManager session.
 */
package com.zebra.android.profit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.bo.InvitedPageListEntry;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.ImageLoaderHelper;

import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.LevelRankApi;

import app.http.RequestResult;

import task.BaseAsyncTask;

import session.Session;

import common.ScreenUtils;

public class BindInviterActivity extends ActivityBase {

    @SuppressWarnings("unused")
    @BindView(R.id.tv_bind_tips)
    TextView tv_bind_tips;
    @SuppressWarnings("unused")
    @BindView(R.id.tv_cancel)
    TextView tv_cancel;
    @SuppressWarnings("unused")
    @BindView(R.id.tv_bind)
    TextView tv_bind;
    @SuppressWarnings("unused")
    @BindView(R.id.tv_level)
    TextView tv_level;
    @SuppressWarnings("unused")
    @BindView(R.id.tv_username)
    TextView tv_username;
    @SuppressWarnings("unused")
    @BindView(R.id.iv_portrait)
    ImageView iv_portrait;

    /**
     * Inviter shown in the header; onCreate closes the screen when it is null, so later methods
     * can use it without checks.
     */
    private UserInfo userInfo;

    /**
     * Invite code sent by BindInviterTask; unlike userInfo it is not checked and may be null.
     */
    private String inviterCode;

    private Session accountManager;

    /**
     * Writes the code and inviter under the same extra keys that onCreate reads back; userInfo
     * must be Parcelable because onCreate reads it with getParcelableExtra.
     */
    public static void start(Activity from, String inviterCode, UserInfo userInfo) {
        Intent intent = new Intent(from, BindInviterActivity.class);
        intent.putExtra("cloudconstant_key", inviterCode);
        intent.putExtra("cloudconstant_data", userInfo);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_inviter);
        ButterKnife.bind(this);
        accountManager = SessionManager.getSession(this);
        // Saved state is used before the intent, so a recreated activity keeps the values written
        // in onSaveInstanceState under "state_data" and "state_id".
        if (savedInstanceState != null) {
            userInfo = savedInstanceState.getParcelable("state_data");
            inviterCode = savedInstanceState.getString("state_id");
        } else {
            userInfo = getIntent().getParcelableExtra("cloudconstant_data");
            inviterCode = getIntent().getStringExtra("cloudconstant_key");
        }

        // The return keeps bindUserInfo from dereferencing a null inviter after finish() is
        // requested.
        if (userInfo == null) {
            finish();
            return;
        }

        bindUserInfo();
        // Status is fetched only for a signed-in user, because both tasks need a user id;
        // otherwise the tips view is reused for the login prompt and the buttons keep their layout
        // visibility.
        if(SessionManager2.hasUser(accountManager)) {
            new InviterStatusTask().execute();
        } else {
            tv_bind_tips.setText(getString(R.string.pls_login));
        }
    }

    //保存实例状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null values are not written, so a restore then reads null for that key and onCreate
        // closes the screen when the inviter is missing.
        if (userInfo != null) {
            outState.putParcelable("state_data", userInfo);
        }
        if (inviterCode != null) {
            outState.putString("state_id", inviterCode);
        }
    }

    private void bindUserInfo() {
        // Levels of zero or below display as VIP1: level 0 gives "VIP1", level 3 gives "VIP3".
        if (userInfo.getExpLevel() > 0) {
            tv_level.setText("VIP" + userInfo.getExpLevel());
        } else {
            tv_level.setText("VIP1");
        }
        ImageLoaderHelper.displayAvatar(this, iv_portrait, userInfo.getUserIconUrl());
        tv_username.setText(userInfo.getUserName());
    }

    @OnClick({R.id.tv_cancel, R.id.tv_bind})
    public void OnClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_cancel) {
            finish();
        } else if (i == R.id.tv_bind) {
            new BindInviterTask(inviterCode).execute();
        }
    }

    private class BindInviterTask extends BaseAsyncTask<Void, Void, RequestResult> {
        private String inviterCode;

        public BindInviterTask(String inviterCode) {
            super(BindInviterActivity.this.activity);
            this.inviterCode = inviterCode;
        }

        @Override
        protected RequestResult runInBackground(Void... voids) {
            String userId = SessionManager2.getUserId(accountManager);
            return LevelRankApi.setInviteNumber(BindInviterActivity.this.activity, userId, inviterCode);
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            // Success hides the cancel and bind buttons and shows the tips. On failure the
            // server's text is shown as a toast, and a null result shows nothing.
            if (result != null && result.isSuccess()) {
                tv_bind_tips.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.GONE);
                tv_bind.setVisibility(View.GONE);
            } else {
                if(result != null) {
                    ScreenUtils.showToast(BindInviterActivity.this.activity, result.getText());
                }
            }
        }
    }

    private class InviterStatusTask extends BaseAsyncTask<Void, Void, RequestResult> {

        public InviterStatusTask() {
            super(BindInviterActivity.this.activity);
        }

        @Override
        protected RequestResult runInBackground(Void... voids) {
            String userId = SessionManager2.getUserId(accountManager);

            // Fetches the first invited page, passing 0L and 0 for its paging arguments, only to
            // read whether an inviter is already set.
            return LevelRankApi.getInvitedPage(BindInviterActivity.this.activity, userId, 0L, 0);
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                InvitedPageListEntry entry = (InvitedPageListEntry) result.getData();
                // The buttons appear only when the entry exists and reports no inviter; in every
                // other case the layout's initial visibility stays.
                if (entry != null && !entry.hasInviter()) {
                    tv_bind_tips.setVisibility(View.GONE);
                    tv_cancel.setVisibility(View.VISIBLE);
                    tv_bind.setVisibility(View.VISIBLE);
                }
            }
        }
    }


}
