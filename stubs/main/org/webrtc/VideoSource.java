package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a WebRTC video source: the frames handed to it are kept in order. */
public class VideoSource {
    public final List<VideoFrame> frames = new ArrayList<>();

    public static void b(VideoSource source, VideoFrame frame) {
        source.frames.add(frame);
    }
}
