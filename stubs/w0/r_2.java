package w0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Play Billing library's purchase-update receiver. */
public class r_2 extends BroadcastReceiver {

    /** Registered already. */
    public boolean b;
    public final s_2 c;
    public final h_2 listener;

    public r_2(s_2 manager, h_2 listener) {
        c = manager;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<Purchase> purchases = new ArrayList<>();
        ArrayList<String> data = intent.getStringArrayListExtra("INAPP_PURCHASE_DATA_LIST");
        try {
            if (data != null) for (String json : data) purchases.add(new Purchase(json));
        } catch (JSONException e) {
            Log.w("BillingClient", "Could not parse a purchase", e);
        }
        listener.a(new e_2(intent.getIntExtra("RESPONSE_CODE", 6), intent.getStringExtra("DEBUG_MESSAGE")), purchases);
    }
}
