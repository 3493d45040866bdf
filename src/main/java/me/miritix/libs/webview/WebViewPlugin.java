/*
 * Registers the WebView view factory with a Flutter engine under "me.miritix.libs/webview", and
 * passes activity results and teardown on to that factory.
 */
package me.miritix.libs.webview;

import android.content.Intent;

import app.platform.PlatformPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class WebViewPlugin implements FlutterPlugin {
    private WebViewPlatformViewFactory factory;
    private PlatformPlugin plugin;

    public WebViewPlugin(PlatformPlugin plugin) {
        this.plugin = plugin;
    }

    public void destroy() {
        if (factory != null) {
            factory.destroyPlatformView();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must come after onAttachedToEngine, which creates the factory.
        this.factory.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        //containerView为null
        factory = new WebViewPlatformViewFactory(binding.getBinaryMessenger(), null, this.plugin);
        binding.getPlatformViewRegistry().registerViewFactory("me.miritix.libs/webview", factory);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        if (factory != null) {
            // Detaching destroys the latest view but keeps the factory.
            factory.destroyPlatformView();
        }
    }


}
