package w0;

/** Stand-in for the Play Billing library's acknowledge parameters: the purchase token. */
public class a_2 {
    public String a;
}
