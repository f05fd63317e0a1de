/*
 * Runs as a Runnable that hands its AnyThreadResult to one of three static MethodCallHandlerImpl
 * methods chosen by kind. Kind 0 goes to e, kind 1 to f, and any other value to b.
 */
package unnamed;

import com.cloudwebrtc.webrtc.MethodCallHandlerImpl;
import com.cloudwebrtc.webrtc.utils.AnyThreadResult;

public final class ResultTask implements Runnable {
    public final int kind;
    public final AnyThreadResult result;

    public ResultTask(AnyThreadResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MethodCallHandlerImpl.e(this.result);
                break;
            case 1:
                MethodCallHandlerImpl.f(this.result);
                break;
            default:
                MethodCallHandlerImpl.b(this.result);
                break;
        }
    }
}
