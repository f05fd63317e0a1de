package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for WebRTC's surface texture helper: the values handed to it are kept in order. */
public class SurfaceTextureHelper {
    public final List<Integer> values = new ArrayList<>();

    public static void f(SurfaceTextureHelper helper, int value) {
        helper.values.add(value);
    }
}
