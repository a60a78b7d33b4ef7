/*
 * Processes the result of the owned-purchases query started in BillingSingleton: for response code
 * 0 it skips pending purchases, collects each remaining purchase's product ids and, if any is
 * "full", sets the adverts preference in memory and storage. Non-zero codes are ignored without
 * logging.
 */
package app.billing;

import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;

import w0.e_2;
import w0.g_2;

import debts.Settings2;

public class QueryPurchasesListener implements g_2 {

  public final BillingSingleton manager;

  public QueryPurchasesListener(final BillingSingleton manager) {
    this.manager = manager;
  }

  @Override
  public void a(e_2 billingResult, List<Purchase> purchases) {

    if ( billingResult.a == 0) {
      if (!purchases.isEmpty()) {

        String productId = null;
        for (final Purchase result : purchases) {
          Objects.requireNonNull(result);

          // A purchase state of 4 means the purchase is pending.
          if (result.c.optInt("purchaseState", 1) == 4) {
            continue;
          }

          final List<String> skuList = new ArrayList();

          // A "productIds" array takes precedence; the single "productId" key is read only when
          // the array key is absent, and a purchase with neither contributes no ids.
          if (result.c.has("productIds")) {

            final JSONArray array = result.c.optJSONArray("productIds");

            if (array != null)
              for (int i = 0; i < array.length(); ++i) {
                String id = array.optString(i);
                skuList.add(id);
              }
          } else if (result.c.has("productId")) {

            productId = result.c.optString("productId");

            skuList.add(productId);

          }

          for (final String sku : skuList) {

            // Several purchases holding "full" only write the same true value again.
            if (sku.equals("full")) {
              // update the pref
              Settings2 prefs = this.manager.prefs;
              prefs.adverts = true;
              SharedPreferences.Editor editor = prefs.preferences.edit();
              editor.putBoolean("adverts", true);
              editor.apply();
            }
          }

        }

      } else {

        Log.d("BillingSingleton", "Nothing owned");
      }
    }
  }
}
