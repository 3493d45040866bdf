package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Flutter's PlatformViewRegistry: the factories by view type. */
public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewType, factory) == null;
    }

    /** The Dart side creating a view of a registered type, as an AndroidView widget does. */
    public PlatformView create(String viewType, Context context, int viewId, Object args) {
        return factories.get(viewType).create(context, viewId, args);
    }
}
