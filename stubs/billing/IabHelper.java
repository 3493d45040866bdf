package billing;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app store's in-app billing helper; the store itself is not rebuilt. A purchase
 * flow starts the store's purchase screen for a result, and that result finishes the flow unpaid,
 * unless a test's own call to markPaid said the product is paid.
 */
public class IabHelper {
    private static final Set<String> paidSkus = new HashSet<>();
    private String sku;
    private OnPurchaseFinishedListener listener;

    /** For tests only: the store will report this product as paid. */
    public static void markPaid(String sku) {
        paidSkus.add(sku);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        this.sku = sku;
        this.listener = listener;
        activity.startActivityForResult(new Intent("billing.PURCHASE").putExtra("sku", sku), requestCode);
    }

    /** Finishes the pending flow with the purchase token, or null when it is not paid. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener == null) {
            return false;
        }
        OnPurchaseFinishedListener finished = listener;
        listener = null;
        boolean paid = resultCode == Activity.RESULT_OK && paidSkus.contains(sku);
        finished.onIabPurchaseFinished(paid ? UUID.randomUUID().toString() : null);
        return true;
    }

    public void dispose() {
        listener = null;
    }

    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(String purchaseToken);
    }
}
