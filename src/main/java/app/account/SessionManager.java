package app.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zebra.android.ZebraApplication;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.User;

import session.DefaultSession;
import session.Session;

/**
 * Hands out the app's one Session.
 */
public class SessionManager {

    private static Session fallback;

    /**
     * The session that ZebraApplication holds. Under another Application class (as in some
     * tests) one DefaultSession over the same preferences serves instead.
     */
    public static synchronized Session getSession(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof ZebraApplication) {
            return ((ZebraApplication) app).getAnalytics();
        }
        if (fallback == null) {
            fallback = new DefaultSession(app != null ? app : context);
        }
        return fallback;
    }

    /** The chat screen, named so that chats open once that screen is part of the app. */
    static final String CHAT_ACTIVITY = "com.zebra.android.xmpp.ChatActivity";

    /**
     * Opens the chat with one user. Returns false, and opens nothing, while the chat screen is not
     * part of the app.
     */
    public static boolean openChat(Context context, String userId, String userName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), CHAT_ACTIVITY));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        intent.putExtra("cloudconstant_userid", userId);
        intent.putExtra("cloudconstant_name", userName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** The user profile screen, named like the chat screen. */
    static final String USER_DETAIL_ACTIVITY = "com.zebra.android.user.UserDetailActivity";

    /**
     * Opens a user's profile (UserDetailActivity reads cloudconstant_userid and name). Returns
     * false, and opens nothing, while that screen is not part of the app.
     */
    public static boolean openUserProfile(Activity activity, Session session, String userId, String userName) {
        Intent intent = userProfileIntent(activity, userId, userName);
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * Opens the user's profile, as openUserProfile with the user's id and name.
     */
    public static boolean openUserProfile(Activity activity, User user) {
        return openUserProfile(activity, null, user.getUserId(), user.getUserName());
    }

    /**
     * Opens the profile of the user of a chat for a result: the profile then offers to go back to
     * the chat (fromGroupChat false) or to start one, and hands back the user (cloudconstant_data)
     * when the follow state changed.
     */
    public static boolean openUserProfile(Activity activity, String userId, String userName,
            boolean fromChat, boolean fromGroupChat, int requestCode) {
        Intent intent = userProfileIntent(activity, userId, userName);
        if (intent == null) {
            return false;
        }
        intent.putExtra("from_ChatActivity", fromChat);
        intent.putExtra("from_GroupChatActivity", fromGroupChat);
        // Lets the profile close this chat (ChatActivity.finishPreviousChat) when it blocks the user.
        intent.putExtra("ChatActivity", fromChat);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    private static Intent userProfileIntent(Activity activity, String userId, String userName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity.getPackageName(), USER_DETAIL_ACTIVITY));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return null;
        }
        intent.putExtra("cloudconstant_userid", userId);
        intent.putExtra("name", userName);
        return intent;
    }

    /**
     * Opens the group chat of a circle. Returns false, and opens nothing, while the chat screen
     * is not part of the app.
     */
    public static boolean openCircleChat(Context context, CircleInfo circle) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), CHAT_ACTIVITY));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        intent.putExtra("group_chat", true);
        intent.putExtra("cloudconstant_id", circle.getGroupId());
        intent.putExtra("cloudconstant_name", circle.getGroupName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
