package purchaseflow;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

/** Stand-in for the Play Billing library's purchase-flow parameters. */
public class AdListener {
    public boolean hasSkuPackageName;
    public String accountId;
    public String obfuscatedProfileId;
    public String oldSkuPurchaseToken;
    public int prorationMode;
    public ArrayList<SkuDetails> skuDetailsList;
    public boolean vrPurchaseFlow;
}
