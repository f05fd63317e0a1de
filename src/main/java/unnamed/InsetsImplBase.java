/*
 * Keeps the platform WindowInsets together with the wrapper that owns it. Subclasses such as
 * CutoutWindowInsets implement cutout reading and consumption, and visibleInsets stays null until
 * something sets it.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

/**
 * The part of InsetsWrapper that reads the platform insets.
 */
public abstract class InsetsImplBase {
    public final InsetsWrapper host;
    public final WindowInsets platformInsets;
    public Insets visibleInsets;

    protected InsetsImplBase(InsetsWrapper host, WindowInsets platformInsets) {
        this.host = host;
        this.platformInsets = platformInsets;
    }

    public abstract InsetsWrapper consumeDisplayCutout();

    public abstract CutoutWrapper getDisplayCutout();
}
