package account;

/**
 * Callbacks of screens that follow what the signed-in user selects.
 */
public final class AccountCallbacks {

    private AccountCallbacks() {
    }

    /**
     * Told when the selection changed; refreshOnly is true when only the shown data needs a
     * reload.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean refreshOnly);
    }
}
