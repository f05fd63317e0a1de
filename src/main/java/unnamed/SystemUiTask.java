package unnamed;

import java.util.Arrays;

import org.webrtc.SurfaceTextureHelper;

/**
 * Deferred task; kind 0 targets a PlatformController, any other kind a SurfaceTextureHelper.
 */
public final class SystemUiTask implements Runnable {
    public final int kind;
    public final int value;
    public final Object target;

    /**
     * The third argument is the kind and the second is the value passed on.
     */
    public SystemUiTask(Object obj, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.value = i;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int i2 = this.value;
        Object obj = this.target;
        switch (i) {
            case 0:
                ChannelHolder holder = ((PlatformController) obj).plugin.channels;
                // Bit 4 is the fullscreen flag: report whether system UI is visible
                if ((i2 & 4) == 0) {
                    ((StateEmitter) holder.channel).emit("SystemChrome.systemUIChange", Arrays.asList(true), null);
                    break;
                } else {
                    ((StateEmitter) holder.channel).emit("SystemChrome.systemUIChange", Arrays.asList(false), null);
                    break;
                }
            default:
                SurfaceTextureHelper.f((SurfaceTextureHelper) obj, i2);
                break;
        }
    }
}
