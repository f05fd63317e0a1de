package androidx.window.extensions.core.util.function;

/** Stand-in for the device's window extensions: how they hand on values. */
public interface Consumer<T> {
    void accept(T value);
}
