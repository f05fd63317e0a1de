/*
 * Called with whether the Flutter side handled a given key event.
 */
package unnamed;

/**
 * Told whether the Flutter side handled a key event.
 */
public interface KeyHandledCallback {
    void onKeyEventHandled(boolean handled);
}
