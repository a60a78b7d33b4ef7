package w0;

/** Stand-in for one product of the Play Billing library's product-details query. */
public class q_2 {

    public final String sku;

    public q_2(String sku) {
        this.sku = sku;
    }
}
