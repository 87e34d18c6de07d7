package unnamed;

/**
 * Accepts or rejects a value; clone is public so a matcher can be copied through this type.
 */
public interface ValueMatcher {

    boolean matches(Object actual);

    /**
     * Object.clone is protected, so implementers must override clone as public.
     */
    Object clone();
}
