/*
 * Creates the webview platform view with id 3 through the engine registry of a Robolectric
 * MainActivity. It then drives the view two ways: method calls on the view's own channel, and the
 * wrapped clients and download listener that ShadowWebView exposes, called as the WebView would
 * call them. Calls sent back to Dart are read from the executor's record for the same channel.
 * Activity results and lifecycle changes go through the activity and its controller.
 */
package me.miritix.libs.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import app.platform.Dart;
import app.platform.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * Matches the view id 3 passed to create below.
     */
    private static final String CHANNEL = "me.miritix.libs/webview3";
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final PlatformView platformView = activity.getFlutterEngine().getPlatformViewRegistry()
            .create("me.miritix.libs/webview", activity, 3, new HashMap<String, Object>());
    /**
     * The registry's view is the CustomWebView, so the wrapping clients set on it are the ones the
     * shadow returns.
     */
    private final CustomWebView view = (CustomWebView) platformView.getView();
    private final ShadowWebView shadow = shadowOf(view);

    private Object call(String method, Object... args) {
        return Dart.call(activity, CHANNEL, method, args).reply;
    }

    private boolean override(String url) {
        // Asks the installed client whether a link leaves the WebView; true means it was handed to
        // another app.
        return shadow.getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private MethodCall lastInvoked() {
        // Reads the first call recorded on the channel, so a test clears the record before
        // expecting a later call.
        return Dart.invoked(activity, CHANNEL).get(0);
    }

    @Test
    public void loadsUrlsAndHtmlWithZoomOnlyWhenAsked() {
        assertEquals(true, call("loadUrl", "url", "https://example.com/"));
        assertEquals("https://example.com/", shadow.getLastLoadedUrl());
        assertEquals(true, call("loadHtml", "html", "<p>x</p>", "zoomable", true));
        assertEquals("<p>x</p>", shadow.getLastLoadDataWithBaseURL().data);
        // Each loadHtml sets the zoom afresh: without zoomable it goes back off.
        assertTrue(view.getSettings().getBuiltInZoomControls());
        call("loadHtml", "html", "<p>y</p>");
        assertFalse(view.getSettings().getBuiltInZoomControls());
    }

    @Test
    public void goBackAnswersTrueOnlyWithNoHistory() {
        // With no history goBack answers true; with two entries it goes back once and answers
        // false.
        assertEquals(true, call("goBack"));
        shadow.pushEntryToHistory("https://example.com/a");
        shadow.pushEntryToHistory("https://example.com/b");
        assertEquals(false, call("goBack"));
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void externalModeOpensOnlyOtherHostsOutside() {
        call("loadUrl", "url", "https://example.com/");
        assertFalse(override("https://other.org/"));
        call("openExternalUrlInBrowser");
        assertFalse(override("https://example.com/next"));
        // Subdomains of the loaded host count as the same site.
        assertFalse(override("https://m.example.com/"));
        // A host that merely starts or ends with the loaded host's text is treated as another site
        // and opened outside.
        assertTrue(override("https://example.com.evil.org/"));
        assertTrue(override("https://notexample.com/"));
        assertTrue(override("mailto:a@b.org"));
        // A non-http link is also opened outside, as a started activity carrying the same URI.
        assertEquals(Uri.parse("mailto:a@b.org"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void pageErrorsAndPermissionRequestsGoToDart() {
        shadow.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://x.org/");
        Map<?, ?> error = (Map<?, ?>) lastInvoked().arguments;
        assertEquals("onPageError", lastInvoked().method);
        assertEquals(WebViewClient.ERROR_HOST_LOOKUP, error.get("errorCode"));
        // Cleared so that the next get(0) returns the permission call rather than the error.
        Dart.invoked(activity, CHANNEL).clear();
        shadow.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return null;
            }

            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
            }

            public void deny() {
            }
        });
        assertEquals("onPermissionRequest", lastInvoked().method);
        // The first requested resource is sent under permission1.
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, ((Map<?, ?>) lastInvoked().arguments).get("permission1"));
    }

    @Test
    public void fullscreenVideoShowsAndHides() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int orientation = activity.getRequestedOrientation();
        View video = new View(activity);
        boolean[] hidden = {false};
        WebChromeClient chrome = shadow.getWebChromeClient();
        // The callback records whether the client called it on hiding.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(decor, video.getParent());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue(chrome.getDefaultVideoPoster() != null);
        // The orientation changed while in fullscreen must be reset on hide to the one saved
        // before showing.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(orientation, activity.getRequestedOrientation());
        assertTrue(hidden[0]);
    }

    @Test
    public void downloadsGoToAViewerApp() {
        shadow.getDownloadListener().onDownloadStart("https://x.org/a.zip", "ua", "", "application/zip", 1);
        assertEquals(Uri.parse("https://x.org/a.zip"), shadowOf(activity).getNextStartedActivity().getData());
        // With no app able to view the download, the second onDownloadStart must not throw.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadow.getDownloadListener().onDownloadStart("https://x.org/a.zip", "ua", "", "application/zip", 1);
        call("loadUrl", "url", "https://example.com/");
        call("openExternalUrlInBrowser");
        // A tel link in external mode is still taken outside even though nothing resolves it.
        assertTrue(override("tel:123"));
    }

    @Test
    public void aFileInputGetsItsFileThroughTheActivityResult() {
        Uri[][] chosen = {null};
        shadow.getWebChromeClient().onShowFileChooser(view, uris -> chosen[0] = uris, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Delivered through the activity, so the test covers the route from
        // MainActivity.onActivityResult to the file input's callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://f/1")));
        assertEquals(Uri.parse("content://f/1"), chosen[0][0]);
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        // Unlike the api handlers, which answer null, the view channel reports unknown names as
        // not implemented.
        assertEquals(Dart.NOT_IMPLEMENTED, call("reload"));
    }

    @Test
    public void disposeDropsTheHistoryAndDestroyDestroysTheView() {
        shadow.pushEntryToHistory("https://example.com/a");
        shadow.pushEntryToHistory("https://example.com/b");
        // Disposing the platform view clears its history; the WebView's destroy is checked only
        // after the controller destroys the activity.
        platformView.dispose();
        assertFalse(view.canGoBack());
        controller.pause().stop().destroy();
        assertTrue(shadow.wasDestroyCalled());
    }
}
