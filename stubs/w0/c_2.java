package w0;

/** Stand-in for the Play Billing library's connection-state listener. */
public abstract class c_2 {
    public abstract void a(e_2 billingResult);
}
