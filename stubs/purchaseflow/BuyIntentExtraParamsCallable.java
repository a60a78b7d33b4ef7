package purchaseflow;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetails;

/** Stand-in for the Play Billing library's buy-intent task with extra parameters. */
public class BuyIntentExtraParamsCallable extends AdCallback {

    /**
     * The inherited call never sends these, unlike Play Billing's extra-params request.
     */
    public final int apiVersion;
    public final AdListener params;
    public final Bundle extraParams;

    public BuyIntentExtraParamsCallable(BillingClientImpl client, int apiVersion, SkuDetails skuDetails, String type,
            AdListener params, Bundle extraParams) {
        super(client, skuDetails, type);
        this.apiVersion = apiVersion;
        this.params = params;
        this.extraParams = extraParams;
    }
}
