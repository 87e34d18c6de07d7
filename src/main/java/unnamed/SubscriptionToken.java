package unnamed;

/**
 * Handed to CompletionObserver.onSubscribe for the task it observes.
 */
public interface SubscriptionToken {
}
