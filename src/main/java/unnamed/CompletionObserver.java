package unnamed;

/**
 * Callbacks for a task that completes with no value; onSubscribe supplies the token used to
 * cancel.
 */
public interface CompletionObserver {

    void onComplete();

    void onError(Throwable error);

    void onSubscribe(SubscriptionToken token);
}
