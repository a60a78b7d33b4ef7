package a3;

/** Stand-in for the Play Billing library's empty list holder. */
public class n_2 {
    public static final o_2<Object> m = new o_2<>();
}
