package unnamed;

/**
 * Receives each decoded method call together with the result through which it must answer.
 */
public interface CallHandler {
    void onMethodCall(MethodInvocation call, ChannelResult result);
}
