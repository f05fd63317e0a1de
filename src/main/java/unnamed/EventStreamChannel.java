/*
 * Groups the three values a named event stream needs: the messenger that carries messages, the
 * channel name they go out on, and the codec that encodes them.
 */
package unnamed;

/**
 * A named stream of events to the Flutter side, sent over the messenger as codec envelopes.
 */
public final class EventStreamChannel {
    public final Messenger messenger;
    public final String name;
    public final JsonMethodCodec codec;

    public EventStreamChannel(Messenger messenger, String name, JsonMethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }
}
