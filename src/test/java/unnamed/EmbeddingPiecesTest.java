/*
 * Robolectric tests of the app's Flutter-side plumbing, with the Dart side played through
 * BaseActivity's EngineMessenger, which records each outgoing message as "channel message". They
 * cover an event stream whose sink is replaced on each listen, key event replies turned into
 * handled flags, and system UI visibility changes reaching the flutter/platform channel. They also
 * check that frame, audio and result tasks route by their kind number to the matching stub.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Choreographer;

import com.aldelio.banping.MainActivity;
import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;
import com.cloudwebrtc.webrtc.utils.AnyThreadResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.RenderSynchronizer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

@RunWith(RobolectricTestRunner.class)
public class EmbeddingPiecesTest {
  @Test
  public void onlyTheActiveSinkSendsAndEndsOnce() {
    BaseActivity.EngineMessenger messenger = new BaseActivity.EngineMessenger();
    StreamRequestHandler handler = new StreamRequestHandler(new EventStreamChannel(messenger, "events", JsonMethodCodec.INSTANCE));
    // Sending the same "listen" call twice plays Dart listening again. Each listen answers
    // "[null]" and makes a new sink the active one.
    String listen = JsonMethodCodec.INSTANCE.encodeMethodCall("listen", null);
    List<Object> replies = new ArrayList<>();
    messenger.dartSend("events", listen, replies::add);
    EventSinkHandle first = handler.activeSink.get();
    first.success(1);
    first.error("busy", "try later", null);
    messenger.dartSend("events", listen, replies::add);
    // first is no longer the active sink here, so this value is dropped; sent holds no "events
    // [2]".
    first.success(2);
    EventSinkHandle second = handler.activeSink.get();
    second.endOfStream();
    // The second end-of-stream and the success after it send nothing, so "events null" appears
    // once.
    second.endOfStream();
    second.success(3);
    assertEquals(List.of("[null]", "[null]"), replies);
    // An error goes out as [code, message, details].
    assertEquals(List.of("events [1]", "events [\"busy\",\"try later\",null]", "events null"), messenger.sent);
  }

  @Test
  public void keyEventReplyTellsTheResponder() throws Exception {
    List<Boolean> handled = new ArrayList<>();
    // A handler wraps another handler that wraps the callback. The test expects true only for
    // {"handled":true}; false, a null reply and a reply without the key all give false.
    AppMethodHandler reply = new AppMethodHandler(new AppMethodHandler((KeyHandledCallback) handled::add));
    reply.handleReply(new JSONObject("{\"handled\":true}"));
    reply.handleReply(new JSONObject("{\"handled\":false}"));
    reply.handleReply(null);
    reply.handleReply(new JSONObject("{\"other\":1}"));
    assertEquals(List.of(true, false, false, false), handled);
  }

  @Test
  public void systemUiChangesReachTheFlutterSide() {
    // setup() runs onCreate, which registers the platform plugin on the activity's messenger.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
    activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(4);
    // The messages are posted to the main looper, so it must run before sent is checked.
    // containsAll checks neither order nor other messages.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.messenger.sent.containsAll(List.of(
        "flutter/platform {\"method\":\"SystemChrome.systemUIChange\",\"args\":[true]}",
        "flutter/platform {\"method\":\"SystemChrome.systemUIChange\",\"args\":[false]}")));
    SurfaceTextureHelper helper = new SurfaceTextureHelper();
    // Kind 1 with value 90 is expected to hand exactly 90 to the helper, once.
    new SystemUiTask(helper, 90, 1).run();
    assertEquals(List.of(90), helper.values);
  }

  @Test
  public void framesGoWhereTheirKindSays() {
    List<String> ran = new ArrayList<>();
    RenderSynchronizer synchronizer = new RenderSynchronizer();
    Choreographer.getInstance().postFrameCallback(new FrameTask(0, (Runnable) () -> ran.add("ran")));
    Choreographer.getInstance().postFrameCallback(new FrameTask(1, synchronizer));
    // Advancing the main looper by 50 ms lets the Choreographer fire both frame callbacks. Kind 0
    // runs its Runnable, and kind 1 gives one frame time to the synchronizer.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    assertEquals(List.of("ran"), ran);
    assertEquals(1, synchronizer.frameTimesNs.size());

    VideoSource source = new VideoSource();
    VideoFrame frame = new VideoFrame(5);
    // AppMethodHandler built on a source passes each frame on to it unchanged.
    new AppMethodHandler(source).onFrame(frame);
    assertEquals(List.of(frame), source.frames);
  }

  @Test
  public void tasksCallTheMethodTheirKindNames() {
    AudioSwitchManager manager = new AudioSwitchManager();
    for (int kind : new int[] {0, 1, 2, 3}) {
      new AudioSwitchTask(manager, kind).run();
    }
    // Kinds 0 to 3 are expected to call g, d, f and e in that order; on the result, kinds 0 to 2
    // call e, f and b.
    assertEquals(List.of("g", "d", "f", "e"), manager.calls);
    AnyThreadResult result = new AnyThreadResult();
    for (int kind : new int[] {0, 1, 2}) {
      new ResultTask(result, kind).run();
    }
    assertEquals(List.of("e", "f", "b"), result.calls);
  }
}
