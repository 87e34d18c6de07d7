package unnamed;

/**
 * Base of a source that yields a single value.
 */
public abstract class SingleBase<T> {
}
