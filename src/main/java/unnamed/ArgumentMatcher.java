package unnamed;

/**
 * Accepts or rejects one side of a pair; clone is public so a matcher can be copied through this
 * type.
 */
public interface ArgumentMatcher {

    boolean matches(Object argument);

    /**
     * An implementing class must widen Object.clone to public to satisfy this.
     */
    Object clone();
}
