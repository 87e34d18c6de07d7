package unnamed;

/**
 * The one value of a callback that returns nothing (Kotlin's Unit cannot be subclassed).
 */
public final class UnitResult {
    public static final UnitResult INSTANCE = new UnitResult();

    private UnitResult() {
    }
}
