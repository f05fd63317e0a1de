/*
 * Robolectric tests of the login screen. Buttons are found by their label and clicked, network
 * work runs against the test server, and waitFor idles the main looper until results come back.
 * The screen is built in field initializers, so each test gets a fresh one, which closeScreen
 * tears down.
 */
package com.aldelio.banping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Insets;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowInsets;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClient;
import unnamed.Checks;
import unnamed.QrCodeReadyTask;
import unnamed.TokenStore;

@RunWith(RobolectricTestRunner.class)
public class SecureLoginActivityTest extends ServerTestBase {
  ActivityController<SecureLoginActivity> controller =
      Robolectric.buildActivity(SecureLoginActivity.class).setup();
  SecureLoginActivity activity = controller.get();

  @After
  public void closeScreen() {
    controller.pause().stop().destroy();
  }

  void applyForLogin() throws Exception {
    activity.phoneInput.setText("13800138000");
    activity.agreementBox.setChecked(true);
    click(activity.rootLayout, "申请登录");
    // A non-null refreshTask means the code was fetched and polling has started.
    waitFor(() -> activity.refreshTask != null);
  }

  String nextView() {
    // Asserts the next launch was a view intent and returns its data; the launch record is
    // consumed.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    return intent.getDataString();
  }

  @Test
  public void applyingNeedsPhoneAndAgreementThenFetchesTheCode() throws Exception {
    // With no phone number, and then with one but the agreement unchecked, a toast appears and
    // nothing is sent, as the empty call log shows.
    click(activity.rootLayout, "申请登录");
    assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
    activity.phoneInput.setText("13800138000");
    click(activity.rootLayout, "申请登录");
    assertEquals("请先阅读并同意服务条款与隐私说明", ShadowToast.getTextOfLatestToast());
    assertTrue(server.calls.isEmpty());

    applyForLogin();
    assertTrue(activity.handoffId.matches("[a-f0-9]{24}"));
    // Exactly two calls in order: create the login request, then fetch its code image.
    assertEquals(List.of("POST /api/auth/remote-login", "GET /api/auth/qr/" + activity.handoffId + "/image"), server.calls);
    assertTrue(activity.refreshTask != null);
  }

  @Test
  public void approvedLoginIsSealedAndFinishesWithOk() throws Exception {
    applyForLogin();
    String token = server.approve(activity.handoffId);
    // Approval is found by polling, so the test waits until the screen finishes itself.
    waitFor(activity::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    // The stored value must not contain the token in plain text, yet TokenStore must be able to
    // open it.
    assertTrue(!activity.getSharedPreferences("account-v1", 0).getString("sealed", "").contains(token));
    assertEquals(token, new TokenStore(4, activity).readToken());
  }

  @Test
  public void cancelledOrExpiredCodeStopsPolling() throws Exception {
    applyForLogin();
    // A cancelled request stops polling and replaces the status text.
    server.cancel(activity.handoffId);
    waitFor(() -> activity.refreshTask == null);
    assertEquals("\u767b\u5f55\u8bf7\u6c42\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u751f\u6210\u3002", activity.statusView.getText().toString());

    applyForLogin();
    // qrExpiry 1 lies long in the past, so the next poll treats the code as expired. The screen
    // stays open for a new attempt.
    activity.qrExpiry = 1;
    waitFor(() -> activity.refreshTask == null);
    assertEquals("\u767b\u5f55\u7801\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u751f\u6210\u3002", activity.statusView.getText().toString());
    assertTrue(!activity.isFinishing());
  }

  @Test
  public void openMiniProgramOpensTheCodesLink() throws Exception {
    // Before any code exists, the link button only shows a toast.
    click(activity.rootLayout, "打开小程序确认登录");
    assertEquals("请先生成有效登录码", ShadowToast.getTextOfLatestToast());
    applyForLogin();
    click(activity.rootLayout, "打开小程序确认登录");
    waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    assertEquals("https://mini.example/login?code=" + activity.handoffId, nextView());

    // Nothing listens on port 1 of loopback, so fetching the link fails and a status message
    // appears instead of a launch.
    ApiClient.server = "http://127.0.0.1:1";
    click(activity.rootLayout, "打开小程序确认登录");
    waitFor(() -> activity.statusView.getText().toString().startsWith("\u5feb\u6377\u5165\u53e3"));
  }

  @Test
  public void showAndSaveTheCode() throws Exception {
    click(activity.rootLayout, "其他方式：显示登录二维码");
    assertEquals("请先生成登录码", ShadowToast.getTextOfLatestToast());
    click(activity.rootLayout, "保存登录码到相册");
    assertEquals("请先生成登录码", ShadowToast.getTextOfLatestToast());

    applyForLogin();
    click(activity.rootLayout, "其他方式：显示登录二维码");
    assertEquals(View.VISIBLE, activity.qrView.getVisibility());
    assertTrue(activity.qrView.getDrawable().getIntrinsicWidth() > 0);

    ByteArrayOutputStream saved = new ByteArrayOutputStream();
    // Registering a stream for the first inserted image row captures what the save writes.
    shadowOf(activity.getContentResolver()).registerOutputStream(
        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
    click(activity.rootLayout, "保存登录码到相册");
    assertEquals("image/png", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
        .getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
    // The saved file is exactly the PNG bytes the screen holds.
    assertArrayEquals(activity.qrPngBytes, saved.toByteArray());
  }

  @Test
  public void accountHelpOpensTheMiniProgramEntry() throws Exception {
    click(activity.rootLayout, "到小程序注册 / 处理账号问题");
    waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    // The help entry opens a fetched link that carries a t parameter.
    assertTrue(nextView().startsWith("https://mini.example/entry?t="));

    ApiClient.server = "http://127.0.0.1:1";
    click(activity.rootLayout, "到小程序注册 / 处理账号问题");
    waitFor(() -> "暂时无法打开小程序，请稍后重试。".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void termsPrivacyAndInsets() {
    click(activity.rootLayout, "服务条款");
    assertEquals("https://app.example/terms", nextView());
    click(activity.rootLayout, "隐私说明");
    assertEquals("https://app.example/privacy", nextView());

    // System window insets become the root layout's padding, in the order left, top, right,
    // bottom.
    activity.rootLayout.dispatchApplyWindowInsets(
        new WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build());
    assertEquals(List.of(1, 2, 3, 4), List.of(activity.rootLayout.getPaddingLeft(),
        activity.rootLayout.getPaddingTop(), activity.rootLayout.getPaddingRight(), activity.rootLayout.getPaddingBottom()));
  }

  @Test
  public void staleCodesUnsafeLinksAndUnreadableTokensAreRefused() {
    // A code carrying requestSeq - 1 belongs to an earlier request and is ignored, so qrPngBytes
    // stays null.
    new QrCodeReadyTask(activity, activity.requestSeq - 1, "a".repeat(24), "s", new byte[] {1}).run();
    assertNull(activity.qrPngBytes);
    assertTrue(Checks.isSafeUrl("https://mini.example/x"));
    // Only https links pass; plain http and script schemes fail.
    assertTrue(!Checks.isSafeUrl("http://mini.example/x") && !Checks.isSafeUrl("javascript:alert(1)"));
    // Well-formed but undecryptable sealed text makes readToken return "" rather than throw.
    activity.getSharedPreferences("account-v1", 0).edit().putString("sealed", "AAAA:BBBB").commit();
    assertEquals("", new TokenStore(4, activity).readToken());
  }
}
