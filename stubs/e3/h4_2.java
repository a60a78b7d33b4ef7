package e3;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import w0.i_2;
import w0.o_2;
import w0.q_2;

/** Stand-in for the Play Billing library's product-details query task. */
public class h4_2 implements Callable<Void> {

    public final BillingClientImpl client;
    public final String type;
    public final List<q_2> skus;
    public final i_2 listener;

    public h4_2(BillingClientImpl client, String type, List<q_2> skus, i_2 listener) {
        this.client = client;
        this.type = type;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        // Ignores the type, which Play Billing sends on with its query.
        List<String> ids = new ArrayList<>();
        for (q_2 sku : skus) ids.add(sku.sku);
        final List<SkuDetails> details = client.service.querySkuDetails(ids);
        client.c.post(() -> listener.a(o_2.k, details));
        return null;
    }
}
