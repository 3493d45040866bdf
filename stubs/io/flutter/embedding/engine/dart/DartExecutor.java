package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flutter's DartExecutor, the engine's messenger. The Dart side (the example, the
 * tests) calls a channel's handler with call, and reads in invoked what the code sent to Dart.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final Map<String, List<MethodCall>> invoked = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        invoked.computeIfAbsent(channel, k -> new ArrayList<>()).add(call);
    }

    /** A call from the Dart side; its reply reaches result. */
    public void call(String channel, MethodCall call, MethodChannel.Result result) {
        // An unregistered channel throws here, while Flutter replies empty.
        handlers.get(channel).onMethodCall(call, result);
    }
}
