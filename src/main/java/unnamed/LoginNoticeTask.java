/*
 * Shows a login-screen notice only while the screen is not finished; kind 1 is the only kind with
 * a notice, so any other kind does nothing.
 */
package unnamed;

import com.aldelio.banping.SecureLoginActivity;

/**
 * Shows a notice on the login screen, picked by kind; kind 1: the mini-program entry could not be
 * fetched.
 */
public final class LoginNoticeTask implements Runnable {
    public final SecureLoginActivity activity;
    public final int kind;

    public LoginNoticeTask(SecureLoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 1 && !this.activity.finished) {
            this.activity.showToast("暂时无法打开小程序，请稍后重试。");
        }
    }
}
