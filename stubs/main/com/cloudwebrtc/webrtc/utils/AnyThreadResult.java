package com.cloudwebrtc.webrtc.utils;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the WebRTC plugin's result wrapper: names the plugin calls made on it, in order. */
public class AnyThreadResult {
    public final List<String> calls = new ArrayList<>();
}
