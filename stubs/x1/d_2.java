package x1;

/** Stand-in for the Google Mobile Ads AdRequest (obfuscated name x1.d_2); it carries nothing. */
public class d_2 {

    /** Stand-in for AdRequest.Builder. */
    public static class a_2 {
        /** build() */
        public d_2 a() {
            return new d_2();
        }
    }
}
