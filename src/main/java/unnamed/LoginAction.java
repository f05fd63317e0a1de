/*
 * Performs one button of the login screen, chosen by kind. Kind 0 checks the phone number and the
 * agreement box, raises requestSeq, stops polling and hands the request to SecureLoginTask on the
 * worker. The other kinds open the mini program, reveal or save the login code, start a kind 5
 * QrLoginPollTask on the worker, or open the terms or privacy page.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.aldelio.banping.SecureLoginActivity;

/**
 * What a button of the login screen does, picked by kind: 0 apply for login, 2 open the mini
 * program, 3 show the login code, 4 save it to the gallery, 5 register or account help, 6 terms,
 * 7 privacy.
 */
public final class LoginAction implements Runnable {
    public final SecureLoginActivity activity;
    public final int kind;

    public LoginAction(SecureLoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SecureLoginActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                {
                    // Surrounding spaces are trimmed, so a phone number of only spaces counts as
                    // empty.
                    String phone = activity.phoneInput.getText().toString().trim();
                    if (phone.isEmpty()) {
                        activity.showToast("请输入手机号");
                        return;
                    }
                    if (!activity.agreementBox.isChecked()) {
                        activity.showToast("请先阅读并同意服务条款与隐私说明");
                        return;
                    }
                    // A new request makes the results of the one before it stale.
                    int version = ++activity.requestSeq;
                    // Polling of the previous code stops before the new request starts, so the old
                    // code is not polled alongside the new one.
                    activity.stopPolling();
                    activity.statusView.setText("正在申请登录…");
                    activity.worker.execute(new SecureLoginTask(activity, phone, version));
                    return;
                }
            case 2:
                activity.openMiniProgram();
                return;
            case 3:
                // The code can be shown only once QrCodeReadyTask has stored its PNG bytes.
                if (activity.qrPngBytes == null) {
                    activity.showToast("请先生成登录码");
                    return;
                }
                activity.qrView.setVisibility(View.VISIBLE);
                return;
            case 4:
                activity.saveQrToGallery();
                return;
            case 5:
                // The default step of QrLoginPollTask makes network calls, so it runs on the worker.
                activity.worker.execute(new QrLoginPollTask(activity, activity.requestSeq, 5));
                return;
            default:
                // Kind 6 opens the terms page; every other kind that reaches here, including 7,
                // opens the privacy page.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(this.kind == 6 ? "https://app.example/terms" : "https://app.example/privacy")));
                return;
        }
    }
}
