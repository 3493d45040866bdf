/*
 * Runs one HamrahPay payment at a time. pay stores the SKU and the pending result, then either
 * pays at once if GET_ACCOUNTS is granted or requests that permission with code 1002. The
 * permission result either continues the payment or answers false. onNewIntent reads the payCode
 * from the return link and answers it.
 */
package payment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.platform.PlatformPlugin;

import hamrahpay.HamrahPay;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Pays through HamrahPay, which needs GET_ACCOUNTS. The payment page comes back to the app as a
 * deep link (see the manifest), which reaches onNewIntent.
 */
public class HamrahPayHandler {
    static final int PERMISSION_REQUEST_CODE = 1002;
    /**
     * Incoming intents are matched against this by prefix, so the HamrahPay return link must begin
     * with it.
     */
    static final String RETURN_URI = "app.platform://hamrahpay";
    private final PlatformPlugin plugin;
    private final HamrahPay hamrahPay = new HamrahPay();
    private String pendingSku;
    private MethodChannel.Result pendingResult;

    public HamrahPayHandler(PlatformPlugin plugin) {
        this.plugin = plugin;
    }

    public void handle(MethodCall call, MethodChannel.Result result) {
        String method = call.argument("method");

        switch (method) {
            case "pay":
                pendingSku = call.argument("sku");
                pendingResult = result;
                if (ContextCompat.checkSelfPermission(plugin.activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    hamrahPay.pay(plugin.activity, pendingSku, RETURN_URI);
                } else {
                    ActivityCompat.requestPermissions(plugin.activity, new String[]{Manifest.permission.GET_ACCOUNTS}, PERMISSION_REQUEST_CODE);
                }
                break;
            default:
                result.success(null);
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Nothing is pending when no pay call is waiting or when it was already answered.
        if (requestCode != PERMISSION_REQUEST_CODE || pendingResult == null) {
            return;
        }
        // An empty grantResults array, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hamrahPay.pay(plugin.activity, pendingSku, RETURN_URI);
        } else {
            finish(false);
        }
    }

    /** Answers the pay code when HamrahPay verifies it as paid, false when not. */
    public void onNewIntent(Intent intent) {
        Uri data = intent.getData();
        if (pendingResult == null || data == null || !data.toString().startsWith(RETURN_URI)) {
            return;
        }
        String payCode = data.getQueryParameter("payCode");
        // The reply is either the pay code string or Boolean false.
        finish(hamrahPay.verify(payCode) ? payCode : false);
    }

    private void finish(Object reply) {
        MethodChannel.Result result = pendingResult;
        // A MethodChannel.Result may be answered only once, so it is detached before success is
        // called; later intents then find nothing pending.
        pendingResult = null;
        result.success(reply);
    }
}
