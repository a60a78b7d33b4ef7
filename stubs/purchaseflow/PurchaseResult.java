package purchaseflow;

/** Stand-in for the Play Billing library's BillingResult, as the purchase flow writes it. */
public class PurchaseResult {
    public int responseCode;
    public String debugMessage;
}
