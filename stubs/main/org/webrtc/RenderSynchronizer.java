package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for WebRTC's render synchronizer: the frame times handed to it are kept in order. */
public class RenderSynchronizer {
    public final List<Long> frameTimesNs = new ArrayList<>();

    public static void b(RenderSynchronizer synchronizer, long frameTimeNs) {
        synchronizer.frameTimesNs.add(frameTimeNs);
    }
}
