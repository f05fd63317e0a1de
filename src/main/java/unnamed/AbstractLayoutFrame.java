package unnamed;

import android.widget.FrameLayout;

/**
 * Subclasses decide how the given layout parameters are applied.
 */
public abstract class AbstractLayoutFrame extends FrameLayout {
    public abstract void applyLayoutParams(FrameLayout.LayoutParams layoutParams);

    protected AbstractLayoutFrame() {
        super(null);
    }
}
