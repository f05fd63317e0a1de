/*
 * Applies a newly made login code on the UI thread. After checking that it belongs to the latest
 * request and that the screen is open, it stores the id, secret and PNG, sets the expiry five
 * minutes ahead, and shows the image and status. It then replaces any running poll with one that
 * runs QrLoginPollTask kind 2 every two seconds.
 */
package unnamed;

import android.graphics.BitmapFactory;

import com.aldelio.banping.SecureLoginActivity;

import java.util.concurrent.TimeUnit;

/**
 * Runs on the UI thread when a login code has arrived: stores it and starts polling it. A code from
 * an older request, or one arriving after the screen closed, is dropped.
 */
public final class QrCodeReadyTask implements Runnable {
    // How long a login code is polled, e.g. a code made at 12:00 is good until 12:05.
    public static final long CODE_LIFETIME_MS = 5 * 60_000L;
    public final SecureLoginActivity activity;
    public final int requestId;
    public final String id;
    public final String pollSecret;
    public final byte[] png;

    public QrCodeReadyTask(SecureLoginActivity activity, int requestId, String id, String pollSecret, byte[] png) {
        this.activity = activity;
        this.requestId = requestId;
        this.id = id;
        this.pollSecret = pollSecret;
        this.png = png;
    }

    @Override
    public final void run() {
        SecureLoginActivity activity = this.activity;
        // requestSeq rises with each new login request, so e.g. a code for request 3 that arrives
        // after request 4 has started is ignored.
        if (this.requestId != activity.requestSeq || activity.finished) {
            return;
        }
        activity.handoffId = this.id;
        activity.qrToken = this.pollSecret;
        activity.qrPngBytes = this.png;
        // Computed from wall-clock time, so a change to the device clock moves the expiry too.
        activity.qrExpiry = System.currentTimeMillis() + CODE_LIFETIME_MS;
        // decodeByteArray returns null for bytes it cannot decode, and the view is then left
        // without an image.
        activity.qrView.setImageBitmap(BitmapFactory.decodeByteArray(this.png, 0, this.png.length));
        activity.statusView.setText("登录码已生成，请在小程序确认登录。");
        // Stopping first keeps a single poll running; without it an earlier schedule would go on
        // polling its own code.
        activity.stopPolling();
        // The first poll runs after 2 s and each later one 2 s after the previous poll ends; the
        // future is kept in refreshTask.
        activity.refreshTask = activity.scheduler.scheduleWithFixedDelay(
                new QrLoginPollTask(activity, this.requestId, 2), 2, 2, TimeUnit.SECONDS);
    }
}
