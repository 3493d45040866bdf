package io.flutter.embedding.engine.plugins.activity;

/** Stand-in for Flutter's ActivityAware: a plugin that the engine attaches to the activity. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);
}
