/*
 * Serves the "common" group of Flutter channel calls. The sub-method name is taken from the call's
 * "method" argument, and each call ends in exactly one reply on the given result. The work covers
 * permissions, intents for viewing, sharing or launching, reading the launch intent, toasts and a
 * few device queries. Files are exposed to other apps as content URIs from the FileProvider whose
 * authority is the package name plus ".provider". Permission requests are answered twice: once at
 * once with true, and later through the channel when onRequestPermissionsResult sees request code
 * 1.
 */
package app.platform;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class CommonHandler {
    private final PlatformPlugin plugin;

    public CommonHandler(PlatformPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Sets FLAG_SECURE on the activity window, and both the value and the mask are that flag, so
     * no other window flags change.
     */
    void addSecureFlag() {
        plugin.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Collects the launch intent's extras and data URI into one string map for Dart.
     */
    private void getIntentData(MethodChannel.Result result) {
        BaseBundle bundle = plugin.activity.getIntent().getExtras();
        Map<String, String> intentData = new HashMap<>();

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // A null extra becomes "" so that every key still appears. Other values are
                // converted with toString().
                String value = bundle.get(key) != null ? bundle.get(key).toString() : "";
                intentData.put(key, value);
            }
        }

        Uri data = plugin.activity.getIntent().getData();
        if (data != null) {
            try {
                // Scheme, host, port, path and query are carried over, still percent-encoded, so
                // user info and fragment are lost. If java.net.URL rejects the scheme, the "url"
                // key is simply left out.
                URL url = new URL(data.getScheme(), data.getHost(), data.getPort(), data.getEncodedPath());
                String q = data.getEncodedQuery();
                q = q != null ? "?" + q : "";
                intentData.put("url", url + q);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        result.success(intentData);
    }

    private void getMimeType(String filePath, MethodChannel.Result result) {
        File file = new File(filePath);
        Uri contentUri = FileProvider.getUriForFile(plugin.activity, plugin.activity.getPackageName() + ".provider", file);
        // getType can return null, for example when the provider cannot tell the type, and null is
        // then sent to Dart.
        String mimeType = plugin.activity.getContentResolver().getType(contentUri);
        result.success(mimeType);
    }

    /**
     * The short names write, read, record_audio, modify_audio and camera map to their manifest
     * permissions. Any other string is checked as a full permission name, so
     * "android.permission.CAMERA" and "camera" give the same answer. Once a name is mapped, none
     * of the later checks match it.
     */
    private void hasPermission(String name, MethodChannel.Result result) {
        if (name.equals("write"))
            name = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (name.equals("read"))
            name = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (name.equals("record_audio"))
            name = Manifest.permission.RECORD_AUDIO;
        if (name.equals("modify_audio"))
            name = Manifest.permission.MODIFY_AUDIO_SETTINGS;
        if (name.equals("camera"))
            name = Manifest.permission.CAMERA;
        int hasPermission = ContextCompat.checkSelfPermission(plugin.activity, name);
        // Dart receives true only for PERMISSION_GRANTED and false for any other result.
        result.success(hasPermission == PackageManager.PERMISSION_GRANTED);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one requestPermission uses. Only the first grant result is
        // reported, and an empty array, which comes back when the request is cancelled, is
        // reported as false.
        if (requestCode == 1) {
            plugin.channel.invokeMethod("onRequestPermissionsResult", grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Returns false when no installed activity can view the given MIME type.
     */
    private void openFile(String path, String mime, MethodChannel.Result result) {
        File file = new File(path);
        Uri publicUri = FileProvider.getUriForFile(plugin.activity, plugin.activity.getPackageName() + ".provider", file);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(publicUri, mime);
        // Lets the receiving app read the content URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            plugin.activity.startActivity(intent);
            result.success(true);
        } catch (ActivityNotFoundException e) {
            result.success(false);
        }
    }

    /**
     * Uses the same name mapping as hasPermission. The true sent here only means the system dialog
     * was requested. The user's answer arrives later as an "onRequestPermissionsResult" call to
     * Dart.
     */
    private void requestPermission(String name, MethodChannel.Result result) {
        if (name.equals("write"))
            name = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (name.equals("read"))
            name = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (name.equals("record_audio"))
            name = Manifest.permission.RECORD_AUDIO;
        if (name.equals("modify_audio"))
            name = Manifest.permission.MODIFY_AUDIO_SETTINGS;
        if (name.equals("camera"))
            name = Manifest.permission.CAMERA;
        ActivityCompat.requestPermissions(plugin.activity, new String[]{name}, 1);
        result.success(true);
    }

    public void handle(MethodCall call, MethodChannel.Result result) {
        // The sub-method comes from an argument because the outer call name was already used to
        // pick this handler. If the argument is missing, switching on the null String throws
        // NullPointerException.
        String method = call.argument("method");

        switch (method) {
            case "runIntent":
                runIntent(call, result);
                break;
            case "existPackage":
                result.success(DeviceUtils.isPackageInstalled(plugin.activity.getApplicationContext(), call.argument("package")));
                break;
            case "isConnected":
                result.success(DeviceUtils.isConnected(plugin.activity));
                break;
            case "getMimeType":
                getMimeType(call.argument("path"), result);
                break;
            case "hasPermission":
                hasPermission(call.argument("name"), result);
                break;
            case "requestPermission":
                requestPermission(call.argument("name"), result);
                break;
            case "addSecureFlag":
                addSecureFlag();
                result.success(true);
                break;
            case "shareApp":
                shareApp(result);
                break;
            case "shareText":
                shareText(call.argument("text"), result);
                break;
            case "shareFile":
                shareFile(call.argument("path"), call.argument("mime"), result);
                break;
            case "getIntentData":
                getIntentData(result);
                break;
            case "toast":
                // The duration is unboxed from the argument and must be present. Only a value
                // equal to LENGTH_SHORT (0) gives a short toast, so 1, 2 or any other number gives
                // a long one.
                Toast.makeText(
                        plugin.activity,
                        (CharSequence) call.argument("text"),
                        (int) call.argument("duration") == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG
                ).show();
                result.success(true);
                break;
            case "openPdf":
                openFile(call.argument("path"), "application/pdf", result);
                break;
            case "openFile":
                openFile(call.argument("path"), call.argument("mime"), result);
                break;
            case "getDownloadsDirectory":
                // Sends the absolute path of the shared public Downloads directory.
                result.success(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                break;
            default:
                // Unknown sub-methods reply with null instead of notImplemented, so Dart sees a
                // normal result.
                result.success(null);
                break;
        }
    }

    /**
     * "edit" and "view" are aliases, and any other type is used as a raw action string. NEW_TASK
     * is needed because the start goes through the application context. No app to take the
     * intent gives false.
     */
    private void runIntent(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type");
        String uri = call.argument("uri");
        String _package = call.argument("package");
        Context context = plugin.activity.getApplicationContext();

        if (type.equals("edit"))
            type = Intent.ACTION_EDIT;
        if (type.equals("view"))
            type = Intent.ACTION_VIEW;

        Intent intent = new Intent(type);
        intent.setData(Uri.parse(uri));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean success = true;
        try {
            if (_package != null && !_package.equals("")) {
                // A named package that is not installed gives false without trying to start
                // anything. The package is set only on this path, which pins the intent to that
                // app.
                if (DeviceUtils.isPackageInstalled(context, _package)) {
                    intent.setPackage(_package);
                    context.startActivity(intent);
                } else {
                    success = false;
                }
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            success = false;
        }
        result.success(success);

    }

    /**
     * Shares the app's own installed APK, read from sourceDir, as a stream through the chooser.
     */
    private void shareApp(MethodChannel.Result result) {
        Context context = plugin.activity.getApplicationContext();
        String apkPath = context.getApplicationInfo().sourceDir;

        Intent intent = new Intent(Intent.ACTION_SEND);

        File file = new File(apkPath);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);

        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(intent, "Share app via");
        // The chooser needs NEW_TASK because it is started from the application context and not
        // from an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
            result.success(true);
        } catch (ActivityNotFoundException e) {
            result.success(false);
        }
    }

    private void shareFile(String path, String mime, MethodChannel.Result result) {
        File file = new File(path);
        Uri publicUri = FileProvider.getUriForFile(plugin.activity, plugin.activity.getPackageName() + ".provider", file);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, publicUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The chooser is a new intent, so it needs its own flags. The read grant stays on the
        // inner intent that carries the stream.
        Intent chooser = Intent.createChooser(intent, "send to");
        chooser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            plugin.activity.startActivity(chooser);
            result.success(true);
        } catch (ActivityNotFoundException e) {
            result.success(false);
        }
    }

    private void shareText(String text, MethodChannel.Result result) {
        // This start goes through the activity, so the chooser needs no NEW_TASK flag.
        Context context = plugin.activity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(intent, "Share using"));
            result.success(true);
        } catch (ActivityNotFoundException e) {
            result.success(false);
        }
    }

}
