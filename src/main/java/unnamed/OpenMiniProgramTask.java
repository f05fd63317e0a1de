/*
 * Fetches the mini-program link for a login code on the worker and opens it back on the UI thread.
 * The login code's id and secret are posted without a token. A safe https link goes to
 * SecureLoginTask kind 1 along with the request version; any failure or unsafe link posts
 * QrLoginPollTask kind 0 instead.
 */
package unnamed;

import com.aldelio.banping.SecureLoginActivity;

import org.json.JSONObject;

/**
 * Runs on the worker: asks the server for the mini-program link of a login code and opens it on the
 * UI thread. A failure, or a link that is not safe, shows that the shortcut is unavailable.
 */
public final class OpenMiniProgramTask implements Runnable {
    public final SecureLoginActivity activity;
    public final String id;
    public final String secret;
    public final int version;

    public OpenMiniProgramTask(SecureLoginActivity activity, String id, String secret, int version) {
        this.activity = activity;
        this.id = id;
        this.secret = secret;
        this.version = version;
    }

    @Override
    public final void run() {
        try {
            // The empty token sends no Authorization header and the secret travels in the body; a
            // reply without "url" throws JSONException and counts as a failure.
            String url = ApiClient.request("POST", "/api/auth/qr/" + this.id + "/mini-link",
                    new JSONObject().put("secret", this.secret), "").getString("url");
            if (Checks.isSafeUrl(url)) {
                this.activity.runOnUiThread(new SecureLoginTask(this.activity, this.version, url, 1));
                return;
            }
        } catch (Exception e) {
            // Handled below, like an unsafe link.
        }
        // Reached on any exception or an unsafe link, because the success path returns before it.
        this.activity.runOnUiThread(new QrLoginPollTask(this.activity, this.version, 0));
    }
}
