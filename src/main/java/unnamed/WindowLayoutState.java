/*
 * Keeps the list as given, without copying, so later changes to the caller's list show here.
 */
package unnamed;

import java.util.List;

/** The app's view of a window layout: its display features. */
public final class WindowLayoutState {
    public final List<Object> displayFeatures;

    public WindowLayoutState(List<Object> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }
}
