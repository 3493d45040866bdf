/*
 * Starts the billing helper's purchase flow for a SKU with request code 1001. The helper finishes
 * the flow from the activity result that the activity forwards here, and its callback answers the
 * Dart call. dispose releases the billing helper.
 */
package payment;

import android.content.Intent;

import app.platform.PlatformPlugin;

import billing.IabHelper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** In-app purchases through the app store's billing; the flow comes back as an activity result. */
public class PaymentHandler {
    static final int PURCHASE_REQUEST_CODE = 1001;
    private final PlatformPlugin plugin;
    private final IabHelper billing;

    public PaymentHandler(PlatformPlugin plugin) {
        this.plugin = plugin;
        this.billing = new IabHelper();
    }

    public void handle(MethodCall call, MethodChannel.Result result) {
        String method = call.argument("method");

        switch (method) {
            case "purchase":
                // Answers the purchase token when paid, false when not.
                billing.launchPurchaseFlow(plugin.activity, call.argument("sku"), PURCHASE_REQUEST_CODE,
                        token -> result.success(token != null ? token : false));
                break;
            default:
                result.success(null);
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for 1001 reach the helper; file chooser results (1003) and others pass by.
        if (requestCode == PURCHASE_REQUEST_CODE) {
            billing.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispose() {
        billing.dispose();
    }
}
