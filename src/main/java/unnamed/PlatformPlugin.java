/*
 * Installs the visibility listener in its constructor, so the activity must already have a window;
 * a later listener set on the same decor view replaces this one.
 */
package unnamed;

import android.app.Activity;

/**
 * The platform plugin: reports system UI visibility changes of the activity's window to the
 * Flutter side over its channel.
 */
public final class PlatformPlugin {
    public final Activity activity;
    public final ChannelHolder channels;

    public PlatformPlugin(Activity activity, ChannelHolder channels) {
        this.activity = activity;
        this.channels = channels;
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new PlatformController(this));
    }
}
