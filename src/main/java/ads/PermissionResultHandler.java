/*
 * Registers itself with the activity binding as a permission result listener and forwards each
 * result unchanged to the shared PlatformPlugin. The engine attach and detach hooks do nothing.
 */
package ads;

import app.platform.PlatformPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

/** Passes the activity's permission results, as the engine hands them on, to the plugin. */
public class PermissionResultHandler implements FlutterPlugin, ActivityAware, PluginRegistry.RequestPermissionsResultListener {
    private final PlatformPlugin plugin;

    public PermissionResultHandler(PlatformPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Without this registration the plugin would receive no permission results at all.
        binding.addRequestPermissionsResultListener(this);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Returning true reports the result as handled, whatever its request code.
        return true;
    }
}
