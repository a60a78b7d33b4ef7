package com.android.billingclient.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play's billing service, which a device without Play cannot have. Nothing is
 * for sale and nothing is owned until its caller (a test) adds products; a buy then owns the product,
 * unacknowledged, and delivers it as Play's purchase-update broadcast.
 */
public class BillingServiceStandIn extends Binder {

    /** JSON of each product for sale ("productId", "type", "price"). */
    public final List<String> products = new ArrayList<>();
    /** JSON of each owned purchase. */
    public final List<String> purchases = new ArrayList<>();

    public List<SkuDetails> querySkuDetails(List<String> skus) throws JSONException {
        List<SkuDetails> found = new ArrayList<>();
        for (String product : products) {
            SkuDetails details = new SkuDetails(product);
            if (skus.contains(details.getSku())) found.add(details);
        }
        return found;
    }

    public List<Purchase> queryPurchases() throws JSONException {
        List<Purchase> owned = new ArrayList<>();
        for (String purchase : purchases) owned.add(new Purchase(purchase));
        return owned;
    }

    /** Acknowledges an owned purchase: 0, or 8 item not owned for a token that no owned purchase holds. */
    public int acknowledge(String token) throws JSONException {
        for (int i = 0; i < purchases.size(); i++) {
            JSONObject purchase = new JSONObject(purchases.get(i));
            if (token.equals(purchase.optString("purchaseToken"))) {
                purchases.set(i, purchase.put("acknowledged", true).toString());
                return 0;
            }
        }
        return 8;
    }

    /** Buys a product: 0 and the intent that delivers the purchase, or 4 unknown, 7 already owned. */
    public Bundle getBuyIntent(Context context, String sku) throws JSONException {
        Bundle result = new Bundle();
        for (Purchase owned : queryPurchases()) {
            if (sku.equals(owned.c.optString("productId"))) {
                result.putInt("RESPONSE_CODE", 7);
                return result;
            }
        }
        if (querySkuDetails(java.util.Collections.singletonList(sku)).isEmpty()) {
            result.putInt("RESPONSE_CODE", 4);
            return result;
        }
        String purchase = new JSONObject().put("productId", sku).put("purchaseToken", UUID.randomUUID().toString())
                .put("purchaseState", 0).put("acknowledged", false).toString();
        purchases.add(purchase);
        ArrayList<String> data = new ArrayList<>();
        data.add(purchase);
        Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(context.getPackageName())
                .putExtra("RESPONSE_CODE", 0).putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", data);
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getBroadcast(context, 0, update,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }
}
