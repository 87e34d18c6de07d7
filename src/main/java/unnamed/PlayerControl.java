/*
 * Playback control: start, stop, seek to a long position, set a listener.
 */
package unnamed;

public interface PlayerControl {

    void setListener(PlayerListener listener);

    void seekTo(long position);

    void start();

    void stop();
}
