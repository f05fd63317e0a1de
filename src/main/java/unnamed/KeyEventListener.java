/*
 * Receives a key event together with a KeyHandledCallback for that event.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyEventListener {
    void onKeyEvent(KeyEvent keyEvent, KeyHandledCallback callback);
}
