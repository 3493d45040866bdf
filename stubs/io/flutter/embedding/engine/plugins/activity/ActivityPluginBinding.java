/*
 * This binding gives no activity, unlike Flutter's interface with getActivity, and keeps only
 * permission listeners.
 */
package io.flutter.embedding.engine.plugins.activity;

import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Flutter's ActivityPluginBinding: hands the activity's permission results on. */
public class ActivityPluginBinding {
    private final List<PluginRegistry.RequestPermissionsResultListener> listeners = new ArrayList<>();

    public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        listeners.add(listener);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PluginRegistry.RequestPermissionsResultListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
