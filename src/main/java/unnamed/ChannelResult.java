/*
 * ApiTask answers through success or error, and calls neither when its generation is stale.
 */
package unnamed;

/**
 * The answer to one method call: success, error or notImplemented, once.
 */
public interface ChannelResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
