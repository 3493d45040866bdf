/*
 * Drives the media channel from the test side and checks Robolectric's shadow player after each
 * call and lifecycle step. Each test first registers its source with ShadowMediaPlayer, because
 * the shadow player only knows sources that were given media info or an exception. play sets the
 * create listener before the call, so player holds the shadow of the player that the handler
 * makes.
 */
package media;

import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;

import app.platform.Dart;
import app.platform.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MediaHandlerTest {
    /**
     * setup() creates, starts and resumes the activity, and JUnit builds a new test instance for
     * each test, so each test gets a new activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private ShadowMediaPlayer player;

    private Object play(String url) {
        ShadowMediaPlayer.setCreateListener((MediaPlayer created, ShadowMediaPlayer shadow) -> player = shadow);
        return Dart.api(controller.get(), "media", "play", "url", url);
    }

    @Test
    public void playsPausesAndResumesWithTheActivityAndStops() {
        // The source is 1000 ms long with no preparation delay, so the player can reach STARTED
        // without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertEquals(true, play("/a.mp3"));
        assertEquals(State.STARTED, player.getState());
        controller.pause();
        assertEquals(State.PAUSED, player.getState());
        controller.resume();
        assertEquals(State.STARTED, player.getState());
        assertEquals(true, Dart.api(controller.get(), "media", "stop"));
        assertEquals(State.END, player.getState());
    }

    @Test
    public void aSourceThatCannotBeOpenedAnswersFalse() {
        // The shadow throws this IOException when the source is set, and play must answer false
        // rather than fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/bad.mp3"), new IOException("bad"));
        assertEquals(false, play("/bad.mp3"));
    }

    @Test
    public void destroyReleasesThePlayer() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        play("/a.mp3");
        controller.pause().stop().destroy();
        assertEquals(State.END, player.getState());
    }
}
