/*
 * Registers itself with the channel's messenger on construction, so creating it is enough to start
 * answering.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Answers the Flutter side's "listen" and "cancel" on an event channel. Each listen makes a new
 * active sink, which silences the one before; cancel leaves none.
 */
public final class StreamRequestHandler implements Messenger.MessageHandler {
    public final EventStreamChannel channel;
    public final AtomicReference<EventSinkHandle> activeSink = new AtomicReference<>();

    public StreamRequestHandler(EventStreamChannel channel) {
        this.channel = channel;
        channel.messenger.setMessageHandler(channel.name, this);
    }

    @Override
    public void onMessage(Object message, ReplyHandler reply) {
        try {
            String method = this.channel.codec.decodeMethodCall(message).method;
            // Any method other than "listen" clears the sink, so an unknown method acts like
            // "cancel"; either way the call is acknowledged with an empty success envelope.
            this.activeSink.set("listen".equals(method) ? new EventSinkHandle(this) : null);
            reply.handleReply(this.channel.codec.encodeSuccessEnvelope(null));
        } catch (Exception e) {
            reply.handleReply(this.channel.codec.encodeErrorEnvelope("error", e.getMessage(), null));
        }
    }
}
