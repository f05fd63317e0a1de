/*
 * The two-argument send passes null as the reply handler; setMessageHandler registers the handler
 * that receives incoming messages on a channel name.
 */
package unnamed;

/**
 * The engine's messenger: carries encoded messages between the app and the Flutter side by
 * channel name.
 */
public interface Messenger {
    void send(String channel, Object message, ReplyHandler reply);

    default void send(String channel, Object message) {
        send(channel, message, null);
    }

    void setMessageHandler(String channel, MessageHandler handler);

    interface MessageHandler {
        void onMessage(Object message, ReplyHandler reply);
    }
}
