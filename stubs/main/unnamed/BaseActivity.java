package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Flutter host activity: an Activity that owns the engine's messenger and, in
 * onCreate, lets the app register its channels (configureFlutterEngine) and registers the
 * platform plugin. The Dart side is played
 * through the messenger: dartSend hands a message to a channel's handler, and what the app sends
 * is kept in sent as "channel message".
 */
public class BaseActivity extends Activity {
    public final EngineMessenger messenger = new EngineMessenger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine(messenger);
        new PlatformPlugin(this, new ChannelHolder(new StateEmitter(messenger, "flutter/platform")));
    }

    public void configureFlutterEngine(Messenger messenger) {}

    public static final class EngineMessenger implements Messenger {
        public final List<String> sent = Collections.synchronizedList(new ArrayList<>());
        final Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();

        @Override
        public void send(String channel, Object message, ReplyHandler reply) {
            // This only records the message and never calls reply, unlike Flutter's messenger,
            // where Dart's answer reaches the reply handler.
            sent.add(channel + " " + message);
        }

        @Override
        public void setMessageHandler(String channel, MessageHandler handler) {
            handlers.put(channel, handler);
        }

        public void dartSend(String channel, Object message, ReplyHandler reply) {
            // A channel with no handler makes this throw NullPointerException here, whereas
            // Flutter's engine answers such a message with an empty reply.
            handlers.get(channel).onMessage(message, reply);
        }
    }
}
