package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class DisplayFeatureFilter extends LambdaBase implements UnaryFunction {
    /**
     * Shared stateless instance with arity 1.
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
    public final Object apply(Object o) {
        // Throws ClassCastException for anything but a SidecarDisplayFeature.
        return invoke((SidecarDisplayFeature) o);
    }
}
