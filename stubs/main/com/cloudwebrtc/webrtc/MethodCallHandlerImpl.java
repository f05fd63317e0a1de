package com.cloudwebrtc.webrtc;

import com.cloudwebrtc.webrtc.utils.AnyThreadResult;

/** Stand-in for the WebRTC plugin's method handler: each call is noted on its result. */
public class MethodCallHandlerImpl {
    public static void b(AnyThreadResult result) {
        result.calls.add("b");
    }

    public static void e(AnyThreadResult result) {
        result.calls.add("e");
    }

    public static void f(AnyThreadResult result) {
        result.calls.add("f");
    }
}
