/*
 * Carries a failed call's HTTP status and error code; ApiTask passes the code on as the channel
 * error code, which is also the exception message.
 */
package unnamed;

/**
 * An API call that failed: the HTTP status (0 when the app itself refused the answer) and the error
 * code, e.g. 401 "login_required".
 */
public final class ApiException extends Exception {
    public final int status;
    public final String code;

    public ApiException(int status, String code) {
        super(code);
        this.status = status;
        this.code = code;
    }
}
