package unnamed;

/**
 * The UI settings a SessionTracker is made with.
 */
public class UiSettings {
}
