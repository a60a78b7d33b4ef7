package w0;

import android.content.Context;

/** Stand-in for the Play Billing library's purchase-update broadcast manager. */
public class s_2 {

    public final Context j;
    public final r_2 k;

    public s_2(Context context, h_2 listener) {
        j = context;
        k = new r_2(this, listener);
    }
}
