/*
 * Sends the events of one stream subscription over the registry's channel, encoding success and
 * error values with the channel codec. A message goes out only while this handle is not closed and
 * is still the registry's active sink, so a replaced sink stays silent.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class EventSinkHandle implements StreamSink {
    public final StreamRequestHandler registry;
    public final AtomicBoolean closed;

    public EventSinkHandle(StreamRequestHandler registry) {
        this.registry = registry;
        this.closed = new AtomicBoolean(false);
    }

    @Override
    public final void endOfStream() {
        // getAndSet lets the end marker, a null message, go out at most once; the handle is marked
        // closed even when it is no longer the active sink.
        if (!this.closed.getAndSet(true)) {
            if (registry.activeSink.get() == this) {
                EventStreamChannel channel = registry.channel;
                channel.messenger.send(channel.name, null);
            }
        }
    }

    @Override
    public final void error(String code, String message, Object details) {
        if (!this.closed.get()) {
            if (registry.activeSink.get() == this) {
                EventStreamChannel channel = registry.channel;
                channel.messenger.send(channel.name, channel.codec.encodeErrorEnvelope(code, message, details));
            }
        }
    }

    @Override
    public final void success(Object event) {
        if (!this.closed.get()) {
            if (registry.activeSink.get() == this) {
                EventStreamChannel channel = registry.channel;
                channel.messenger.send(channel.name, channel.codec.encodeSuccessEnvelope(event));
            }
        }
    }
}
