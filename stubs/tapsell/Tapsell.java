package tapsell;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Tapsell ad service, which is not rebuilt. It hands out a new id for each ad
 * asked for in a zone, and has no ads to show: showing an ad that it handed out for that zone
 * closes it as watched to the end, once; any other ad closes unwatched.
 */
public class Tapsell {
    private static final Map<String, String> zoneByAdId = new HashMap<>();

    public static void requestAd(Activity activity, String zoneId, AdRequestListener listener) {
        if (zoneId == null || zoneId.isEmpty()) {
            listener.onNoAdAvailable();
            return;
        }
        String adId = UUID.randomUUID().toString();
        zoneByAdId.put(adId, zoneId);
        listener.onAdAvailable(adId);
    }

    public static void showAd(Activity activity, String zoneId, String adId, AdShowListener listener) {
        listener.onClosed(zoneId != null && zoneId.equals(zoneByAdId.remove(adId)));
    }

    public interface AdRequestListener {
        void onAdAvailable(String adId);

        void onNoAdAvailable();
    }

    public interface AdShowListener {
        void onClosed(boolean completed);
    }
}
