package unnamed;

import com.cloudwebrtc.webrtc.MethodCallHandlerImpl;
import com.cloudwebrtc.webrtc.utils.AnyThreadResult;

/**
 * Deferred call that chooses one of three static calls by kind.
 */
public final class ResultTask implements Runnable {
    public final int kind;
    public final AnyThreadResult result;

    public ResultTask(AnyThreadResult anyThreadResult, int i) {
        this.kind = i;
        this.result = anyThreadResult;
    }

    @Override
    public final void run() {
        int i = this.kind;
        AnyThreadResult anyThreadResult = this.result;
        // Any kind other than 0 or 1 falls through to the default call.
        switch (i) {
            case 0:
                MethodCallHandlerImpl.e(anyThreadResult);
                break;
            case 1:
                MethodCallHandlerImpl.f(anyThreadResult);
                break;
            default:
                MethodCallHandlerImpl.b(anyThreadResult);
                break;
        }
    }
}
