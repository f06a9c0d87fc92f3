package app.account;

import android.content.Context;

import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.User;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.user.BlacklistStore;
import com.zebra.android.data.user.FriendDao;

import app.api.RequestHelper;
import app.api.SocialContactApi;
import app.http.RequestResult;

import session.Session;

import task.BaseAsyncTask;

/**
 * The friend actions that change the server's lists: block or unblock a user, and delete a
 * friend. Each task asks the server, keeps the device's stores in step when it agreed, and tells
 * its listener on the main thread.
 */
public final class ContactLoader {

    private ContactLoader() {
    }

    /**
     * Told when a block or an unblock ended.
     */
    public interface OnUnblockListener {
        /**
         * @param user    the user of the task
         * @param isBlock true for a block, false for an unblock
         * @param success whether the server accepted it
         */
        void onBlockResult(User user, boolean isBlock, boolean success);
    }

    /**
     * Told when a friend was deleted, so that the screen showing friends can update.
     */
    public interface SearchUpdateListener {
        /**
         * @param userId  the user who was deleted
         * @param success whether the server accepted it
         */
        void onSearchUpdated(String userId, boolean success);
    }

    /**
     * Blocks or unblocks a user (social/im/mobBlacklist.do) for the signed-in user. When the
     * server accepts, BlacklistStore takes the change.
     */
    public static class FriendActionTask extends BaseAsyncTask<Void, Void, RequestResult> {

        private final Context context;
        private final Session session;
        private final User user;
        private final boolean block;
        private final OnUnblockListener listener;

        public FriendActionTask(Context context, Session session, User user, boolean block,
                OnUnblockListener listener) {
            super(context, null, true);
            this.context = context.getApplicationContext();
            this.session = session;
            this.user = user;
            this.block = block;
            this.listener = listener;
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            String me = SessionManager2.getUserId(session);
            if (me == null || user == null || user.getUserId() == null) {
                return null;
            }
            RequestResult result = SocialContactApi.updateBlacklist(context, me, user.getUserId(), block);
            if (result != null && result.isSuccess()) {
                BlacklistStore.setBlocked(context, me, user, block);
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onBlockResult(user, block, result != null && result.isSuccess());
            }
        }
    }

    /**
     * Deletes a friend (social/im/delBuddy.do) for the signed-in user. When the server accepts,
     * the friend's row leaves FriendDao and the stored contact is no longer a friend; a refusal
     * shows the server's message.
     */
    public static class DeleteFriendTask extends BaseAsyncTask<Void, Void, RequestResult> {

        private final Context context;
        private final Session session;
        private final String userId;
        private final SearchUpdateListener listener;

        public DeleteFriendTask(Context context, Session session, String userId,
                SearchUpdateListener listener) {
            super(context, null, true);
            this.context = context;
            this.session = session;
            this.userId = userId;
            this.listener = listener;
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            String me = SessionManager2.getUserId(session);
            if (me == null || userId == null) {
                return null;
            }
            RequestResult result = SocialContactApi.deleteBuddy(context, me, userId);
            if (result != null && result.isSuccess()) {
                FriendDao.deleteFriend(context, me, userId);
                ContactUser contact = ContactDataHelper.getContactUser(context, session, userId);
                if (contact != null) {
                    contact.setRelation(1);
                    ContactDataHelper.saveContactUser(context, session, contact);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            boolean success = result != null && result.isSuccess();
            if (!success) {
                RequestHelper.showResultError(context, result);
            }
            if (listener != null) {
                listener.onSearchUpdated(userId, success);
            }
        }
    }
}
