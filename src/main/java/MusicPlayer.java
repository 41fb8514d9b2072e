import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music player that wraps the MMAPI Manager/Player.
 * Call {@link #play(String, int)} to start background music or
 * {@link #stop()} to release the player.
 */
public final class MusicPlayer {

    /** Master music enable/disable flag. */
    public static boolean enabled;

    /**
     * A single player is shared by all instances, so starting a new track releases the previous
     * one.
     */
    private static Player player;

    public MusicPlayer() {
        enabled = true;
    }

    /**
     * Start playing the given MIDI (.mid) resource.
     *
     * @param resourcePath resource path of the MIDI file
     * @param loopCount    number of loops
     */
    public final void play(String resourcePath, int loopCount) {
        // When music is disabled, play does nothing and does not stop a track that is already
        // running.
        if (!enabled) return;

        if (player != null) {
            player.deallocate();
            player.close();
            player = null;
        }
        try {
            InputStream stream = getClass().getResourceAsStream(resourcePath);
            // Only MIDI resources create a player. For any other suffix player stays null, and the
            // NullPointerException that follows is swallowed by the catch.
            if (resourcePath.endsWith("mid")) {
                player = Manager.createPlayer(stream, "audio/midi");
                player.setLoopCount(loopCount);
            }
            // These calls go through realize and prefetch before start. Any failure is silently
            // ignored.
            player.realize();
            player.prefetch();
            player.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Stop and release the current player.
     */
    public static void stop() {
        // Tolerates repeated calls; after the first one, player is null.
        if (player != null) {
            try {
                player.deallocate();
                player.close();
                player = null;
            } catch (Exception ignored) {
            }
        }
    }
}
