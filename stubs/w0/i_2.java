package w0;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/** Stand-in for the Play Billing library's product-details listener. */
public interface i_2 {
    void a(e_2 billingResult, List<SkuDetails> skuDetails);
}
