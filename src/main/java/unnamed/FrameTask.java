/*
 * Serves as a Choreographer frame callback whose kind picks the action. Kind 0 runs the wrapped
 * Runnable and ignores the frame time, while any other kind passes the target and frame time to
 * RenderSynchronizer.b.
 */
package unnamed;

import android.view.Choreographer;

import org.webrtc.RenderSynchronizer;

public final class FrameTask implements Choreographer.FrameCallback {
    public final int kind;
    public final Object target;

    public FrameTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        switch (this.kind) {
            case 0:
                ((Runnable) this.target).run();
                break;
            default:
                RenderSynchronizer.b((RenderSynchronizer) this.target, frameTimeNanos);
                break;
        }
    }
}
