/*
 * Runs one step of the QR login screen, chosen by action: steps 0, 1, 3 and 4 set status text,
 * step 2 polls the login code on the server, and the default step fetches an entry link. Each
 * posted follow-up carries the same requestId, and a UI step whose requestId no longer equals
 * activity.requestSeq does nothing, so results of an older request cannot touch the screen. Step 2
 * and the default step do network work and post UI changes through runOnUiThread, so they run off
 * the UI thread.
 */
package unnamed;

import com.aldelio.banping.SecureLoginActivity;

import org.json.JSONObject;

public final class QrLoginPollTask implements Runnable {
    public final int action;
    public final SecureLoginActivity activity;
    public final int requestId;

    public QrLoginPollTask(SecureLoginActivity activity, int requestId, int action) {
        this.action = action;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                {
                    SecureLoginActivity activity = this.activity;
                    int requestId = this.requestId;
                    // The finished check also keeps a closed screen from being updated.
                    if (requestId == activity.requestSeq && !activity.finished) {
                        activity.statusView.setText("\u5feb\u6377\u5165\u53e3\u6682\u4e0d\u53ef\u7528\u3002\u8bf7\u4fdd\u5b58\u767b\u5f55\u7801\uff0c\u4ece\u5c0f\u7a0b\u5e8f\u76f8\u518c\u626b\u4e00\u626b\u786e\u8ba4\u3002");
                    }
                    return;
                }
            case 1:
                {
                    SecureLoginActivity activity = this.activity;
                    int requestId = this.requestId;
                    if (requestId == activity.requestSeq && !activity.finished) {
                        activity.statusView.setText("\u767b\u5f55\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\u3002");
                    }
                    return;
                }
            case 2:
                {
                    // Polls the login code status until it is approved, expired or cancelled
                    SecureLoginActivity activity = this.activity;
                    int requestId = this.requestId;
                    // One run makes one poll; any status other than the three handled below posts
                    // nothing, so further polling is left to whoever runs this task again.
                    if (requestId == activity.requestSeq && !activity.finished) {
                        // A code past qrExpiry is not polled again; the expired step runs
                        // instead.
                        if (System.currentTimeMillis() > activity.qrExpiry) {
                            activity.runOnUiThread(new QrLoginPollTask(activity, requestId, 3));
                        } else {
                            try {
                                // The body sends activity.qrToken as the poll secret, and the
                                // code's handoffId goes in the path.
                                JSONObject response = ApiClient.request("POST", "/api/auth/qr/" + activity.handoffId + "/poll",
                                        new JSONObject().put("secret", activity.qrToken), "");
                                String status = response.optString("status");
                                if ("approved".equals(status)) {
                                    // An approved response hands the token to SecureLoginTask
                                    // action 3, which stores it and closes the screen.
                                    String token = response.getJSONObject("result").getString("token");
                                    activity.runOnUiThread(new SecureLoginTask(activity, requestId, token, 3));
                                } else if ("expired".equals(status) || "cancelled".equals(status)) {
                                    activity.runOnUiThread(new QrLoginPollTask(activity, requestId, 4));
                                }
                            } catch (Exception e) {
                                // Poll failures are ignored
                            }
                        }
                    }
                    return;
                }
            case 3:
                {
                    SecureLoginActivity activity = this.activity;
                    int requestId = this.requestId;
                    // Steps 3 and 4 check only the request id, not finished, and stop polling for
                    // a current request; step 3 is posted once qrExpiry has passed, step 4 when
                    // the server reports expired or cancelled.
                    if (requestId == activity.requestSeq) {
                        activity.statusView.setText("\u767b\u5f55\u7801\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u751f\u6210\u3002");
                        activity.stopPolling();
                    }
                    return;
                }
            case 4:
                {
                    SecureLoginActivity activity = this.activity;
                    int requestId = this.requestId;
                    if (requestId == activity.requestSeq) {
                        activity.statusView.setText("\u767b\u5f55\u8bf7\u6c42\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u751f\u6210\u3002");
                        activity.stopPolling();
                    }
                    return;
                }
            default:
                {
                    // Fetches the mini program entry link and opens it
                    SecureLoginActivity activity = this.activity;
                    int requestId = this.requestId;
                    try {
                        String url = ApiClient.request("POST", "/api/auth/mini-entry", new JSONObject(), "").getString("url");
                        // A URL rejected by Checks.isSafeUrl takes the same path as a network or
                        // parse failure and posts LoginNoticeTask with 1.
                        if (!Checks.isSafeUrl(url)) {
                            throw new Exception();
                        }
                        // The request id is not checked here; SecureLoginTask action 2 checks it
                        // on the UI thread before opening the accepted URL.
                        activity.runOnUiThread(new SecureLoginTask(activity, requestId, url, 2));
                    } catch (Exception e) {
                        activity.runOnUiThread(new LoginNoticeTask(activity, 1));
                    }
                    return;
                }
        }
    }
}
