package purchaseflow;

/** Stand-in for the Play Billing library's fixed results of the purchase flow. */
public class DeviceInfo {
    public static final PurchaseResult OK = result(0, "");
    public static final PurchaseResult SERVICE_DISCONNECTED = result(-1, "Service connection is disconnected.");
    public static final PurchaseResult SERVICE_TIMEOUT = result(-3, "Timeout communicating with service.");
    public static final PurchaseResult SUBSCRIPTIONS_NOT_SUPPORTED = result(-2, "Client does not support subscriptions.");
    public static final PurchaseResult EXTRA_PARAMS_NOT_SUPPORTED = result(-2, "Client does not support extra params.");
    public static final PurchaseResult MULTI_ITEM_NOT_SUPPORTED = result(-2, "Client does not support multi-item purchases.");
    public static final PurchaseResult OFFER_ID_TOKEN_NOT_SUPPORTED = result(-2, "Client does not support offer id token.");

    /**
     * Sets public fields directly, while the library's BillingResult keeps them private and sets
     * them only through its builder.
     */
    public static PurchaseResult result(int code, String message) {
        PurchaseResult result = new PurchaseResult();
        result.responseCode = code;
        result.debugMessage = message;
        return result;
    }
}
