/*
 * Drives the Tapsell handler through the api channel of a real MainActivity. It checks that a
 * handed-out ad can be watched once, and that empty zones, unknown ad ids and unknown methods get
 * no ad.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.platform.Dart;
import app.platform.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapsellHandlerTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    private Object tapsell(String method, Object... args) {
        // Dart.api puts the method name under the key method ahead of the given key, value pairs.
        return Dart.api(activity, "tapsell", method, args);
    }

    @Test
    public void anAdThatWasHandedOutIsWatchedOnce() {
        Object adId = tapsell("requestAd", "zoneId", "zone1");
        assertEquals(true, tapsell("showAd", "zoneId", "zone1", "adId", adId));
        assertEquals(false, tapsell("showAd", "zoneId", "zone1", "adId", adId));
    }

    @Test
    public void noAdForAnEmptyZoneAndNoShowForAnUnknownAd() {
        assertNull(tapsell("requestAd", "zoneId", ""));
        assertEquals(false, tapsell("showAd", "zoneId", "zone1", "adId", "never-handed-out"));
        assertNull(tapsell("unknown"));
    }
}
