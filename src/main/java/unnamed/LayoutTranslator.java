/*
 * List.copyOf makes the display features an unmodifiable list, and a null feature throws
 * NullPointerException.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.List;

public final class LayoutTranslator {
    /** The extension's layout as the app's own, a copy that later changes do not reach. */
    public static WindowLayoutState translate(Context context, WindowLayoutInfo info) {
        return new WindowLayoutState(List.copyOf(info.getDisplayFeatures()));
    }
}
