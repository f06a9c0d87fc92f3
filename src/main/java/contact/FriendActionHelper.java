package contact;

import android.content.Context;

import com.zebra.android.bo.User;

import app.account.ContactLoader;

import session.Session;

/**
 * ContactLoader's block and unblock for callers that hold a user's id rather than the user.
 */
public final class FriendActionHelper {

    private FriendActionHelper() {
    }

    /**
     * Told when a block or an unblock ended.
     */
    public interface FriendActionCallback {
        void onFriendActionResult(String userId, boolean doBlock, boolean result);
    }

    /**
     * ContactLoader.FriendActionTask for the user with this id.
     */
    public static class FriendActionTask extends ContactLoader.FriendActionTask {

        public FriendActionTask(Context context, Session session, String userId, boolean block,
                final FriendActionCallback callback) {
            super(context, session, userOf(userId), block, callback == null ? null
                    : new ContactLoader.OnUnblockListener() {
                        @Override
                        public void onBlockResult(User user, boolean isBlock, boolean success) {
                            callback.onFriendActionResult(user.getUserId(), isBlock, success);
                        }
                    });
        }

        private static User userOf(String userId) {
            User user = new User();
            user.setUserId(userId);
            return user;
        }
    }
}
