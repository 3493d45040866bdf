/*
 * Answers play and stop calls and keeps at most one MediaPlayer. Each play releases the previous
 * player before preparing the new source, and stop releases it. The activity pause and resume
 * hooks pause and restart playback, using a flag that records whether the pause came from the
 * activity.
 */
package media;

import android.media.MediaPlayer;

import app.platform.PlatformPlugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;

/** Plays one audio source at a time, and pauses it while the activity is paused. */
public class MediaHandler {
    private MediaPlayer player;
    private boolean pausedByActivity;

    public MediaHandler(PlatformPlugin plugin) {
    }

    public void handle(MethodCall call, MethodChannel.Result result) {
        String method = call.argument("method");

        switch (method) {
            case "play":
                result.success(play(call.argument("url")));
                break;
            case "stop":
                dispose();
                result.success(true);
                break;
            default:
                result.success(null);
                break;
        }
    }

    private boolean play(String url) {
        dispose();
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            // prepare blocks until the source is ready, so play answers only after loading.
            player.prepare();
        } catch (IOException | IllegalArgumentException e) {
            // A bad source makes setup throw; the half-built player is released and the call
            // answers false.
            dispose();
            return false;
        }
        player.start();
        return true;
    }

    public void onPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            pausedByActivity = true;
        }
    }

    public void onResume() {
        // The flag is true only while a player exists, because dispose clears both together, so
        // player is not null here. A player that was not playing at the pause is not restarted.
        if (pausedByActivity) {
            player.start();
            pausedByActivity = false;
        }
    }

    /** Stops and releases the player. */
    public void dispose() {
        if (player != null) {
            player.release();
            player = null;
        }
        pausedByActivity = false;
    }
}
