package ads;

import app.platform.PlatformPlugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import tapsell.Tapsell;

/** Requests Tapsell ads and shows them from the activity. */
public class TapsellHandler {
    private final PlatformPlugin plugin;

    public TapsellHandler(PlatformPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Dispatches on the "method" argument, not on the call's own name.
     */
    public void handle(MethodCall call, MethodChannel.Result result) {
        String method = call.argument("method");

        switch (method) {
            case "requestAd":
                // Answers the ad id, or null when no ad comes.
                Tapsell.requestAd(plugin.activity, call.argument("zoneId"), new Tapsell.AdRequestListener() {
                    @Override
                    public void onAdAvailable(String adId) {
                        result.success(adId);
                    }

                    @Override
                    public void onNoAdAvailable() {
                        result.success(null);
                    }
                });
                break;
            case "showAd":
                // Answers when the ad closes: true when it was watched to the end.
                Tapsell.showAd(plugin.activity, call.argument("zoneId"), call.argument("adId"), result::success);
                break;
            default:
                // Unknown operations answer null rather than notImplemented, so on the Dart side
                // they look the same as no ad.
                result.success(null);
                break;
        }
    }
}
