package w0;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** Stand-in for the Play Billing library's owned-purchases listener. */
public interface g_2 {
    void a(e_2 billingResult, List<Purchase> purchases);
}
