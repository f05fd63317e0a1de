/*
 * Adapts a platform WindowInsets that supports display cutouts, exposing the cutout through
 * CutoutWrapper and rewrapping consumed insets as an InsetsWrapper.
 */
package unnamed;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class CutoutWindowInsets extends InsetsImplBase {
    public CutoutWindowInsets(InsetsWrapper host, WindowInsets windowInsets) {
        super(host, windowInsets);
    }

    @Override
    public InsetsWrapper consumeDisplayCutout() {
        return InsetsWrapper.wrap(this.platformInsets.consumeDisplayCutout());
    }

    @Override
    public CutoutWrapper getDisplayCutout() {
        DisplayCutout displayCutout = this.platformInsets.getDisplayCutout();
        // When the window has no cutout the platform returns null, and that is passed on as null
        // rather than as an empty wrapper.
        if (displayCutout == null) {
            return null;
        }
        return new CutoutWrapper(displayCutout);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CutoutWindowInsets)) {
            return false;
        }
        InsetsImplBase other = (CutoutWindowInsets) object;
        return Objects.equals(this.platformInsets, other.platformInsets) && Objects.equals(this.visibleInsets, other.visibleInsets);
    }

    @Override
    public int hashCode() {
        // Hashing only platformInsets stays consistent with equals, since two objects that compare
        // equal have equal platformInsets.
        return this.platformInsets.hashCode();
    }
}
