/*
 * Stores the item details returned by the details query in BillingSingleton, then copies the
 * "full" item's price into the manager's price field and onto its button, and marks the details as
 * loaded. Error codes and null or empty lists are only logged, leaving price null and
 * detailsLoaded false.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import w0.e_2;
import w0.i_2;

public class SkuDetailsListener implements i_2 {

  public final BillingSingleton manager;

  public SkuDetailsListener(final BillingSingleton manager) {
    this.manager = manager;
  }

  @Override
  public void a(e_2 billingResult, List<SkuDetails> skuDetailsList ) {

    final int responseCode = billingResult.a;
    final String debugMessage   = billingResult.b;

    if (responseCode == 0) {

      Log.i("BillingSingleton", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);

      if ( skuDetailsList != null && !skuDetailsList.isEmpty() ) {

        for (SkuDetails skuDetails : skuDetailsList) {

          this.manager.skuDetails.put(skuDetails.a(), skuDetails);

        }

          // The price text is read from the "price" key of the "full" entry's b object; optString
          // yields an empty string if that key is missing.
          this.manager.price = this.manager.skuDetails.get("full").b.optString("price");

          this.manager.detailsLoaded = true;
          // The same price string is shown on the button only when one was passed to the
          // BillingSingleton constructor.
          if ( this.manager.button != null ) this.manager.button.setText( this.manager.skuDetails.get("full").b.optString("price") );

      } else {

        Log.e("BillingSingleton", "onSkuDetailsResponse: Found null or empty SkuDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console."
        );
      }
    } else {

      Log.e("BillingSingleton", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
    }
  }
}
