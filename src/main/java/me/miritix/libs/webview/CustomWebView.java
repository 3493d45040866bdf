/*
 * Wraps whatever WebViewClient and WebChromeClient are set in inner delegating clients, so page
 * start, history update, finish and error events go first to the given client and then to the
 * PageListener. A page's file input is answered by starting a content chooser with request code
 * 1003, and its callback is held until handleActivityResult or release answers it. initialize must
 * run before any page loads or file input opens, since both inner clients use the activity and the
 * listener without checks.
 */
package me.miritix.libs.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that reports page events to a PageListener and answers a page's file input through
 * an activity result. The clients that are set keep their own work; this view wraps them.
 */
public class CustomWebView extends WebView {
    /**
     * Differs from the other request codes in use (1001 for purchases, 1002 for the HamrahPay
     * permission), so handleActivityResult can ignore results that are not its own.
     */
    static final int FILE_CHOOSER_REQUEST_CODE = 1003;
    private Activity activity;
    private PageListener listener;
    /**
     * Callback of the one file input still waiting; null when none is open.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public CustomWebView(Context context) {
        super(context);
    }

    public void initialize(Activity activity, PageListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The client passed in must not be null, as PageClient forwards to it without a check.
        super.setWebViewClient(new PageClient(client));
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(new FileChooserClient(client));
    }

    /** Hands the chosen file, or none when cancelled, to the page's file input. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or arriving with no open file input, are left alone, so
        // a second result after the callback was answered does nothing.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        Uri chosen = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(chosen != null ? new Uri[]{chosen} : null);
        // Cleared so each file input callback is answered exactly once.
        filePathCallback = null;
    }

    public boolean goBackIfPossible() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /** Stops loading and drops the page's history and any open file input. */
    public void release() {
        stopLoading();
        clearHistory();
        // Answers any open file input with null so the page is not left waiting for a chooser
        // result.
        handleActivityResult(FILE_CHOOSER_REQUEST_CODE, Activity.RESULT_CANCELED, null);
    }

    public interface PageListener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageUpdated(String url);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownload(String url, String userAgent, String contentDisposition, long contentLength, String mimetype, String only);
    }

    private class PageClient extends WebViewClient {
        private final WebViewClient client;

        PageClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            client.onPageStarted(view, url, favicon);
            listener.onPageStarted(url, favicon);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            client.doUpdateVisitedHistory(view, url, isReload);
            listener.onPageUpdated(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);
            listener.onPageFinished(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(view, errorCode, description, failingUrl);
            listener.onPageError(errorCode, description, failingUrl);
        }
    }

    private class FileChooserClient extends WebChromeClient {
        private final WebChromeClient client;

        FileChooserClient(WebChromeClient client) {
            this.client = client;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return client.getDefaultVideoPoster();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            client.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            client.onHideCustomView();
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            client.onPermissionRequest(request);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // Any earlier input still waiting is first answered with null, since only one callback
            // is kept.
            handleActivityResult(FILE_CHOOSER_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            filePathCallback = callback;
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            activity.startActivityForResult(Intent.createChooser(pick, null), FILE_CHOOSER_REQUEST_CODE);
            // Returning true tells the WebView that the chooser was taken over and that it should
            // wait for the callback.
            return true;
        }
    }
}
