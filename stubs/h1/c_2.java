package h1;

/** Stand-in for Google Mobile Ads' legacy AdSize, which wraps the current one. */
public class c_2 {

    public final x1.e_2 a;

    public c_2(x1.e_2 size) {
        a = size;
    }
}
