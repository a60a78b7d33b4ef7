package w0;

/** Stand-in for the Play Billing library's product-details and acknowledge timeout callbacks. */
public class u_2 implements Runnable {

    public i_2 detailsListener;
    public b_2 acknowledgeListener;

    public u_2(i_2 listener) {
        detailsListener = listener;
    }

    public u_2(b_2 listener) {
        acknowledgeListener = listener;
    }

    @Override
    public void run() {
        if (detailsListener != null) detailsListener.a(o_2.timeout, null);
        else acknowledgeListener.a(o_2.timeout);
    }
}
