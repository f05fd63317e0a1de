/*
 * Runs as a Runnable whose kind picks the work. Kind 0 reports system UI visibility, read from the
 * flag bits in value, over the plugin's channel. Any other kind passes value to
 * SurfaceTextureHelper.f.
 */
package unnamed;

import android.view.View;

import java.util.Arrays;

import org.webrtc.SurfaceTextureHelper;

public final class SystemUiTask implements Runnable {
    public final int kind;
    public final int value;
    public final Object target;

    public SystemUiTask(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // For kind 0 the target must be a PlatformController.
                ChannelHolder holder = ((PlatformController) this.target).plugin.channels;
                // Without the fullscreen flag the system UI is visible
                if ((this.value & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // A value of 0, for example, has the fullscreen bit clear and emits a list
                    // holding true.
                    holder.channel.emit("SystemChrome.systemUIChange", Arrays.asList(true), null);
                    break;
                } else {
                    holder.channel.emit("SystemChrome.systemUIChange", Arrays.asList(false), null);
                    break;
                }
            default:
                SurfaceTextureHelper.f((SurfaceTextureHelper) this.target, this.value);
                break;
        }
    }
}
