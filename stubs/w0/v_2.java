package w0;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

/** Stand-in for the Play Billing library's acknowledge task. */
public class v_2 implements Callable<Void> {

    public final BillingClientImpl client;
    public final a_2 params;
    public final b_2 listener;

    public v_2(BillingClientImpl client, a_2 params, b_2 listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        final int code = client.service.acknowledge(params.a);
        // Every failure gets one fixed message, where Play Billing reports the service's own.
        client.c.post(() -> listener.a(code == 0 ? o_2.k : new e_2(code, "Item not owned.")));
        return null;
    }
}
