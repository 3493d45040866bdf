/*
 * Registers with the application of the plugin's activity when attached to the engine, and
 * unregisters on detach or dispose. While registered it hears the lifecycle callbacks of every
 * activity in the process. Resume, pause and destroy are passed to the plugin only when they
 * belong to that one activity; the other callbacks are left empty.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.platform.PlatformPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Follows the plugin's activity through the Application's lifecycle callbacks and passes its
 * resume, pause and destroy on to the plugin. Other activities are ignored.
 */
public class ActivityLifecycleHandler implements FlutterPlugin, Application.ActivityLifecycleCallbacks {
    private final PlatformPlugin plugin;

    public ActivityLifecycleHandler(PlatformPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // plugin.activity must already be set when the engine attaches, since the application is
        // reached through it.
        plugin.activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        dispose();
    }

    public void dispose() {
        plugin.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Compared by reference, so a second instance of the same activity class is ignored.
        if (activity == plugin.activity) {
            plugin.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == plugin.activity) {
            plugin.onPause();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == plugin.activity) {
            plugin.onDestroy();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
