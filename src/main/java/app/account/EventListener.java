/*
 * Callback through which an AppEvent reaches a registered listener.
 */
package app.account;

public interface EventListener {
    void onEvent(AppEvent event);
}
