package unnamed;

/**
 * Checks only that info is non-null; it keeps no reference to it.
 */
public abstract class SetupInfoBase {

    public SetupInfoBase(UnaryCallback<? super SetupInfo, UnitResult> info) {
        NullChecks.checkParameterNotNull(info, "info");
    }
}
