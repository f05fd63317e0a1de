/*
 * Provides a singleton Kotlin predicate over sidecar display features, true when a feature's rect
 * starts at the left or top edge. The Object overload casts and delegates, so any other argument
 * type throws ClassCastException.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DisplayFeatureFilter extends Lambda implements Function1 {
    /**
     * Arity 1 matches the single-argument Function1 contract.
     */
    public static final DisplayFeatureFilter INSTANCE = new DisplayFeatureFilter(1);

    public DisplayFeatureFilter(int arity) {
        super(arity);
    }

    // True when the feature touches the left or top edge
    public final Boolean invoke(SidecarDisplayFeature sidecarDisplayFeature) {
        return sidecarDisplayFeature.getRect().left == 0 || sidecarDisplayFeature.getRect().top == 0;
    }

    @Override
    public final Object invoke(Object o) {
        return invoke((SidecarDisplayFeature) o);
    }
}
