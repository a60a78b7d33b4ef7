package a3;

/** Stand-in for the Play Billing library's empty list holder. */
public class m_2 {
    public static final o_2<Object> k = n_2.m;
}
