/*
 * Runs cleanup on the worker, chosen by kind. Kind 5 clears the activity's remote token, handoff
 * id and expiry, takes every pending session id under the list's lock, then deletes each session
 * with the old remote token and the handoff with this task's token. Any other kind posts a logout
 * with the token and ignores failures; the two-argument constructor leaves activity null, so it
 * fits only that path.
 */
package unnamed;

import com.aldelio.banping.MainActivity;

import java.util.ArrayList;

/**
 * Cleanup run on the worker, picked by kind. Kind 5 drops the remote token, its handoff and the
 * pending sessions and deletes them on the server; kind 12 logs the token out, best effort.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String token;

    public BackgroundTask(int kind, MainActivity activity, String token) {
        this.kind = kind;
        this.activity = activity;
        this.token = token;
    }

    public BackgroundTask(int kind, String token) {
        this(kind, null, token);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5:
                {
                    MainActivity activity = this.activity;
                    // The old values are read before clearing because the server deletions below
                    // still need them.
                    String remoteToken = activity.remoteToken;
                    String handoffId = activity.handoffId;
                    activity.remoteToken = "";
                    activity.handoffId = "";
                    activity.tokenExpiry = 0;
                    ArrayList<String> sessions;
                    // Copy-and-clear under the lock means a session that ApiTask adds at the same
                    // time is either in this copy or left for a later cleanup.
                    synchronized (activity.pendingSessions) {
                        sessions = new ArrayList<>(activity.pendingSessions);
                        activity.pendingSessions.clear();
                    }
                    for (String id : sessions) {
                        MainActivity.deleteSession(id, remoteToken);
                    }
                    MainActivity.deleteHandoff(handoffId, this.token);
                    return;
                }
            default:
                // An empty token has no session to end, so no request is made.
                if (!this.token.isEmpty()) {
                    try {
                        ApiClient.request("POST", "/api/auth/logout", null, this.token);
                    } catch (Exception ignored) {
                        // The token is forgotten here either way.
                    }
                }
                return;
        }
    }
}
