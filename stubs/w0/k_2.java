package w0;

import java.util.Collections;

/** Stand-in for the Play Billing library's owned-purchases timeout callback. */
public class k_2 implements Runnable {

    public final g_2 listener;

    public k_2(g_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(o_2.timeout, Collections.emptyList());
    }
}
