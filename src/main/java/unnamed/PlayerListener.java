package unnamed;

/**
 * Listens to a PlayerControl.
 */
public interface PlayerListener {
}
