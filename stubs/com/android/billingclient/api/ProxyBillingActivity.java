package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;

/**
 * Stand-in for the Play Billing library's purchase activity: it sends the buy intent, by which the
 * stand-in Play service delivers the purchase, and closes.
 */
public class ProxyBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            buyIntent.send();
        } catch (PendingIntent.CanceledException e) {
            android.util.Log.w("BillingClient", "The purchase could not be delivered", e);
        }
        finish();
    }
}
