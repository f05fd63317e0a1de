package unnamed;

/**
 * Two-argument function that takes and returns untyped objects; callers must cast.
 */
public interface BinaryFunction extends FunctionMarker {
	Object apply(Object first, Object second);
}
