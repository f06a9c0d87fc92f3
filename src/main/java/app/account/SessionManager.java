package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zebra.android.ZebraApplication;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.User;
import com.zebra.android.user.UserDetailActivity;
import com.zebra.android.xmpp.ChatActivity;

import session.Session;

/**
 * Hands out the app's one Session, and opens the chat and profile screens.
 */
public class SessionManager {

    /**
     * The session that ZebraApplication holds.
     */
    public static Session getSession(Context context) {
        return ((ZebraApplication) context.getApplicationContext()).getSession();
    }

    /**
     * Opens the chat with one user.
     */
    public static void openChat(Context context, String userId, String userName) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("cloudconstant_userid", userId);
        intent.putExtra("cloudconstant_name", userName);
        start(context, intent);
    }

    /**
     * Opens a user's profile (UserDetailActivity reads cloudconstant_userid and name).
     */
    public static void openUserProfile(Activity activity, Session session, String userId, String userName) {
        activity.startActivity(userProfileIntent(activity, userId, userName));
    }

    /**
     * Opens the user's profile, as openUserProfile with the user's id and name.
     */
    public static void openUserProfile(Activity activity, User user) {
        openUserProfile(activity, null, user.getUserId(), user.getUserName());
    }

    /**
     * Opens the profile of the user of a chat for a result: the profile then offers to go back to
     * the chat (fromGroupChat false) or to start one, and hands back the user (cloudconstant_data)
     * when the follow state changed.
     */
    public static void openUserProfile(Activity activity, String userId, String userName,
            boolean fromChat, boolean fromGroupChat, int requestCode) {
        Intent intent = userProfileIntent(activity, userId, userName);
        intent.putExtra("from_ChatActivity", fromChat);
        intent.putExtra("from_GroupChatActivity", fromGroupChat);
        // Lets the profile close this chat (ChatActivity.finishPreviousChat) when it blocks the user.
        intent.putExtra("ChatActivity", fromChat);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent userProfileIntent(Activity activity, String userId, String userName) {
        Intent intent = new Intent(activity, UserDetailActivity.class);
        intent.putExtra("cloudconstant_userid", userId);
        intent.putExtra("name", userName);
        return intent;
    }

    /**
     * Opens the group chat of a circle.
     */
    public static void openCircleChat(Context context, CircleInfo circle) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("group_chat", true);
        intent.putExtra("cloudconstant_id", circle.getGroupId());
        intent.putExtra("cloudconstant_name", circle.getGroupName());
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
