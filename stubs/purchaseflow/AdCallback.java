package purchaseflow;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/** Stand-in for the Play Billing library's buy-intent task. */
public class AdCallback implements Callable<Bundle> {

    public final BillingClientImpl client;
    public final SkuDetails skuDetails;
    public final String type;

    public AdCallback(BillingClientImpl client, SkuDetails skuDetails, String type) {
        this.client = client;
        this.skuDetails = skuDetails;
        this.type = type;
    }

    @Override
    public Bundle call() throws Exception {
        // Ignores the type, which Play Billing sends with the SKU.
        return client.service.getBuyIntent(client.e, skuDetails.getSku());
    }
}
