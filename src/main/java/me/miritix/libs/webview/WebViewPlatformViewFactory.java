/*
 * Builds the WebView platform views for Flutter, decoding creation arguments with the standard
 * message codec. It then forwards destroy and activity-result calls to the view it built most
 * recently.
 */
package me.miritix.libs.webview;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.platform.PlatformPlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;

public class WebViewPlatformViewFactory extends PlatformViewFactory {
    private final View containerView;
    private final BinaryMessenger messenger;
    private final PlatformPlugin plugin;
    /**
     * Holds only the latest view; when several are created, the earlier ones stop receiving
     * destroy and activity-result calls.
     */
    private WebViewPlatformView platformView;

    public WebViewPlatformViewFactory(BinaryMessenger messenger, View container, PlatformPlugin plugin) {
        super(StandardMessageCodec.INSTANCE);
        this.containerView = container;
        this.messenger = messenger;
        this.plugin = plugin;
    }

    public void destroyPlatformView() {
        if (platformView != null) {
            platformView.destroyWebView();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(platformView != null) {
            platformView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> creationParams = (HashMap<String, Object>)args;
        platformView = new WebViewPlatformView(messenger, context, id, creationParams, containerView, plugin);
        return platformView;
    }
}
