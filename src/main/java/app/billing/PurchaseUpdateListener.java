/*
 * Handles purchase updates sent by the billing client: for response code 0 it walks each purchase
 * and, for every one that is not pending and not yet acknowledged, sends an acknowledgement whose
 * result goes to an AcknowledgeListener, which then sets the adverts preference. Other response
 * codes are only logged. The acknowledgement uses the client held by BillingSingleton and the same
 * guard-then-schedule pattern as the queries there.
 */
package app.billing;

import billingutil.BillingUtils;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

import w0.e_2;
import w0.h_2;
import w0.o_2;
import w0.u_2;
import w0.v_2;

/**
 * Receives the purchase updates and acknowledges completed purchases.
 * <p>
 * responseCode 0: OK
 * responseCode 1: USER_CANCELED
 * responseCode 5: DEVELOPER_ERROR
 * responseCode 7: ITEM_ALREADY_OWNED
 */
public class PurchaseUpdateListener implements h_2 {

  public final BillingSingleton manager;

  public PurchaseUpdateListener(final BillingSingleton manager) {
    this.manager = manager;
  }

  @Override
  public void a(e_2 billingResult, List<Purchase> purchases) {

    switch (billingResult.a) {

      case 0: // OK

        if ( purchases != null ) {

          for (final Purchase purchase : purchases) {

            // A purchase state of 4 means the purchase is pending.
            final boolean purchased = purchase.c.optInt("purchaseState", 1) == 4 ? 2 == 1 : true;

            if (purchased) {
              // A missing "acknowledged" field defaults to true, so only purchases that explicitly
              // state false are acknowledged.
              if (!purchase.c.optBoolean("acknowledged", true)) {
                BillingSingleton manager = this.manager;
                Objects.requireNonNull(manager);
                JSONObject json = purchase.c;
                // The token comes from "token" and falls back to "purchaseToken" when that key is
                // absent.
                String purchaseToken = json.optString("token", json.optString("purchaseToken"));
                if (purchaseToken == null) {
                  throw new IllegalArgumentException("Purchase token must be set");
                } else {
                  w0.a_2 params = new w0.a_2();
                  params.a = purchaseToken;
                  com.android.billingclient.api.BillingClient billingClient = manager.billingClient;
                  AcknowledgeListener listener = new AcknowledgeListener(manager);
                  com.android.billingclient.api.BillingClientImpl acb = (com.android.billingclient.api.BillingClientImpl) billingClient;
                  // The guards run in order: a false acb.a(), an empty token, then a false acb.k
                  // each call the listener at once with a fixed result and skip the request.
                  if (!acb.a()) {
                    e_2 result = o_2.l;
                    listener.a(result);
                  } else if (TextUtils.isEmpty(params.a)) {
                    BillingUtils.logWarning("BillingClient", "Please provide a valid purchase token.");
                    e_2 result = o_2.i;
                    listener.a(result);
                  } else if (!acb.k) {
                    e_2 result = o_2.b;
                    listener.a(result);
                  } else {
                    // The request is scheduled with a 30000 ms timeout, and if no Future comes
                    // back the listener is called with acb.d(); on every path AcknowledgeListener
                    // sets the preference only for response code 0.
                    Callable callable = new v_2(acb, params, listener);
                    Future future = acb.e(callable, 30000L, new u_2(listener), acb.b());
                    if (future == null) {
                      e_2 result = acb.d();
                      listener.a(result);
                    }
                  }
                }
              }
            }

          }
        } else {

          Log.d("BillingSingleton", "Null Purchase List Returned from OK response!");
        }
        break;

      case 1: // USER_CANCELED
        Log.i("BillingSingleton", "onPurchasesUpdated: User canceled the purchase");
        break;

      case 7: // ITEM_ALREADY_OWNED
        Log.i("BillingSingleton", "onPurchasesUpdated: The user already owns this item");
        break;

      case 5: // DEVELOPER_ERROR
        Log.e("BillingSingleton", "onPurchasesUpdated: Developer error means that Google Play " +
          "does not recognize the configuration. If you are just getting started, " +
          "make sure you have configured the application correctly in the " +
          "Google Play Console. The SKU product ID must match and the APK you " +
          "are using must be signed with release keys."
        );
        break;

      default:
        Log.d("BillingSingleton", "BillingResult [" + billingResult.a + "]: " + billingResult.b);
    }
  }
}
