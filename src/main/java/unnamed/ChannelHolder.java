/*
 * Holds the StateEmitter that PlatformPlugin keeps as its channel to the Flutter side.
 */
package unnamed;

/** The platform plugin's method channel. */
public final class ChannelHolder {
    public final StateEmitter channel;

    public ChannelHolder(StateEmitter channel) {
        this.channel = channel;
    }
}
