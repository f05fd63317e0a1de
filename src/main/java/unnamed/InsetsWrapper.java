/*
 * wrap is the only way to build one, and every wrapper gets a CutoutWindowInsets implementation
 * that points back to it.
 */
package unnamed;

import android.view.WindowInsets;

/** Window insets as the app reads them, over the platform's. */
public final class InsetsWrapper {
    public final InsetsImplBase impl;

    private InsetsWrapper(WindowInsets insets) {
        this.impl = new CutoutWindowInsets(this, insets);
    }

    public static InsetsWrapper wrap(WindowInsets insets) {
        return new InsetsWrapper(insets);
    }
}
