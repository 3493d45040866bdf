package app.platform;

import android.content.Intent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The activity that starts the program: it hands the engine to a PlatformPlugin, and passes
 * activity results and new intents on to it.
 */
public class MainActivity extends FlutterActivity {
    private PlatformPlugin plugin;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // FlutterActivity calls this from onCreate, so plugin is set before any activity result or
        // new intent can arrive.
        plugin = new PlatformPlugin(this, flutterEngine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the activity's own handling and the engine see the result before the
        // plugin does.
        super.onActivityResult(requestCode, resultCode, data);
        plugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        plugin.onNewIntent(intent);
    }
}
