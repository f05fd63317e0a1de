/*
 * Runs one API call on the worker and answers the ChannelResult on the UI thread. Kind 0 PUTs a
 * new device name; any other kind builds a JSON body from the map argument, calls ApiClient with
 * the activity's remote token and records any session id it creates in the activity's
 * pendingSessions. An ApiException becomes its error code and any other failure becomes
 * "network_error".
 */
package unnamed;

import com.aldelio.banping.MainActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * An API call of the method channel, run on the worker. Kind 0 renames device first to second
 * with the login token third; kind 1 sends request third (a map or null) as method first to path
 * second with the remote token. The answer goes out on the UI thread while the generation is
 * current; a later one is dropped.
 */
public final class ApiTask implements Runnable {
    public final MainActivity activity;
    /**
     * Checked with activity.isCurrent on the UI thread, so an answer for a replaced generation is
     * never delivered.
     */
    public final long generation;
    public final String first;
    public final String second;
    public final Object third;
    public final ChannelResult result;
    public final int kind;

    public ApiTask(MainActivity activity, long generation, String first, String second, Object third,
            ChannelResult result, int kind) {
        this.activity = activity;
        this.generation = generation;
        this.first = first;
        this.second = second;
        this.third = third;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Object value = null;
        String error = null;
        try {
            // Every kind other than 0 takes the generic request path below.
            if (this.kind == 0) {
                ApiClient.request("PUT", "/api/devices/" + this.first,
                        new JSONObject().put("name", this.second), (String) this.third);
                // The PUT's response body is ignored; success is reported as true.
                value = Boolean.TRUE;
            } else {
                // A map argument is turned into a JSON object; a null third sends no request body
                // at all.
                JSONObject body = this.third == null ? null : new JSONObject((Map<?, ?>) this.third);
                JSONObject response = ApiClient.request(this.first, this.second, body,
                        this.activity.obtainRemoteToken(this.generation));
                // A session this request made is deleted when the remote token is replaced.
                if ("/api/remote/sessions".equals(this.second) && Validators.isValidId(response.optString("id"))) {
                    // pendingSessions is shared with BackgroundTask kind 5, which copies and
                    // clears it under the same lock.
                    synchronized (this.activity.pendingSessions) {
                        this.activity.pendingSessions.add(response.getString("id"));
                    }
                }
                value = MainActivity.jsonToMap(response);
            }
        } catch (ApiException e) {
            error = e.code;
        } catch (Exception e) {
            error = "network_error";
        }
        // Copied into effectively final locals so the UI-thread lambda can capture them.
        Object answer = value;
        String code = error;
        this.activity.runOnUiThread(() -> {
            if (!this.activity.isCurrent(this.generation)) {
                // A stale generation leaves the result unanswered: neither success nor error is
                // called.
                return;
            }
            if (code == null) {
                this.result.success(answer);
            } else {
                this.result.error(code, "请求失败，请稍后重试", null);
            }
        });
    }
}
