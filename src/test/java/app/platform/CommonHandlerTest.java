/*
 * Calls the common handler on the api channel of a Robolectric MainActivity and checks its replies
 * against the side effects Robolectric records: started intents, granted permissions, window flags
 * and toasts. Several tests turn on checkActivities, so that starting an intent no activity
 * resolves fails, in order to check the false replies.
 */
package app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonHandlerTest {
    /**
     * Not final because the intent data test replaces it with an activity launched from its own
     * intent.
     */
    private MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    private Object common(String method, Object... args) {
        return Dart.api(activity, "common", method, args);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent shared() {
        // Shares are started as a chooser, whose EXTRA_INTENT holds the actual send intent.
        return started().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void runIntentStartsTheActionOnlyInAnInstalledPackage() {
        // An empty package still answers true, and the next started intent is a plain view action.
        assertEquals(true, common("runIntent", "type", "view", "uri", "http://a.org", "package", ""));
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        // A valid action aimed at a package that is not installed answers false.
        assertEquals(false, common("runIntent", "type", "edit", "uri", "http://a.org", "package", "not.installed"));
        PackageInfo info = new PackageInfo();
        info.packageName = "some.app";
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertEquals(true, common("runIntent", "type", "edit", "uri", "http://a.org", "package", "some.app"));
        Intent intent = started();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("some.app", intent.getPackage());
        // From here, starting an intent that nothing resolves fails, so an unknown action with no
        // package must answer false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(false, common("runIntent", "type", "other.ACTION", "uri", "x:y"));
    }

    @Test
    public void existPackageAndIsConnectedAskTheDevice() {
        assertEquals(true, common("existPackage", "package", "app.platform"));
        assertEquals(false, common("existPackage", "package", "not.installed"));
        // No active network info means not connected.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(false, common("isConnected"));
    }

    @Test
    public void getMimeTypeAsksTheFileProvider() {
        String path = new File(activity.getFilesDir(), "a.pdf").getPath();
        // The file is never created, so the answer cannot depend on its content.
        assertEquals("application/pdf", common("getMimeType", "path", path));
    }

    @Test
    public void permissionsByAliasOrFullName() {
        // camera is an alias for Manifest.permission.CAMERA, as the two true answers after the
        // grant show.
        assertEquals(false, common("hasPermission", "name", "camera"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(true, common("hasPermission", "name", "camera"));
        assertEquals(true, common("hasPermission", "name", Manifest.permission.CAMERA));
        assertEquals(false, common("hasPermission", "name", "write"));
        // requestPermission answers true once the request is made; the grant arrives later.
        assertEquals(true, common("requestPermission", "name", "record_audio"));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is fed back as a permission result with request code 1, and its outcome is
        // sent to Dart on the api channel, where the first recorded call carries true.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, Dart.invoked(activity, Dart.API).get(0).arguments);
    }

    @Test
    public void addSecureFlagSecuresTheWindow() {
        assertEquals(true, common("addSecureFlag"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void sharesOpenAChooser() {
        assertEquals(true, common("shareApp"));
        // shareApp shares a content URI rather than a file path.
        assertEquals("content", ((Uri) shared().getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertEquals(true, common("shareText", "text", "hello"));
        assertEquals("hello", shared().getStringExtra(Intent.EXTRA_TEXT));
        String path = new File(activity.getFilesDir(), "a.txt").getPath();
        assertEquals(true, common("shareFile", "path", path, "mime", "text/plain"));
        Intent intent = shared();
        assertEquals("text/plain", intent.getType());
        // Files are shared through the app.platform.provider content authority.
        assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://app.platform.provider/"));
    }

    @Test
    public void getIntentDataKeepsExtrasAndTheUrlWithItsPort() {
        // The path holds an encoded space and ampersand, checking that the url comes back still
        // encoded and with its port.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://host:8080/p%20a?q=1%262")).putExtra("id", 7);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Map<?, ?> data = (Map<?, ?>) common("getIntentData");
        // Extras come back as strings: the int 7 becomes "7".
        assertEquals("7", data.get("id"));
        assertEquals("http://host:8080/p%20a?q=1%262", data.get("url"));
    }

    @Test
    public void toastShowsTheText() {
        assertEquals(true, common("toast", "text", "hi", "duration", Toast.LENGTH_SHORT));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openPdfAndOpenFileViewTheFile() {
        String path = new File(activity.getFilesDir(), "a.pdf").getPath();
        assertEquals(true, common("openPdf", "path", path));
        assertEquals("application/pdf", started().getType());
        assertEquals(true, common("openFile", "path", path, "mime", "image/png"));
        assertEquals("image/png", started().getType());
        shadowOf(activity.getApplication()).checkActivities(true);
        // Once unresolved intents fail, openFile answers false instead of throwing.
        assertEquals(false, common("openFile", "path", path, "mime", "image/png"));
    }

    @Test
    public void getDownloadsDirectoryAndAnUnknownName() {
        assertTrue(((String) common("getDownloadsDirectory")).endsWith("Download"));
        // A known handler with an unknown method answers null rather than notImplemented.
        assertNull(common("unknown"));
    }
}
