/*
 * Builds a native login screen in code: phone-number login, opening a mini program to confirm,
 * showing a QR login code and saving that code as a PNG in the gallery. Each button hands this
 * activity and a numeric action code to LoginAction. Background work runs on a two-thread worker
 * pool, and a single-thread scheduler holds refreshTask for polling. requestSeq is captured before
 * work is queued and bumped in onCreate and onDestroy, so that late results can be recognised as
 * stale. handoffId, qrToken, qrExpiry and qrPngBytes hold the current login code, and onDestroy
 * clears the token and image.
 */
package com.aldelio.banping;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import unnamed.InsetsListener;
import unnamed.LoginAction;
import unnamed.OpenMiniProgramTask;
import unnamed.RunnableClickListener;
import unnamed.TokenStore;

public final class SecureLoginActivity extends Activity {
  public static final int UNSET = 0;
  /**
   * requestSeq lets background tasks notice that the screen was recreated or destroyed before
   * their result arrives.
   */
  public final ExecutorService worker = Executors.newFixedThreadPool(2);
  /**
   * Runs refreshTask. onDestroy calls shutdownNow, which also interrupts a refresh that is in
   * progress.
   */
  public final ScheduledExecutorService scheduler =
      Executors.newSingleThreadScheduledExecutor();
  public TokenStore store;
  public volatile int requestSeq = 0;
  /**
   * Set only in onDestroy, together with the requestSeq bump.
   */
  public volatile boolean finished = false;
  public EditText phoneInput;
  public ImageView qrView;
  public CheckBox agreementBox;
  public TextView statusView;
  public LinearLayout rootLayout, contentLayout;
  public ScheduledFuture<?> refreshTask;
  public String handoffId = "";
  public String qrToken = "";
  /**
   * UNSET is 0, so until a code is issued every current time counts as expired.
   */
  public long qrExpiry = UNSET;
  /**
   * Stays null until a code image is stored; saveQrToGallery refuses to save without it.
   */
  public byte[] qrPngBytes;

  // 圆角按钮；primary 为实心主色按钮。
  public final Button makeButton(String label, boolean primary, Runnable action) {
    Button b = new Button(this);
    b.setText(label);
    b.setAllCaps(false);
    // A primary button has white text on a green fill; the others have green text on a pale green
    // fill.
    b.setTextColor(primary ? 0xFFFFFFFF : 0xFF16856B);
    b.setTextSize(14);
    int bgColor = primary ? 0xFF16856B : 0xFFE3EFEB;
    android.graphics.drawable.GradientDrawable bg =
        new android.graphics.drawable.GradientDrawable();
    bg.setColor(bgColor);
    bg.setCornerRadius(dp(10));
    b.setBackground(bg);
    // Clears the theme's tint, which would otherwise recolour the rounded gradient background.
    b.setBackgroundTintList(null);
    b.setPadding(dp(16), 0, dp(16), 0);
    b.setMinHeight(dp(46));
    b.setOnClickListener(new RunnableClickListener(action));
    return b;
  }

  public final int dp(float value) {
    // Example: at density 2.75, dp(10) gives 27.5, which rounds to 28 pixels.
    return Math.round(value * getResources().getDisplayMetrics().density);
  }

  // 创建固定高度空白分隔。
  public final void addSpacer(LinearLayout parent, int height) {
    parent.addView(
        new View(this),
        new LinearLayout.LayoutParams(1, dp(height)));
  }

  public final void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  // 用当前有效的登录码打开小程序确认登录。
  public final void openMiniProgram() {
    // Rejects a missing code and an expired one. An unset qrExpiry of 0 always fails this check.
    if (qrToken.isEmpty() || System.currentTimeMillis() >= qrExpiry) {
      showToast("请先生成有效登录码");
      return;
    }
    // Captures requestSeq, the id and the token now, so the task works on the code shown at click
    // time and can detect a reset.
    int generation = requestSeq;
    String id = handoffId;
    String token = qrToken;
    statusView.setText("正在打开小程序…");
    worker.execute(
        new OpenMiniProgramTask(this, id, token, generation));
  }

  // 保存登录码到系统相册。API 29 以下需先申请存储权限。
  public final void saveQrToGallery() {
    if (qrPngBytes == null) {
      showToast("请先生成登录码");
      return;
    }
    // Before API 29, writing to shared storage needs WRITE_EXTERNAL_STORAGE. Request code 42 makes
    // onRequestPermissionsResult retry the save.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(
          new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);
      return;
    }
    try {
      android.content.ContentValues cv = new android.content.ContentValues();
      // The millisecond timestamp gives each save a different file name.
      cv.put(
          android.provider.MediaStore.Images.Media.DISPLAY_NAME,
          "伴屏登录码-" + System.currentTimeMillis() + ".png");
      cv.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // RELATIVE_PATH exists only from API 29, so older versions use the default image folder.
        cv.put(
            android.provider.MediaStore.Images.Media.RELATIVE_PATH,
            "Pictures/Banping");
      }
      Uri uri = getContentResolver().insert(
          android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
      // A null URI or stream is turned into an exception, so every failure ends at the same toast.
      if (uri == null) throw new Exception();
      try (java.io.OutputStream os = getContentResolver().openOutputStream(uri)) {
        if (os == null) throw new Exception();
        os.write(qrPngBytes);
      }
      showToast("已保存。到小程序扫一扫，从相册选择此登录码。");
    } catch (Exception e) {
      showToast("保存失败，请检查相册权限后重试");
    }
  }

  public final void stopPolling() {
    if (refreshTask == null) {
      return;
    }
    // cancel(false) lets a refresh that is already running finish but stops all later runs.
    refreshTask.cancel(false);
    // Clearing the handle makes repeated calls no-ops.
    refreshTask = null;
  }

  public final TextView makeText(String text, int sp, int color, boolean bold) {
    TextView view = new TextView(this);
    view.setText(text);
    view.setTextSize(sp);
    view.setTextColor(color);
    view.setLineSpacing(dp(3), 1f);
    if (bold) {
      view.setTypeface(null, Typeface.BOLD);
    }
    return view;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Uses the same constructor arguments as MainActivity, which reads the token back from its own
    // store after this screen returns.
    store = new TokenStore(4, this);
    getWindow().setStatusBarColor(0xFFF1F5F5);
    getWindow().setNavigationBarColor(0xFFF1F5F5);
    // Bumps the sequence and stops any old polling before the views are rebuilt.
    requestSeq++;
    stopPolling();
    rootLayout = new LinearLayout(this);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    rootLayout.setBackgroundColor(0xFFF1F5F5);
    rootLayout.setFitsSystemWindows(true);
    setContentView(rootLayout);
    rootLayout.setOnApplyWindowInsetsListener(
        new InsetsListener());
    ScrollView scroll = new ScrollView(this);
    // fillViewport stretches short content to the full height of the scroll view.
    scroll.setFillViewport(true);
    rootLayout.addView(
        scroll,
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
    contentLayout = new LinearLayout(this);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setPadding(dp(22), dp(25), dp(22), dp(28));
    scroll.addView(contentLayout);
    contentLayout.addView(makeText("伴屏 · REMOTE", 12, 0xFF16856B, true));
    addSpacer(contentLayout, 12);
    contentLayout.addView(makeText("连接你的每一块屏幕", 28, 0xFF19373B, true));
    addSpacer(contentLayout, 7);
    contentLayout.addView(
        makeText("在手机查看设备，随时连接已授权的电脑。", 13, 0xFF6D8488, false));
    addSpacer(contentLayout, 25);
    // Created here but added at the bottom of the panel, below the buttons, so it can report the
    // outcome of the actions.
    statusView = makeText("", 13, 0xFF6D8488, false);
    LinearLayout panel = new LinearLayout(this);
    panel.setOrientation(LinearLayout.VERTICAL);
    panel.setPadding(dp(20), dp(20), dp(20), dp(20));
    android.graphics.drawable.GradientDrawable panelBg =
        new android.graphics.drawable.GradientDrawable();
    panelBg.setColor(0xFFFFFFFF);
    panelBg.setCornerRadius(dp(14));
    panel.setBackground(panelBg);
    LinearLayout.LayoutParams panelLp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    panelLp.bottomMargin = dp(14);
    contentLayout.addView(panel, panelLp);
    panel.addView(makeText("手机号申请登录", 18, 0xFF19373B, true));
    addSpacer(panel, 10);
    panel.addView(
        makeText(
            "填写手机号申请，在相同手机号的小程序账号中确认。APP 不提供注册或账号找回。",
            13,
            0xFF6D8488,
            false));
    addSpacer(panel, 16);
    phoneInput = new EditText(this);
    phoneInput.setHint("手机号（国际号码加国家区号）");
    phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
    panel.addView(
        phoneInput,
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            dp(50)));
    addSpacer(panel, 10);
    // 二维码图像视图，默认隐藏。
    qrView = new ImageView(this);
    qrView.setAdjustViewBounds(true);
    // Hidden until a code is shown, but its fixed height of dp(240) is already set.
    qrView.setVisibility(View.GONE);
    panel.addView(
        qrView,
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            dp(240)));
    agreementBox = new CheckBox(this);
    agreementBox.setText("我已阅读并同意服务条款与隐私说明");
    agreementBox.setTextSize(12f);
    agreementBox.setTextColor(0xFF19373B);
    panel.addView(agreementBox);
    addSpacer(panel, 10);
    // Each button passes a distinct action code to LoginAction; this panel uses 0, 2, 3 and 4.
    panel.addView(
        makeButton("申请登录", true, new LoginAction(this, 0)));
    addSpacer(panel, 10);
    panel.addView(
        makeButton("打开小程序确认登录", false, new LoginAction(this, 2)));
    addSpacer(panel, 10);
    panel.addView(
        makeButton("其他方式：显示登录二维码", false, new LoginAction(this, 3)));
    addSpacer(panel, 8);
    panel.addView(makeButton("保存登录码到相册", false, new LoginAction(this, 4)));
    panel.addView(statusView);
    addSpacer(contentLayout, 10);
    // These three buttons sit outside the login panel and use action codes 5, 6 and 7.
    contentLayout.addView(
        makeButton("到小程序注册 / 处理账号问题", false, new LoginAction(this, 5)));
    addSpacer(contentLayout, 6);
    contentLayout.addView(
        makeButton("服务条款", false, new LoginAction(this, 6)));
    addSpacer(contentLayout, 8);
    contentLayout.addView(
        makeButton("隐私说明", false, new LoginAction(this, 7)));
  }

  @Override
  public final void onDestroy() {
    // finished is set and requestSeq bumped first, so work still in flight can tell that the
    // screen is gone.
    finished = true;
    requestSeq++;
    stopPolling();
    // Drops the login token and the image bytes, so they are not kept after the screen closes.
    qrToken = "";
    qrPngBytes = null;
    scheduler.shutdownNow();
    // Unlike the scheduler, the worker is only shut down, so tasks already queued still run and
    // must check requestSeq themselves.
    worker.shutdown();
    super.onDestroy();
  }

  @Override
  public final void onRequestPermissionsResult(
      int requestCode,
      String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Acts only on request 42 with the first permission granted. A denial leaves the save undone
    // and shows no message.
    if (requestCode != 42 || grantResults.length == 0
        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    // The retry runs the permission check again before it writes.
    saveQrToGallery();
  }
}
