/*
 * Runs one step of the phone-based secure login: action 0 requests a login code and its QR image,
 * actions 1 and 2 open a link in another app, and the default action encrypts and saves the
 * session token. Network work posts its results back through runOnUiThread, and each UI step
 * compares requestId with activity.requestSeq and skips a finished screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.aldelio.banping.SecureLoginActivity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import org.json.JSONObject;

public final class SecureLoginTask implements Runnable {
    public final int action;
    public final SecureLoginActivity activity;
    public final int requestId;
    public final String payload;

    /**
     * This constructor always selects action 0 and stores the phone number as payload.
     */
    public SecureLoginTask(SecureLoginActivity activity, String phone, int requestId) {
        this.action = 0;
        this.activity = activity;
        this.payload = phone;
        this.requestId = requestId;
    }

    public SecureLoginTask(SecureLoginActivity activity, int requestId, String payload, int action) {
        this.action = action;
        this.activity = activity;
        this.requestId = requestId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                {
                    // Requests a login code for the phone number and downloads its QR image
                    SecureLoginActivity activity = this.activity;
                    String phone = this.payload;
                    int requestId = this.requestId;
                    try {
                        JSONObject response = ApiClient.request("POST", "/api/auth/remote-login",
                                new JSONObject().put("phone", phone).put("accepted", true), "");
                        String id = response.getString("id");
                        String pollSecret = response.getString("poll_secret");
                        String imageUrl = response.getString("image_url");
                        // The id must be exactly 24 lowercase hex characters and image_url must
                        // match the fixed image path holding such an id; for example, an id with
                        // an uppercase letter or 25 characters fails and is handled like a network
                        // error.
                        if (!id.matches("[a-f0-9]{24}") || imageUrl == null
                                || !imageUrl.matches("/api/auth/qr/[a-f0-9]{24}/image")) {
                            throw new Exception("\u767b\u5f55\u7801\u54cd\u5e94\u65e0\u6548");
                        }
                        // Only a validated relative path is downloaded; the bytes go to
                        // QrCodeReadyTask along with the id and poll secret.
                        byte[] image = ApiClient.requestBytes("GET", imageUrl, null, "");
                        activity.runOnUiThread(new QrCodeReadyTask(activity, requestId, id, pollSecret, image));
                    } catch (Exception e) {
                        // Any failure, a missing JSON field included, posts QrLoginPollTask action
                        // 1, which shows a status message for a current request.
                        activity.runOnUiThread(new QrLoginPollTask(activity, requestId, 1));
                    }
                    return;
                }
            case 1:
                {
                    SecureLoginActivity activity = this.activity;
                    int requestId = this.requestId;
                    String url = this.payload;
                    if (requestId == activity.requestSeq && !activity.finished) {
                        activity.statusView.setText("\u8bf7\u5728\u5c0f\u7a0b\u5e8f\u786e\u8ba4\uff0c\u5b8c\u6210\u540e\u8fd4\u56de\u672c APP\u3002");
                        try {
                            // If no app can handle the link, startActivity throws and a fallback
                            // status message replaces the one just set.
                            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        } catch (Exception e) {
                            activity.statusView.setText("\u65e0\u6cd5\u6253\u5f00\u5c0f\u7a0b\u5e8f\u3002\u8bf7\u4fdd\u5b58\u767b\u5f55\u7801\uff0c\u4ece\u5c0f\u7a0b\u5e8f\u76f8\u518c\u626b\u4e00\u626b\u786e\u8ba4\u3002");
                        }
                    }
                    return;
                }
            case 2:
                {
                    SecureLoginActivity activity = this.activity;
                    int requestId = this.requestId;
                    String url = this.payload;
                    if (requestId == activity.requestSeq && !activity.finished) {
                        try {
                            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        } catch (Exception e) {
                            // Action 2 differs from action 1 only in leaving the status text alone
                            // and reporting a failed launch with a toast.
                            activity.showToast("\u8bf7\u5728\u5c0f\u7a0b\u5e8f\u4e2d\u641c\u7d22\u661f\u6865\uff0c\u5b8c\u6210\u6ce8\u518c\u6216\u5904\u7406\u8d26\u53f7\u95ee\u9898");
                        }
                    }
                    return;
                }
            default:
                {
                    // Seals the received token with AES-GCM and stores it before closing the screen
                    SecureLoginActivity activity = this.activity;
                    int requestId = this.requestId;
                    String token = this.payload;
                    if (requestId == activity.requestSeq && !activity.finished) {
                        TokenStore store = activity.store;
                        boolean saved = false;
                        try {
                            // No IV is supplied, so GCM encryption init generates a fresh one,
                            // which is read back after init and stored beside the ciphertext.
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            cipher.init(Cipher.ENCRYPT_MODE, TokenStore.loadKey());
                            // The stored value has the form base64(IV) ":" base64(ciphertext
                            // followed by the GCM tag), both without line wraps.
                            String sealed = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                                    + Base64.encodeToString(cipher.doFinal(token.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
                            // commit writes synchronously and returns false on failure; that
                            // false, or any exception above, leaves saved false.
                            saved = store.prefs().edit()
                                    .putString("sealed", sealed).commit();
                        } catch (Exception e) {}
                        // On failure the screen stays open with a status message; on success
                        // polling stops before the OK result is set and the activity finishes.
                        if (!saved) {
                            activity.statusView.setText("\u5b89\u5168\u5b58\u50a8\u4e0d\u53ef\u7528\uff0c\u8bf7\u91cd\u8bd5\u767b\u5f55\u3002");
                        } else {
                            activity.stopPolling();
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                    return;
                }
        }
    }
}
