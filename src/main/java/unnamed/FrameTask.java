package unnamed;

import android.view.Choreographer;

import org.webrtc.RenderSynchronizer;

/**
 * Frame callback whose target depends on kind.
 */
public final class FrameTask implements Choreographer.FrameCallback {
    public final int kind;
    public final Object target;

    public FrameTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void doFrame(long j) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((Runnable) obj).run();
                break;
            default:
                // Other kinds forward the frame time in nanoseconds.
                RenderSynchronizer.b((RenderSynchronizer) obj, j);
                break;
        }
    }
}
