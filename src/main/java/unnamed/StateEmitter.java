/*
 * Outgoing calls are encoded with the shared JSON method codec and sent under the channel name.
 * Incoming messages are decoded and passed to the handler with a ChannelResult whose three
 * outcomes each send one reply. setMethodCallHandler must run before any call arrives, since it
 * both stores the handler and registers this object with the messenger.
 */
package unnamed;

/**
 * A method channel over the engine's messenger: emit calls a method on the Flutter side, and calls
 * from there go to the handler, whose answer goes back as an envelope (null when not implemented).
 */
public final class StateEmitter implements Messenger.MessageHandler {
    public final Messenger messenger;
    public final String name;
    public final JsonMethodCodec codec = JsonMethodCodec.INSTANCE;
    public CallHandler handler;

    public StateEmitter(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(CallHandler handler) {
        this.handler = handler;
        // Registration happens here, not in the constructor, so an emitter that only sends never
        // claims incoming messages for its name.
        this.messenger.setMessageHandler(this.name, this);
    }

    /**
     * The app's callers pass no callback: the Flutter side's answer is not read.
     */
    public void emit(String method, Object arguments, ChannelResult callback) {
        this.messenger.send(this.name, this.codec.encodeMethodCall(method, arguments));
    }

    @Override
    public void onMessage(Object message, ReplyHandler reply) {
        try {
            this.handler.onMethodCall(this.codec.decodeMethodCall(message), new ChannelResult() {
                public void success(Object result) {
                    reply.handleReply(codec.encodeSuccessEnvelope(result));
                }

                public void error(String code, String errorMessage, Object details) {
                    reply.handleReply(codec.encodeErrorEnvelope(code, errorMessage, details));
                }

                public void notImplemented() {
                    reply.handleReply(null);
                }
            });
        } catch (Exception e) {
            // Decode failures and handler exceptions, a null handler's NullPointerException
            // included, become an error envelope with code "error" instead of leaving the caller
            // unanswered.
            reply.handleReply(this.codec.encodeErrorEnvelope("error", e.getMessage(), null));
        }
    }
}
