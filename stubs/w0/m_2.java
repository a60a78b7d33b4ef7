package w0;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingServiceStandIn;

/** Stand-in for the Play Billing library's service connection. */
public class m_2 implements ServiceConnection {

    public final BillingClientImpl client;
    public final c_2 listener;

    public m_2(BillingClientImpl client, c_2 listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        final e_2 result;
        if (binder instanceof BillingServiceStandIn) {
            client.service = (BillingServiceStandIn) binder;
            client.a = 2;
            // Every feature flag turns on here, while Play Billing sets each from the API versions
            // the service reports.
            client.h = client.j = client.k = client.m = client.n = client.o = true;
            result = o_2.k;
        } else {
            client.a = 0;
            result = o_2.c;
        }
        client.c.post(() -> listener.a(result));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.service = null;
        client.a = 0;
    }
}
