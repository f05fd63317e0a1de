/*
 * Registered by PlatformPlugin on the decor view. Posting to the decor view defers the work to the
 * UI thread's queue instead of doing it inside the callback, and SystemUiTask receives this
 * controller and the visibility flags.
 */
package unnamed;

import android.view.View;

/** Posts each system UI visibility change to the UI thread as SystemUiTask kind 0. */
public final class PlatformController implements View.OnSystemUiVisibilityChangeListener {
    public final PlatformPlugin plugin;

    public PlatformController(PlatformPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        this.plugin.activity.getWindow().getDecorView().post(new SystemUiTask(this, visibility, 0));
    }
}
