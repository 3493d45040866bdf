/*
 * Checks dispatch on the api channel: a known handler name answers from that handler, while an
 * unknown top-level name is reported as not implemented.
 */
package app.platform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformPluginTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    @Test
    public void aCallFromDartReachesItsHandlerAndAnswers() {
        // Robolectric reports a connected network by default, hence true.
        assertEquals(true, Dart.api(activity, "common", "isConnected"));
    }

    @Test
    public void anUnknownTopLevelNameIsNotImplemented() {
        assertEquals(Dart.NOT_IMPLEMENTED, Dart.call(activity, Dart.API, "unknown", "method", "x").reply);
    }
}
