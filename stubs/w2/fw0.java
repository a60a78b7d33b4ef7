package w2;

/** Stand-in for Google Mobile Ads' holder of its helpers. */
public class fw0 {

    public static final fw0 j = new fw0();

    public final fh a = new fh();
}
