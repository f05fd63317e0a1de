package androidx.window.extensions.layout;

import java.util.List;

/** Stand-in for the device's window extensions: a window layout is its display features. */
public final class WindowLayoutInfo {
    private final List<?> displayFeatures;

    public WindowLayoutInfo(List<?> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    public List<?> getDisplayFeatures() {
        return displayFeatures;
    }
}
