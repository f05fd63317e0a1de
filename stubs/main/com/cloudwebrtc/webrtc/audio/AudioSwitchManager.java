package com.cloudwebrtc.webrtc.audio;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the WebRTC plugin's audio switch: names the calls made on it, in order. */
public class AudioSwitchManager {
    public final List<String> calls = new ArrayList<>();

    public static void d(AudioSwitchManager manager) {
        manager.calls.add("d");
    }

    public static void e(AudioSwitchManager manager) {
        manager.calls.add("e");
    }

    public static void f(AudioSwitchManager manager) {
        manager.calls.add("f");
    }

    public static void g(AudioSwitchManager manager) {
        manager.calls.add("g");
    }
}
