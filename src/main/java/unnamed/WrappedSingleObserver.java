/*
 * SingleBase subtype whose constructor takes a SingleSource and stores nothing.
 */
package unnamed;

import io.reactivex.rxjava3.core.SingleSource;

public final class WrappedSingleObserver<T> extends SingleBase<T> {

    public WrappedSingleObserver(SingleSource<T> singleObserver) {

    }
}
