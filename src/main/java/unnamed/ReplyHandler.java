/*
 * One-method callback through which message handlers return an encoded answer.
 */
package unnamed;

/**
 * Receives the reply to a message sent over the messenger; null when nobody answered.
 */
public interface ReplyHandler {
    void handleReply(Object message);
}
