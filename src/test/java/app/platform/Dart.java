package app.platform;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Plays the Dart side of MainActivity's engine: calls a channel and keeps the reply. */
public class Dart implements MethodChannel.Result {
    public static final String API = "me.miritix.libs/api";
    /**
     * Markers for a call never answered and for notImplemented, so tests can tell them apart from
     * a null reply.
     */
    public static final Object NO_REPLY = "no reply", NOT_IMPLEMENTED = "notImplemented";
    public Object reply = NO_REPLY;

    /** Calls name on channel with the arguments given as key, value, key, value... */
    public static Dart call(MainActivity activity, String channel, String name, Object... args) {
        Map<String, Object> arguments = new HashMap<>();
        // args must alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < args.length; i += 2) {
            arguments.put((String) args[i], args[i + 1]);
        }
        Dart dart = new Dart();
        // reply holds whatever the handler answered by the time the call returns, and stays
        // NO_REPLY if it has not answered.
        executor(activity).call(channel, new MethodCall(name, arguments), dart);
        return dart;
    }

    /** Calls handler on the api channel with the argument "method" and the arguments given. */
    public static Object api(MainActivity activity, String handler, String method, Object... args) {
        // Prepends "method" and its value to the pairs: ("x", "a", 1) becomes "method", "x", "a",
        // 1.
        Object[] all = new Object[args.length + 2];
        all[0] = "method";
        all[1] = method;
        System.arraycopy(args, 0, all, 2, args.length);
        return call(activity, API, handler, all).reply;
    }

    /** The calls that the code sent to Dart on channel. */
    public static List<MethodCall> invoked(MainActivity activity, String channel) {
        return executor(activity).invoked.get(channel);
    }

    private static DartExecutor executor(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor();
    }

    @Override
    public void success(Object result) {
        reply = result;
    }

    @Override
    public void notImplemented() {
        reply = NOT_IMPLEMENTED;
    }
}
