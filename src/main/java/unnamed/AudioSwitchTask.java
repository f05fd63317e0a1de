/*
 * Defers one of four static AudioSwitchManager calls on a stored manager so it can run later as a
 * Runnable; action picks the call: 0 runs g, 1 runs d, 2 runs f.
 */
package unnamed;

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;

public final class AudioSwitchTask implements Runnable {
    public final int action;
    public final AudioSwitchManager manager;

    public AudioSwitchTask(AudioSwitchManager manager, int action) {
        this.action = action;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                AudioSwitchManager.g(manager);
                return;
            case 1:
                AudioSwitchManager.d(manager);
                return;
            case 2:
                AudioSwitchManager.f(manager);
                return;
            // Any action other than 0, 1 or 2, negatives included, falls through to e.
            default:
                AudioSwitchManager.e(manager);
                return;
        }
    }
}
