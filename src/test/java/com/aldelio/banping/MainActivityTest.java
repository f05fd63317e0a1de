/*
 * Robolectric tests that drive MainActivity through its messenger as the Flutter side does,
 * against the server that ServerTestBase starts. Calls are encoded with JsonMethodCodec and sent
 * on "app/methods". Replies are JSON-array envelopes such as "[true]", or null for an unknown
 * method. signIn seals a token before launch, so a later launch sees the user as signed in.
 */
package com.aldelio.banping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;

import unnamed.ApiClient;
import unnamed.ApiException;
import unnamed.ApiTask;
import unnamed.ChannelResult;
import unnamed.JsonMethodCodec;
import unnamed.SecureLoginTask;
import unnamed.TokenStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {
  ActivityController<MainActivity> controller;
  MainActivity activity;
  String token;

  /** Signs in as the login screen does: the server approves a request, the screen seals the token. */
  void signIn() throws Exception {
    // An empty token is passed because no one is signed in yet; the server returns the request id
    // that approve needs.
    String id = ApiClient.request("POST", "/api/auth/remote-login",
        new JSONObject().put("phone", "13800138000").put("accepted", true), "").getString("id");
    token = server.approve(id);
    SecureLoginActivity login = Robolectric.buildActivity(SecureLoginActivity.class).setup().get();
    // Runs the sealing task synchronously on the test thread with the screen's current requestSeq.
    new SecureLoginTask(login, login.requestSeq, token, 3).run();
  }

  void launch() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
  }

  @After
  public void close() {
    // Some tests destroy the activity themselves, so teardown only destroys one that is still
    // live.
    if (!activity.destroyed) {
      controller.pause().stop().destroy();
    }
  }

  /** Calls a method as the Flutter side does and returns the reply envelope once it has come. */
  String call(String method, Object args) throws Exception {
    // "none" differs from every reply, including the null of an unimplemented method, so the wait
    // also ends on a null reply.
    AtomicReference<Object> reply = new AtomicReference<>("none");
    activity.messenger.dartSend("app/methods", JsonMethodCodec.INSTANCE.encodeMethodCall(method, args), reply::set);
    // waitFor idles the main looper, so replies posted there are delivered while it loops.
    waitFor(() -> !"none".equals(reply.get()));
    return (String) reply.get();
  }

  JSONObject request(String method, String path, JSONObject body) throws Exception {
    String reply = call("request", new JSONObject().put("method", method).put("path", path).put("body", body));
    // A request reply is a one-element envelope whose element 0 is the server's JSON body.
    return new JSONArray(reply).getJSONObject(0);
  }

  @Test
  public void statusTellsWhetherSignedIn() throws Exception {
    launch();
    assertTrue(call("status", null).contains("\"authenticated\":false"));
    signIn();
    // Destroying and relaunching makes the new activity find the sealed token on its own, without
    // state from the earlier instance.
    controller.pause().stop().destroy();
    launch();
    assertTrue(call("status", null).contains("\"authenticated\":true"));
  }

  @Test
  public void keepAwakeAndDisplayRate() throws Exception {
    launch();
    assertEquals("[true]", call("keepAwake", new JSONObject().put("enabled", true)));
    // FLAG_KEEP_SCREEN_ON is one bit among the flags, so it is tested with a mask.
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    call("keepAwake", new JSONObject().put("enabled", false));
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    Display.Mode mode = activity.getWindowManager().getDefaultDisplay().getMode();
    int width = mode.getPhysicalWidth();
    int height = mode.getPhysicalHeight();
    // Modes 1 and 2 run at 60 and 90 Hz at full size and mode 3 at 120 Hz at half size. Asking for
    // 120 picks mode 2, so modes at another resolution are skipped. Asking for 75 also gives mode
    // 2: a rate between two modes lands on the faster one.
    ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(1, width, height, 60f),
        new Display.Mode(2, width, height, 90f), new Display.Mode(3, width / 2, height / 2, 120f));
    assertEquals("[true]", call("setDisplayRate", new JSONObject().put("fps", 120)));
    assertEquals(2, activity.getWindow().getAttributes().preferredDisplayModeId);
    assertEquals("[true]", call("setDisplayRate", new JSONObject().put("fps", 75)));
    assertEquals(2, activity.getWindow().getAttributes().preferredDisplayModeId);
  }

  @Test
  public void openGuideAndUnknownMethod() throws Exception {
    launch();
    assertEquals("[true]", call("openGuide", null));
    assertEquals("https://app.example/guide", shadowOf(activity).getNextStartedActivity().getDataString());
    // An unknown method gets a null reply, the not-implemented answer.
    assertNull(call("fly", null));
  }

  @Test
  public void requestsUseTheRemoteTokenOfTheAllowedPaths() throws Exception {
    signIn();
    launch();
    // Registers a device for this user on the server and returns its id.
    String device = server.addDevice(token, "书房电脑");
    assertEquals(device, request("GET", "/api/remote/devices", null).getJSONArray("devices").getJSONObject(0).get("id"));
    String session = request("POST", "/api/remote/sessions", new JSONObject().put("device_id", device)).getString("id");
    assertTrue(activity.pendingSessions.contains(session));
    assertEquals(device, request("GET", "/api/remote/sessions/" + session, null).get("device_id"));
    assertEquals(true, request("POST", "/api/remote/sessions/" + session + "/join", null).get("joined"));
    request("DELETE", "/api/remote/sessions/" + session, null);
    // Five requests caused exactly one redeem, so the remote token fetched first is reused while
    // it is valid.
    assertEquals(1, server.calls.stream().filter("POST /api/remote/handoffs/redeem"::equals).count());

    // A path outside the allowed set, or a method not allowed on a path, is refused locally with
    // invalid_path.
    assertTrue(call("request", new JSONObject().put("method", "GET").put("path", "/api/auth/logout")).contains("invalid_path"));
    assertTrue(call("request", new JSONObject().put("method", "PUT").put("path", "/api/remote/sessions/" + session)).contains("invalid_path"));
    // Once paused, requests are refused with a background error instead of reaching the server.
    controller.pause();
    assertTrue(call("request", new JSONObject().put("method", "GET").put("path", "/api/remote/devices")).contains("background"));
  }

  @Test
  public void disconnectCleansUpOnTheServer() throws Exception {
    signIn();
    launch();
    String device = server.addDevice(token, "书房电脑");
    String session = request("POST", "/api/remote/sessions", new JSONObject().put("device_id", device)).getString("id");
    String handoff = activity.handoffId;
    long generation = activity.generation;
    // disconnect answers at once and cleans up on the server afterwards. The test waits for the
    // handoff delete and then expects the session delete to have happened as well.
    assertEquals("[true]", call("disconnect", null));
    // A new generation makes tasks started before the disconnect stale.
    assertNotEquals(generation, activity.generation);
    waitFor(() -> server.calls.contains("DELETE /api/remote/handoffs/" + handoff));
    assertTrue(server.calls.contains("DELETE /api/remote/sessions/" + session));
    assertEquals("", activity.remoteToken);
  }

  @Test
  public void logoutForgetsTheToken() throws Exception {
    signIn();
    launch();
    assertEquals("[true]", call("logout", null));
    assertEquals("", activity.token);
    // A fresh TokenStore reads the preferences again, so this shows the sealed value was removed
    // and not only the field.
    assertEquals("", new TokenStore(4, activity).readToken());
    waitFor(() -> server.calls.contains("POST /api/auth/logout"));
    ApiException refused = null;
    try {
      // The old token now fails with 401: the server revoked it, not just the app.
      ApiClient.request("POST", "/api/remote/handoffs", new JSONObject(), token);
    } catch (ApiException e) {
      refused = e;
    }
    assertEquals(401, refused.status);
  }

  @Test
  public void renameDevice() throws Exception {
    signIn();
    launch();
    String device = server.addDevice(token, "书房电脑");
    assertEquals("[true]", call("renameDevice", new JSONObject().put("id", device).put("name", "客厅电脑")));
    assertEquals("客厅电脑", request("GET", "/api/remote/devices", null)
        .getJSONArray("devices").getJSONObject(0).getString("name"));
    // A whitespace-only name and an 81-character name are both refused with invalid_name.
    assertTrue(call("renameDevice", new JSONObject().put("id", device).put("name", "  ")).contains("invalid_name"));
    assertTrue(call("renameDevice", new JSONObject().put("id", device).put("name", "x".repeat(81))).contains("invalid_name"));
  }

  /** Answers the login call with the login screen's result code. */
  Object login(int resultCode) throws Exception {
    // Starts a login whose reply stays pending until the login screen returns its result.
    AtomicReference<Object> reply = new AtomicReference<>("none");
    activity.messenger.dartSend("app/methods", JsonMethodCodec.INSTANCE.encodeMethodCall("login", null), reply::set);
    Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(SecureLoginActivity.class.getName(), opened.getComponent().getClassName());
    // A second login while the first is pending is refused with login_busy.
    assertTrue(call("login", null).contains("login_busy"));
    shadowOf(activity).receiveResult(opened, resultCode, null);
    // No wait is needed: handling the result answers the pending call before receiveResult
    // returns.
    return reply.get();
  }

  @Test
  public void loginOpensTheLoginScreenAndAnswersItsResult() throws Exception {
    launch();
    // Cancelling gives [false]; an OK result after signIn gives [true] and loads the sealed token
    // into the activity.
    assertEquals("[false]", login(Activity.RESULT_CANCELED));
    signIn();
    assertEquals("[true]", login(Activity.RESULT_OK));
    assertEquals(token, activity.token);
  }

  @Test
  public void remoteTokenIsRenewedNearExpiryAndRefusedWhenInvalid() throws Exception {
    signIn();
    launch();
    request("GET", "/api/remote/devices", null);
    String handoff = activity.handoffId;
    // Setting expiry 10 seconds ahead puts the token inside the renewal window. The next request
    // therefore redeems a new handoff and deletes the old one.
    activity.tokenExpiry = System.currentTimeMillis() + 10_000;
    request("GET", "/api/remote/devices", null);
    assertEquals(2, server.calls.stream().filter("POST /api/remote/handoffs/redeem"::equals).count());
    assertTrue(server.calls.contains("DELETE /api/remote/handoffs/" + handoff));

    AtomicReference<Object> answer = new AtomicReference<>();
    // A task with the previous generation is stale and answers nothing, so answer stays null even
    // after the looper drains.
    new ApiTask(activity, activity.generation - 1, "GET", "/api/remote/devices", null, new ChannelResult() {
      public void success(Object result) { answer.set(result); }
      public void error(String code, String message, Object details) { answer.set(code); }
      public void notImplemented() { answer.set("none"); }
    }, 1).run();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(answer.get());

    // Each row gives the ticket and the scope the server returns, then the error code expected.
    // The first has a ticket with a space and "!"; the second has a well-formed ticket but a scope
    // other than "remote".
    for (String[] bad : new String[][] {{"bad ticket!", "remote", "invalid_handoff"},
        {"k".repeat(30), "admin", "invalid_remote_scope"}}) {
      HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      fake.createContext("/", exchange -> {
        byte[] body = ("{\"id\":\"" + UUID.randomUUID() + "\",\"ticket\":\"" + bad[0] + "\",\"token\":\""
            + "t".repeat(30) + "\",\"expires\":9999999999,\"scope\":\"" + bad[1] + "\"}").getBytes();
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
      });
      fake.start();
      // startServer resets ApiClient.server before every test, so changing it here affects only
      // this test.
      ApiClient.server = "http://127.0.0.1:" + fake.getAddress().getPort();
      // Clearing the cached remote token makes obtainRemoteToken fetch from the one-off server.
      activity.remoteToken = "";
      assertEquals(bad[2], assertThrows(ApiException.class, () -> activity.obtainRemoteToken(activity.generation)).code);
      fake.stop(0);
    }
  }

  @Test
  public void lifecycleReachesTheFlutterSide() {
    launch();
    // messenger.sent records each message as channel name, a space and the encoded call; lifecycle
    // changes go on "app/state" with null args.
    assertTrue(activity.messenger.sent.contains("app/state {\"method\":\"resumed\",\"args\":null}"));
    controller.pause();
    assertTrue(activity.messenger.sent.contains("app/state {\"method\":\"paused\",\"args\":null}"));
  }
}
