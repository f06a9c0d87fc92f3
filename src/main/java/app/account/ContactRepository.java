package app.account;

import android.content.Context;

import com.zebra.android.bo.ContactUser;
import com.zebra.android.data.ContactDataHelper;

import app.api.SocialContactApi;
import app.http.RequestResult;

import executor.BackgroundExecutor;

import session.Session;

import java.util.List;

/**
 * Brings the stored contacts in step with the server.
 */
public class ContactRepository {

    /**
     * Reloads the friend list of the signed-in user in the background and stores the entry of
     * this user, as after a friend request was accepted. Nothing changes when the request fails
     * or the user is not in the list.
     */
    public static void syncContact(final Context context, final Session session, final String userId) {
        final String me = SessionManager2.getUserId(session);
        if (me == null || userId == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RequestResult result = SocialContactApi.getFriendList(appContext, me);
                if (result == null || !result.isSuccess() || !(result.getData() instanceof List)) {
                    return;
                }
                for (Object item : (List<?>) result.getData()) {
                    if (item instanceof ContactUser) {
                        ContactUser contact = (ContactUser) item;
                        if (contact.getUser() != null && userId.equals(contact.getUser().getUserId())) {
                            ContactDataHelper.saveContactUser(appContext, session, contact);
                            return;
                        }
                    }
                }
            }
        });
    }
}
