/*
 * Holds the platform DisplayCutout that InsetsImplBase.getDisplayCutout returns in wrapped form.
 */
package unnamed;

import android.view.DisplayCutout;

/** A display cutout as the app reads it, over the platform's. */
public final class CutoutWrapper {
    public final DisplayCutout cutout;

    public CutoutWrapper(DisplayCutout cutout) {
        this.cutout = cutout;
    }
}
