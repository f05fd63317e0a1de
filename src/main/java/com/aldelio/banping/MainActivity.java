/*
 * Runs the Flutter host screen: it keeps the login token read from TokenStore, registers the
 * "app/methods" and "app/state" channels, and obtains short-lived remote-scope tokens through a
 * handoff create-and-redeem exchange. The volatile generation counter ties these together: callers
 * capture it, every network step re-checks it with isCurrent, and resetSession bumps it on pause
 * or destroy so results from stale requests are dropped. Cleanup calls go to a single-thread
 * worker so they never run on the UI thread. onActivityResult hands the outcome of the login
 * screen back to the one pending loginCallback.
 */
package com.aldelio.banping;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiException;
import unnamed.BackgroundTask;
import unnamed.BaseActivity;
import unnamed.AppMethodHandler;
import unnamed.ChannelResult;
import unnamed.Messenger;
import unnamed.StateEmitter;
import unnamed.TokenStore;
import unnamed.Validators;

public final class MainActivity extends BaseActivity {
  /**
   * Request code matched in onActivityResult; results with any other code are ignored.
   */
  public static final int REQUEST_LOGIN = 71;
  public static final int UNSET = 0;
  // 清理类网络请求放到单线程执行器，避免阻塞 UI 线程。
  public final ExecutorService worker = Executors.newSingleThreadExecutor();
  // 待删除的远控会话 ID，替换远控 token 时逐个上报删除。
  public final HashSet<String> pendingSessions = new HashSet<>();
  public ChannelResult loginCallback;
  public StateEmitter stateListener;
  public TokenStore store;

  /**
   * These fields are volatile so that writes on the UI thread are seen by worker threads.
   */
  public volatile String token = "";
  public volatile boolean resumed = false;
  public volatile boolean destroyed = false;
  /**
   * Incremented only by resetSession. A request captures it, and isCurrent fails once it has moved
   * on.
   */
  public volatile long generation = 0;
  // 当前远控 token 的状态。
  public String remoteToken = "";
  /**
   * Id of the handoff that produced remoteToken. It is deleted with the login token when
   * remoteToken is replaced.
   */
  public String handoffId = "";
  // 当前远控 token 的过期时间戳（毫秒）。
  public long tokenExpiry = 0;

  // 把 JSON 值递归转成 Java 的 Map/List。
  public static Object toJavaValue(Object value) throws JSONException {
    // JSONObject.NULL becomes a Java null, so the Flutter side receives a real null instead of a
    // sentinel object.
    if (value == JSONObject.NULL) {
      return null;
    }
    if (value instanceof JSONObject) {
      return jsonToMap((JSONObject) value);
    }
    if (value instanceof JSONArray) {
      ArrayList<Object> out = new ArrayList<>();
      JSONArray array = (JSONArray) value;
      for (int i = 0; i < array.length(); i++) {
        out.add(toJavaValue(array.get(i)));
      }
      return out;
    }
    // Strings, numbers and booleans pass through unchanged.
    return value;
  }

  // 删除远控会话；异常全部吞掉。
  public static void deleteSession(String id, String currentToken) {
    // Skips the call when the id fails validation or there is no token. Failures are ignored so
    // that cleanup never interrupts the caller.
    if (Validators.isValidId(id) && !currentToken.isEmpty()) {
      try {
        ApiClient.request("DELETE", "/api/remote/sessions/" + id, null, currentToken);
      } catch (Exception ignored) {
      }
    }
  }

  public static void deleteHandoff(String id, String currentToken) {
    if (Validators.isValidId(id) && !currentToken.isEmpty()) {
      try {
        ApiClient.request("DELETE", "/api/remote/handoffs/" + id, null, currentToken);
      } catch (Exception ignored) {
      }
    }
  }

  public static HashMap<String, Object> jsonToMap(JSONObject object)
      throws JSONException {
    HashMap<String, Object> out = new HashMap<>();
    // Key order is not kept, because the result is a HashMap. Nested values recurse through
    // toJavaValue.
    Iterator<String> keys = object.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      out.put(key, toJavaValue(object.get(key)));
    }
    return out;
  }

  /**
   * Example: a request captures generation 3, then onPause runs resetSession and it becomes 4, so
   * the check returns false.
   */
  public final boolean isCurrent(long requestGeneration) {
    return !destroyed && resumed && requestGeneration == generation;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode != REQUEST_LOGIN) {
      return;
    }
    // The token is re-read even on cancel, so the field always matches what the store holds now.
    token = store.readToken();
    // The callback is taken and cleared before it is invoked, so each login request is answered at
    // most once.
    ChannelResult callback = loginCallback;
    loginCallback = null;
    if (callback == null) {
      return;
    }
    // resultCode == RESULT_OK 且 token 非空即视为登录成功。
    callback.success(resultCode == RESULT_OK && !token.isEmpty());
  }

  // 注册与 Flutter 端通信的方法通道。
  @Override
  public final void configureFlutterEngine(Messenger messenger) {
    new StateEmitter(messenger, "app/methods").setMethodCallHandler(new AppMethodHandler(this));
    stateListener = new StateEmitter(messenger, "app/state");
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // The store and token are set up before super.onCreate runs, so they are ready for anything
    // the base class starts.
    store = new TokenStore(4, this);
    token = store.readToken();
    super.onCreate(savedInstanceState);
  }

  @Override
  public final void onDestroy() {
    resumed = false;
    // resetSession captures the token before the next lines clear it, so its background task still
    // gets the old token.
    resetSession();
    destroyed = true;
    token = "";
    if (loginCallback != null) {
      loginCallback.error("cancelled", "登录已取消", null);
      loginCallback = null;
    }
    // shutdown still runs the task resetSession just queued. Later resetSession calls see
    // isShutdown and queue nothing.
    worker.shutdown();
    super.onDestroy();
  }

  @Override
  public final void onPause() {
    resumed = false;
    resetSession();
    StateEmitter listener = stateListener;
    if (listener != null) {
      listener.emit("paused", null, null);
    }
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    resumed = true;
    StateEmitter listener = stateListener;
    if (listener != null) {
      listener.emit("resumed", null, null);
    }
  }

  // 获取远控专用 token。未临近过期时复用，否则用登录 token 换取新的。
  public final String obtainRemoteToken(long requestGeneration)
      throws IOException, JSONException, ApiException {
    if (!isCurrent(requestGeneration) || token.isEmpty()) {
      throw new ApiException(401, "login_required");
    }
    // 剩余有效期超过 30 秒时直接复用。
    if (!remoteToken.isEmpty()
        && tokenExpiry > System.currentTimeMillis() + 30_000) {
      return remoteToken;
    }
    // Takes a snapshot, so every later call in this exchange uses the same login token even if the
    // field changes.
    String loginToken = token;
    if (!remoteToken.isEmpty()) {
      String oldToken = remoteToken;
      String oldHandoff = handoffId;
      // The fields are cleared before the slow cleanup calls, so a failure part-way never leaves
      // an old token cached.
      remoteToken = "";
      handoffId = "";
      tokenExpiry = 0;
      // 删除全部待清理的远控会话。
      ArrayList<String> sessions;
      synchronized (pendingSessions) {
        sessions = new ArrayList<>(pendingSessions);
        pendingSessions.clear();
      }
      for (String sid : sessions) {
        // Sessions are deleted with the old remote token, while the handoff below is deleted with
        // the login token.
        deleteSession(sid, oldToken);
      }
      deleteHandoff(oldHandoff, loginToken);
      if (!isCurrent(requestGeneration))
        throw new ApiException(0, "request_cancelled");
    }
    JSONObject created =
        ApiClient.request(
            "POST",
            "/api/remote/handoffs",
            new JSONObject().put("client", "android"),
            loginToken);
    String id = created.getString("id");
    String ticket = created.getString("ticket");
    // The ticket must be 20 to 200 characters drawn from letters, digits, '_' and '-'.
    if (!Validators.isValidId(id)
        || !ticket.matches("[A-Za-z0-9_-]{20,200}")) {
      throw new ApiException(0, "invalid_handoff");
    }
    // If the screen went stale while the handoff was being created, it is deleted right away, so
    // no redeemable ticket is left behind.
    if (!isCurrent(requestGeneration)) {
      deleteHandoff(id, loginToken);
      throw new ApiException(0, "request_cancelled");
    }
    try {
      JSONObject response =
          ApiClient.request(
              "POST",
              "/api/remote/handoffs/redeem",
              new JSONObject().put("ticket", ticket),
              "");
      String redeemed = response.getString("token");
      // expires arrives in seconds and is scaled to milliseconds, for example 1000 becomes
      // 1000000.
      long expires = response.getLong("expires") * 1000L;
      // The token is accepted only when its scope is "remote", its length is between 20 and 8192,
      // and it has not already expired.
      if (!"remote".equals(response.optString("scope")) || redeemed.length() < 20
          || redeemed.length() > 8192 || expires <= System.currentTimeMillis()) {
        throw new ApiException(0, "invalid_remote_scope");
      }
      if (!isCurrent(requestGeneration)) {
        deleteHandoff(id, loginToken);
        throw new ApiException(0, "request_cancelled");
      }
      remoteToken = redeemed;
      tokenExpiry = expires;
      handoffId = id;
      return redeemed;
    } catch (Exception e) {
      deleteHandoff(id, loginToken);
      throw e;
    }
  }

  // 作废进行中的请求，并在后台线程执行清理。
  public final void resetSession() {
    generation += 1;
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // After onDestroy the worker is shut down; execute would then throw
    // RejectedExecutionException.
    if (worker.isShutdown()) {
      return;
    }
    String staleToken = token;
    worker.execute(new BackgroundTask(5, this, staleToken));
  }
}
