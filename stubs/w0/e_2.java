package w0;

/** Stand-in for the Play Billing library's BillingResult: response code and debug message. */
public class e_2 {

    public final int a;
    public final String b;

    public e_2(int responseCode, String debugMessage) {
        a = responseCode;
        b = debugMessage;
    }
}
