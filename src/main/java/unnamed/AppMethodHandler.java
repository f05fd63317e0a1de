/*
 * Adapts one wrapped object to three callback roles, each casting target to the type that role
 * needs. Frames go straight to a VideoSource. Method calls are switched on their name and act on a
 * MainActivity, answering through the ChannelResult either at once or by passing it into an
 * ApiTask run on the activity's worker. Key replies are unpacked from JSON and handed to a
 * KeyHandledCallback held inside a nested AppMethodHandler.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.aldelio.banping.MainActivity;
import com.aldelio.banping.SecureLoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;

/**
 * One target serves three roles: VideoSource for frames, MainActivity for method calls, and a
 * wrapped KeyHandledCallback for replies.
 */
public final class AppMethodHandler implements ReplyHandler, CallHandler, VideoSink {
    /**
     * Cast anew on every use, so a target of the wrong type fails with ClassCastException only
     * when the method for the mismatched role runs.
     */
    public final Object target;

    public AppMethodHandler(Object obj) {
        this.target = obj;
    }

    @Override
    public final void onFrame(VideoFrame videoFrame) {
        // Each frame goes unchanged to VideoSource.b together with the wrapped source.
        VideoSource.b((VideoSource) this.target, videoFrame);
    }

    @Override
    public final void onMethodCall(MethodInvocation call, ChannelResult callback) {
        String name = call.method;
        // Switching on a null name throws NullPointerException, and names with no case fall to
        // notImplemented.
        switch (name) {
            case "status":
                HashMap<String, Object> map = new HashMap<>();
                // Authenticated means only that the token is non-empty, so the token must be
                // non-null here.
                map.put("authenticated", !((MainActivity) this.target).token.isEmpty());
                map.put("server", "https://app.example");
                callback.success(map);
                break;
            case "keepAwake":
                // A missing argument clears the keep-screen-on flag.
                if (Boolean.TRUE.equals(call.argument("enabled"))) {
                    ((MainActivity) this.target).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    ((MainActivity) this.target).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                callback.success(Boolean.TRUE);
                break;
            case "setDisplayRate":
                Number number = call.argument("fps");
                // A missing fps defaults to 60. Fractional values are truncated, so 119.9 becomes
                // 119, fails the check below and leaves the mode unchanged.
                int fps = number == null ? 60 : number.intValue();
                if (fps == 30 || fps == 60 || fps == 120 || fps == 144) {
                    try {
                        Display defaultDisplay = ((MainActivity) this.target).getWindowManager().getDefaultDisplay();
                        Display.Mode mode = defaultDisplay.getMode();
                        Display.Mode best = mode;
                        float bestDelta = Float.MAX_VALUE;
                        // Pick the mode at the current resolution whose refresh rate is closest to the request
                        for (Display.Mode candidate : defaultDisplay.getSupportedModes()) {
                            if (candidate.getPhysicalWidth() == mode.getPhysicalWidth() && candidate.getPhysicalHeight() == mode.getPhysicalHeight()) {
                                float delta = Math.abs(candidate.getRefreshRate() - fps);
                                // Strict less-than keeps the first of equally close modes. With
                                // 60, 90 and 120 Hz on offer, a request for 144 gives gaps of 84,
                                // 54 and 24 and picks 120.
                                if (delta < bestDelta) {
                                    best = candidate;
                                    bestDelta = delta;
                                }
                            }
                        }
                        // Both the chosen mode id and its rate are written, and the edited
                        // attributes are applied by passing them back through setAttributes.
                        WindowManager.LayoutParams attributes = ((MainActivity) this.target).getWindow().getAttributes();
                        attributes.preferredDisplayModeId = best.getModeId();
                        attributes.preferredRefreshRate = best.getRefreshRate();
                        ((MainActivity) this.target).getWindow().setAttributes(attributes);
                    } catch (Exception e) {
                    }
                }
                // Success is reported even when the rate was not in the allowed set.
                callback.success(Boolean.TRUE);
                break;
            case "openGuide":
                ((MainActivity) this.target).startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/guide")));
                callback.success(Boolean.TRUE);
                break;
            case "disconnect":
                ((MainActivity) this.target).resetSession();
                callback.success(Boolean.TRUE);
                break;
            case "logout":
                // The token is read before being cleared, so the background task still receives
                // the old value after the session, token and store are reset.
                String token = ((MainActivity) this.target).token;
                ((MainActivity) this.target).resetSession();
                ((MainActivity) this.target).token = "";
                ((MainActivity) this.target).store.clear();
                ((MainActivity) this.target).worker.execute(new BackgroundTask(12, token));
                callback.success(Boolean.TRUE);
                break;
            case "renameDevice":
                String deviceId = call.argument("id");
                String deviceName = call.argument("name");
                // The 80-character limit is checked on the untrimmed name, counting UTF-16 units,
                // while blank names such as two spaces are rejected after trimming.
                if (Validators.isValidId(deviceId) && deviceName != null && !deviceName.trim().isEmpty() && deviceName.length() <= 80) {
                    // Generation and token are captured now, so the task runs with the values
                    // current at dispatch.
                    long requestGeneration = ((MainActivity) this.target).generation;
                    String accessToken = ((MainActivity) this.target).token;
                    ((MainActivity) this.target).worker.execute(new ApiTask((MainActivity) this.target, requestGeneration, deviceId, deviceName, accessToken, callback, 0));
                    // Leaving here skips the invalid_name error, and the callback now travels with
                    // the queued task.
                    break;
                }
                callback.error("invalid_name", "请输入1至80字名称", null);
                break;
            case "login":
                // Only one login may be in flight; the stored result blocks further calls until
                // loginCallback is cleared.
                if (((MainActivity) this.target).loginCallback != null) {
                    callback.error("login_busy", "登录正在进行", null);
                } else {
                    ((MainActivity) this.target).loginCallback = callback;
                    ((MainActivity) this.target).startActivityForResult(new Intent((MainActivity) this.target, SecureLoginActivity.class), MainActivity.REQUEST_LOGIN);
                }
                break;
            case "request":
                String path = call.argument("path");
                String method = call.argument("method");
                // Only a fixed set of remote API paths and methods may be forwarded
                boolean allowed = false;
                // A null path or method, or a path over 180 characters, leaves allowed false.
                if (path != null && method != null && path.length() <= 180) {
                    if (("GET".equals(method) && "/api/remote/devices".equals(path))
                            || ("POST".equals(method) && "/api/remote/sessions".equals(path))) {
                        allowed = true;
                    } else if (path.matches("/api/remote/sessions/[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}(?:/join)?")) {
                        // The join path accepts only POST. A bare session path accepts GET or
                        // DELETE, and POST on it stays refused.
                        if (path.endsWith("/join")) {
                            allowed = "POST".equals(method);
                        } else if ("GET".equals(method) || "DELETE".equals(method)) {
                            allowed = true;
                        }
                    }
                }
                if (!allowed) {
                    callback.error("invalid_path", "请求地址不受支持", null);
                    break;
                }
                // Calls arriving while the activity is paused or destroyed are refused with
                // background instead of being queued.
                if (((MainActivity) this.target).resumed && !((MainActivity) this.target).destroyed) {
                    // body may be absent and is then passed on as null. The generation is captured
                    // at dispatch, as in renameDevice.
                    Map body = call.argument("body");
                    long requestGeneration = ((MainActivity) this.target).generation;
                    ((MainActivity) this.target).worker.execute(new ApiTask((MainActivity) this.target, requestGeneration, method, path, body, callback, 1));
                    break;
                }
                callback.error("background", "返回应用后重试", null);
                break;
            default:
                callback.notImplemented();
                break;
        }
    }

    @Override
    public final void handleReply(Object message) {
        // A null message, or JSON without a boolean handled field, counts as not handled. The
        // JSONException is logged rather than rethrown, but a message that is not a JSONObject
        // throws ClassCastException.
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyHandledCallback) ((AppMethodHandler) this.target).target).onKeyEventHandled(handled);
    }
}
