/*
 * Runs both payment channels against the store and HamrahPay stubs. Each call starts an outside
 * screen, the test plays back how that screen returns, and then it checks the reply the Dart call
 * holds. Store purchases come back as activity results, and HamrahPay comes back as a deep link
 * handed to the running activity as a new intent. Paid products sit in static sets in the stubs
 * and stay between tests, but coins is never marked, so its unpaid answers hold in any test order.
 */
package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.platform.Dart;
import app.platform.MainActivity;

import billing.IabHelper;
import hamrahpay.HamrahPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final ShadowActivity shadow = shadowOf(activity);

    private Object purchase(String sku) {
        Dart dart = Dart.call(activity, Dart.API, "payment", "method", "purchase", "sku", sku);
        Intent flow = shadow.getNextStartedActivityForResult().intent;
        // Request code 1 is expected not to match the flow's code, so this result must leave the
        // call unanswered. receiveResult then answers with the flow's own code.
        shadow.callOnActivityResult(1, Activity.RESULT_OK, flow);
        assertEquals(Dart.NO_REPLY, dart.reply);
        shadow.receiveResult(flow, Activity.RESULT_OK, new Intent());
        return dart.reply;
    }

    private Dart pay(String sku) {
        return Dart.call(activity, Dart.API, "hamrahpay", "method", "pay", "sku", sku);
    }

    /** The payment page comes back to the app as a deep link. */
    private void returnFromPage() {
        Uri page = shadow.getNextStartedActivity().getData();
        // The link carries back the pay code that the stub put on the page it opened.
        String link = HamrahPayHandler.RETURN_URI + "?payCode=" + page.getQueryParameter("payCode");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void aPurchaseAnswersItsTokenOnlyWhenPaid() {
        assertEquals(false, purchase("coins"));
        IabHelper.markPaid("gold");
        assertTrue(purchase("gold") instanceof String);
    }

    @Test
    public void hamrahPayAnswersThePayCodeOnlyWhenPaid() {
        // The permission is granted up front, so pay opens the page with no permission request
        // first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Dart dart = pay("coins");
        returnFromPage();
        assertEquals(false, dart.reply);
        HamrahPay.markPaid("gold");
        dart = pay("gold");
        // peek leaves the intent in place for returnFromPage, and the stub's pay code on it must
        // come back as the reply.
        Uri page = shadow.peekNextStartedActivity().getData();
        returnFromPage();
        assertEquals(page.getQueryParameter("payCode"), dart.reply);
    }

    @Test
    public void hamrahPayAsksForThePermissionFirst() {
        HamrahPay.markPaid("gems");
        Dart dart = pay("gems");
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        returnFromPage();
        assertTrue(dart.reply instanceof String);
        // The second pay reuses the first request's code and permissions, and a denial must answer
        // false before any page is visited.
        dart = pay("gems");
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(false, dart.reply);
    }
}
