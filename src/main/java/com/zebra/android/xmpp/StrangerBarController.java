/*
 * Controls the bar above a chat with another user, showing either a stranger layout with block and
 * follow buttons or a friend tip, depending on the user's status. The views are looked up in the
 * ChatActivity layout at construction. setPeerInfo supplies the peer's id before any action runs,
 * and updateUserInfo switches the bar and keeps the UserInfo that the follow action needs.
 * Blocking runs FriendActionHelper's task with this object as its callback, and following goes
 * through ConcernTask. Two inner tasks wrap the reject and accept friend-request APIs and clear
 * the peer's unread count.
 */
package com.zebra.android.xmpp;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import alert.ConfirmDialog;
import app.api.SocialContactApi;
import com.zebra.android.R;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.concern.ConcernTask;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.user.FriendDao;
import com.zebra.android.data.user.UnreadCountStore;
import app.account.ContactRepository;
import contact.FriendActionHelper;
import app.dialog.DialogBuilder;
import app.http.RequestResult;
import session.Session;
import task.BaseAsyncTask;
import common.ScreenUtils;

/**
 * 陌生人操作栏（阻止、加关注）
 */
class StrangerBarController implements View.OnClickListener, FriendActionHelper.FriendActionCallback {
    public static final int STRANGER_REQUEST_CODE=1002;
    private final ChatActivity activity;
    private final ChatSession session;
    private final Session dataStore;
    private View strangerSelLayout;
    private TextView concernButton;
    private View rightButton;
    private View leftButton;
    private View friendTipLayout;
    private View dividerLine;
    private String userId;
    private String localUserId;
    private String nickname;
    /**
     * Latest non-null info passed to updateUserInfo. It stays null until then, and while it is
     * null the follow buttons do nothing.
     */
    private UserInfo userInfo;
    private boolean needsRefresh = true;

    public StrangerBarController(ChatActivity activity, Session dataStore,
                                 ChatSession session, String localUserId) {
        this.activity = activity;
        this.session = session;
        this.dataStore = dataStore;

        strangerSelLayout = activity.findViewById(R.id.ll_stranger_sel);

        rightButton = activity.findViewById(R.id.tv_right);
        rightButton.setOnClickListener(this);

        leftButton = activity.findViewById(R.id.tv_left);
        leftButton.setOnClickListener(this);

        concernButton = (TextView) activity.findViewById(R.id.tv_concern);
        concernButton.setOnClickListener(this);
        friendTipLayout = activity.findViewById(R.id.ll_friend_tip);
        dividerLine = activity.findViewById(R.id.line);
        this.localUserId = localUserId;
    }

    public void setPeerInfo(String nickname, String userId) {
        this.nickname = nickname;
        this.userId = userId;
    }

    public void showStrangerState() {
        friendTipLayout.setVisibility(View.GONE);
        strangerSelLayout.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);
    }

    public void showFriendState() {
        dividerLine.setVisibility(View.VISIBLE);
        strangerSelLayout.setVisibility(View.GONE);
        friendTipLayout.setVisibility(View.VISIBLE);
    }

    public void noOpNotify(String from, String content) {
    }

    /**
     * 根据用户状态切换操作栏（0：陌生人，3：好友）
     *
     * @param userInfo
     */
    public void updateUserInfo(UserInfo userInfo) {
        // A null argument is ignored and the previous info is kept. Statuses other than 0 and 3
        // store the info but leave the bar as it is.
        if (userInfo != null) {
            this.userInfo = userInfo;
            if (userInfo.getStatus() == 0) {
                showStrangerState();
            } else if (userInfo.getStatus() == 3) {
                showFriendState();
            }
        }
    }

    public void showStrangerLayout() {
        strangerSelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the divider as well, leaving no bar at all.
     */
    public void hideAllButtons() {
        dividerLine.setVisibility(View.GONE);
        strangerSelLayout.setVisibility(View.GONE);
        friendTipLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_left) {
            // The block task starts only when the user confirms the dialog, and it runs with
            // doBlock set to true.
            final DialogBuilder builder = new DialogBuilder(activity);
            builder.setText(activity.getString(R.string.block_tip));
            builder.show();
            builder.setTitle("");
            builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    dialog.dismiss();
                    new FriendActionHelper.FriendActionTask(activity, dataStore, userId, true, StrangerBarController.this).execute();//屏蔽
                }
            });
        } else if (vid == R.id.tv_right || vid == R.id.tv_concern) {
            // Both follow buttons toggle the follow state; whatever the new status is, the whole
            // bar is then hidden.
            if (userInfo != null) {
                ConcernTask.toggleConcern(activity, userInfo, new ConcernTask.ConcernCallback() {
                    @Override
                    public void onStatusChanged(int newStatus) {
                        hideAllButtons();
                    }
                });
            }
        }
    }

    @Override
    public void onFriendActionResult(String userId, boolean doBlock, boolean result) {
        // On success the chat screen is closed; on failure only a toast appears.
        if (!result) {
            ScreenUtils.showToast(activity, R.string.block_fail);
        } else {
            ScreenUtils.showToast(activity, R.string.block_success);
            activity.finish();
        }
    }

    /**
     * Rejects the peer's friend request in the background. On success the server's text goes
     * through publishProgress to the toast below. The peer's unread count is cleared whatever the
     * result, a null one included.
     */
    private class BlockUserTask extends BaseAsyncTask<Void, String, RequestResult> {
        public BlockUserTask() {
            super(activity);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            showProgressToast(values);
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            RequestResult rs = SocialContactApi.rejectFriendRequest(activity, localUserId, userId);
            if (rs != null && rs.isSuccess()) {
                publishProgress(rs.getText());
            }

            //清除消息
            UnreadCountStore.clearContactUnread(activity, localUserId, userId);
            return rs;
        }

        /**
         * Uses only the first value and shows no toast when it is empty or null.
         */
        protected void showProgressToast(String... values) {
            super.onProgressUpdate(values);
            String msg = values[0];
            if (!TextUtils.isEmpty(msg)) {
                ScreenUtils.showToast(activity, msg);
            }
        }
    }

    /**
     * Accepts the peer's friend request. The background step updates local data, and the result
     * step hides the bar and, on success, sends the acceptance message.
     */
    private class AcceptFriendTask extends BaseAsyncTask<Void, String, RequestResult> {
        public AcceptFriendTask() {
            super(activity);
        }

        @Override
        protected void onPostExecute(RequestResult rs) {
            handleAcceptResult(rs);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            showProgressToast(values);
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            // On success the friendship is stored locally, the cached contact's relation is set to
            // 0 and the contact is synced. On failure the server's text is published for a toast.
            // A null result skips all of this, including clearing the unread count.
            RequestResult rs = SocialContactApi.acceptFriendRequest(activity, localUserId, userId);
            if (rs != null) {
                if (rs.isSuccess()) {
                    //更新朋友关系
                    FriendDao.addFriend(activity, localUserId, userId);

                    //更新联系人界面
                    ContactUser u = ContactDataHelper.getContactUser(activity, dataStore, userId);
                    if (u != null) {
                        u.setRelation(0);
                    }
                    ContactRepository.syncContact(activity, dataStore, userId);
                } else {
                    publishProgress(rs.getText());
                }

                //清除消息
                UnreadCountStore.clearContactUnread(activity, localUserId, userId);
            }
            return rs;
        }

        protected void showProgressToast(String... values) {
            super.onProgressUpdate(values);
            String msg = values[0];
            // An empty message from the server falls back to the generic accept-failure text.
            if (TextUtils.isEmpty(msg)) {
                ScreenUtils.showToast(activity, R.string.accept_friend_fail);
            } else {
                ScreenUtils.showToast(activity, msg);
            }
        }

        /**
         * The bar is hidden for any result, null included; the "#Accept#" text is sent into the
         * chat only when the request succeeded.
         */
        protected void handleAcceptResult(RequestResult rs) {
            super.onPostExecute(rs);
            hideAllButtons();
            if (rs != null && rs.isSuccess()) {
                session.sendMessage("", "#Accept#", true);
            }
        }
    }
}
