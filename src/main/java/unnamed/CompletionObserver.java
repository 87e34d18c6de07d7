/*
 * Callbacks receiving a subscription's Disposable, its completion, or an error.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;

public interface CompletionObserver {

    void onComplete();

    void onError(Throwable error);

    void onSubscribe(Disposable token);
}
