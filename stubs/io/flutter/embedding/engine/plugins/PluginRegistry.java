package io.flutter.embedding.engine.plugins;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * Stand-in for the Flutter engine's plugin registry: adding a plugin attaches it to the engine,
 * and an ActivityAware one to the activity too. FlutterActivity attaches the engine to itself
 * before it adds any plugin, as Flutter's own does.
 */
public class PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding binding;
    private ActivityPluginBinding activityBinding;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    /**
     * A repeated plugin class attaches again here, while Flutter skips it.
     */
    public void add(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(binding);
        if (activityBinding != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public void attachToActivity() {
        activityBinding = new ActivityPluginBinding();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        activityBinding.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
