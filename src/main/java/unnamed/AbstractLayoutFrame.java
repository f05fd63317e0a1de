package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Subclasses decide how the given layout parameters are applied.
 */
public abstract class AbstractLayoutFrame extends FrameLayout {
    public abstract void applyLayoutParams(FrameLayout.LayoutParams layoutParams);

    // A view needs a context: FrameLayout(null) throws NullPointerException.
    protected AbstractLayoutFrame(Context context) {
        super(context);
    }
}
