package io.flutter.plugin.common;

/** Stand-in for Flutter's StandardMessageCodec: the stand-in passes arguments as they are. */
public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
