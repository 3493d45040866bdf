/*
 * Starts MainActivity under Robolectric and prints common handler replies as the Dart side would
 * get them. It asserts nothing, so it passes whenever the calls complete.
 */
package app.platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start: starts MainActivity and, as the Dart side, prints a few common replies. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // These three methods take no arguments, so only the method key is sent.
        for (String method : new String[]{"isConnected", "getDownloadsDirectory", "getIntentData"}) {
            System.out.println(method + " -> " + Dart.api(activity, "common", method));
        }
        System.out.println("existPackage app.platform -> " + Dart.api(activity, "common", "existPackage", "package", "app.platform"));
        System.out.println("hasPermission camera -> " + Dart.api(activity, "common", "hasPermission", "name", "camera"));
    }
}
