package unnamed;

/**
 * Passes nothing to the parent, and the argument is not kept.
 */
public final class WrappedSingleObserver<T> extends SingleBase<T> {

    public WrappedSingleObserver(SingleOrigin<T> singleObserver) {

    }
}
