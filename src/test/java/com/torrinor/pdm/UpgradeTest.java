/*
 * Tests the upgrade screen's Play Billing flow: no billing service, an owned purchase restored, a
 * purchase made, and a purchase broadcast that the service does not hold. installPlay() makes the
 * package manager resolve the billing bind intent and binds that component to a
 * BillingServiceStandIn. That BillingServiceStandIn holds the given product and purchase JSON.
 * Each test opens the upgrade screen from the settings upgrade button. The paid state is read from
 * the "adverts" flag in "MySettingsFile".
 */
package com.torrinor.pdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingServiceStandIn;
import com.android.billingclient.api.ProxyBillingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import debts.Settings2;

public class UpgradeTest extends AppTestBase {

    /**
     * Product details in the form the billing service returns them; the price here is what the buy
     * button shows.
     */
    static final String FULL = "{\"productId\":\"full\",\"type\":\"inapp\",\"price\":\"$2.99\"}";

    /** The test's own call: a Play billing service on this device, selling and owning what it is given. */
    BillingServiceStandIn installPlay(String product, String purchase) {
        BillingServiceStandIn play = new BillingServiceStandIn();
        if (product != null) play.products.add(product);
        if (purchase != null) play.purchases.add(purchase);
        // The package and class of the Play billing service that the billing library binds to.
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = service.getPackageName();
        info.serviceInfo.name = service.getClassName();
        // Without this resolve entry the bind intent finds no service, which is the state the
        // first test runs in.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
        // Binding that component yields play, so its product and purchase lists are what the
        // billing client sees.
        shadowOf(app).setComponentNameAndServiceForBindService(service, play);
        return play;
    }

    UpgradeActivity2 openFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.upgrade_button).performClick();
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        UpgradeActivity2 upgrade = Robolectric.buildActivity(UpgradeActivity2.class, request).setup().get();
        idle();
        return upgrade;
    }

    boolean storedPaid() {
        // True marks the app as paid; false when the key is unset.
        return app.getSharedPreferences("MySettingsFile", 0).getBoolean("adverts", false);
    }

    @Test
    public void withoutPlayBillingAClickShowsThePaymentsError() {
        UpgradeActivity2 upgrade = openFromSettings();
        upgrade.findViewById(R.id.ok_button).performClick();
        idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no billing service bound, pressing buy shows the payments error and stores nothing.
        assertEquals(upgrade.getString(R.string.dialog_google_payments_error),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertFalse(storedPaid());
        upgrade.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upgrade).getResultCode());
    }

    @Test
    public void anOwnedPurchaseIsRestored() {
        // purchaseState 0 with acknowledged true is an owned purchase, restored on opening without
        // any click.
        installPlay(FULL, "{\"productId\":\"full\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"acknowledged\":true}");
        UpgradeActivity2 upgrade = openFromSettings();
        assertTrue(storedPaid());
        // Settings2's in-memory instance is updated as well as the preferences.
        assertTrue(Settings2.getInstance(app).adverts);
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
    }

    @Test
    public void buyingUnlocksTheAppAndReturnsOk() {
        BillingServiceStandIn play = installPlay(FULL, null);
        UpgradeActivity2 upgrade = openFromSettings();
        Button buy = upgrade.findViewById(R.id.ok_button);
        assertEquals("$2.99", buy.getText().toString());
        buy.performClick();
        // Buy starts ProxyBillingActivity, and nothing is paid until that activity runs.
        Intent proxy = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), proxy.getComponent().getClassName());
        assertFalse(storedPaid());
        Robolectric.buildActivity(ProxyBillingActivity.class, proxy).setup();
        idle();
        // Running the proxy completes the purchase with play. The stored purchase ends up
        // acknowledged and the paid flag is set.
        assertTrue(play.purchases.get(0).contains("\"acknowledged\":true"));
        assertTrue(storedPaid());
        assertTrue(upgrade.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());

        // Clearing the singleton makes the next screens read the paid flag from preferences, so
        // this part checks what was stored.
        Settings2.instance = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Paid hides the bottom banner.
        assertEquals(View.GONE, main.findViewById(R.id.main_fragment_adView_bottom).getVisibility());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(settings.findViewById(R.id.upgrade_button).isEnabled());
    }

    @Test
    public void aPurchaseTheStoreNeverMadeDoesNotUnlock() {
        installPlay(FULL, null);
        openFromSettings();
        java.util.ArrayList<String> forged = new java.util.ArrayList<>();
        // A purchase that play.purchases does not hold, sent as the purchases-updated broadcast
        // with response code 0.
        forged.add("{\"productId\":\"full\",\"purchaseToken\":\"forged\",\"purchaseState\":0,\"acknowledged\":false}");
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(app.getPackageName())
                .putExtra("RESPONSE_CODE", 0).putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", forged));
        idle();
        // Such a purchase is not stored as paid.
        assertFalse(storedPaid());
    }
}
