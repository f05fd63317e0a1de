/*
 * Turns the system bars' insets into view padding.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Pads the view by the system bars' insets so its content stays clear of them.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        // Consuming the system window insets keeps child views from receiving them, so the bars
        // are padded for only once.
        return insets.consumeSystemWindowInsets();
    }
}
