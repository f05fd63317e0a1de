package org.webrtc;

/** Stand-in for a WebRTC video frame: only its capture time. */
public class VideoFrame {
    public final long timestampNs;

    /**
     * Holds only a timestamp, unlike WebRTC's VideoFrame, which is built from a buffer, a rotation
     * and a timestamp.
     */
    public VideoFrame(long timestampNs) {
        this.timestampNs = timestampNs;
    }
}
