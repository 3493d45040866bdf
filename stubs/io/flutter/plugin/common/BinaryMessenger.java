package io.flutter.plugin.common;

/** Stand-in for Flutter's BinaryMessenger: where the channels' handlers and calls meet. */
public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
