/*
 * Receiver for a stream's events, its errors and its end.
 */
package unnamed;

public interface StreamSink {
    void success(Object event);

    void error(String code, String message, Object details);

    void endOfStream();
}
