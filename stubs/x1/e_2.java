package x1;

/** Stand-in for Google Mobile Ads' AdSize (obfuscated name x1.e_2): width, height and their text. */
public class e_2 {

    public final int a;
    public final int b_4;
    public final String c;

    public e_2(int width, int height) {
        a = width;
        b_4 = height;
        c = width + "x" + height;
    }
}
