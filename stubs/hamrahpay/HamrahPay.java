package hamrahpay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the HamrahPay payment library and its server; neither is rebuilt. pay opens the
 * payment page outside the app with a pay code of its own, and verify answers unpaid, unless a
 * test's own call to markPaid said the product is paid.
 */
public class HamrahPay {
    private static final Set<String> paidSkus = new HashSet<>();
    private final Map<String, String> skuByPayCode = new HashMap<>();

    /** For tests only: the server will report this product as paid. */
    public static void markPaid(String sku) {
        paidSkus.add(sku);
    }

    /** Opens the payment page, which comes back to returnUri with the pay code as "payCode". */
    public void pay(Activity activity, String sku, String returnUri) {
        String payCode = UUID.randomUUID().toString();
        skuByPayCode.put(payCode, sku);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("hamrahpay://pay").buildUpon()
                .appendQueryParameter("sku", sku)
                .appendQueryParameter("payCode", payCode)
                .appendQueryParameter("return", returnUri).build()));
    }

    /** Whether the payment with that code, handed out by pay, is paid; each code answers once. */
    public boolean verify(String payCode) {
        String sku = skuByPayCode.remove(payCode);
        return sku != null && paidSkus.contains(sku);
    }
}
