/*
 * Sends one HTTP call to the configured server and returns its body, either as raw bytes or parsed
 * as JSON. request wraps requestBytes, which opens the connection, sets timeouts, adds the bearer
 * header and a JSON body when given, and turns any status of 400 or more into ApiException.
 * readAll drains a stream into a byte array for both paths. The server field is read once at the
 * start of each call, so a change affects only later calls.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP client for its API server. A non-empty token goes out as a bearer token; an error
 * status becomes an ApiException with the server's error code.
 */
public final class ApiClient {
    /** The API server's address; the tests and the start example point it at the stand-in. */
    public static volatile String server = "https://app.example";

    public static JSONObject request(String method, String path, JSONObject body, String token)
            throws IOException, JSONException, ApiException {
        String text = new String(requestBytes(method, path, body, token), StandardCharsets.UTF_8);
        // An empty body, as a 204 answer gives, becomes an empty JSONObject instead of a parse
        // error.
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    public static byte[] requestBytes(String method, String path, JSONObject body, String token)
            throws IOException, ApiException {
        // path is appended to server unchanged, so it must begin with "/", e.g.
        // "/api/auth/logout".
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // Connecting may take up to 10 s and each read may wait up to 15 s; either timeout
            // surfaces as an IOException.
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(15_000);
            // token must not be null; the empty string means the call goes out without an
            // Authorization header.
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                // setDoOutput has to come before getOutputStream, and the body must be fully
                // written before getResponseCode sends the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                // This fallback stays when the error body has no "error" field, e.g. a 503 with a
                // plain-text body gives "http_503".
                String code = "http_" + status;
                // Any failure reading or parsing the error body, including an absent one, is
                // caught so the fallback code is kept.
                try (InputStream error = connection.getErrorStream()) {
                    code = new JSONObject(new String(readAll(error), StandardCharsets.UTF_8)).optString("error", code);
                } catch (Exception unreadable) {
                    // The status alone names the error.
                }
                throw new ApiException(status, code);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            // Runs on every path, including the ApiException thrown above.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The buffer is never empty, so read blocks until it returns at least one byte or -1 at
        // end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
