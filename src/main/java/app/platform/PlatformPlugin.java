/*
 * Joins a host activity and its FlutterEngine to one method channel and a set of feature handlers.
 * Each handler is built with this plugin and reaches the activity, engine and channel through its
 * public fields. onMethodCall routes each incoming call by its name to one handler. The activity's
 * lifecycle, result, permission and new-intent callbacks are passed on to the handlers that take
 * them.
 */
package app.platform;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import me.miritix.libs.webview.WebViewPlugin;

import payment.PaymentHandler;
import payment.HamrahPayHandler;
import media.MediaHandler;
import lifecycle.ActivityLifecycleHandler;
import ads.TapsellHandler;
import ads.PermissionResultHandler;

public class PlatformPlugin implements MethodChannel.MethodCallHandler {
    public final Activity activity;
    public io.flutter.embedding.engine.FlutterEngine flutterEngine;
    public MethodChannel channel;
    /**
     * Dart code must open a channel with this same name to reach onMethodCall.
     */
    public final String channelName = "me.miritix.libs/api";
    private final PaymentHandler paymentHandler;
    private final HamrahPayHandler hamrahPayHandler;
    private final MediaHandler mediaHandler;
    private final CommonHandler commonHandler;
    private final WebViewPlugin webViewHandler;
    private final ActivityLifecycleHandler lifecycleHandler;
    private final TapsellHandler tapsellHandler;
    private final PermissionResultHandler permissionHandler;

    public PlatformPlugin(Activity activity, io.flutter.embedding.engine.FlutterEngine flutterEngine) {
        this.activity = activity;
        this.flutterEngine = flutterEngine;

        // Initialize handlers
        paymentHandler = new PaymentHandler(this);
        hamrahPayHandler = new HamrahPayHandler(this);
        mediaHandler = new MediaHandler(this);
        commonHandler = new CommonHandler(this);
        webViewHandler = new WebViewPlugin(this);
        lifecycleHandler = new ActivityLifecycleHandler(this);
        tapsellHandler = new TapsellHandler(this);
        permissionHandler = new PermissionResultHandler(this);

        // The channel is created only after every handler is constructed, so the channel field is
        // still null while their constructors run.
        setupChannel();
    }

    private void setupChannel() {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), channelName);
        channel.setMethodCallHandler(this);

        // Only these three handlers are added to the engine's plugin registry. The others are
        // reached only through onMethodCall and the forwarded callbacks.
        flutterEngine.getPlugins().add(webViewHandler);
        flutterEngine.getPlugins().add(lifecycleHandler);
        flutterEngine.getPlugins().add(permissionHandler);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        paymentHandler.onActivityResult(requestCode, resultCode, data);
        webViewHandler.onActivityResult(requestCode, resultCode, data);
        // Each result goes to every listed handler in this order, and each handler has to check
        // for its own request code.
        commonHandler.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        paymentHandler.dispose();
        mediaHandler.dispose();
        webViewHandler.destroy();
        lifecycleHandler.dispose();
    }

    public void onNewIntent(Intent intent) {
        hamrahPayHandler.onNewIntent(intent);
    }

    public void onPause() {
        mediaHandler.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both handlers see every permission result. CommonHandler acts only on request code 1.
        commonHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        hamrahPayHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onResume() {
        mediaHandler.onResume();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "common":
                commonHandler.handle(call, result);
                break;
            case "tapsell":
                tapsellHandler.handle(call, result);
                break;
            case "media":
                mediaHandler.handle(call, result);
                break;
            case "payment":
                paymentHandler.handle(call, result);
                break;
            case "hamrahpay":
                hamrahPayHandler.handle(call, result);
                break;
            default:
                // An unknown top-level name answers notImplemented, while an unknown "common"
                // sub-method answers null.
                result.notImplemented();
        }
    }
}
