/*
 * Embeds a WebView in a Flutter screen and drives it from Dart over a method channel of its own.
 * The constructor sets up the page settings, a navigation client, a chrome client for fullscreen
 * video and web permission requests, and a download handler, then handles channel calls itself.
 * Dart can load a URL or HTML, go back, or turn on external-link mode. Page errors and permission
 * requests go back to Dart as channel calls. The first kept URL and the external-link flag
 * together decide, in the navigation client, whether a clicked link loads here or is handed to
 * another app.
 */
package me.miritix.libs.webview;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.platform.PlatformPlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;

/**
 * @brief PlatformView用戶界面渲染實現
 * @details 實現WebView的渲染
 */
public class WebViewPlatformView implements PlatformView, MethodChannel.MethodCallHandler{

    /**
     * Set only by the openExternalUrlInBrowser call and not cleared afterwards; while false, every
     * link loads inside this view.
     */
    private boolean openExternalUrlMode = false;
    /**
     * Reference for the host check in external-link mode: taken from the first loadUrl, and reset
     * to null by loadHtml so the next loadUrl sets it again.
     */
    private String currentUrl = null;
    private final MethodChannel channel;
    private final CustomWebView webView;
    private PlatformPlugin plugin;
    private final Context context;
    WebViewPlatformView(BinaryMessenger messenger, Context context, int id, HashMap<String, Object> params, View container, PlatformPlugin plugin) {
        this.context = context;
        this.plugin = plugin;
        this.webView = new CustomWebView(context);

        this.webView.setWebViewClient(new ExternalUrlWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // File URLs may be opened, but the next two settings stop scripts in them from reading
        // other file URLs or other origins.
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Pinch zoom is on with the on-screen buttons hidden; loadHtml later sets the pinch
        // setting from its zoomable argument.
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        // A wide viewport with overview mode lays a page out at its viewport width, then zooms out
        // so it fits the screen.
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setSaveFormData(true);

        this.webView.setWebChromeClient(new CustomWebChromeClient());
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // Downloads are handed to whatever app handles the URL. Like the link handler, the
                // intent gets a new task, as the context may not be an Activity; with no app to
                // take it, nothing starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // The view id is appended so each platform view gets its own channel, for example
        // "me.miritix.libs/webview3" for id 3.
        this.channel = new MethodChannel(messenger, "me.miritix.libs/webview" + id);
        channel.setMethodCallHandler(this);

        // Of the page events, only errors reach Dart; the rest are ignored.
        this.webView.initialize(plugin.activity, new CustomWebView.PageListener(){
            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                // Nothing to do here.
            }

            @Override
            public void onPageUpdated(String url) {
                // Nothing to do here.
            }

            @Override
            public void onPageFinished(String url) {
                // Nothing to do here.
            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {

                // The Dart side receives the error as a map under the keys errorDesc, errorCode
                // and failingUrl.
                channel.invokeMethod("onPageError", new HashMap<String, Object>() {
                    {
                        put("errorDesc", description);
                        put("errorCode", errorCode);
                        put("failingUrl", failingUrl);
                    }
                });
            }

            @Override
            public void onDownload(String url, String userAgent, String contentDisposition, long contentLength, String mimetype, String only) {
                // Nothing to do here.
            }
        });
    }

    @Override
    public void dispose() {
        // The view is released before the handler is removed; once the handler is null, Dart calls
        // on this channel get no answer from here.
        if (this.webView != null) {
            this.webView.release();
        }
        channel.setMethodCallHandler(null);
    }

    /*
     * @brief 清除webview 集成方式:destory()
     */
    public void destroyWebView() {
        // Reached from the factory's destroyPlatformView; it calls destroy, while dispose calls
        // release.
        this.webView.destroy();
    }

    /**
     * @brief 将Activity结果传递给WebView
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results reach here from WebViewPlugin through the factory.
        if (this.webView != null)
            this.webView.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * @brief  PlatformView(AndroidView)有自己的生命周期 -- 界面树
     */
    @Override
    public View getView() {
        return this.webView;
    }

    @Override
    public void onFlutterViewAttached(View flutterView) {
        PlatformView.super.onFlutterViewAttached(flutterView);
    }

    @Override
    public void onFlutterViewDetached() {
        PlatformView.super.onFlutterViewDetached();
    }

    @Override
    public void onInputConnectionLocked() {
        PlatformView.super.onInputConnectionLocked();
    }

    @Override
    public void onInputConnectionUnlocked() {
        PlatformView.super.onInputConnectionUnlocked();
    }


    /*
     * @brief Flutter端传递的消息Native端进行处理
     */
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if(this.webView == null) {
            result.success(false);
        } else {
            // Each method name is checked in turn; an unmatched name answers notImplemented.
            if(methodCall.method.equals("goBack")) {
                // Replies with the negation of goBackIfPossible's result.
                result.success(!(this.webView.goBackIfPossible()));
            } else if(methodCall.method.equals("loadUrl")) {
                if(this.currentUrl == null) {
                    // Keep the first URL
                    this.currentUrl = methodCall.argument("url");
                }

                // Every URL is loaded; only the kept host reference is limited to the first one.
                this.webView.loadUrl(methodCall.argument("url"));
                result.success(true);
            } else if(methodCall.method.equals("loadHtml")) {
                // Clearing the kept URL turns off the host check, so links from this HTML stay
                // inside the view until a loadUrl sets a new reference.
                this.currentUrl = null;
                this.webView.loadDataWithBaseURL("", methodCall.argument("html"), "text/html", "UTF-8", "");

                // A missing zoomable argument counts as false, so {"html": "..."} turns pinch zoom
                // off, and {"zoomable": true} turns it on.
                this.webView.getSettings().setBuiltInZoomControls(methodCall.argument("zoomable") != null ? (boolean)methodCall.argument("zoomable") : false);
                result.success(true);
            } else if(methodCall.method.equals("openExternalUrlInBrowser")) {
                // Affects only later link clicks; the current page is not reloaded.
                this.openExternalUrlMode = true;
                result.success(true);
            } else {
                result.notImplemented();
            }
        }
    }

    /*
     * @brief 重写webview client处理跨域
     */
    class ExternalUrlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            // Navigation stays in this view unless external mode is on, a first URL has been kept
            // and the new host is neither that URL's host nor one of its subdomains, so
            // "m.example.com" passes for "example.com" and a link with no host opens outside.
            // Returning true tells the WebView not to load the URL itself.
            if(!openExternalUrlMode || (currentUrl == null) || isHomeHost(uri.getHost())) {
                // The base client returns false, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        private boolean isHomeHost(String host) {
            String home = Uri.parse(currentUrl).getHost();
            return host != null && (host.equals(home) || host.endsWith("." + home));
        }
    }
    /**
     * Shows fullscreen video by adding the page's custom view over the activity's decor view.
     * Before the overlay, it saves the system UI flags and the orientation, and restores both when
     * the view is hidden.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        /**
         * Variable use to hold the current FullScreen View.
         */
        private View customView;

        /**
         * Variable use to hold the current FullScreen View callback.
         */
        private CustomViewCallback customViewCallback;

        /**
         * Original System UI Visibility before the application launches the FullScreen.
         */
        private int originalSystemUiVisibility;

        /**
         * Original activity requested orientation before the application launches the  FullScreen.
         */
        private int originalOrientation;

        CustomWebChromeClient() {

        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A poster is given only while a fullscreen view is showing; otherwise null is
            // returned.
            if (customView == null) {
                return null;
            }

            return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_media_video_poster);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout)plugin.activity.getWindow().getDecorView()).removeView(customView);

            // The saved flags and orientation are restored before the callback tells the WebView
            // that the fullscreen view is gone.
            customView = null;
            plugin.activity.getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
            plugin.activity.setRequestedOrientation(originalOrientation);
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        @TargetApi(21)
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            Log.d("Test", "onPermissionRequest==============================2");
            Log.d("Test", "onPermissionRequest"+request.getResources()[0]);
            if(request.getResources().length > 1) {
                Log.d("Test", "onPermissionRequest2"+request.getResources()[1]);
            }
            // Only the resource names go to Dart, up to three, under permission1 to permission3;
            // further entries are dropped.
            channel.invokeMethod("onPermissionRequest", new HashMap<String, Object>() {
                {
                    put("permission1", request.getResources()[0]);
                    if (request.getResources().length > 1) {
                        put("permission2", request.getResources()[1]);
                    }
                    if (request.getResources().length > 2) {
                        put("permission3", request.getResources()[2]);
                    }
                }
            });
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while one is already on screen hides the current view and does
            // not show the new one.
            if (customView != null) {
                onHideCustomView();
                return;
            }
            customView = view;
            // Saved before anything changes, so onHideCustomView can put these values back.
            originalSystemUiVisibility = plugin.activity.getWindow().getDecorView().getSystemUiVisibility();
            originalOrientation = plugin.activity.getRequestedOrientation();
            customViewCallback = callback;

            ((FrameLayout)plugin.activity.getWindow().getDecorView()).addView(customView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));

            // Hides the status and navigation bars and lays content out beneath them; the
            // immersive flag keeps the bars hidden until the user swipes.
            plugin.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                                                                                          | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                                                          | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                                                          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                                                          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                                                          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
