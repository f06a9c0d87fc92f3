package app.store;

/**
 * Holds the id of the signed-in user for the process, so code without a session at hand can tell
 * who is signed in. SessionManager2 keeps it in step with login, updates and logout.
 */
public final class UserIdStore {

    private static volatile String userId;

    private UserIdStore() {
    }

    public static void save(String id) {
        userId = id;
    }

    public static void clear() {
        userId = null;
    }
}
