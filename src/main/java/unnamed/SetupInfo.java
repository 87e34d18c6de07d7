package unnamed;

/**
 * The setup information handed to a SetupInfoBase callback.
 */
public class SetupInfo {
}
