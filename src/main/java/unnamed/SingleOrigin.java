package unnamed;

/**
 * A source that a single value comes from.
 */
public interface SingleOrigin<T> {
}
